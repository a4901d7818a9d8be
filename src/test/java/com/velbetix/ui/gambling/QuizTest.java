/*
 * Drives the quiz screens end to end under Robolectric against the test server, reaching the quiz
 * list from the menu or from a not-started match's guess button. Seed users are written into the
 * local user store and the app is launched from its launcher intent. Helpers wait on shown text
 * instead of sleeping, because list loads and server calls finish asynchronously. Balances are
 * read straight from the server's credit query, so a stake is checked on both the screen and the
 * server. Each test clears the stored user before and after, and kickoff changes are restored in
 * finally blocks so later tests see the original schedule.
 */
package com.velbetix.ui.gambling;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.stubs.server.BackendServer;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.WelcomeActivity;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.User;
import com.velbetix.ui.stats.StatsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The quiz list from the menu and from a match, and staking from a quiz row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuizTest {

    static {
        // Touching the base URL in a static initialiser starts the server before any test or app
        // code builds a request URL from it.
        TestEnv.SERVER.baseUrl();
    }

    /**
     * Fixed object ids for seed users; balance and stake checks depend on the server holding data
     * under these ids.
     */
    static final String ZHANG = "5301a0c1e4b0f1a2b3c4d501";
    static final String LI = "5301a0c1e4b0f1a2b3c4d502";
    static final String CHEN = "5301a0c1e4b0f1a2b3c4d503";

    /** Stores a seed user the way login does, then starts the app from its launcher. */
    static MainActivity startAs(String objectId, String email, String name) {
        // Only identity fields are set, and having a stored user is what lets the launch below go
        // straight to the main screen.
        User user = new User();
        user.objectId = objectId;
        user.username = email;
        user.email = email;
        user.displayName = name;
        new UserProvider(RuntimeEnvironment.getApplication()).insertUser(user);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        // startNext returns the activity that WelcomeActivity started next, cast to the caller's
        // expected type.
        return startNext(Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get());
    }

    /** The user store's database helper is a process-wide singleton: no test sees another's user. */
    @Before
    @After
    public void forgetUser() {
        // Runs both before and after each test, so a test that fails midway cannot leave its user
        // to the next one.
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
    }

    /** The menu's quiz entry. */
    static void openQuizzes(MainActivity main) {
        main.showMenu();
        clickText(main, "竞猜");
        // "胜平负" appearing shows the list loaded, and "设置" disappearing shows the menu closed; both
        // must hold.
        waitUntil("quiz list, menu closed", () -> screen(main).contains("胜平负") && !screen(main).contains("设置"));
    }

    /** The shown list row holding all the texts. */
    static View row(Activity activity, String... wanted) {
        // A one-element array lets the lambda hand the matching row out, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        waitUntil("row " + String.join(",", wanted), () -> {
            View frame = activity.findViewById(R.id.gambling_quiz_list_view);
            // The list may not exist until its fragment inflates, so a null frame or list counts
            // as "not yet" and the wait retries.
            ViewGroup list = frame == null ? null : (ViewGroup) frame.findViewById(android.R.id.list);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // A row matches when its texts include every wanted string, in any order; the
                // first matching child is returned.
                if (texts(list.getChildAt(i)).containsAll(List.of(wanted))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static long balance(String userId) throws Exception {
        // The balance is the first whitespace-separated token of the reply; a non-numeric reply
        // throws NumberFormatException.
        try (InputStream in = new URL(TestEnv.SERVER.baseUrl() + "/CreditWebService/Query/" + userId).openStream()) {
            return Long.parseLong(new Scanner(in, "UTF-8").next().trim());
        }
    }

    /** The match centre of a not-started match; its "guess" button hands the match back to MainActivity. */
    private static void guess(MainActivity main, int scheduleId) {
        Game game = new Game();
        // Only schedule id and the not-started status are set, and that status is what makes the
        // match centre offer the guess button.
        game.scheduleID = scheduleId;
        game.statusID = Game.STATUS_NOT_START;
        main.showMatch(game);
        // showMatch only records the start of StatsActivity, so the test builds that activity
        // itself from the recorded intent.
        Intent request = shadowOf(main).getNextStartedActivity();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, request).setup().get();
        waitUntil("guess button", () -> stats.findViewById(R.id.notstart_gambling_guess) != null);
        stats.findViewById(R.id.notstart_gambling_guess).performClick();
        assertTrue(stats.isFinishing());
        // Feeding StatsActivity's result back to MainActivity, as a real return would, is what
        // switches the main screen to that match's quizzes.
        shadowOf(main).receiveResult(request, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
    }

    @Test
    public void menuListShowsOpenQuizzesWithSharesAndOwnStake() {
        MainActivity main = startAs(ZHANG, "zhang@example.com", "国安老张");
        openQuizzes(main);
        // 1005 国安 v 恒大: his 200 on 主胜, 恒大阿陈's 300 on 客胜
        View voted = row(main, "胜平负", "国安", "恒大", "11:35", "2.75", "3.2", "2.45", "40%", "0%", "60%", "200");
        row(main, "让球胜平负（主队让1球）", "申花", "鲁能", "4.4", "主胜", "客胜");
        // The menu list shows neither closed quizzes nor the show-all footer, unlike the
        // single-match view.
        assertFalse(screen(main).contains("已结束"));
        assertFalse(screen(main).contains("查看全部竞猜"));
        ImageView logo = (ImageView) voted.findViewById(R.id.gambling_quiz_team_home_logo);
        // Passes only once the logo's bitmap was decoded from a file path, meaning the image load
        // finished.
        waitUntil("home logo", () -> shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap())
                .getCreatedFromPath() != null);
    }

    @Test
    public void matchGuessListsOnlyThatMatchWithShowAllFooter() {
        MainActivity main = startAs(ZHANG, "zhang@example.com", "国安老张");
        guess(main, 1006);
        waitUntil("the match's quizzes", () -> screen(main).contains("查看全部竞猜"));
        row(main, "大小球（2.5球）", "申花", "鲁能", "2.05", "大球");
        // The message argument prints the whole screen if another match's team leaks into this
        // match's list.
        assertFalse(screen(main), screen(main).contains("国安"));

        clickText(main, "查看全部竞猜");
        // Tapping the footer switches to all quizzes, after which the footer itself is gone.
        waitUntil("all quizzes", () -> screen(main).contains("国安") && !screen(main).contains("查看全部竞猜"));
    }

    @Test
    public void guessWithoutScheduleIdListsAllInsteadOfSpinning() {
        MainActivity main = startAs(ZHANG, "zhang@example.com", "国安老张");
        // StatsActivity's answer without the extra reads as schedule 0 (MainActivity, request 1746)
        main.showGambling(0);
        // Schedule 0 must fall back to the full list rather than waiting forever on one match's
        // quizzes.
        waitUntil("all quizzes", () -> screen(main).contains("国安") && screen(main).contains("鲁能"));
    }

    @Test
    public void stakeLowersBalanceAndListShowsIt() throws Exception {
        MainActivity main = startAs(LI, "li@example.com", "申花小李");
        openQuizzes(main);
        // Read from the server before opening the detail screen, whose shown balance must then
        // equal it.
        long before = balance(LI);
        row(main, "大小球（2.5球）", "申花", "鲁能").performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        GamblingDetailActivity detail = Robolectric.buildActivity(GamblingDetailActivity.class, request)
                .setup().get();
        waitUntil("balance", () -> screen(detail).contains("我的积分：" + before));
        assertTrue(screen(detail), screen(detail).contains("申花 | VS | 鲁能 | 大小球（2.5球）"));

        clickText(detail, "大球    赔率 2.05");
        ((EditText) detail.findViewById(R.id.gambling_detail_stake)).setText("50");
        // closed at the backend while the screen is open: refused, and the button comes back
        long kickoff = BackendServer.setKickoff(1006, java.time.Instant.now().toEpochMilli() + 30 * 60 * 1000L);
        try {
            clickText(detail, "确认投注");
            waitUntil("refusal", () -> "投注已经结束".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.setKickoff(1006, kickoff);
        }
        // After a refusal the screen stays open, the submit button is enabled again and the server
        // balance is unchanged.
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.gambling_detail_submit).isEnabled());
        assertEquals(before, balance(LI));

        // The second submit runs with the original kickoff restored, so this time the stake is
        // accepted.
        clickText(detail, "确认投注");
        waitUntil("stake posted", detail::isFinishing);
        assertEquals("投注成功", ShadowToast.getTextOfLatestToast());
        // For example, a balance of 1000 before becomes 950 after the 50 stake.
        assertEquals(before - 50, balance(LI));

        // Returning the detail screen's result makes MainActivity reload the match view, shown by
        // the footer, whose row then carries the 50 stake.
        shadowOf(main).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil("the match reloaded", () -> screen(main).contains("查看全部竞猜"));
        row(main, "大小球（2.5球）", "申花", "鲁能", "50");
    }

    @Test
    public void withoutUserQuizzesShowAndStakingAsksToLogIn() {
        // No user is stored here, so WelcomeActivity stays open and offers the browse-first
        // choice.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        clickText(welcome, "先逛逛");
        MainActivity main = startNext(welcome);
        openQuizzes(main);
        row(main, "胜平负", "国安", "恒大", "主胜", "平局", "客胜").performClick();
        GamblingDetailActivity detail = startNext(main);
        // Without a user the detail screen still opens, but it toasts and starts the login dialog
        // at once.
        assertEquals("请先进行用户登录或注册..", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginDialogActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Products still load without a user, while the balance is shown as dashes.
        waitUntil("products", () -> screen(detail).contains("¥6"));
        assertTrue(screen(detail).contains("我的积分：--"));
    }

    @Test
    public void quizClosingWithinTheHourIsRefusedBeforeTheScreenOpens() {
        // With kickoff within the hour, the quiz is already marked closed in the list and tapping
        // it starts nothing.
        long kickoff = BackendServer.setKickoff(1006, java.time.Instant.now().toEpochMilli() + 30 * 60 * 1000L);
        try {
            MainActivity main = startAs(ZHANG, "zhang@example.com", "国安老张");
            guess(main, 1006);
            View closed = row(main, "胜平负", "申花", "鲁能", "已结束");
            // Clears activities started earlier, so the null check below sees only what the tap
            // started.
            shadowOf(main).clearNextStartedActivities();
            closed.performClick();
            assertEquals("投注已经结束", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            BackendServer.setKickoff(1006, kickoff);
        }
    }
}
