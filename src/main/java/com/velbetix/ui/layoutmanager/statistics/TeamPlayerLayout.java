/*
 * Shows a team's players as a list with photo, name, position, age, shirt number, appearances,
 * goals and cards. Setting a new team id starts loadData, which fetches and parses the players on
 * a worker thread and posts message 1 with a non-empty list, or -1. The handler replaces listData,
 * creates the adapter on first success and refreshes it. Tapping a row opens the player screen for
 * that row's player.
 */
package com.velbetix.ui.layoutmanager.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.ui.player.PlayerActivity2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TeamPlayerLayout extends BaseLayout {

	View layout_main;
	ScheduleAdapter mScheduleAdapter;
	ListView listview;
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
	TextView loading;
	String templateRound;
	TextView title;
	
	public TeamPlayerLayout(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}
	@Override
	public void setTeamId(String teamID) {
		// A repeated id does not reload; teamID must not be null, since equals is called on it.
		if(!teamID.equals(teamId)){
			super.setTeamId(teamID);
			loadData();
		}
	}
	private void init(){
		layout_main = View.inflate(ctx, R.layout.mt_schedule, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		
		templateRound=ctx.getResources().getString(R.string.myteam_schedule_round);
		initHeader();
	}
	private void initHeader(){
		RelativeLayout mt_header = (RelativeLayout) View.inflate(ctx, R.layout.mt_header, null);
		title = (TextView) mt_header.findViewById(R.id.title);
		title.setText("球员列表");
		// Added before any adapter is set; the handler sets the adapter only after the first
		// successful load.
		listview.addHeaderView(mt_header);
	}
	
	private void loadData(){
		new Thread(){
			public void run() {
				// E.g. team "42" and language "en" give base + "42,team,en".
				String url=VelbetixHttpClient.Url_get_simple_career + teamId +",team,"+VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				List<PlayersV2> list = JsonPkgParser.parsePlayersV2(result);
				// A null list and an empty list both count as no data and send -1, so the previous
				// list stays shown.
				if(list!=null && list.size()>0){
					handler.obtainMessage(1, list).sendToTarget();
				}else {
					handler.obtainMessage(-1).sendToTarget();
				}
			};
		}.start();
	}
	
	/**
	 * This starts empty and is then replaced wholesale by the parsed list on the main thread. The
	 * worker thread hands its list over in the message.
	 */
	List<PlayersV2> listData = new ArrayList<PlayersV2>();
	
	
	private class ScheduleAdapter extends BaseAdapter {
		/**
		 * Views for each row are cached in the row's Holder tag, so a recycled row skips
		 * findViewById.
		 */
		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View rowView, ViewGroup parent) {
			Holder holder;
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_player, null);
				holder = new Holder();
				holder.logo = (ImageView) rowView.findViewById(R.id.logo);
				holder.name = (TextView) rowView.findViewById(R.id.name);
				holder.postion = (TextView) rowView.findViewById(R.id.position);
				holder.goal = (TextView) rowView.findViewById(R.id.goal);
				holder.yello = (TextView) rowView.findViewById(R.id.yellow);
				holder.red = (TextView) rowView.findViewById(R.id.red);
				holder.age = (TextView) rowView.findViewById(R.id.age);
				holder.number = (TextView) rowView.findViewById(R.id.number);
				holder.appearence = (TextView) rowView.findViewById(R.id.appearence);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			try{
				// The default drawable covers a missing photo; any exception from the load is
				// dropped so the text fields are still set.
				mImageFetcher.loadImage(listData.get(groupPosition).logourl, holder.logo, R.drawable.player_picture_default);
			}catch (Exception e) {}
			
			// A date_of_birth that is null or has no numeric year before a '-' is shown as
			// "-".
			holder.age.setText(getAge(listData.get(groupPosition).date_of_birth));
			// A null or empty shirt number is shown as "-".
			if (listData.get(groupPosition).shirtnumber != null && listData.get(groupPosition).shirtnumber.length() > 0)
				holder.number.setText(listData.get(groupPosition).shirtnumber);
			else
				holder.number.setText("-");
			holder.name.setText(listData.get(groupPosition).name);
			holder.postion.setText(listData.get(groupPosition).position);
			// Unlike the goal and card checks below, this does not trim, so a value of only spaces
			// is shown as it is.
			if(listData.get(groupPosition).appearances!=null
					&& listData.get(groupPosition).appearances.length()!=0){
				holder.appearence.setText(" "+listData.get(groupPosition).appearances);
			}else{
				holder.appearence.setText(" 0");
			}
			// The listener is set on every bind so a recycled row opens the player at its current
			// position; it reads listData at click time.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PlayerActivity2.launche(ctx, listData.get(groupPosition));
				}
			});
			// Goals, red cards and yellow cards that are null or blank after trimming show " 0";
			// every value keeps the leading space.
			if(listData.get(groupPosition).goals!=null
					&& !"".equals(listData.get(groupPosition).goals.trim())){
				holder.goal.setText(" "+listData.get(groupPosition).goals);
			}else{
				holder.goal.setText(" 0");
			}
			if(listData.get(groupPosition).red_cards!=null
					&& !"".equals(listData.get(groupPosition).red_cards.trim())){
				holder.red.setText(" "+listData.get(groupPosition).red_cards);
			}else{
				holder.red.setText(" 0");
			}
			if(listData.get(groupPosition).yellow_cards!=null
					&& !"".equals(listData.get(groupPosition).yellow_cards.trim())){
				holder.yello.setText(" "+listData.get(groupPosition).yellow_cards);
			}else{
				holder.yello.setText(" 0");
			}
	       
	        
	        
	        return rowView;
		}
		public int getCount() {
			return listData==null?0:listData.size();
		}
		/**
		 * The age is only the difference in years between the current year and the part before the
		 * first '-', so a difference of 30 gives "30岁" whether or not the birthday has passed this
		 * year.
		 */
		public String getAge(String date_of_birth){
			// The current year is taken in the GMT+8 zone, so near the turn of the year it can
			// differ from the device's local year.
			Time time = new Time("GMT+8");
			time.setToNow();
			int  myear = time.year;
			int  y;
			try {
				// With no '-', indexOf returns -1 and substring throws; a null or non-numeric
				// prefix also throws, and each of these lands in the catch.
				y =  Integer.valueOf(date_of_birth.substring(0, date_of_birth.indexOf("-")));
			} catch (RuntimeException e) {
				return "-";
			}
			int  age = myear-y;
			return age+"岁";
		}
		public Object getItem(int position) {
			if(listData!=null && listData.size()>=position)
				return listData.get(position);
			return null;
		}
		 class Holder {
			public ImageView logo;
			public TextView name;
			public TextView number;
			public TextView postion;
			public TextView goal;
			public TextView yello;
			public TextView red;
			public TextView age;
			public TextView appearence;
		}
	}

	/**
	 * This is bound to the constructing thread's looper. what 1 publishes the list it carries, and -1
	 * only changes the title.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				title.setText("没有相关数据统计");
				break;
			case 1:
				title.setText("球员列表");
				// The list reference is replaced, not copied into, so the adapter reads the
				// worker's list from now on.
				listData = (List<PlayersV2>) msg.obj;
				// Created once on first success; later loads only swap listData and notify.
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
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
