/*
 * Data holder for one competition, with its identifiers, display fields and area all kept as
 * strings, plus the Teamv2 entries in teamList.
 */
package com.velbetix.ui.model.selectteam;

import java.util.List;

public class League {
    public String competition_id;
    public String area_id;
    public String name;
    public String type;
    public String logo;
    public String format;
    public String teamtype;
    public String display_order;
    public String last_updated;
    public String area_name;
    public String countrycode;

    public List<Teamv2> teamList;
}
