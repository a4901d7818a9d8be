/*
 * Checks that JSON with capitalised keys, such as TeamID or HomeCNAlias, fills model fields whose
 * names start lower-case. Both paths are covered: Team.teamsFromJson reading a TeamList array, and
 * UncapitalJsonAdapter.fromJson mapping an object straight into Game.
 */
package com.velbetix.ui.model;

import static org.junit.Assert.assertEquals;

import com.velbetix.TestEnv;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UncapitalJsonAdapterTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void capitalisedKeysFillTheModel() throws JSONException {
        // A TeamList array holding one team must yield a list of exactly one Team.
        List<Team> teams = Team.teamsFromJson(new JSONObject("{\"TeamList\":[{\"TeamID\":101,"
                + "\"LogoUrl\":\"101.png\",\"TeamCNAlias\":\"国安\",\"TeamENName\":\"Beijing Guoan\"}]}"));
        assertEquals(1, teams.size());
        assertEquals(101, teams.get(0).teamID);
        assertEquals("101.png", teams.get(0).logoUrl);
        assertEquals("国安", teams.get(0).teamCNAlias);
        assertEquals("Beijing Guoan", teams.get(0).teamENName);

        // Keys absent from the JSON are simply left unset on the Game.
        Game game = UncapitalJsonAdapter.fromJson("{\"HomeCNAlias\":\"申花\",\"HomeSLogo\":\"s.png\"}", Game.class);
        assertEquals("申花", game.homeCNAlias);
        assertEquals("s.png", game.homeSLogo);
    }
}
