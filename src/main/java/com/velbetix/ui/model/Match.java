/*
 * Wraps a match's latest event, two counts kept as text and a not-started flag.
 */
package com.velbetix.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Match {

    public LatestEvent latestEvent;

    public String quizCount;
    public String activityCount;

    public boolean isNotStart = false;


    public static Match matchFromJson(JSONObject jsonMatch) {
        Match match = UncapitalJsonAdapter.fromJson(jsonMatch.toString(), Match.class);
        // The latestEvent object is parsed again through LatestEvent.latestEventFromJson; if it is
        // missing or not an object, the JSONException is printed and the match is still returned.
        try {
            match.latestEvent = LatestEvent.latestEventFromJson(jsonMatch.getJSONObject("latestEvent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return match;
    }
}
