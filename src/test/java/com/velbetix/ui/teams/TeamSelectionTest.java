/*
 * Checks team selection, both from a fresh start and from my teams. Followed ids are read through
 * Engine.wsParamFollowedTeamIds, which gives them comma-joined in the order they were added. The
 * first test also checks that submitting registers the same ids with the test server's push
 * installation. The second checks that at most five teams can be followed.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.content;
import static com.velbetix.ui.teams.Screens.follow;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.myteam.MyTeamFragment2;
import com.velbetix.ui.myteamselection.MyTeamSelectionFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamSelectionTest {

    static {
        // Loads TestEnv and its SERVER before any test runs; the URL itself is discarded.
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void pickHotLeagueAndNationalTeamsThenSubmitOpensMyTeamsAndTheirFeeds() {
        MainActivity main = startMain();
        // With nothing followed, the app opens on team selection.
        assertTrue(content(main) instanceof MyTeamSelectionFragment2);
        // OK with no team picked stays on the selection
        main.findViewById(R.id.myteamselection_action_bar_submit).performClick();
        waitUntil("selection again", () -> content(main) instanceof MyTeamSelectionFragment2);

        // Of these taps, only three follow a team, giving 101, 104 and 202 in tap order; the
        // others move between lists.
        tap(main, "北京国安");
        tap(main, "中国");
        tap(main, "中超联赛");
        tap(main, "山东鲁能");
        tap(main, "国家/地区");
        tap(main.findViewById(R.id.team_listview), "日本");
        waitUntil("three teams stored", () -> Engine.wsParamFollowedTeamIds().equals("101,104,202"));

        main.findViewById(R.id.myteamselection_action_bar_submit).performClick();
        waitUntil("my teams", () -> content(main) instanceof MyTeamFragment2);

        // The push registration is looked up by the cid that the app keeps in its file cache.
        String cid = Engine.getInstance().getFileBasedCacheService().load("cid");
        // Waits until the installation exists and carries the same three ids in the same order.
        waitUntil("push set up", () -> TestEnv.SERVER.installation(cid) != null
                && "101,104,202".equals(installationTeams(cid)));

        menu(main, R.id.sliding_menu_gamesfeed);
        waitUntil("the chosen teams' fixtures", () -> screen(main).contains("北京国安 | 2 : 1 | 上海申花"));
    }

    @Test
    public void sixthTeamIsRefusedAndTappingASlotRemovesItsTeam() {
        // Five followed teams fill every slot, so the sixth pick below is refused.
        follow(101, "北京国安", 102, "上海申花", 103, "广州恒大", 104, "山东鲁能", 201, "中国");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_myteams);
        waitUntil("my teams", () -> content(main) instanceof MyTeamFragment2);
        main.findViewById(R.id.imageview_actionbar_single_title_icon_on_right).performClick();
        waitUntil("team selection", () -> content(main) instanceof MyTeamSelectionFragment2);

        tap(main, "国家/地区");
        tap(main.findViewById(R.id.team_listview), "日本");
        waitUntil("limit toast", () -> "最多只能关注5个球队哦..".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the stored ids unchanged.
        assertEquals("101,102,103,104,201", Engine.wsParamFollowedTeamIds());

        // Clicking slot 2 unfollows 102, so 101,102,103,104,201 becomes 101,103,104,201 and the
        // slot's tag is cleared.
        main.findViewById(R.id.imageview_selected_team2).performClick();
        assertEquals("101,103,104,201", Engine.wsParamFollowedTeamIds());
        assertNull(main.findViewById(R.id.imageview_selected_team2).getTag());

        tap(main.findViewById(R.id.team_listview), "日本");
        // The freed slot is refilled, yet the new id 202 goes to the end of the list, not to
        // position 2.
        waitUntil("freed slot refilled", () -> main.findViewById(R.id.imageview_selected_team2).getTag() != null);
        assertEquals("101,103,104,201,202", Engine.wsParamFollowedTeamIds());
    }

    private static String installationTeams(String cid) {
        // Any exception while reading gives null, so the wait above polls again instead of
        // failing.
        try {
            return TestEnv.SERVER.installation(cid).getString("team_ids");
        } catch (Exception e) {
            return null;
        }
    }
}
