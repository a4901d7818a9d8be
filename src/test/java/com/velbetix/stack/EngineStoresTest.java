package com.velbetix.stack;

import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.myteamselection.MyTeamSelectionFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineStoresTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Before
    public void freshDatabases() {
        TestEnv.freshDatabases();
    }

    @Test
    public void cacheAndConfigurationKeepValuesAcrossEngineInstances() {
        Engine.getInstance().getFileBasedCacheService().save("push_score", "false");
        Engine.getInstance().getVelbetixConfigurationService().putString("followed_team", "[]", true);

        // a new process: the engine's services are made anew and read back what was stored
        VelbetixEngine.initialize();
        VelbetixEngine engine = new Engine();
        assertEquals("false", engine.getFileBasedCacheService().load("push_score"));
        assertEquals("[]", engine.getVelbetixConfigurationService().getString("followed_team", "none"));
        assertNull(engine.getFileBasedCacheService().load("cid"));
        assertEquals("none", engine.getVelbetixConfigurationService().getString("other", "none"));
    }

    private static Team team(int id) {
        Team team = new Team();
        team.teamID = id;
        team.teamCNName = "球队" + id;
        return team;
    }

    @Test
    public void followedTeamsAreWhatTeamSelectionStores() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("team selection", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame) instanceof MyTeamSelectionFragment2);
        MyTeamSelectionFragment2 selection = (MyTeamSelectionFragment2) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame);
        assertFalse(Engine.isFollowedTeamBefore());
        assertEquals("", Engine.wsParamFollowedTeamIds());

        selection.selectTeam(team(101));
        selection.selectTeam(team(203));
        assertTrue(Engine.isFollowedTeamBefore());
        assertEquals("101,203", Engine.wsParamFollowedTeamIds());
        assertEquals("101'203", Engine.wsParamFollowedTeamIds2());

        // deselecting every team stores an empty list, which counts as none followed
        selection.deSelectTeam(team(101));
        selection.deSelectTeam(team(203));
        assertFalse(Engine.isFollowedTeamBefore());
        assertEquals("", Engine.wsParamFollowedTeamIds());
    }
}
