/*
 * Winner and runner-up of one trophy season, each given as a team id, name, area and logo.
 */
package com.velbetix.ui.model.statistics;

/**
 * 部分赛事赛季所赢得的奖杯
 */
public class Trophy {

    public String trophy_id;
    public String season_id;
    public String season;
    public String winner_team_id;
    public String winner_name;
    public String winner_area;
    public String winner_logo;
    public String runnerup_team_id;
    public String runnerup_name;
    public String runnerup_area;
    public String runnerup_logo;
}
