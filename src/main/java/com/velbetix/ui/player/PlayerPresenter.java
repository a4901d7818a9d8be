/*
 * Loads one player's data for PlayerActivity and hands the JSON array selected by currentKey to
 * showPlayer. The constructor used decides the kind of data: a personal profile or one match's
 * stats. Server answers are cached on disk under EncyptUtil.md5 of the request URL.
 * loadPlayerStats tries the last server answer in memory, then that cache, then the server.
 * loadPlayerBase shows any cached copy and also asks the server. currentKey is shared by every
 * path and read only when an answer arrives, so the most recent load call decides which array is
 * shown.
 */
package com.velbetix.ui.player;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.stack.utils.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPresenter {

	/**
	 * Set by the constructor; wsPlayer builds no URL for any other value, and then nothing is
	 * loaded or shown.
	 */
	private int type = -1;
	
	private static final String TAG = PlayerPresenter.class.getSimpleName();
	
	private PlayerActivity mView;
	
	/**
	 * Last full server answer, so loadPlayerStats can switch to the stats array without another
	 * fetch.
	 */
	private JSONObject mJson;
	
	private String currentKey;
	
	private int mTeamId;
	
	private int mScheduleId;
	
	private static final String KEY_BASE = "playerBaseDataCN";
	
	private static final String KEY_STATS = "playerMatchDataCN"; 
	
	public static final int TYPE_MATCH = 0;
	
	public static final int TYPE_PERSON = 1;
	
	public PlayerPresenter(final PlayerActivity view) {
		mView = view;
		type = TYPE_PERSON;
	}
	
	public PlayerPresenter(final PlayerActivity view,int teamId,int scheduleId) {
		mView = view;
		type = TYPE_MATCH;
		mTeamId = teamId;
		mScheduleId = scheduleId;
	}
	
	public void loadPlayerBase(final int playerId) {
		currentKey = KEY_BASE;
		loadPlayer(playerId);
	}
			
	public void loadPlayerStats(final int playerId) {
		currentKey = KEY_STATS;
		// load from memory
		if (mJson != null) {
			try {
				mView.showPlayer(mJson.getJSONArray(currentKey));
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG,"load data from memory failed" + e.toString());
			}
		}
		// load from cache
		if (!loadPlayerFromCache(playerId)) {
			// start to load from the server
			loadPlayer(playerId);
		}
	}
	
	/**
	 * For a match, scheduleId, teamId and playerId are appended comma-separated, e.g. 12, 3 and 7
	 * add "12,3,7" after the prefix from Configuration.url.
	 */
	private String wsPlayer(final int playerId) {
		String url = null;
		if (type == TYPE_MATCH) {
			url = Configuration.url("http://203.0.113.10:8999/ScheduleWebService/VelbetixGetMatchPlayerStatsbyLan/")+mScheduleId+","+mTeamId+","+playerId;
		} else if (type == TYPE_PERSON) {
			url = Configuration.url("http://203.0.113.10:8999/PlayerWebService/VelbetixGetPlayerDetailbyLan/")+playerId;
		} else {
			Log.e(TAG, "invalid type when query the player data");
		}
		return url;
	}
	
	private boolean loadPlayerFromCache(final int playerId) {
		boolean loaded = false;
		final String url = wsPlayer(playerId);
		if (url != null) {
			String strJson = Engine.getInstance().getFileBasedCacheService().load(EncyptUtil.md5(url));
			if (strJson != null) {
				try {
					final JSONObject json = new JSONObject(strJson);
					Log.d(TAG,"load data from cache");
					mView.showPlayer(json.getJSONArray(currentKey));
					loaded = true;
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG,"player cache is corrupted" + e.toString());
				}
			}
		}
		return loaded;
	}
	
	private void savePlayerToCache(final String url,final String json) {
		Engine.getInstance().getFileBasedCacheService().save(EncyptUtil.md5(url), json);
	}
	
	/**
	 * Shows any cached copy first, then the server answer replaces it on screen when it arrives.
	 */
	private void loadPlayer(final int playerId) {
		
		loadPlayerFromCache(playerId);
		
		final String url = wsPlayer(playerId);
		if (url != null) {
			final AsyncHttpClient client = Engine.getHttpClient();
			Log.d(TAG,"url:" + url);
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(final JSONObject jsonObject) {
					Log.d(TAG,"okay, got json from server");
					if (jsonObject != null) {
						try {
							// The cache key is rebuilt from the answer's PlayerID, so it matches
							// the key loadPlayerFromCache looks up only when that ID equals the
							// requested one.
							savePlayerToCache(wsPlayer(jsonObject.getInt("PlayerID")),jsonObject.toString());
							mJson = jsonObject;
							mView.showPlayer(jsonObject.getJSONArray(currentKey));
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, 
									"can't get json array from the raw json data" + e.toString());
						}
					}
				}
			});
		}
	}
}
