/*
 * Builds the player schedule tab as a ListView of matches. The constructor inflates the layout and
 * starts a background thread that fetches and parses the player's match list. That thread posts
 * message 1 with a non-empty result or -1 otherwise. The Handler hides the loading text in both
 * cases; on success it swaps the parsed list into listScheduleList, creates the adapter on first
 * use and refreshes it. The adapter reads listScheduleList on every call, so displayed rows change
 * by replacing or clearing that field and then notifying. Tapping a row opens the live view for
 * that match.
 */
package com.velbetix.ui.layoutmanager.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 球员详情：赛程.
 * 
 */
public class PlayerLayoutTap3 extends BaseLayout {

	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");

	View layout_main;
	String templateRound;
	ListView listview;
	TextView loading;
	ScheduleAdapter mScheduleAdapter;
	/**
	 * Holds the loader thread's parse result until the Handler copies it into listScheduleList on
	 * its own thread.
	 */
	List<ScheduleV2> listScheduleListTemp;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	/**
	 * Must be set before init, because loadData reads its person_id on the new thread.
	 */
	PlayersV2 mPlayer;
	public PlayerLayoutTap3(Context ctx, ImageFetcher mImageFetcher, PlayersV2 mPlayer) {
		super(ctx, mImageFetcher);
		this.mPlayer = mPlayer;
		init();
	}

	/**
	 * Acts only when the id differs from the stored one. It stores the id through the base class,
	 * empties the current match list and, if the adapter exists, refreshes so the list shows no
	 * rows. It does not start a new load.
	 */
	@Override
	public void setTeamId(String teamID) {
		if (!teamID.equals(this.teamId)) {
			super.setTeamId(teamID);
			listScheduleList.clear();
			if (mScheduleAdapter != null) {
				mScheduleAdapter.notifyDataSetChanged();
			}
		}
	}
	private void init() {
		layout_main = View.inflate(ctx, R.layout.mt_schedule, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		listview.setOnItemClickListener(mOnItemClickListener);
		loading = (TextView) layout_main.findViewById(R.id.loading);

		templateRound = ctx.getResources().getString(R.string.myteam_schedule_round);
		loadData();
	}


	private void initHeader() {
		RelativeLayout mt_header = (RelativeLayout) View.inflate(ctx, R.layout.mt_header, null);
		((TextView) mt_header.findViewById(R.id.title)).setText("球队赛程");
		listview.addHeaderView(mt_header);
	}

	private void loadData() {
		new Thread() {
			public void run() {
				// The URL joins the simple-matches endpoint, the player's person_id, ",player,"
				// and the app language.
				String url = VelbetixHttpClient.URl_get_simple_matches + mPlayer.person_id + ",player,"
						+ VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				listScheduleListTemp = JsonPkgParser.parseScheduleList(result);
				if (listScheduleListTemp != null && listScheduleListTemp.size() > 0) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-0x01).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public View getLayout() {
		return layout_main;
	}

	/**
	 * The field initializer runs before the constructor body, so the handler exists when loadData
	 * posts to it. The no-argument Handler delivers on the looper of the thread that built the
	 * layout.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 请求成功
				loading.setVisibility(View.GONE);
				// Takes the parsed list by reference, so a later setTeamId clears this same list.
				listScheduleList = listScheduleListTemp;
				// The adapter is created and attached only on the first success; later loads only
				// notify it.
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			// On failure only the loading text is hidden, and listScheduleList keeps its prior
			// contents (empty before any success).
			case -1:
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts empty so getCount returns 0 before any load finishes.
	 */
	List<ScheduleV2> listScheduleList = new ArrayList<>();
	private class ScheduleAdapter extends BaseAdapter {
		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		@Override
		public int getCount() {
			return listScheduleList == null ? 0 : listScheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position at or past the end of the list instead of indexing out
			// of range.
			return listScheduleList != null && listScheduleList.size() > position ? listScheduleList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View rowView, ViewGroup parent) {

			GroupHolder mHolder;
			// Rows are recycled. A new row is inflated and its views cached in a GroupHolder tag
			// only when no row is handed back; otherwise the cached holder is reused.
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_schedule, null);
				mHolder = new GroupHolder();
				mHolder.homeLogo = (ImageView) rowView.findViewById(R.id.t_a_logo);
				mHolder.visitLogo = (ImageView) rowView.findViewById(R.id.t_b_logo);
				mHolder.homeName = (TextView) rowView.findViewById(R.id.t_a_name);
				mHolder.visitName = (TextView) rowView.findViewById(R.id.t_b_name);
				mHolder.result = (TextView) rowView.findViewById(R.id.score);
				mHolder.date = (TextView) rowView.findViewById(R.id.date);
				mHolder.time = (TextView) rowView.findViewById(R.id.time);
				rowView.setTag(mHolder);
			} else {
				mHolder = (GroupHolder) rowView.getTag();
			}

			// A failure in either logo fetch is dropped, and the names, date, time and score are
			// still filled.
			try {
				mImageFetcher.loadImage(Configuration.teamLogoUrl(listScheduleList.get(groupPosition).team_A_logo),
						mHolder.homeLogo, R.drawable.teams_logo_default);
				mImageFetcher.loadImage(Configuration.teamLogoUrl(listScheduleList.get(groupPosition).team_B_logo),
						mHolder.visitLogo, R.drawable.teams_logo_default);
			} catch (Exception ex) {
			}

			mHolder.homeName.setText(listScheduleList.get(groupPosition).team_A_name);
			mHolder.visitName.setText(listScheduleList.get(groupPosition).team_B_name);
			// A missing time or date shows a fixed placeholder text instead, and each "-" in a
			// present date is replaced by "/".
			if (listScheduleList.get(groupPosition).displayTime != null) {
				mHolder.time.setText(listScheduleList.get(groupPosition).displayTime);
			}else {
				mHolder.time.setText("时间未定");
			}
			
			if (listScheduleList.get(groupPosition).displayDate != null) {
				mHolder.date.setText(listScheduleList.get(groupPosition).displayDate.replaceAll("-", "/"));
			} else {
				mHolder.date.setText("日期未定");
			}

			// The score text is formatted by StringUtil from the whole match entry, not from a
			// single field.
			mHolder.result.setText(StringUtil.getFormatedScoreResultText(listScheduleList.get(groupPosition)));

			// The listener is set on every bind because a recycled row may still hold a listener
			// for another position. Because groupPosition is final, the click uses this row's
			// match.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LiveActivity2.launche(ctx, listScheduleList.get(groupPosition));
				}
			});

			return rowView;
		}

		/**
		 * Caches the seven child views of a row so a recycled row need not search for them again.
		 */
		class GroupHolder {
			public ImageView homeLogo;
			public ImageView visitLogo;
			public TextView homeName;
			public TextView visitName;
			public TextView result;
			public TextView date;
			public TextView time;
		}
	}
}
