/*
 * Exercises the match centre (StatsActivity) reached from fixture rows on team 101's page, along
 * with the screens it opens. Fixtures are chosen by the result text shown on their row ("2 : 1"
 * for a played match, "VS" for one not started). The page helper taps one of the four tabs, then
 * finds the pager's fragment by the tag FragmentPagerAdapter gives it, so a test can only read
 * pages the pager has created. Icons are compared by the drawable resource they were created from,
 * and texts are matched as lists of separate strings or as whole-screen strings.
 */
package com.velbetix.ui.stats;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.MatchTimeLineActivity2;
import com.velbetix.ui.gambling.GamblingFragment;
import com.velbetix.ui.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The match centre (StatsActivity) as a fixture row of a team page opens it, and PlayerActivity from its players page. */
@RunWith(RobolectricTestRunner.class)
public class MatchCentreTest {

    static {
        // Runs once when the class loads, before any test.
        TestEnv.SERVER.baseUrl();
    }

    /** Opens 北京国安's team page as the app does and taps the fixture row showing the result. */
    private static StatsActivity openFixture(MainActivity main, String result) {
        main.onTeamSelected(101, "北京国安");
        View root = main.getWindow().getDecorView();
        // The fixture list fills in asynchronously, so the result text is polled for.
        waitUntil("fixture " + result, () -> findText(root, result) != null);
        row(findText(root, result)).performClick();
        // Returns the activity started by the row's click listener.
        return startNext(main);
    }

    /** The nearest view at or above the given one that listens for clicks (a row, a player cell). */
    private static View row(View view) {
        // The view must have an ancestor with a click listener; the loop has no other exit.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a page's tab and answers the view of the fragment the pager shows there. */
    private static View page(StatsActivity stats, int index) {
        // The index picks one of the four tab ids, so it must be 0 to 3.
        stats.findViewById(new int[] {R.id.stats_tab1, R.id.stats_tab2, R.id.stats_tab3, R.id.stats_tab4}[index])
                .performClick();
        // The tag FragmentPagerAdapter uses, built from the pager's id and the page index.
        String tag = "android:switcher:" + R.id.stats_viewpager + ":" + index;
        // Both the fragment and its view must exist before the page can be read.
        waitUntil("page " + index, () -> fragment(stats, tag) != null && fragment(stats, tag).getView() != null);
        return fragment(stats, tag).getView();
    }

    private static Fragment fragment(StatsActivity stats, String tag) {
        return stats.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int icon(View row, int id) {
        ImageView image = (ImageView) row.findViewById(id);
        // Returns the resource id the shown drawable was created from, or 0 when the image is not
        // visible, so a hidden icon never matches an expected drawable.
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void playedMatchShowsEventsPlayersStatisticsFormationAndComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatsActivity stats = openFixture(main, "2 : 1");

        View live = page(stats, 0);
        waitUntil("live events", () -> texts(live).contains("梁思成"));
        // A goal icon in the home column for 陈博文's event row.
        assertEquals(R.drawable.mainhome_live_livein_ic_goal,
                icon(parentRow(findText(live, "陈博文")), R.id.live_imageview_home_event_picture));
        // A yellow card in the visitors' column for 梁思成.
        assertEquals(R.drawable.mainhome_live_livein_ic_yellowcard,
                icon(parentRow(findText(live, "梁思成")), R.id.live_imageview_visit_event_picture));

        View players = page(stats, 1);
        waitUntil("both squads", () -> texts(players).contains("杨智远") && texts(players).contains("马晓东"));

        View statistics = page(stats, 2);
        waitUntil("statistics and the forwards", () -> texts(statistics).contains("控球率")
                && texts(statistics).contains("许鹏飞") && texts(statistics).contains("陈博文"));
        // The list's toString joins entries with ", ", so this finds the label next to its two
        // values, 54 then 46.
        assertTrue(texts(statistics).toString(), texts(statistics).toString().contains("控球率, 54, 46"));
        row(findText(statistics, "许鹏飞")).performClick();
        // Tapping a forward in statistics opens a full formation screen listing both squads.
        Activity full = startNext(stats);
        waitUntil("full formation", () -> screen(full).contains("马晓东") && screen(full).contains("杨智远"));

        View formation = page(stats, 3);
        waitUntil("formation", () -> findText(formation, "许鹏飞") != null);
        // the shirt number sits beside the name
        ((ViewGroup) findText(formation, "许鹏飞").getParent()).getChildAt(0).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup must hold exactly these three texts in this order.
        assertEquals("[35, 前锋, 中国]", texts(popup).toString());

        waitUntil("comment ticker", () -> screen(stats).contains("国安主场2比1拿下申花"));
        row(findText(stats.getWindow().getDecorView(), "国安主场2比1拿下申花，开门红！[得意]")).performClick();
        Intent timeline = shadowOf(stats).getNextStartedActivity();
        assertEquals(MatchTimeLineActivity2.class.getName(), timeline.getComponent().getClassName());
        // The schedule id is passed as a string extra here.
        assertEquals("1001", timeline.getStringExtra("scheduleId"));
    }

    @Test
    public void notStartedMatchGuessClosesAndOpensTheQuizForIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatsActivity stats = openFixture(main, "VS");

        View first = page(stats, 0);
        // The pager has already created the neighbouring page, and for a match not yet played it
        // is a MatchNotStartFragment.
        assertTrue(fragment(stats, "android:switcher:" + R.id.stats_viewpager + ":1") instanceof MatchNotStartFragment);
        assertTrue(texts(first).toString(), texts(first).contains("比赛尚未开始"));
        first.findViewById(R.id.notstart_gambling_guess).performClick();
        // The guess button finishes the match centre instead of starting another activity.
        assertTrue(stats.isFinishing());

        Intent request = stats.getIntent();
        // Robolectric does not send the finished activity's result back by itself, so the result
        // code and intent are handed to the main activity, matched to the request by its intent.
        shadowOf(main).receiveResult(request, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
        waitUntil("quiz", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame) instanceof GamblingFragment);
        Fragment quiz = main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // Here the schedule id reaches the quiz fragment as an int argument.
        assertEquals(1005, quiz.getArguments().getInt("scheduleId"));
    }

    @Test
    public void playerOfTheMatchShowsBaseDataAndHisFiguresInThatMatch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StatsActivity stats = openFixture(main, "2 : 1");
        View players = page(stats, 1);
        waitUntil("players", () -> findText(players, "梁思成") != null);
        assertEquals(R.drawable.mainhome_live_livein_ic_yellowcard,
                icon(parentRow(findText(players, "梁思成")), R.id.imageview_stats_visit_yellowcard_1));
        row(findText(players, "梁思成")).performClick();
        PlayerActivity player = startNext(stats);

        waitUntil("base data", () -> screen(player).contains("出生国家"));
        // screen joins texts with " | ", so this checks the name and both tab labels appear in
        // order.
        assertTrue(screen(player), screen(player).contains("梁思成 | 基本资料 | 数据统计")
                && screen(player).contains("位置 | 中场"));
        clickText(player, "数据统计");
        // The second tab swaps the base data for this player's figures in the match.
        waitUntil("match figures", () -> screen(player).contains("出场时间 | 90分钟"));
        assertTrue(screen(player), screen(player).contains("黄牌 | 1"));
    }

