/* Stand-in for Velbetix's backend web services (test and demo use): loads the seed under data/ and derives scores, tables and player figures from it. */
package com.velbetix.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sports seed (areas, competitions, teams with players and venues, fixtures with their events
 * and statistics, trophies, transfers), the content seed (quiz kinds, banners, news, products) and
 * the user seed, as read from data/*.json: first from the class path (data/&lt;file&gt;), else
 * from stubs/server/data/&lt;file&gt; under the working folder. One seed serves both the old
 * capitalised API and the new snake_case one. Fixture days count from the day the server starts,
 * so upcoming fixtures stay upcoming.
 */
class Seed {

    private static final String TAG = Seed.class.getSimpleName();

    /** When the seed was read; fixture, post and news times are counted from here. */
    final Instant started = Instant.now();
    final LocalDate today = LocalDate.now(ZoneOffset.UTC);

    final Map<Integer, Area> countries = new LinkedHashMap<Integer, Area>();
    final JSONArray areaGroups;
    final Map<Integer, Competition> competitions = new LinkedHashMap<Integer, Competition>();
    final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
    final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
    final Map<Integer, Fixture> fixtures = new LinkedHashMap<Integer, Fixture>();
    final List<JSONObject> trophies = new ArrayList<JSONObject>();
    final List<JSONObject> transfers = new ArrayList<JSONObject>();
    final List<JSONObject> quizTypes = new ArrayList<JSONObject>();
    final List<JSONObject> banners = new ArrayList<JSONObject>();
    final List<JSONObject> news = new ArrayList<JSONObject>();
    final List<JSONObject> products = new ArrayList<JSONObject>();
    /** users.json as read; Users, Activities and QuizCredit take their starting data from it. */
    final JSONObject userSeed;

    static class Area {
        int id;
        String code;
        String name;
        int continentId;
        String continent;
    }

    static class Competition {
        int id;
        String name;
        String shortName;
        String en;
        String alias;
        int areaId;
        boolean league;
        boolean hot;
        int seasonId;
        String season;
        int roundId;
        String round;
    }

    static class Team {
        int id;
        String name;
        String shortName;
        String en;
        String enShort;
        String tla;
        boolean national;
        int areaId;
        String city;
        String founded;
        String colors;
        boolean hot;
        JSONObject venue;
        final List<Player> players = new ArrayList<Player>();
    }

    static class Player {
        int id;
        int teamId;
        String name;
        String first;
        String last;
        int number;
        /** GK, DF, MF or FW. */
        String pos;
        /** Pitch place in the starting eleven, e.g. "D1" and "CR"; null for the bench. */
        String slotX;
        String slotY;
        String born;
        int height;
        int weight;
        String foot;

        boolean starter() {
            return slotX != null;
        }

        String positionName() {
            switch (pos) {
                case "GK":
                    return "守门员";
                case "DF":
                    return "后卫";
                case "MF":
                    return "中场";
                default:
                    return "前锋";
            }
        }

        String positionEn() {
            switch (pos) {
                case "GK":
                    return "Goalkeeper";
                case "DF":
                    return "Defender";
                case "MF":
                    return "Midfielder";
                default:
                    return "Forward";
            }
        }
    }

    static class Event {
        int minute;
        int teamId;
        int playerId;
        /** G, PG, OG (scored by playerId against his own team), YC, RC, SUB (playerId goes off). */
        String code;
        /** The assist for a goal, the player coming on for SUB, else 0. */
        int relatedId;

        boolean isGoal() {
            return "G".equals(code) || "PG".equals(code) || "OG".equals(code);
        }
    }

    static class Fixture {
        int id;
        int competitionId;
        int gameweek;
        LocalDateTime kickoff;
        int home;
        int away;
        boolean played;
        final List<Event> events = new ArrayList<Event>();
        /** type -> {home, away}, in seed order. */
        final Map<String, int[]> stats = new LinkedHashMap<String, int[]>();
        JSONObject quiz;

        long kickoffMillis() {
            return kickoff.toInstant(ZoneOffset.UTC).toEpochMilli();
        }

        boolean involves(int teamId) {
            return home == teamId || away == teamId;
        }

        /** Goals for the team scored up to and including the minute (own goals count for the other side). */
        int goals(int teamId, int upToMinute) {
            int goals = 0;
            for (Event e : events) {
                if (e.minute > upToMinute || !e.isGoal()) {
                    continue;
                }
                boolean forTeam = "OG".equals(e.code) ? e.teamId != teamId : e.teamId == teamId;
                if (forTeam) {
                    goals++;
                }
            }
            return goals;
        }

        int homeGoals() {
            return goals(home, 200);
        }

        int awayGoals() {
            return goals(away, 200);
        }

