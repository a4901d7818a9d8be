/*
 * Robolectric tests of the hall, the shared post list opened from MainActivity's sliding menu,
 * together with static helpers that MatchDetailTest reuses (storeUnknownUser, refusedLike). signUp
 * and post call the server directly with VelbetixHttpClient to set up accounts and posts, and
 * store puts the app's one user into UserProvider before the UI starts. start runs WelcomeActivity
 * and builds MainActivity from the intent it started. The UI helpers find views by their text,
 * climb to rows or clickable ancestors, and feed in face picks, gallery results and pull-down
 * touches. Since the stored user lives in the app database across tests, each test ends by storing
 * none.
 */
package com.velbetix.ui.social;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.PostMessageActivity;
import com.velbetix.ui.UserDetailsActivity;
import com.velbetix.ui.WelcomeActivity;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HallTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    /** The app's database outlives the test: leave no user behind. */
    @After
    public void forgetUser() {
        // store(null) only deletes, leaving no user.
        store(null);
    }

    /** Signs a new user up with the stand-in and stores it as the app's user, as sign-up does. */
    static User signUp(String name) {
        User user = new User();
        // The nanoTime suffix makes each account new, so repeated sign-ups on the same server
        // never collide.
        user.username = name + System.nanoTime() + "@example.com";
        user.password = "123456";
        // The reply body is the new objectId inside JSON quotes; the quotes are stripped off.
        user.objectId = VelbetixHttpClient.postJsonPkg(JsonPackager.pkgSignUpOrLoginPkg(user.username,
                user.password, 0, 0, "zh"), VelbetixHttpClient.getSignUrl()).replace("\"", "");
        // The display name is the part before "@", the prefix followed by the nanoTime digits, and
        // tests find a post's author by it.
        user.displayName = user.username.substring(0, user.username.indexOf("@"));
        store(user);
        return user;
    }

    /** The user posts in the hall (as the hall's send button does). */
    static void post(User user, String content) {
        post(user, content, null);
    }

    /** As post, with a photo at the address. */
    static void post(User user, String content, String photoUrl) {
        // photo_url may be null. The post reaches the server synchronously, before any screen
        // loads.
        UserActivity post = new UserActivity();
        post.from_userid = user.objectId;
        post.activity_content = content;
        post.photo_url = photoUrl;
        VelbetixHttpClient.postJsonPkg(JsonPackager.pkgPostActivityData(post), VelbetixHttpClient.URL_POSTACTIVITY);
    }

    /** Makes the user the app's only stored user (null: none). */
    static void store(User user) {
        UserProvider users = new UserProvider(RuntimeEnvironment.getApplication());
        // deleteUser runs first even when user is null, so at most one user is ever stored.
        users.deleteUser();
        if (user != null) {
            users.insertUser(user);
        }
    }

    /** Starts the app from its launcher (skipping the login chooser when no user is stored). */
    static MainActivity launch() {
        return start().get();
    }

    /** As launch, keeping the main screen's controller so that it can be paused and resumed. */
    static ActivityController<MainActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // WelcomeActivity may finish on its own; if it does not, tapping 先逛逛 moves on. Either way
        // its next started intent is the one MainActivity is built from.
        if (!welcome.isFinishing()) {
            clickText(welcome, "先逛逛");
        }
        // setup() runs create, start and resume. The controller is returned so that callers can
        // pause and resume the screen later.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
    }

    /** Opens the sliding menu with the MENU key and taps an entry (or the user header). */
    static void menu(MainActivity main, String entry) {
        // A down and an up together make one full MENU press, which opens the sliding menu.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        tap(main, entry);
        waitUntil(entry, () -> true);
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Only attached children are scanned, so only rows laid out at the moment count; returns
        // null when none shows the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the first face of the face popup that is showing. */
    static void pickFirstFace() {
        ViewGroup faces = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.layoutScroll);
        // The first child of layoutScroll is the first page of faces, as a GridView.
        GridView page = (GridView) faces.getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
    }

    /** A finger pulling the list down from its top. */
    static void pullDown(ListView list) {
        // Every event shares the time t. The touch goes down at y 10, moves in steps of 20 from 20
        // to 400 (20 moves), and lifts at 400, a 390-pixel drag down at x 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** The gallery the activity opened writes a picture where it was asked to and returns. */
    static void galleryReturnsPicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The activity opened a chooser; the pick intent inside it carries the Uri the picture
        // must be written to. Precondition: its folder exists.
        Uri out = ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40×40 PNG is written to that path, then RESULT_OK is delivered with an empty intent,
        // so the activity has to read the file itself.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Waits for the text to show anywhere in the window, then climbs to its first clickable
        // ancestor; one must exist.
        waitUntil(text, () -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for the activity to start another one of the given class. */
    static void started(Activity from, Class<? extends Activity> type) {
        // peek leaves the intent in place while get consumes it, so the next call to started sees
        // the following start.
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first list under the view. */
    static ListView firstList(View view) {
        // Searches depth first, a view before its children and children in index order; null when
        // no ListView is found.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void hallPostsWithFacesLikesAndOpensTheRowDialog() {
        // Each signUp stores its user, so the last one, me, is the app's user, while other's post
        // is already on the server.
        User other = signUp("other");
        post(other, "明天主场见");
        User me = signUp("hall");
        MainActivity main = launch();
        menu(main, "大厅");
        waitUntil("hall", () -> screen(main).contains("明天主场见"));

        EditText input = (EditText) main.findViewById(R.id.edit_input);
        input.setText("今晚看球");
        // With the cursor at the end, the face is appended, giving "今晚看球[cool]".
        input.setSelection(input.length());
        main.findViewById(R.id.img_face).performClick();
        pickFirstFace();
        assertEquals("今晚看球[cool]", input.getText().toString());
        main.findViewById(R.id.send).performClick();
        ListView list = firstList(main.findViewById(R.id.layout_list));
        waitUntil("the new post on top", () -> findText(list.getChildAt(0), "今晚看球[cool]") != null);

        // like, then like again: the count is the stand-in's
        TextView likes = (TextView) list.getChildAt(0).findViewById(R.id.likeAmount);
        // A second tap on the same like takes it back, so the count goes 1 and then 0.
        list.getChildAt(0).findViewById(R.id.isliked).performClick();
        waitUntil("liked", () -> "1".equals(likes.getText().toString()));
        list.getChildAt(0).findViewById(R.id.isliked).performClick();
        waitUntil("unliked", () -> "0".equals(likes.getText().toString()));

        // another user's post: visit / reply / private message
        clickText(main, "明天主场见");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The three items are visit, reply and private message; reply puts "@name " in the input,
        // item 2 starts ChatFormActivity and item 0 opens UserDetailsActivity.
        assertEquals("[访问主页, 回复, 私信]", Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("@" + other.displayName + " ", input.getText().toString());
        clickText(main, "明天主场见");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        started(main, ChatFormActivity.class);
        clickText(main, "明天主场见");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UserDetailsActivity profile = startNext(main);
        waitUntil("the author's profile", () -> screen(profile).contains(other.displayName));

        // a like on the author's page is the liker's
        ListView posts = firstList(profile.findViewById(R.id.scroll_layout));
        waitUntil("the author's post", () -> row(posts, "明天主场见") != null);
        row(posts, "明天主场见").findViewById(R.id.isliked).performClick();
        waitUntil("liked there", () -> findText(row(posts, "明天主场见"), "1") != null);
        // Asking the server for other's posts by from_userid shows me's objectId in the answer:
        // the like on the profile page was recorded as me's.
        assertTrue(VelbetixHttpClient.getDataFromUrl(null, VelbetixHttpClient.URL_GetHallActivity
                + "1,1,from_userid," + other.objectId).contains(me.objectId));
    }

    /** A like the server refuses ("failure": it no longer knows the stored user) closes the progress and keeps the count. */
    @Test
    public void aRefusedLikeClosesTheProgressAndKeepsTheCount() {
        post(signUp("liked"), "谁来点赞");
        // This replaces the signed-up author with a user the server does not know, who is the one
        // doing the liking.
        storeUnknownUser();
        MainActivity main = launch();
        menu(main, "大厅");
        ListView list = firstList(main.findViewById(R.id.layout_list));
        waitUntil("hall", () -> row(list, "谁来点赞") != null);
        refusedLike(row(list, "谁来点赞"));

        // and on the author's page
        clickText(main, "谁来点赞");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UserDetailsActivity profile = startNext(main);
        // Each step is guarded, since the scroll layout, its list and the row appear one after
        // another.
        waitUntil("the author's page", () -> profile.findViewById(R.id.scroll_layout) != null
                && firstList(profile.findViewById(R.id.scroll_layout)) != null
                && row(firstList(profile.findViewById(R.id.scroll_layout)), "谁来点赞") != null);
        refusedLike(row(firstList(profile.findViewById(R.id.scroll_layout)), "谁来点赞"));
    }

    /** A post the server refuses, answered after the hall was left for another screen, ends quietly. */
    @Test
    public void aRefusedPostAnsweredAfterTheHallWasLeftEndsQuietly() {
        storeUnknownUser();
        MainActivity main = launch();
        menu(main, "大厅");
        ((EditText) main.findViewById(R.id.edit_input)).setText("离开前发的");
        main.findViewById(R.id.send).performClick();
        // as the menu's 设置 does, before the answer is handled on the main thread
        main.showOption();
        main.getSupportFragmentManager().executePendingTransactions();
        // Waits one second of wall time (1_000_000_000 ns) for the answer to arrive and be
        // handled.
        long answered = System.nanoTime() + 1_000_000_000L;
        waitUntil("the answer", () -> System.nanoTime() > answered);
        // The latest toast is still the in-progress one, so the refusal showed no toast of its
        // own.
        assertEquals("发帖进行中,一会就好..", ShadowToast.getTextOfLatestToast());
    }

    /** Stores as the app's user one that the server does not know (an account since removed): it refuses the user's likes. */
    public static void storeUnknownUser() {
        User gone = new User();
        // The "gone" prefix with nanoTime gives an id that never signed up.
        gone.objectId = "gone" + System.nanoTime();
        gone.username = gone.objectId + "@example.com";
        store(gone);
    }

    /** Taps the row's like, which the server refuses: the progress closes and the count stays. */
    public static void refusedLike(View row) {
        String likes = ((TextView) row.findViewById(R.id.likeAmount)).getText().toString();
        row.findViewById(R.id.isliked).performClick();
        // The progress dialog is up as soon as the click returns, before any answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil("progress closed", () -> !progress.isShowing());
        // The count text after the refusal must equal what it was before the tap.
        assertEquals(likes, ((TextView) row.findViewById(R.id.likeAmount)).getText().toString());
    }

    @Test
    public void hallPagesOnScrollStopsAtAnEmptyPageAndRefreshesFromPageOne() {
        User user = signUp("pager");
        // Twenty posts by one user fill page 1 exactly, which the wait on 20 rows relies on.
        for (int i = 0; i < 20; i++) {
            post(user, "第" + i + "条");
        }
        MainActivity main = launch();
        menu(main, "大厅");
        ListView list = firstList(main.findViewById(R.id.layout_list));
        waitUntil("page 1", () -> list.getCount() == 20);

        // Reaching the last row of page 1 asks for page 2, which adds rows.
        list.setSelection(19);
        waitUntil("page 2 added", () -> list.getCount() > 20);
        int all = list.getCount();
        list.setSelection(all - 1);
        // Reaching the end again asks for a page that comes back empty, which is announced by this
        // toast.
        waitUntil("the empty page", () -> "暂时还没有帖子，你来发几条啦。。".equals(ShadowToast.getTextOfLatestToast()));
        // After the empty page, moving off the end and back must ask for nothing: the toast count
        // stays the same after a second's wait.
        int toasts = ShadowToast.shownToastCount();
        list.setSelection(all - 2);
        list.setSelection(all - 1);
        long settled = System.nanoTime() + 1_000_000_000L;
        waitUntil("no more pages asked for", () -> System.nanoTime() > settled);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // pull down from the top: page 1 again, and the next scroll asks for page 2
        list.setSelection(0);
        waitUntil("at the top", () -> list.getFirstVisiblePosition() == 0);
        // Pulling down from the top reloads page 1 only (20 rows); the next scroll to its end
        // brings the total back to all.
        pullDown(list);
        waitUntil("refreshed to page 1", () -> list.getCount() == 20);
        list.setSelection(19);
        waitUntil("page 2 again", () -> list.getCount() == all);
    }

    @Test
    public void writePostFromTheHallBarWithFacePhotoAndWeiboShare() throws Exception {
        signUp("writer");
        // the photo folder under this test's files dir (the path is fixed by the JVM's first app)
        new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH).mkdirs();
        MainActivity main = launch();
        menu(main, "大厅");
        clickText(main, "发帖");
        PostMessageActivity post = startNext(main);
        EditText input = (EditText) post.findViewById(R.id.edit_input);
        input.setText("主场照片");
        input.setSelection(input.length());
        post.findViewById(R.id.face).performClick();
        pickFirstFace();
        post.findViewById(R.id.camrer).performClick();
        // Item 1 of the camera dialog takes the gallery path, which galleryReturnsPicture answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        galleryReturnsPicture(post);
        waitUntil("the photo", () -> post.findViewById(R.id.img_postpic).getVisibility() == View.VISIBLE);
        post.findViewById(R.id.weibo).performClick();
        post.findViewById(R.id.submit).performClick();
        // The editor finishes only once the post and the share are both done.
        waitUntil("posted, shared", post::isFinishing);
        assertEquals("微博转发成功..", ShadowToast.getTextOfLatestToast());

        ListView list = firstList(main.findViewById(R.id.layout_list));
        // The hall does not show the new post until it is pulled down and page 1 reloads.
        pullDown(list);
        waitUntil("the post on top of the hall", () -> findText(list.getChildAt(0), "主场照片[cool]") != null);
        UserActivity stored = JsonPkgParser.parseGetUserActivityResult(VelbetixHttpClient.getDataFromUrl(null,
                VelbetixHttpClient.URL_GetHallActivity + "1,1")).get(0);
        // Fetching the newest post's photo_url returns content, so the picture reached the server.
        assertTrue(stored.photo_url, VelbetixHttpClient.getDataFromUrl(null, stored.photo_url).length() > 0);
    }

    @Test
    public void withoutUserHallWriteAndFriendsAskForLoginAndASignInThereShowsAndSendsTheHall() {
        String earlier = "登录前的帖子" + System.nanoTime();
        post(signUp("earlier"), earlier);
        // signUp stored the author, so storing none is what makes this start signed out.
        store(null);
        ActivityController<MainActivity> screen = start();
        MainActivity main = screen.get();
        menu(main, "大厅");
        // The hall, the write button and the friends entry each start LoginDialogActivity while no
        // user is stored.
        started(main, LoginDialogActivity.class);
        clickText(main, "发帖");
        started(main, LoginDialogActivity.class);
        menu(main, "我的好友");
        started(main, LoginDialogActivity.class);

        menu(main, "大厅");
        String text = "登录后发言" + System.nanoTime();
        ((EditText) main.findViewById(R.id.edit_input)).setText(text);
        main.findViewById(R.id.send).performClick();
        LoginDialogActivity dialog = startNext(main);
        ((EditText) dialog.findViewById(R.id.et_sign_name)).setText("chen@example.com");
        ((EditText) dialog.findViewById(R.id.et_sign_pd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil("signed in", dialog::isFinishing);
        // Pausing and resuming reloads the hall for the new user, showing the post made before the
        // sign-in.
        screen.pause().resume();
        waitUntil("page 1 of the hall", () -> screen(main).contains(earlier));
        // The text typed before the login is still in the input, and this send posts it.
        main.findViewById(R.id.send).performClick();
        waitUntil("posted", () -> VelbetixHttpClient.getDataFromUrl(null, VelbetixHttpClient.URL_GetHallActivity + "1,1")
                .contains(text));
        ListView list = firstList(main.findViewById(R.id.layout_list));
        waitUntil("the new post on top", () -> findText(list.getChildAt(0), text) != null);
    }

    @Test
    public void postsTheServerRefusesReportFailure() {
        User stranger = new User();
        // This id never signed up, so the server refuses the user's posts.
        stranger.objectId = "5301a0c1e4b0f1a2b3c4d5ff";
        stranger.displayName = "路人";
        store(stranger);
        MainActivity main = launch();
        menu(main, "大厅");
        ((EditText) main.findViewById(R.id.edit_input)).setText("没人认识我");
        main.findViewById(R.id.send).performClick();
        waitUntil("the hall's failure", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));

        clickText(main, "发帖");
        PostMessageActivity post = startNext(main);
        ((EditText) post.findViewById(R.id.edit_input)).setText("没人认识我");
        post.findViewById(R.id.submit).performClick();
        waitUntil("the editor's failure", () -> "帖子发送失败。".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the editor stays open.
        assertTrue(!post.isFinishing());
    }
}