    /** Like openFixture, but keeps the controller so the test can rotate or close the screen. */
    private static ActivityController<StatsActivity> buildFixture(MainActivity main, String result) {
        main.onTeamSelected(101, "北京国安");
        View root = main.getWindow().getDecorView();
        waitUntil("fixture " + result, () -> findText(root, result) != null);
        row(findText(root, result)).performClick();
        // The activity is built from the intent the row started, so the controller can recreate
        // and destroy it.
        return Robolectric.buildActivity(StatsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void rotatedMatchCentreShowsItsPagesAgain() {
        ActivityController<StatsActivity> controller =
                buildFixture(Robolectric.buildActivity(MainActivity.class).setup().get(), "2 : 1");
        View before = page(controller.get(), 1);
        waitUntil("both squads", () -> texts(before).contains("杨智远"));
        // After recreate the old views are gone, so the page is looked up again through the new
        // activity.
        controller.recreate();
        View players = page(controller.get(), 1);
        waitUntil("both squads again", () -> texts(players).contains("杨智远") && texts(players).contains("马晓东"));
    }

    @Test
    public void leavingBeforeTheFormationArrivesDoesNotCrash() {
        ActivityController<StatsActivity> controller =
                buildFixture(Robolectric.buildActivity(MainActivity.class).setup().get(), "2 : 1");
        // the statistics page (and the formation page beside it) ask for the formation at once
        controller.get().findViewById(R.id.stats_tab3).performClick();
        // The activity is torn down while the formation request may still be in flight.
        controller.pause().stop().destroy();
        // 2_000_000_000 ns is two seconds; the test has no assertion and passes once teardown and
        // this wait finish without an exception.
        long end = System.nanoTime() + 2_000_000_000L;
        waitUntil("the formation answers", () -> System.nanoTime() > end);
    }

    private static View parentRow(View view) {
        // The view must lie inside a ListView; the loop climbs to the ancestor that is a direct
        // child of one.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
