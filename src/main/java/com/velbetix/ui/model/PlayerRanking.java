/*
 * Holds one entry of a player ranking list parsed from the PlayerRankingList JSON array, with
 * helpers that pick a display name.
 */
package com.velbetix.ui.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerRanking {
	
	public static final String JSON_KEY = "PlayerRankingList";

	public int playerID;
	public String teamENName ;
	public String firstName;
	public String lastName;
	public String teamID ;
	public String positionENName;
	public String teamCNName;
	public String playerCNName;
	public String teamENAlias ;
	public String statsValue;
	public String playerCNAlias;
	public String portrait;
	public String sLogoUrl;
	public String teamCNAlias;
	public String logoUrl;
	public String ranking;
	public String number;
	public String position;

	/**
	 * Picks playerCNName if it is non-empty and at most 6 characters, else a non-empty
	 * playerCNAlias, else lastName; for example a 7-character Chinese name with an empty alias
	 * yields lastName.
	 */
	public String getNonEmptyName() {
		return !StringUtils.isEmpty(playerCNName) && playerCNName.length() <= 6 ? playerCNName :
				!StringUtils.isEmpty(playerCNAlias) ? playerCNAlias : lastName;
	}

	/**
	 * Falls back to firstName and lastName joined by a space when playerCNName is null or empty.
	 */
	public String getNonEmptyFullName() {
		return !StringUtils.isEmpty(playerCNName) ? playerCNName : 
			firstName + " " + lastName;
	}

    public String sPortrait;

    /**
     * Each array element is parsed on its own by the adapter; any JSONException, including a
     * missing PlayerRankingList key, is printed and the method returns null, dropping the entries
     * already parsed.
     */
    public static List<PlayerRanking> playerRankingListFromJson(JSONObject playerRankingObject) {
		List<PlayerRanking> playerRankingList = new ArrayList<PlayerRanking>();
		try {
			JSONArray jsonPlayerRankingLists = playerRankingObject.getJSONArray("PlayerRankingList");
        	for (int i = 0; i < jsonPlayerRankingLists.length(); ++i) { 
		    	JSONObject jsonPlayerRankingList = jsonPlayerRankingLists.getJSONObject(i);
		    	PlayerRanking playerRanking = UncapitalJsonAdapter.fromJson(jsonPlayerRankingList.toString(), PlayerRanking.class);
		    	playerRankingList.add(playerRanking);
	        }
		} catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return playerRankingList;
    }
}
