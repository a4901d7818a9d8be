/*
 * Loads a team's player list or schedule for MyTeamFragment in two steps: cached JSON is shown at
 * once, then the web service is queried, and a non-empty reply is cached and shown. currentTab and
 * currentTeamId are shared by every load, so selectTeam reloads whichever tab was loaded last.
 * Before any load that is players, since currentTab starts at 0. Cache entries are keyed by the
 * md5 of the request URL, one per team and kind. The followed teams are read from configuration
 * separately and handed to the view.
 */
package com.velbetix.ui.myteam;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.team.Player;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamPresenter {
	private static final String KEY_SCHEDULE = "ScheduleList";
	private static final String KEY_PLAYERS = "PlayerList";
	private final static String TAG = MyTeamPresenter.class.getSimpleName();
	private MyTeamFragment mView;
	private final static int TAB_PLAYER = 0;
	private final static int TAB_SCHEDULE = 1;
	/**
	 * current selected tab 
	 */
	private int currentTab;
	/**
	 * The team of the latest load request; replies for any other team are cached but not shown.
	 */
	private int currentTeamId;
	public MyTeamPresenter(MyTeamFragment view)
	{
		this.mView = view;
	}
	
	/**
	 * Reloads the last used tab for a new team; for example, after loadTeamSchedule(7),
	 * selectTeam(9) fetches team 9's schedule.
	 */
	public void selectTeam(int teamId)
	{
		currentTeamId = teamId;
		if (currentTab == TAB_PLAYER)
		{
			loadPlayers();
		}
		if (currentTab == TAB_SCHEDULE)
		{
			loadTeamSchedule();
		}
	}
	
	
	
	public void loadPlayers()
    {
    	loadPlayers(currentTeamId);
    }
    
    public void loadPlayers(int teamId)
    {
    	currentTab = TAB_PLAYER;
    	currentTeamId = teamId;
    	
    	// Any cached list appears before the network reply, which then replaces it.
    	loadPlayerFromCache(teamId);
    	
    	AsyncHttpClient client = Engine.getHttpClient();
    	final int requestedTeamId = teamId;
    	
    	client.get(wsGetPlayers(teamId),  new JsonHttpResponseHandler() {

    		@Override
    		public void onSuccess(JSONObject jsonObject) {
    		    if (jsonObject!=null) {
    		         final List<Player> players = JsonUtil.listFromJson(Player.class, jsonObject, KEY_PLAYERS);
    		         if (players != null && players.size() > 0) {
    		        	//save to cache at first coming
    		        	 savePlayerToCache(jsonObject);
    		        	 
    		        	 // If another team was requested meanwhile, say 9 after 7, team 7's reply
    		        	 // is still cached but not shown.
    		        	 if (requestedTeamId == currentTeamId)
    		        		 mView.showPlayers(players);
    		         }
    		    }
    		}
    	});
    }
	
	
	//我的球队
    public void loadSelectedTeams()
    {
    	Log.d(TAG, "loading selected teams");
    	String json = Engine.getInstance().getVelbetixConfigurationService().getString("followed_team", "");
    	Log.d(TAG, "loaded teams:" + json);
    	if (StringUtils.isBlank(json))
    	{
    		Log.d(TAG, "no teams saved before");
        }else
        {
        	Log.d(TAG, "teams found that the user saved before");
            List<Team> teams = Team.teamsFromGson(json);
            mView.showSelectedTeams(teams);
        }
    	
    }
    
    
    public void loadTeamSchedule()
    {
    	loadTeamSchedule(currentTeamId);
    }
    
    
    //球队赛程列表
  	public void loadTeamSchedule(int teamId) {
  		currentTab = TAB_SCHEDULE;
  		currentTeamId = teamId;
  		
  		loadScheduleFromCache(teamId);
  		
  		AsyncHttpClient client = Engine.getHttpClient();
  		final int requestedTeamId = teamId;
  		client.get(wsGetSchedule(teamId), new JsonHttpResponseHandler() {

  			@Override
  			public void onSuccess(JSONObject jsonObject) {
  				// The schedule reply is saved to the cache and then shown.
  				List<Game> games = JsonUtil.listFromJson(Game.class, jsonObject, KEY_SCHEDULE);
  				if (games != null && games.size() > 0) {
  					saveScheduleToCache(jsonObject);
  					if (requestedTeamId == currentTeamId)
  						mView.showSchedule(games);
  				}
  			}
  		});

  	}

    private void savePlayerToCache(JSONObject jsonObject)
    {
    	try {
    		// The key uses the id from the reply's TeamID field; if that field is missing the
    		// exception is logged and nothing is saved, while the caller still shows the list.
    		int teamId =jsonObject.getInt("TeamID");
			Engine.getInstance().getFileBasedCacheService().save(cacheKeyGetPlayers(teamId), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
    }
    
    private void saveScheduleToCache(JSONObject jsonObject)
    {
    	try {
    		int teamId = jsonObject.getInt("TeamID");
			Engine.getInstance().getFileBasedCacheService().save(cacheKeyGetSchedule(teamId), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
    }
    
    private String wsGetPlayers(int teamId)
    {
    	return Configuration.url("http://203.0.113.10:8999/PlayerWebService/GetPlayers/")+teamId;
    }
    
    private String wsGetSchedule(int teamId)
    {
    	// Team 42 gives the configured base URL followed by "42,0".
    	return Configuration.url("http://203.0.113.10:8999/ScheduleWebService/GetTeamSchedules/") + teamId + ",0";
    }
    
    private String cacheKeyGetSchedule(int teamId)
    {
    	// The same URL that is fetched is hashed, so a team's cache key follows its request URL.
    	return EncyptUtil.md5(wsGetSchedule(teamId));
    }
    
    
    private String cacheKeyGetPlayers(int teamId)
    {
    	return EncyptUtil.md5(wsGetPlayers(teamId));
    }
    
    
    private void loadPlayerFromCache(int teamId)
    {
    	String json = Engine.getInstance().getFileBasedCacheService().load(cacheKeyGetPlayers(teamId));
    	// Uses isEmpty rather than isBlank; unparsable cached text throws JSONException and
    	// nothing is shown, and cached data is shown only while the fragment is added and not
    	// detached.
    	if (!StringUtils.isEmpty(json))
    	{
    		try {
				JSONObject jsonObject = new JSONObject(json);
				final List<Player> players = JsonUtil.listFromJson(Player.class, jsonObject, KEY_PLAYERS);
				if (players != null && players.size() > 0 && mView.isAdded() && !mView.isDetached()) 
			         mView.showPlayers(players);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    private void loadScheduleFromCache(int teamId)
    {
    	String json = Engine.getInstance().getFileBasedCacheService().load(cacheKeyGetSchedule(teamId));
    	if (!StringUtils.isEmpty(json))
    	{
    		try {
				JSONObject jsonObject = new JSONObject(json);
				final List<Game> games = JsonUtil.listFromJson(Game.class, jsonObject, KEY_SCHEDULE);
				if (games != null && games.size() > 0 && mView.isAdded() && !mView.isDetached()) 
			         mView.showSchedule(games);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}
