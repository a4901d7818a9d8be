package com.velbetix.ui.model;

public class MatchTeamStats {
	/**
	 * Key of the JSON array holding these entries.
	 */
	public static final String JSON_KEY = "MatchTeamStatsInfoList";

	public String statsCNName;
	public String statsENName;
	public int homeStat;
	public int awayStat;
}
