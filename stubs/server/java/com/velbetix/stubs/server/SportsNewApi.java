/* Stand-in for Velbetix's backend web services (test and demo use): the new snake_case sports API (newswebservice/get_*). */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;
import com.velbetix.stubs.server.Seed.Area;
import com.velbetix.stubs.server.Seed.Competition;
import com.velbetix.stubs.server.Seed.Event;
import com.velbetix.stubs.server.Seed.Fixture;
import com.velbetix.stubs.server.Seed.Player;
import com.velbetix.stubs.server.Seed.Team;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The new sports API under newswebservice/ (VelbetixHttpClient.Url_get_*), in the shapes the
 * JsonPkgParser methods read. The last path field is the language and is not used: the seed is
 * Chinese. A record the seed lacks gets the empty answer its parser accepts.
 */
class SportsNewApi {

    private static final String TAG = SportsNewApi.class.getSimpleName();

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId LONDON = ZoneId.of("Europe/London");

    private final Seed mSeed;

    SportsNewApi(BackendServer server) {
        mSeed = server.mSeed;
        String service = "newswebservice";
        server.route(service, "get_areas", this::areas);
        server.route(service, "get_teams", this::teams);
        server.route(service, "get_hotteam", this::hotTeams);
        server.route(service, "get_countryteam", this::countryTeams);
        server.route(service, "get_hotcompetition", this::hotCompetitions);
        server.route(service, "get_competitions", this::competitions);
        server.route(service, "get_tables", this::tables);
        server.route(service, "get_player_statistics", this::playerStatistics);
        server.route(service, "get_transfers", this::transfers);
        server.route(service, "get_trophies", this::trophies);
        server.route(service, "get_simple_matches", this::simpleMatches);
        server.route(service, "get_venues", this::venues);
        server.route(service, "get_simple_career", this::simpleCareer);
        server.route(service, "get_team_statistics", this::teamStatistics);
        server.route(service, "get_match_formations", this::matchFormations);
        server.route(service, "get_head2head", this::headToHead);
        server.route(service, "get_recent_5_match", this::recentMatches);
        server.route(service, "get_matches", this::matches);
        server.route(service, "get_match_statistics", this::matchStatistics);
        server.route(service, "get_career", this::career);
        server.route(service, "get_teams_by_keyword", this::teamsByKeyword);
    }

    /** Chinese labels of the match statistics (LiveLayoutTap1 has its own for the new API). */
    static String statName(String type) {
        switch (type) {
            case "possession":
                return "控球率";
            case "shots_target":
                return "射正";
            case "shots_wide":
                return "射偏";
            case "corners":
                return "角球";
            case "fouls":
                return "犯规";
            case "offsides":
                return "越位";
            default:
                return type;
        }
    }

    // ---- shapes ----------------------------------------------------------------------------

    /** A fixture as parseScheduleV2 and parseHeadToHeadMatchItem read it; no score before kickoff. */
    private JSONObject match(Fixture f) throws JSONException {
        Team a = mSeed.team(f.home);
        Team b = mSeed.team(f.away);
        Competition c = mSeed.competitions.get(f.competitionId);
        ZonedDateTime london = f.kickoff.atZone(ZoneOffset.UTC).withZoneSameInstant(LONDON);
        JSONObject o = new JSONObject();
        o.put("match_id", String.valueOf(f.id));
        o.put("date_utc", DATE.format(f.kickoff));
        o.put("time_utc", TIME.format(f.kickoff));
        o.put("date_london", DATE.format(london));
        o.put("time_london", TIME.format(london));
        o.put("team_A_id", String.valueOf(a.id));
        o.put("team_A_name", a.name);
        o.put("team_A_country", mSeed.countryName(a.areaId));
        o.put("team_B_id", String.valueOf(b.id));
        o.put("team_B_name", b.name);
        o.put("team_B_country", mSeed.countryName(b.areaId));
        o.put("status", f.played ? "Played" : "Fixture");
        o.put("gameweek", String.valueOf(f.gameweek));
        if (f.played) {
            String result = f.result();
            o.put("winner", "H".equals(result) ? "team_A" : "A".equals(result) ? "team_B" : "draw");
            o.put("fs_A", String.valueOf(f.homeGoals()));
            o.put("fs_B", String.valueOf(f.awayGoals()));
            o.put("hts_A", String.valueOf(f.goals(f.home, 45)));
            o.put("hts_B", String.valueOf(f.goals(f.away, 45)));
        }
        o.put("last_updated", f.played ? STAMP.format(f.kickoff.plusHours(2))
                : STAMP.format(mSeed.started.atZone(ZoneOffset.UTC)));
        o.put("round_id", String.valueOf(c.roundId));
        o.put("round_title", c.league ? "第" + f.gameweek + "轮" : c.round);
        o.put("season_id", String.valueOf(c.seasonId));
        o.put("season_title", c.season);
        o.put("competition_id", String.valueOf(c.id));
        o.put("competition_name", c.name);
        o.put("competition_title", c.name);
        return o;
    }

