/*
 * Team profile with identity and type codes, logos, contact details, a street address, a separate
 * postal address and the club name, all stored as strings.
 */
package com.velbetix.ui.model.statistics;

/**
 * 球队详情
 */
public class TeamDetailInfo {

    public String team_id;

    public String type;
    public String teamtype;
    public String soccertype;

    public String short_name;
    public String tla_name;
    public String official_name;
    public String area_id;
    public String logourl;
    public String slogourl;
    public String founded;
    public String sponsor;
    public String clothing;
    public String club_colors;
    public String telephone;
    public String fax;
    public String email;
    public String url;
    public String details;

    public String address;
    public String address_number;
    public String address_extra;
    public String city;
    public String address_zip;
    public String country;

    /**
     * The postal fields are stored apart from the street address fields above, so the two
     * addresses can differ.
     */
    public String postal_address;
    public String postal_number;
    public String postal_extra;
    public String postal_zip;

    public String club_name;

}
