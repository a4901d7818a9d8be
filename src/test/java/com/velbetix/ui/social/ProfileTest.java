/*
 * Robolectric tests drive the app's profile screens against the shared test server in TestEnv.
 * HallTest helpers sign users up and give them posts, the app is launched and moved through its
 * sliding menu, and the tests tap views and wait with waitUntil for asynchronous loads. They check
 * both the text on screen and what the server stored, by fetching its web-service URLs. Each new
 * activity is taken from the intent the previous one started (startNext or
 * getNextStartedActivity), so the steps must follow the on-screen order. forgetUser runs after
 * every test so that no stored user carries over into the next.
 */
package com.velbetix.ui.social;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.social.HallTest.launch;
import static com.velbetix.ui.social.HallTest.menu;
import static com.velbetix.ui.social.HallTest.row;
import static com.velbetix.ui.social.HallTest.signUp;
import static com.velbetix.ui.social.HallTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.ui.ActivityCommentActivity;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.AddFriendsActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.UserDetailsActivity;
import com.velbetix.ui.UserInfoEditActivity;
import com.velbetix.ui.UserUsedEditActivity;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static {
        // The returned URL is discarded, so the call only matters for its effect on
        // TestEnv.SERVER, made once when the class loads and before any test method runs.
        TestEnv.SERVER.baseUrl();
    }

    /** The app's database outlives the test: leave no user behind. */
    @After
    public void forgetUser() {
        // JUnit runs @After methods whether the test passed or failed, so the store is reset even
        // after a failing test.
        HallTest.store(null);
    }

    /** The app from its launcher, showing the user's own profile (the menu's user header). */
    private static MainActivity ownProfile(User me) {
        MainActivity main = launch();
        menu(main, me.displayName);
        // The profile loads asynchronously; its presence is judged by scroll_layout existing, not
        // by any text.
        waitUntil("the own profile", () -> main.findViewById(R.id.scroll_layout) != null);
        return main;
    }

    /** The list's item click on the post: a tap on the row itself opens the chat with its author. */
    private static void openComments(MainActivity main, String post) {
        ListView posts = HallTest.firstList(main.findViewById(R.id.scroll_layout));
        // The lambda's result is not kept, so the row is looked up again once the wait ends.
        waitUntil(post, () -> row(posts, post) != null);
        View row = row(posts, post);
        // getPositionForView turns the row view into its adapter position, which is the argument
        // the list's item-click listener expects.
        posts.performItemClick(row, posts.getPositionForView(row), 0);
    }

    private static void awaitToast(String text) {
        // Only the most recent toast is compared, so a toast with the same text shown before this
        // call would end the wait at once.
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownProfileShowsHeaderPagesPostsAndTabsAndItsEditorSavesNameAndAvatar() throws Exception {
        User me = signUp("me");
        HallTest.post(me, "我的第一帖");
        // Twenty more posts after the first make 21 in all, so the first post falls beyond a first
        // page of 20 and needs scrollToPost to reach it.
        for (int i = 0; i < 20; i++) {
            HallTest.post(me, "第" + i + "条");
        }
        // One team entry is stored as followed; the wait on layout_teamlogo below expects exactly
        // one child, one per followed team.
        Engine.getInstance().getVelbetixConfigurationService().putString("followed_team", "[{\"teamID\":101}]", true);
        // The photo cache directory is created before the avatar is picked.
        new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH).mkdirs();
        MainActivity main = ownProfile(me);
        // The newest post is shown first, so the text of the twentieth post proves the first page
        // has loaded.
        waitUntil("header and posts", () -> screen(main).contains(me.displayName) && screen(main).contains("积分:1000")
                && screen(main).contains("第19条"));
        // with no refresh listener a pull lets the header spring back
        ListView posts = HallTest.firstList(main.findViewById(R.id.scroll_layout));
        // The top padding is read before the pull; if it is unchanged afterwards, the header has
        // sprung back.
        int top = posts.getPaddingTop();
        HallTest.pullDown(posts);
        assertEquals(top, posts.getPaddingTop());
        scrollToPost(posts, "我的第一帖");
        waitUntil("the followed team's logo", () -> ((ViewGroup) main.findViewById(R.id.layout_teamlogo)).getChildCount() == 1);
        TextView quiz = (TextView) main.findViewById(R.id.txt_letter);
        main.findViewById(R.id.layout_quiz).performClick();
        // The quiz tab counts as selected once its letter takes the msg_title_selected colour.
        waitUntil("the quiz tab", () -> quiz.getCurrentTextColor() == main.getResources().getColor(R.color.msg_title_selected));

        main.findViewById(R.id.action).performClick();
        UserUsedEditActivity edit = startNext(main);
        edit.findViewById(R.id.pickup).performClick();
        // Item 1 of the picker dialog is chosen, and galleryReturnsPicture then feeds a picture
        // back to the editor, which uploads it and shows the success toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        HallTest.galleryReturnsPicture(edit);
        awaitToast("头像更新成功.");
        EditText name = (EditText) edit.findViewById(R.id.username);
        name.setText("国安老张");
        edit.findViewById(R.id.save).performClick();
        // This first save uses a name the server already holds, so it must be refused with a toast
        // while the editor stays open.
        awaitToast("用户名已被实用，请输入其他用户名再保存。");
        // The first six characters of the objectId make the name unique to this run's user; the
        // objectId must have at least six characters or substring throws.
        String newName = "新昵称" + me.objectId.substring(0, 6);
        name.setText(newName);
        edit.findViewById(R.id.save).performClick();
        // A successful save is judged only by the editor finishing.
        waitUntil("saved", edit::isFinishing);

        String stored = VelbetixHttpClient.getDataFromUrl(null,
                Configuration.url("http://demouserws.app.example:90/userwebservice/userid-info/") + me.objectId);
        // The JSON response may escape slashes as \/, so they are turned back into / before the
        // avatar path containing the objectId is searched for.
        assertTrue(stored, stored.contains(newName) && stored.replace("\\/", "/").contains("/upyun/velbetix/" + me.objectId));
        // Back in main, the menu header must show the new name without a restart.
        waitUntil("the menu header", () -> newName.equals(((TextView) main.findViewById(R.id.sliding_menu_username)).getText().toString()));
    }

    @Test
    public void commentsOfAProfilePostAddOneLikeAndShare() {
        User me = signUp("commenter");
        String photo = TestEnv.SERVER.baseUrl() + "/upyun/velbetix/photo.jpg";
        // The post carries a photo URL on the test server; the share intent later has to carry the
        // same URL as its stream.
        HallTest.post(me, "评论我吧", photo);
        MainActivity main = ownProfile(me);
        openComments(main, "评论我吧");
        ActivityCommentActivity comments = startNext(main);
        waitUntil("the post", () -> screen(comments).contains("评论我吧"));

        comments.findViewById(R.id.send).performClick();
        // Sending with an empty input shows its toast synchronously, so it is asserted without
        // waiting.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText input = (EditText) comments.findViewById(R.id.edit_input);
        input.setText("好球");
        // The caret is placed at the end so the face chosen next lands after the text, which gives
        // the expected "好球[cool]".
        input.setSelection(input.length());
        comments.findViewById(R.id.img_face).performClick();
        HallTest.pickFirstFace();
        comments.findViewById(R.id.send).performClick();
        // A sent comment shows in the list and the input is cleared; both must hold.
        waitUntil("the comment", () -> screen(comments).contains("好球[cool]") && "".equals(input.getText().toString()));
        // The post's id comes from the UserActivity extra of the intent that opened the comments,
        // and is used to read the stored comments back from the server.
        String id = ((UserActivity) comments.getIntent().getSerializableExtra("UserActivity")).id;
        assertTrue(VelbetixHttpClient.getDataFromUrl(null,
                Configuration.url("http://www.backend.example:8999/ActivityWebService/GetActivityComment/") + id).contains("好球[cool]"));

        comments.findViewById(R.id.isliked).performClick();
        waitUntil("liked", () -> "1".equals(((TextView) comments.findViewById(R.id.likeAmount)).getText().toString()));
        comments.findViewById(R.id.img_activity_transfer).performClick();
        // Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(comments).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("评论我吧（来自@赛点）", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Opening the post again starts a fresh comments activity, which must load the comment
        // from the server.
        openComments(main, "评论我吧");
        ActivityCommentActivity again = startNext(main);
        waitUntil("the stored comment", () -> screen(again).contains("好球[cool]"));
    }

    /** Scrolls the list of 20 posts to its end, where the next page's post shows. */
    private static void scrollToPost(ListView posts, String text) {
        // Position 19 is the last row of a first page of 20; selecting it makes the list load the
        // next page, so the list must already hold at least 20 rows.
        posts.setSelection(19);
        waitUntil("the next page", () -> posts.getCount() > 20);
        // Position 20 is the first row of the second page, where the oldest post sits.
        posts.setSelection(20);
        waitUntil(text, () -> row(posts, text) != null);
    }

    /**
     * Base address of the user web service, passed through Configuration.url like the other server
     * URLs.
     */
    private static final String WS = Configuration.url("http://www.backend.example:8999/UserWebService/");

    private static String following(User user) {
        // Returns the raw response text; callers only test whether it contains an objectId.
        return VelbetixHttpClient.getDataFromUrl(null, WS + "GetFollowingUsers/" + user.objectId);
    }

    /** Turning the device rebuilds another user's page from saved state; its bar still opens the chat with that user. */
    @Test
    public void anotherUsersPageSurvivesRecreationAndItsBarOpensTheChat() {
        User li = signUp("li");
        HallTest.post(li, "李的帖子");
        signUp("friend");
        MainActivity main = launch();
        menu(main, "大厅");
        clickText(main, "李的帖子");
        // Tapping a post opens a dialog whose item 0 starts the author's page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The page is built with an ActivityController rather than startNext so that recreate can
        // be called on it.
        ActivityController<UserDetailsActivity> page = Robolectric.buildActivity(UserDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitUntil("the page", () -> page.get().findViewById(R.id.action) != null
                && screen(page.get()).contains(li.displayName));
        // recreate destroys the activity and rebuilds it from its saved state, so page.get() now
        // returns a new instance and every view is looked up on it again.
        page.recreate();
        page.get().findViewById(R.id.action).performClick();
        Intent chat = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ChatFormActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the author's objectId in lower case.
        assertEquals(li.objectId.toLowerCase(), chat.getStringExtra(ChatFormActivity.PARAM_FRIEND_USEROBJECTID));
    }

    @Test
    public void followedFromTheHallFriendsOpenTheirPageWithCreditsUnfollowAndAreRemovedAfterConfirmation() {
        User li = signUp("li");
        HallTest.post(li, "李的帖子");
        for (int i = 0; i < 20; i++) {
            HallTest.post(li, "李的第" + i + "条");
        }
        User chen = signUp("chen");
        User me = signUp("friend");
        // chen is followed directly through the server's RelationChange call, so the friends list
        // holds someone who was not followed through the UI.
        VelbetixHttpClient.getDataFromUrl(null, WS + "RelationChange/" + me.objectId + "," + chen.objectId + ",add");
        MainActivity main = launch();
        menu(main, "大厅");
        clickText(main, "李的第19条");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UserDetailsActivity profile = startNext(main);
        waitUntil("the follow button", () -> texts(profile.getWindow().getDecorView()).contains("关注"));
        profile.findViewById(R.id.layout_follow).performClick();
        // Following switches the button text to the unfollow label.
        waitUntil("followed", () -> texts(profile.getWindow().getDecorView()).contains("取消关注"));
        menu(main, "我的好友");
        waitUntil("the friends", () -> screen(main).contains(li.displayName) && screen(main).contains(chen.displayName));
        ListView list = HallTest.firstList(main.findViewById(R.id.main_content_frame));

        View liRow = row(list, li.displayName);
        // indexOfChild gives the row's index among the visible children, which equals its adapter
        // position only while the list is unscrolled and has no header rows.
        list.performItemClick(liRow, list.indexOfChild(liRow), 0);
        UserInfoEditActivity page = startNext(main);
        waitUntil("the friend's page", () -> screen(page).contains("取消关注") && screen(page).contains("李的第19条")
                && "1000".equals(((TextView) page.findViewById(R.id.text_record)).getText().toString()));
        ListView posts = HallTest.firstList(page.findViewById(R.id.layout_list));
        scrollToPost(posts, "李的帖子");
        row(posts, "李的帖子").findViewById(R.id.isliked).performClick();
        // The like is confirmed on the server: the fetched page of li's posts must contain me's
        // objectId.
        waitUntil("liked", () -> VelbetixHttpClient.getDataFromUrl(null, VelbetixHttpClient.URL_GetHallActivity
                + "21,1,from_userid," + li.objectId).contains(me.objectId));
        // a pull-down reloads page 1, and scrolling pages on from there
        posts.setSelection(0);
        waitUntil("back at the top", () -> posts.getFirstVisiblePosition() == 0);
        HallTest.pullDown(posts);
        // A refresh replaces the list with page 1 alone, so the count falls back from 21 to 20.
        waitUntil("refreshed", () -> posts.getCount() == 20);
        scrollToPost(posts, "李的帖子");
        page.findViewById(R.id.layout_follow).performClick();
        // "关注" is a substring of "取消关注", so the wait also requires the longer label to be gone.
        waitUntil("unfollowed", () -> screen(page).contains("关注") && !screen(page).contains("取消关注"));
        assertTrue(!following(me).contains(li.objectId));
        menu(main, "我的好友");
        waitUntil("the friends left", () -> screen(main).contains(chen.displayName) && !screen(main).contains(li.displayName));
        ListView friends = HallTest.firstList(main.findViewById(R.id.main_content_frame));

        View chenRow = row(friends, chen.displayName);
        // The long-click listener is called directly with the row's child index; it reveals the
        // row's delete button.
        friends.getOnItemLongClickListener().onItemLongClick(friends, chenRow, friends.indexOfChild(chenRow), 0);
        waitUntil("the delete button", () -> row(friends, chen.displayName).findViewById(R.id.layout_delete).getVisibility() == View.VISIBLE);
        row(friends, chen.displayName).findViewById(R.id.layout_delete).performClick();
        // The deletion needs the dialog's positive button before the friend is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("removed", () -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()) && !screen(main).contains(chen.displayName));
        assertTrue(!following(me).contains(chen.objectId));

        clickText(main, "添加");
        // The add text in the friends screen must start AddFriendsActivity.
        HallTest.started(main, AddFriendsActivity.class);
    }
}