    /** {"season":{..., "round":{..., "match": m}}} as the single-match answers have it. */
    private JSONObject inSeason(Fixture f, JSONObject match) throws JSONException {
        JSONObject round = new JSONObject();
        JSONObject season = new JSONObject();
        if (f != null) {
            Competition c = mSeed.competitions.get(f.competitionId);
            season.put("season_id", String.valueOf(c.seasonId));
            season.put("name", c.season);
            round.put("round_id", String.valueOf(c.roundId));
            round.put("name", c.round);
            round.put("match", match);
        }
        season.put("round", round);
        JSONObject o = new JSONObject();
        o.put("season", season);
        return o;
    }

    private JSONObject teamV2(Team t) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("team_id", String.valueOf(t.id));
        o.put("type", t.national ? "national" : "club");
        o.put("soccertype", "default");
        o.put("teamtype", "default");
        o.put("club_name", t.name);
        return o;
    }

    private JSONObject league(Competition c) throws JSONException {
        Area area = mSeed.countries.get(c.areaId);
        JSONObject o = new JSONObject();
        o.put("competition_id", String.valueOf(c.id));
        o.put("name", c.name);
        o.put("area_id", String.valueOf(c.areaId));
        o.put("area_name", area == null ? "" : area.name);
        o.put("countrycode", area == null ? "" : area.code);
        return o;
    }

    /** The person fields of PlayersV2 (parsePlayersV2, parsePlayersV2Item). */
    private JSONObject person(Player p) throws JSONException {
        Area nation = mSeed.nationality(p);
        Team team = mSeed.team(p.teamId);
        JSONObject o = new JSONObject();
        o.put("person_id", String.valueOf(p.id));
        o.put("name", p.name);
        o.put("type", "player");
        o.put("position", p.positionName());
        o.put("first_name", p.first);
        o.put("middle_name", "");
        o.put("last_name", p.last);
        o.put("date_of_birth", p.born);
        o.put("place_of_birth", team.city);
        o.put("country_of_birth", nation.name);
        o.put("country_of_birth_id", String.valueOf(nation.id));
        o.put("nationality", nation.name);
        o.put("nationality_id", String.valueOf(nation.id));
        o.put("height", String.valueOf(p.height));
        o.put("weight", String.valueOf(p.weight));
        o.put("foot", p.foot);
        o.put("status", "active");
        o.put("international_caps", "0");
        o.put("international_goals", "0");
        return o;
    }

    /** The league the team plays in (for the season figures of its players). */
    private Competition leagueOf(Team t) {
        for (Competition c : mSeed.competitions.values()) {
            if (c.league && mSeed.teamsOf(c.id).contains(t)) {
                return c;
            }
        }
        return null;
    }

    private String joinedDate(Player p) throws JSONException {
        for (JSONObject t : mSeed.transfers) {
            if (t.getInt("person_id") == p.id && t.getInt("to_team_id") == p.teamId) {
                return DATE.format(mSeed.day(t.getInt("days")));
            }
        }
        return mSeed.today.getYear() - 2 + "-01-01";
    }

    // ---- areas, teams, competitions --------------------------------------------------------

    /** get_areas/{1},{lang}: {"area":[{continent, "area":[{area_id, countrycode, name}]}]} (parseCountryData). */
    private Reply areas(Call call) throws JSONException {
        JSONArray continents = new JSONArray();
        for (JSONObject group : Seed.objects(mSeed.areaGroups)) {
            JSONArray countries = new JSONArray();
            for (JSONObject c : Seed.objects(group.getJSONArray("countries"))) {
                JSONObject o = new JSONObject();
                o.put("area_id", String.valueOf(c.getInt("area_id")));
                o.put("countrycode", c.getString("countrycode"));
                o.put("name", c.getString("name"));
                countries.put(o);
            }
            JSONObject o = new JSONObject();
            o.put("area_id", String.valueOf(group.getInt("id")));
            o.put("name", group.getString("name"));
            o.put("area", countries);
            continents.put(o);
        }
        JSONObject o = new JSONObject();
        o.put("area", continents);
        return Reply.json(o);
    }

    /** get_teams/{competitionId},competition,{lang}: the competition's teams (parseTeamv2Data). */
    private Reply teams(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Team t : mSeed.teamsOf(call.fieldInt(0, -1))) {
            list.put(teamV2(t));
        }
        return Reply.json(list);
    }

    /** get_hotteam/{lang}: the popular clubs (parseHotTeamv2Data). */
    private Reply hotTeams(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Team t : mSeed.teams.values()) {
            if (t.hot) {
                list.put(teamV2(t));
            }
        }
        return Reply.json(list);
    }

    /** get_countryteam/{lang}: the national teams (parseHotTeamv2Data). */
    private Reply countryTeams(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Team t : mSeed.teams.values()) {
            if (t.national) {
                list.put(teamV2(t));
            }
        }
        return Reply.json(list);
    }

    /** get_hotcompetition/{lang} (parseHotLeagueData). */
    private Reply hotCompetitions(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Competition c : mSeed.competitions.values()) {
            if (c.hot) {
                list.put(league(c));
            }
        }
        return Reply.json(list);
    }

    /** get_competitions/{areaId},{lang}: the competitions of a country (parseLeagueData). */
    private Reply competitions(Call call) throws JSONException {
        int areaId = call.fieldInt(0, -1);
        JSONArray list = new JSONArray();
        for (Competition c : mSeed.competitions.values()) {
            if (c.areaId == areaId) {
                list.put(league(c));
            }
        }
        return Reply.json(list);
    }

    /** get_teams_by_keyword/{q},{lang}: [{team_id, tla_name}] (parseSearchResult); tla_name carries the name shown. */
    private Reply teamsByKeyword(Call call) throws JSONException {
        String q = call.field(0).toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        if (!q.isEmpty()) {
            for (Team t : mSeed.teams.values()) {
                String names = (t.name + "|" + t.shortName + "|" + t.en + "|" + t.enShort + "|" + t.tla)
                        .toLowerCase(Locale.ROOT);
                if (names.contains(q)) {
                    JSONObject o = new JSONObject();
                    o.put("team_id", String.valueOf(t.id));
                    o.put("tla_name", t.name);
                    list.put(o);
                }
            }
        }
        return Reply.json(list);
    }

    // ---- competition pages -----------------------------------------------------------------

    /**
     * get_tables/{competitionId},competition,{lang}: season.round.resultstable[total, home, away]
     * computed from the played fixtures, last_rank being the place before the last gameweek
     * (parseCompetitionRank). A cup has no table: its round has no resultstable.
     */
    private Reply tables(Call call) throws JSONException {
        Competition c = mSeed.competitions.get(call.fieldInt(0, -1));
        JSONObject season = new JSONObject();
        JSONObject round = new JSONObject();
        if (c != null) {
            season.put("season_id", String.valueOf(c.seasonId));
            season.put("name", c.season);
            round.put("round_id", String.valueOf(c.roundId));
            round.put("name", c.round);
            if (c.league) {
                JSONArray tables = new JSONArray();
                for (String kind : new String[]{"total", "home", "away"}) {
                    Map<Integer, Integer> before = placesBeforeLastGameweek(c, kind);
                    JSONArray ranking = new JSONArray();
                    for (Seed.TableRow row : mSeed.table(c.id, kind, Integer.MAX_VALUE)) {
                        Area area = mSeed.countries.get(row.team.areaId);
                        JSONObject o = new JSONObject();
                        o.put("rank", String.valueOf(row.rank));
                        Integer last = before.get(row.team.id);
                        o.put("last_rank", last == null ? "" : String.valueOf(last));
                        o.put("team_id", String.valueOf(row.team.id));
                        o.put("club_name", row.team.name);
                        o.put("countrycode", area == null ? "" : area.code);
                        o.put("area_id", String.valueOf(row.team.areaId));
                        o.put("matches_total", String.valueOf(row.played));
                        o.put("matches_won", String.valueOf(row.won));
                        o.put("matches_draw", String.valueOf(row.drawn));
                        o.put("matches_lost", String.valueOf(row.lost));
                        o.put("goals_pro", String.valueOf(row.goalsFor));
                        o.put("goals_against", String.valueOf(row.goalsAgainst));
                        o.put("points", String.valueOf(row.points()));
                        ranking.put(o);
                    }
                    JSONObject table = new JSONObject();
                    table.put("type", kind);
                    table.put("ranking", ranking);
                    tables.put(table);
                }
                round.put("resultstable", tables);
            }
        }
        season.put("round", round);
        JSONObject o = new JSONObject();
        o.put("season", season);
        return Reply.json(o);
    }

    /** Team id -> place in the table of that kind without the latest played gameweek. */
    private Map<Integer, Integer> placesBeforeLastGameweek(Competition c, String kind) {
        int last = 0;
        for (Fixture f : mSeed.fixturesOf(c.id, null)) {
            if (f.played) {
                last = Math.max(last, f.gameweek);
            }
        }
        Map<Integer, Integer> places = new LinkedHashMap<Integer, Integer>();
        if (last > 1) {
            for (Seed.TableRow row : mSeed.table(c.id, kind, last - 1)) {
                places.put(row.team.id, row.rank);
            }
        }
        return places;
    }

    /**
     * get_player_statistics/{competitionId},competition,{lang}: season.{goals, assists, red_cards,
     * yellow_cards}.person[] ranked (parseTableStatics).
     */
    private Reply playerStatistics(Call call) throws JSONException {
        Competition c = mSeed.competitions.get(call.fieldInt(0, -1));
        JSONObject season = new JSONObject();
        if (c != null) {
            season.put("season_id", String.valueOf(c.seasonId));
            season.put("name", c.season);
            String[][] figures = {{"goals", "goals"}, {"assists", "assists"}, {"red_cards", "red"},
                    {"yellow_cards", "yellow"}};
            for (String[] figure : figures) {
                JSONArray persons = new JSONArray();
                for (Map.Entry<Player, Integer> e : mSeed.ranking(c.id, figure[1])) {
                    Player p = e.getKey();
                    JSONObject o = new JSONObject();
                    o.put("person_id", String.valueOf(p.id));
                    o.put("name", p.name);
                    o.put("team_id", String.valueOf(p.teamId));
                    o.put("team_name", mSeed.teamName(p.teamId));
                    o.put("count", String.valueOf(e.getValue()));
                    persons.put(o);
                }
                JSONObject o = new JSONObject();
                o.put("person", persons);
                season.put(figure[0], o);
            }
        }
        JSONObject o = new JSONObject();
        o.put("season", season);
        return Reply.json(o);
    }

    /**
     * get_transfers/{id},competition|team,{lang}. Competition: an array of persons, each with the
     * membership of the club joined and its transfer (parseCompetitionTransfers); team:
     * {transfer_in, transfer_out} (parseTransfersList).
     */
    private Reply transfers(Call call) throws JSONException {
        int id = call.fieldInt(0, -1);
        boolean byTeam = "team".equalsIgnoreCase(call.field(1));
        if (byTeam) {
            JSONArray in = new JSONArray();
            JSONArray out = new JSONArray();
            for (JSONObject t : mSeed.transfers) {
                if (t.getInt("to_team_id") == id) {
                    in.put(transfer(t));
                }
                if (t.getInt("from_team_id") == id) {
                    out.put(transfer(t));
                }
            }
            JSONObject o = new JSONObject();
            o.put("transfer_in", in);
            o.put("transfer_out", out);
            return Reply.json(o);
        }
        List<Team> teams = mSeed.teamsOf(id);
        JSONArray list = new JSONArray();
        for (JSONObject t : mSeed.transfers) {
            if (teams.contains(mSeed.team(t.getInt("to_team_id"))) || teams.contains(mSeed.team(t.getInt("from_team_id")))) {
                list.put(transfer(t));
            }
        }
        return Reply.json(list);
    }

    private JSONObject transfer(JSONObject t) throws JSONException {
        int personId = t.getInt("person_id");
        Player p = mSeed.players.get(personId);
        JSONObject move = new JSONObject();
        move.put("type", t.getString("type"));
        move.put("value", t.getString("value"));
        move.put("currency", t.getString("currency"));
        move.put("announced_date", DATE.format(mSeed.day(t.getInt("days"))));
        move.put("from_team_id", String.valueOf(t.getInt("from_team_id")));
        move.put("from_club_name", t.getString("from_club_name"));
        JSONObject membership = new JSONObject();
        membership.put("team_people_id", personId + "-" + t.getInt("to_team_id"));
        membership.put("team_id", String.valueOf(t.getInt("to_team_id")));
        membership.put("club_name", t.getString("to_club_name"));
        membership.put("transfer", move);
        JSONObject o = new JSONObject();
        o.put("person_id", String.valueOf(personId));
        o.put("name", p != null ? p.name : t.getString("name"));
        o.put("type", "player");
        o.put("position", p != null ? p.positionName() : t.getString("position"));
        o.put("nationality_id", String.valueOf(p != null ? mSeed.nationality(p).id : t.getInt("nationality_id")));
        o.put("membership", new JSONArray().put(membership));
        return o;
    }

    /**
     * get_trophies/{id},competition|team,{lang}. Competition: {"season":[{season_id, name,
     * trophy:{winner_*, runnerup_*}}]} (parseCompetitionTrophy); team: per competition the
     * titles and second places counted from the same records (parseTrophiesData).
     */
    private Reply trophies(Call call) throws JSONException {
        int id = call.fieldInt(0, -1);
        if ("team".equalsIgnoreCase(call.field(1))) {
            Map<Integer, int[]> counts = new LinkedHashMap<Integer, int[]>();
            for (JSONObject t : mSeed.trophies) {
                int place = t.getInt("winner") == id ? 0 : t.getInt("runnerup") == id ? 1 : -1;
                if (place >= 0) {
                    int comp = t.getInt("competition");
                    if (!counts.containsKey(comp)) {
                        counts.put(comp, new int[2]);
                    }
                    counts.get(comp)[place]++;
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
                Competition c = mSeed.competitions.get(e.getKey());
                JSONObject o = new JSONObject();
                o.put("competition_id", String.valueOf(c.id));
                o.put("name", c.name);
                o.put("type", "club");
                o.put("teamtype", "default");
                o.put("area_id", String.valueOf(c.areaId));
                o.put("area_name", mSeed.countryName(c.areaId));
                o.put("last_updated", STAMP.format(mSeed.today.atStartOfDay()));
                o.put("winner_count", String.valueOf(e.getValue()[0]));
                o.put("runnerup_count", String.valueOf(e.getValue()[1]));
                list.put(o);
            }
            return Reply.json(list);
        }
        JSONArray seasons = new JSONArray();
        for (JSONObject t : mSeed.trophies) {
            if (t.getInt("competition") != id) {
                continue;
            }
            Team winner = mSeed.team(t.getInt("winner"));
            Team runnerUp = mSeed.team(t.getInt("runnerup"));
            JSONObject trophy = new JSONObject();
            trophy.put("winner_team_id", String.valueOf(winner.id));
            trophy.put("winner_name", winner.name);
            trophy.put("winner_area", mSeed.countryName(winner.areaId));
            trophy.put("runnerup_team_id", String.valueOf(runnerUp.id));
            trophy.put("runnerup_name", runnerUp.name);
            trophy.put("runnerup_area", mSeed.countryName(runnerUp.areaId));
            JSONObject o = new JSONObject();
            o.put("season_id", String.valueOf(t.getInt("season_id")));
            o.put("name", t.getString("season"));
            o.put("trophy", trophy);
            seasons.put(o);
        }
        JSONObject o = new JSONObject();
        o.put("season", seasons);
        return Reply.json(o);
    }

    /**
     * get_simple_matches/{ids},competition|team|player,{lang}: the fixtures (in kickoff order) of
     * the competition, of the teams (ids joined with ', as FavoriteFragment2 sends them) or of the
     * player's team (parseScheduleList).
     */
    private Reply simpleMatches(Call call) throws JSONException {
        String kind = call.field(1).toLowerCase(Locale.ROOT);
        List<Integer> ids = Seed.ids(call.field(0));
        JSONArray list = new JSONArray();
        for (Fixture f : mSeed.fixturesOf(null, null)) {
            boolean wanted = false;
            for (int id : ids) {
                if ("competition".equals(kind)) {
                    wanted |= f.competitionId == id;
                } else if ("player".equals(kind)) {
                    Player p = mSeed.players.get(id);
                    wanted |= p != null && f.involves(p.teamId);
                } else {
                    wanted |= f.involves(id);
                }
            }
            if (wanted) {
                list.put(match(f));
            }
        }
        return Reply.json(list);
    }

    // ---- team pages ------------------------------------------------------------------------

    /** get_venues/{teamId},team,{lang}: the team's stadium (parseVenuesData); {} when it has none. */
    private Reply venues(Call call) throws JSONException {
        Team t = mSeed.team(call.fieldInt(0, -1));
        JSONObject o = new JSONObject();
        if (t != null && t.venue != null) {
            JSONObject v = t.venue;
            o.put("venue_id", String.valueOf(v.getInt("venue_id")));
            o.put("name", v.getString("name"));
            o.put("city", v.getString("city"));
            o.put("area_id", String.valueOf(t.areaId));
            o.put("area_name", mSeed.countryName(t.areaId));
            o.put("address", v.getString("address"));
            o.put("opened", v.getString("opened"));
            o.put("capacity", v.getString("capacity"));
            o.put("surface", v.getString("surface"));
            o.put("description", t.name + "主场");
            o.put("maps_geocode_latitude", String.valueOf(v.getDouble("lat")));
            o.put("maps_geocode_longitude", String.valueOf(v.getDouble("lng")));
        }
        return Reply.json(o);
    }

    /**
     * get_simple_career/{teamId},team,{lang}: the squad, each with one membership holding the
     * league season's figures (parsePlayersV2).
     */
    private Reply simpleCareer(Call call) throws JSONException {
        Team t = mSeed.team(call.fieldInt(0, -1));
        JSONArray list = new JSONArray();
        if (t != null) {
            Competition league = leagueOf(t);
            for (Player p : t.players) {
                JSONObject stats = new JSONObject();
                if (league != null) {
                    Seed.PlayerStats s = mSeed.playerStats(p, league.id);
                    stats.put("competition_id", String.valueOf(league.id));
                    stats.put("competition_name", league.name);
                    stats.put("season_id", String.valueOf(league.seasonId));
                    stats.put("season_name", league.season);
                    stats.put("appearances", String.valueOf(s.appearances));
                    stats.put("goals", String.valueOf(s.goals));
                    stats.put("penalty_goals", String.valueOf(s.penaltyGoals));
                    stats.put("substitute_in", String.valueOf(s.substituteIn));
                    stats.put("substitute_out", String.valueOf(s.substituteOut));
                    stats.put("subs_on_bench", String.valueOf(s.onBench));
                    stats.put("minutes_played", String.valueOf(s.minutes));
                    stats.put("yellow_cards", String.valueOf(s.yellowCards));
                    stats.put("red_cards", String.valueOf(s.redCards));
                }
                stats.put("shirtnumber", String.valueOf(p.number));
                JSONObject membership = new JSONObject();
                membership.put("team_people_id", p.id + "-" + t.id);
                membership.put("team_id", String.valueOf(t.id));
                membership.put("club_name", t.name);
                membership.put("team_type", "club");
                membership.put("start_date", joinedDate(p));
                membership.put("role", "player");
                membership.put("statistics", stats);
                JSONObject o = person(p);
                o.put("membership", membership);
                list.put(o);
            }
        }
        return Reply.json(list);
    }

    /**
     * get_team_statistics/{teamId},{lang}: win/draw/loss shares over the team's played fixtures,
     * overall, at home and away (parseTeamStatistics).
     */
    private Reply teamStatistics(Call call) throws JSONException {
        Team t = mSeed.team(call.fieldInt(0, -1));
        JSONObject o = new JSONObject();
        o.put("team_id", call.field(0));
        JSONArray data = new JSONArray();
        if (t != null) {
            Competition league = leagueOf(t);
            o.put("type", t.national ? "national" : "club");
            o.put("soccertype", "default");
            o.put("teamtype", "default");
            o.put("club_name", t.name);
            o.put("source", "赛点");
            if (league != null) {
                o.put("season_id", String.valueOf(league.seasonId));
                o.put("season_title", league.season);
                o.put("competition_id", String.valueOf(league.id));
                o.put("competition_title", league.name);
            }
            String[][] kinds = {{"all", "全部"}, {"home", "主场"}, {"away", "客场"}};
            for (String[] kind : kinds) {
                int matches = 0, won = 0, drawn = 0, lost = 0, cleanSheets = 0, scored = 0, conceded = 0;
                for (Fixture f : mSeed.fixturesOf(null, t.id)) {
                    boolean home = f.home == t.id;
                    if (!f.played || ("home".equals(kind[0]) && !home) || ("away".equals(kind[0]) && home)) {
                        continue;
                    }
                    int gf = home ? f.homeGoals() : f.awayGoals();
                    int ga = home ? f.awayGoals() : f.homeGoals();
                    matches++;
                    scored += gf;
                    conceded += ga;
                    won += gf > ga ? 1 : 0;
                    drawn += gf == ga ? 1 : 0;
                    lost += gf < ga ? 1 : 0;
                    cleanSheets += ga == 0 ? 1 : 0;
                }
                JSONObject row = new JSONObject();
                row.put("type", kind[1]);
                row.put("matches", String.valueOf(matches));
                row.put("won_percent", percent(won, matches));
                row.put("draw_percent", percent(drawn, matches));
                row.put("lost_percent", percent(lost, matches));
                row.put("clean_sheets", String.valueOf(cleanSheets));
                row.put("goals_strike_rate", rate(scored, matches));
                row.put("goals_concede_rate", rate(conceded, matches));
                data.put(row);
            }
        }
        o.put("data", data);
        return Reply.json(o);
    }

    private static String percent(int part, int whole) {
        return whole == 0 ? "0" : String.valueOf(Math.round(100.0 * part / whole));
    }

    private static String rate(int goals, int matches) {
        return matches == 0 ? "0" : String.format(Locale.ROOT, "%.2f", (double) goals / matches);
    }

    // ---- match pages -----------------------------------------------------------------------

    /**
     * get_match_formations/{matchId},{lang}: season.round.match with lineups.event[] of the
     * starting elevens and their pitch_position (parseLivePlayerPosition); no events before kickoff.
     */
    private Reply matchFormations(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        if (f == null) {
            return Reply.json(inSeason(null, null));
        }
        JSONArray events = new JSONArray();
        if (f.played) {
            int eventId = 1;
            for (int teamId : new int[]{f.home, f.away}) {
                for (Player p : mSeed.team(teamId).players) {
                    if (!p.starter()) {
                        continue;
                    }
                    JSONObject position = new JSONObject();
                    position.put("position_x", p.slotX);
                    position.put("position_y", p.slotY);
                    JSONObject o = new JSONObject();
                    o.put("event_id", String.valueOf(f.id * 100 + eventId++));
                    o.put("code", "L");
                    o.put("name", "首发");
                    o.put("person", p.name);
                    o.put("person_id", String.valueOf(p.id));
                    o.put("team_id", String.valueOf(teamId));
                    o.put("minute", "0");
                    o.put("minute_extra", "");
                    o.put("shirtnumber", String.valueOf(p.number));
                    o.put("last_updated", STAMP.format(f.kickoff));
                    o.put("pitch_position", position);
                    events.put(o);
                }
            }
        }
        JSONObject lineups = new JSONObject();
        lineups.put("event", events);
        JSONObject match = match(f);
        match.put("lineups", lineups);
        return Reply.json(inSeason(f, match));
    }

    /** get_head2head/{teamA},{teamB},{lang}: {"matches":{"match":[...]}} the played meetings, newest first. */
    private Reply headToHead(Call call) throws JSONException {
        int a = call.fieldInt(0, -1);
        int b = call.fieldInt(1, -1);
        List<Fixture> list = new ArrayList<Fixture>();
        for (Fixture f : mSeed.fixturesOf(null, a)) {
            if (f.played && f.involves(b) && a != b) {
                list.add(f);
            }
        }
        Collections.reverse(list);
        JSONArray matches = new JSONArray();
        for (Fixture f : list) {
            matches.put(match(f));
        }
        JSONObject inner = new JSONObject();
        inner.put("match", matches);
        JSONObject o = new JSONObject();
        o.put("matches", inner);
        return Reply.json(o);
    }

    /**
     * get_recent_5_match/{teamA},{teamB},{lang}: each team's last five played fixtures, newest
     * first, with winner W, D or L seen from that team (parseTeamGame5Schedule, LiveLayoutTap1).
     */
    private Reply recentMatches(Call call) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("team_a_match", recent(call.fieldInt(0, -1)));
        o.put("team_b_match", recent(call.fieldInt(1, -1)));
        return Reply.json(o);
    }

    private JSONArray recent(int teamId) throws JSONException {
        List<Fixture> played = new ArrayList<Fixture>();
        for (Fixture f : mSeed.fixturesOf(null, teamId)) {
            if (f.played) {
                played.add(f);
            }
        }
        Collections.reverse(played);
        JSONArray list = new JSONArray();
        for (Fixture f : played.subList(0, Math.min(5, played.size()))) {
            int mine = f.home == teamId ? f.homeGoals() : f.awayGoals();
            int theirs = f.home == teamId ? f.awayGoals() : f.homeGoals();
            JSONObject m = match(f);
            m.put("winner", mine > theirs ? "W" : mine == theirs ? "D" : "L");
            list.put(m);
        }
        return list;
    }

    /**
     * get_matches/{matchId},match,{lang}: season.round.match with goals.goal[].event[] in match
     * order; own goals carry the scorer's team (parseLiveEvent).
     */
    private Reply matches(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        if (f == null) {
            return Reply.json(inSeason(null, null));
        }
        JSONArray goals = new JSONArray();
        int eventId = 1;
        for (Event e : f.events) {
            if (!e.isGoal()) {
                continue;
            }
            Player p = mSeed.players.get(e.playerId);
            JSONObject event = new JSONObject();
            event.put("event_id", String.valueOf(f.id * 100 + 50 + eventId++));
            event.put("code", e.code);
            event.put("name", "OG".equals(e.code) ? "乌龙球" : "PG".equals(e.code) ? "点球" : "进球");
            event.put("person", p == null ? "" : p.name);
            event.put("person_id", String.valueOf(e.playerId));
            event.put("team_id", String.valueOf(e.teamId));
            event.put("minute", String.valueOf(e.minute));
            event.put("minute_extra", "");
            event.put("last_updated", STAMP.format(f.kickoff.plusMinutes(e.minute)));
            JSONObject goal = new JSONObject();
            goal.put("event", new JSONArray().put(event));
            goals.put(goal);
        }
        JSONObject goalsObject = new JSONObject();
        goalsObject.put("goal", goals);
        JSONObject match = match(f);
        match.put("goals", goalsObject);
        return Reply.json(inSeason(f, match));
    }

    /**
     * get_match_statistics/{matchId}[,match],{lang}: season.round.match with its fields
     * (parseScheduleV2Item, LiveActivity2) and data[] of {type, value_team_A, value_team_B}
     * (parseLiveSkillData, LiveLayoutTap1).
     */
    private Reply matchStatistics(Call call) throws JSONException {
        Fixture f = mSeed.fixtures.get(call.fieldInt(0, -1));
        if (f == null) {
            return Reply.json(inSeason(null, null));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, int[]> s : f.stats.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("type", s.getKey());
            o.put("value_team_A", String.valueOf(s.getValue()[0]));
            o.put("value_team_B", String.valueOf(s.getValue()[1]));
            data.put(o);
        }
        JSONObject match = match(f);
        match.put("data", data);
        return Reply.json(inSeason(f, match));
    }

    // ---- player pages ----------------------------------------------------------------------

    /**
     * get_career/{personId},player,{lang}: the person (parsePlayersV2Item) with membership[] whose
     * statistics[] hold one row per competition of the season (parsePlayerCarrer).
     */
    private Reply career(Call call) throws JSONException {
        Player p = mSeed.players.get(call.fieldInt(0, -1));
        if (p == null) {
            return Reply.json(new JSONObject());
        }
        Team t = mSeed.team(p.teamId);
        JSONArray statistics = new JSONArray();
        for (Competition c : mSeed.competitions.values()) {
            if (!mSeed.teamsOf(c.id).contains(t)) {
                continue;
            }
            Seed.PlayerStats s = mSeed.playerStats(p, c.id);
            if (!c.league && s.appearances == 0) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("competition_id", String.valueOf(c.id));
            row.put("competition_name", c.name);
            row.put("season_id", String.valueOf(c.seasonId));
            row.put("season_name", c.season);
            row.put("goals", String.valueOf(s.goals));
            row.put("yellow_cards", String.valueOf(s.yellowCards));
            row.put("shirtnumber", String.valueOf(p.number));
            row.put("minutes_played", String.valueOf(s.minutes));
            statistics.put(row);
        }
        JSONObject membership = new JSONObject();
        membership.put("team_people_id", p.id + "-" + t.id);
        membership.put("team_id", String.valueOf(t.id));
        membership.put("club_name", t.name);
        membership.put("start_date", joinedDate(p));
        membership.put("statistics", statistics);
        JSONObject o = person(p);
        o.put("membership", new JSONArray().put(membership));
        return Reply.json(o);
    }
}
