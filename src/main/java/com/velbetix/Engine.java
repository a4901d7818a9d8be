/*
 * Holds the app's single engine plus static helpers built around it. getInstance creates the
 * Engine lazily, and its constructor fills a shared map from live-event numbers to drawable ids,
 * which liveEventDrawableFromEventNumber reads. The followed-team helpers read a JSON team list
 * stored under "followed_team" in the configuration service and turn it into id strings or a
 * yes/no answer. Other helpers convert dp to pixels, report screen size, share one HTTP client and
 * one Gson, build image fetchers and seed the default push flags in the file cache.
 */
package com.velbetix;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.velbetix.stack.VelbetixEngine;
import com.velbetix.stack.VelbetixNativeService;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.Team;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Application-wide engine. The static block runs VelbetixEngine.initialize() once when the class
 * loads, before any instance is created.
 */
public class Engine extends VelbetixEngine {
    private static final String TAG = Engine.class.getSimpleName();
    private static final String CONTENT_TITLE = "COM_VELBETIX";
    private static final int NOTIF_APP_ID = 42424201;
    private static final int NOTIF_SYS_ID = 42424202;
    private static final int NOTIF_MSG_ID = 42424203;

    static {
        VelbetixEngine.initialize();
    }

    /**
     * Keys are event numbers as decimal strings and values are drawable ids. The map stays empty
     * until the first Engine is constructed. Some numbers share an icon: 10 and 13 both map to
     * intermission, and 11 and 28 both map to goal.
     */
    static HashMap<String, Integer> mapEventIcon = new HashMap<String, Integer>();

    /**
     * The new Engine goes into the inherited sInstance, so later calls return the same object. The
     * declared type is the base class, and NativeService casts it back to Engine.
     */
    public static VelbetixEngine getInstance() {
        if (sInstance == null) {
            sInstance = new Engine();
        }

        return sInstance;
    }

    /**
     * Writes into the static map, not an instance field. A second Engine puts the same eleven
     * entries again, which leaves the map unchanged.
     */
    public Engine() {
    	mapEventIcon.put("2", R.drawable.mainhome_live_livein_ic_yellowcard);
    	mapEventIcon.put("7", R.drawable.mainhome_live_livein_ic_redcard);
    	mapEventIcon.put("10", R.drawable.mainhome_live_livein_ic_intermission);
    	mapEventIcon.put("11", R.drawable.mainhome_live_livein_ic_goal);
    	mapEventIcon.put("13", R.drawable.mainhome_live_livein_ic_intermission);
    	mapEventIcon.put("14", R.drawable.mainhome_live_livein_ic_injured);
    	mapEventIcon.put("17", R.drawable.mainhome_live_livein_ic_penalty);
    	mapEventIcon.put("19", R.drawable.mainhome_live_livein_ic_goal2);
    	mapEventIcon.put("21", R.drawable.mainhome_live_livein_ic_intermissionadd);
    	mapEventIcon.put("22", R.drawable.mainhome_live_livein_ic_substitution);
    	mapEventIcon.put("28", R.drawable.mainhome_live_livein_ic_goal);
    }

    @Override
    public boolean start() {
        return super.start();
    }

    @Override
    public boolean stop() {
        return super.stop();
    }

    @Override
    public Class<? extends VelbetixNativeService> getNativeServiceClass() {
        return NativeService.class;
    }
    
    /**
     * Joins the teamID values with commas and leaves no trailing separator, so teams 5, 9 and 12
     * give "5,9,12". A blank or missing setting, or an empty list, gives "".
     */
    public static String wsParamFollowedTeamIds() {
    	String strTeams = getInstance().getVelbetixConfigurationService().getString("followed_team", "");
    	if(!StringUtils.isBlank(strTeams)) {
    		List<Team> listTeams = Team.teamsFromGson(strTeams);
    		String ids = "";
    		for(int i=0;i<listTeams.size();i++) {
    			Team team = listTeams.get(i);
    			if(i!=listTeams.size()-1) {
    				ids += team.teamID + ",";
    			}else {
    				ids += team.teamID ; 
    			}
    		}
    		Log.d(TAG, "followed teams:" + ids);
    		return ids;
    	}else {
    		return "";
    	}
    }
    
