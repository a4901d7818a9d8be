/*
 * Covers buying credits on the stake screen, and the credit ranking with its tabs, paging, own row
 * and banners, driving the app as QuizTest's seed users against the stub BackendServer. The
 * purchase tests open a bet row's GamblingDetailActivity and compare the shown balance with the
 * server's, read through QuizTest.balance. The ranking tests build GamblingTopListActivity from
 * the intent the quiz list queues. One ranking test runs on a server of its own, reached through
 * the velbetix.server property, and a switch on BackendServer decides whether new orders are paid.
 */
package com.velbetix.ui.gambling;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.gambling.QuizTest.CHEN;
import static com.velbetix.ui.gambling.QuizTest.LI;
import static com.velbetix.ui.gambling.QuizTest.ZHANG;
import static com.velbetix.ui.gambling.QuizTest.balance;
import static com.velbetix.ui.gambling.QuizTest.openQuizzes;
import static com.velbetix.ui.gambling.QuizTest.row;
import static com.velbetix.ui.gambling.QuizTest.startAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bop42.velbetix.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.stubs.server.BackendServer;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.UserDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Buying credits on the stake screen, and the credit ranking with its banners. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreditTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    /** The user store's database helper is a process-wide singleton: no test sees another's user. */
    @Before
    @After
    public void forgetUser() {
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
    }

    private static GamblingDetailActivity openStake(MainActivity main) {
        openQuizzes(main);
        row(main, "让球胜平负（主队让1球）", "申花", "鲁能").performClick();
        // Robolectric only records started activities, so the queued intent is consumed and used
        // to build the stake screen.
        Intent request = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GamblingDetailActivity.class, request).setup().get();
    }

    @Test
    public void unpaidOrderLeavesTheBalance() throws Exception {
        GamblingDetailActivity detail = openStake(startAs(ZHANG, "zhang@example.com", "国安老张"));
        String balance = "我的积分：" + balance(ZHANG);
        // Both the balance and the product rows must be on screen before a product can be clicked.
        waitUntil("balance and products", () -> screen(detail).contains(balance)
                && screen(detail).contains("6000积分 | +6000 积分 | ¥30"));
        clickText(detail, "¥6");
        // With markOrdersPaidOnCreate off, the order stays unpaid and the screen reports no
        // change.
        waitUntil("billing answer", () -> screen(detail).contains("付款未完成，积分没有变化"));
        assertTrue(screen(detail).contains(balance));
        // The server balance is read again, so both the screen and the server must keep the old
        // amount.
        assertEquals(balance, "我的积分：" + balance(ZHANG));
    }

    @Test
    public void paidOrderGrantsTheProductsCredits() throws Exception {
        GamblingDetailActivity detail = openStake(startAs(ZHANG, "zhang@example.com", "国安老张"));
        long before = balance(ZHANG);
        waitUntil("products", () -> screen(detail).contains("¥30"));
        // Orders are marked paid as they are created. The finally block turns this off again, so
        // other tests still get unpaid orders even if the wait fails.
        BackendServer.markOrdersPaidOnCreate(true);
        try {
            clickText(detail, "¥30");
            waitUntil("credits granted", () -> screen(detail).contains("购买成功，积分已到账"));
        } finally {
            BackendServer.markOrdersPaidOnCreate(false);
        }
        // The ¥30 product adds 6000 credits, as its product row reads; a balance of 850, for
        // example, would then show 6850 both on screen and on the server.
        assertTrue(screen(detail), screen(detail).contains("我的积分：" + (before + 6000)));
        assertEquals(before + 6000, balance(ZHANG));
    }

    private static GamblingTopListActivity openRanking(MainActivity main) {
        openQuizzes(main);
        clickText(main, "排行榜");
        Intent request = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GamblingTopListActivity.class, request).setup().get();
    }

    private static String firstRow(GamblingTopListActivity top) {
        // The ListView sits inside the pull-to-refresh wrapper under the platform's list id.
        ListView list = (ListView) top.findViewById(R.id.gambling_top_listview).findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without any text are skipped; an empty result only makes the caller's wait poll
            // again.
            if (!texts(list.getChildAt(i)).isEmpty()) {
                return String.join(" ", texts(list.getChildAt(i)));
            }
        }
        return "";
    }

    @Test
    public void rankingTabsPagesOwnRowAndProfile() throws Exception {
        // a server of its own, with more users than a ranking page, so other tests' stakes don't count
        BackendServer own = BackendServer.start(0);
        String shared = System.getProperty("velbetix.server");
        // Pointing velbetix.server at this server sends the app there; the finally block restores
        // the shared value and stops the server even on failure.
        System.setProperty("velbetix.server", own.baseUrl());
        try {
            // Twenty sign-ups through the HTTP API, each required to answer 200, push the user
            // count past one ranking page together with the seed users.
            for (int i = 0; i < 20; i++) {
                HttpURLConnection c = (HttpURLConnection) new URL(own.baseUrl() + "/userwebservice/signup").openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("{\"username\":\"fan" + i + "@example.com\",\"password\":\"123456\"}")
                            .getBytes(StandardCharsets.UTF_8));
                }
                assertEquals(200, c.getResponseCode());
            }
            GamblingTopListActivity top = openRanking(startAs(CHEN, "chen@example.com", "恒大阿陈"));
            // on hand: 1000 - 150 + 315 (won) - 100 + 360 (won) - 300 (open)
            waitUntil("on-hand ranking", () -> firstRow(top).equals("1 恒大阿陈 贡献 :550 1125 ( 胜率 :100% )"));
            View self = top.findViewById(R.id.gambling_top_list_self_user_stats_container);
            assertEquals("我的排名 1 恒大阿陈 贡献 :550 1125 ( 胜率 :100% )", String.join(" ", texts(self)));

            clickText(top, "贡献榜");
            // A profit of 425 is the settled wins less their stakes: (315 − 150) + (360 − 100) =
            // 165 + 260.
            waitUntil("staked ranking", () -> firstRow(top).equals("1 恒大阿陈 盈利 :425 550 ( 胜率 :100% )"));
            clickText(top, "胜率榜");
            waitUntil("win-rate ranking", () -> firstRow(top).equals("1 恒大阿陈 盈利 :425 100% ( 贡献:550 )"));
            clickText(top, "金币榜");
            // Going back to the first tab reloads it; the prefix check ignores the rest of the
            // row.
            waitUntil("on-hand ranking", () -> firstRow(top).startsWith("1 恒大阿陈 贡献 :550 1125"));

            // 23 users: a page of 20, the seed's other two (930, 720) on page 2, asked for once
            // by two scrolls to the end before the reply
            PullToRefreshListView ptr = (PullToRefreshListView) top.findViewById(R.id.gambling_top_listview);
            ListView list = ptr.getRefreshableView();
            assertFalse(screen(top).contains("申花小李"));
            // Index of the last row before the footers, the row whose visibility should trigger
            // the next page.
            int lastRow = list.getCount() - list.getFooterViewsCount() - 1;
            list.setSelection(lastRow);
            waitUntil("the list's end", () -> list.getLastVisiblePosition() >= lastRow);
            // The scroll-idle call is repeated before the reply arrives; the exact count checked
            // below shows that only one page was requested.
            ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The expected count is the old rows up to lastRow, the footers and exactly three new
            // rows: 23 users minus a page of 20.
            waitUntil("page 2", () -> list.getCount() == lastRow + 1 + list.getFooterViewsCount() + 3);
            list.setSelection(lastRow + 3);
            // Selecting the new last row scrolls it into view, so its texts are among the list's
            // children.
            waitUntil("page 2 shown", () -> screen(top).contains("23 | 申花小李 | 贡献 :280 | 720"));

            // the last row, above the own row, takes a tap on its middle
            View last = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains("申花小李")) {
                    last = list.getChildAt(i);
                }
            }
            int[] at = new int[2];
            last.getLocationInWindow(at);
            float x = at[0] + last.getWidth() / 2f;
            float y = at[1] + last.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // The tap goes through the window's decor view at the row's centre rather than through
            // performClick, so the view hierarchy decides which view receives it, including any
            // view laid over the row.
            top.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            top.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            waitUntil("profile", () -> shadowOf(top).peekNextStartedActivity() != null);
            // The tap must not have loaded another page.
            assertEquals(lastRow + 1 + list.getFooterViewsCount() + 3, list.getCount());
            Intent profile = shadowOf(top).getNextStartedActivity();
            assertEquals(UserDetailsActivity.class.getName(), profile.getComponent().getClassName());
            // The profile is opened for the tapped row's user id.
            assertEquals(LI, profile.getStringExtra(UserDetailsActivity.PARAM_USERID));
        } finally {
            System.setProperty("velbetix.server", shared);
            own.stop();
        }
    }

    @Test
    public void bannersPageWithDotsAndOpenALinkOrTheMatchsQuizzes() {
        MainActivity main = startAs(ZHANG, "zhang@example.com", "国安老张");
        GamblingTopListActivity top = openRanking(main);
        ViewPager pager = (ViewPager) top.findViewById(R.id.gambling_top_list_viewpager);
        // A non-null adapter with at least one child means a banner page has been laid out.
        waitUntil("banners", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0).findViewById(R.id.gambling_top_list_banner_container);
        // Each page holds its banner plus one dot per banner, so 3 banners give 4 children, the
        // last being a dot ImageView.
        assertEquals("banner and 3 dots", 4, page.getChildCount());
        assertTrue(page.getChildAt(3) instanceof ImageView);

        // paging to the third banner drops the first page
        pager.setCurrentItem(1);
        waitUntil("page 2", () -> pager.getCurrentItem() == 1);
        // ViewPager keeps only pages near the current one, which is why banner() searches the live
        // children by tag instead of by index.
        banner(pager, false).performClick();
        Intent link = shadowOf(top).getNextStartedActivity();
        assertEquals(GamblingAdvertiseActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(TestEnv.SERVER.baseUrl() + "/news/n5.html", link.getStringExtra("url"));

        pager.setCurrentItem(2);
        waitUntil("page 3", () -> pager.getCurrentItem() == 2 && pager.getChildCount() == 2);
        banner(pager, true).performClick();
        // A match banner finishes the ranking screen with a result; receiveResult hands it to
        // MainActivity, which then lists that match's quizzes.
        assertTrue(top.isFinishing());
        shadowOf(main).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        waitUntil("the banner's match", () -> screen(main).contains("查看全部竞猜"));
        row(main, "胜平负", "申花", "鲁能");
        // Only the banner's match is listed, so a team from the other matches must not appear.
        assertFalse(screen(main).contains("国安"));
    }

    /** The shown banner page of a match (or of a link). */
    private static View banner(ViewPager pager, boolean match) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's tag is its Banner; a set game marks a match banner, and a null one marks
            // a link.
            Banner banner = (Banner) pager.getChildAt(i).getTag();
            if ((banner.game != null) == match) {
                return pager.getChildAt(i);
            }
        }
        // Reached when the wanted kind of page is not among the pager's current children.
        throw new AssertionError("no banner");
    }
}
