/*
 * Holds one row of a league table, mostly as text, and parses the table from the TeamStandings
 * array of a JSON object.
 */
package com.velbetix.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamStanding {
	/**
	 * Private, so callers cannot name the array key; teamStandingFromJson is its only reader.
	 */
	private static final String JSON_KEY = "TeamStandings";

	public String wins;
	public String losses;
	public String teamENName;
	public String teamCNName;
	public int teamID;
	public String ties;
	public String teamENAlias;
	public String place;
	public String points;
	public String goalsFor;
	public String goalsDifference;
	public String goalsAgainst;
	public String logoUrl;
	public String teamCNAlias;
	public String sLogoUrl;
	public String played;

	public static List<TeamStanding> teamStandingFromJson(JSONObject jStandings) {
        List<TeamStanding> standings = new ArrayList<TeamStanding>();
        try {
        	JSONArray jsonStandings = jStandings.getJSONArray(JSON_KEY);
            for (int i = 0; i < jsonStandings.length(); ++i) { 
                JSONObject jsonStanding = jsonStandings.getJSONObject(i);
                TeamStanding standing = UncapitalJsonAdapter.fromJson(jsonStanding.toString(), TeamStanding.class);
                standings.add(standing);
            }
        } catch (JSONException e) {
            // A missing key or a bad element stops parsing; the error is printed and the rows
            // parsed so far are returned, so the result is never null.
            e.printStackTrace();
        }
        return standings;
	}
}