    /**
     * Walks the list the same way but separates with an apostrophe, so teams 5, 9 and 12 give
     * "5'9'12".
     */
    public static String wsParamFollowedTeamIds2() {
    	String strTeams = getInstance().getVelbetixConfigurationService().getString("followed_team", "");
    	if(!StringUtils.isBlank(strTeams)) {
    		List<Team> listTeams = Team.teamsFromGson(strTeams);
    		String ids = "";
    		for(int i=0;i<listTeams.size();i++) {
    			Team team = listTeams.get(i);
    			if(i!=listTeams.size()-1) {
    				ids += team.teamID + "'";
    			}else {
    				ids += team.teamID ; 
    			}
    		}
    		Log.d(TAG, "followed teams:" + ids);
    		return ids;
    	}else {
    		return "";
    	}
    }
    
    /**
     * True only when the stored setting is non-blank and parses to at least one team.
     */
    public static boolean isFollowedTeamBefore() {
    	Log.d(TAG, "followed team before");
    	String strTeams = getInstance().getVelbetixConfigurationService().getString("followed_team", "");
    	Log.d(TAG, "str teams:" + strTeams);
    	if(!StringUtils.isBlank(strTeams)) {
    		List<Team> teams = Team.teamsFromGson(strTeams);
    		return teams.size()>0;
    	}else {
    		return false;
    	}
    }
    
    /**
     * A new array is built on every call, so one caller's changes never reach another.
     */
    public static String[] getDefaultLeagues() {
    	String[] leagues = {"CONF","EPL","LIGA","SERI","BUND","FRAN","HOLL","MLS","BRAZ","JLG","PORT","SCOT","BELG","AUST","CHLG","UEFA","ENGD1","AFC","RUSS","BUND2","AUT","ARGE","SERIEB"};
    	return leagues;
    }
    
    public static String getDefaultLeagueTab() {
    	return "CONF";
    }
    
    /**
     * Looks the number up as a string key. For example, 11 gives the goal drawable and 3 gives -1.
     * Every lookup gives -1 until some Engine has been constructed.
     */
    public static int liveEventDrawableFromEventNumber(int eventNumber) {
    	if(!mapEventIcon.containsKey(String.valueOf(eventNumber))) {
    		return -1;
    	}else {
    		return mapEventIcon.get(String.valueOf(eventNumber));
    	}
    }
    
    public static float pixelFromDp(Resources resource,int dpValue) {
    	// Scales by display density, so 16 dp at density 2.0 gives 32.0 pixels.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,resource.getDisplayMetrics());
    }
    
    public static float getScreenHeightPixel(Activity activity){
   	 DisplayMetrics displaymetrics = new DisplayMetrics();
   	  activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
   	 return displaymetrics.heightPixels;
    }
    /**
     * Reports the current display width in pixels.
     */
    public static float getScreenWidthPixel(Activity activity){
   	 DisplayMetrics displaymetrics = new DisplayMetrics();
   	 activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
   	 return displaymetrics.widthPixels;
    }
    
    public static AsyncHttpClient getHttpClient () {
    	return mAsyncHttpClient;
    }
    
    /**
     * Created once at class load. getHttpClient hands this same client to every caller, and
     * getGson does the same for the Gson below.
     */
    private static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
    private static Gson gson=new Gson();
    
    public static Gson getGson(){
    	return gson;
    }
    
    public static ImageFetcher getImageFetcher(FragmentActivity fragmentActivity){
		  // A new fetcher is built on each call, with its cache attached through the given
		  // activity before it is returned.
		  ImageFetcher imageFetcher=new ImageFetcher(fragmentActivity);
		  imageFetcher.addImageCache(fragmentActivity);
		  return imageFetcher;
		}
    
    public static void setupDefaultNotifcationSetting() {
    	Log.d(TAG, "setting up the default notifcation");
    	String isPushScoreStr=getInstance().getFileBasedCacheService().load("push_score");
	    String isPushReminderStr=getInstance().getFileBasedCacheService().load("push_reminder");
	    // Both flags are rewritten when either one is null or empty. For example, a stored
	    // push_score of "false" with no push_reminder ends with both set to "true". Nothing
	    // changes when both already hold values.
	    if(StringUtils.isEmpty(isPushScoreStr) || StringUtils.isEmpty(isPushReminderStr)) {
	    	Log.d(TAG, "not set notification before, simply set all to true");
	    	getInstance().getFileBasedCacheService().save("push_score","true");
	    	getInstance().getFileBasedCacheService().save("push_reminder", "true");
	    }
    }
    

}
