/*
 * Checks the followed-teams feed of MainActivity under Robolectric. Teams are stored as followed
 * before the activity is built. Each test then waits for fixtures, news or the banner to appear
 * and checks what a tap starts by reading the next intent from the activity's shadow. Shared steps
 * come from Screens, and the waiting and text lookups come from TestEnv. Nothing is asserted until
 * the awaited text is on screen.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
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
import android.widget.ListView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.NewsPageActivity;
import com.velbetix.ui.fragments.FavoriteFragment2;
import com.velbetix.ui.gambling.GamblingFragment;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.statistics.ScheduleV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.taptwo.android.widget.ViewFlow;

import java.util.function.BooleanSupplier;

/**
 * A 1600dp-tall screen lets the lists lay out more rows at once, so texts further down can be
 * found and tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GameFeedsTest {

    static {
        // Reading the base URL loads TestEnv and its SERVER before any test builds an activity;
        // the value itself is discarded.
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void fixturesBannerAndNewsOfTheFollowedTeams() {
        // Following is stored before startMain, so the activity opens on the feed fragment rather
        // than on team selection.
        follow(101, "北京国安", 103, "广州恒大");
        MainActivity main = startMain();
        assertTrue(content(main) instanceof FavoriteFragment2);

        // Polls until round 3, an unplayed fixture shown as VS and a played one scored 2 : 1 are
        // all on screen together.
        waitUntil("fixtures", () -> screen(main).contains("第3轮") && screen(main).contains("VS")
                && screen(main).contains("2 : 1"));
        assertTrue(screen(main), !screen(main).contains("第4轮"));
        tap(main.findViewById(R.id.favshcedule_list), "VS");
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // tap just before it started.
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity2.class.getName(), match.getComponent().getClassName());
        assertEquals("1005", ((ScheduleV2) match.getSerializableExtra("schedule")).match_id);

        showNews(main, () -> findText(main.getWindow().getDecorView(), "国安备战第三轮，周末工体迎战恒大") != null);
        tap(main, "国安备战第三轮，周末工体迎战恒大");
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("url"), news.getStringExtra("url").endsWith("/news/n3.html"));

        ViewFlow banner = (ViewFlow) main.findViewById(R.id.viewflow);
        waitUntil("banner", () -> banner.isShown() && banner.getSelectedView() != null);
        // the banner's picture fills its frame
        waitUntil("banner laid out", () -> banner.getHeight() > 0);
        assertEquals(banner.getHeight(), banner.getSelectedView().findViewById(R.id.img).getHeight());
        // Page 0 is the banner linked to match 1005, which the click below expects as its match_id
        // extra.
        banner.setSelection(0);
        banner.getSelectedView().findViewById(R.id.img).performClick();
        assertEquals("1005", shadowOf(main).getNextStartedActivity().getSerializableExtra("match_id"));
        // the strip loops: its fourth page is the second banner again
        banner.performItemClick(banner.getSelectedView(), 3, 3);
        waitUntil("quiz", () -> content(main) instanceof GamblingFragment);
        assertEquals(1006, content(main).getArguments().getInt("scheduleId"));
    }

    @Test
    public void comingBackToTheFeedsListsEachFixtureAndNewsOnce() {
        follow(104, "山东鲁能");
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.favshcedule_list);
        // The list is taken as fully loaded once no footer view is left.
        waitUntil("fixtures", () -> list.getFooterViewsCount() == 0);
        menu(main, R.id.sliding_menu_myteams);
        waitUntil("my teams", () -> !(content(main) instanceof FavoriteFragment2));
        menu(main, R.id.sliding_menu_gamesfeed);
        waitUntil("feeds again", () -> main.findViewById(R.id.favshcedule_list) != null);
        ListView again = (ListView) main.findViewById(R.id.favshcedule_list);
        waitUntil("fixtures again", () -> again.getFooterViewsCount() == 0);
        // Three rows means that coming back did not add the fixtures a second time.
        assertEquals(3, rows(again));
        showNews(main, () -> screen(main).contains("足协杯第四轮前瞻：申花主场对阵鲁能"));
        // The same list view now shows the two news rows instead of the fixtures.
        assertEquals(2, rows(again));
    }

    /** The news tab shows the news loaded so far, so it is chosen again until they show. */
    private static void showNews(MainActivity main, BooleanSupplier shown) {
        // The check runs before the click, so no click happens once the news is shown; every
        // failed poll clicks the switch once more.
        waitUntil("news", () -> {
            if (shown.getAsBoolean()) {
                return true;
            }
            main.findViewById(R.id.switch_news).performClick();
            return false;
        });
    }

    private static int rows(ListView list) {
        // Counts adapter rows only: 5 items with one header and one footer give 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
