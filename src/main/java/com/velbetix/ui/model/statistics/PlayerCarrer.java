/*
 * One season line of a player's career at a team in a competition; counts such as goals, cards and
 * minutes are strings.
 */
package com.velbetix.ui.model.statistics;

/**
 * 球员职业生涯
 */
public class PlayerCarrer {

    public String team_id;
    public String team_people_id;
    public String season_id;
    public String season_name;
    public String competition_id;
    public String competition_name;
    public String goals;
    public String yellow_cards;
    public String minutes_played;
    public String shirtnumber;
    /** 客户端扩展字段 */
    public String club_name;
}
