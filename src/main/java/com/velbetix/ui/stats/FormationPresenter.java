/*
 * Fetches a match formation for FormationFragment and caches it on disk, keyed by EncyptUtil.md5
 * of the request URL. loadFormation tries the cache first: it parses "HPlayer" and "VPlayer" into
 * home and visiting Formation lists and passes them to showFormation. Only when that fails does it
 * ask the server, store a usable answer and show it if the fragment is still attached. loadPlayer
 * separately requests one player's match data and hands age, position and country to
 * showPlayerDetail.
 */
package com.velbetix.ui.stats;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Formation;
import com.velbetix.stack.utils.Configuration;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormationPresenter {

	private static final String TAG = FormationPresenter.class.getSimpleName();
	
	public FormationFragment mView;
	
	private int mScheduleId;
	
	public FormationPresenter(final FormationFragment view) {
		mView = view;
	}
	
	private String wsFormation(final int scheduleId) {
		return Configuration.url("http://203.0.113.10:8999/ScheduleWebService/VelbetixGetTeamFormation/")+scheduleId;
	}
	
	/**
	 * Returns true only after the cached JSON parsed and showFormation ran. A null or empty entry,
	 * or a JSONException, returns false so loadFormation falls back to the server.
	 */
	private boolean loadFormationFromCache(final int scheduleId) {
		boolean loaded = false;
		final String url = wsFormation(scheduleId);
		Log.d(TAG,"load from cache url:"+url);
		final String json = Engine.getInstance().getFileBasedCacheService().load(EncyptUtil.md5(url));
		if (StringUtils.isEmpty(json) == false) {
			try {
				final JSONObject jsonObject = new JSONObject(json);
				final List<Formation> formationHome = Formation.listFromJson(jsonObject, "HPlayer");
				final List<Formation> formationVisit = Formation.listFromJson(jsonObject, "VPlayer");
				mView.showFormation(formationHome, formationVisit);
				Log.d(TAG,"load formation from cache okay");
				loaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG,"load formation from cache failed");
			}
		} else {
			Log.d(TAG,"load formation from cache failed, no cache before");
		}
		return loaded;
	}
	
	public void loadFormation(final int scheduleId) {
		this.mScheduleId = scheduleId;
		
		// load from cache
		if (!loadFormationFromCache(scheduleId)) {
			Log.d(TAG,"loading formation from ");
			// then load from the server
			final AsyncHttpClient client = Engine.getHttpClient();
			final String url = wsFormation(scheduleId);
			Log.d(TAG,"url:"+url);
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(final JSONObject jsonObject) {
					// json data comes here
					Log.d(TAG,"receive from server okay");
					final List<Formation> formationHome = Formation.listFromJson(jsonObject, "HPlayer");
					final List<Formation> formationVisit = Formation.listFromJson(jsonObject, "VPlayer");
					Log.d(TAG,"formationHome size:"+formationHome.size());
					Log.d(TAG,"formationVisit size:"+formationVisit.size());
					// Caches the answer only when both teams have at least one row, so an empty
					// answer is not stored and the next load asks the server again.
					if (formationHome != null && formationVisit != null &&
							formationHome.size() > 0 && formationVisit.size() > 0) {
						// 先写cache
						final String url = wsFormation(scheduleId);
						Log.d(TAG,"save formation to cache, url:"+url);
						Engine.getInstance().getFileBasedCacheService().save(EncyptUtil.md5(url), jsonObject.toString());
					}
					// The answer can come after the fragment was removed or detached; a re-attached
					// fragment loads again from onCreateView.
					if (mView.isAdded() && !mView.isDetached()) {
						mView.showFormation(formationHome, formationVisit);
					}
				}
			});
		}
	}
	
	public void loadPlayer(final String playerId,final int scheduleId,final String teamId) {

		// Ids are joined with commas, e.g. schedule 12, team 3 and player 7 add "12,3,7" after the
		// prefix from Configuration.url.
		final String url = Configuration.url("http://203.0.113.10:8999/ScheduleWebService/VelbetixGetMatchPlayerStatsbyLan/")+scheduleId+","+teamId+","+playerId;
		final AsyncHttpClient client = Engine.getHttpClient();
		Log.d(TAG,"url:" + url);
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(final JSONObject jsonObject) {
				Log.d(TAG,"okay, got json from server");
				try {
					if (jsonObject != null) {
						final JSONArray jsonArray = jsonObject.getJSONArray("playerBaseDataCN");
						String age = "";
						String position = "";
						String country = "";
						// Each entry is a Name/Data pair. The labels for age (年龄), position (位置)
						// and birth country (出生国家) are picked out; a later match overwrites an
						// earlier one, and a missing label leaves its value as "".
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jsonData = jsonArray.getJSONObject(i);
							final String name = jsonData.getString("Name");
							if (name.equals("年龄")) {
								age = jsonData.getString("Data");
							}
							if (name.equals("位置")) {
								position = jsonData.getString("Data");
							}
							if (name.equals("出生国家")) {
								country = jsonData.getString("Data");
							}
							Log.d(TAG,"filed name:"+name);
						}
						Log.d(TAG,"age:"+age+" position:"+position+" country:"+country);
						// Arguments go in country, age, position order, matching
						// showPlayerDetail's parameters.
						mView.showPlayerDetail(country, age, position);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, 
							"can't get json array from the raw json data" + e.toString());
				}
			}
		});
	}
}
