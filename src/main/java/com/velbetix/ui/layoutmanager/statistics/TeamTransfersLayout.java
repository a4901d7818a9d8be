/*
 * Shows a team's player transfers, split into incoming and outgoing sections. setTeamId starts a
 * worker thread when the id changes, and the worker fetches and parses the transfer list. The
 * handler then either shows the list or hides it behind the loading view with a no-records
 * message. Section titles are rows of the same list, marked by itemType 1 or 2, and every other
 * row is a transfer record. The list field is replaced only on a non-empty reply, so a failed
 * fetch leaves the earlier rows in the hidden list.
 */
package com.velbetix.ui.layoutmanager.statistics;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.Transfers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamTransfersLayout extends BaseLayout{
	
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMM"+"dd"+"日");
	View layout_main;
	ListView listview;
	ScheduleAdapter mScheduleAdapter;
	/**
	 * Swapped whole for each non-empty parsed list. It holds section-title rows and transfer rows
	 * in the order the parser returns them.
	 */
	List<Transfers> listData = new ArrayList<Transfers>();
	String templateRound;
	TextView loading;
	public TeamTransfersLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	
	@Override
	public void setTeamId(String teamID) {
		// The id must be non-null, and an unchanged id is ignored. The previous team's rows stay
		// until the new reply arrives.
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			loadData();
		}
		
	}
	
	private void init(){
		// Reuses the schedule page layout, which supplies the listview and loading views looked up
		// below.
		layout_main = View.inflate(ctx,R.layout.mt_schedule,null);
		listview = (ListView)layout_main.findViewById(R.id.listview);
		loading = (TextView)layout_main.findViewById(R.id.loading);
		templateRound = ctx.getResources().getString(R.string.myteam_schedule_round);
	}
	
	private void initHeader(){
		RelativeLayout mt_header = (RelativeLayout)View.inflate(ctx,R.layout.mt_header,null);
		((TextView)mt_header.findViewById(R.id.title)).setText(ctx.getResources().getString(R.string.mt_title_transfer));
		listview.addHeaderView(mt_header);
	}
	
	/**
	 * Bound to the constructing thread's Looper, so both branches change views on that thread.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The success branch undoes the empty branch, making the list visible again after
				// an earlier empty reply.
				listview.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				listData = (List<Transfers>) msg.obj;
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
					
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			case -1:
				// On an empty reply the list is hidden and the loading view shows the no-transfers
				// message.
				listview.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				loading.setText("暂时没有球员转会记录..");
				break;
			}
		}
	};
	
	private void loadData() {
		new Thread() {
			public void run() {
				// The URL takes teamId as it stands when the thread runs.
				String url = VelbetixHttpClient.Url_get_transfers
						+ teamId + ","+"team"+","+VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null,
						url);
				List<Transfers> list = JsonPkgParser
						.parseTransfersList(result);
				
				if (list==null || list.size() <= 0) {
					
					handler.obtainMessage(-1).sendToTarget();
				}else {
					Log.e("listDataTemp", "listDataTemp:"+list.size());
					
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
		class Holder {
			
			public ImageView logo;
			public TextView date;
			public TextView player;
			public TextView team;
			public TextView tran_type;
			public RelativeLayout layout_title;
			public LinearLayout layout_data;
		}

		@Override
		public View getView(final int groupPosition, View rowView, final ViewGroup parent) {

			Holder holder;
			if (rowView == null) {
				// One row layout carries both a title block and a data block. Every branch below
				// sets the visibility of both, so a recycled row never shows the block left from
				// its earlier use.
				rowView = View.inflate(ctx, R.layout.item_mt_transfer, null);
				holder = new Holder();
				
				holder.logo = (ImageView)rowView.findViewById(R.id.logo);
				holder.date = (TextView)rowView.findViewById(R.id.date);
				holder.player = (TextView)rowView.findViewById(R.id.player);
				holder.team = (TextView)rowView.findViewById(R.id.team);
				holder.tran_type = (TextView)rowView.findViewById(R.id.tran_type);
				holder.layout_title = (RelativeLayout)rowView.findViewById(R.id.layout_title);
				holder.layout_data = (LinearLayout)rowView.findViewById(R.id.layout_data);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			// itemType 1 and 2 are section titles for incoming and outgoing players
			if(listData.get(groupPosition).itemType == 1){
				holder.layout_title.setVisibility(View.VISIBLE);
				((TextView)rowView.findViewById(R.id.title)).setText("球员转入");
				holder.layout_data.setVisibility(View.GONE);
			}else if(listData.get(groupPosition).itemType == 2){
				holder.layout_title.setVisibility(View.VISIBLE);
				((TextView)rowView.findViewById(R.id.title)).setText("球员转出");
				holder.layout_data.setVisibility(View.GONE);
			}else{
				holder.layout_title.setVisibility(View.GONE);
				holder.layout_data.setVisibility(View.VISIBLE);
				// A failed logo load is swallowed so the record's text still binds.
				try {
					mImageFetcher.loadImage(listData.get(groupPosition).slogourl, holder.logo);
				} catch (Exception e) {
					
				}
				
				holder.date.setText(listData.get(groupPosition).announced_date);
				holder.player.setText(listData.get(groupPosition).name);
				// The team column shows the club the player came from, or for an outgoing record the
				// club he went to.
				holder.team.setText(teamId.equals(listData.get(groupPosition).from_team_id)
						? listData.get(groupPosition).club_name : listData.get(groupPosition).from_club_name);
				holder.tran_type.setText(listData.get(groupPosition).transfer_type);
				
				// Only record rows get a background: light grey at even adapter positions, white
				// at odd ones. Title rows count toward the position, so with a title at 0 the
				// first record, at 1, is white.
				if(groupPosition%2 == 0){
					rowView.setBackgroundColor(0xfff5f5f5);
				}else{
					rowView.setBackgroundColor(Color.WHITE);
				}
			}
			
			return rowView;
		}

		@Override
		public int getCount() {
			// Returns zero while listData is null.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData != null && listData.size() > position ? listData
					.get(position) : null;
		}

	}

}
