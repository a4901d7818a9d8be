/*
 * Shows a team's match list in a ListView with a title header. setTeamId clears the current rows
 * and starts a worker thread that fetches and parses the schedule, then posts the result to the
 * handler. For a non-empty list, the handler installs it and creates the adapter on first use. For
 * an empty or unparsable reply, it only changes the header title. The list field is shared between
 * the handler and the adapter, and the worker passes its result only through a message; tapping a
 * row opens the live screen for that match.
 */
package com.velbetix.ui.layoutmanager.statistics;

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
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.util.FontUtil;
import com.velbetix.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamScheduleLayout extends BaseLayout{
	
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMM"+"dd"+"日");
	View layout_main;
	ListView listview;
	ScheduleAdapter mScheduleAdapter;
	/**
	 * Read by the adapter and the row click listeners. It is cleared in setTeamId and swapped for
	 * a new list on each successful reply.
	 */
	List<ScheduleV2> listScheduleList = new ArrayList<ScheduleV2>();
	String templateRound;
	TextView loading;
	TextView title;
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	public TeamScheduleLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	
	@Override
	public void setTeamId(String teamID) {
		// The argument must be non-null. Passing the same id again triggers no reload.
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			// Clearing and notifying first removes the previous team's matches at once. A later
			// empty reply then leaves an empty list under the changed title rather than stale
			// rows.
			listScheduleList.clear();
			if (mScheduleAdapter != null) {
				mScheduleAdapter.notifyDataSetChanged();
			}
			loadData();
		}
		
	}
	
	private void init(){
		layout_main = View.inflate(ctx,R.layout.mt_schedule,null);
		listview = (ListView)layout_main.findViewById(R.id.listview);
		listview.setOnItemClickListener(mOnItemClickListener);
		loading = (TextView)layout_main.findViewById(R.id.loading);
		templateRound = ctx.getResources().getString(R.string.myteam_schedule_round);
		initHeader();
	}
	
	private void initHeader(){
		RelativeLayout mt_header = (RelativeLayout)View.inflate(ctx,R.layout.mt_header,null);
		title = (TextView)mt_header.findViewById(R.id.title);
		title.setText("球队赛程");
		listview.addHeaderView(mt_header);
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the layout, so handleMessage and its view
	 * changes run on that thread.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listScheduleList = (List<ScheduleV2>) msg.obj;
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
					
				}
				mScheduleAdapter.notifyDataSetChanged();
				title.setText("球队赛程");
				break;
			// The list is left alone here because setTeamId already cleared it before the fetch
			// started.
			case -1:
				title.setText("没有相关数据统计");
				break;
			}
		}
	};
	
	private void loadData() {
		new Thread() {
			public void run() {
				// teamId is read when the thread runs, so after two quick changes both threads can
				// fetch the newer id.
				String url = VelbetixHttpClient.URl_get_simple_matches
						+ teamId + ","+"team"+","+VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null,
						url);
				List<ScheduleV2> list = JsonPkgParser
						.parseScheduleList(result);
				if (list==null || list.size() <= 0) {
					
					// An empty result sends no list, since the handler needs only the code.
					handler.obtainMessage(-1).sendToTarget();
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
		class GroupHolder {
			
			public ImageView homeLogo;
			public ImageView visitLogo;
			public TextView homeName;
			public TextView visitName;
			public TextView date;
			public TextView time;
			public TextView result;
			
		}

		@Override
		public View getView(final int groupPosition, View rowView, final ViewGroup parent) {

			GroupHolder mHolder;
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_schedule, null);
				mHolder = new GroupHolder();
				
				mHolder.homeLogo = (ImageView)rowView.findViewById(R.id.t_a_logo);
				mHolder.visitLogo = (ImageView)rowView.findViewById(R.id.t_b_logo);
				mHolder.homeName = (TextView)rowView.findViewById(R.id.t_a_name);
				mHolder.visitName = (TextView)rowView.findViewById(R.id.t_b_name);
				mHolder.result = (TextView)rowView.findViewById(R.id.score);
				mHolder.date = (TextView)rowView.findViewById(R.id.date);
				mHolder.time = (TextView)rowView.findViewById(R.id.time);
				
				rowView.setTag(mHolder);
			} else {
				mHolder = (GroupHolder) rowView.getTag();
			}
			
			try {
				// Logo paths go through Configuration.teamLogoUrl, with the default team logo as a
				// placeholder. Any exception is swallowed so the text fields still bind.
				mImageFetcher.loadImage(Configuration.teamLogoUrl(listScheduleList.get(groupPosition).team_A_logo), mHolder.homeLogo, R.drawable.teams_logo_default);
				mImageFetcher.loadImage(Configuration.teamLogoUrl(listScheduleList.get(groupPosition).team_B_logo), mHolder.visitLogo, R.drawable.teams_logo_default);
			} catch (Exception e) {
				
			}
			
			mHolder.homeName.setText(listScheduleList.get(groupPosition).team_A_name);
			mHolder.visitName.setText(listScheduleList.get(groupPosition).team_B_name);
			// A missing time falls back to a fixed placeholder text; a missing date is handled the
			// same way below.
			if(listScheduleList.get(groupPosition).displayTime==null){
				mHolder.time.setText("时间未定");
			}else{
				
				mHolder.time.setText(listScheduleList.get(groupPosition).displayTime);
			}
			mHolder.result.setTypeface(FontUtil.getPointsFont(ctx));
			// The score text is built by StringUtil from the whole match record and drawn in the
			// points font.
			mHolder.result.setText(StringUtil.getFormatedScoreResultText(listScheduleList.get(groupPosition)));
			
			if(listScheduleList.get(groupPosition).displayDate==null){
				mHolder.date.setText("日期未定");
			}else{
				
				// Every hyphen in the date becomes a slash.
				mHolder.date.setText(listScheduleList.get(groupPosition).displayDate.replaceAll("-", "/"));
			}
			// A new listener replaces the one from this row view's earlier binding, so the
			// captured position matches the data it was bound with.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The list may have been cleared by a team change since this row was bound, so
					// the position is rechecked before launching.
					if (groupPosition < listScheduleList.size()) {
						LiveActivity2.launche(ctx, listScheduleList.get(groupPosition));
					}
					
				}
			});
			return rowView;
		}

		@Override
		public int getCount() {
			return listScheduleList == null ? 0 : listScheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			return listScheduleList != null && listScheduleList.size() > position ? listScheduleList
					.get(position) : null;
		}

	}

}
