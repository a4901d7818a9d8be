/*
 * Follows one team so that the app opens past team selection. It then searches for team 101 from
 * the sliding menu and checks its team page. The fixtures tab starts StatsActivity with the game
 * as JSON, and the players tab starts PlayerActivity with the player as JSON.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.content;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.follow;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.player.PlayerActivity;
import com.velbetix.ui.stats.StatsActivity;
import com.velbetix.ui.team.Player;
import com.velbetix.ui.team.TeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamPageTest {

    static {
        // Loads TestEnv and its SERVER before any test runs; the URL itself is discarded.
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void searchedTeamShowsFixturesAndSquadWhoseRowsOpenMatchAndPlayer() {
        follow(104, "山东鲁能");
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.sliding_menu_search_input)).setText("国安");
        // The query is typed before the menu opens, so the search button's click uses it.
        menu(main, R.id.sliding_menu_search_button);
        tap(main.findViewById(R.id.sliding_menu_search_list), "北京国安");
        waitUntil("team page", () -> content(main) instanceof TeamFragment);
        // The team page gets the chosen team's id as its teamId argument.
        assertEquals(101, content(main).getArguments().getInt("teamId"));

        waitUntil("fixtures", () -> screen(main).contains("第3轮") && screen(main).contains("2 : 1"));
        tap(main.findViewById(R.id.listview_myteam), "VS");
        Intent match = shadowOf(main).getNextStartedActivity();
        // From the team page, a fixture opens StatsActivity, not the LiveActivity2 that the feed
        // opens.
        assertEquals(StatsActivity.class.getName(), match.getComponent().getClassName());
        // The game travels as a JSON string and is parsed back with the app's Gson to read its
        // scheduleID.
        assertEquals(1005, Engine.getGson().fromJson(match.getStringExtra("game"), Game.class).scheduleID);

        main.findViewById(R.id.textview_myteam_player).performClick();
        waitUntil("squad", () -> findText(main.getWindow().getDecorView(), "杨智远") != null);
        String row = texts((View) findText(main.getWindow().getDecorView(), "杨智远").getParent()).toString();
        // The age is matched as any digits, so the expected row does not change with the current
        // year.
        assertTrue(row, row.matches("\\[杨智远, 英文名:Zhiyuan Yang, 年龄:\\d+ 国籍:中国, 位置:守门员]"));
        tap(main, "杨智远");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("10101", Engine.getGson().fromJson(player.getStringExtra("player"), Player.class).playerID);
    }
}
