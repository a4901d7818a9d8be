/*
 * Drives the top list screen. The fragment calls loadLeagues for its tabs, then switchLeague and
 * switchType, and each switch stores the choice and calls load. load builds an address from the
 * current league and type and shows any cached reply for it at once. It then fetches the same
 * address over HTTP, saves the reply under the md5 of the address, and shows it only if that
 * league and type are still selected. mCurrentLeague and mCurrentType are the shared state that
 * both picks the address and decides whether a late reply may still be drawn.
 */
package com.velbetix.ui.toplist;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.model.PlayerRanking;
import com.velbetix.ui.model.TeamStanding;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the league table, the scorer list or the assist list of one league for the top list
 * fragment. The cached answer is shown first, then the network answer replaces it.
 */
public class TopListPresenter {

    private static final String TAG = TopListPresenter.class.getSimpleName();

    // list types, as sent by the fragment's type tabs
    private static final int TYPE_SCORER = 1;
    private static final int TYPE_ASSIST = 2;
    private static final int TYPE_STANDING = 3;

    private TopListFragment mView;
    private IVelbetixFileBasedCacheService mCacheService;
    /**
     * Starts on the engine's default league and the league table, so the first load before any
     * switch shows standings.
     */
    private String mCurrentLeague = Engine.getDefaultLeagueTab();
    private int mCurrentType = TYPE_STANDING;

    public TopListPresenter(TopListFragment view) {
        mView = view;
        mCacheService = Engine.getInstance().getFileBasedCacheService();
    }

    public void loadLeagues() {
        mView.showTabFromLeagues(Engine.getDefaultLeagues());
    }

    public void switchLeague(String leagueAlias) {
        Log.d(TAG, "switch league:" + leagueAlias);
        mCurrentLeague = leagueAlias;
        mView.highlightSelectedLeague();
        load();
    }

    /**
     * @param type 3 = league table, 1 = scorers, 2 = assists
     */
    public void switchType(int type) {
        Log.d(TAG, "switch type:" + type);
        mCurrentType = type;
        load();
    }

    /**
     * League table: {"TeamStandings":[...]}. Scorers and assists: {"PlayerRankingList":[...]},
     * the type (1 goals, 2 assists) is the last field.
     */
    private String getUrl(String league, int type) {
        if (type == TYPE_STANDING) {
            // Only standings use this address form, with the league appended, e.g. league "A"
            // gives the base followed by "A".
            return Configuration.url("http://203.0.113.10:8999/ScheduleWebService/GetTeamStandings/")
                    + league;
        }
        // Player lists append league, comma and type, e.g. league "A" with assists (2) ends in
        // "A,2".
        return Configuration.url("http://203.0.113.10:8999/PlayerWebService/GetPlayerRankingList/")
                + league + "," + type;
    }

    private void load() {
        final String url = getUrl(mCurrentLeague, mCurrentType);
        // The type is captured now, so a reply is parsed as the list it was requested for even if
        // the user switches tabs before it arrives.
        final int type = mCurrentType;
        Log.d(TAG, "url:" + url);
        mView.showLoading();

        // The cache is read before the request starts, so a stored list is on screen while the
        // network answer is pending.
        final boolean shownFromCache = loadFromCache(url, type);

        Engine.getHttpClient().get(url, new AsyncHttpResponseHandler() {

            // Each request gets its own handler, so this flag belongs to one request only.
            private boolean mLoaded = false;

            @Override
            public void onSuccess(String response) {
                if (response == null) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply leaves mLoaded false, and onFinish may then show the
                    // empty state.
                    return;
                }
                mLoaded = true;
                // Saved even when not shown, so returning to this league and type later shows it
                // from the cache at once.
                mCacheService.save(EncyptUtil.md5(url), response);
                // A reply for a league or type the user has already left is only cached.
                if (isShowing(url) && mView.isAdded() && !mView.isDetached()) {
                    show(jsonObject, type);
                }
            }

            /**
             * Runs after onSuccess; without a readable answer and nothing cached the view
             * shows no data.
             */
            @Override
            public void onFinish() {
                Log.d(TAG, "load done, loaded:" + mLoaded);
                // For example, with nothing cached and a failed or unreadable request, the view
                // shows its empty state; if the cache was shown, it stays on screen.
                if (!mLoaded && !shownFromCache && isShowing(url)
                        && mView.isAdded() && !mView.isDetached()) {
                    mView.showNoData();
                    mView.showNonDataMsg();
                }
            }
        });
    }

    private boolean isShowing(String url) {
        // The address encodes both league and type, so one string comparison checks that both are
        // still selected.
        return url.equals(getUrl(mCurrentLeague, mCurrentType));
    }

    private boolean loadFromCache(String url, int type) {
        // Cache entries are keyed by the md5 of the request address, the same key that onSuccess
        // saves under.
        String json = mCacheService.load(EncyptUtil.md5(url));
        if (StringUtils.isBlank(json)) {
            return false;
        }
        try {
            return show(new JSONObject(json), type);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false when a player list can't be read; the view then shows no data.
     */
    private boolean show(JSONObject jsonObject, int type) {
        if (type == TYPE_STANDING) {
            // The standings branch always returns true, so a cached league table counts as shown.
            List<TeamStanding> standings = TeamStanding.teamStandingFromJson(jsonObject);
            mView.showBillboard(standings);
            return true;
        }

        List<PlayerRanking> rankings = PlayerRanking.playerRankingListFromJson(jsonObject);
        if (rankings == null) {
            mView.showNoData();
            return false;
        }
        if (type == TYPE_SCORER) {
            mView.showScore(rankings);
        } else if (type == TYPE_ASSIST) {
            mView.showAssist(rankings);
        }
        return true;
    }
}
