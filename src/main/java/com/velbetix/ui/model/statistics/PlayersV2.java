/*
 * Player detail record that combines personal data, the current team and season, and season counts
 * such as appearances, goals and cards. It implements Serializable but declares no
 * serialVersionUID, so the runtime derives one from the class shape, and adding or removing fields
 * changes it. Every field is a String.
 */
package com.velbetix.ui.model.statistics;

import java.io.Serializable;

/**
 * 球员详情
 */
public class PlayersV2 implements Serializable {

    public String person_id;

    public String club_name;

    public String name;
    public String first_name;
    public String last_name;
    public String middle_name;
    public String date_of_birth;
    public String place_of_birth;
    public String country_of_birth;
    public String country_of_birth_id;
    public String status;
    public String nationality;
    public String nationality_id;
    public String type;
    public String role;
    public String position;

    /**
     * 腿别
     */
    public String foot;
    /**
     * 身高
     */
    public String height;
    /**
     * 体重
     */
    public String weight;
    public String international_caps;
    public String international_goals;

    public String team_id;
    public String team_type;
    public String team_people_id;
    public String season_id;
    public String season_name;
    public String shirtnumber;
    public String start_date;
    public String end_date;

    public String competition_id;
    public String competition_name;

    public String logourl;
    public String slogourl;

    /**
     * The season counts below are kept as strings and must be parsed before they are added up or
     * compared.
     */
    public String appearances;
    public String minutes_played;
    public String goals;
    public String penalty_goals;
    public String yellow_cards;
    public String red_cards;
    public String substitute_in;
    public String substitute_out;
    public String subs_on_bench;

}
