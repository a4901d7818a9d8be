/*
 * Checks the competitions screen: with team 101 followed, the hot leagues show, tapping a country
 * expands its group and collapses the first, and a league opens its detail screen with the right
 * id and content. The h1600dp qualifier gives the screen 1600dp of height, so more list rows are
 * laid out at once.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.content;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.follow;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.competition.ActivityCompetitionDetail;
import com.velbetix.ui.competition.CompetitionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CompetitionTest {

    static {
        // Runs once when the class loads, before any test.
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void hotLeaguesThenACountrysLeagueOpensItsFiveTabs() {
        // The team is followed before the main activity starts.
        follow(101, "北京国安");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_competition);
        waitUntil("competitions", () -> content(main) instanceof CompetitionFragment);
        waitUntil("hot leagues open", () -> screen(main).contains("中国足协杯"));

        ExpandableListView groups = (ExpandableListView) ((ViewGroup) main.findViewById(R.id.layout_group)).getChildAt(0);
        tap(main, "中国");
        // Only group 1 may be open after the tap, and group 0 must have collapsed.
        waitUntil("china's leagues", () -> groups.isGroupExpanded(1) && !groups.isGroupExpanded(0)
                && screen(main).contains("中超联赛"));
        tap(main, "中超联赛");
        ActivityCompetitionDetail detail = startNext(main);
        // The league id arrives as the string "51".
        assertEquals("51", detail.getIntent().getStringExtra("competitionid"));
        for (String shown : new String[] {"上海申花", "联赛积分榜", "射手榜", "陈博文", "黄牌", "何嘉乐", "2025赛季"}) {
            // Each text is awaited separately, since the tabs fill in asynchronously.
            waitUntil(shown, () -> screen(detail).contains(shown));
        }
    }
}
