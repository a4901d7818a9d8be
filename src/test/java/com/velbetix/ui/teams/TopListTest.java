/*
 * Opens the top-lists screen from the sliding menu and checks its tabs. These are standings,
 * scorers and assists for the default league, plus the team and player pages that their rows open.
 * A league the server has nothing for shows the no-data text. openTopList builds the activity and
 * waits for the fragment, so each test starts from there.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.content;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.player.PlayerActivity;
import com.velbetix.ui.team.TeamFragment;
import com.velbetix.ui.toplist.TopListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopListTest {

    static {
        // Loads TestEnv and its SERVER before any test runs; the URL itself is discarded.
        TestEnv.SERVER.baseUrl();
    }

    private static MainActivity openTopList() {
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_allgames);
        waitUntil("top lists", () -> content(main) instanceof TopListFragment);
        return main;
    }

    @Test
    public void defaultLeagueStandingsScorersAssistsAndTheirRows() {
        MainActivity main = openTopList();
        // The default league's standings list national teams.
        waitUntil("standings", () -> screen(main).contains("中国") && screen(main).contains("日本"));

        main.findViewById(R.id.textview_toplist_scorer_list).performClick();
        waitUntil("scorers", () -> screen(main).contains("高天宇") && screen(main).contains("佐藤健"));
        tap(main, "高天宇");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The id travels as an int extra, and 0 is the default when it is missing, so a missing
        // extra also fails.
        assertEquals(20101, player.getIntExtra("playerId", 0));

        main.findViewById(R.id.textview_toplist_assists_list).performClick();
        // The assists list must not contain the top scorer, which also shows that the scorers list
        // was replaced.
        waitUntil("assists", () -> screen(main).contains("孟凡") && !screen(main).contains("高天宇"));

        // Back on the standings, the team's row opens that team's page with id 202.
        main.findViewById(R.id.textview_toplist_billboard).performClick();
        tap(main, "日本");
        waitUntil("team page", () -> content(main) instanceof TeamFragment);
        assertEquals(202, content(main).getArguments().getInt("teamId"));
        // The back button must return to the top-list fragment, as the wait checks.
        main.findViewById(R.id.imageview_actionbar_back_to_home).performClick();
        waitUntil("back to the top lists", () -> content(main) instanceof TopListFragment);
    }

    @Test
    public void aLeagueWithoutDataShowsTheNoDataText() {
        MainActivity main = openTopList();
        waitUntil("standings", () -> screen(main).contains("日本"));
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Switches the tab host to the league tagged EPL, for which the no-data text shows.
        tabs.setCurrentTabByTag("EPL");
        View noData = main.findViewById(R.id.textview_nodata);
        waitUntil("no data", () -> noData.isShown());
        // The earlier league's standings must be gone.
        assertTrue(screen(main), !screen(main).contains("日本"));
    }
}
