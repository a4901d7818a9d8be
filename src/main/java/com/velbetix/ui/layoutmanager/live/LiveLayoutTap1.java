/*
 * Builds the first tab of a live match screen from one schedule entry. It inflates a single root
 * view, fills the match header at once, and fetches venue, goal events, match statistics and each
 * team's recent results on background threads. Each worker stores its parsed result in a field and
 * posts a numeric code to the handler, which runs the matching show method to add views under the
 * root. Statistics are requested only after the event request has finished, whether or not events
 * came back. Without a schedule nothing is fetched and the root stays as inflated.
 */
package com.velbetix.ui.layoutmanager.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.LiveEvent;
import com.velbetix.ui.model.statistics.LiveSkillData;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.model.statistics.Venues;
import com.velbetix.util.FontUtil;
import com.velbetix.util.StringUtil;

import java.util.List;

/**
 * 比赛直播第一页：
 * 比赛基本信息、场馆信息、进球事件、常规数据统计与双方最近五场比赛
 */
public class LiveLayoutTap1 extends BaseLayout{
	
	/**
	 * Filled by the worker threads before they post their codes; the show methods read these only
	 * after the matching message arrives.
	 */
	List<LiveEvent> listLiveEvent;
	List<ScheduleV2> listRecent5Games;
	List<LiveSkillData> listLiveSkillData;
	private ScheduleV2 mSchedule;
	private Venues mVenues;
	
	/**
	 * With a schedule, the header is drawn and the venue, event and recent-games requests start
	 * during construction.
	 */
	public LiveLayoutTap1(Context ctx,ImageFetcher mImageFetcher,ScheduleV2 schedule) {
		super(ctx,mImageFetcher);
		this.mSchedule=schedule;
		init();
	}

	/**
	 * Leaves mSchedule null, so init only logs and getLayout returns the bare inflated view.
	 */
	public LiveLayoutTap1(Context ctx,ImageFetcher mImageFetcher) {
		super(ctx,mImageFetcher);
		init();
	}
	
	View layout_main ;
	private void init(){
		// The root must exist before any show method runs, since each one looks up its views under
		// it.
		layout_main=View.inflate(ctx, R.layout.live_tap1, null);
		if(mSchedule==null){
			Log.e("LiveLayoutTap1", "mSchedule:null");
		}else{
			// The header is filled synchronously; each load after it starts its own thread, so
			// their results can arrive in any order.
			showSchedule();
			loadVenue();
			loadEvent();
			loadRecent5Games();
		}
	}
	
	//加载最近五场对阵
	private void loadRecent5Games() {
		new Thread(){
			public void run() {
				// The query is the endpoint followed by team A id, team B id and language, joined
				// by commas.
				String url=  VelbetixHttpClient.Url_get_recent_5_match+mSchedule.team_A_id+","+mSchedule.team_B_id+","+VelbetixApp.LANGUAGE;
				String result=VelbetixHttpClient.getDataFromUrl(null, url);
				listRecent5Games= JsonPkgParser.parseTeamGame5Schedule(result);
				// An empty or failed result posts nothing, so the recent-games columns simply stay
				// empty.
				if(listRecent5Games!=null&&listRecent5Games.size()>0)
					handler.obtainMessage(4).sendToTarget();
			};
		}.start();
	}
	
