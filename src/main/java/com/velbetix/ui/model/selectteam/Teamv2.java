/*
 * Data holder for a selectable team; isSelected is a plain mutable flag that stays false until
 * set.
 */
package com.velbetix.ui.model.selectteam;

public class Teamv2 {
    public String team_id;
    public String type;
    public String teamname;
    public String teamtype;
    public String logourl;
    public String soccertype;
    public String slogourl;
    public boolean isSelected;
}
