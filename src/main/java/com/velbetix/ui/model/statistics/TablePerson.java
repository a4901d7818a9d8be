/*
 * One leaderboard row holding person, team and count as strings, plus an int type that the client
 * sets.
 */
package com.velbetix.ui.model.statistics;

/**
 * 射手榜，助攻榜，红卡榜，黄卡榜
 *
 * 1:[射手榜]、2:[助攻榜]、3:[红卡榜]、4:[黄卡榜]
 */
public class TablePerson {

    public String person_id;
    public String team_id;
    public String name;
    public String team_name;

    public String count;

    /** For Client */
    public int type;
}
