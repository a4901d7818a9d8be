/*
 * Builds every server address from fixed bases, rewriting the origin at call time when a system
 * property is set. The logo and web-service helpers append identifiers to those rewritten bases.
 * Properties are read on each call, so a change affects addresses built afterwards but not ones
 * other classes already keep in static fields.
 */
package com.velbetix.stack.utils;

/**
 * The one place that knows where the app's servers are. Every fixed web address of the app goes
 * through url(), and the XMPP server through xmppHost() and xmppPort(). With the Java system
 * property "velbetix.server" (for example "http://127.0.0.1:8999") the scheme, host and port of
 * each address are replaced by it and the path is kept; with "velbetix.xmpp" ("host:port") the
 * chat server moves. Without them the addresses stay as written.
 */
public class Configuration {
    private static final String PROPERTY_SERVER = "velbetix.server";
    private static final String PROPERTY_XMPP = "velbetix.xmpp";

    // old capitalised web services and the image hosts
    private static final String WS_BASE = "http://203.0.113.10:8999/";
    private static final String IMAGES_BASE = "http://images.example/VelbetixSWData/";
    private static final String AVATAR_BASE = "http://images.example/avatar/";
    private static final String DATA_TEAM_BASE = "http://img.example/data/Team/";

    /**
     * "http://203.0.113.10:8999/A/B/" gives "http://127.0.0.1:8999/A/B/" when velbetix.server is
     * "http://127.0.0.1:8999", and itself when the property is not set.
     */
    public static String url(String fixedAddress) {
        String server = System.getProperty(PROPERTY_SERVER);
        if (server == null || server.length() == 0) {
            return fixedAddress;
        }
        int hostStart = fixedAddress.indexOf("://") + 3;
        int pathStart = fixedAddress.indexOf('/', hostStart);
        if (pathStart < 0) {
            return server;
        }
        // The server value is used exactly as given, so one ending in "/" produces "//" before the
        // path.
        return server + fixedAddress.substring(pathStart);
    }

    public static String xmppHost(String def) {
        String xmpp = System.getProperty(PROPERTY_XMPP);
        if (xmpp == null || xmpp.length() == 0) {
            return def;
        }
        // Splits at the last colon, so "h:5222" gives "h", and a host that itself contains colons
        // keeps them.
        return xmpp.substring(0, xmpp.lastIndexOf(':'));
    }

    public static int xmppPort(int def) {
        String xmpp = System.getProperty(PROPERTY_XMPP);
        if (xmpp == null || xmpp.length() == 0) {
            return def;
        }
        // Everything after the last colon: "h:5222" gives 5222, and a non-numeric port throws
        // NumberFormatException.
        return Integer.parseInt(xmpp.substring(xmpp.lastIndexOf(':') + 1));
    }

    /**
     * Team logo from the logo file name the old API sends (for example "123.png"). A value that is
     * already a full address is returned unchanged.
     */
    public static String teamLogoUrl(String logo) {
        // A null logo skips this test and is appended as the text "null".
        if (logo != null && logo.startsWith("http")) {
            return logo;
        }
        return url(IMAGES_BASE + "Team/") + logo;
    }

    public static String playerLogoUrl(String portrait) {
        return url(IMAGES_BASE + "Player/") + portrait;
    }

    public static String userLogoUrl(String userId) {
        // The avatar name is the user id alone, always with ".jpg".
        return url(AVATAR_BASE) + userId + ".jpg";
    }

    public static String leagueLogoUrl(String league) {
        return url(IMAGES_BASE + "League/") + league + ".png";
    }

    /**
     * The small league icon, named like the other small logos of the image host ("<logo>.png-small").
     */
    public static String leagueMiniLogoUrl(String leagueENAlias) {
        return url(IMAGES_BASE + "League/") + leagueENAlias + ".png-small";
    }

    /**
     * Team logo by the team id of the new API, the same address JsonPkgParser gives Teamv2.logourl.
     */
    public static String teamLogoById(String teamId) {
        return url(DATA_TEAM_BASE) + teamId + ".png";
    }

    /**
     * Summary of one match: {"quizCount", "activityCount", "latestEvent":{...}}.
     */
    public static String matchUrl(int scheduleID) {
        return url(WS_BASE + "ScheduleWebService/GetMatchSummary/") + scheduleID;
    }

    /**
     * Teams of a league: {"LeagueAlias":..., "TeamList":[...]}.
     */
    public static String wsLeagueTeamsUrl(String leagueAlias) {
        return url(WS_BASE + "TeamWebService/GetLeagueTeams/") + leagueAlias;
    }

    /**
     * Fixtures of the followed teams in a month (1-12): {"currentScheduleList", "futureScheduleList",
     * "otherScheduleList", "passedScheduleList"}. teamIds is comma-joined, so the month is the last
     * field.
     */
    public static String wsScheduleListUrl(String teamIds, int month) {
        // With teamIds "5,9" and month 3, the last path part is "5,9,3".
        return url(WS_BASE + "ScheduleWebService/GetTeamsSchedulesByMonth/") + teamIds + "," + month;
    }

    /**
     * Team statistics of a match: {"MatchTeamStatsInfoList":[...]}.
     */
    public static String wsGetMatchTeamStatsInfo(int scheduleId, int homeTeamId) {
        // The two ids are joined by a comma, so the final segment reads like "812,45".
        return url(WS_BASE + "ScheduleWebService/GetMatchTeamStatsInfo/") + scheduleId + "," + homeTeamId;
    }

    /**
     * Player statistics of one team in a match: {"PlayerDatas":[...]}.
     */
    public static String wsGetMatchPlayerStatsTeam(int scheduleId, int teamId) {
        return url(WS_BASE + "ScheduleWebService/GetMatchPlayerStatsTeam/") + scheduleId + "," + teamId;
    }
}
