/*
 * Fetches a match's team statistics and formation and passes them to a view. Statistics come from
 * one uncached request, parsed from "MatchTeamStatsInfoList" and shown if the StatisticFragment is
 * still attached. For the formation, the file cache is tried first, keyed by the md5 of the
 * formation URL. If no usable entry exists, a request is made; a response with non-empty home and
 * visiting lists is saved raw under the same key and then shown. A formation is delivered when the
 * callback is not a StatisticFragment, or when that fragment is added and not detached.
 */
package com.velbetix.ui.stats;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.VelbetixEngine;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Formation;
import com.velbetix.ui.model.MatchTeamStats;
import com.upyun.api.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsPresenter {
	private final String TAG = StatsPresenter.class.getSimpleName();
	private StatisticFragment mView;
	private LoadFormation mViewFormation;

	public interface LoadFormation {
		/**
		 * Receives the home list, parsed from "HPlayer", and the visiting list, parsed from
		 * "VPlayer".
		 */
		public void showFormation(List<Formation> formationHome, List<Formation> formationVisit);
	}

	public StatsPresenter(StatisticFragment view) {
		mView = view;
		mViewFormation = view;
	}

	/**
	 * With this constructor mView stays null, so loadStatistic needs the StatisticFragment
	 * constructor.
	 */
	public StatsPresenter(LoadFormation loadFormation) {
		mViewFormation = loadFormation;
	}

	/**
	 * Used only for statistics; the formation request goes through Engine's shared client.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Set by wsTeamFormationUrl and read again in the formation response handler as the cache key.
	 */
	private String url;

	private boolean loadFormationFromCache(int scheduleId) {
		Log.d(TAG, "try to load formation from cache");
		IVelbetixFileBasedCacheService cacheService = VelbetixEngine.getInstance().getFileBasedCacheService();
		// The key is the md5 of the formation URL, and a null result means nothing is cached under
		// it.
		String jsonCache = cacheService.load(EncyptUtil.md5(wsTeamFormationUrl(scheduleId)));
		if (jsonCache != null) {
			Log.d(TAG, "json object is not null, try to convert to formations");
			try {
				JSONObject jsonObject = new JSONObject(jsonCache);
				List<Formation> formationHome = Formation.listFromJson(jsonObject, "HPlayer");
				List<Formation> formationVisit = Formation.listFromJson(jsonObject, "VPlayer");
				// An entry without both lists non-empty, or one that fails to parse, falls through
				// to false, so loadFormation goes to the network.
				if (((formationVisit != null) & (formationHome != null)) && formationHome.size() > 0 && formationVisit.size() > 0) {
					Log.d(TAG, "formation in cache okay");
					// A StatisticFragment callback is shown to only while it is attached. A
					// valid hit returns true even when the fragment is no longer attached and
					// nothing is shown.
					if (!(mViewFormation instanceof StatisticFragment) || (((StatisticFragment)mViewFormation).isAdded() && !((StatisticFragment)mViewFormation).isDetached())) {
						mViewFormation.showFormation(formationHome, formationVisit);
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// Also remembers the URL, which is used as the cache key
	private String wsTeamFormationUrl(int scheduleId) {
		url = Configuration.url("http://203.0.113.10:8999/ScheduleWebService/VelbetixGetTeamFormation/") + scheduleId;
		return url;
	}

	public void loadFormation(int scheduleId) {
		Log.d(TAG, "loading formation from ");
		AsyncHttpClient client = Engine.getHttpClient();
		// The network is used only when the cache yields no usable formation. By this point the
		// cache check has already set url through wsTeamFormationUrl.
		if (!loadFormationFromCache(scheduleId)) {
			Log.d(TAG, "url:" + url);
			client.get(wsTeamFormationUrl(scheduleId), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject != null) {
						Log.d(TAG, "receive from server okay");
						List<Formation> formationHome = Formation.listFromJson(jsonObject, "HPlayer");
						List<Formation> formationVisit = Formation.listFromJson(jsonObject, "VPlayer");
						Log.d(TAG, "formationHome size:" + formationHome.size());
						Log.d(TAG, "formationVisit size:" + formationVisit.size());
						if ((formationVisit != null) & (formationHome != null) && formationHome.size() > 0 && formationVisit.size() > 0) {
							IVelbetixFileBasedCacheService cacheService = VelbetixEngine.getInstance().getFileBasedCacheService();
							// Saved under the same md5 key that loadFormationFromCache reads, so
							// the next load for this schedule is served from the cache.
							cacheService.save(EncyptUtil.md5(url), jsonObject.toString());
							if (!(mViewFormation instanceof StatisticFragment) || (((StatisticFragment)mViewFormation).isAdded() && !((StatisticFragment)mViewFormation).isDetached())) {
								mViewFormation.showFormation(formationHome, formationVisit);
							}
						} else {
							Log.e(TAG, "something go wrong, formation is empty");
						}
					}
				}

			});

		}
	}

	/**
	 * The URL is built from the schedule and home team ids. Nothing is cached, and a null response
	 * shows nothing.
	 */
	public void loadStatistic(int scheduleId, int scheduleHomeTeamId) {
		String url = Configuration.wsGetMatchTeamStatsInfo(scheduleId, scheduleHomeTeamId);

		mClient.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					List<MatchTeamStats> stats = JsonUtil.listFromJson(MatchTeamStats.class, response, "MatchTeamStatsInfoList");
					// Statistics are shown only while the fragment is added and not detached,
					// because the response can outlive it.
					if (mView.isAdded() && !mView.isDetached()) {
						mView.showStatistic(stats);
					}
				}
			}
		});
	}
}
