/*
 * A competition's trophy summary: identity, area, winner and runner-up counts, and its list of
 * Season entries.
 */
package com.velbetix.ui.model.statistics;

import java.util.List;

/**
 * 奖杯
 */
public class Trophies {

    public String competition_id;
    public String name;
    public String logo;
    //1:足球、2:室内足球
    public String type;
    //1:为俱乐部(club)
    public String teamtype;
    public String area_id;
    public String area_name;
    public String winner_count;
    public String runnerup_count;
    public String last_updated;
    public List<Season> season;

}
