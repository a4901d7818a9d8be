/*
 * Data holder for a country in team selection: name, area, logo and code plus its League list.
 */
package com.velbetix.ui.model.selectteam;

import java.util.List;

public class Country {
    /** 用于标记接口 1--联赛，0--杯赛 */
    public int type = 0;
    
    public String name;
    public String area_id;
    public String logo;
    public String countrycode;

    /** 赛事项 */
    public List<League> leagues;
}
