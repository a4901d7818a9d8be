/*
 * Parses team rows either from a JSON object's TeamList array through the adapter or from a bare
 * JSON array through Gson.
 */
package com.velbetix.ui.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {
	public int teamID;
	public String logoUrl;
	public String teamENAlias;
	public String teamCNAlias;
	public String teamENName;
	public String teamCNName;
	
	public static List<Team> teamsFromJson(JSONObject jTeams) {
		List<Team> teams = new ArrayList<Team>();
		try {
        	JSONArray jsonTeams = jTeams.getJSONArray("TeamList");
            for (int i = 0; i < jsonTeams.length(); ++i) {
                JSONObject jsonTeam = jsonTeams.getJSONObject(i);
                Team team = UncapitalJsonAdapter.fromJson(jsonTeam.toString(), Team.class);
                teams.add(team);
            }
        } catch (JSONException e) {
            // On a JSON error the teams parsed so far are returned.
            e.printStackTrace();
        }
        return teams;
	}
	
	public static List<Team> teamsFromGson(String json) {
		// The anonymous TypeToken subclass keeps the generic ArrayList<Team> type for Gson; field
		// names are matched as written, without the adapter.
		Type listType = new TypeToken<ArrayList<Team>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}
}
