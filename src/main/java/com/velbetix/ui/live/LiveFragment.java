/*
 * Shows the live event timeline for one game: a header with both team logos and scores, and a list
 * with one row per event. Once the view exists it builds a LivePresenter, which loads events for
 * the game's schedule id and hands them back through showLiveEvent. Games whose isShowScore is
 * false get a not-started message and no load. showLiveEvent filters the events with
 * LatestEvent.removeHalfEvent and wraps them in the inner adapter, which lays out each row by the
 * event's team id and event number, reading the team ids from the game passed to the constructor.
 */
package com.velbetix.ui.live;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.LatestEvent;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public  class LiveFragment extends RoboFragment{
	public final static int ACT_CODE = 1001;
	private static final String TAG = LiveFragment.class.getSimpleName();
	@InjectView(R.id.listview_live_events)
	ListView mListView;
	@InjectView(R.id.imageview_actionbar_back_to_home)
	View mBack;
	@InjectView(R.id.loading)
	RelativeLayout loading;
	@InjectView(R.id.textview_nodata)
	TextView noData;
	@InjectView(R.id.pg_loading)
	ProgressBar pg;
	@InjectView(R.id.imageview_stats_home_logo)
	ImageView mHomeLogo;
	@InjectView(R.id.imageview_stats_away_logo)
	ImageView mAwayLogo;
	@InjectView(R.id.textview_stats_score)
	TextView mScore;
	@InjectView(R.id.imageview_live_refresh)
	ImageView mRefresh;
	
	TextView mHomeScore;
	TextView mVisitScore;
	
	/**
	 * When true, showLiveEvent selects the last row after setting a new adapter; it starts false.
	 */
	boolean mIsScrollToBottom = false;
	
	private LivePresenter mPresenter;
	private Game mGame;
	private ImageFetcher mImageFetcher;
	/**
	 * Keeps the game whose schedule id, team ids, logos and scores both the fragment and the
	 * adapter read later; the fetcher given here is replaced in onViewCreated.
	 */
	public LiveFragment(Game game,ImageFetcher imageFetcher){
		mGame = game;
		mImageFetcher = imageFetcher;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment's container adds the returned
		// view itself.
		View view =  inflater.inflate(R.layout.live_layout, container,false);
		// Each view is looked up directly in the inflated layout, so every field is set before
		// onViewCreated and showLiveEvent touch it.
		mListView = (ListView)view.findViewById(R.id.listview_live_events);
		loading = (RelativeLayout)view.findViewById(R.id.loading);
		noData = (TextView)view.findViewById(R.id.textview_nodata);
		pg = (ProgressBar)view.findViewById(R.id.pg_loading);
		mRefresh = (ImageView)view.findViewById(R.id.imageview_live_refresh);
		
		mHomeLogo = (ImageView)view.findViewById(R.id.imageview_stats_home_logo);
		mAwayLogo = (ImageView)view.findViewById(R.id.imageview_stats_away_logo);
		// The two score views carry no inject annotation, so this lookup is the only place they
		// get assigned.
		mHomeScore = (TextView)view.findViewById(R.id.textview_home_score);
		mVisitScore = (TextView)view.findViewById(R.id.textview_visit_score);
		// Brings both score views in front of their siblings so they are drawn over anything that
		// overlaps them in the same parent.
		mHomeScore.bringToFront();
		mVisitScore.bringToFront();
		return view;
	}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The presenter is created only now, after every view field is assigned, because its
    	// results arrive through showLiveEvent, which uses the list and loading views.
    	mPresenter = new LivePresenter(this);
    	Log.d(TAG,String.valueOf(mGame.scheduleID));
    	if(mGame.isShowScore()){
    		// Shows any cached events for this schedule first, then requests fresh ones.
    		mPresenter.loadLiveEventWithCache(mGame.scheduleID);
    	}else{
    		// A game that has not started reuses the loading overlay to show the message instead
    		// of the list; the progress bar is left as it is.
    		mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			noData.setText("Match not start yet");
			noData.setVisibility(View.VISIBLE);
    	}
    	// Replaces the constructor's fetcher with the one Engine returns for this activity; the
    	// adapter later receives this one.
    	mImageFetcher = Engine.getImageFetcher(getActivity());
    	// Both logos fall back to the default team drawable.
    	mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo), mHomeLogo, R.drawable.teams_logo_default);
    	mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo), mAwayLogo, R.drawable.teams_logo_default);
    	mHomeScore.setText(mGame.homeOutcomeScore);
    	mVisitScore.setText(mGame.visitOutcomeScore);
    }
    
    
    /**
     * 显示数据
     * 
     * @param latestEvents  列表的数据
     */
   
	public void showLiveEvent(List<LatestEvent> latestEvents) {
		// Each non-empty call builds a new adapter, so a second call (cached data, then the
		// network reply) replaces the list instead of adding to it. A null or empty list leaves
		// any current adapter untouched and shows the no-data text on the loading overlay with the
		// spinner hidden.
		if (latestEvents!= null && latestEvents.size() > 0) {
			// 刷新当前列表
			Log.d(TAG,"show live events");
			if(mListView ==null){
				Log.d(TAG,"list view is null");
			}
			if(mImageFetcher ==null){
				Log.d(TAG,"image fetcher is null");
			}
			// The adapter holds only what removeHalfEvent returns, so its count, and the last-row
			// checks that use it, refer to the filtered list.
			LiveEventAdapter listAdapter = new LiveEventAdapter(getActivity(),LatestEvent.removeHalfEvent(latestEvents),mImageFetcher);
			mListView.setAdapter(listAdapter);
			if(mIsScrollToBottom){
				// With 12 rows after filtering, this selects index 11, the last row.
				mListView.setSelection(listAdapter.getCount()-1);
			}
			mListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		} else {
                loading.setVisibility(View.VISIBLE);
                pg.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
		}

	}
    	
	/**
	 * 显示数据适配器
	 *
	 */
	 class LiveEventAdapter extends ListBaseAdapter {

		/**
		 * Builds one row per event; row views are recycled, so every branch in getView sets the
		 * visibility of each side's views itself rather than relying on defaults.
		 */
		public LiveEventAdapter(Activity activity,
				List<?> datas, ImageFetcher mImageFetcher) {
			super(activity, datas, mImageFetcher);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports the same id, -1.
			return -1L;
		}

		/**
		 * Hides every side-specific view of a row and sets the neutral timeline image; a recycled
		 * row may still show views from the event it displayed before.
		 */
		private void hideSides(ViewHolder h) {
			h.homeEventPicture.setVisibility(View.GONE);
			h.visitEventPicture.setVisibility(View.GONE);
			h.homeUpMsg.setVisibility(View.GONE);
			h.homeDownMsg.setVisibility(View.GONE);
			h.visitUpMsg.setVisibility(View.GONE);
			h.visitDownMsg.setVisibility(View.GONE);
			h.homeArrowUp.setVisibility(View.GONE);
			h.homeArrowDown.setVisibility(View.GONE);
			h.visitArrowUp.setVisibility(View.GONE);
			h.visitArrowDown.setVisibility(View.GONE);
			h.timer.setImageResource(R.drawable.games_cen_live_timeline_rest);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final LatestEvent latestEvent = (LatestEvent)getItem(position);
			ViewHolder viewHolder;
			// A new row view is inflated only when none is offered for reuse; its sub-views are
			// found once and kept in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.live_row_event, null);
				viewHolder = new ViewHolder();
				
				viewHolder.homeEventPicture = (ImageView)convertView.findViewById(R.id.live_imageview_home_event_picture);
				viewHolder.visitEventPicture = (ImageView)convertView.findViewById(R.id.live_imageview_visit_event_picture);
				viewHolder.homeDownMsg = (TextView)convertView.findViewById(R.id.textview_live_home_down_msg);
				viewHolder.homeUpMsg = (TextView)convertView.findViewById(R.id.textview_live_home_up_msg);
				viewHolder.visitDownMsg = (TextView)convertView.findViewById(R.id.textview_live_visit_down_msg);
				viewHolder.visitUpMsg = (TextView)convertView.findViewById(R.id.textview_live_visit_up_msg);
				
				viewHolder.homeArrowUp = convertView.findViewById(R.id.imageview_live_home_arrow_up);
				viewHolder.homeArrowDown = convertView.findViewById(R.id.imageview_live_home_arrow_down);
				viewHolder.visitArrowUp = convertView.findViewById(R.id.imageview_live_visit_arrow_up);
				viewHolder.visitArrowDown = convertView.findViewById(R.id.imageview_live_visit_arrow_down);
				viewHolder.timer = (ImageView)convertView.findViewById(R.id.live_imageview_timer);
				viewHolder.txtTimer = (TextView)convertView.findViewById(R.id.live_textview_timer);
				viewHolder.top = convertView.findViewById(R.id.live_top);
				viewHolder.bottom = convertView.findViewById(R.id.live_bottom);
				viewHolder.container = convertView.findViewById(R.id.live_data_container);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Maps the event number to a drawable resource id.
			int resourceEventPicture = Engine.liveEventDrawableFromEventNumber(latestEvent.eventNumber);
			// Rows for an event number that has no drawable (a value of 0 or less) skip the team
			// block entirely. Their timer text is cleared and both sides are hidden.
			if(resourceEventPicture > 0){
				viewHolder.txtTimer.setText(latestEvent.getFullTimeString());
				// The team id picks the side: home events go to the left column with the left
				// timeline image, and visiting events go to the right. Events whose team id
				// matches neither side hide both sides.
				if(latestEvent.teamID == mGame.homeTeamID){
					viewHolder.homeEventPicture.setImageResource(resourceEventPicture);
					viewHolder.homeEventPicture.setVisibility(View.VISIBLE);
					viewHolder.visitEventPicture.setVisibility(View.GONE);
					viewHolder.timer.setImageResource(R.drawable.games_cen_live_timeline_left);
					// A substitution shows the player name above the related player's name, with
					// both arrows on that side; any other event shows the player name above the
					// event description, with no arrows.
					if(latestEvent.isReplacePlayer()){
						viewHolder.homeUpMsg.setText(latestEvent.getFormattedPlayerName());
						viewHolder.homeDownMsg.setText(latestEvent.getFormattedRelName());
						viewHolder.homeUpMsg.setVisibility(View.VISIBLE);
						viewHolder.homeDownMsg.setVisibility(View.VISIBLE);
						viewHolder.visitUpMsg.setVisibility(View.GONE);
						viewHolder.visitDownMsg.setVisibility(View.GONE);
						viewHolder.homeArrowUp.setVisibility(View.VISIBLE);
						viewHolder.homeArrowDown.setVisibility(View.VISIBLE);
						viewHolder.visitArrowUp.setVisibility(View.GONE);
						viewHolder.visitArrowDown.setVisibility(View.GONE);
					}else{
						viewHolder.homeUpMsg.setText(latestEvent.getFormattedPlayerName());
						viewHolder.homeDownMsg.setText(latestEvent.cNDescription);
						viewHolder.homeUpMsg.setVisibility(View.VISIBLE);
						viewHolder.homeDownMsg.setVisibility(View.VISIBLE);
						viewHolder.visitUpMsg.setVisibility(View.GONE);
						viewHolder.visitDownMsg.setVisibility(View.GONE);
						viewHolder.homeArrowUp.setVisibility(View.GONE);
						viewHolder.homeArrowDown.setVisibility(View.GONE);
						viewHolder.visitArrowUp.setVisibility(View.GONE);
						viewHolder.visitArrowDown.setVisibility(View.GONE);
					}
				}else if(latestEvent.teamID == mGame.visitTeamID){
					viewHolder.visitEventPicture.setVisibility(View.VISIBLE);
					viewHolder.visitEventPicture.setImageResource(resourceEventPicture);
					viewHolder.homeEventPicture.setVisibility(View.GONE);
					viewHolder.timer.setImageResource(R.drawable.games_cen_live_timeline_right);
					// Same as the home branch, mirrored to the right column with the right
					// timeline image.
					if(latestEvent.isReplacePlayer()){	
						viewHolder.visitUpMsg.setText(latestEvent.getFormattedPlayerName());
						viewHolder.visitDownMsg.setText(latestEvent.getFormattedRelName());
						viewHolder.visitDownMsg.setVisibility(View.GONE);
						viewHolder.visitUpMsg.setVisibility(View.VISIBLE);
						viewHolder.visitDownMsg.setVisibility(View.VISIBLE);						
						viewHolder.homeUpMsg.setVisibility(View.GONE);
						viewHolder.homeDownMsg.setVisibility(View.GONE);
						viewHolder.visitArrowUp.setVisibility(View.VISIBLE);
						viewHolder.visitArrowDown.setVisibility(View.VISIBLE);
						viewHolder.homeArrowUp.setVisibility(View.GONE);
						viewHolder.homeArrowDown.setVisibility(View.GONE);
						
					}else{
						viewHolder.visitUpMsg.setText(latestEvent.getFormattedPlayerName());
						viewHolder.visitDownMsg.setText(latestEvent.cNDescription);
						viewHolder.homeUpMsg.setVisibility(View.GONE);
						viewHolder.homeDownMsg.setVisibility(View.GONE);
						viewHolder.visitUpMsg.setVisibility(View.VISIBLE);
						viewHolder.visitDownMsg.setVisibility(View.VISIBLE);
						viewHolder.homeArrowUp.setVisibility(View.GONE);
						viewHolder.homeArrowDown.setVisibility(View.GONE);
						viewHolder.visitArrowUp.setVisibility(View.GONE);
						viewHolder.visitArrowDown.setVisibility(View.GONE);
					}
				}else{
					viewHolder.visitEventPicture.setVisibility(View.GONE);
					viewHolder.homeEventPicture.setVisibility(View.GONE);
					hideSides(viewHolder);
				}
			}else{
				viewHolder.txtTimer.setText("");
				hideSides(viewHolder);
			}
			// Runs after the side branches and overrides them: rows with event number 10,
			// EVENT_HALF_START or EVENT_END show only the neutral timeline with no time text.
			// Arrow visibility is not reset here and keeps whatever the branch above set.
			if(latestEvent.eventNumber == 10 || latestEvent.eventNumber == LatestEvent.EVENT_HALF_START || latestEvent.eventNumber == LatestEvent.EVENT_END){
				viewHolder.txtTimer.setText("");
				viewHolder.timer.setImageResource(R.drawable.games_cen_live_timeline_rest);
				viewHolder.homeEventPicture.setVisibility(View.GONE);
				viewHolder.visitEventPicture.setVisibility(View.GONE);
				viewHolder.homeUpMsg.setVisibility(View.GONE);
				viewHolder.visitUpMsg.setVisibility(View.GONE);
				viewHolder.homeDownMsg.setVisibility(View.GONE);
				viewHolder.visitDownMsg.setVisibility(View.GONE);
			}
			
			// Rows with event number 11 or 28 get green text and a bold lower line on both sides.
			// Every other row resets the colors and clears bold, which is needed because
			// setFakeBoldText changes the recycled view's own paint and would otherwise carry over
			// to the next event drawn in it.
			if(latestEvent.eventNumber == 11  || latestEvent.eventNumber == 28){
				viewHolder.homeUpMsg.setTextColor(getResources().getColor(R.color.live_goal_text_green));
				viewHolder.homeDownMsg.setTextColor(getResources().getColor(R.color.live_goal_text_green));
				viewHolder.visitUpMsg.setTextColor(getResources().getColor(R.color.live_goal_text_green));
				viewHolder.visitDownMsg.setTextColor(getResources().getColor(R.color.live_goal_text_green));
				TextPaint tp = viewHolder.homeDownMsg.getPaint();
				tp.setFakeBoldText(true);
				tp = viewHolder.visitDownMsg.getPaint();
				tp.setFakeBoldText(true);
			}else{
				viewHolder.homeUpMsg.setTextColor(getResources().getColor(R.color.live_normal_text_black));
				viewHolder.homeDownMsg.setTextColor(getResources().getColor(R.color.live_normal_text_gray));
				viewHolder.visitUpMsg.setTextColor(getResources().getColor(R.color.live_normal_text_black));
				viewHolder.visitDownMsg.setTextColor(getResources().getColor(R.color.live_normal_text_gray));
				TextPaint tp = viewHolder.homeDownMsg.getPaint();
				tp.setFakeBoldText(false);
				tp = viewHolder.visitDownMsg.getPaint();
				tp.setFakeBoldText(false);
			}
			// The top piece shows only on the first row and the bottom piece only on the last:
			// with 5 rows, row 0 gets the top and row 4 the bottom, and a single row gets both.
			if(position == 0){
				viewHolder.top.setVisibility(View.VISIBLE);
			}else{
				viewHolder.top.setVisibility(View.GONE);
			}
			if(position == getCount() -1){
				viewHolder.bottom.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bottom.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	 /**
	  * Holds the sub-views of one row so getView does not look them up again each time the row
	  * view is reused.
	  */
	 private static class ViewHolder {
		 TextView visitDownMsg;
		 TextView homeDownMsg;
		 TextView visitUpMsg;
		 TextView homeUpMsg;
		 ImageView homeEventPicture;
		 ImageView visitEventPicture;
		 View homeArrowUp;
		 View homeArrowDown;
		 View visitArrowUp;
		 View visitArrowDown;
		 ImageView timer;
		 TextView txtTimer;
		 View top;
		 View bottom;
		 View container;
	 }
	

		
	
}

/**
 * {"Token":"<TOKEN>","ResponseStatus":0,
 * "LiveEvents":[{"LeagueID":30,"TeamID":113,"PlayerID":0,"Description":
 * "Start of Period","CNDescription":"ÓÎ»õ¿ªÊ¼","Period":1,"Minute":0,
 * "Second":0,"EventNumber":10,"EventID":1},
 * 
 * {"LeagueID":30,"TeamID":0,"PlayerID":0,"Description":"Full Time",
 * "CNDescription":"È«³¡½áÊø"
 * ,"Period":2,"Minute":90,"Second":0,"TeamName":null,"EventNumber":12,
 * "EventID":78},
 * 
 * {"LeagueID":55,"TeamID":34890,"PlayerID":0,"Description":"Start of Period",
 * "CNDescription":"ÓÎ»õ¿ªÊ¼","Period":1,"Minute":0,"Second":0,"EventNumber":10,"EventID":1},
 * {"LeagueID":55,"TeamID":34890,"PlayerID":53454,"Description":"Foul Won",
 * "CNDescription":"Çò¶Ó¸øÇò·½·¸¹æ","Period":1,"Minute":4,"Second":44,"EventNumber":2,"EventID":44,"TeamName":"±ûÉ£ÑÇ",
 * "PlayerName":"°×ÎÄËÉ","EventComment":"ÏÈ·¢ÇòÈ¨£º±ûÉ£ÑÇ"},
 * {"LeagueID":55,"TeamID":34885,"PlayerID":53454,"PlayerNumber":34,"RelatedPlayerID":54575,
 * "RelatedPlayerNumber":7,"Description":"Substitution","CNDescription":"ÇòÔ±»»ÈËÂòÈë",
 * "Period":1,"Minute":35,"Second":2,"EventNumber":20,"EventID":286,"TeamName":"Ê¥ÍÁ",
 * "PlayerName":"°×ÎÄËÉ","RelatedPlayerName":"ÕÅÃÀÀ×","EventComment":"Ê¥ÍÁ: ÕÅÃÀÀ×  ÅÅ³ö°×ÎÄËÉ  ¹²¼Æ: 1"},
 */
