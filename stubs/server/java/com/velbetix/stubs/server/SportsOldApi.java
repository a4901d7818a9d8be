/* Stand-in for Velbetix's backend web services (test and demo use): the old capitalised sports API (PlayerWebService, ScheduleWebService, TeamWebService). */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;
import com.velbetix.stubs.server.Seed.Competition;
import com.velbetix.stubs.server.Seed.Event;
import com.velbetix.stubs.server.Seed.Fixture;
import com.velbetix.stubs.server.Seed.Player;
import com.velbetix.stubs.server.Seed.Team;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The old sports API, read through JsonUtil / UncapitalJsonAdapter into the ui/model classes
 * (Game, Player, Team, TeamStanding, PlayerRanking, LatestEvent, Match, Formation,
 * MatchTeamStats): every key is the Java field name with its first letter capitalised
 * (homeCNAlias -> HomeCNAlias, cNDescription -> CNDescription), and each value has the field's
 * type (String fields get strings, int fields numbers). The same seed feeds the new API.
 *
 * The paths behind Configuration's URL builders follow Configuration: GetMatchSummary (matchUrl),
 * GetTeamsSchedulesByMonth (wsScheduleListUrl), GetMatchTeamStatsInfo, GetMatchPlayerStatsTeam
 * and GetLeagueTeams (wsLeagueTeamsUrl). GetTeamStandings and GetPlayerRankingList are this
 * server's offer to the missing TopListPresenter.
 */
class SportsOldApi {

    /**
     * Answers the old sports routes by registering one handler per service and method name on the
     * given BackendServer; each handler reads its ids from the call's path fields, looks up
     * fixtures, teams and players in the server's Seed, and builds org.json replies whose keys
     * start with a capital letter. The Seed is copied from the server when the constructor runs,
     * so it must already be set by then. An id that is not found gives empty lists everywhere
     * except the match summary, which answers notFound. The live feed is rebuilt from a fixture's
     * events, with start, half-time and full-time marks added around them. Formations group the
     * starters by their slot names.
     */
    private static final String TAG = SportsOldApi.class.getSimpleName();

    private static final List<String> ROW_ORDER = Arrays.asList("L", "CL", "C", "CR", "R");

    private final BackendServer mServer;
    private final Seed mSeed;

    SportsOldApi(BackendServer server) {
        mServer = server;
        mSeed = server.mSeed;
        server.route("PlayerWebService", "GetPlayers", this::players);
        server.route("PlayerWebService", "VelbetixGetPlayerDetailbyLan", this::playerDetail);
        server.route("PlayerWebService", "GetPlayerRankingList", this::playerRanking);
        server.route("ScheduleWebService", "GetTeamSchedules", this::teamSchedules);
        server.route("ScheduleWebService", "GetMatchPlayerStats", this::matchPlayerStats);
        server.route("ScheduleWebService", "GetMatchPlayerStatsTeam", this::matchPlayerStatsTeam);
        server.route("ScheduleWebService", "VelbetixGetMatchPlayerStatsbyLan", this::matchPlayerDetail);
        server.route("ScheduleWebService", "VelbetixGetTeamFormation", this::formation);
        server.route("ScheduleWebService", "VelbetixGetFilteredLiveData", this::liveData);
        server.route("ScheduleWebService", "GetMatchTeamStatsInfo", this::teamStats);
        server.route("ScheduleWebService", "GetMatchSummary", this::match);
        server.route("ScheduleWebService", "GetTeamsSchedulesByMonth", this::scheduleList);
        server.route("ScheduleWebService", "GetTeamStandings", this::standings);
        server.route("TeamWebService", "GetTeamListByIDs", this::teamsByIds);
        server.route("TeamWebService", "GetLeagueTeams", this::leagueTeams);
    }

    // ---- shapes ----------------------------------------------------------------------------

