/*
 * Shows a team's historical record as a list of rows with a match count and win, loss and draw
 * percentages. Setting a new team id starts loadData, which fetches and parses the statistics on a
 * worker thread and posts message 1 with the result, or -1 if parsing gave null. The handler runs
 * on the main thread, stores the result in mTeamStatistics, creates the adapter on first success
 * and refreshes it. The adapter reads rows only from mTeamStatistics, so it is never built before
 * a successful load.
 */
package com.velbetix.ui.layoutmanager.statistics;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.velbetix.ui.model.statistics.TeamStatistics;

import java.text.SimpleDateFormat;

public class TeamHistoryLayout extends BaseLayout {

	View layout_main;
	MyListAdapter mScheduleAdapter;
	ListView listview;
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
	TextView loading;
	TextView title;
	
	public TeamHistoryLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	@Override
	public void setTeamId(String teamID) {
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			loadData();
		}
	}
	private void init(){
		layout_main = View.inflate(ctx, R.layout.mt_history, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		
		initHeader();
	}
	private void initHeader(){
		LinearLayout mt_header = (LinearLayout) View.inflate(ctx, R.layout.header_history, null);
		title = (TextView) mt_header.findViewById(R.id.title);
		title.setText("历史战绩");
		// The header is added here in the constructor, before the handler first sets an adapter,
		// which older ListView versions require.
		listview.addHeaderView(mt_header);
	}
	
	/**
	 * The network call and parsing run on a worker thread. The result is carried by the handler's
	 * message and published only there, so the UI reads data on the main thread.
	 */
	private void loadData(){
		new Thread(){
			public void run() {
				// The query is the base URL plus the team id, a comma and the language, e.g. team
				// "42" and language "en" give base + "42,en".
				String url = VelbetixHttpClient.Url_get_team_statistics + teamId+","+VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				TeamStatistics teamStatistics = JsonPkgParser.parseTeamStatistics(result);
				if(teamStatistics!=null){
					handler.obtainMessage(1, teamStatistics).sendToTarget();
				}else {
					handler.obtainMessage(-1).sendToTarget();
				}
			};
		}.start();
	}
	
	TeamStatistics mTeamStatistics = null;
	
	private class MyListAdapter extends BaseAdapter {
		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View rowView, ViewGroup parent) {
			Holder holder;
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_history, null);
				holder = new Holder();
				holder.type = (TextView) rowView.findViewById(R.id.type);
				holder.matches = (TextView) rowView.findViewById(R.id.matches);
				holder.win = (TextView) rowView.findViewById(R.id.win);
				holder.lost = (TextView) rowView.findViewById(R.id.lost);
				holder.draw = (TextView) rowView.findViewById(R.id.draw);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			// The ListView wraps the adapter when a header exists, so positions here start at 0
			// for the first data row, not for the header.
			holder.type.setText(mTeamStatistics.listData.get(groupPosition).type);
			holder.matches.setText(mTeamStatistics.listData.get(groupPosition).matches);
			// Each percentage gets a "%" suffix, e.g. won_percent 45 shows "45%".
			holder.win.setText(mTeamStatistics.listData.get(groupPosition).won_percent + "%");
			holder.lost.setText(mTeamStatistics.listData.get(groupPosition).lost_percent+"%");
			holder.draw.setText(mTeamStatistics.listData.get(groupPosition).draw_percent+"%");
	       
	        // Even rows get a light grey background and odd rows get white. Both
	        // branches must set a colour, because recycled rows keep the old one.
	        if( groupPosition % 2 == 0 ){
	           rowView.setBackgroundColor(0xFFF5F5F5);
	        } else {
	           rowView.setBackgroundColor(Color.WHITE);
	        }
	        return rowView;
		}
		public int getCount() {
			// A null row list gives zero rows, leaving only the header visible.
			return mTeamStatistics.listData==null?0:mTeamStatistics.listData.size();
		}
		public Object getItem(int position) {
			if(mTeamStatistics.listData!=null && mTeamStatistics.listData.size()>=position)
				return mTeamStatistics.listData.get(position);
			return null;
		}
		 /**
		  * Cached in the row's tag so a recycled row skips the findViewById lookups.
		  */
		 class Holder {
			public TextView draw;

			public TextView lost;

			public TextView win;

			public TextView matches;

			public TextView type;
		}
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// On failure only the title changes; any earlier statistics and adapter remain
				// shown.
				title.setText("没有相关数据统计");
				break;
			case 1:
				title.setText("历史战绩");
				mTeamStatistics = (TeamStatistics) msg.obj;
				// The adapter is created once and reused; later loads only swap mTeamStatistics
				// and notify.
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new MyListAdapter();
					listview.setAdapter(mScheduleAdapter);
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	public View getLayout() {
		return layout_main;
	}
}
