/*
 * Builds an ExpandableListView in which the groups are countries and the children are their
 * leagues. A country's leagues are fetched over HTTP the first time its group is clicked. A group
 * click calls loadLeague, which starts a background thread; that thread stores the parsed list on
 * the Country and posts a message to handler. On the handler's thread, the group is then expanded
 * and the adapter redrawn, or a toast is shown if the load failed. The adapter tracks one selected
 * group and one selected child. headerName switches on extra behaviour: one value adds a header
 * with two clickable rows, and another makes group 0 the hot-league group and clicks it
 * automatically after a delay.
 */
package com.velbetix.ui.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.selectteam.Country;
import com.velbetix.ui.model.selectteam.League;

import java.util.List;

public class ExpandableListViewLayoutManager {

	/**
	 * The context must be a FragmentActivity, because init casts it to one when setting up the
	 * image cache.
	 */
	private Context ctx;

	/**
	 * Holds the group data. Each Country's leagues field stays null until it is loaded, and that
	 * null is what makes loadLeague fetch.
	 */
	private List<Country> listCountries;

	private ExpandableListView mExpandableListView;

	private MyOnChildClickListener mOnChildClickListener;

	RelativeLayout layout_hotteam;

	RelativeLayout layout_country;

	List<League> leagueListTemp;

	ExpandableListAdapter mExpandableListAdapter;

	ImageFetcher mImageFetcher;

	/**
	 * Compared with two fixed strings, "热门球队" and "热门联赛", to enable the header rows or the
	 * hot-league group.
	 */
	String headerName;

	private OnHeaderClickListener mOnHeaderClickListener;

	private OnHeaderClickListener2 mHeaderClickListener2;

	/**
	 * Use this constructor with an OnHeaderClickListener, which gets the same OnClick for either
	 * header row. The listeners are stored before init runs, so the header click that init
	 * performs can already reach them.
	 */
	public ExpandableListViewLayoutManager(String headerName, Context ctx,
			List<Country> list,
			MyOnChildClickListener mOnChildClickListener,
			OnHeaderClickListener mOnHeaderClickListener) {

		this.headerName = headerName;
		this.ctx = ctx;
		this.listCountries = list;
		this.mOnChildClickListener = mOnChildClickListener;
		this.mOnHeaderClickListener = mOnHeaderClickListener;

		init();
	}

	/**
	 * Use this constructor with an OnHeaderClickListener2, which separates hot-team clicks from
	 * country clicks. Each instance sets only one of the two header listener fields, and
	 * mOnClickListener skips whichever one is null.
	 */
	public ExpandableListViewLayoutManager(String headerName, Context ctx,
			List<Country> list,
			MyOnChildClickListener mOnChildClickListener,
			OnHeaderClickListener2 mHeaderClickListener2) {

		this.headerName = headerName;
		this.ctx = ctx;
		this.listCountries = list;
		this.mOnChildClickListener = mOnChildClickListener;
		this.mHeaderClickListener2 = mHeaderClickListener2;

		init();
	}

	public View getLayout() {
		return mExpandableListView;
	}

	private void init() {
		// The image fetcher is created first because both the header and the adapter's rows load
		// images through it.
		mImageFetcher = new ImageFetcher(ctx);
		mImageFetcher.addImageCache((FragmentActivity) ctx);

		mExpandableListView = (ExpandableListView) View.inflate(ctx,
				R.layout.layout_expandablelistview, null);
		mExpandableListAdapter = new ExpandableListAdapter();

		mExpandableListView.setOnGroupClickListener(mGroupClickListener);

		// The header is added before setAdapter, which ListView requires for header views on older
		// platform versions.
		if ("热门球队".equals(headerName)) {
			LinearLayout header = (LinearLayout) View.inflate(ctx,
					R.layout.layout_country_header, null);
			layout_hotteam = (RelativeLayout) header
					.findViewById(R.id.layout_hotteam);
			layout_hotteam.setOnClickListener(mOnClickListener);
			layout_country = (RelativeLayout) header
					.findViewById(R.id.layout_country);
			layout_country.setOnClickListener(mOnClickListener);
			showHeaderName();
			mExpandableListView.addHeaderView(header);

			// performClick runs the hot-team branch of mOnClickListener straight away. As a
			// result, the header listener fires during construction and the hot-team row starts
			// out highlighted.
			layout_hotteam.performClick();
		}

		mExpandableListView.setAdapter(mExpandableListAdapter);
		mExpandableListAdapter.notifyDataSetChanged();
		if ("热门联赛".equals(headerName)) {
			// open the first group once the list has been laid out
			handler.sendEmptyMessageDelayed(2, 1000);
		}

	}

