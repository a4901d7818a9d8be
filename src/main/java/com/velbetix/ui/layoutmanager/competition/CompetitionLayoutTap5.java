/*
 * Builds a list screen of a competition's trophy history, one row per season with the winner and
 * runner-up names and logos. init inflates the layout and adds a header whose title is set in
 * code. loadData then fetches and parses on a worker thread and posts message 1 or -1 to a Handler
 * on the constructing thread. Message 1 swaps the parsed list into listData and binds or refreshes
 * the adapter; message -1 shows an empty-data notice in the loading view. setTeamId reloads only
 * when it gets an id different from the current one.
 */
package com.velbetix.ui.layoutmanager.competition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.Trophy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CompetitionLayoutTap5 extends BaseLayout {
	View layout_main;
	String templateRound;
	ListView listview;
	TextView loading;
	List<Trophy> listDataTemp;
	List<Trophy> listData = new ArrayList<Trophy>();
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
	ScheduleAdapter mScheduleAdapter;
	String competitionid;

	public CompetitionLayoutTap5(Context ctx, ImageFetcher mImageFetcher,String competitionid) {
		super(ctx, mImageFetcher);
		this.competitionid = competitionid;
		init();
	}

	@Override
	public void setTeamId(String teamId) {
		// An equal id leaves the current data alone, so no second request starts; a different one
		// is passed to the base implementation before the reload.
		if (!teamId.equals(this.teamId)) {
			super.setTeamId(teamId);
			loadData();
		}
	}

	private void init() {
		layout_main = View.inflate(ctx, R.layout.mt_rewards, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		templateRound = this.ctx.getResources().getString(R.string.myteam_schedule_round);
		initHeader();
		// Runs after initHeader, so the header is already in the ListView when the Handler later
		// calls setAdapter.
		loadData();
	}

	private void initHeader() {
		LinearLayout mt_header = (LinearLayout) View.inflate(ctx,R.layout.header_competition_trophies, null);
		TextView title = (TextView) mt_header.findViewById(R.id.title);
		title.setText("联赛历史奖杯");
		listview.addHeaderView(mt_header);
	}

	/**
	 * Created by a field initializer, so it exists before the constructor body reaches loadData;
	 * handleMessage runs on the Looper of the thread that built this object, which is where the
	 * views are updated.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each successful load replaces listData as a whole and reuses the existing
				// adapter after the first one. Unlike a failed load, this path leaves the loading
				// view's visibility untouched.
				listData = listDataTemp;
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			case -1:
				loading.setText("暂时没有相关的数据统计。。");
				break;
			}
		};
	};

	private void loadData() {
		new Thread() {
			public void run() {
				String url = VelbetixHttpClient.Url_get_trophies + competitionid
						+ ",competition," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null,url);
				listDataTemp = JsonPkgParser.parseCompetitionTrophy(result);
				// A null parse result and an empty list both go to message -1, so rows from any
				// earlier load stay on screen.
				if (listDataTemp != null && listDataTemp.size() > 0) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}

		}.start();
	}

	public View getLayout() {
		return layout_main;
	}

	private class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData == null || listData.size() < position ? null
					: listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		@Override
		public View getView(int groupPosition, View rowView, ViewGroup parent) {
			
			Holder holder = null;
			// A fresh row looks up its three TextViews and two ImageViews once and keeps them in
			// the tag for reuse when the row is recycled.
			if (rowView == null) {
				rowView = View.inflate(ctx,R.layout.item_competition_trophies,null);
				holder = new Holder();
				holder.season = (TextView) rowView.findViewById(R.id.season);
				holder.winner = (TextView) rowView.findViewById(R.id.winner);
				holder.loser = (TextView) rowView.findViewById(R.id.loser);
				holder.logo_winner = (ImageView) rowView.findViewById(R.id.logo_winner);
				holder.logo_loser = (ImageView) rowView.findViewById(R.id.logo_loser);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			// Any exception from either logo load is caught and dropped, so the season and name
			// texts below are still set for the row.
			try{
				mImageFetcher.loadImage(listData.get(groupPosition).winner_logo, holder.logo_winner);
			}catch(Exception e){
				
			}
			try{
				mImageFetcher.loadImage(listData.get(groupPosition).runnerup_logo, holder.logo_loser);
			}catch(Exception e){
				
			}
			holder.season.setText(listData.get(groupPosition).season);
			holder.winner.setText(listData.get(groupPosition).winner_name);
			holder.loser.setText(listData.get(groupPosition).runnerup_name);
			// alternate row shading
			if(groupPosition % 2==0){
				rowView.setBackgroundColor(0xfff5f5f5);
			} else {
				rowView.setBackgroundColor(0xffffffff);
			}
			return rowView;
		}
		
		class Holder {
			public TextView season;
			public TextView winner;
			public ImageView logo_winner;
			public TextView loser;
			public ImageView logo_loser;
		}

	}
}
