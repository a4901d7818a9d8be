/*
 * Drives the account screens end to end under Robolectric against the HTTP server that TestEnv
 * starts. Each test launches WelcomeActivity, or reaches MainActivity and its login dialog. It
 * types into fields, clicks, and idles the main looper until a toast, screen text or a finishing
 * activity shows the outcome. Results are checked in two places: the local store through
 * UserProvider, and the server through its user-info and login endpoints. E-mails built from
 * System.nanoTime keep each sign-up from hitting an account made earlier on the same server.
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.ui.components.AgreementDialog;
import com.velbetix.ui.model.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** Account jobs: sign-up with profile, e-mail login, forgotten password, Weibo/Facebook, the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static {
        // Reading SERVER runs TestEnv's static initializer, which sets the server and XMPP system
        // properties before any app class this test loads can read them.
        TestEnv.SERVER.baseUrl();
    }

    /** The app's user store outlives a test (BaseDBHelper is process-wide): start and end with none. */
    @Before
    @After
    public void logOut() {
        // Running as both @Before and @After keeps a user left by a failing test out of the next
        // one; tests also call it midway to sign out between phases.
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
    }

    private static WelcomeActivity launch() {
        // The package's launch intent is used, as a home screen would, and setup() takes the
        // activity through create, start and resume before it is returned.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    private static User storedUser() {
        // Tests read null here as nobody signed in, the state logOut leaves.
        return new UserProvider(RuntimeEnvironment.getApplication()).getUser();
    }

    private static void type(Activity activity, int id, String text) {
        // The field is looked up until it exists, so a form that only appears after a tab click or
        // a server answer is typed into once it is there.
        waitUntil("field " + id, () -> activity.findViewById(id) != null);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        waitUntil("view " + id, () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        // showedToast matches any toast shown since the last ShadowToast reset, not only the
        // latest one.
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    private static String uniqueEmail() {
        return "fan" + System.nanoTime() + "@example.com";
    }

    /** The stand-in's view of a user (userwebservice/userid-info). */
    private static JSONObject serverUser(String objectId) throws Exception {
        // The answer body is parsed as one JSON object whose fields the tests compare with the
        // locally stored user.
        return new JSONObject(VelbetixHttpClient.getDataFromUrl(null,
                TestEnv.SERVER.baseUrl() + "/userwebservice/userid-info/" + objectId));
    }

    /** Whether the stand-in accepts this e-mail login, i.e. the account exists there. */
    private static boolean serverKnows(String email, String password) throws Exception {
        String answer = VelbetixHttpClient.postJsonPkg("{\"username\":\"" + email + "\",\"password\":\""
                + password + "\"}", TestEnv.SERVER.baseUrl() + "/userwebservice/login");
        // A channel of "0" means the login was refused, and any other value counts as a known
        // account; an answer without channel makes getString throw and fails the test.
        return !"0".equals(new JSONObject(answer).getString("channel"));
    }

    /** After a turn of the main loop no progress dialog shows: the screen sent nothing. */
    private static void assertNoRequestUnderway() {
        // A condition that is already true makes waitUntil idle the main looper for one 50 ms step
        // and return, so a dialog the click posted has the chance to show first.
        waitUntil("a turn", () -> true);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a ProgressDialog that is still showing fails this; a dismissed one, or a dialog of
        // another kind, passes.
        assertFalse(latest instanceof ProgressDialog && latest.isShowing());
    }

    private static void menuShows(Activity next, String name) {
        // The cast fails the test if the started activity is not MainActivity.
        MainActivity main = (MainActivity) next;
        main.showMenu();
        // screen() reads only visible views, so the menu has to be shown before the name can be
        // found in it.
        waitUntil("menu shows " + name, () -> screen(main).contains(name));
    }

    private static MainActivity skipToMain() {
        WelcomeActivity welcome = launch();
        clickText(welcome, "先逛逛");
        // startNext builds whatever activity the welcome screen asked for; the return type assumes
        // MainActivity.
        return startNext(welcome);
    }

    /** Opens the in-app login dialog the way the menu does when no one is logged in. */
    private static LoginDialogActivity openLoginDialog(MainActivity main) {
        // With no user stored, the header starts the login dialog for a result rather than opening
        // a screen.
        click(main, R.id.sliding_menu_header);
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Checking the request code ties the RESULT_OK that waitOk later reads to this login
        // request.
        assertEquals(LoginDialogActivity.USER_LOGIN_REQCODE, next.requestCode);
        // Robolectric only records the intent, so the dialog is built from it here.
        return Robolectric.buildActivity(LoginDialogActivity.class, next.intent).setup().get();
    }

    private static void waitOk(Activity dialog) {
        // The result code is read once the dialog is finishing; a dialog that finished without
        // setting a result reports RESULT_CANCELED and fails the assertion.
        waitUntil("RESULT_OK", () -> dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void signUpCompletesProfileWithAvatarAndOpensMain() throws Exception {
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");
        String email = uniqueEmail();
        type(welcome, R.id.et_sign_name, email);
        type(welcome, R.id.et_sign_pd, "secret1");
        click(welcome, R.id.btn_sign_login);

        // Reaching the profile screen means the sign-up answer came back; by then the user must be
        // stored locally and its password accepted by the server's login.
        waitUntil("profile screen", () -> screen(welcome).contains("完善个人资料"));
        User signedUp = storedUser();
        assertEquals(email, signedUp.username);
        assertTrue(serverKnows(email, "secret1"));

        // female avatar from the gallery: the picker writes the cropped picture where it was asked to
        click(welcome, R.id.btn_info_female);
        // Item 1 of the avatar choice dialog starts the gallery.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
        // The intent started for a result carries the gallery intent in EXTRA_INTENT, as a chooser
        // does, and that gallery intent names in EXTRA_OUTPUT the file the picture must be written
        // to.
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 120x120 RGB picture with a filled 60x60 square is written as PNG to that path, doing
        // what the gallery would, so the app finds a real image there.
        BufferedImage picture = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillRect(10, 10, 60, 60);
        assertTrue(ImageIO.write(picture, "png", new File(output.getPath())));
        // An empty result intent with RESULT_OK leaves the app to take the picture from the output
        // path.
        shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        // The app keeps its avatar as photo_ok.jpg beside the output file; waiting for a nonzero
        // length rather than existence avoids reading a file still being written.
        File saved = new File(new File(output.getPath()).getParentFile(), "photo_ok.jpg");
        waitUntil("avatar saved", () -> saved.length() > 0);

        type(welcome, R.id.et_info_nickname, "工体老王");
        click(welcome, R.id.btn_info_ok);
        waitUntil("main screen", welcome::isFinishing);

        User user = storedUser();
        assertEquals(signedUp.objectId, user.objectId);
        assertEquals(email, user.email);
        assertEquals("secret1", user.password);
        assertEquals("工体老王", user.displayName);
        // The female button stores gender "2".
        assertEquals("2", user.gender);
        // The picture URL must point under the server's /upyun/ path, which shows it was uploaded;
        // the URL is the assertion message so a failure shows it.
        assertTrue(user.profilePicture, user.profilePicture.startsWith(TestEnv.SERVER.baseUrl() + "/upyun/"));
        try (InputStream in = new URL(user.profilePicture).openStream()) {
            byte[] uploaded = in.readAllBytes();
            // The download having as many bytes as photo_ok.jpg, and ImageIO decoding it, shows
            // the saved avatar is what the server received.
            assertEquals(saved.length(), uploaded.length);
            assertNotNull(ImageIO.read(new ByteArrayInputStream(uploaded)));
        }
        // The server's record must agree with the local user in name, gender and picture URL, so
        // the profile was sent as well as stored.
        JSONObject remote = serverUser(user.objectId);
        assertEquals("工体老王", remote.getString("displayName"));
        assertEquals("2", remote.getString("gender"));
        assertEquals(user.profilePicture, remote.getString("profilePicture"));

        // The main screen's menu must already show the nickname chosen on the profile screen.
        menuShows(startNext(welcome), "工体老王");
    }

    /** A gallery that only hands back the picture's URI (and writes nothing where it was asked to) still sets the avatar. */
    @Test
    public void signUpAvatarFromAGalleryThatReturnsOnlyAUri() throws Exception {
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");
        type(welcome, R.id.et_sign_name, uniqueEmail());
        type(welcome, R.id.et_sign_pd, "secret1");
        click(welcome, R.id.btn_sign_login);
        waitUntil("profile screen", () -> screen(welcome).contains("完善个人资料"));

        click(welcome, R.id.btn_info_male);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
        // The output path is taken only to find photo_ok.jpg; in this test nothing is written
        // there.
        Uri output = ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The PNG bytes are registered under a media URI in the shadow content resolver, so the
        // app opening that URI reads them.
        shadowOf(welcome.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        File saved = new File(new File(output.getPath()).getParentFile(), "photo_ok.jpg");
        // Deleting a photo_ok.jpg left by the previous test makes the wait below depend on this
        // result alone.
        saved.delete();
        // The picked picture reaches the app only as the result's data URI.
        shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil("avatar saved", () -> saved.length() > 0);
        BufferedImage avatar = ImageIO.read(saved);
        // A width of 120 shows the saved avatar was made from the registered picture.
        assertEquals("the picked picture", 120, avatar.getWidth());
    }

    @Test
    public void signUpRefusesTakenEmptyMalformedAndShortInput() throws Exception {
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");

        type(welcome, R.id.et_sign_name, "zhang@example.com");
        type(welcome, R.id.et_sign_pd, "whatever1");
        click(welcome, R.id.btn_sign_login);
        waitToast("该账号已被注册");

        // Each row is an e-mail, a password and the toast the screen must show: an empty e-mail or
        // a five-character password gives the length toast, and an address without @ gives the
        // format toast.
        String[][] refused = {
                {"", "secret1", "邮箱或密码位数至少5位以上喔！"},
                {"fan.example.com", "secret1", "邮箱长度必须在6-18位字符，请检查格式！"},
                {"short@example.com", "12345", "邮箱或密码位数至少5位以上喔！"}};
        for (String[] input : refused) {
            // Resetting first makes the latest toast this row's own, or null if none showed.
            ShadowToast.reset();
            type(welcome, R.id.et_sign_name, input[0]);
            type(welcome, R.id.et_sign_pd, input[1]);
            click(welcome, R.id.btn_sign_login);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            // The screen refused the input itself, so no request was left underway.
            assertNoRequestUnderway();
        }
        // Nothing was stored, and the sign-up form with its terms text is still showing.
        assertNull(storedUser());
        assertTrue(screen(welcome).contains("注册即表示同意《用户条款》"));
    }

    /** The sign-up and the e-mail login take an address with a plus and a top-level domain longer than four letters. */
    @Test
    public void aPlusAddressWithALongTopLevelDomainSignsUpAndLogsIn() {
        // The plus and the eight-letter domain "football" are the parts an address check could
        // refuse; nanoTime keeps the address new.
        String email = "fan+" + System.nanoTime() + "@example.football";
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");
        type(welcome, R.id.et_sign_name, email);
        type(welcome, R.id.et_sign_pd, "secret1");
        click(welcome, R.id.btn_sign_login);
        waitUntil("profile screen", () -> screen(welcome).contains("完善个人资料"));
        // Clears the stored user so the next launch starts signed out.
        logOut();

        WelcomeActivity again = launch();
        clickText(again, "邮箱登录");
        type(again, R.id.et_email_name, email);
        type(again, R.id.et_email_pd, "secret1");
        click(again, R.id.btn_email_login);
        waitUntil("main screen", again::isFinishing);
        logOut();

        // The third pass enters the same address through the menu's login dialog, so all three
        // address checks have to accept it.
        LoginDialogActivity dialog = openLoginDialog(skipToMain());
        type(dialog, R.id.et_sign_name, email);
        type(dialog, R.id.et_sign_pd, "secret1");
        click(dialog, R.id.btn_ok);
        waitOk(dialog);
        assertEquals(email, storedUser().username);
    }

    /** A sign-up or a refused login answered after the screen was rotated ends without a crash. */
    @Test
    public void answersAfterTheWelcomeScreenRotatedEndQuietly() throws Exception {
        // Each row gives the tab text, the e-mail and password field ids, the submit button and
        // the e-mail: a new address to sign up, and a known one whose password wrong1 will be
        // refused.
        Object[][] forms = {{"注册", R.id.et_sign_name, R.id.et_sign_pd, R.id.btn_sign_login, uniqueEmail()},
                {"邮箱登录", R.id.et_email_name, R.id.et_email_pd, R.id.btn_email_login, "zhang@example.com"}};
        for (Object[] form : forms) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.bop42.velbetix");
            ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
            clickText(screen.get(), (String) form[0]);
            type(screen.get(), (Integer) form[1], (String) form[4]);
            type(screen.get(), (Integer) form[2], "wrong1");
            List<Runnable> held = new ArrayList<Runnable>();
            // Work handed to AsyncTask is collected here instead of run, which holds the request
            // until the activity has been recreated.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            click(screen.get(), (Integer) form[3]);
            // A held runnable shows the click got as far as starting its task.
            waitUntil("the request", () -> !held.isEmpty());
            // recreate destroys the activity and builds a new one, as a rotation does, while the
            // held task still belongs to the old one.
            screen.recreate();
            // The normal executor is restored before the held runnables run, so anything they
            // start runs as usual.
            ShadowPausedAsyncTask.reset();
            held.forEach(Runnable::run);
            // The test passes if the late answers throw nothing and leave no progress dialog
            // showing.
            assertNoRequestUnderway();
        }
        // The sign-up held across the rotation still reached the server, creating the account with
        // wrong1 as its password.
        assertTrue(serverKnows((String) forms[0][4], "wrong1"));
    }

    @Test
    public void emailLoginRefusesWrongPasswordThenOpensMain() {
        WelcomeActivity welcome = launch();
        clickText(welcome, "邮箱登录");
        type(welcome, R.id.et_email_name, "zhang@example.com");
        type(welcome, R.id.et_email_pd, "654321");
        click(welcome, R.id.btn_email_login);
        waitToast("登录失败，请检查账号和密码");
        assertNull(storedUser());
        assertFalse(welcome.isFinishing());

        // Only the password changes; the e-mail from the failed attempt stays in its field.
        type(welcome, R.id.et_email_pd, "123456");
        click(welcome, R.id.btn_email_login);
        waitUntil("main screen", welcome::isFinishing);
        User user = storedUser();
        // The stored id and display name are those the server holds for this account.
        assertEquals("5301a0c1e4b0f1a2b3c4d501", user.objectId);
        assertEquals("国安老张", user.displayName);
        menuShows(startNext(welcome), "国安老张");
    }

    @Test
    public void forgottenPasswordAsksServerAndShowsFailureAndSuccess() {
        WelcomeActivity welcome = launch();
        clickText(welcome, "邮箱登录");
        clickText(welcome, "忘记密码？");
        // The forgotten-password link asked for ActivityFgPsw, which startNext builds from the
        // recorded intent.
        ActivityFgPsw reset = startNext(welcome);

        type(reset, R.id.activity_fgpsw_email, "nobody@example.com");
        clickText(reset, "提交");
        waitToast("重置密码失败，请检查邮箱后重试");
        // After a refused address the screen stays open for another try; the success below
        // finishes it.
        assertFalse(reset.isFinishing());

        type(reset, R.id.activity_fgpsw_email, "li@example.com");
        clickText(reset, "提交");
        waitToast("重置密码的邮件已发送，请查收邮箱");
        assertTrue(reset.isFinishing());
    }

    /** Weibo, then (after logging out) Facebook, from the launcher's chooser. */
    @Test
    public void socialLoginFromChooserStoresServerUserAndOpensMain() throws Exception {
        for (String button : new String[] {"微博登录", "Facebook登录"}) {
            WelcomeActivity welcome = launch();
            // The button alone signs in, with nothing typed, and the welcome screen finishes once
            // the user is stored.
            clickText(welcome, button);
            waitUntil(button + " to main", welcome::isFinishing);
            assertTrue(startNext(welcome) instanceof MainActivity);
            checkSocialUser(button.startsWith("微博"));
            // The user is deleted after each button so the next one signs in from scratch.
            new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
        }
    }

    /** Weibo, then (after logging out) Facebook, from the in-app login dialog. */
    @Test
    public void socialLoginFromDialogStoresServerUserAndReturnsOk() throws Exception {
        // One MainActivity serves both buttons; with the user deleted, its header asks for a login
        // again on the next pass.
        MainActivity main = skipToMain();
        for (int button : new int[] {R.id.img_weibo, R.id.img_facebook}) {
            LoginDialogActivity dialog = openLoginDialog(main);
            click(dialog, button);
            waitOk(dialog);
            checkSocialUser(button == R.id.img_weibo);
            new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
        }
    }

    /** The stored user is the stand-in's user of this sign-in, with the sign-in token kept. */
    private static void checkSocialUser(boolean weibo) throws Exception {
        // The fields checked depend on which network was used; in both cases the id must be
        // positive, match the server's and come with a stored token.
        User user = storedUser();
        assertNotNull(user.objectId);
        JSONObject remote = serverUser(user.objectId);
        if (weibo) {
            assertTrue(user.weiboId > 0);
            assertEquals(user.weiboId, remote.getLong("weiboId"));
            assertNotNull(user.weiboToken);
        } else {
            assertTrue(user.facebookId > 0);
            assertEquals(user.facebookId, remote.getLong("facebookId"));
            assertNotNull("Facebook access token", user.facebookToken);
        }
        // The username is whatever the server assigned, so it is compared rather than predicted.
        assertEquals(remote.getString("username"), user.username);
    }

    @Test
    public void loginDialogTabsLogInAndSignUpAndReturnOk() {
        MainActivity main = skipToMain();
        LoginDialogActivity dialog = openLoginDialog(main);
        type(dialog, R.id.et_sign_name, "chen@example.com");
        type(dialog, R.id.et_sign_pd, "123456");
        click(dialog, R.id.btn_ok);
        waitOk(dialog);
        assertEquals("5301a0c1e4b0f1a2b3c4d503", storedUser().objectId);
        // Deleting the user lets the header open the login dialog again for the sign-up pass.
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();

        dialog = openLoginDialog(main);
        // Switches the dialog to its sign-up form, which reuses the same field and button ids.
        clickText(dialog, "注册");
        // a malformed e-mail stops the sign-up on the screen, whatever the password
        type(dialog, R.id.et_sign_name, "fan.example.com");
        type(dialog, R.id.et_sign_pd, "secret1");
        click(dialog, R.id.btn_ok);
        // The toast is read at once without waiting, so the click must show it synchronously.
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertNoRequestUnderway();

        String email = uniqueEmail();
        type(dialog, R.id.et_sign_name, email);
        // Only the e-mail changes; the password typed before stays in its field.
        click(dialog, R.id.btn_ok);
        waitOk(dialog);
        User user = storedUser();
        assertEquals(email, user.username);
        assertEquals(email.substring(0, email.indexOf('@')), user.displayName);
        assertTrue(user.objectId != null && !user.objectId.isEmpty());
    }

    @Test
    public void termsLinksShowTheTermsPage() throws Exception {
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");
        clickText(welcome, "注册即表示同意《用户条款》");
        // Both the fragment and its view must exist, since the WebView is looked up inside that
        // view.
        waitUntil("terms dialog", () -> welcome.getSupportFragmentManager().findFragmentByTag("dialog_term") != null
                && welcome.getSupportFragmentManager().findFragmentByTag("dialog_term").getView() != null);
        WebView page = (WebView) welcome.getSupportFragmentManager().findFragmentByTag("dialog_term")
                .getView().findViewById(R.id.wb_term_term);
        checkTermsPage(shadowOf(page).getLastLoadedUrl());

        LoginDialogActivity dialog = openLoginDialog(skipToMain());
        clickText(dialog, "注册");
        // the agreement's label is dark on the white dialog
        assertTrue(Color.luminance(((TextView) TestEnv.findText(dialog.getWindow().getDecorView(), "我已阅读并同意"))
                .getCurrentTextColor()) < 0.5f);
        clickText(dialog, "《用户条款》");
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The terms link in the dialog opens an AgreementDialog, not the welcome screen's
        // fragment.
        assertTrue(agreement instanceof AgreementDialog);
        assertTrue(agreement.isShowing());
        checkTermsPage(shadowOf((WebView) agreement.findViewById(R.id.wb_term_term)).getLastLoadedUrl());
    }

    /** The URL names a packaged terms page (the WebView drops the blanks around a URL). */
    private static void checkTermsPage(String url) throws Exception {
        String prefix = "file:///android_asset/";
        // The URL is the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.trim().startsWith(prefix));
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open(url.trim().substring(prefix.length()))) {
            // The \A delimiter makes next() return the whole file as one string.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("Velbetix") || html.contains("赛点"));
        }
    }
}
