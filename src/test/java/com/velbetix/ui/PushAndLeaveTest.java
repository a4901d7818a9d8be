/*
 * Checks the notice posted on the first start and the toast shown on the first back press, reusing
 * OptionTest's start() and its clearing of users and messages. The notice test reads the posted
 * notification through Robolectric's shadow and keeps its tap intent. It replays that intent into
 * the running MainActivity and then into a fresh one after the first is destroyed, and both times
 * expects the quiz list.
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.gambling.GamblingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The first-run quiz notice, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLeaveTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Before
    @After
    public void startAndEndWithNoUser() {
        OptionTest.forgetUserAndMessages();
    }

    @Test
    public void firstStartPostsTheQuizNoticeOnceAndItsTapOpensTheQuizList() {
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        ActivityController<MainActivity> controller = OptionTest.start();
        Notification notice = notifications.getNotification(2);
        assertEquals("赛点1.2.0温馨提示：", shadowOf(notice).getContentTitle().toString());
        // The saved intent is the one the pending intent was created with, so it can be fed back
        // as if the user had tapped the notice.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();

        // Cancelling everything first means an empty manager after the second start proves nothing
        // new was posted, so the notice appears only once.
        manager.cancelAll();
        OptionTest.start();
        assertEquals(0, notifications.size());

        // newIntent delivers the tap to the activity that is already running, the case of an app
        // still open.
        controller.newIntent(tap);
        showsTheQuizList(controller.get());
        // tapped after the app was closed, it starts the app on the quiz list
        controller.pause().stop().destroy();
        showsTheQuizList(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
    }

    private static void showsTheQuizList(MainActivity main) {
        // A GamblingFragment in the content frame, its menu entry selected and a bet type label on
        // screen together show the quiz list.
        waitUntil("quiz list", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame) instanceof GamblingFragment);
        assertTrue(main.findViewById(R.id.sliding_menu_gambling).isSelected());
        waitUntil("quiz rows", () -> screen(main).contains("胜平负"));
    }

    @Test
    public void oneBackPressOnTheContentShowsTheExitToast() {
        MainActivity main = OptionTest.start().get();
        // the app compares with the clock, which starts near 0 under Robolectric
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This assertion guards the premise above, so a failure here points at the clock rather
        // than at the back handling.
        assertTrue(SystemClock.uptimeMillis() > 2000);
        // The press is meant for the content, so the menu must be closed.
        assertFalse(main.getSlidingMenu().isMenuShowing());

        main.onBackPressed();
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        // A single press only shows the toast and leaves the activity running.
        assertFalse(main.isFinishing());
    }
}
