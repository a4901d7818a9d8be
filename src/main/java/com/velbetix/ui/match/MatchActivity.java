/*
 * Shows the detail screen for one game, which arrives as a JSON string in the launching intent's
 * "game" extra. onCreate fills the header (logos, score, team names) straight from that Game and
 * asks MatchPresenter to load the rest. MatchPresenter hands the result back through showMatch,
 * which fills the latest-event and review areas. Three tappable areas open the stats, live and
 * timeline screens, each passing the same game. A count returned from the timeline screen updates
 * the review text in onActivityResult.
 */
package com.velbetix.ui.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MatchTimeLineActivity2;
import com.velbetix.ui.live.LiveActivity;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Match;
import com.velbetix.ui.stats.StatsActivity;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class MatchActivity extends RoboFragmentActivity {

	private final String TAG = MatchActivity.class.getSimpleName();

	@InjectResource(R.string.match_actionbar_title) String mActionBarTitle;
	@InjectView(R.id.imageview_actionbar_back_to_home) ImageView mBack;
	@InjectView(R.id.textview_actionbar_single_title) TextView mTextViewTitle;
	@InjectView(R.id.imageview_actionbar_single_title_icon_on_right) ImageView mRightIcon;

	@InjectView(R.id.linearlayout_match_result_container) private LinearLayout mMatchResult;
	@InjectView(R.id.imageview_match_home_logo) private ImageView mHomeLogo;
	@InjectView(R.id.imageview_match_away_logo) private ImageView mAwayLogo;
	@InjectView(R.id.textview_match_score) private TextView mScore;
	@InjectView(R.id.textview_match_home_name) private TextView mHomeName;
	@InjectView(R.id.textview_match_away_name) private TextView mAwayName;

	@InjectView(R.id.linearlayout_match_event_container) private LinearLayout mMatchEventContainer;
	@InjectView(R.id.imageview_match_event_picture) private ImageView mImageViewEventPicture;
	@InjectView(R.id.linearlayout_match_event_not_start) private LinearLayout mMatchEventNotStart;
	@InjectView(R.id.textview_match_latest_event) private TextView mTextViewEvent;
	@InjectView(R.id.textview_match_latest_event_player) private TextView mTextViewEventPlayer;
	@InjectView(R.id.match_textview_total_quiz) private TextView mTextViewQuiz;

	@InjectView(R.id.linearlayout_match_review_container) private LinearLayout mMatchReview;
	@InjectView(R.id.linearlayout_match_event) private LinearLayout mMatchEvent;
	@InjectView(R.id.textview_match_existing_review) private TextView mTextViewExistingReview;

	@InjectView(R.id.textview_match_not_start) TextView mMatchNotStart; //比赛即将开始时候的文字提示
	
	
	/**
	 * Request code for this screen; the stats and live screens are started below with their own
	 * ACT_CODE values in the same way.
	 */
	public static final int ACT_CODE = 99;
	private Game mGame;
	private ImageFetcher mImageFetcher;
	private MatchPresenter mPresenter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The launching intent must carry a "game" string extra; when it has no extras at all,
		// getExtras() returns null and this line throws.
		String jsonGame = getIntent().getExtras().getString("game");
		mGame = Engine.getGson().fromJson(jsonGame, Game.class);

		mImageFetcher = Engine.getImageFetcher(this);
		mPresenter = new MatchPresenter(this);

		setContentView(R.layout.match_layout);

		// RoboGuice fills the injected views only once setContentView has run, so all view work
		// starts after it.
		mMatchEventNotStart.setVisibility(View.GONE);

		mTextViewTitle.setText(mActionBarTitle);
		mRightIcon.setVisibility(View.GONE);
		
		mMatchResult.setTag(mGame);

		// This call must come after setContentView. For a game whose status is not valid, the
		// presenter calls showMatch at once, before any network reply, and showMatch writes to
		// views.
		mPresenter.loadMatch(mGame);

		mMatchResult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "match result is clicked");

				Intent intent = new Intent(MatchActivity.this, StatsActivity.class);
				Gson gson = new Gson();
				// The game is serialized back to JSON so the stats screen receives it in the same
				// "game" extra format that this screen reads.
				intent.putExtra("game", gson.toJson(mGame, Game.class));
				startActivityForResult(intent, StatsActivity.ACT_CODE);
			}
		});
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo), mHomeLogo);
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo), mAwayLogo);
		mScore.setText(mGame.getFormatedScoreResultText());
		mHomeName.setText(mGame.homeCNAlias);
		mAwayName.setText(mGame.visitCNAlias);


		//event listeners
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMatchEventContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MatchActivity.this, LiveActivity.class);
				intent.putExtra("game", Engine.getGson().toJson(mGame));
				startActivityForResult(intent, LiveActivity.ACT_CODE);
			}
		});
		
		mMatchReview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids are turned into strings by concatenating an empty string, so a
				// scheduleID of 1024 is passed as "1024".
				MatchTimeLineActivity2.launch(MatchActivity.this, mGame.scheduleID+"", mGame.homeTeamID+"", mGame.visitTeamID+"");
			}
		});
		

	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results from the timeline screen are handled; results from the stats or
		// live screens fall through untouched.
		if (resultCode == RESULT_OK) {
			if (MatchTimeLineActivity2.PARAM_REQUEST_CODE == requestCode) {
				int msgcount = data.getIntExtra("msgcount", 0);
				// The extra defaults to 0, and only a positive count replaces the text, so a zero
				// count keeps the value showMatch set. For example, a msgcount of 5 is formatted
				// into the review string as 5.
				if (msgcount > 0) {
					String sReviewFormat = getResources().getString(R.string.match_existing_review);
					String sReview = String.format(sReviewFormat, msgcount);
					mTextViewExistingReview.setText(sReview);
				}
			}
		}
	}
	
	
	/**
	 * Called by MatchPresenter, either right away with a placeholder or later from its network
	 * callback. It expects match.latestEvent to be set, because that object's fields are read
	 * without a check.
	 */
	public void showMatch(Match match) {

		String sReviewFormat = getResources().getString(R.string.match_existing_review);
		// activityCount is passed to String.format as it is; the placeholder match supplies the
		// string "0".
		String sReview = String.format(sReviewFormat, match.activityCount);
		mTextViewExistingReview.setText(sReview);
		
		String sQuizFormat= getResources().getString(R.string.match_total_quiz);
		String sQuiz = String.format(sQuizFormat, match.quizCount);
		
		mTextViewEvent.setText(match.latestEvent.cNDescription);
		mTextViewEventPlayer.setText(match.latestEvent.playerCNAlias);
		// A return of -1 means there is no drawable for this event number; that case is handled
		// below.
		int eventPicture = Engine.liveEventDrawableFromEventNumber(match.latestEvent.eventNumber);

		
		
		// For a game that has not started, the event and player lines are hidden and the not-start
		// prompt is shown in their place.
		if (match.isNotStart) {
			mTextViewEvent.setVisibility(View.GONE);
			mTextViewEventPlayer.setVisibility(View.GONE);
			mMatchNotStart.setVisibility(View.VISIBLE);
		}
		
		if (eventPicture == -1) {
			// Falls back to the not-started icon when the event number has no drawable.
			mImageViewEventPicture.setImageResource(R.drawable.mainhome_live_livein_ic_nostart);
		} else {
			mImageViewEventPicture.setImageResource(eventPicture);
		}

	}
	

	


}
