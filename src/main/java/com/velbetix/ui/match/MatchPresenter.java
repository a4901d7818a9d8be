/*
 * Fetches the details for one game from a URL built from its scheduleID and hands the resulting
 * Match to MatchActivity.showMatch. For a game whose status is not valid, a placeholder is shown
 * at once, but the request is still sent, so a successful reply can replace it. The callback reads
 * the game that loadMatch stored in mGame and adjusts latestEvent by status before display.
 * Failures are only logged and leave the view as it was.
 */
package com.velbetix.ui.match;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.LatestEvent;
import com.velbetix.ui.model.Match;

import org.json.JSONObject;

public class MatchPresenter {

	public MatchActivity mView;

	private AsyncHttpClient mClient = new AsyncHttpClient();
	public static final String TAG = MatchPresenter.class.getSimpleName();
	private Game mGame;


	public MatchPresenter(MatchActivity activity) {
		mView = activity;
	}

	/**
	 * The placeholder counts are strings because showMatch formats them directly. The status text
	 * goes in playerCNAlias, so latestEvent is always set for showMatch.
	 */
	private Match buildUnStartMatch(Game game) {
		Match match = new Match();
		match.activityCount  = "0";
		match.quizCount  = "0";

		LatestEvent le = new LatestEvent();
		le.cNDescription = "";
		le.playerCNAlias = game.getNotValidStatusText(mView);
		
		match.latestEvent = le;

		match.isNotStart = true; //中文：比赛还未开始/已取消

		return match;
	}

	
	/**
	 * Mutates the given match in place and returns it. A description "X" with player "Y" becomes
	 * player "X" with an empty description.
	 */
	private Match resetEndedMatch(Match match) {
		match.latestEvent.playerCNAlias = match.latestEvent.cNDescription;
		match.latestEvent.cNDescription = "";
		return match;
	}
	
	public void loadMatch(Game game) {

		this.mGame = game;
		if (!game.isValidStatus()) {
			mView.showMatch(buildUnStartMatch(game));
		}

		final String url = Configuration.matchUrl(game.scheduleID);
		Log.d(TAG, "url:" + url);
		// android-async-http delivers these callbacks on the thread that called get, here the
		// activity's UI thread, so showMatch can update views directly.
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.d(TAG, "done, json object got");
				if (jsonObject != null) {
					Match match = Match.matchFromJson(jsonObject);
					if (match != null) {
						Log.d(TAG, "Match activity count:" + match.activityCount);
						Log.d(TAG, "Match event number:" + match.latestEvent.cNDescription);

						if (mGame.statusID == Game.STATUS_END) { //已完赛比赛 - 要将playerCNAlias（展示）与cNDescription（暂不管）交换
							match = resetEndedMatch(match);
						}
						
						if (mGame.statusID == Game.STATUS_NOT_START) {
							LatestEvent le = new LatestEvent();
							le.cNDescription = "";
							le.playerCNAlias = mGame.getNotValidStatusText(mView);
							match.latestEvent = le;
						}
						
						mView.showMatch(match);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}


			@Override
			public void onFinish() {
				Log.d(TAG, "done load match");

			}

		});
	}
}
