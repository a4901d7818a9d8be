/*
 * Holds one player's per-match stats parsed from JSON, mostly as text, and builds display names
 * from the Chinese name and alias or from the first and last names.
 */
package com.velbetix.ui.model;

import org.apache.commons.lang3.StringUtils;

public class Player {
	public int playerID;
	public int teamID;
	
	public String isHome;
	public String firstName;
	public String lastName;
	public String playerCNName;
	public String playerCNAlias;
	public String leagueENAlias;
	
	public int yellowCards;
	public int redCards;
	
	// attack event
	public String shots;
	public String shotsOnGoal;
	public String shotSuccPossession;
	
	// team possession
	public String possession;
	
	// pass event
	public String passes;
	public String crosses;
	
	// defence event
	public String interceptions;
	public String blocks;
	
	// free kick event
	public String foulsCommitted;
	public String offsides;
	
	public int goals;
	public String assists;
	public String headerGoals;
	public String leftFootGoals;
	public String rightFootGoals;
	public String penaltyKickGoals;
	
	public String cornerKicks;


	public String portrait;
	public String sPortrait;

	public static final String JSON_KEY = "PlayerDatas";

	/**
	 * Uses playerCNName unless it is null or empty, otherwise joins firstName and lastName with a
	 * space.
	 */
	public String getNonEmptyFullName() {
		return !StringUtils.isEmpty(playerCNName) ? playerCNName : firstName + " " + lastName;
	}
	

	/**
	 * Prefers a non-empty playerCNAlias, then a non-empty playerCNName, else the empty string, so
	 * the result is never null.
	 */
	public String getNonEmptyAlias() {
		if (playerCNAlias != null && playerCNAlias.length() != 0) {
			return playerCNAlias;
		}
		if (playerCNName != null && playerCNName.length() > 0) {
			return playerCNName;
		}
		return "";
	}
}
