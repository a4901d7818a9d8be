/*
 * Holds one match row parsed from JSON, with status helpers that decide whether a score or the VS
 * text is shown and which status message applies. gamesFromJson splits a response into four named
 * sections, each a Pair of its JSON key and the parsed games. isShowScore feeds
 * getFormatedScoreResultText, and the I18N getters choose Chinese or English team aliases through
 * VelbetixApp.isChinese().
 */
package com.velbetix.ui.model;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game {

    public static final int STATUS_NOT_START = 1;
    public static final int STATUS_PROCESSING = 2;
    public static final int STATUS_HALFOVER = 3;
    public static final int STATUS_END = 4;
    public static final int STATUS_DELAY = 5;
    public static final int STATUS_CANCEL = 6;
    public static final int STATUS_FORBIDDEN = 8;
    public static final int STATUS_CANCEL_OTHER = 9;

    /**
     * Status ids for which no running score is shown unless a shootout goal was recorded; see
     * isShowScore.
     */
    public static final int[] NO_SCORE_STATUS = {STATUS_NOT_START, STATUS_DELAY, STATUS_CANCEL,
            STATUS_FORBIDDEN, STATUS_CANCEL_OTHER};

    /**
     * Status ids that isValidStatus accepts: in progress, half over or ended.
     */
    public static final int[] VALID_STATUS = {STATUS_PROCESSING, STATUS_HALFOVER, STATUS_END};

    public String homeLogo;
    public String homeOutcomeScore;
    public String homeENName;
    public String matchWeek;
    public String homeSLogo;
    public String visitCNAlias;
    public String leagueENName;
    public String matchTypeENName;
    public String status;
    public String leagueENAlias;
    public String leagueCNAlias;
    public String homeCNAlias;
    public String matchType;
    public String visitENName;
    public String visitENAlias;
    public String homeCNName;
    public String leagueCNName;
    public String homeENAlias;
    public String matchGTM8Time;
    public int homeShootoutGoals;
    public int visitTeamID;
    public int statusID;
    public String statusENName;
    public String visitCNName;
    public int homeTeamID;
    public String visitLogo;
    public int visitShootoutGoals;
    public int scheduleID;
    public String matchScoreText;

    public String visitOutcomeScore;
    public String visitSLogo;

    public long id;
    public String sectionKey;


    /**
     * Returns false only when statusID is one of NO_SCORE_STATUS and both shootout goal counts are
     * 0; for example statusID 1 with 0 and 0 gives false, while statusID 2, or statusID 1 with a
     * shootout goal of 1, gives true.
     */
    public boolean isShowScore() {
        for (int i = 0; i < NO_SCORE_STATUS.length; ++i) {
            if (NO_SCORE_STATUS[i] == statusID) {
                if (homeShootoutGoals == 0 && visitShootoutGoals == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows matchScoreText when isShowScore holds, otherwise the literal VS.
     */
    public String getFormatedScoreResultText() {
        if (isShowScore()) {
            return matchScoreText;
        } else {
            return "VS";
        }
    }

    public boolean isValidStatus() {
        for (int i = 0; i < VALID_STATUS.length; ++i) {
            if (VALID_STATUS[i] == statusID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps statusID to a string resource; both cancel ids share one text, and any other id,
     * including the valid statuses or an unlisted id such as 7, gets the unknown-cancel text.
     */
    public String getNotValidStatusText(Activity activity) {
        String text = "";
        switch (statusID) {
            case STATUS_NOT_START:
                text = activity.getResources().getString(R.string.match_status_not_start);
                break;
            case STATUS_CANCEL:
                text = activity.getResources().getString(R.string.match_status_cancel);
                break;
            case STATUS_DELAY:
                text = activity.getResources().getString(R.string.match_status_delay);
                break;
            case STATUS_FORBIDDEN:
                text = activity.getResources().getString(R.string.match_status_forbidden);
                break;
            case STATUS_CANCEL_OTHER:
                text = activity.getResources().getString(R.string.match_status_cancel);
                break;
            default:
                text = activity.getResources().getString(R.string.match_status_cancel_unknown);
                break;
        }
        return text;
    }

    public String getHomeNameWithI18N() {
        // lang is only logged; the language choice comes from VelbetixApp.isChinese().
        String lang = Locale.getDefault().getDisplayLanguage();
        Log.d("come.spoina.model.game", "locale:" + lang);
        if (VelbetixApp.isChinese()) {
            return homeCNAlias;
        } else {
            return homeENAlias;
        }
    }

    /**
     * Same language choice as getHomeNameWithI18N, returning the visiting team's alias.
     */
    public String getVisitNameWithI18N() {
        if (VelbetixApp.isChinese()) {
            return visitCNAlias;
        } else {
            return visitENAlias;
        }
    }

    /**
     * All four keys must be present as arrays: a missing key or a bad element throws
     * JSONException, which is printed and makes the whole method return null rather than partial
     * sections.
     */
    public static List<Pair<String, List<Game>>> gamesFromJson(String jsonString) {
        try {
            JSONObject mObj = new JSONObject(jsonString);
            String[] gamesType = {"currentScheduleList", "futureScheduleList", "otherScheduleList", "passedScheduleList"};
            List<Pair<String, List<Game>>> gameSections = new ArrayList<Pair<String, List<Game>>>();
            for (int j = 0; j < gamesType.length; j++) {
                JSONArray jsonGames = mObj.getJSONArray(gamesType[j]);
                List<Game> games = new ArrayList<Game>();
                for (int i = 0; i < jsonGames.length(); ++i) {
                    JSONObject jsonGame = jsonGames.getJSONObject(i);
                    Game game = UncapitalJsonAdapter.fromJson(jsonGame.toString(), Game.class);

                    games.add(game);
                }
                // Sections are added in gamesType order, so on success index 0 holds
                // currentScheduleList.
                gameSections.add(new Pair<String, List<Game>>(gamesType[j], games));
            }


            return gameSections;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
