/*
 * One fixture or result between team A and team B, with competition, kickoff in UTC and London
 * time, scores, status and winner, plus user activity and display fields that the client fills in.
 */
package com.velbetix.ui.model.statistics;

import com.velbetix.ui.model.UserActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 赛事 history数
 */
public class ScheduleV2 implements Serializable {

    public String match_id;
    public String team_A_id;
    public String team_A_name;
    public String team_A_country;
    public String team_B_id;
    public String team_B_name;
    public String team_B_country;
    public String fs_A;
    public String fs_B;
    public String competition_id;
    public String competition_name;
    public String date_utc;
    public String time_utc;
    public String date_london;
    public String time_london;
    public String status;
    public String hts_A;
    public String hts_B;
    public String ets_A;
    public String ets_B;
    public String ps_A;
    public String ps_B;
    public String winner;
    public String last_updated;
    public String extra;
    public String penalty_shootout;
    public String gameweek;

    /**
     * Java serialization of this object also writes activityList, which works only if the list and
     * each UserActivity in it are Serializable.
     */
    public List<UserActivity> activityList;

    public String competition_logo;
    public String team_id;

    //UI Client
    public String team_A_logo;
    public String team_B_logo;
    public String timeLocal;
    //UI Client
    public String displayTime;
    //UI Client
    public String displayDate;
}
