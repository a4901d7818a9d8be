/*
 * Bundles the four leaderboards in one object, each a list of TablePerson rows.
 */
package com.velbetix.ui.model.statistics;

import java.util.List;

public class TableStatics {

    /** 射手榜 */
    public List<TablePerson> listGoals;
    /** 助攻榜 */
    public List<TablePerson> listAssist;
    /** 黄卡 */
    public List<TablePerson> listYellewCard;
    /** 红卡 */
    public List<TablePerson> listRedCard;
}
