/*
 * A season of a trophy's competition; mTrophy links the Trophy won in that season.
 */
package com.velbetix.ui.model.statistics;

/**
 * 奖杯赛季
 */
public class Season {

    public String name;
    public String season_id;
    public String start_date;
    public String end_date;
    public String last_updated;
    /** For Client */
    public Trophy mTrophy;
}
