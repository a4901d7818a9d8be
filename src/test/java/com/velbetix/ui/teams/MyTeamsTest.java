/*
 * Robolectric tests of the my-teams screen against the TestEnv server. follow seeds the followed
 * teams, and startMain and menu open the screen. The tests then switch teams with the
 * imageview_myteam_selected views, wait for the pages inside layotu_scroll to refill, and check
 * both their text and the intents that tapped rows start. The pages are addressed by child index:
 * 1 holds fixtures, 4 transfers and 5 trophies. Pages are looked up once and reused across team
 * switches, so the checks show that the same views are refilled for each team.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.onScreen;
import static com.velbetix.TestEnv.openFirstTeamFound;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.content;
import static com.velbetix.ui.teams.Screens.follow;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.myteam.MyTeamFragment2;
import com.velbetix.ui.player.PlayerActivity2;
import com.velbetix.ui.team.TeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Year;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsTest {

    static {
        // The returned URL is discarded; the call runs once when the class loads, before any test.
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void sixPagesOfTheChosenTeamAndRowsOpenPlayerAndMatch() {
        // follow takes id and name pairs, three teams here, which the selected_1 to selected_3
        // views switch between.
        follow(101, "北京国安", 102, "上海申花", 202, "日本");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_myteams);
        // all six tabs show, and the last one can be tapped at once
        waitUntil("my teams", () -> main.findViewById(R.id.layout_tap) != null);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.layout_tap);
        // The last tab must be both created and on screen before it is clicked.
        waitUntil("six tabs on screen", () -> tabs.getChildCount() == 6 && onScreen(tabs.getChildAt(5)));
        tabs.getChildAt(5).performClick();
        // Selection is read from the resource id the tab's background drawable was created from.
        waitUntil("trophies tab selected", () -> shadowOf(tabs.getChildAt(5).getBackground()).getCreatedFromResId()
                == R.drawable.myteams_but_icon_cup_selected);
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.layotu_scroll);

        // Each text is waited for in turn, since the pages fill at different moments.
        for (String shown : new String[] {"工人体育场", "国安", "杨智远", "历史战绩", "何嘉乐", "球队荣誉", "中超联赛"}) {
            waitUntil(shown, () -> screen(main).contains(shown));
        }
        main.findViewById(R.id.imageview_myteam_selected_2).performClick();
        waitUntil("second team's venue", () -> screen(main).contains("虹口足球场") && screen(main).contains("马晓东"));
        // an age counts from this year (马晓东 was born in 1989)
        assertTrue(screen(main), screen(main).contains((Year.now().getValue() - 1989) + "岁"));
        // an outgoing player's row names the club he went to
        waitUntil("outgoing transfer", () -> findText(pages.getChildAt(4), "王海") != null);
        // The row holding the player's name lists, in order, the player and the club he moved to.
        assertEquals("[王海, 天津泰达]", texts((View) findText(pages.getChildAt(4), "王海").getParent()).toString());

        tap(main, "马晓东");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        assertEquals("马晓东", ((PlayersV2) player.getSerializableExtra("player")).name);

        // the first team's fixtures (北京国安 VS 广州恒大) may still be drawn: wait for the second team's
        View fixtures = pages.getChildAt(1);
        // The row must also name the second team; otherwise the first team's row, still drawn,
        // could be tapped.
        waitUntil("second team's fixtures", () -> findText(fixtures, "广州恒大") != null
                && texts((View) findText(fixtures, "广州恒大").getParent()).contains("上海申花"));
        tap(fixtures, "广州恒大");
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity2.class.getName(), match.getComponent().getClassName());
        ScheduleV2 schedule = (ScheduleV2) match.getSerializableExtra("schedule");
        // match_id is passed as the message so a failure shows the id actually received.
        assertTrue(schedule.match_id, schedule.match_id.equals("1003"));

        // a team with no transfers and no trophies shows none of the last team's
        View trophies = pages.getChildAt(5).findViewById(R.id.listview);
        // The trophies list is found once and reused after each switch, so the waits below check
        // that this same view is refilled.
        waitUntil("second team's trophies", () -> texts(trophies).contains("中国足协杯"));
        main.findViewById(R.id.imageview_myteam_selected_3).performClick();
        // The third team has no transfers, so the page shows only its placeholder text.
        waitUntil("no transfers", () -> texts(pages.getChildAt(4)).equals(List.of("暂时没有球员转会记录..")));
        waitUntil("no trophies", () -> texts(trophies).equals(List.of("没有相关数据统计", "赛事", "冠军", "亚军")));
        main.findViewById(R.id.imageview_myteam_selected_1).performClick();
        // startsWith is used because more trophy rows follow the first competition.
        waitUntil("first team's trophies", () -> texts(trophies).toString().startsWith("[球队荣誉, 赛事, 冠军, 亚军, 中超联赛"));
    }

    @Test
    public void aFixtureTappedJustAfterSwitchingTeamOpensNothingAndTheNewTeamsFixturesShow() {
        follow(101, "北京国安", 102, "上海申花");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_myteams);
        waitUntil("my teams", () -> main.findViewById(R.id.layotu_scroll) != null);
        ViewGroup fixtures = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layotu_scroll)).getChildAt(1)
                .findViewById(R.id.listview);
        waitUntil("first team's fixtures", () -> findText(fixtures, "山东鲁能") != null);
        View row = findText(fixtures, "山东鲁能");
        // Climbs from the text view to the list's direct child, the row whose click opens a match.
        while (row.getParent() != fixtures) {
            row = (View) row.getParent();
        }
        // the old row is still drawn when the team changes; tapping it opens no match
        main.findViewById(R.id.imageview_myteam_selected_2).performClick();
        row.performClick();
        // A null next intent means tapping the stale row started no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        waitUntil("second team's fixtures", () -> findText(fixtures, "山东鲁能") != null
                && texts((View) findText(fixtures, "山东鲁能").getParent()).contains("上海申花"));
    }

    @Test
    public void backFromATeamFoundBySearchShowsMyTeamsSixTabsAgain() {
        follow(101, "北京国安");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_myteams);
        waitUntil("my teams", () -> main.findViewById(R.id.layout_tap) != null);
        // The search that finds another team is reached from the opened menu.
        main.showMenu();
        openFirstTeamFound(main, "申花");
        waitUntil("team page", () -> content(main) instanceof TeamFragment);
        main.onBackPressed();
        // Both the fragment type and its resumed state are awaited, so the tab count is read only
        // after the fragment has resumed.
        waitUntil("my teams again", () -> content(main) instanceof MyTeamFragment2 && content(main).isResumed());
        assertEquals(6, ((ViewGroup) main.findViewById(R.id.layout_tap)).getChildCount());
    }
}