	/** 比赛事件 */
	private void loadEvent() {
		new Thread(){
			public void run() {
				// The parameters are the match id, the literal match and the language,
				// comma-separated.
				String url=  VelbetixHttpClient.Url_get_matches+mSchedule.match_id+",match,"+VelbetixApp.LANGUAGE;
				String reult=VelbetixHttpClient.getDataFromUrl(null, url);
				listLiveEvent	= JsonPkgParser.parseLiveEvent(reult);
				Message msg=new Message();
				// Code 2 means there are events to draw and -2 means none; both lead the handler
				// to start the statistics load.
				if(listLiveEvent==null||listLiveEvent.size()==0)
					msg.what=-2;
				else
					msg.what=2;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/** 比赛统计 */
	private void loadLiveSkillData(){
		new Thread(){
			public void run() {
				String url=  VelbetixHttpClient.Url_get_match_statistics+mSchedule.match_id+",match,"+VelbetixApp.LANGUAGE;
				String reult=VelbetixHttpClient.getDataFromUrl(null, url);
				listLiveSkillData=JsonPkgParser.parseLiveSkillData(reult);
				Message msg =new Message();
				// LOADSKILLDATA_ERROR (-3) has no case in the handler, so a failed statistics load
				// leaves that section without even its header.
				if(listLiveSkillData==null||listLiveSkillData.size()==0){
					msg.what=LOADSKILLDATA_ERROR;
				}
				else msg.what=3;
				handler.sendMessage(msg);
			};
		}.start();

	}
	
	/** 加载场馆数据 */
	private void loadVenue(){
		new Thread(){
			public void run() {
				// The venue is looked up by the home team's id, so the home team's ground is what
				// gets shown.
				String url=  VelbetixHttpClient.Url_get_venues+mSchedule.team_A_id+",team,"+VelbetixApp.LANGUAGE;
				String reult=VelbetixHttpClient.getDataFromUrl(null, url);
				mVenues	= JsonPkgParser.parseVenuesData(reult);
				
				Message msg =new Message();
				// Code -1 falls to the handler's default branch, which leaves the venue views as
				// inflated.
				if(mVenues==null)
					msg.what=-1;
				else msg.what=1;
				handler.sendMessage(msg);
			};
		}.start();
				
	}
	
	private static final int LOADSKILLDATA_ERROR=-3;
	/**
	 * The field initializer runs before the constructor body calls init, so the handler exists
	 * when the threads post. The no-argument Handler delivers handleMessage on the looper of the
	 * thread that built this object, which is where the views are changed.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showVenue();
				break;
			// Statistics start only from here or from the -2 case, so the event request has always
			// finished before the statistics request begins.
			case 2:
				showLiveEvent();
				loadLiveSkillData();
				break;
			case -2:
				loadLiveSkillData();
				break;
			case 3:
				showLiveSkillData();
				break;	
			case 4:
				showTeamGame5();
				break;
				default:break;
			}
		};
	};
	
	/**
	 * Returns the root inflated in init; views the handler adds later appear in it without another
	 * call.
	 */
	public View getLayout() {
		return layout_main;
	}
	
	/**
	 * 展示最近5场对阵
	 */
	private void showTeamGame5(){
		// Each game becomes one fixed-size icon whose background is chosen by W, D or L for win,
		// draw or loss; any other winner value drops the game. The icon goes in the left column
		// when the game's team_id equals team A's id, and in the right column when it equals team
		// B's id.
		LinearLayout layout_left_game5=(LinearLayout)layout_main.findViewById(R.id.layout_left_game5);
		LinearLayout layout_right_game5=(LinearLayout)layout_main.findViewById(R.id.layout_right_game5);
		// A single params object, sized from dimension resources, is shared by every icon.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((int)ctx.getResources().getDimension(R.dimen.game_5_width), (int)ctx.getResources().getDimension(R.dimen.game_5_height));
		for (int i = 0; i < listRecent5Games.size(); i++) {
			ScheduleV2 item=listRecent5Games.get(i);
			ImageView img=new ImageView(ctx);
			img.setLayoutParams(param);
			if(item.winner.equals("W"))
				img.setBackgroundResource(R.drawable.games_teamvs_top_w);
			else if(item.winner.equals("D"))
				img.setBackgroundResource(R.drawable.games_teamvs_top_d);
			else if(item.winner.equals("L"))
				img.setBackgroundResource(R.drawable.games_teamvs_top_l);
			else  continue;
			
			if(item.team_id.equals(item.team_A_id)){
				layout_left_game5.addView(img);
			}
			if(item.team_id.equals(item.team_B_id)){
				layout_right_game5.addView(img);
			}
		}
	}
	
	/**
	 *展示事件
	 */
	private void showLiveEvent(){
		// Appends a header titled 进球统计 (goal statistics), then one row per drawable event, in list
		// order.
		LinearLayout layout_event=(LinearLayout)layout_main.findViewById(R.id.layout_event);
		RelativeLayout mt_header=(RelativeLayout) View.inflate(ctx, R.layout.mt_header, null);
		((TextView)mt_header.findViewById(R.id.title)).setText("进球统计");
		layout_event.addView(mt_header);
		// The header is added before the rows, so the rows appear beneath it. An event without a
		// code (as is every event without a team id) cannot be drawn, so it is skipped.
		for (int i = 0; i < listLiveEvent.size(); i++) {	
			if (listLiveEvent.get(i).code == null)
				continue;
			layout_event.addView(addEventItem(listLiveEvent.get(i)));
		}
	}
	
	private View addEventItem(LiveEvent item){
		RelativeLayout layout_data = (RelativeLayout) View.inflate(ctx, R.layout.item_live_event, null);

		// The side is chosen by comparing the event's team id with the two team ids. An event
		// matching neither id returns the row with the layout's default visibilities.
		if (item.team_id.equals(item.team_a_id)) {//主队
			// Goal codes G, OG and PG reveal the centre block with the minute and the running
			// score, for example team_a_score 2 and team_b_score 1 give 2 - 1. G keeps the goal
			// icon, while OG and PG swap it for the assist text set to item.name.
			if(item.code.equals("G")||item.code.equals("OG")||item.code.equals("PG")){
				layout_data.findViewById(R.id.layout_cen).setVisibility(View.VISIBLE);
				((TextView)layout_data.findViewById(R.id.time)).setText(item.minute);
				((TextView)layout_data.findViewById(R.id.score)).setText(item.team_a_score+" - "+item.team_b_score);
				
				 layout_data.findViewById(R.id.left_assit).setVisibility(View.GONE);
				layout_data.findViewById(R.id.left_goal).setVisibility(View.VISIBLE);
				if(item.code.equals("OG")){
					layout_data.findViewById(R.id.left_goal).setVisibility(View.GONE);
					 layout_data.findViewById(R.id.left_assit).setVisibility(View.VISIBLE);
					((TextView) layout_data.findViewById(R.id.left_assit)).setText(item.name);// 助攻值
				}
				if(item.code.equals("PG")){
					layout_data.findViewById(R.id.left_goal).setVisibility(View.GONE);
					 layout_data.findViewById(R.id.left_assit).setVisibility(View.VISIBLE);
					((TextView) layout_data.findViewById(R.id.left_assit)).setText(item.name);// 助攻值
				}
			}else {
				 // Any other code shows the assist view with its inflated text and hides the goal
				 // icon.
				 layout_data.findViewById(R.id.left_assit).setVisibility(View.VISIBLE);
				layout_data.findViewById(R.id.left_goal).setVisibility(View.GONE);
			}
			layout_data.findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
			ImageView left_logo=(ImageView) layout_data.findViewById(R.id.left_logo);
			// Image load errors are swallowed so that the player name below is still set.
			try {
				mImageFetcher.loadImage(item.personLogoUrl, left_logo, R.drawable.player_picture_default);
			} catch (Exception e) {
				
			}
			((TextView) layout_data.findViewById(R.id.left_name)).setText(item.person);
		} 
		
		// Mirrors the home branch on the right-hand views.
		if(item.team_id.equals(item.team_b_id)){//客队
			if(item.code.equals("G")||item.code.equals("OG")||item.code.equals("PG")){
				layout_data.findViewById(R.id.layout_cen).setVisibility(View.VISIBLE);
				((TextView)layout_data.findViewById(R.id.time)).setText(item.minute);
				((TextView)layout_data.findViewById(R.id.score)).setText(item.team_a_score+" - "+item.team_b_score);
				
				 layout_data.findViewById(R.id.right_assit).setVisibility(View.GONE);
				layout_data.findViewById(R.id.right_goal).setVisibility(View.VISIBLE);
				 layout_data.findViewById(R.id.right_assit).setVisibility(View.GONE);
				if(item.code.equals("OG")){
					layout_data.findViewById(R.id.right_goal).setVisibility(View.GONE);
					 layout_data.findViewById(R.id.right_assit).setVisibility(View.VISIBLE);
					((TextView) layout_data.findViewById(R.id.right_assit)).setText(item.name);// 助攻值
				}
				if(item.code.equals("PG")){
					layout_data.findViewById(R.id.right_goal).setVisibility(View.GONE);
					 layout_data.findViewById(R.id.right_assit).setVisibility(View.VISIBLE);
					((TextView) layout_data.findViewById(R.id.right_assit)).setText(item.name);// 助攻值
				}
			}else{
				 layout_data.findViewById(R.id.right_assit).setVisibility(View.VISIBLE);
				layout_data.findViewById(R.id.right_goal).setVisibility(View.GONE);
			}
			
			layout_data.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
			ImageView right_logo=(ImageView) layout_data.findViewById(R.id.right_logo);
			try {
				mImageFetcher.loadImage(item.personLogoUrl, right_logo, R.drawable.player_picture_default);
			} catch (Exception e) {
				
			}
			((TextView) layout_data.findViewById(R.id.right_name)).setText(item.person);
		} 
		return layout_data;
	}
	
	
	/**
	 * 显示常规数据统计
	 */
	private void showLiveSkillData(){
		// Appends a header titled 常规数据统计 (regular statistics), then one row per statistics entry,
		// in list order.
		LinearLayout layout_data=(LinearLayout)layout_main.findViewById(R.id.layout_data);
		RelativeLayout mt_header=(RelativeLayout) View.inflate(ctx, R.layout.mt_header, null);
		((TextView)mt_header.findViewById(R.id.title)).setText("常规数据统计");
		layout_data.addView(mt_header);
		for (int i = 0; i < listLiveSkillData.size(); i++) {	
			layout_data.addView(addSkillItem(listLiveSkillData.get(i)));
		}
	}
	
	
	public View addSkillItem(LiveSkillData item) {
		LinearLayout rowView = (LinearLayout) View.inflate(ctx, R.layout.item_skilldata , null);

		TextView txthome = (TextView) rowView.findViewById(R.id.textview_stats_home);
		TextView txtaway = (TextView) rowView.findViewById(R.id.textview_stats_away);
		TextView name = (TextView) rowView.findViewById(R.id.textview_stats_name);

		txthome.setText(String.valueOf(item.value_team_A));
		// Known type keys map to fixed Chinese labels; an unknown key is shown as it is.
		if (item.type.equals("shots_wide"))
			name.setText("射门偏出");
		else if (item.type.equals("shots_target"))
			name.setText("射正");
		else if (item.type.equals("fouls"))
			name.setText("犯规");
		else if (item.type.equals("corners"))
			name.setText("角球");
		else if (item.type.equals("offsides"))
			name.setText("越位");
		else if (item.type.equals("possession"))
			name.setText("控球率");
		else
			name.setText(item.type);
		txtaway.setText(String.valueOf(item.value_team_B));
		
		View home=rowView.findViewById(R.id.view_stats_home);
		View away=rowView.findViewById(R.id.view_stats_away);
		setBarLength(item,home,away);
		return rowView;
	}
	

	private void setBarLength(LiveSkillData matchTeamStats,View home,View away) {
		// Each bar gets its share of the maximum width. With A=6, B=4 and a 200px maximum, the
		// total is 10, so the home bar is 6/10*200=120 and the away bar 80; the int cast truncates
		// any fraction.
		float total=matchTeamStats.value_team_A+matchTeamStats.value_team_B;
		int width=(int)ctx.getResources().getDimension(R.dimen.stats_bar_width_max);
		// A zero value leaves that bar at its inflated size, and when both values are zero neither
		// branch divides by the zero total.
		if (matchTeamStats.value_team_A != 0) {
			setBarLength(home,(int)(matchTeamStats.value_team_A/total*width),true);
		}
		if (matchTeamStats.value_team_B != 0) {
			setBarLength(away,(int)(matchTeamStats.value_team_B/total*width),false);	
		}
	}

	private void setBarLength(View view, int value, boolean alignRight) {
		// Replaces the bar's params entirely: the computed width, a fixed height from resources,
		// and vertical centring within its row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(value, (int)ctx.getResources().getDimension(R.dimen.stats_bar_height));
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
	}
	
	
	//页面数据展示
	private void showSchedule() {
		TextView time = (TextView) layout_main.findViewById(R.id.time);
		TextView result = (TextView) layout_main.findViewById(R.id.score);
		TextView date = (TextView) layout_main.findViewById(R.id.date);
		TextView homeName = (TextView) layout_main.findViewById(R.id.t_a_name);
		TextView visitName = (TextView) layout_main.findViewById(R.id.t_b_name);

		ImageView homeLogo=(ImageView) layout_main.findViewById(R.id.t_a_logo);
		ImageView visitLogo=(ImageView) layout_main.findViewById(R.id.t_b_logo);
			
		// Logo load errors are ignored so the texts below are still filled in.
		try {
			mImageFetcher.loadImage(Configuration.teamLogoUrl(mSchedule.team_A_logo), homeLogo, R.drawable.teams_logo_default);
			mImageFetcher.loadImage(Configuration.teamLogoUrl(mSchedule.team_B_logo), visitLogo, R.drawable.teams_logo_default);
		} catch (Exception e) {
		}		
		
		Log.e("mSchedule", "mSchedule;"+mSchedule.match_id);
		Log.e("homeName", "homeName"+homeName);
		homeName.setText(mSchedule.team_A_name);
		visitName.setText(mSchedule.team_B_name);
		// A missing time or date shows 时间未定 or 日期未定 (time or date to be decided).
		if(mSchedule.displayTime!=null)
		time.setText(mSchedule.displayTime);
		else time.setText("时间未定");
		if(mSchedule.displayDate!=null)
		date.setText(mSchedule.displayDate);
		else date.setText("日期未定");
		
		result.setTypeface(FontUtil.getPointsFont(ctx));
		result.setText(StringUtil.getFormatedScoreResultText(mSchedule));
		
		TextView value_game = (TextView) layout_main.findViewById(R.id.value_game);
		value_game.setText(mSchedule.competition_name);
		TextView value_week = (TextView) layout_main.findViewById(R.id.value_week);
		value_week.setText(mSchedule.gameweek);
		TextView value_break = (TextView) layout_main.findViewById(R.id.value_break);
		// The hts_ values fill the half-time row and the fs_ values fill the full-time row, each
		// shown as A - B.
		value_break.setText(mSchedule.hts_A+" - "+mSchedule.hts_B);
		TextView value_full = (TextView) layout_main.findViewById(R.id.value_full);
		value_full.setText(mSchedule.fs_A+" - "+mSchedule.fs_B);
	}
	
	/**
	 * 显示场馆信息
	 */
	private void showVenue(){
		// Runs only on code 1, so mVenues is non-null here. The picture URL is a fixed base
		// followed by the home team id and .jpg.
		TextView ve_name=(TextView) layout_main.findViewById(R.id.ve_name);
		TextView seats=(TextView) layout_main.findViewById(R.id.seats);
		TextView plname=(TextView) layout_main.findViewById(R.id.plname);
		ImageView img_venue=(ImageView) layout_main.findViewById(R.id.img_venue);
		try {
			Log.e("venue pic", "url:http://images.example/VelbetixSWData/Venue/" +mSchedule.team_A_id + ".jpg");
			mImageFetcher.loadImage(Configuration.url("http://images.example/VelbetixSWData/Venue/") +mSchedule.team_A_id + ".jpg", img_venue, R.drawable.myteams_teamnews_img_default);
		} catch (Exception e) {
			
		}
		// The venue name is followed by the home team name in parentheses, and the capacity
		// follows the label 席位 (seats).
		ve_name.setText(mVenues.name+"("+mSchedule.team_A_name+")");
		seats.setText("席位 "+mVenues.capacity);
		plname.setText(mVenues.address);
	}

	

}
