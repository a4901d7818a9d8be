/*
 * Shows a team's trophy list. setTeamId starts a background fetch when the id changes, and the
 * worker thread fetches and parses the reply. The handler then installs the parsed list on its own
 * thread and refreshes the adapter. The worker hands the list over only through a message, so the
 * adapter always reads it on the handler's thread. The adapter is created on the first non-empty
 * reply, after init has already added the title header.
 */
package com.velbetix.ui.layoutmanager.statistics;

import android.content.Context;
import android.graphics.Color;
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
import com.velbetix.ui.model.statistics.Trophies;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamRewardsLayout extends BaseLayout{
	
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMM"+"dd"+"日");
	View layout_main;
	ListView listview;
	ScheduleAdapter mScheduleAdapter;
	/**
	 * Replaced whole by each handler message. It may become null or empty after a failed fetch,
	 * and getCount then reports zero rows.
	 */
	List<Trophies> listData = new ArrayList<Trophies>();
	String templateRound;
	TextView loading;
	TextView title;
	public TeamRewardsLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	
	@Override
	public void setTeamId(String teamID) {
		// The argument must be non-null because equals is called on it. Passing the current id
		// again does nothing, so no reload happens. The previous team's rows stay visible until
		// the new reply arrives.
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			loadData();
		}
		
	}
	
	private void init(){
		layout_main = View.inflate(ctx,R.layout.mt_rewards,null);
		listview = (ListView)layout_main.findViewById(R.id.listview);
		loading = (TextView)layout_main.findViewById(R.id.loading);
		templateRound = ctx.getResources().getString(R.string.myteam_schedule_round);
		initHeader();
	}
	
	private void initHeader(){
		LinearLayout mt_header = (LinearLayout)View.inflate(ctx,R.layout.header_rewards,null);
		title = (TextView)mt_header.findViewById(R.id.title);
		title.setText("球队荣誉");
		// The header is added before any adapter is set, because older ListView versions accept
		// headers only before setAdapter.
		listview.addHeaderView(mt_header);
	}
	
	/**
	 * With no Looper given, the handler binds to the thread that builds this layout. Messages from
	 * loadData are therefore handled there, and all view updates run on that thread.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				title.setText("球队荣誉");
				// msg.obj is the non-empty parsed list that loadData sends with code 1.
				listData = (List<Trophies>) msg.obj;
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
					
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			case -1:
				// An empty or unreadable reply empties the rows and changes the header text.
				title.setText("没有相关数据统计");
				listData = (List<Trophies>) msg.obj;
				if (mScheduleAdapter != null) {
					mScheduleAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * Each call starts a new thread, and its list goes to the handler in its own message. Two quick
	 * team changes can finish in either order, and the last reply to arrive is the one shown.
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				// The URL reads the teamId field when the thread runs, not when loadData was
				// called.
				String url = VelbetixHttpClient.Url_get_trophies
						+ teamId + ","+"team"+","+VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null,
						url);
				List<Trophies> list = JsonPkgParser
						.parseTrophiesData(result);
				if (list==null || list.size() <= 0) {
					
					handler.obtainMessage(-1, list).sendToTarget();
				}else {
					handler.obtainMessage(1, list).sendToTarget();
				}
				
			}
		}.start();
	}
	
	public View getLayout() {
		return layout_main;
	}
	
	
	private class ScheduleAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ScheduleRowHelper.ViewHolderSchedule mHolder;
		class Holder {
			
			public ImageView logo;
			public TextView name;
			public TextView win;
			public TextView lost;
			
		}

		@Override
		public View getView(final int groupPosition, View rowView, final ViewGroup parent) {

			Holder holder;
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_rewards, null);
				holder = new Holder();
				
				holder.logo = (ImageView)rowView.findViewById(R.id.logo);
				holder.name = (TextView)rowView.findViewById(R.id.name);
				holder.win = (TextView)rowView.findViewById(R.id.win);
				holder.lost = (TextView)rowView.findViewById(R.id.lost);
				
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			
			try {
				// A failed logo load is swallowed so the row still gets its text.
				mImageFetcher.loadImage(listData.get(groupPosition).logo, holder.logo);
			} catch (Exception e) {
				
			}
			
			holder.name.setText(listData.get(groupPosition).name);
			// Counts get an x suffix, so a winner_count of 3 shows as 3x.
			holder.win.setText(listData.get(groupPosition).winner_count+"x");
			holder.lost.setText(listData.get(groupPosition).runnerup_count+"x");
			// Rows alternate between light grey at even positions and white at odd ones, so rows
			// 0, 2 and 4 are grey.
			if(groupPosition%2 == 0){
				rowView.setBackgroundColor(0xfff5f5f5);
			}else{
				rowView.setBackgroundColor(Color.WHITE);
			}
			return rowView;
		}

		@Override
		public int getCount() {
			// The null guard covers a case -1 message that carries a null list.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData != null && listData.size() > position ? listData
					.get(position) : null;
		}

	}

}
