/*
 * Loads a team's players or schedule for TeamFragment, first from a file cache and then from a web
 * service, and pushes the lists to the fragment. Each load records its team and tab as current. A
 * network reply with items is always cached but shown only if its team is still current, so a late
 * reply for an earlier team is dropped. Cache keys are MD5 hashes of the request URLs, which pairs
 * each cache entry with one team's request.
 */
package com.velbetix.ui.team;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Game;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPresenter {
	private static final String KEY_PLAYERS = "PlayerList";
	private static final String KEY_SCHEDULE = "ScheduleList";
	private static final String TAG = TeamPresenter.class.getSimpleName();
	private static final int TAB_PLAYER = 0;
	private static final int TAB_SCHEDULE = 1;

	private int currentTeamId;
	private TeamFragment mView;
	/**
	 * Records which tab was loaded last. It starts at 0, which is TAB_PLAYER.
	 */
	private int currentTab;

	public TeamPresenter(TeamFragment view) {
		mView = view;
	}

	/**
	 * Reloads whichever tab was loaded last, now for the new team. If nothing has loaded yet,
	 * currentTab is 0, so players are loaded.
	 */
	public void selectTeam(int teamId) {
		currentTeamId = teamId;
		if (currentTab == TAB_PLAYER)
			loadPlayers();

		if (currentTab == TAB_SCHEDULE)
			loadTeamSchedule();
	}

	public void loadPlayers() {
		loadPlayers(currentTeamId);
	}

	public void loadPlayers(final int teamId) {
		currentTab = TAB_PLAYER;
		currentTeamId = teamId;
		// Cached players are shown at once, before the request is sent. A non-empty reply later
		// replaces them.
		loadPlayerFromCache(teamId);
		AsyncHttpClient client = Engine.getHttpClient();
		client.get(wsGetPlayers(teamId), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject != null) {
					List<Player> players = null;
					players = JsonUtil.listFromJson(Player.class, jsonObject,
							KEY_PLAYERS);
					// An empty or unparsable reply leaves the cached list on screen and does not
					// overwrite the cache.
					if (players != null && players.size() > 0) {
						savePlayerToCache(jsonObject);
						// For example, loadPlayers(5) followed by loadPlayers(7) before team 5
						// replies leaves currentTeamId at 7. The reply for team 5 is cached but
						// not shown.
						if (teamId == currentTeamId) {
							mView.showPlayers(players);
						}
					}
				}
			}
		});
	}

	public void loadTeamSchedule() {
		loadTeamSchedule(currentTeamId);
	}

	public void loadTeamSchedule(final int teamId) {
		currentTab = TAB_SCHEDULE;
		currentTeamId = teamId;
		loadScheduleFromCache(teamId);
		AsyncHttpClient client = Engine.getHttpClient();
		client.get(wsGetSchedule(teamId), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A non-empty schedule reply is saved to the cache and then shown.
				List<Game> games = JsonUtil.listFromJson(Game.class, jsonObject,
						KEY_SCHEDULE);
				if (games != null && games.size() > 0) {
					saveScheduleToCache(jsonObject);
					if (teamId == currentTeamId) {
						mView.showSchedule(games);
					}
				}
			}
		});
	}

	private void savePlayerToCache(JSONObject jsonObject) {
		try {
			// The key is rebuilt from the reply's own TeamID field. If that field is missing,
			// getInt throws and nothing is cached, but the caller still shows the list.
			Engine.getInstance()
					.getFileBasedCacheService()
					.save(cacheKeyGetPlayers(jsonObject.getInt("TeamID")),
							jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void saveScheduleToCache(JSONObject jsonObject) {
		try {
			Engine.getInstance()
					.getFileBasedCacheService()
					.save(cacheKeyGetSchedule(jsonObject.getInt("TeamID")),
							jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private String wsGetPlayers(int teamId) {
		return Configuration.url("http://203.0.113.10:8999/PlayerWebService/GetPlayers/") + teamId;
	}

	private String wsGetSchedule(int teamId) {
		return Configuration.url("http://203.0.113.10:8999/ScheduleWebService/GetTeamSchedules/") + teamId
				+ "," + 0;
	}

	/**
	 * Hashing the full URL makes the key depend on Configuration.url as well as on the team id.
	 */
	private String cacheKeyGetSchedule(int teamId) {
		return EncyptUtil.md5(wsGetSchedule(teamId));
	}

	private String cacheKeyGetPlayers(int teamId) {
		return EncyptUtil.md5(wsGetPlayers(teamId));
	}

	/**
	 * Shows nothing when the cache is empty, the JSON is bad, the list is empty, or the fragment
	 * is not attached.
	 */
	private void loadPlayerFromCache(int teamId) {
		String json = Engine.getInstance().getFileBasedCacheService().load(cacheKeyGetPlayers(teamId));

		if (!StringUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				List<Player> players = JsonUtil.listFromJson(Player.class, jsonObject, KEY_PLAYERS);
				if(players != null && players.size() > 0 && mView.isAdded() && !mView.isDetached()) {
					mView.showPlayers(players);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadScheduleFromCache(int teamId) {
		String json = Engine.getInstance().getFileBasedCacheService().load(cacheKeyGetSchedule(teamId));
		if (!StringUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				List<Game> games = JsonUtil.listFromJson(Game.class, jsonObject, KEY_SCHEDULE);
				if(games != null && games.size() > 0 && mView.isAdded() && !mView.isDetached()) {
					mView.showSchedule(games);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
