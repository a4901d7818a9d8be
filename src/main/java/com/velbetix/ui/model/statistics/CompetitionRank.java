/*
 * One standings row; every value, including rank, the match counts and points, is a String, so
 * sorting or arithmetic on them needs parsing first.
 */
package com.velbetix.ui.model.statistics;

public class CompetitionRank {

    public String team_id;
    public String countrycode;
    public String area_id;

    public String rank;
    public String last_rank;

    public String club_name;

    // 总
    public String matches_total;
    public String matches_won;
    public String matches_draw;
    public String matches_lost;

    // 累计进球
    public String goals_pro;
    // 累计失球
    public String goals_against;
    // 积分
    public String points;

    /** 接口没有，本地计算，特殊赛制用，比入欧洲5大联赛 */
    public String earn;
}
