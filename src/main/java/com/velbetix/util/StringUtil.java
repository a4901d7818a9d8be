/*
 * Builds image addresses for users, competitions, teams and countries, and formats match scores
 * and dates for display. Competition logos are built here from an image base plus the id and
 * ".png". The other addresses come from Configuration or VelbetixHttpClient.
 */
package com.velbetix.util;

import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.ui.model.statistics.ScheduleV2;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringUtil {
    private static final String IMAGE_DATA_BASE = "http://img.example/data/";

    /**
     * The avatar address of a user, from the user id.
     */
    public static String getUserLogo(String objectId) {
        return Configuration.userLogoUrl(objectId);
    }

    public static String getCompetitionLogo(String competitionId) {
        // For example, competition "12" gives Configuration.url of the base plus "Competition/",
        // followed by "12.png".
        return Configuration.url(IMAGE_DATA_BASE + "Competition/") + competitionId + ".png";
    }

    public static String getTeamLogoUrl(String teamId) {
        return Configuration.teamLogoById(teamId);
    }

    public static String getCountryLogo(String countryId) {
        return VelbetixHttpClient.Url_country + countryId + ".png";
    }

    /**
     * The full-time score as "2 : 1", or "VS" while the match has no score.
     */
    public static String getFormatedScoreResultText(ScheduleV2 schedule) {
        // For example, fs_A "2" with fs_B "null" gives "VS", while "2" and "1" give "2 : 1".
        if (isEmptyValue(schedule.fs_A) || isEmptyValue(schedule.fs_B)) {
            return "VS";
        }
        return schedule.fs_A + " : " + schedule.fs_B;
    }

    /**
     * "2014-05-03" becomes "05月03日"; text that is not such a date (e.g. "日期未定") is returned as
     * it is, null stays null.
     */
    public static String getScheduleData(String displayDate) {
        if (displayDate == null) {
            return null;
        }
        try {
            // The parse reads only a leading date and is lenient, so "2014-05-03 19:00" gives
            // "05月03日" and "2014-13-01" rolls over to "01月01日".
            return new SimpleDateFormat("MM月dd日").format(
                    new SimpleDateFormat("yyyy-MM-dd").parse(displayDate));
        } catch (ParseException e) {
            return displayDate;
        }
    }

    // The parser stores a JSON null as the text "null".
    private static boolean isEmptyValue(String value) {
        return value == null || value.trim().length() == 0 || value.equals("null");
    }
}