    /** A fixture as Game (also used by the quiz and banner answers). */
    JSONObject game(Fixture f) throws JSONException {
        Team home = mSeed.team(f.home);
        Team away = mSeed.team(f.away);
        Competition c = mSeed.competitions.get(f.competitionId);
        JSONObject o = new JSONObject();
        o.put("ScheduleID", f.id);
        o.put("HomeTeamID", home.id);
        o.put("HomeCNName", home.name);
        o.put("HomeCNAlias", home.shortName);
        o.put("HomeENName", home.en);
        o.put("HomeENAlias", home.enShort);
        o.put("HomeLogo", logo(home));
        o.put("HomeSLogo", smallLogo(home));
        o.put("VisitTeamID", away.id);
        o.put("VisitCNName", away.name);
        o.put("VisitCNAlias", away.shortName);
        o.put("VisitENName", away.en);
        o.put("VisitENAlias", away.enShort);
        o.put("VisitLogo", logo(away));
        o.put("VisitSLogo", smallLogo(away));
        o.put("LeagueCNName", c.name);
        o.put("LeagueCNAlias", c.shortName);
        o.put("LeagueENName", c.en);
        o.put("LeagueENAlias", c.alias);
        o.put("MatchWeek", String.valueOf(f.gameweek));
        o.put("MatchType", c.league ? "联赛" : "杯赛");
        o.put("MatchTypeENName", c.league ? "League" : "Cup");
        o.put("Status", f.played ? "完场" : "未开赛");
        o.put("StatusID", f.played ? 4 : 1);
        o.put("StatusENName", f.played ? "Finished" : "Not Started");
        o.put("MatchGTM8Time", String.valueOf(f.kickoffMillis()));
        o.put("HomeOutcomeScore", f.played ? String.valueOf(f.homeGoals()) : "");
        o.put("VisitOutcomeScore", f.played ? String.valueOf(f.awayGoals()) : "");
        o.put("MatchScoreText", f.played ? f.homeGoals() + " : " + f.awayGoals() : "VS");
        o.put("HomeShootoutGoals", 0);
        o.put("VisitShootoutGoals", 0);
        return o;
    }

    static String logo(Team t) {
        return t.id + ".png";
    }

    static String smallLogo(Team t) {
        return t.id + "_s.png";
    }

