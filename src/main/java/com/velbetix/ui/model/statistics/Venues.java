/*
 * Venue details: contact, photo, construction, surface, capacity, history and map location.
 */
package com.velbetix.ui.model.statistics;

/** 比赛详情地址信息 */
public class Venues {

    public String venue_id;
    public String name;
    public String address;
    public String city;
    public String phone;
    public String fax;
    public String email;
    public String url;
    public String photo;
    public String architect;
    public String opened;
    public String surface;
    public String capacity;
    public String facts;
    public String area_name;
    /**
     * Latitude and longitude are doubles, unlike the other fields, and they default to 0.0 when
     * never set.
     */
    public double maps_geocode_latitude;
    public double maps_geocode_longitude;
    public String previous_names;
    public String area_id;
    public String description;
}
