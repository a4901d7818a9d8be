/*
 * One transfer record: the player, the destination and source teams, the transfer type, contract
 * dates and a value with its currency.
 */
package com.velbetix.ui.model.statistics;

/**
 * 转会信息
 */
public class Transfers {

    public String person_type;
    public String person_id;
    public String name;
    public String nationality_id;
    public String position;
    public String team_id;
    public String team_people_id;
    public String club_name;
    public String logourl;
    public String slogourl;
    public String announced_date;
    public String from_team_id;
    public String from_club_name;
    public String transfer_type;
    public String start_date;
    public String end_date;
    /**
     * The value and the currency are separate strings and have to be read together to show an
     * amount.
     */
    public String value;
    public String currency;
    public String active;

    /** ｉｔｅｍ类型 */
    public int itemType = 0;
}
