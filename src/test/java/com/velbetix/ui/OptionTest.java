/*
 * Drives the settings screen end to end under Robolectric: start() walks the launcher through
 * WelcomeActivity into MainActivity, and openOptions() opens the settings entry of the sliding
 * menu and waits for its heading. Each test then clicks one row and checks what follows through
 * the push switch icons, the stored user, toasts, dialogs or the next started activity. The user
 * and message stores outlive a single test, so startAndEndWithNoUser empties them around every
 * test. The other UI tests in this package reuse start() and forgetUserAndMessages().
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.SERVER;
import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.db.MessageManager;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.VelbetixMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Supplier;

/** The settings screen (menu → 设置): push switches, account, Weibo, about, links, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class OptionTest {

    static {
        // Touching SERVER runs TestEnv's static initialisation before any test of this class
        // builds an activity; the returned URL is not used.
        TestEnv.SERVER.baseUrl();
    }

    /**
     * The app's databases sit behind JVM-wide helpers, so a user or message stored by one test
     * would still be there in the next: each test starts and ends with none.
     */
    static void forgetUserAndMessages() {
        // With no stored user the next start() takes the skip path on the welcome screen; clearing
        // messages resets the unread count that the logout test checks.
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).clearMsg();
    }

    @Before
    @After
    public void startAndEndWithNoUser() {
        forgetUserAndMessages();
    }

    /** Starts the app from the launcher, skipping login when no user is stored. */
    static ActivityController<MainActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // WelcomeActivity finishes on its own when a user is stored; otherwise it shows the login
        // chooser, and the skip entry has to be tapped to move on.
        if (!welcome.isFinishing()) {
            clickText(welcome, "先逛逛");
        }
        // MainActivity is built from the intent WelcomeActivity queued, so it gets whatever extras
        // that intent carries. getNextStartedActivity also consumes the intent, so a later check
        // of the next started activity sees only what the settings screen launches.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
    }

    /** Starts the app and opens 设置 from the menu. */
    static MainActivity openOptions() {
        MainActivity main = start().get();
        main.findViewById(R.id.sliding_menu_options).performClick();
        // Waiting on the heading text, rather than asserting at once, covers content that appears
        // only after a posted step.
        waitUntil("settings", () -> screen(main).contains("推送设置"));
        return main;
    }

    private static void followTeam101() {
        // Team 101 is stored as the only followed team, so the push registration in the first test
        // carries team_ids "101".
        Team team = new Team();
        team.teamID = 101;
        team.teamCNName = "北京国安";
        Engine.getInstance().getVelbetixConfigurationService()
                .putString("followed_team", Engine.getGson().toJson(Arrays.asList(team)), true);
    }

    private static User storeUser() {
        User user = new User();
        user.objectId = "5301a0c1e4b0f1a2b3c4d501";
        user.username = "zhang@example.com";
        user.displayName = "国安老张";
        new UserProvider(RuntimeEnvironment.getApplication()).insertUser(user);
        return user;
    }

    private static String switches(Activity main) {
        StringBuilder s = new StringBuilder();
        // One character per switch, in the order score, game, news, user messages: 1 when the icon
        // came from the open-switch drawable, else 0, so "1100" means the first two are on.
        for (int id : new int[] {R.id.img_score, R.id.img_game, R.id.img_news, R.id.img_usermsg}) {
            ImageView view = (ImageView) main.findViewById(id);
            s.append(shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.option_ic_switch_open ? 1 : 0);
        }
        return s.toString();
    }

    /** Waits until the installation registered for this device has the push type. */
    static JSONObject registered(int type) {
        // The cid is in the file cache only once the device has registered; until then the lambda
        // yields null and the wait keeps polling.
        Supplier<JSONObject> installation = () -> {
            String cid = Engine.getInstance().getFileBasedCacheService().load("cid");
            return cid == null ? null : SERVER.installation(cid);
        };
        // Each poll queries the server again, and a missing type reads as -1, so it never matches
        // the 0 or 1 the tests pass.
        waitUntil("installation of type " + type, () ->
                installation.get() != null && installation.get().optInt("type", -1) == type);
        return installation.get();
    }

    private static void lastToast(String text) {
        // Polling lets a toast raised after a server round trip count; a single read right after
        // the click would miss it.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushSwitchesShowTheirStateSurviveARestartAndAChangeReRegisters() throws Exception {
        followTeam101();
        MainActivity main = openOptions();
        // These are the defaults when nothing is stored: score and game on, news and user messages
        // off.
        assertEquals("1100", switches(main));

        main.findViewById(R.id.img_score).performClick();
        assertEquals("0100", switches(main));
        // Turning a switch off re-registers the device: with state 0100 the installation's type
        // becomes 1, and its device token must equal the cid the app cached.
        JSONObject installation = registered(1);
        assertEquals(Engine.getInstance().getFileBasedCacheService().load("cid"),
                installation.getString("device_token"));
        assertEquals("101", installation.getString("team_ids"));
        // News is switched on here but checked only after the restart below, which shows the
        // change was saved and not just kept by the old activity.
        main.findViewById(R.id.img_news).performClick();

        // A second start builds new activities, so the switches must come from stored state: 0100
        // plus news gives 0110.
        MainActivity again = openOptions();
        assertEquals("0110", switches(again));
        again.findViewById(R.id.img_game).performClick();
        // Switching game off leaves 0010, which registers with type 0.
        registered(0);
    }

    @Test
    public void withNoUserTheAccountRowLogsInThroughTheDialog() {
        MainActivity main = openOptions();
        // With no user the account row reads as a login entry; after login the same view must show
        // the display name.
        TextView row = (TextView) main.findViewById(R.id.btn_logout);
        assertEquals("登录/注册", row.getText().toString());

        main.findViewById(R.id.layout_logout).performClick();
        // The click only queues LoginDialogActivity, so the test waits for the intent and then
        // builds the activity with TestEnv.startNext.
        waitUntil("login dialog", () -> shadowOf(main).peekNextStartedActivity() != null);
        LoginDialogActivity dialog = TestEnv.startNext(main);
        ((EditText) dialog.findViewById(R.id.et_sign_name)).setText("zhang@example.com");
        ((EditText) dialog.findViewById(R.id.et_sign_pd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil("login", dialog::isFinishing);

        // Robolectric does not hand a finished activity's result back to its caller. The dialog's
        // result code and intent are therefore delivered to MainActivity by hand, as
        // onActivityResult would receive them.
        shadowOf(main).receiveResult(new Intent(main, LoginDialogActivity.class),
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The row updates from the result alone, without restarting the settings screen.
        assertEquals("国安老张", row.getText().toString());
    }

    @Test
    public void logoutClearsTheUserAndMessagesAndNoUserShowsAnywhere() {
        User user = storeUser();
        VelbetixMessage msg = new VelbetixMessage();
        msg.fromUserId = "5301a0c1e4b0f1a2b3c4d502";
        msg.message = "周末工体见";
        // A message from another user is saved directly, so logout has something to clear.
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).onSaveMsg(msg);
        MainActivity main = openOptions();
        // The unread count is polled, so the check holds even if the save completes after the
        // screen is up.
        waitUntil("message stored", () -> MessageManager.getInstance(main).getUnReadMsgCount() > 0);
        TextView menuName = (TextView) main.findViewById(R.id.sliding_menu_username);
        assertEquals(user.displayName, menuName.getText().toString());

        main.findViewById(R.id.layout_logout).performClick();
        // Logout asks for confirmation first; only the positive button of the latest dialog goes
        // on to clear data.
        waitUntil("confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("menu header", () -> "点击登录".equals(menuName.getText().toString()));
        // After logout, both the user store and the unread count must be empty, and the account
        // row must offer login again.
        assertNull(new UserProvider(main).getUser());
        assertEquals(0, MessageManager.getInstance(main).getUnReadMsgCount());
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.btn_logout)).getText().toString());

        // the screen no longer acts for the old user: following asks to log in
        main.findViewById(R.id.layout_follow).performClick();
        // These are read right after the click, so the toast and the started login screen come
        // from the follow row itself, not from a server reply.
        assertEquals("请先登录或者注册账户。", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginDialogActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followTheOfficialWeiboAndShareTheAppThroughWeibo() {
        storeUser();
        MainActivity main = openOptions();
        main.findViewById(R.id.layout_follow).performClick();
        lastToast("关注成功");
        // Following saves a Weibo token on the stored user, which is read back from the user
        // store.
        assertTrue(new UserProvider(main).getUser().weiboToken != null);

        // Sharing is tried while the token from the follow step is still on the user.
        main.findViewById(R.id.layout_sharespp).performClick();
        lastToast("分享成功..");
    }

    @Test
    public void aboutRulesAndTheCslPageOpenTheirScreens() {
        MainActivity main = openOptions();
        // Each row starts another activity; TestEnv.startNext builds the one just queued so its
        // screen text can be checked.
        main.findViewById(R.id.layout_about).performClick();
        ActivityAbout about = TestEnv.startNext(main);
        assertTrue(screen(about).contains("关于赛点"));

        ((View) TestEnv.findText(main.getWindow().getDecorView(), "竞猜规则").getParent()).performClick();
        // The rules row is clicked through the parent of its label. It opens ActivityAbout again,
        // so only the screen text tells it apart from the about page.
        ActivityAbout rules = TestEnv.startNext(main);
        assertTrue(screen(rules).contains("竞猜规则"));

        main.findViewById(R.id.layout_csl).performClick();
        ActivityWebview page = TestEnv.startNext(main);
        assertTrue(screen(page).contains("我爱中超"));
        // Besides the title, the web view's last loaded URL pins which page the row asked for.
        assertEquals("http://www.ilovecsl.com/", shadowOf(
                (android.webkit.WebView) page.findViewById(R.id.gambling_adv_webview)).getLastLoadedUrl());
    }

    @Test
    public void clearCacheOpensTheAppsDetailsSettings() {
        MainActivity main = openOptions();
        main.findViewById(R.id.layout_clearcache).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // Clearing the cache is handed to the system's details page for this package, so only the
        // action and the package URI of the started intent are checked.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.bop42.velbetix"), details.getData());
    }
}