        /** "H", "D" or "A" for a played fixture, null otherwise. */
        String result() {
            if (!played) {
                return null;
            }
            int h = homeGoals();
            int a = awayGoals();
            return h > a ? "H" : h == a ? "D" : "A";
        }

        /** Minutes on the pitch; 0 when the player did not play. */
        int minutesPlayed(Player p) {
            if (!played || !involves(p.teamId)) {
                return 0;
            }
            int on = p.starter() ? 0 : -1;
            int off = 90;
            for (Event e : events) {
                if ("SUB".equals(e.code) && e.relatedId == p.id) {
                    on = e.minute;
                }
                if (("SUB".equals(e.code) || "RC".equals(e.code)) && e.playerId == p.id) {
                    off = e.minute;
                }
            }
            return on < 0 ? 0 : Math.max(off - on, 1);
        }

        boolean cameOn(Player p) {
            for (Event e : events) {
                if ("SUB".equals(e.code) && e.relatedId == p.id) {
                    return true;
                }
            }
            return false;
        }

        boolean wentOff(Player p) {
            for (Event e : events) {
                if ("SUB".equals(e.code) && e.playerId == p.id) {
                    return true;
                }
            }
            return false;
        }

        /** Counts the player's events of a code; code "GOALS" counts G and PG, "ASSISTS" assists. */
        int count(Player p, String code) {
            int n = 0;
            for (Event e : events) {
                if ("ASSISTS".equals(code)) {
                    if (e.relatedId == p.id && ("G".equals(e.code) || "PG".equals(e.code))) {
                        n++;
                    }
                } else if ("GOALS".equals(code)) {
                    if (e.playerId == p.id && ("G".equals(e.code) || "PG".equals(e.code))) {
                        n++;
                    }
                } else if (e.playerId == p.id && code.equals(e.code)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** A player's figures over a set of fixtures. */
    static class PlayerStats {
        int appearances;
        int goals;
        int penaltyGoals;
        int assists;
        int yellowCards;
        int redCards;
        int minutes;
        int substituteIn;
        int substituteOut;
        int onBench;
    }

    /** A team's row in a table. */
    static class TableRow {
        Team team;
        int played;
        int won;
        int drawn;
        int lost;
        int goalsFor;
        int goalsAgainst;
        int rank;

        int points() {
            return won * 3 + drawn;
        }
    }

    private Seed(JSONObject competitionsJson, JSONObject teamsJson, JSONObject fixturesJson, JSONObject contentJson,
                 JSONObject usersJson) throws JSONException {
        areaGroups = competitionsJson.getJSONArray("areas");
        for (JSONObject group : objects(areaGroups)) {
            for (JSONObject c : objects(group.getJSONArray("countries"))) {
                Area a = new Area();
                a.id = c.getInt("area_id");
                a.code = c.getString("countrycode");
                a.name = c.getString("name");
                a.continentId = group.getInt("id");
                a.continent = group.getString("name");
                countries.put(a.id, a);
            }
        }
        for (JSONObject c : objects(competitionsJson.getJSONArray("competitions"))) {
            Competition comp = new Competition();
            comp.id = c.getInt("id");
            comp.name = c.getString("name");
            comp.shortName = c.getString("short");
            comp.en = c.getString("en");
            comp.alias = c.getString("alias");
            comp.areaId = c.getInt("area_id");
            comp.league = "league".equals(c.getString("format"));
            comp.hot = c.optBoolean("hot");
            comp.seasonId = c.getInt("season_id");
            comp.season = today.getYear() + "赛季";
            comp.roundId = c.getInt("round_id");
            comp.round = c.getString("round");
            competitions.put(comp.id, comp);
        }
        for (JSONObject t : objects(competitionsJson.getJSONArray("trophies"))) {
            t.put("season", (today.getYear() - t.getInt("years_ago")) + "赛季");
            trophies.add(t);
        }
        transfers.addAll(objects(competitionsJson.getJSONArray("transfers")));

        for (JSONObject t : objects(teamsJson.getJSONArray("teams"))) {
            Team team = new Team();
            team.id = t.getInt("id");
            team.name = t.getString("name");
            team.shortName = t.getString("short");
            team.en = t.getString("en");
            team.enShort = t.getString("en_short");
            team.tla = t.getString("tla");
            team.national = "national".equals(t.getString("type"));
            team.areaId = t.getInt("area_id");
            team.city = t.getString("city");
            team.founded = t.getString("founded");
            team.colors = t.optString("colors", "");
            team.hot = t.optBoolean("hot");
            team.venue = t.optJSONObject("venue");
            for (JSONObject p : objects(t.getJSONArray("players"))) {
                Player player = new Player();
                player.id = p.getInt("id");
                player.teamId = team.id;
                player.name = p.getString("name");
                player.first = p.getString("first");
                player.last = p.getString("last");
                player.number = p.getInt("no");
                player.pos = p.getString("pos");
                if (!p.isNull("slot")) {
                    String[] slot = p.getString("slot").split("-");
                    player.slotX = slot[0];
                    player.slotY = slot[1];
                }
                player.born = p.getString("born");
                player.height = p.getInt("height");
                player.weight = p.getInt("weight");
                player.foot = p.getString("foot");
                team.players.add(player);
                players.put(player.id, player);
            }
            teams.put(team.id, team);
        }

        for (JSONObject f : objects(fixturesJson.getJSONArray("fixtures"))) {
            Fixture fixture = new Fixture();
            fixture.id = f.getInt("id");
            fixture.competitionId = f.getInt("competition");
            fixture.gameweek = f.getInt("gameweek");
            fixture.kickoff = LocalDateTime.of(today.plusDays(f.getInt("day")), LocalTime.parse(f.getString("time")));
            fixture.home = f.getInt("home");
            fixture.away = f.getInt("away");
            fixture.played = f.getBoolean("played");
            JSONArray events = f.optJSONArray("events");
            for (JSONObject e : objects(events == null ? new JSONArray() : events)) {
                Event event = new Event();
                event.minute = e.getInt("min");
                event.teamId = e.getInt("team");
                event.playerId = e.getInt("player");
                event.code = e.getString("code");
                event.relatedId = e.optInt("SUB".equals(event.code) ? "in" : "assist", 0);
                fixture.events.add(event);
            }
            JSONObject stats = f.optJSONObject("stats");
            if (stats != null) {
                JSONArray names = stats.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    JSONArray pair = stats.getJSONArray(names.getString(i));
                    fixture.stats.put(names.getString(i), new int[]{pair.getInt(0), pair.getInt(1)});
                }
            }
            fixture.quiz = f.optJSONObject("quiz");
            fixtures.put(fixture.id, fixture);
        }

        quizTypes.addAll(objects(contentJson.getJSONArray("quiz_types")));
        banners.addAll(objects(contentJson.getJSONArray("banners")));
        news.addAll(objects(contentJson.getJSONArray("news")));
        products.addAll(objects(contentJson.getJSONArray("products")));
        userSeed = usersJson;
    }

    static Seed load() {
        try {
            return new Seed(readJson("competitions.json"), readJson("teams.json"), readJson("fixtures.json"),
                    readJson("content.json"), readJson("users.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(TAG + ": the seed does not parse: " + e.getMessage(), e);
        }
    }

    /** data/&lt;file&gt; from the class path, else stubs/server/data/&lt;file&gt;. */
    static JSONObject readJson(String file) throws JSONException {
        try {
            InputStream in = Seed.class.getClassLoader().getResourceAsStream("data/" + file);
            if (in == null) {
                File onDisk = new File("stubs/server/data", file);
                if (!onDisk.isFile()) {
                    throw new IllegalStateException(TAG + ": seed file data/" + file
                            + " is neither on the class path nor under stubs/server/data");
                }
                in = new FileInputStream(onDisk);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // org.json skips the /* ... */ comment line each file starts with
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(TAG + ": cannot read seed file " + file, e);
        }
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Ids from one path field: "101", or several joined with ' as "101'102'103". */
    static List<Integer> ids(String field) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String s : field.split("'")) {
            int id = parseInt(s, Integer.MIN_VALUE);
            if (id != Integer.MIN_VALUE) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Seed time offsets (days, minutes) from the moment the server started. */
    Instant at(int days, int minutes) {
        return started.plusSeconds(days * 86400L + minutes * 60L);
    }

    LocalDate day(int days) {
        return today.plusDays(days);
    }

    Team team(int id) {
        return teams.get(id);
    }

    String teamName(int id) {
        Team t = teams.get(id);
        return t == null ? "" : t.name;
    }

    /** Fixtures in kickoff order, optionally only those of one competition, team or player. */
    List<Fixture> fixturesOf(Integer competitionId, Integer teamId) {
        List<Fixture> list = new ArrayList<Fixture>();
        for (Fixture f : fixtures.values()) {
            if (competitionId != null && f.competitionId != competitionId) {
                continue;
            }
            if (teamId != null && !f.involves(teamId)) {
                continue;
            }
            list.add(f);
        }
        Collections.sort(list, new Comparator<Fixture>() {
            @Override
            public int compare(Fixture a, Fixture b) {
                int c = a.kickoff.compareTo(b.kickoff);
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });
        return list;
    }

    /** The teams playing in a competition (those of its fixtures), in team id order. */
    List<Team> teamsOf(int competitionId) {
        List<Team> list = new ArrayList<Team>();
        for (Team t : teams.values()) {
            for (Fixture f : fixtures.values()) {
                if (f.competitionId == competitionId && f.involves(t.id)) {
                    list.add(t);
                    break;
                }
            }
        }
        return list;
    }

    /** The player's figures over the played fixtures of his team (of one competition, or all). */
    PlayerStats playerStats(Player p, Integer competitionId) {
        PlayerStats s = new PlayerStats();
        for (Fixture f : fixturesOf(competitionId, p.teamId)) {
            if (!f.played) {
                continue;
            }
            int minutes = f.minutesPlayed(p);
            if (minutes > 0) {
                s.appearances++;
                s.minutes += minutes;
            } else {
                s.onBench++;
            }
            if (f.cameOn(p)) {
                s.substituteIn++;
            }
            if (f.wentOff(p)) {
                s.substituteOut++;
            }
            s.goals += f.count(p, "GOALS");
            s.penaltyGoals += f.count(p, "PG");
            s.assists += f.count(p, "ASSISTS");
            s.yellowCards += f.count(p, "YC");
            s.redCards += f.count(p, "RC");
        }
        return s;
    }

    /**
     * The table of a competition from its played fixtures up to a gameweek: "total", "home" or
     * "away". Ordered by points, goal difference, goals scored, then team id; teams without a
     * played fixture of the competition are left out.
     */
    List<TableRow> table(int competitionId, String kind, int upToGameweek) {
        Map<Integer, TableRow> rows = new LinkedHashMap<Integer, TableRow>();
        for (Fixture f : fixturesOf(competitionId, null)) {
            if (!f.played || f.gameweek > upToGameweek) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                int teamId = side == 0 ? f.home : f.away;
                TableRow row = rows.get(teamId);
                if (row == null) {
                    row = new TableRow();
                    row.team = teams.get(teamId);
                    rows.put(teamId, row);
                }
                if (("home".equals(kind) && side != 0) || ("away".equals(kind) && side != 1)) {
                    continue;
                }
                int scored = side == 0 ? f.homeGoals() : f.awayGoals();
                int conceded = side == 0 ? f.awayGoals() : f.homeGoals();
                row.played++;
                row.goalsFor += scored;
                row.goalsAgainst += conceded;
                if (scored > conceded) {
                    row.won++;
                } else if (scored == conceded) {
                    row.drawn++;
                } else {
                    row.lost++;
                }
            }
        }
        List<TableRow> list = new ArrayList<TableRow>(rows.values());
        Collections.sort(list, new Comparator<TableRow>() {
            @Override
            public int compare(TableRow a, TableRow b) {
                int c = Integer.compare(b.points(), a.points());
                if (c == 0) {
                    c = Integer.compare(b.goalsFor - b.goalsAgainst, a.goalsFor - a.goalsAgainst);
                }
                if (c == 0) {
                    c = Integer.compare(b.goalsFor, a.goalsFor);
                }
                return c != 0 ? c : Integer.compare(a.team.id, b.team.id);
            }
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).rank = i + 1;
        }
        return list;
    }

    /** Players ranked by a figure over a competition ("goals", "assists", "yellow", "red"); zeros left out. */
    List<Map.Entry<Player, Integer>> ranking(int competitionId, String figure) {
        List<Map.Entry<Player, Integer>> list = new ArrayList<Map.Entry<Player, Integer>>();
        for (Player p : players.values()) {
            PlayerStats s = playerStats(p, competitionId);
            int value;
            switch (figure) {
                case "goals":
                    value = s.goals;
                    break;
                case "assists":
                    value = s.assists;
                    break;
                case "yellow":
                    value = s.yellowCards;
                    break;
                default:
                    value = s.redCards;
                    break;
            }
            if (value > 0) {
                list.add(new java.util.AbstractMap.SimpleEntry<Player, Integer>(p, value));
            }
        }
        Collections.sort(list, new Comparator<Map.Entry<Player, Integer>>() {
            @Override
            public int compare(Map.Entry<Player, Integer> a, Map.Entry<Player, Integer> b) {
                int c = Integer.compare(b.getValue(), a.getValue());
                return c != 0 ? c : Integer.compare(a.getKey().id, b.getKey().id);
            }
        });
        return list;
    }

    /** Whole years between the birth date and today. */
    int age(Player p) {
        LocalDate born = LocalDate.parse(p.born);
        return java.time.Period.between(born, today).getYears();
    }

    String countryName(int areaId) {
        Area a = countries.get(areaId);
        return a == null ? "" : a.name;
    }

    /** The player's nationality: the country of his club (all seed players are Chinese). */
    Area nationality(Player p) {
        Team t = teams.get(p.teamId);
        return countries.get(t == null ? 48 : t.areaId);
    }
}