    private JSONObject team(Team t) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("TeamID", t.id);
        o.put("TeamCNName", t.name);
        o.put("TeamCNAlias", t.shortName);
        o.put("TeamENName", t.en);
        o.put("TeamENAlias", t.enShort);
        o.put("LogoUrl", logo(t));
        return o;
    }

    /** A player as Player; with a fixture, his figures in it, else over the season. */
    private JSONObject player(Player p, Fixture f) throws JSONException {
        int goals;
        int assists;
        int yellow;
        int red;
        int penalties;
        if (f != null) {
            goals = f.count(p, "GOALS");
            assists = f.count(p, "ASSISTS");
            yellow = f.count(p, "YC");
            red = f.count(p, "RC");
            penalties = f.count(p, "PG");
        } else {
            Seed.PlayerStats s = mSeed.playerStats(p, null);
            goals = s.goals;
            assists = s.assists;
            yellow = s.yellowCards;
            red = s.redCards;
            penalties = s.penaltyGoals;
        }
        Team team = mSeed.team(p.teamId);
        JSONObject o = new JSONObject();
        o.put("PlayerID", p.id);
        o.put("TeamID", p.teamId);
        o.put("IsHome", f != null && f.home == p.teamId ? "1" : "0");
        o.put("FirstName", p.first);
        o.put("LastName", p.last);
        o.put("PlayerCNName", p.name);
        o.put("PlayerCNAlias", p.name);
        o.put("Age", mSeed.age(p));
        o.put("Position", p.positionName());
        o.put("CountryName", mSeed.nationality(p).name);
        o.put("LeagueENAlias", leagueAlias(team));
        o.put("Goals", goals);
        o.put("Assists", String.valueOf(assists));
        o.put("PenaltyKickGoals", String.valueOf(penalties));
        o.put("YellowCards", yellow);
        o.put("RedCards", red);
        o.put("Portrait", p.id + ".png");
        o.put("SPortrait", p.id + "_s.png");
        return o;
    }

    private String leagueAlias(Team team) {
        for (Competition c : mSeed.competitions.values()) {
            if (c.league && c.areaId == team.areaId) {
                return c.alias;
            }
        }
        return "";
    }

    private static JSONObject nameData(String name, Object data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Name", name);
        o.put("Data", String.valueOf(data));
        return o;
    }

    /** The "base data" rows of PlayerActivity; FormationPresenter picks 年龄, 位置 and 出生国家 by name. */
    private JSONArray baseData(Player p) throws JSONException {
        JSONArray rows = new JSONArray();
        rows.put(nameData("姓名", p.name));
        rows.put(nameData("年龄", mSeed.age(p)));
        rows.put(nameData("位置", p.positionName()));
        rows.put(nameData("出生国家", mSeed.nationality(p).name));
        rows.put(nameData("出生日期", p.born));
        rows.put(nameData("球衣号码", p.number));
        rows.put(nameData("身高", p.height + "cm"));
        rows.put(nameData("体重", p.weight + "kg"));
        rows.put(nameData("惯用脚", p.foot));
        rows.put(nameData("所属球队", mSeed.teamName(p.teamId)));
        return rows;
    }

    // ---- routes ----------------------------------------------------------------------------

    /** GET PlayerWebService/GetPlayers/{teamId}: {TeamID, PlayerList:[Player]} (TeamPresenter). */
    private Reply players(Call call) throws JSONException {
        int teamId = call.fieldInt(0, -1);
        Team team = mSeed.team(teamId);
        JSONArray list = new JSONArray();
        if (team != null) {
            for (Player p : team.players) {
                list.put(player(p, null));
            }
        }
        JSONObject o = new JSONObject();
        o.put("TeamID", teamId);
        o.put("PlayerList", list);
        return Reply.json(o);
    }

    /**
     * GET PlayerWebService/VelbetixGetPlayerDetailbyLan/{playerId}: {PlayerID, playerBaseDataCN,
     * playerMatchDataCN} with the season's figures (PlayerPresenter).
     */
    private Reply playerDetail(Call call) throws JSONException {
        int playerId = call.fieldInt(0, -1);
        Player p = mSeed.players.get(playerId);
        JSONObject o = new JSONObject();
        o.put("PlayerID", playerId);
        JSONArray season = new JSONArray();
        if (p != null) {
            Seed.PlayerStats s = mSeed.playerStats(p, null);
            season.put(nameData("出场次数", s.appearances));
            season.put(nameData("出场时间", s.minutes + "分钟"));
            season.put(nameData("进球", s.goals));
            season.put(nameData("助攻", s.assists));
            season.put(nameData("黄牌", s.yellowCards));
            season.put(nameData("红牌", s.redCards));
        }
        o.put("playerBaseDataCN", p == null ? new JSONArray() : baseData(p));
        o.put("playerMatchDataCN", season);
        return Reply.json(o);
    }

    /**
     * GET ScheduleWebService/VelbetixGetMatchPlayerStatsbyLan/{scheduleId},{teamId},{playerId}: the
     * same shape with the player's figures in that match (PlayerPresenter, FormationPresenter).
     */
    private Reply matchPlayerDetail(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        int playerId = call.fieldInt(2, -1);
        Player p = mSeed.players.get(playerId);
        JSONObject o = new JSONObject();
        o.put("PlayerID", playerId);
        JSONArray match = new JSONArray();
        if (p != null && f != null && f.played && f.involves(p.teamId)) {
            match.put(nameData("首发", p.starter() ? "是" : "否"));
            match.put(nameData("出场时间", f.minutesPlayed(p) + "分钟"));
            match.put(nameData("进球", f.count(p, "GOALS")));
            match.put(nameData("助攻", f.count(p, "ASSISTS")));
            match.put(nameData("黄牌", f.count(p, "YC")));
            match.put(nameData("红牌", f.count(p, "RC")));
        }
        o.put("playerBaseDataCN", p == null ? new JSONArray() : baseData(p));
        o.put("playerMatchDataCN", match);
        return Reply.json(o);
    }

    /** GET ScheduleWebService/GetTeamSchedules/{teamId},{0}: {TeamID, ScheduleList:[Game]} (TeamPresenter). */
    private Reply teamSchedules(Call call) throws JSONException {
        int teamId = call.fieldInt(0, -1);
        JSONArray list = new JSONArray();
        for (Fixture f : mSeed.fixturesOf(null, teamId)) {
            list.put(game(f));
        }
        JSONObject o = new JSONObject();
        o.put("TeamID", teamId);
        o.put("ScheduleList", list);
        return Reply.json(o);
    }

    /** The players who took part in a played fixture for one side: the eleven, then those who came on. */
    private List<Player> participants(Fixture f, int teamId) {
        List<Player> list = new ArrayList<Player>();
        Team team = mSeed.team(teamId);
        if (!f.played || team == null) {
            return list;
        }
        for (Player p : team.players) {
            if (f.minutesPlayed(p) > 0) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * GET ScheduleWebService/GetMatchPlayerStats/{scheduleId}: {PlayerDatas:[{Value:[home
     * players]}, {Value:[visiting players]}]} (PlayerListPresenter); empty lists before kickoff.
     */
    private Reply matchPlayerStats(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        JSONArray datas = new JSONArray();
        for (int side = 0; side < 2; side++) {
            JSONArray values = new JSONArray();
            int teamId = f == null ? -1 : side == 0 ? f.home : f.away;
            if (f != null) {
                for (Player p : participants(f, teamId)) {
                    values.put(player(p, f));
                }
            }
            JSONObject data = new JSONObject();
            data.put("Key", side == 0 ? "Home" : "Visit");
            data.put("TeamID", teamId);
            data.put("Value", values);
            datas.put(data);
        }
        JSONObject o = new JSONObject();
        o.put("ScheduleID", f == null ? call.fieldInt(0, -1) : f.id);
        o.put("PlayerDatas", datas);
        return Reply.json(o);
    }

    /** GET ScheduleWebService/GetMatchPlayerStatsTeam/{scheduleId},{teamId}: {PlayerDatas:[Player]} of one side. */
    private Reply matchPlayerStatsTeam(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        int teamId = call.fieldInt(1, -1);
        JSONArray values = new JSONArray();
        if (f != null) {
            for (Player p : participants(f, teamId)) {
                values.put(player(p, f));
            }
        }
        JSONObject o = new JSONObject();
        o.put("PlayerDatas", values);
        return Reply.json(o);
    }

    /**
     * GET ScheduleWebService/VelbetixGetTeamFormation/{scheduleId}: {HPlayer, VPlayer}, each a list
     * of lines {Key: GoalKeeper|First0|First1|First2|Bench, Value:[Formation.Value]} from the
     * starting 4-4-2 (FormationPresenter, StatsPresenter); empty before kickoff.
     */
    private Reply formation(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        JSONObject o = new JSONObject();
        o.put("ScheduleID", call.fieldInt(0, -1));
        o.put("HPlayer", f != null && f.played ? lines(f, f.home) : new JSONArray());
        o.put("VPlayer", f != null && f.played ? lines(f, f.away) : new JSONArray());
        return Reply.json(o);
    }

    private JSONArray lines(Fixture f, int teamId) throws JSONException {
        String[] keys = {"GoalKeeper", "First0", "First1", "First2", "Bench"};
        List<List<Player>> lines = new ArrayList<List<Player>>();
        for (int i = 0; i < keys.length; i++) {
            lines.add(new ArrayList<Player>());
        }
        for (Player p : mSeed.team(teamId).players) {
            if (!p.starter()) {
                lines.get(4).add(p);
            } else if ("GK".equals(p.slotX)) {
                lines.get(0).add(p);
            } else if (p.slotX.startsWith("D")) {
                lines.get(1).add(p);
            } else if ("A".equals(p.slotX)) {
                lines.get(3).add(p);
            } else {
                lines.get(2).add(p);
            }
        }
        String shape = lines.get(1).size() + "-" + lines.get(2).size() + "-" + lines.get(3).size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < keys.length; i++) {
            List<Player> line = lines.get(i);
            line.sort((a, b) -> Integer.compare(ROW_ORDER.indexOf(a.slotY), ROW_ORDER.indexOf(b.slotY)));
            JSONArray values = new JSONArray();
            for (Player p : line) {
                JSONObject v = new JSONObject();
                v.put("PlayerID", String.valueOf(p.id));
                v.put("TeamID", String.valueOf(teamId));
                v.put("FirstName", p.first);
                v.put("LastName", p.last);
                v.put("PlayerCNName", p.name);
                v.put("PlayerCNAlias", p.name);
                v.put("PlayerNumber", String.valueOf(p.number));
                v.put("PositionCNName", p.positionName());
                v.put("Age", mSeed.age(p));
                v.put("CountryName", mSeed.nationality(p).name);
                v.put("Portrait", p.id + ".png");
                v.put("IsHome", teamId == f.home ? "1" : "0");
                v.put("Starter", p.starter() ? "1" : "0");
                v.put("Formation", shape);
                values.put(v);
            }
            JSONObject o = new JSONObject();
            o.put("Key", keys[i]);
            o.put("Value", values);
            array.put(o);
        }
        return array;
    }

    /**
     * GET ScheduleWebService/VelbetixGetFilteredLiveData/{scheduleId},0,0: {LiveEvents:[LatestEvent]}
     * in match order, with the period marks (LivePresenter); empty before kickoff.
     */
    private Reply liveData(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        JSONObject o = new JSONObject();
        o.put("LiveEvents", f == null ? new JSONArray() : BackendServer.array(liveEvents(f)));
        return Reply.json(o);
    }

    private List<JSONObject> liveEvents(Fixture f) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (!f.played) {
            return list;
        }
        list.add(mark(10, 1, 0, "比赛开始"));
        boolean secondHalf = false;
        for (Event e : f.events) {
            if (!secondHalf && e.minute > 45) {
                list.add(mark(13, 1, 45, "上半场结束"));
                list.add(mark(21, 2, 45, "下半场开始"));
                secondHalf = true;
            }
            list.add(latestEvent(f, e));
        }
        if (!secondHalf) {
            list.add(mark(13, 1, 45, "上半场结束"));
            list.add(mark(21, 2, 45, "下半场开始"));
        }
        list.add(mark(13, 2, 90, "全场结束 " + f.homeGoals() + " : " + f.awayGoals()));
        return list;
    }

    private static JSONObject mark(int number, int half, int minute, String text) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("EventNumber", number);
        o.put("HalfID", half);
        o.put("Minutes", String.valueOf(minute));
        o.put("Seconds", "0");
        o.put("TeamID", 0);
        o.put("CNDescription", text);
        o.put("EventText", text);
        return o;
    }

    /** One event as LatestEvent: goal 11, penalty goal 28, own goal 19, yellow 2, red 7, substitution 22. */
    private JSONObject latestEvent(Fixture f, Event e) throws JSONException {
        int number;
        String text;
        switch (e.code) {
            case "G":
                number = 11;
                text = "进球";
                break;
            case "PG":
                number = 28;
                text = "点球命中";
                break;
            case "OG":
                number = 19;
                text = "乌龙球";
                break;
            case "YC":
                number = 2;
                text = "黄牌";
                break;
            case "RC":
                number = 7;
                text = "红牌";
                break;
            default:
                number = 22;
                text = "换人";
                break;
        }
        Team team = mSeed.team(e.teamId);
        boolean sub = "SUB".equals(e.code);
        // a substitution names the player coming on, with the one going off as the related player
        Player main = mSeed.players.get(sub ? e.relatedId : e.playerId);
        Player related = mSeed.players.get(sub ? e.playerId : e.relatedId);
        JSONObject o = mark(number, e.minute > 45 ? 2 : 1, e.minute, text);
        o.put("TeamID", e.teamId);
        o.put("TeamCNName", team.name);
        o.put("TeamCNAlias", team.shortName);
        o.put("TeamENName", team.en);
        o.put("TeamENAlias", team.enShort);
        if (main != null) {
            o.put("OffensivePlayerID", String.valueOf(main.id));
            o.put("PlayerCNName", main.name);
            o.put("PlayerCNAlias", main.name);
            o.put("FirstName", main.first);
            o.put("LastName", main.last);
            o.put("PlayerNumber", String.valueOf(main.number));
        }
        if (related != null) {
            o.put("RelCNName", related.name);
            o.put("RelCNAlias", related.name);
            o.put("RelFirstName", related.first);
            o.put("RelLastName", related.last);
            o.put("RelPlayerNumber", String.valueOf(related.number));
            if (sub) {
                o.put("RelsReplacedPlayerID", String.valueOf(related.id));
            }
        }
        if (e.isGoal()) {
            o.put("EventText", text + " " + f.goals(f.home, e.minute) + " : " + f.goals(f.away, e.minute));
        }
        return o;
    }

    /**
     * GET ScheduleWebService/GetMatchTeamStatsInfo/{scheduleId},{homeTeamId} (Configuration
     * .wsGetMatchTeamStatsInfo): {MatchTeamStatsInfoList:[{StatsCNName, StatsENName, HomeStat, AwayStat}]}.
     */
    private Reply teamStats(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        JSONArray list = new JSONArray();
        if (f != null) {
            for (Map.Entry<String, int[]> s : f.stats.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("StatsCNName", SportsNewApi.statName(s.getKey()));
                o.put("StatsENName", s.getKey());
                o.put("HomeStat", s.getValue()[0]);
                o.put("AwayStat", s.getValue()[1]);
                list.put(o);
            }
        }
        JSONObject o = new JSONObject();
        o.put("MatchTeamStatsInfoList", list);
        return Reply.json(o);
    }

    /**
     * GET ScheduleWebService/GetMatchSummary/{scheduleId} (Configuration.matchUrl): Match with its counts
     * and the last event under "latestEvent" (MatchPresenter).
     */
    private Reply match(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        if (f == null) {
            return Reply.notFound();
        }
        List<JSONObject> events = liveEvents(f);
        JSONObject latest = events.isEmpty() ? mark(0, 1, 0, "未开赛") : events.get(events.size() - 1);
        if (!latest.has("PlayerCNAlias")) {
            latest.put("PlayerCNAlias", latest.getString("CNDescription"));
        }
        JSONObject o = new JSONObject();
        o.put("QuizCount", String.valueOf(f.quiz == null ? 0 : mSeed.quizTypes.size()));
        o.put("ActivityCount", String.valueOf(mServer.mActivities.postCount(String.valueOf(f.id))));
        o.put("IsNotStart", !f.played);
        o.put("latestEvent", latest);
        return Reply.json(o);
    }

    /**
     * GET ScheduleWebService/GetTeamsSchedulesByMonth/{teamIds...},{month} (Configuration.wsScheduleListUrl):
     * the month's fixtures of the teams as {currentScheduleList (today), futureScheduleList,
     * otherScheduleList (past, no result), passedScheduleList} of Game (Game.gamesFromJson).
     */
    private Reply scheduleList(Call call) throws JSONException {
        int n = call.fields.size();
        int month = Seed.parseInt(call.fieldFromEnd(0), mSeed.today.getMonthValue());
        Set<Integer> teams = new LinkedHashSet<Integer>();
        for (String field : call.fields(0, n - 1)) {
            teams.addAll(Seed.ids(field));
        }
        JSONArray current = new JSONArray();
        JSONArray future = new JSONArray();
        JSONArray other = new JSONArray();
        JSONArray passed = new JSONArray();
        long now = Instant.now().toEpochMilli();
        for (Fixture f : mSeed.fixturesOf(null, null)) {
            if (f.kickoff.getMonthValue() != month || (!teams.isEmpty() && !teams.contains(f.home)
                    && !teams.contains(f.away))) {
                continue;
            }
            if (f.kickoff.toLocalDate().equals(mSeed.today)) {
                current.put(game(f));
            } else if (f.played) {
                passed.put(game(f));
            } else if (f.kickoffMillis() > now) {
                future.put(game(f));
            } else {
                other.put(game(f));
            }
        }
        JSONObject o = new JSONObject();
        o.put("currentScheduleList", current);
        o.put("futureScheduleList", future);
        o.put("otherScheduleList", other);
        o.put("passedScheduleList", passed);
        return Reply.json(o);
    }

    private Competition byAlias(String alias) {
        for (Competition c : mSeed.competitions.values()) {
            if (c.alias.equalsIgnoreCase(alias) || String.valueOf(c.id).equals(alias)) {
                return c;
            }
        }
        return null;
    }

    /**
     * GET ScheduleWebService/GetTeamStandings/{leagueAlias}: {TeamStandings:[TeamStanding]} from
     * the played fixtures (for TopListPresenter).
     */
    private Reply standings(Call call) throws JSONException {
        Competition c = byAlias(call.field(0));
        JSONArray list = new JSONArray();
        if (c != null && c.league) {
            for (Seed.TableRow row : mSeed.table(c.id, "total", Integer.MAX_VALUE)) {
                JSONObject o = team(row.team);
                o.put("SLogoUrl", smallLogo(row.team));
                o.put("Place", String.valueOf(row.rank));
                o.put("Played", String.valueOf(row.played));
                o.put("Wins", String.valueOf(row.won));
                o.put("Ties", String.valueOf(row.drawn));
                o.put("Losses", String.valueOf(row.lost));
                o.put("GoalsFor", String.valueOf(row.goalsFor));
                o.put("GoalsAgainst", String.valueOf(row.goalsAgainst));
                o.put("GoalsDifference", String.valueOf(row.goalsFor - row.goalsAgainst));
                o.put("Points", String.valueOf(row.points()));
                list.put(o);
            }
        }
        JSONObject o = new JSONObject();
        o.put("LeagueAlias", c == null ? call.field(0) : c.alias);
        o.put("TeamStandings", list);
        return Reply.json(o);
    }

    /**
     * GET PlayerWebService/GetPlayerRankingList/{leagueAlias},{type}: type 1 scorers, 2 assists, as
     * {PlayerRankingList:[PlayerRanking]} (for TopListPresenter).
     */
    private Reply playerRanking(Call call) throws JSONException {
        Competition c = byAlias(call.field(0));
        int type = call.fieldInt(1, 1);
        JSONArray list = new JSONArray();
        if (c != null) {
            int rank = 0;
            for (Map.Entry<Player, Integer> entry : mSeed.ranking(c.id, type == 2 ? "assists" : "goals")) {
                Player p = entry.getKey();
                Team t = mSeed.team(p.teamId);
                JSONObject o = new JSONObject();
                o.put("Ranking", String.valueOf(++rank));
                o.put("PlayerID", p.id);
                o.put("FirstName", p.first);
                o.put("LastName", p.last);
                o.put("PlayerCNName", p.name);
                o.put("PlayerCNAlias", p.name);
                o.put("Number", String.valueOf(p.number));
                o.put("Position", p.positionName());
                o.put("PositionENName", p.positionEn());
                o.put("StatsValue", String.valueOf(entry.getValue()));
                o.put("Portrait", p.id + ".png");
                o.put("SPortrait", p.id + "_s.png");
                o.put("TeamID", String.valueOf(t.id));
                o.put("TeamCNName", t.name);
                o.put("TeamCNAlias", t.shortName);
                o.put("TeamENName", t.en);
                o.put("TeamENAlias", t.enShort);
                o.put("LogoUrl", logo(t));
                o.put("SLogoUrl", smallLogo(t));
                list.put(o);
            }
        }
        JSONObject o = new JSONObject();
        o.put("PlayerRankingList", list);
        return Reply.json(o);
    }

    /** GET teamwebservice/GetTeamListByIDs/{teamIds...}: [Team] with LogoUrl (parseTeamLogos). */
    private Reply teamsByIds(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (String field : call.fields) {
            for (int id : Seed.ids(field)) {
                Team t = mSeed.team(id);
                if (t != null) {
                    list.put(team(t));
                }
            }
        }
        return Reply.json(list);
    }

    /**
     * GET TeamWebService/GetLeagueTeams/{leagueAlias} (Configuration.wsLeagueTeamsUrl):
     * {LeagueAlias, TeamList:[Team]} (Team.teamsFromJson, MyTeamSelectionPresenter).
     */
    private Reply leagueTeams(Call call) throws JSONException {
        Competition c = byAlias(call.field(0));
        JSONArray list = new JSONArray();
        if (c != null) {
            for (Team t : mSeed.teamsOf(c.id)) {
                list.put(team(t));
            }
        }
        JSONObject o = new JSONObject();
        o.put("LeagueAlias", c == null ? call.field(0) : c.alias);
        o.put("TeamList", list);
        return Reply.json(o);
    }
}
