/*
 * Fetches the current user's bets from the quiz web service and lists them one row per bet,
 * showing date, team logos, score, the chosen result, odds and an amount. loadBet sends a request
 * only when UserProvider reports a stored user. It turns each element of userQuizMapList into a
 * Bet with its nested schedule Game, then hands the list to showBet. showBet keeps the list in
 * mBets and installs a BetAdapter, which reads mBets for its count and items. Rows are colored by
 * winOrLostValue: zero means pending, negative means lost, positive means won.
 */
package com.velbetix.ui.gambling;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.StringUtils;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.model.Game;
import com.upyun.api.utils.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

public class BetFragment extends RoboFragment{

	private static final String TAG = BetFragment.class.getSimpleName();
	
    private View mView;
	private Context ctx;
	private PullToRefreshListView mListView;
	private ImageFetcher mImageFetcher;
	MainActivity mMain;
	private String mUserId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "Gambling bet fragment init" );
		super.onCreate(savedInstanceState);
		// The host MainActivity comes from the Engine singleton; the next line replaces the
		// ImageFetcher passed to the constructor with Engine's fetcher for this activity.
		mMain = (MainActivity) Engine.getInstance().getMainActivity();
		mImageFetcher = Engine.getImageFetcher(getActivity());
		Log.d(TAG, "Gambling bet init done" );
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Replaces the mView and mListView built in init(), so from here on the list is the one
		// inside the returned view.
		mView = inflater.inflate(R.layout.gambling_user_bet_layout, container, false);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.gambling_bet_list_view);
		return mView;
	}
	
	
	/**
	 * Stores the context used for the provider, inflation and resources, and starts a load at once
	 * through init(), before the fragment is attached.
	 */
	public BetFragment(Context ctx, ImageFetcher imageFetcher, String userId){
		this.ctx = ctx;
		this.mImageFetcher = imageFetcher;
		mUserId = userId;
		init();
	}
	
	
	private void init(){
		// Builds a detached view so that getView() and the list exist before onCreateView runs;
		// loadBet reads mUserId, which the constructor sets before calling init().
		mView = View.inflate(ctx, R.layout.gambling_user_bet_layout, null);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.gambling_bet_list_view);
		loadBet();
	}
	
	
	/**
	 * Overrides Fragment.getView to return whatever mView holds: the copy from init() until
	 * onCreateView replaces it.
	 */
	public View getView(){
		return mView;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Requests the bets again for the newly created view; the adapter goes onto whatever
		// mListView is current when the response arrives.
		loadBet();
	}
	
	
	/** 投注*/
	private List<Bet> mBets;
	
	

	/**
	 * mBets.size() throws on a null list; the adapter reads mBets by reference, so a later
	 * assignment here replaces what every adapter sees.
	 */
	public void showBet(List<Bet> bets){
		
		mBets = bets;
		Log.d(TAG, "bet and games loaded");
		Log.d(TAG, "bet size:" + mBets.size());
		// ctx must be an Activity, or this cast throws ClassCastException.
		mListView.setAdapter(new BetAdapter((Activity)ctx,mImageFetcher));
	}
	
	
	public void loadBet(){
		UserProvider provider = new UserProvider(ctx);
		// With no stored user no request is made and the list keeps whatever adapter it already
		// had.
		if(provider.isUserExits()){
			
			// The user id is appended as the last path segment after the URL returned by
			// Configuration.url.
			String url = Configuration.url("http://203.0.113.10:8999/quizwebservice/GetUserQuizs2/") +mUserId;
			Log.d(TAG, "url:" + url);
			Engine.getHttpClient().get(url,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObject){
					
					Log.d(TAG, "load bet successfully");
					
						// A JSONException on any element drops the whole batch: showBet is not
						// called and only a stack trace is printed.
						try{
							
							
							JSONArray jsonArray = jsonObject.getJSONArray("userQuizMapList");
							List<Bet> bets = new ArrayList<Bet>();
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jsonQuiz = jsonArray.getJSONObject(i);
								// JsonUtil maps the quiz object into a Bet; the schedule
								// sub-object becomes its Game, and a missing schedule key throws
								// JSONException.
								Bet bet = JsonUtil.fromJson(Bet.class, jsonQuiz);
								
								JSONObject jsonGame = jsonQuiz.getJSONObject("schedule");
								bet.game = JsonUtil.fromJson(Game.class, jsonGame);
								bets.add(bet);
							}
							showBet(bets);
							
						}catch(JSONException e){
							e.printStackTrace();
						}
					
				}
				
				@Override
				public void onFinish(){
					Log.d(TAG, "load bets done");
				}
			});
		}
	}
	
	
	
	/**
	 * Holds a row's child views on its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView date, resultTeamName,userOdds;
		TextView resultMoney;
		TextView scoreResult;
		View resultBg;
		ImageView homeLogo, visitLogo;
		ImageView type;
		View container;
	}
	
	/**
	 * Backed by mBets rather than the empty Game list passed to the base class; getCount and
	 * getItem both read mBets.
	 */
	private class BetAdapter extends ListBaseAdapter{
		
		private List<Game> mSchedules;
		
		
		public BetAdapter(Activity activity, ImageFetcher imageFetcher){
			super(activity, new ArrayList<Game>(), imageFetcher);
		}
		
		/**
		 * Formats as the month abbreviation, a two-digit day and the 日 suffix, in the default
		 * locale.
		 */
		private SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
		private ViewHolder mHolder;
		
		@Override
		public int getCount() {
			return mBets.size();
		}

		@Override
		public Object getItem(int position) {
			return mBets.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Bet b = (Bet) getItem(position);
			Game game = b.game;
			
			if(convertView == null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.gambling_user_bet_item, null);
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);
				
				mHolder.date = (TextView) convertView.findViewById(R.id.gambling_user_match_date);
				mHolder.homeLogo = (ImageView) convertView.findViewById(R.id.gambling_user_home_team_logo);
				mHolder.visitLogo = (ImageView) convertView.findViewById(R.id.gambling_user_visit_team_logo);
				
				mHolder.resultTeamName = (TextView) convertView.findViewById(R.id.gambling_user_match_gambling_result_team_name);
				mHolder.resultBg = convertView.findViewById(R.id.gambling_user_match_result_stats_bg);
				mHolder.resultMoney = (TextView) convertView.findViewById(R.id.gambling_user_match_result_stats);
				
				mHolder.userOdds = (TextView) convertView.findViewById(R.id.gambling_user_match_gambling_result_odds);
				mHolder.type = (ImageView) convertView.findViewById(R.id.gambling_user_match_gambling_type);
				mHolder.container = convertView.findViewById(R.id.gambling_user_matc_gambling_result_container);
				
				mHolder.scoreResult = (TextView) convertView.findViewById(R.id.gambling_user_match_result);
				
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// matchGTM8Time is read as epoch milliseconds, with 0L passed to StringUtils.parseLong
			// as the fallback value.
			Date gameScheduleDate = new Date(StringUtils.parseLong(game.matchGTM8Time, 0L));
			
			mHolder.date.setText(sdfDate.format(gameScheduleDate));
			
			
			// team logos
			mImageFetcher.loadImage(Configuration.teamLogoUrl(game.homeLogo), mHolder.homeLogo, R.drawable.teams_logo_default);
			mImageFetcher.loadImage(Configuration.teamLogoUrl(game.visitLogo), mHolder.visitLogo, R.drawable.teams_logo_default);
			
			
			mHolder.scoreResult.setText(game.matchScoreText);
			
			
			// For quiz type 0 the pick is prefixed with a team name: home for 0, away for 2; a
			// draw (1) shows the result text alone, and any other userResult sets no text.
			if(b.quizType == 0){	// 0: 主胜; 1: 平; 2: 客胜
				
				switch (b.userResult){
				case 0:
					mHolder.resultTeamName.setText(game.homeCNName + " " +b.userResultStr);
					break;
					
				case 1:
					mHolder.resultTeamName.setText(b.userResultStr);
					break;
					
				case 2:
					mHolder.resultTeamName.setText(game.visitCNName + " " +b.userResultStr);
					break;
				}
			}
			else{
				mHolder.resultTeamName.setText(b.userResultStr);
			}
			
			mHolder.userOdds.setText(String.valueOf(b.userResultOdd));
			
			// Zero means the bet is not yet settled, so the stake userPayout is shown; otherwise
			// the signed win or loss amount is shown, e.g. -50 for a loss.
			if(b.winOrLostValue == 0){	// 未开奖
				mHolder.resultMoney.setText(String.valueOf(b.userPayout));
			}else{
				mHolder.resultMoney.setText(String.valueOf(b.winOrLostValue));
			}
			
			// Each state sets the badge background, the text colors and the container background,
			// and loads a type icon whose name ends in _<quizType>.png, e.g. quizType 2 gives
			// ..._2.png.
			if(b.winOrLostValue == 0){
				
				mHolder.resultBg.setBackgroundResource(R.drawable.personal_quiz_ic_wait_bg);
				mHolder.resultMoney.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_black));
				mHolder.resultTeamName.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_black));
				mHolder.userOdds.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_black));
				mHolder.container.setBackgroundResource(R.drawable.personal_quiz_results_d_bg);
				mImageFetcher.loadImage(Configuration.url("http://images.example/soccerdata/quiz_ic_gray") 
						+ "_" + b.quizType + ".png", mHolder.type);
				
			}else if(b.winOrLostValue < 0){ 
				
				// 输
				mHolder.resultBg.setBackgroundResource(R.drawable.personal_quiz_ic_failure_bg);
				mHolder.resultMoney.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_red));
				mHolder.resultTeamName.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_red));
				mHolder.userOdds.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_red));
				mHolder.container.setBackgroundResource(R.drawable.personal_quiz_results_e_bg);
				mImageFetcher.loadImage(Configuration.url("http://images.example/soccerdata/quiz_ic_red") 
						+ "_" + b.quizType + ".png", mHolder.type);
				
			}else if(b.winOrLostValue > 0){
				
				// 赢
				mHolder.resultBg.setBackgroundResource(R.drawable.personal_quiz_ic_success_bg);
				mHolder.resultMoney.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_green));
				mHolder.resultTeamName.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_green));
				mHolder.userOdds.setTextColor(ctx.getResources().getColor(R.color.gamling_history_font_green));
				
				mHolder.container.setBackgroundResource(R.drawable.personal_quiz_results_r_bg);
				mImageFetcher.loadImage(Configuration.url("http://images.example/soccerdata/quiz_ic_green") 
						+ "_" + b.quizType + ".png", mHolder.type);
				
			}
			
			return convertView;
		}
	}
}
