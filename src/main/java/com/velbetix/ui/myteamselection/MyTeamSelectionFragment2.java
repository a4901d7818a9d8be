/*
 * Lets the user follow up to five teams by browsing a country and league tree, a hot-team list and
 * a country-team list that feed one team ListView, and shows the chosen teams as logos in five
 * slots. onCreateView wires the views, restores the saved selection from the "followed_team"
 * configuration string, and starts a worker thread that loads the countries. Worker threads store
 * their results in fields and post numeric codes to handler, which does the view work. The
 * selection lives in two places that must stay in step: mSelectedTeams, and each slot ImageView's
 * tag, where a null tag marks an empty slot. Every add or remove rewrites the JSON of
 * mSelectedTeams and registers push notifications again.
 */
package com.velbetix.ui.myteamselection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.layoutmanager.ExpandableListViewLayoutManager;
import com.velbetix.ui.menu.PushPresenter;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.selectteam.Country;
import com.velbetix.ui.model.selectteam.League;
import com.velbetix.ui.model.selectteam.Teamv2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyTeamSelectionFragment2 extends Fragment {
	private static final String TAG = MyTeamSelectionFragment2.class
			.getSimpleName();

	/**
	 * The five slot views in layout order; after a restore, slot i shows entry i of
	 * mSelectedTeams, and each view's tag holds the Team it shows or null when empty.
	 */
	private List<ImageView> mListSelectedTeams;

	/**
	 * Followed teams in the order added, matched by teamID only; loadSelectedTeams replaces the
	 * whole list with the parsed JSON.
	 */
	private List<Team> mSelectedTeams = new ArrayList<Team>();
	private ImageFetcher mImageFetcher;
	private IVelbetixFileBasedCacheService mCacheService;
	/**
	 * May be null, in which case saveSelectedTeams registers push without a user token.
	 */
	private User mUser;

	LinearLayout layout_bottom;
	RelativeLayout layout_child;
	LinearLayout layout_group;
	ListView team_listview;

	ExpandableListViewLayoutManager mExpandableListViewLayoutManager;

	/**
	 * Filled by the loader threads; a non-empty list lets the header clicks show it again without
	 * reloading.
	 */
	List<Teamv2> hotTeamList, countryTeamList;
	List<Country> listCountries;
	/**
	 * Result of the latest league fetch, passed from the worker thread to case 3 of handler.
	 */
	List<Teamv2> mListTeamv2;

	TeamListAdapter mTeamListAdapter;

	public MyTeamSelectionFragment2() {
		mCacheService = Engine.getInstance().getFileBasedCacheService();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is only available once the fragment is attached, so the image fetcher and
		// the stored user are created here rather than in the constructor.
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
		mUser = new UserProvider(getActivity()).getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.layout_myteamselection,
				null);
		layout_child = (RelativeLayout) view.findViewById(R.id.layout_child);
		layout_group = (LinearLayout) view.findViewById(R.id.layout_group);
		team_listview = (ListView) view.findViewById(R.id.team_listview);
		mTeamListAdapter = new TeamListAdapter();
		team_listview.setOnItemClickListener(mTeamOnItemClickListener);
		team_listview.setAdapter(mTeamListAdapter);
		// The slot views must be found before the saved teams are drawn into them, so the
		// selection is restored before the country request starts.
		initTeamSelectionList(view);
		loadCountries();
		return view;
	}

	private void loadCountries() {
		ProgressUtil.showProgressBar(getActivity(), null, "数据加载中,请稍候");
		new Thread() {

			@Override
			public void run() {
				// The country list comes through the cache helper under the file name world.txt; a
				// null parse result posts -2 (dismiss progress and toast), and a list posts 2
				// (build the expandable list).
				String url = VelbetixHttpClient.Url_get_areas + "1,"
						+ VelbetixApp.LANGUAGE;
				String data = VelbetixHttpClient
						.getDataFromCache(url,
								VelbetixHttpClient.FOLDER_COUNTRY_DATA,
								"world.txt");
				listCountries = JsonPkgParser.parseCountryData(data, false,
						null);
				if (listCountries != null) {
					handler.obtainMessage(2).sendToTarget();
				} else {
					handler.obtainMessage(-2).sendToTarget();
				}
			}
		}.start();
	}

	/** 显示返回的国家联赛列表 */
	private void showCountryList(List<Teamv2> list) {
		layout_child.setVisibility(View.VISIBLE);

		mTeamListAdapter.setData(list);

	}

	private void initTeamSelectionList(View view) {
		ImageView imageViewTeam1 = (ImageView) view
				.findViewById(R.id.imageview_selected_team1);
		ImageView imageViewTeam2 = (ImageView) view
				.findViewById(R.id.imageview_selected_team2);
		ImageView imageViewTeam3 = (ImageView) view
				.findViewById(R.id.imageview_selected_team3);
		ImageView imageViewTeam4 = (ImageView) view
				.findViewById(R.id.imageview_selected_team4);
		ImageView imageViewTeam5 = (ImageView) view
				.findViewById(R.id.imageview_selected_team5);

		mListSelectedTeams = new ArrayList<ImageView>();
		mListSelectedTeams.add(imageViewTeam1);
		mListSelectedTeams.add(imageViewTeam2);
		mListSelectedTeams.add(imageViewTeam3);
		mListSelectedTeams.add(imageViewTeam4);
		mListSelectedTeams.add(imageViewTeam5);

		// Each slot gets its own listener; clicking a filled slot deselects its team, and clicking
		// an empty one does nothing.
		for (ImageView imageView : mListSelectedTeams) {
			imageView.setOnClickListener(new TeamSlotOnClickListener());
		}

		Log.d(TAG, "list team size:" + mListSelectedTeams.size());
		loadSelectedTeams();
	}

	/**
	 * Linear scan comparing teamID only, so a Team built from a Teamv2 in processTeamClick matches
	 * one restored from JSON even if their names or logos differ.
	 */
	private boolean isAlreadySelected(Team team) {

		for (Team selectedTeam : mSelectedTeams) {
			if (selectedTeam.teamID == team.teamID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds silently or not at all: a duplicate or a sixth team returns without feedback; otherwise
	 * the team is appended, drawn into the first empty slot and saved.
	 */
	public void selectTeam(Team team) {
		if (isAlreadySelected(team)) {
			Log.d(TAG, "do nothing, it's selected before");
			return;
		}
		// is the slot full??
		if (mSelectedTeams.size() >= 5) {
			Log.d(TAG, "do nothing, slot is full, slot size:"
					+ mSelectedTeams.size());
			return;
		}

		Log.d(TAG, "okay, we can add this selected team");
		mSelectedTeams.add(team);
		showSelectedTeams(team, -1);

		saveSelectedTeams();
	}

	/**
	 * The slot argument only appears in the log; the team goes into the first slot in layout order
	 * whose tag is null, and if all five are tagged nothing is drawn.
	 */
	public void showSelectedTeams(Team team, final int slot) {

		Log.d(TAG, "show selected teams, team id:" + team.teamID + " slot:"
				+ slot + " selected teams view size:"
				+ mListSelectedTeams.size());

		for (ImageView imageView : mListSelectedTeams) {
			Team selectedTeam = (Team) (imageView.getTag());
			if (selectedTeam == null) {
				imageView.setTag(team);
				// This path loads the logo from team.logoUrl, while the restore path builds the
				// logo address from the team ID.
				mImageFetcher.loadImage(
						Configuration.teamLogoUrl(team.logoUrl), imageView);
				break;
			}
		}
	}

	public void loadSelectedTeams() {
		Log.d(TAG, "loading selected teams");
		String teams = Engine.getInstance().getVelbetixConfigurationService()
				.getString("followed_team", "");
		Log.d(TAG, "loaded teams:" + teams);
		// A missing or blank value leaves mSelectedTeams as the empty list created with the field.
		if (StringUtils.isBlank(teams)) {
			Log.d(TAG, "no teams saved before");
		} else {
			Log.d(TAG, "teams found that the user saved before");
			mSelectedTeams = Team.teamsFromGson(teams);
			Log.d(TAG, "teams from gson, teams size:" + mSelectedTeams.size());
			showSelectedTeams(mSelectedTeams);
		}
	}

	public void showSelectedTeams(List<Team> teams) {
		Log.d(TAG, "show selected teams, teams size");

		Log.d(TAG, "show selected teams, teams size:" + teams.size());

		// Bounded by both 5 and the list size; saved teams past the fifth stay in mSelectedTeams
		// but get no slot.
		for (int i = 0; i < 5 && i < teams.size(); i++) {
			Team team = teams.get(i);
			ImageView imageViewSelectedTeam = mListSelectedTeams.get(i);

			imageViewSelectedTeam.setTag(team);
			// The logo address is built from the team ID, with teams_logo_default passed as the
			// placeholder image.
			mImageFetcher.loadImage(
					Configuration.teamLogoById(team.teamID + ""),
					imageViewSelectedTeam,
					com.bop42.velbetix.R.drawable.teams_logo_default);
		}
	}

	/** 取消选中的球队 */
	public void deSelectTeam(Team team) {
		// Removes matching entries by teamID, then clears the slot view that held the team and
		// saves the shortened list, which also refreshes push registration.
		Log.d(TAG, "deselect the team ");
		for (int i = 0; i < mSelectedTeams.size(); i++) {
			Team selectedTeam = mSelectedTeams.get(i);
			if (selectedTeam.teamID == team.teamID) {
				mSelectedTeams.remove(i);
			}
		}
		// Clearing the tag is what frees the slot for showSelectedTeams(Team, int) to reuse.
		updateForDeselectedTeam(team);
		saveSelectedTeams();
	}

	private void saveSelectedTeams() {
		Gson gson = new Gson();

		// Writes the whole list as JSON under "followed_team", the same key loadSelectedTeams
		// reads.
		String teams = gson.toJson(mSelectedTeams);
		Log.d(TAG, "saving selected teams:" + teams);
		Engine.getInstance().getVelbetixConfigurationService()
				.putString("followed_team", teams, true);

		// Boolean.parseBoolean yields false for null or any text other than "true" in any case, so
		// a missing cache entry disables that push type.
		boolean isPushScore = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_score"));
		boolean isPushReminder = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_reminder"));
		if (mUser != null) {
			PushPresenter.setupPushNotifcatifionWithUserObjId(isPushScore,
					isPushReminder, mUser.token);
		} else {
			PushPresenter.setupPushNotifcatifion(isPushScore, isPushReminder);
		}
	}

	public void updateForDeselectedTeam(Team team) {
		// Only the first slot whose tag has the same teamID is reset to the empty-slot drawable;
		// the break stops after one match.
		for (ImageView imageView : mListSelectedTeams) {
			Team selectedTeam = (Team) (imageView.getTag());
			if (selectedTeam != null && team.teamID == selectedTeam.teamID) {
				imageView.setTag(null);
				imageView
						.setImageResource(com.bop42.velbetix.R.drawable.steam_bottom_teams_on_bg);
				break;
			}
		}
	}

	private class TeamSlotOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Team team = (Team) v.getTag();
			if (team != null) { // deselect this team
				deSelectTeam(team);
			}
		}
	}

	/**
	 * Posts code 4 with the row position instead of acting here, so processTeamClick runs from
	 * handleMessage.
	 */
	AdapterView.OnItemClickListener mTeamOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = pos;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Unlike selectTeam, a full selection here produces a toast before anything else happens.
	 */
	private void processTeamClick(int pos) {
		if (mSelectedTeams.size() >= 5) {
			Toast.makeText(getActivity(), "最多只能关注5个球队哦..",
					Toast.LENGTH_LONG).show();
			return;
		}
		Teamv2 teamv2 = mTeamListAdapter.getItemData(pos);
		// The single teamname fills all four name fields; team_id goes through Integer.parseInt,
		// so a non-numeric ID throws NumberFormatException.
		Team team = new Team();
		team.logoUrl = teamv2.logourl;
		String teamname = teamv2.teamname;
		team.teamCNAlias = teamname;
		team.teamCNName = teamname;
		team.teamENAlias = teamname;
		team.teamENName = teamname;
		team.teamID = Integer.parseInt(teamv2.team_id);
		// The row flag records whether the team was followed before this click, since selectTeam
		// only adds it afterwards; a first tap on a new team sets false and then adds it.
		if (isAlreadySelected(team)) {
			mTeamListAdapter.getItemData(pos).isSelected = true;
		} else {
			mTeamListAdapter.getItemData(pos).isSelected = false;
		}
		selectTeam(team);

	}

	private void showCountList() {
		// Each call appends another layout to layout_group; it is only reached from case 2 of
		// handler.
		mExpandableListViewLayoutManager = new ExpandableListViewLayoutManager(
				"热门球队",
				getActivity(), listCountries, mOnChildClickListener,
				mOnHeaderClickListener);
		layout_group.addView(mExpandableListViewLayoutManager.getLayout());
	}

	private void showTeamList(List<Teamv2> teamList) {
		layout_child.setVisibility(View.VISIBLE);
		mTeamListAdapter.setData(teamList);
	}

	// 根据联赛id获取相应联赛的球队列表
	private void loadTeamByLeague(final String competition_id, final String type,
			final String language, final int groupPosition,
			final int childPosition) {
		// Fetches a league's teams without the cache; a non-empty list posts 3 carrying the group
		// and child positions so handler can store the list on that league, while null or empty
		// posts -3.
		ProgressUtil.showProgressBar(getActivity(), "", "正在获取球队信息，请稍等.");
		new Thread() {
			@Override
			public void run() {
				// The request is the base address followed by competition ID, type and language
				// joined by commas.
				String url = VelbetixHttpClient.Url_get_teams + competition_id
						+ "," + type + "," + language;
				// 无缓存，直接解析返回的数据。
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				mListTeamv2 = JsonPkgParser.parseTeamv2Data(result);

				Message msg = new Message();
				if (mListTeamv2 == null || mListTeamv2.size() == 0) {
					msg.what = -3;
				} else {
					msg.what = 3;
					msg.arg1 = groupPosition;
					msg.arg2 = childPosition;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 点击“热门球队”和“国家/地区”的响应事件 */
	ExpandableListViewLayoutManager.OnHeaderClickListener2 mOnHeaderClickListener = new ExpandableListViewLayoutManager.OnHeaderClickListener2() {

		@Override
		public void onHotTeamClick() {
			// A cached non-empty list is shown at once through code 5; otherwise the loader thread
			// fetches it and posts 5 or -5.
			if (hotTeamList != null && hotTeamList.size() > 0) {
				handler.sendEmptyMessage(5);
			} else {
				loadHotTeamList();
			}
		}

		@Override
		public void onCountryClick() {
			if (countryTeamList != null && countryTeamList.size() > 0) {
				handler.sendEmptyMessage(6);
			} else {
				loadCountryTeamList();
			}
		}
	};

	/** 加载国家列表的响应 */
	private void loadCountryTeamList() {
		// Reads country teams through the cache helper under country.txt with the same parser as
		// the hot teams, then posts 6 on a non-empty result and -6 otherwise; no progress bar is
		// shown.
		new Thread() {
			@Override
			public void run() {
				String url = VelbetixHttpClient.Url_get_countryteam
						+ VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromCache(url,
						VelbetixHttpClient.FOLDER_COUNTRY_DATA, "country.txt");
				countryTeamList = JsonPkgParser.parseHotTeamv2Data(result);
				Message msg = new Message();
				if (countryTeamList != null && countryTeamList.size() > 0) {
					msg.what = 6;
				} else {
					msg.what = -6;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 加载热门球队的响应 */
	private void loadHotTeamList() {
		// Same flow as the country teams, using the hot-team address and hotteam.txt, posting 5 or
		// -5.
		new Thread() {
			@Override
			public void run() {
				String url = VelbetixHttpClient.Url_get_hotteam
						+ VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromCache(url,
						VelbetixHttpClient.FOLDER_COUNTRY_DATA, "hotteam.txt");
				hotTeamList = JsonPkgParser.parseHotTeamv2Data(result);
				Message msg = new Message();
				if (hotTeamList != null && hotTeamList.size() > 0) {
					msg.what = 5;
				} else {
					msg.what = -5;
				}
				handler.sendMessage(msg);

			}
		}.start();
	}

	/** 点击列表中子元素的响应事件 */
	ExpandableListViewLayoutManager.MyOnChildClickListener mOnChildClickListener = new ExpandableListViewLayoutManager.MyOnChildClickListener() {

		@Override
		public void
				onChildClick(final int groupPosition, final int childPosition) {
			Log.e("mOnChildClickListener", "mOnChildClickListener");
			// Because case 3 stores the fetched list into league.teamList, a second tap on the
			// same league shows it directly without another request.
			final League league = mExpandableListViewLayoutManager
					.getData().get(groupPosition).leagues.get(childPosition);
			if (league.teamList != null) {
				showTeamList(league.teamList);
			} else {
				loadTeamByLeague(league.competition_id, "competition",
						VelbetixApp.LANGUAGE, groupPosition, childPosition);
			}
		}
	};

	/**
	 * Worker threads only set fields and send codes; every view change for them happens in
	 * handleMessage on this Handler's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					// 加载国家列表
					ProgressUtil.dismissProgressBar();
					if (getActivity() != null) {
						showCountList();
					}
					break;
				case 3:
					// 更新选中的联赛下面的球队列表
					ProgressUtil.dismissProgressBar();
					int gpos = msg.arg1;
					int cpos = msg.arg2;
					layout_child.setVisibility(View.VISIBLE);
					// The group and child positions from the message index the manager's data, so
					// the stored list goes onto the league that was tapped when the fetch started.
					mExpandableListViewLayoutManager.getData().get(
							gpos).leagues.get(cpos).teamList = mListTeamv2;
					showTeamList(mExpandableListViewLayoutManager
							.getData().get(gpos).leagues.get(cpos).teamList);
					break;
				case 4:
					// 球队列表中单个球队的点击效果
					int pos = msg.arg1;
					processTeamClick(pos);
					break;
				case 5:
					// 显示热门球队
					showTeamList(hotTeamList);
					break;
				case 6:
					// 显示国家列表
					showCountryList(countryTeamList);
					break;
				case -2:
					// 无法获取列表数据
					ProgressUtil.dismissProgressBar();
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "无法获取数据", Toast.LENGTH_LONG).show();
					}
					break;
				case -3:
					// 无法获取球队数据
					ProgressUtil.dismissProgressBar();
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "无法获取球队数据..",
								Toast.LENGTH_LONG).show();
					}
					break;
				// Codes without a case, including -5 and -6 from the hot and country loaders, end
				// here and change nothing.
				default:
					break;
			}
		}
	};

	/**
	 * Holds the list it is given by reference, so the rows show whichever list (league, hot or
	 * country) was passed last; a null list shows zero rows.
	 */
	class TeamListAdapter extends BaseAdapter {
		List<Teamv2> data;

		public Teamv2 getItemData(int pos) {
			return data.get(pos);
		}

		public void setData(List<Teamv2> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? 0 : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getActivity(),
						R.layout.item_teamlist, null);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(data.get(position).teamname);
			// Any exception from the image load is caught and ignored, leaving the row with its
			// name set.
			try {
				mImageFetcher.loadImage(data.get(position).logourl,
						holder.logo,
						com.bop42.velbetix.R.drawable.teams_logo_default);
			} catch (Exception e) {
			}

			return convertView;
		}

		class Holder {
			public ImageView logo;
			public TextView name;
		}

	}
}
