/*
 * One past meeting between team A and team B, with season, competition, group and round, kickoff
 * date and time in both UTC and London time, paired scores, winner and status.
 */
package com.velbetix.ui.model.statistics;

public class HeadToHeadMatch {

    public String match_id;
    public String season_id;
    public String season_title;
    public String competition_id;
    public String competition_title;
    //组ID(接口没有的值，本地改造)
    public String group_id;
    //组名称(接口没有的值，本地改造)
    public String group_title;
    public String gameweek;
    public String round_id;
    public String round_title;
    public String date_utc;
    public String time_utc;
    public String date_london;
    public String time_london;
    public String team_A_id;
    public String team_A_name;
    public String team_A_country;
    public String team_B_id;
    public String team_B_name;
    public String team_B_country;
    /**
     * Every score comes as a pair, with team A's value in the _A field and team B's in the _B
     * field; all are strings, so parse them before comparing.
     */
    public String hts_A;
    public String hts_B;
    public String fs_A;
    public String fs_B;
    public String ets_A;
    public String ets_B;
    public String ps_A;
    public String ps_B;
    //0,主队；1，客队；2，平（对应header的数值0,1,2)
    public String winner;
    //'NS:未开赛','LIS:即时赛事','FT,AET,FT_PEN:结束','POSTP:延期','CANC:取消'
    public String status;
    //:更新时间
    public String last_updated;
}