	private void showHeaderName() {

		TextView txtHeaderName = (TextView) layout_hotteam
				.findViewById(R.id.hotteam);
		txtHeaderName.setText(headerName);
	}

	public List<Country> getData() {
		return listCountries;
	}

	/**
	 * Returning false also lets the list toggle the group itself. A country whose leagues are not
	 * loaded yet has zero children, so it opens empty; handler expands it again once the data
	 * arrives. Clicking any group also clears the header rows' highlight.
	 */
	ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Log.e("groupPosition", "groupPosition:" + groupPosition);
			loadLeague(groupPosition);
			mExpandableListAdapter.selectGrp(groupPosition);
			setHotItemUnSelected();
			return false;
		}
	};

	/**
	 * Both header rows are reset first, so only the clicked row shows the pressed background.
	 */
	private void setHotItemSelected(View view) {
		setHotItemUnSelected();
		view.setBackgroundResource(R.drawable.setteams_list_but_bg_pressed);
	}

	private void setHotItemUnSelected() {
		if (layout_hotteam != null)
			layout_hotteam
					.setBackgroundResource(R.drawable.s_item_selectteam_grp_bg);
		if (layout_country != null)
			layout_country
					.setBackgroundResource(R.drawable.s_item_selectteam_grp_bg);
	}

	/**
	 * A fetch starts only while leagues is null, so a country whose list was stored, even an empty
	 * one, is not fetched again. Under the "热门联赛" header, group 0 uses the hot-competition
	 * endpoint; every other group uses its country's area_id.
	 */
	private void loadLeague(int pos) {

		if ("热门联赛".equals(headerName) && pos == 0) {
			if (listCountries.get(pos).leagues == null)
				loadHotLeagueData(pos);
		} else {
			if (listCountries.get(pos).leagues == null)
				loadLeagueData(pos, listCountries.get(pos).area_id);
		}
	}

	/**
	 * The request and parsing run on a new thread. The outcome is sent to handler: what=1 with the
	 * position when the parsed list is non-empty, and what=-1 otherwise.
	 */
	private void loadHotLeagueData(final int pos) {
		new Thread() {

			@Override
			public void run() {
				// The URL is the hot-competition base followed directly by the language code.
				String url = VelbetixHttpClient.Url_get_hotcompetition
						+ VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				listCountries.get(pos).leagues = JsonPkgParser
						.parseHotLeagueData(result);
				Message msg = new Message();
				if (listCountries.get(pos).leagues != null
						&& listCountries.get(pos).leagues.size() > 0) {
					msg.what = 1;
					msg.obj = pos;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void loadLeagueData(final int pos, final String areaId) {

		new Thread() {

			@Override
			public void run() {
				// The URL is the competitions base, then the area id, a comma and the language.
				// For example, area id 7 with language xx gives the base followed by "7,xx".
				String url = VelbetixHttpClient.Url_get_competitions + areaId
						+ "," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				listCountries.get(pos).leagues = JsonPkgParser
						.parseLeagueData(result);
				Message msg = new Message();
				if (listCountries.get(pos).leagues != null
						&& listCountries.get(pos).leagues.size() > 0) {
					msg.what = 1;
					msg.obj = pos;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the manager.
	 * The loader threads' results are therefore handled there, where the views can be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int pos = (Integer) msg.obj;
				// Expands the loaded group and passes -1 to clear the child selection, so no
				// league row shows as selected.
				mExpandableListView.expandGroup(pos);
				mExpandableListAdapter.selectChld(-1);
				mExpandableListAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Clicks list position 0. Without a header, that position is group 0, so this goes
				// through mGroupClickListener to loadLeague(0) and the hot-league fetch.
				mExpandableListView.performItemClick(
						mExpandableListView.getChildAt(0), 0, 0);
				break;
			case -1:
				Toast.makeText(ctx, "获取联赛数据出错..", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Collapses every group index from 0 to the size of listCountries minus one.
	 */
	private void collapseGroup() {
		for (int i = 0; i < listCountries.size(); i++) {
			mExpandableListView.collapseGroup(i);
		}
	}

	/**
	 * Adapts listCountries for the list: the groups are countries and the children are their
	 * leagues. selectedGrp and selectedChld start at -1, meaning nothing is selected, and each
	 * setter redraws the list.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter {

		private int selectedGrp = -1;

		public void selectGrp(int selectedGrp) {
			this.selectedGrp = selectedGrp;
			notifyDataSetChanged();
		}

		private int selectedChld = -1;

		public void selectChld(int selectedChld) {
			this.selectedChld = selectedChld;
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, final int childPosition) {
			// Returns the League, or the number 0 when either list is null.
			return listCountries != null
					&& listCountries.get(groupPosition).leagues != null ? listCountries
					.get(groupPosition).leagues.get(childPosition) : 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			ChildHolder holder;

			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_leagues, null);
				holder = new ChildHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// The click listener is set on every bind, not only when the view is inflated, because
			// a reused row must report its current positions. A click first marks the child as
			// selected and then notifies mOnChildClickListener.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectChld(childPosition);
					mOnChildClickListener.onChildClick(groupPosition,
							childPosition);
				}
			});
			// If setting the name or the logo throws, the exception is logged and the row keeps
			// whatever the reused view already showed.
			try {
				holder.name
						.setText(listCountries.get(groupPosition).leagues
								.get(childPosition).name);
				mImageFetcher.loadImage(listCountries.get(groupPosition).leagues
						.get(childPosition).logo, holder.logo,
						R.drawable.setteams_list_ic_league_default);
			} catch (Exception e) {
				Log.e("mImageFetcher", "Exception:" + e.getMessage());
			}

			// Only the child index is compared with selectedChld, so that index shows the selected
			// background in whichever group is drawn.
			if (selectedChld == childPosition)
				convertView
						.setBackgroundResource(R.drawable.setteams_list2_but_bg_selected);
			else
				convertView
						.setBackgroundResource(R.drawable.s_setteams_list2_but_bg);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 until a country's leagues are loaded, so an unloaded group has no rows to
			// show.
			return listCountries != null
					&& listCountries.get(groupPosition).leagues != null ? listCountries
					.get(groupPosition).leagues.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listCountries == null ? null : listCountries
					.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listCountries == null ? 0 : listCountries.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			HolderGroup holder;

			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_country_list,
						null);

				holder = new HolderGroup();

				holder.country = (TextView) convertView
						.findViewById(R.id.country);
				holder.select = (ImageView) convertView.findViewById(R.id.img2);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else
				holder = (HolderGroup) convertView.getTag();

			holder.country.setText(listCountries.get(groupPosition).name);

			// Every group other than the selected one is collapsed once the list is drawn, so at
			// most the selected group stays open. Collapsing while drawing would change the rows
			// the list is measuring.
			if (groupPosition == selectedGrp)
				holder.select.setVisibility(View.GONE);
			else {
				// Groups that are not selected get the normal background and show the select
				// image, while the selected group hides it.
				convertView
						.setBackgroundResource(R.drawable.s_item_selectteam_grp_bg);
				mExpandableListView.post(new Runnable() {
					@Override
					public void run() {
						mExpandableListView.collapseGroup(groupPosition);
					}
				});
				holder.select.setVisibility(View.VISIBLE);
			}

			// Group 0 under the hot-league header gets the fixed hot icon. Every other group loads
			// its country logo with the default country icon as the placeholder, and any exception
			// is ignored.
			if (headerName.equals("热门联赛") && groupPosition == 0) {
				holder.img.setImageResource(R.drawable.setteams_list_ic_hot);
			}

			else
				try {
					mImageFetcher
							.loadImage(
									listCountries.get(groupPosition).logo,
									holder.img,
									R.drawable.setteams_list_ic_country);
				} catch (Exception e) {
				}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable when the data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, final int id) {
			// Child clicks are reported through the OnClickListener set in getChildView rather
			// than through the list's child click.
			return false;
		}

		class HolderGroup {
			public TextView country;
			public ImageView select;
			public ImageView img;
		}

		class ChildHolder {
			public TextView name;
			public ImageView logo;
		}
	}

	/**
	 * Receives the group and child positions of a clicked league row.
	 */
	public interface MyOnChildClickListener {
		public void onChildClick(int groupPosition, int childPosition);
	}

	public interface OnHeaderClickListener {
		public void OnClick();
	}

	public interface OnHeaderClickListener2 {
		public void onHotTeamClick();

		public void onCountryClick();
	}

	/**
	 * Both header rows first call the single OnClick, then the matching OnHeaderClickListener2
	 * method, and finally highlight the clicked row.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_hotteam:
				if (mOnHeaderClickListener != null)
					mOnHeaderClickListener.OnClick();
				if (mHeaderClickListener2 != null)
					mHeaderClickListener2.onHotTeamClick();
				setHotItemSelected(v);
				break;
			case R.id.layout_country:
				if (mOnHeaderClickListener != null)
					mOnHeaderClickListener.OnClick();
				if (mHeaderClickListener2 != null)
					mHeaderClickListener2.onCountryClick();
				setHotItemSelected(v);
				break;
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}
	};
}
