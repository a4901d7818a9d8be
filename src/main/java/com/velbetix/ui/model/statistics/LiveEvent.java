/*
 * One in-match event such as a goal, card or substitution, tied to a team and a person, with a
 * score value for each side.
 */
package com.velbetix.ui.model.statistics;

public class LiveEvent {
    public String event_id;
    public String team_id;
    public String person_id;

    public String person;
    public String personLogoUrl;

    /** 处理url，方便ＵＩ使用 */
    public String team_a_id;
    public String team_b_id;
    /**
     * The scores are ints that default to 0, unlike the string fields, so an event whose score was
     * never set reads as 0 to 0.
     */
    public int team_a_score = 0;
    public int team_b_score = 0;

    public String code;
    public String name;
    public String minute;
    public String minute_extra;
    public String last_updated;
    //[Goal、Owngoal、PenaltyMiss:进球]、[Substitution:换人]、[Yellowcard：黄卡]、[Redcard:红卡]、[Yellow/Red:两黄变红]
    public String type;
}
