/*
 * Loads player statistics for a match and hands them to a PlayerListFragment. loadBothTeamPlayers
 * first looks in the file-based cache under the MD5 of the request URL. A usable cached body is
 * parsed and shown without any network call. Otherwise the URL is fetched asynchronously, and the
 * body is cached and then parsed the same way.
 */
package com.velbetix.ui.stats;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Player;
import com.upyun.api.utils.JsonUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerListPresenter {
	private final String TAG = PlayerListPresenter.class.getSimpleName();
	/**
	 * Each presenter has its own client, and the fragment creates a new presenter on each
	 * onCreateView.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	private PlayerListFragment mView;

	public PlayerListPresenter(PlayerListFragment view) {
		mView = view;
	}

	public void loadPlayers(int scheduleId, int teamId) {
		String url = Configuration.wsGetMatchPlayerStatsTeam(scheduleId, teamId);

		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					JsonUtil.listFromJson(Player.class,
							jsonObject, "PlayerDatas");
				}
			}
		});
	}
	
	/**
	 * Holds the last URL requested, which the response callback reads to form the cache key.
	 */
	private String mUrl;
	public void loadBothTeamPlayers(int scheduleId) {
		final String url = Configuration.url("http://203.0.113.10:8999/ScheduleWebService/GetMatchPlayerStats/") + scheduleId;
		mUrl = url;
		
		String json = Engine.getInstance().getFileBasedCacheService().load(EncyptUtil.md5(mUrl));
		if (!StringUtils.isEmpty(json)){
			
			JSONArray playerList;
			try {
				// The body must hold a "PlayerDatas" array whose element 0 is the home team and
				// element 1 the visiting team, each with a "Value" list. A missing key or fewer
				// than two elements throws JSONException, and the catch then falls through to the
				// network request.
				playerList = (new JSONObject(json)).getJSONArray("PlayerDatas");
			
				List<Player> homePlayers = JsonUtil.listFromJson(Player.class, playerList.getJSONObject(0), "Value");
				List<Player> visitPlayers = JsonUtil.listFromJson(Player.class, playerList.getJSONObject(1), "Value");
	
				if (mView.isAdded()&&!mView.isDetached()) {
					mView.showPlayers(homePlayers, visitPlayers);
				}
				
				return;
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		Log.d(TAG,url);
		mClient.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					
					// The raw response is saved before parsing, so a later call for the same
					// schedule id reads it from the cache even if parsing here fails.
					Engine.getInstance().getFileBasedCacheService().save(EncyptUtil.md5(mUrl), jsonObject.toString());
					
					JSONArray playerList;
					try {
						playerList = jsonObject.getJSONArray("PlayerDatas");
					
						List<Player> homePlayers = JsonUtil.listFromJson(Player.class, playerList.getJSONObject(0), "Value");
						List<Player> visitPlayers = JsonUtil.listFromJson(Player.class, playerList.getJSONObject(1), "Value");
			
						Log.d(TAG,"home players size:" + homePlayers.size());
						Log.d(TAG,"visit players size:" + visitPlayers.size());
	
						
						// Results are shown only while the fragment is added and not detached, so
						// a late response for a fragment that has left does not touch its views.
						if (mView.isAdded()&&!mView.isDetached()) {
							mView.showPlayers(homePlayers, visitPlayers);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
