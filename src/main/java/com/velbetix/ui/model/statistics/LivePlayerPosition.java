/*
 * Live-match record of a player's position: person, team and event ids, shirt number, position and
 * a coordinate pair.
 */
package com.velbetix.ui.model.statistics;

/**
 * 当前比赛数据关键字数据实体 , 球员位置信息
 */
public class LivePlayerPosition {

    public String person_id;
    public String team_id;
    public String event_id;

    public String person;
    public String personLogoUrl;

    /** 处理url，方便ＵＩ使用 */
    public String team_a_id;
    public String team_b_id;

    public String code;
    public String name;
    public String position;
    public String minute;
    public String minute_extra;
    public String last_updated;
    /**
     * The coordinates are strings, so they must be parsed to numbers before a player can be placed
     * with them.
     */
    public String position_x;
    public String position_y;
    public String shirtnumber;
}
