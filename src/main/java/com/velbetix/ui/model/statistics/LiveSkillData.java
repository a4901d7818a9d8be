/*
 * One statistic type with an integer value for team A and one for team B.
 */
package com.velbetix.ui.model.statistics;

/**
 * 当前比赛数据关键字数据实体 , 技术统计和控球率
 */
public class LiveSkillData {
    public String type;

    public int value_team_A;
    public int value_team_B;
}
