/*
 * Loads the schedule of games for the followed teams for one month and hands the parsed sections
 * to the fragment. The raw JSON is cached on disk under the MD5 of the request URL. loadSchedule
 * shows any cached copy at once and then always asks the server. Each server answer that parses to
 * a non-empty list overwrites the cache and reaches the view only while the fragment is still
 * attached. loadMoreSchedule does the same for the previous month and appends through
 * showMoreSchedule.
 */
package com.velbetix.ui.favorite;

import android.util.Log;
import android.util.Pair;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.DateUtil;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.Game;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FavoritePresenter {

    private FavoriteFragment mView;

    static private final String TAG = FavoritePresenter.class.getSimpleName();

    public FavoritePresenter(FavoriteFragment v) {
        mView = v;
    }

    /**
     * Calendar.MONTH is zero-based, so adding one gives 1 to 12, and January wraps back to 12. For
     * example, in January MONTH is 0, current becomes 1 and last becomes 0, which is reset to 12.
     * No year is involved.
     */
    private int getLastMonth() {
        int lCurrentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int lLastMonth = lCurrentMonth - 1;
        if (0 == lLastMonth) {
            lLastMonth = 12;
        }
        return lLastMonth;
    }

    /**
     * Rebuilt on every call from the followed team ids and the current month, so the URL used as
     * cache key when saving is computed again inside the response callback.
     */
    private String wsSchedule() {
        return Configuration.wsScheduleListUrl(Engine.wsParamFollowedTeamIds(), DateUtil.getCurrentMonth());
    }

    private String wsScheduleOnLastMonth() {
        return Configuration.wsScheduleListUrl(Engine.wsParamFollowedTeamIds(), getLastMonth());
    }

    /**
     * Each combination of team set and month has its own entry because the key is the MD5 of the
     * full URL. Returns null when nothing is cached or the cached text is empty; otherwise the
     * JSON is parsed again.
     */
    public List<Pair<String, List<Game>>> loadScheduleFromCache(String aUrl) {
        String lJson = Engine.getInstance().getFileBasedCacheService().load(EncyptUtil.md5(aUrl));
        if (!StringUtils.isEmpty(lJson)) {
            return Game.gamesFromJson(lJson);
        } else {
            return null;
        }
    }

    /**
     * Stores the raw JSON text rather than the parsed list, so each load parses it again.
     */
    public void saveScheduleToCache(String aUrl, String json) {
        // save to file based cache
        Engine.getInstance().getFileBasedCacheService().save(EncyptUtil.md5(aUrl), json);
    }

    public void loadMoreSchedule() {
        Log.d(TAG, "loading more schedule");
        Log.d(TAG, "loading url:" + wsScheduleOnLastMonth());

        // load form cache
        loadScheduleFromCache(wsScheduleOnLastMonth());

        // load from server side
        Engine.getHttpClient().get(wsScheduleOnLastMonth(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (null != jsonObject) {
                    Log.d(TAG, "load more schedule okay from server side");

                    // from server side
                    List<Pair<String, List<Game>>> lastMonthGamesList = Game.gamesFromJson(jsonObject.toString());
                    // An empty or unparsable answer leaves both the cache and the view as they
                    // were.
                    if (lastMonthGamesList != null && !lastMonthGamesList.isEmpty()) {
                        // save to file based cache
                        saveScheduleToCache(wsScheduleOnLastMonth(), jsonObject.toString());

                        // The fragment may have been removed while the request was in flight, so
                        // the view is touched only while it is attached.
                        if (mView.isAdded() && !mView.isDetached()) {
                            mView.showMoreSchedule(lastMonthGamesList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Skips the cache read and is used by loadSchedule after it shows cached data.
     */
    public void loadScheduleWithoutCache() {
        // load from server side
        Engine.getHttpClient().get(wsSchedule(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (null != jsonObject) {
                    // from server side
                    List<Pair<String, List<Game>>> gameList = Game.gamesFromJson(jsonObject.toString());
                    if (gameList != null && !gameList.isEmpty()) {
                        saveScheduleToCache(wsSchedule(), jsonObject.toString());

                        if (mView.isAdded() && !mView.isDetached()) {
                            mView.showSchedule(gameList);
                        }
                    }
                }
            }

            // Called after success or failure alike, so the refresh indicator stops even when the
            // answer is empty or the request fails.
            @Override
            public void onFinish() {
                mView.stopRefresh();
            }
        });
    }

    /**
     * With an empty cache nothing is shown until the server answers. A non-empty server answer
     * replaces what the cache displayed.
     */
    public void loadSchedule() {
        Log.d(TAG, "loading url:" + wsSchedule());

        // load form cache
        List<Pair<String, List<Game>>> gameList = loadScheduleFromCache(wsSchedule());
        if (null != gameList && gameList.size() > 0) {
            mView.showSchedule(gameList);
        }

        // load form server
        loadScheduleWithoutCache();

    }
}
