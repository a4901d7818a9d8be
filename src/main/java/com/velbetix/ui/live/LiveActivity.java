/*
 * Shows the live events of one match: the match arrives as a JSON extra, its two team logos and
 * score fill the header, and a presenter is asked for the event list only when the game says a
 * score can be shown. The presenter's results come back through showLiveEvent, which builds a
 * LiveEventAdapter and swaps the loading panel for the list. Each row is split into a home side
 * and a visiting side, and an event's teamID picks which side shows the player and description.
 * The refresh button requests an uncached load and flags the next result to scroll to its last
 * row.
 */
package com.velbetix.ui.live;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.LatestEvent;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class LiveActivity extends RoboFragmentActivity {
	private static final String TAG = LiveActivity.class.getSimpleName();

	@InjectView(R.id.imageview_stats_home_logo)
	ImageView mHomeLogo;
	@InjectView(R.id.imageview_stats_away_logo)
	ImageView mAwayLogo;
	@InjectView(R.id.textview_stats_score)
	TextView mScore;
	@InjectView(R.id.imageview_actionbar_back_to_home)
	View mBack;
	@InjectView(R.id.imageview_live_refresh)
	ImageView mRefresh;
	
	@InjectView(R.id.listview_live_events)
	ListView mListView;
	@InjectView(R.id.loading)
	RelativeLayout loading;
	@InjectView(R.id.textview_nodata)
	TextView noData;
	@InjectView(R.id.pg_loading)
	ProgressBar pg;
	
	/**
	 * Fetcher from Engine, handed to each LiveEventAdapter; the header logos use a separate
	 * fetcher built in onCreate.
	 */
	private ImageFetcher mImageFetcher;
	
	private LivePresenter mPresenter;
	/**
	 * Parsed from the "game" extra; its homeTeamID and visitTeamID decide which column of a row an
	 * event fills.
	 */
	private Game mGame;
	public static final int ACT_CODE = 1001;
	
	/**
	 * Set only by the refresh click, so the first load stays at the top and every load after a
	 * refresh jumps to the last row.
	 */
	boolean mIsScrollToBottom = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Assumes the launching intent has extras with a "game" JSON string; without extras
		// getExtras() is null and this call throws.
		String json = getIntent().getExtras().getString("game");
		Gson gson = new Gson();
		mGame = gson.fromJson(json, Game.class);
		// RoboGuice fills the @InjectView fields when the content view is set, so none of them may
		// be touched above this line.
		setContentView(R.layout.live_layout);
	
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		// logos
		ImageFetcher fetcher = new ImageFetcher(this);
		fetcher.addImageCache(this);
		
		fetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo), mHomeLogo);
		fetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo), mAwayLogo);
		
		mScore.setText(mGame.getFormatedScoreResultText());
		Log.d(TAG, mGame.scheduleID + "");
		// A game with no score yet never loads events: the loading panel shows the not-started
		// message, its spinner is hidden, and refresh is removed.
		if(mGame.isShowScore()){
			mPresenter.loadLiveEventWithCache(mGame.scheduleID);
		}else{
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			noData.setText("比赛还未开始哦!");
			noData.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
			
			mRefresh.setVisibility(View.GONE);
		}	
		// Assigned after the presenter call above, so results delivered synchronously would reach
		// the adapter with a null fetcher.
		mImageFetcher = Engine.getImageFetcher(this);
		
		mRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the list and shows the spinner until showLiveEvent swaps them back.
				mIsScrollToBottom = true;
				mPresenter.loadLiveEventWithoutCache(mGame.scheduleID);
				mListView.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				pg.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Binds LatestEvent rows; it reads mGame from the enclosing activity, so it only works as an
	 * inner class of this activity.
	 */
	class LiveEventAdapter extends ListBaseAdapter{

		public LiveEventAdapter(Activity act, List data, ImageFetcher imageFetcher) {
			super(act, data, imageFetcher);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LatestEvent event = (LatestEvent)getItem(position);
		 
			ViewHolder holder = null;
			
			// A recycled row reuses the holder stored in its tag; a freshly inflated row gets a
			// new holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity)
						.inflate(R.layout.live_row_event, null);
				holder = new ViewHolder();
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// event picture
			int drawableId = Engine.liveEventDrawableFromEventNumber(event.eventNumber);
			// Only positive ids change the picture, so a recycled row whose event has no drawable
			// keeps the previous row's image.
			if(drawableId > 0){
				holder.eventPicture.setImageResource(drawableId);
			}
			
			// A home-team event shows the player on the home side while the visiting side, through
			// its else branch, shows the time; an event of neither team shows the time on both
			// sides.
			if(event.teamID == mGame.homeTeamID){
				holder.homePlayerName.setText(event.getFormattedPlayerName());
				
				holder.homeReplacePlayer.setVisibility(View.VISIBLE);
				holder.homePlayerName.setVisibility(View.VISIBLE);
				holder.homeEventDescription.setVisibility(View.VISIBLE);
				//home time
				holder.homeTime.setVisibility(View.GONE);
				
				if(event.isReplacePlayer()){
					holder.homeReplacePlayer.setText(event.getFormattedRelName());
					
					holder.homeEventDescription.setVisibility(View.GONE);
					holder.homeReplacePlayer.setVisibility(View.VISIBLE);
					
					holder.homeUp.setVisibility(View.VISIBLE);
					holder.homeDown.setVisibility(View.VISIBLE);
				}else{
					holder.homeEventDescription.setText(event.cNDescription);
					holder.homeEventDescription.setVisibility(View.VISIBLE);
					holder.homeReplacePlayer.setVisibility(View.GONE);

					holder.homeUp.setVisibility(View.GONE);
					holder.homeDown.setVisibility(View.GONE);
				}
			}else{
				// Every home widget's visibility is set in both branches because recycled rows
				// carry the state of whatever event they showed before.
				holder.homeTime.setText(event.getFullTimeString());
				holder.homeTime.setVisibility(View.VISIBLE);
				
				holder.homeReplacePlayer.setVisibility(View.GONE);
				holder.homePlayerName.setVisibility(View.GONE);
				holder.homeEventDescription.setVisibility(View.GONE);
				holder.homeUp.setVisibility(View.GONE);
				holder.homeDown.setVisibility(View.GONE);
			}
			
			// Same layout rules as the home side: a substitution shows the replacement name with
			// up/down arrows, any other event shows its description.
			if(event.teamID == mGame.visitTeamID){
				holder.visitPlayerName.setText(event.getFormattedPlayerName());
				//visit time
				holder.visitTime.setVisibility(View.GONE);
				holder.visitReplacePlayer.setVisibility(View.VISIBLE);
				holder.visitPlayerName.setVisibility(View.VISIBLE);
				holder.visitEventDescription.setVisibility(View.VISIBLE);
				if(event.isReplacePlayer()){
					holder.visitReplacePlayer.setText(event.getFormattedRelName());
					
					holder.visitEventDescription.setVisibility(View.GONE);
					holder.visitReplacePlayer.setVisibility(View.VISIBLE);
					
					holder.visitUp.setVisibility(View.VISIBLE);
					holder.visitDown.setVisibility(View.VISIBLE);
				}else{
					holder.visitEventDescription.setText(event.cNDescription);
					holder.visitEventDescription.setVisibility(View.VISIBLE);
					holder.visitReplacePlayer.setVisibility(View.GONE);
					
					holder.visitUp.setVisibility(View.GONE);
					holder.visitDown.setVisibility(View.GONE);
				}
			}else{
				holder.visitTime.setText(event.getFullTimeString());
				holder.visitTime.setVisibility(View.VISIBLE);
				
				holder.visitReplacePlayer.setVisibility(View.GONE);
				holder.visitPlayerName.setVisibility(View.GONE);
				holder.visitEventDescription.setVisibility(View.GONE);
				
				holder.visitUp.setVisibility(View.GONE);
				holder.visitDown.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Every row reports the same id, so the list cannot tell rows apart by id.
		 */
		@Override
		public long getItemId(int position) {
			return -1;
		}
	}
	
	/**
	 * Widgets of one row, grouped by side so getView can toggle a whole column.
	 */
	private static class ViewHolder{
		// home team event
		TextView homeTime;
		TextView homePlayerName;
		TextView homeReplacePlayer;
		ImageView homeDown;
		TextView homeEventDescription;
		ImageView homeUp;
		
		//event picture
		ImageView eventPicture;
		
		// visit team event
		TextView visitTime;
		ImageView visitUp;
		TextView visitEventDescription;
		TextView visitReplacePlayer;
		ImageView visitDown;
		TextView visitPlayerName;
	}
	
	public void showLiveEvent(List<LatestEvent> events){
		// Null or empty results keep the loading panel, hide the spinner and show the no-data
		// text, leaving the list as it was.
		if(events == null || events.size() <= 0){
			loading.setVisibility(View.VISIBLE);
			pg.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			return;
		}
		
		Log.d(TAG, "show live events");
		// The adapter gets the list returned by removeHalfEvent, not the list as passed in.
		LiveEventAdapter adapter = new LiveEventAdapter(this, LatestEvent.removeHalfEvent(events), mImageFetcher);
		
		// The footer is added only on the first call, before any adapter is set, so refreshes
		// reuse it.
		if(mListView.getFooterViewsCount() == 0){
			View view = getLayoutInflater().inflate(R.layout.live_footer, null);
			mListView.addFooterView(view);
		}
		
		mListView.setAdapter(adapter);
		
		// Selects the last row index, e.g. 12 rows select 11.
		if(mIsScrollToBottom){
			mListView.setSelection(adapter.getCount() - 1);
		}
		mListView.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
}
