/*
 * Holds one group's title and id with its CompetitionRank rows.
 */
package com.velbetix.ui.model.statistics;

import java.util.List;

/**
 * 按组排序的积分排名
 */
public class CompetitionByGroup {

    public String title;
    public String group_id;

    public List<CompetitionRank> listCompetitionRank;
}
