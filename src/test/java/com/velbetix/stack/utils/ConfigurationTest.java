package com.velbetix.stack.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetix.TestEnv;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void everyAddressGoesThroughTheServerSettingWithItsPathKept() throws IllegalAccessException {
        String base = TestEnv.SERVER.baseUrl();
        List<String> urls = new ArrayList<String>();
        for (Field field : VelbetixHttpClient.class.getFields()) {
            // the folder constants are local paths
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                    && !field.getName().contains("PATH") && !field.getName().startsWith("FOLDER")) {
                urls.add((String) field.get(null));
            }
        }
        urls.addAll(Arrays.asList(VelbetixHttpClient.getSignUrl(), Configuration.teamLogoUrl("1.png"),
                Configuration.playerLogoUrl("2.png"), Configuration.userLogoUrl("u"), Configuration.leagueLogoUrl("CSL"),
                Configuration.leagueMiniLogoUrl("CSL"), Configuration.teamLogoById("101"), Configuration.matchUrl(1),
                Configuration.wsLeagueTeamsUrl("CSL"), Configuration.wsScheduleListUrl("101,102", 5),
                Configuration.wsGetMatchTeamStatsInfo(1, 101), Configuration.wsGetMatchPlayerStatsTeam(1, 101),
                StringUtil.getUserLogo("u"), StringUtil.getCompetitionLogo("1"), StringUtil.getTeamLogoUrl("101"),
                StringUtil.getCountryLogo("48")));
        assertTrue(urls.size() > 40);
        for (String url : urls) {
            assertTrue(url, url.startsWith(base + "/"));
        }
        assertEquals(base + "/newswebservice/get_areas/", VelbetixHttpClient.Url_get_areas);
        assertEquals(base + "/userwebservice/signup", VelbetixHttpClient.getSignUrl());
        assertEquals(base + "/TeamWebService/GetLeagueTeams/CSL", Configuration.wsLeagueTeamsUrl("CSL"));
        // a full address the server sends is not moved
        assertEquals("http://cdn.example/1.png", Configuration.teamLogoUrl("http://cdn.example/1.png"));

        String xmpp = System.getProperty("velbetix.xmpp");
        assertEquals(xmpp, Configuration.xmppHost("203.0.113.10") + ":" + Configuration.xmppPort(5222));
        System.clearProperty("velbetix.server");
        try {
            assertEquals("http://203.0.113.10:8999/A/B/", Configuration.url("http://203.0.113.10:8999/A/B/"));
        } finally {
            System.setProperty("velbetix.server", base);
        }
    }
}
