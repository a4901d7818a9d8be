/*
 * Loads live events for a schedule id and passes non-empty lists to LiveFragment.showLiveEvent. A
 * load can first show the cached copy of the last good response, keyed by the MD5 of the request
 * URL, then starts an asynchronous HTTP GET. A non-empty reply overwrites that cache entry and is
 * shown.
 */
package com.velbetix.ui.live;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.LatestEvent;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePresenter {
	/**
	 * Set on every load and read again when the reply arrives, so the cache key matches the most
	 * recent load call.
	 */
	private int mScheduleId;
	
	private static final String TAG = LivePresenter.class.getSimpleName();
	private LiveFragment mView;
	
	public LivePresenter(LiveFragment fragment){
		this.mView = fragment;
	}
	
	private void loadFromCache(){
		// The cache holds the whole response text, which is parsed the same way as a network
		// reply; a JSON error is printed and nothing is shown.
		String data = Engine.getInstance().getFileBasedCacheService().load(EncyptUtil.md5(wsLiveData(mScheduleId)));
		if(data != null){
			try {
				List<LatestEvent> latestEvents = JsonUtil.listFromJson(LatestEvent.class,new JSONObject(data), "LiveEvents");
				if(latestEvents != null &&  latestEvents.size() > 0 ){
					mView.showLiveEvent(latestEvents);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String wsLiveData(int scheduleId){
		// The request adds the schedule id followed by two zeros, so id 512 gives a URL ending in
		// 512,0,0; the same string, hashed, is the cache key.
		return Configuration.url("http://203.0.113.10:8999/ScheduleWebService/VelbetixGetFilteredLiveData/")+scheduleId+","+0+","+0;  
	}
	
	public void loadLiveEventWithCache(int scheduleId){
		loadLiveEvent(scheduleId, true);
	}
	
	public void loadLiveEventWithoutCache(int scheduleId){
		loadLiveEvent(scheduleId, false);
	}
	
	public void loadLiveEvent(int scheduleId,boolean isReadFromCache){
		mScheduleId = scheduleId;
		if(isReadFromCache){
			 // The cache is read synchronously before the request starts, so cached events appear
			 // first and the reply then replaces them.
			 loadFromCache();
		}
		String wsUrl = wsLiveData(scheduleId);
		Log.d(TAG,"url:"+wsUrl);
		Engine.getHttpClient().get(wsUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                	List<LatestEvent> latestEvents = JsonUtil.listFromJson(LatestEvent.class,response, "LiveEvents");
                	// The size is logged before the null check below, so a null list is logged
                	// as zero and then skipped.
                	Log.d(TAG,"total event size:"+(latestEvents == null ? 0 : latestEvents.size()));
                	// A missing or empty list leaves both the cache and the view untouched, so the
                	// earlier display stays.
                	if(latestEvents != null  && latestEvents.size() > 0 ){
                		Engine.getInstance().getFileBasedCacheService().save(EncyptUtil.md5(wsLiveData(mScheduleId)), response.toString());
                		mView.showLiveEvent(latestEvents);
                	}
                }
            }

            @Override
            public void onFinish(){
            	Log.d(TAG,"done");
            }
        });
	}
}
