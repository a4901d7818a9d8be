/*
 * Shows the followed teams' match schedule in one ListView, with a banner carousel as its header
 * and a loading footer. Three worker threads start from initHeader to fetch banners, schedule and
 * team activity. Each thread parses its response into a field and posts a numbered message to the
 * handler, which updates the lists and adapters on the UI thread. The list's adapter can be
 * switched between schedule rows and news rows through onSetSchedule and onSetNews. Android calls
 * onAttach before onCreate and onCreate before onCreateView, so mainActivity, mImageFetcher,
 * teamIds, mUser and templateRound are all set before any load starts.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.NewsPageActivity;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.BannerData;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.util.FontUtil;
import com.velbetix.util.StringUtil;
import com.velbetix.stack.utils.Configuration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class FavoriteFragment2 extends Fragment {

	/**
	 * The single list on screen. It keeps the banner header and the footer, and its adapter is
	 * swapped between the schedule and news adapters.
	 */
	ListView favshcedul_list;

	/**
	 * Read once in onCreate and appended to the schedule request by the worker thread in
	 * loadScheduleData.
	 */
	String teamIds;

	User mUser;

	/**
	 * Stays null until onSetNews runs, which is why message 3 checks it before notifying.
	 */
	NewsListAdapter mNewsListAdapter;
	ScheduleListAdapter mScheduleListAdapter;
	;

	/**
	 * Loading footer, removed from the list once schedule rows arrive.
	 */
	RelativeLayout footer;
	// Geture

	GestureDetector mGestureDetector;
	GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener;
	MainActivity mainActivity;
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
	/**
	 * Format string with one placeholder, filled with each row's gameweek in
	 * ScheduleListAdapter.getView.
	 */
	String templateRound;

	Time time;

	ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One fetcher with an image cache, shared by all three adapters. It must exist before
		// onCreateView binds any row.
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
		teamIds = Engine.wsParamFollowedTeamIds2();
		Log.e("FavoriteFragment2", "teamIds:" + teamIds);
		time = new Time("GMT+8");
		time.setToNow();
		// The user's objectId goes into every request made by getScheduleActivity, so this must be
		// set before that method runs.
		mUser = new UserProvider(getActivity()).getUser();

		templateRound = getActivity().getResources().getString(R.string.myteam_schedule_round);
	}

	@Override
	public void onAttach(Activity activity) {
		// The hosting activity must be a MainActivity, or this cast throws ClassCastException.
		// ImageAdapter inflates banner pages with this reference, and banner clicks call it.
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_favteam, null);

		favshcedul_list = (ListView) view.findViewById(R.id.favshcedule_list);
		// The base SimpleOnGestureListener's callbacks return false, so the touch listener does
		// not consume events and the ListView keeps scrolling normally.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener());
		favshcedul_list.setOnTouchListener(mOnTouchListener);
		initHeader();
		return view;

	}

	FrameLayout layoutPage;

	/**
	 * Header and footer are added before setAdapter because older ListView versions accept header
	 * and footer views only before an adapter is set. The three loads then run at the same time
	 * and may finish in any order.
	 */
	private void initHeader() {
		layoutPage = (FrameLayout) View.inflate(getActivity(),
				R.layout.layout_pageview2, null);
		// Hidden until message 1 reports banner data; message -1 hides it again.
		layoutPage.setVisibility(View.GONE);
		favshcedul_list.addHeaderView(layoutPage);
		footer = (RelativeLayout) View.inflate(getActivity(),
				R.layout.list_footer, null);
		favshcedul_list.addFooterView(footer);
		// Starts over the still-empty listScheduleList, so at first only the footer shows.
		mScheduleListAdapter = new ScheduleListAdapter();
		favshcedul_list.setAdapter(mScheduleListAdapter);
		loadTeamActivity();
		loadPageData();
		loadScheduleData();
	}

	/**
	 * Loads the team activity in the background and hands it to the UI thread through message 3,
	 * where listUserActivity is filled. The rows appear once onSetNews builds an adapter over this
	 * same list.
	 */
	private void loadTeamActivity() {
		new Thread() {
			@Override
			public void run() {
				// Team ids come from Engine.wsParamFollowedTeamIds() here, not from the teamIds
				// field used by the schedule request.
				String url = Configuration.url("http://news.example:91/newswebservice/related_news/")
						+ Engine.wsParamFollowedTeamIds();
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// Written on the worker thread and read only by message 3 on the UI thread. A null
				// or empty result posts nothing, so rows already shown stay unchanged.
				listUserActivityTemp = JsonPkgParser
						.parseUserActivityList(result);
				if (listUserActivityTemp != null
						&& listUserActivityTemp.size() > 0) {
					// listUserActivity is also the backing list of NewsListAdapter, so it is filled
					// on the UI thread through message 3.
					handler.obtainMessage(3).sendToTarget();
				}
			}
		}.start();
	}

	private void loadScheduleData() {
		new Thread() {
			@Override
			public void run() {
				// The request parameters are joined with commas: the team ids, the literal "team"
				// and the language.
				String url = VelbetixHttpClient.URl_get_simple_matches + teamIds
						+ ",team," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// A non-empty response that parses to no schedules posts no message, so the footer
				// stays visible.
				if (result != null && !result.trim().equals("")) {
					listScheduleListTemp = JsonPkgParser
							.parseScheduleList(result);
					if (listScheduleListTemp != null
							&& listScheduleListTemp.size() > 0) {
						handler.obtainMessage(2).sendToTarget();
					}
				} else {
					handler.obtainMessage(-2).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Builds one ScheduleV2 from a JSON object. If any key is missing, getString throws, the catch
	 * returns null, and no partial object is returned. Logo URLs are built from ids, for example
	 * team_A_id "42" becomes ".../Team/42.png". The activity list is fetched through a blocking
	 * network call, so this must run off the UI thread.
	 */
	private ScheduleV2 getScheduleItem2(JSONObject obj) {

		ScheduleV2 mSchedule;
		try {
			mSchedule = new ScheduleV2();
			mSchedule.match_id = obj.getString("match_id");
			mSchedule.date_utc = obj.getString("date_utc");
			mSchedule.time_utc = obj.getString("time_utc");
			mSchedule.date_london = obj.getString("date_london");
			mSchedule.time_london = obj.getString("time_london");
			mSchedule.team_A_id = obj.getString("team_A_id");
			mSchedule.team_A_name = obj.getString("team_A_name");
			mSchedule.team_A_country = obj.getString("team_A_country");
			mSchedule.team_B_id = obj.getString("team_B_id");
			mSchedule.team_B_name = obj.getString("team_B_name");
			mSchedule.team_B_country = obj.getString("team_B_country");
			mSchedule.status = obj.getString("status");
			mSchedule.gameweek = obj.getString("gameweek");
			mSchedule.winner = obj.getString("winner");
			mSchedule.fs_A = obj.getString("fs_A");
			mSchedule.fs_B = obj.getString("fs_B");
			mSchedule.hts_A = obj.getString("hts_A");
			mSchedule.hts_B = obj.getString("hts_B");
			mSchedule.ets_A = obj.getString("ets_A");
			mSchedule.ets_B = obj.getString("ets_B");
			mSchedule.ps_A = obj.getString("ps_A");
			mSchedule.ps_B = obj.getString("ps_B");
			mSchedule.last_updated = obj.getString("last_updated");
			mSchedule.penalty_shootout = obj.getString("penalty_shootout");
			mSchedule.competition_id = obj.getString("competition_id");
			mSchedule.competition_name = obj.getString("competition_name");

			mSchedule.competition_logo = Configuration.url("http://images.example/SportsData/Competition/")
					+ mSchedule.competition_id + ".png";
			mSchedule.activityList = getScheduleActivity(""
					+ mSchedule.match_id, mSchedule.team_A_id,
					mSchedule.team_B_id);
			mSchedule.team_A_logo = Configuration.url("http://images.example/SportsData/Team/")
					+ mSchedule.team_A_id + ".png";
			mSchedule.team_B_logo = Configuration.url("http://images.example/SportsData/Team/")
					+ mSchedule.team_B_id + ".png";

		} catch (Exception e) {
			mSchedule = null;
		}

		return mSchedule;
	}

	List<UserActivity> getScheduleActivity(String shceduleId,
			String homeTeamId, String visitTeamId) {

		List<UserActivity> list = null;
		// Parameters are the user's objectId, the schedule id, the two team ids and the language.
		String url = Configuration.url("http://activity.example:8999/activitywebservice/GetRalatedNewsTimeline/") + mUser.objectId + ","
				+ shceduleId + "," + homeTeamId + "'" + visitTeamId + ","
				+ VelbetixApplication.LANGUAGE;
		String result = VelbetixHttpClient.getDataFromUrl(null, url);
		// A null or blank response leaves list null, so the caller gets null, not an empty list.
		if (result != null && !result.trim().equals("")) {
			list = JsonPkgParser.parseGetUserActivityResult(result);
		}
		return list;

	}

	private void loadPageData() {

		new Thread() {

			@Override
			public void run() {
				String url = VelbetixHttpClient.URL_GetBanner + ","
						+ VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// A failed request and a response with no banners both end in message -1, which
				// keeps the header hidden.
				if (result != null && !result.trim().equals("")) {
					listBannerData = JsonPkgParser.parseBannerData(result);
					if (listBannerData != null && listBannerData.size() > 0) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(-1).sendToTarget();
					}
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}.start();
	}

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * onScroll claims the gesture when vertical movement is at least as large as horizontal. For
	 * example, distanceX 3 and distanceY 5 returns true, and a tie of 4 and 4 also counts as
	 * vertical.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				Log.e("jj", "上下....");
				return true;
			} else {
				Log.e("jj", "左右....");
				return false;
			}
		}

	}

	// Geture

	ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView arg0, View arg1,
				int groupPosition, int childPosition, long arg4) {
			// The group position selects the schedule and the child position selects its activity,
			// whose link opens in NewsPageActivity. Returning false leaves the click unconsumed.
			String url = listScheduleList.get(groupPosition).activityList
					.get(childPosition).link_url;
			NewsPageActivity.launche(getActivity(), url, null);
			return false;
		}
	};

	/**
	 * Filled by the worker thread, then copied into listUserActivity on the UI thread.
	 */
	List<UserActivity> listUserActivityTemp;

	/**
	 * The same object NewsListAdapter holds. It is only cleared and refilled, never reassigned, so
	 * an adapter built earlier sees new rows.
	 */
	List<UserActivity> listUserActivity = new ArrayList<UserActivity>();

	/**
	 * ScheduleListAdapter reads this field directly. Like listUserActivity, it is refilled in
	 * place on the UI thread.
	 */
	List<ScheduleV2> listScheduleList = new ArrayList<ScheduleV2>();
	List<ScheduleV2> listScheduleListTemp;

	/**
	 * Message codes: 1 means banners loaded, 2 schedules loaded, 3 team activity loaded, and -1
	 * banner loading failed. Only this handler touches the adapter-backed lists and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onGetBannerDataSuccess();
				break;

			case 2:
				onLoadScheduleDataSuccess();
				break;
			case 3:
				// Copied into the existing list, not swapped by reference, because NewsListAdapter
				// keeps this exact list instance.
				listUserActivity.clear();
				listUserActivity.addAll(listUserActivityTemp);
				if (mNewsListAdapter != null) {
					mNewsListAdapter.notifyDataSetChanged();
				}
				break;

			case -1:
				layoutPage.setVisibility(View.GONE);
				break;

			}
		}
	};

	/**
	 * Runs on the UI thread through case 2, so the list is only changed where the adapter reads
	 * it. It replaces the rows, since the fragment is kept and reloads whenever it is shown again.
	 */
	private void onLoadScheduleDataSuccess() {
		listScheduleList.clear();
		listScheduleList.addAll(listScheduleListTemp);
		mScheduleListAdapter.notifyDataSetChanged();
		favshcedul_list.removeFooterView(footer);
	}

	/**
	 * Assigned on the banner worker thread. The UI thread reads it only after message 1, which is
	 * sent only when the list is non-empty.
	 */
	List<BannerData> listBannerData;

	ImageAdapter mImageAdapter;

	ViewFlow viewFlow;

	private void onGetBannerDataSuccess() {
		// The header becomes visible first, then initLayoutPage sets up the carousel.
		layoutPage.setVisibility(View.VISIBLE);
		initLayoutPage();

	}

	private void initLayoutPage() {

		// Each call creates a new ImageAdapter, sizes the side buffer to the banner count, links
		// the dot indicator, starts at page 0 and starts automatic paging.
		viewFlow = (ViewFlow) layoutPage.findViewById(R.id.viewflow);
		mImageAdapter = new ImageAdapter(getActivity());
		viewFlow.setAdapter(mImageAdapter);
		viewFlow.setOnItemClickListener(mOnItemClickListener);
		viewFlow.setmSideBuffer(listBannerData.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) layoutPage
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4000);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
	}

	AdapterView.OnItemClickListener mOnGroupClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			LiveActivity2.launche(getActivity(), listScheduleList.get(pos));
		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Carousel positions run past the banner count, so the modulo maps them back. With 3
			// banners, position 7 gives 7 % 3 = 1, the second banner.
			mainActivity.showGambling(listBannerData.get(pos % listBannerData.size()).RelatedScheduleId);
		}
	};

	/**
	 * Reports practically unlimited positions and maps each one onto listBannerData by modulo, so
	 * the carousel loops. It needs a non-empty banner list, since a size of 0 would divide by
	 * zero. That holds because it is only created after message 1.
	 */
	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// practically endless so the banner keeps looping
			return Integer.MAX_VALUE;

		}

		@Override
		public Object getItem(int position) {
			// Uses the same modulo as getView, so the item returned matches the page shown.
			return listBannerData.get(position % listBannerData.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Computed once and captured by the click listener below, so a click refers to this
			// binding's banner.
			final int pos = position % listBannerData.size();
			Holder holder;
			if (convertView == null) {
				// Inflated with mainActivity, which onAttach set before any view exists.
				convertView = View.inflate(mainActivity,
						R.layout.item_favpageview, null);
				holder = new Holder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A failure to load the image or set the listener is only logged, and the page view is
			// still returned.
			try {
				mImageFetcher.loadImage(listBannerData.get(pos).image,
						holder.img, R.drawable.games_banner_img_default);

				// A new listener is set on each bind because page views are reused, and it
				// replaces the one from the previous position.
				holder.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A banner without a related match id does nothing on image click.
						if (listBannerData.get(pos).related_match_Id != null) {
							LiveActivity2.launche(getActivity(),
									listBannerData.get(pos).related_match_Id);
						}
					}
				});
			} catch (Exception e) {
				Log.e("Exception", "Exception:" + e.getMessage());
			}
			return convertView;
		}

		class Holder {
			public ImageView img;
		}
	}

	/**
	 * Shows team activity rows over the list passed in. It keeps that reference, not a copy, so
	 * refilling listUserActivity followed by notifyDataSetChanged updates what it shows.
	 */
	class NewsListAdapter extends BaseAdapter {

		List<UserActivity> listActivity;

		public NewsListAdapter(List<UserActivity> list) {
			listActivity = list;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// A null list yields a null item, matching getCount's zero.
			return listActivity == null ? null : listActivity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View convertView,
				ViewGroup parent) {
			ChildHolder mChildHolder;
			if (convertView == null) {
				mChildHolder = new ChildHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_shcedule_activity, null);
				mChildHolder.photo = (ImageView) convertView
						.findViewById(R.id.photo);
				mChildHolder.msg = (TextView) convertView.findViewById(R.id.msg);
				mChildHolder.updatetime = (TextView) convertView
						.findViewById(R.id.updatetime);
				mChildHolder.like = (ImageView) convertView
						.findViewById(R.id.like);
				mChildHolder.likecount = (TextView) convertView
						.findViewById(R.id.likecount);
				convertView.setTag(mChildHolder);
			} else {
				mChildHolder = (ChildHolder) convertView.getTag();
			}
			try {

				// An image failure is swallowed here so the text fields below are still bound.
				mImageFetcher.loadImage(listActivity.get(groupPosition).photo_url,
						mChildHolder.photo, R.drawable.games_list_news_img_bg);
			} catch (Exception e) {
			}

			mChildHolder.msg.setText(listActivity.get(groupPosition).activity_content);
			mChildHolder.updatetime.setText(listActivity.get(groupPosition).update_at);
			// Appending "" makes a String, so a numeric count is shown as text and is never taken
			// as a string resource id by setText(int).
			mChildHolder.likecount.setText(listActivity.get(groupPosition).like_amount + "");
			// The heart icon reflects the liked flag. Both branches set it, because the view may
			// be reused from a row with the opposite state.
			if (listActivity.get(groupPosition).liked) {
				mChildHolder.like
						.setBackgroundResource(R.drawable.message_talk_ic_love_selected);
			} else {
				mChildHolder.like
						.setBackgroundResource(R.drawable.message_talk_ic_love_default);
			}
			// Row clicks open the activity's link_url in NewsPageActivity, using the position
			// captured for this binding.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg1) {
					NewsPageActivity.launche(getActivity(),
							listActivity.get(groupPosition).link_url, null);
				}
			});
			return convertView;
		}

		class ChildHolder {

			public ImageView photo;
			public TextView msg;
			public TextView updatetime;
			public ImageView like;
			public TextView likecount;

		}

		@Override
		public int getCount() {
			return listActivity == null ? 0 : listActivity.size();
		}

	}

	class ScheduleListAdapter extends BaseAdapter {

		/**
		 * Returns false only when statusID is in Game.NO_SCORE_STATUS and both shootout counts are
		 * 0. For example, a listed status with 0 and 0 gives false, a listed status with 4 and 3
		 * gives true, and an unlisted status gives true.
		 */
		public boolean isShowScore(int statusID, int homeShootoutGoals,
				int visitShootoutGoals) {
			for (int i = 0; i < Game.NO_SCORE_STATUS.length; i++) {
				if (Game.NO_SCORE_STATUS[i] == statusID) {
					if (homeShootoutGoals == 0 && visitShootoutGoals == 0)
						return false;
				}
			}
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			// A null list yields a null item, matching getCount's zero.
			return listScheduleList == null ? null : listScheduleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View rowView,
				ViewGroup parent) {
			GroupHolder mHolder;

			// Row views are inflated once and then reused, with their child views cached in a
			// GroupHolder tag.
			if (rowView == null) {
				rowView = View.inflate(getActivity(),
						R.layout.share_schedule_row, null);
				mHolder = new GroupHolder();
				mHolder.homeLogo = (ImageView) rowView
						.findViewById(R.id.imageview_schedule_home_logo);

				mHolder.visitLogo = (ImageView) rowView
						.findViewById(R.id.imageview_schedule_visit_logo);

				mHolder.homeName = (TextView) rowView
						.findViewById(R.id.textview_schedule_home_name);
				mHolder.visitName = (TextView) rowView
						.findViewById(R.id.textview_schedule_visit_name);
				mHolder.result = (TextView) rowView
						.findViewById(R.id.textview_schedule_result);
				mHolder.round = (TextView) rowView
						.findViewById(R.id.textview_schedule_round);
				mHolder.leagueLogo = (ImageView) rowView
						.findViewById(R.id.imageview_schedule_round);
				mHolder.date = (TextView) rowView
						.findViewById(R.id.textview_schedule_date);
				mHolder.time = (TextView) rowView
						.findViewById(R.id.textview_schedule_time);

				rowView.setTag(mHolder);
			} else {
				mHolder = (GroupHolder) rowView.getTag();
			}
			// A logo failure is swallowed so names, score and dates are still filled in.
			try {
				mImageFetcher.loadImage(
						listScheduleList.get(groupPosition).team_A_logo,
						mHolder.homeLogo, R.drawable.teams_logo_default);

				mImageFetcher.loadImage(
						listScheduleList.get(groupPosition).team_B_logo,
						mHolder.visitLogo, R.drawable.teams_logo_default);

			} catch (Exception e) {
			}

			mHolder.homeName
					.setText(listScheduleList.get(groupPosition).team_A_name);
			mHolder.visitName
					.setText(listScheduleList.get(groupPosition).team_B_name);

			// The points font is set on every bind, since reused rows get this typeface again each
			// time.
			mHolder.result.setTypeface(FontUtil.getPointsFont(getActivity()));
			mHolder.result
					.setText(StringUtil.getFormatedScoreResultText(listScheduleList.get(groupPosition)));
			// The gameweek is turned into a String before it fills templateRound's placeholder.
			mHolder.round.setText(String.format(templateRound, listScheduleList
					.get(groupPosition).gameweek + ""));
			mHolder.time.setText(listScheduleList.get(groupPosition).displayTime);
			mHolder.date.setText(StringUtil
					.getScheduleData(listScheduleList.get(groupPosition).displayDate));

			// The league logo URL is built by StringUtil from competition_id and loaded as a
			// thumbnail.
			try {
				mImageFetcher.loadThumbnailImage(
						StringUtil.getCompetitionLogo(listScheduleList.get(
								groupPosition).competition_id),
						mHolder.leagueLogo,
						R.drawable.setteams_list_ic_league_default);
			} catch (Exception e) {
			}

			// Opens LiveActivity2 with the whole schedule object at this row's position.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg1) {
					LiveActivity2.launche(getActivity(),
							listScheduleList.get(groupPosition));
				}
			});
			return rowView;
		}

		class GroupHolder {

			public ImageView homeLogo;
			public ImageView visitLogo;

			public TextView homeName;
			public TextView visitName;
			public TextView result;

			public TextView round;

			public ImageView leagueLogo;

			public TextView date;
			public TextView time;

		}

		@Override
		public int getCount() {
			return listScheduleList == null ? 0 : listScheduleList.size();
		}

	}

	/**
	 * Switches the list back to schedule rows and creates the adapter if it is still null. The
	 * header and footer belong to the ListView, so they stay. This must not be called before
	 * onCreateView has set favshcedul_list.
	 */
	public void onSetSchedule() {
		if (mScheduleListAdapter == null) {
			mScheduleListAdapter = new ScheduleListAdapter();
		}
		favshcedul_list.setAdapter(mScheduleListAdapter);
		mScheduleListAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a fresh news adapter over the shared listUserActivity, so rows loaded earlier appear
	 * at once. A later message 3 notifies this newest adapter.
	 */
	public void onSetNews() {
		mNewsListAdapter = new NewsListAdapter(listUserActivity);
		favshcedul_list.setAdapter(mNewsListAdapter);
		mNewsListAdapter.notifyDataSetChanged();
	}

}
