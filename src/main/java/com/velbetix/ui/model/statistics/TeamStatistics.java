package com.velbetix.ui.model.statistics;

import java.util.List;

/**
 * 球队统计实体
 */
public class TeamStatistics {

    /**
     * 球队ID
     */
    public String team_id;
    /**
     * 赛季ID
     */
    public String season_id;
    /**
     * 赛事选项
     */
    public String competition_id;
    /**
     * 统计代表: 1:联赛(league)
     */
    public String source;
    /**
     * 区域排名趋势: down 下降, up 上升, draw平
     */
    public String position_direction;
    /**
     * 球队类型: 1:俱乐部, 2:国家, 3:青年
     */
    public String teamtype;
    /**
     * 球类型: 1:足球、2:室内足球
     */
    public String soccertype;
    /**
     * 球队类型: 1:主场, 2:客场, 3:中立球场
     */
    public String type;

    /**
     * 赛季名称
     */
    public String season_title;
    /**
     * 赛程选项
     */
    public String competition_title;

    public String club_name;

    /**
     * 具体数据
     */
    public List<Data> listData;

    /**
     * Figures for one venue type, so a team has up to three entries.
     */
    public class Data {
        /**
         * 比赛类型: 1:主场, 2:客场, 3:中立球场
         */
        public String type;

        /**
         * 场数
         */
        public String matches;

        /**
         * 失败占比
         */
        public String lost_percent;
        /**
         * 射门频率
         */
        public String goals_strike_rate;
        /**
         * 战平占比
         */
        public String draw_percent;
        /**
         * 失球频率
         */
        public String goals_concede_rate;
        /**
         * 成功占比
         */
        public String won_percent;
        /**
         * 零封率
         */
        public String clean_sheets;
    }
}
