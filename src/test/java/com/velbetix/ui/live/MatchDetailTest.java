/*
 * Robolectric tests drive LiveActivity2, the match detail screen, opened either with a ScheduleV2
 * taken from a team's fixture list (openMatch) or with a bare match id. Each test waits for the
 * screen to build its tab pages, then reads the overview, formation, head-to-head and hall tabs
 * through the texts/findText helpers and Robolectric shadows: popups, started intents, alert
 * dialogs and the resource ids that drawables were created from. Loading is asynchronous, so every
 * check on a page sits behind a waitUntil on something that only shows once the data is in. The
 * stored user is cleared before and after each test, so a login from one test never carries into
 * the next.
 */
package com.velbetix.ui.live;

import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.onScreen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.player.PlayerActivity2;
import com.velbetix.ui.social.HallTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The match detail (LiveActivity2) as a team's fixtures list (TeamScheduleLayout) or a game feed banner opens it. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest {

    static {
        // Runs once when the class loads, so it happens before any test's first request through
        // VelbetixHttpClient.
        TestEnv.SERVER.baseUrl();
    }

    /** Opens a match from the team's fixtures as TeamScheduleLayout's row does. */
    private static LiveActivity2 openMatch(String teamId, String matchId) {
        // A bare activity serves as the launcher; startNext(host) then gives back the
        // LiveActivity2 that launche started from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fixtures query is the team id, the literal ",team," and the app language, so team
        // 101 asks for "101,team," followed by VelbetixApp.LANGUAGE.
        String url = VelbetixHttpClient.URl_get_simple_matches + teamId + ",team," + VelbetixApp.LANGUAGE;
        // The fetch is synchronous, with null as the first argument. Every fixture whose match_id
        // equals matchId is launched; when none matches, launche is never called.
        for (ScheduleV2 fixture : JsonPkgParser.parseScheduleList(VelbetixHttpClient.getDataFromUrl(null, url))) {
            if (fixture.match_id.equals(matchId)) {
                LiveActivity2.launche(host, fixture);
            }
        }
        LiveActivity2 live = startNext(host);
        // The tests read mLiveLayoutTap1 to mLiveLayoutTap4 directly, so nothing may touch them
        // until the fourth page exists.
        waitUntil("pages", () -> live.mLiveLayoutTap4 != null);
        return live;
    }

    /** The stored user outlives a test (BaseDBHelper is one per process): none before and after each. */
    @Before
    @After
    public void forgetStoredUser() {
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
    }

    /** The child of the container that holds the view. */
    private static View rowIn(ViewGroup container, View view) {
        // Precondition: view must lie inside container. The result is the container's direct child
        // that holds it, which is the event row for a minute label.
        while (view.getParent() != container) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View hallRow(View view) {
        // findViewById searches the view's own subtree, so this stops at the nearest ancestor (or
        // the view itself) holding a like button, which is the post's row. Precondition: such an
        // ancestor exists.
        while (view.findViewById(R.id.isliked) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Gives the resource id each child's background drawable was created from, in child order, so
     * win and loss icons can be compared as lists.
     */
    private static List<Integer> icons(View overview, int column) {
        ViewGroup group = (ViewGroup) overview.findViewById(column);
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(shadowOf(group.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        return out;
    }

    @Test
    public void overviewFormationAndHeadToHead() {
        LiveActivity2 live = openMatch("101", "1001");
        assertEquals("北京国安 VS 上海申花", texts(live.findViewById(R.id.team_vs)).get(0));

        View overview = live.mLiveLayoutTap1.getLayout();
        // All three conditions are needed: the statistics heading, the venue label and at least
        // one recent-result icon arrive separately, and the asserts below would otherwise read a
        // half-filled page.
        waitUntil("overview", () -> texts(overview).contains("常规数据统计") && texts(overview).contains("球场")
                && ((ViewGroup) overview.findViewById(R.id.layout_right_game5)).getChildCount() > 0);
        // List.toString joins the texts as "[a, b, …]", so each contains check below also proves
        // the order of neighbouring text views; "半场比分, 1 - 0" means the label is followed directly
        // by its score.
        String shown = texts(overview).toString();
        assertTrue(shown, shown.startsWith("[北京国安, ") && shown.contains("2 : 1") && shown.contains("上海申花, 近5场"));
        assertTrue(shown, shown.contains("半场比分, 1 - 0, 全场比分, 2 - 1"));
        assertTrue(shown, shown.contains("控球率, 54, 46, 射正, 6, 4") && shown.contains("越位, 2, 1"));
        assertTrue(shown, shown.contains("工人体育场(北京国安), 席位 66161"));
        // goals: an icon for a goal from play, the kind's name in its place for a penalty
        ViewGroup events = (ViewGroup) overview.findViewById(R.id.layout_event);
        // The 23' row is a home goal, so its left goal icon shows; the 51' row is an away goal, so
        // its right icon shows.
        View home = rowIn(events, findText(events, "23'"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_goal).getVisibility());
        View away = rowIn(events, findText(events, "51'"));
        assertEquals(View.VISIBLE, away.findViewById(R.id.right_goal).getVisibility());
        // A penalty row hides the goal icon and ends its texts with the kind's name instead.
        View penalty = rowIn(events, findText(events, "78'"));
        assertEquals(View.GONE, penalty.findViewById(R.id.left_goal).getVisibility());
        assertEquals("[78', 2 - 1, 陈博文, 点球]", texts(penalty).toString());
        // last results, newest first: 国安 lost 1004 and won 1001, 申花 lost 1003 and 1001
        assertEquals(List.of(R.drawable.games_teamvs_top_l, R.drawable.games_teamvs_top_w),
                icons(overview, R.id.layout_left_game5));
        assertEquals(List.of(R.drawable.games_teamvs_top_l, R.drawable.games_teamvs_top_l),
                icons(overview, R.id.layout_right_game5));

        View formation = live.mLiveLayoutTap2.getLayout();
        // The shirt-number view becomes VISIBLE only once the formation is filled in; it must show
        // "9".
        waitUntil("formation", () -> formation.findViewById(R.id.a_acr).getVisibility() == View.VISIBLE);
        assertEquals("9", texts(formation.findViewById(R.id.a_acr)).get(0));
        formation.findViewById(R.id.a_acr).performClick();
        // Tapping a player opens a PopupWindow, which is reached through the application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("[陈博文, 9]", texts(popup).toString());
        // The avatar in the popup starts PlayerActivity2 with the player's id as the "playerid"
        // extra.
        popup.findViewById(R.id.stats_formation_popup_player_avatar).performClick();
        Intent player = shadowOf(live).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        assertEquals("10110", player.getStringExtra("playerid"));

        View headToHead = live.mLiveLayoutTap3.getLayout();
        // The history heading shows first, then a row of league, home team, score and away team.
        waitUntil("head to head", () -> texts(headToHead).contains("交战历史"));
        assertTrue(texts(headToHead).toString(), texts(headToHead).toString().contains("中超联赛, 北京国安, 2-1, 上海申花"));
    }

    @Test
    public void matchHallPostsWithFacesAndLikes() {
        // The user is stored before the screen opens, so the hall treats the session as signed in;
        // displayName is what the new post shows.
        User user = new User();
        user.objectId = "5301a0c1e4b0f1a2b3c4d502";
        user.username = "li@example.com";
        user.displayName = "申花小李";
        new UserProvider(RuntimeEnvironment.getApplication()).insertUser(user);
        LiveActivity2 live = openMatch("102", "1003");
        // the match hall's tab shows beside the other three and can be tapped at once
        ViewGroup tabs = (ViewGroup) live.findViewById(R.id.layout_tap);
        // Index 3 of the tab bar is the hall. It must be laid out on screen before the click
        // counts.
        waitUntil("hall tab on screen", () -> onScreen(tabs.getChildAt(3)));
        tabs.getChildAt(3).performClick();
        // Selection is checked through the tab's background becoming the pressed chat icon.
        waitUntil("hall tab selected", () -> shadowOf(tabs.getChildAt(3).getBackground()).getCreatedFromResId()
                == R.drawable.games_but_icon_chat_pressed);
        View hall = live.mLiveLayoutTap4.getLayout();
        View list = hall.findViewById(R.id.layout_list);
        waitUntil("posts about the match", () -> findText(list, "恒大客场两球完胜，稳！") != null);

        EditText input = (EditText) hall.findViewById(R.id.edit_input);
        input.setText("好球");
        // The cursor goes to the end of the two characters, so the face code is appended after
        // them.
        input.setSelection(2);
        hall.findViewById(R.id.img_face).performClick();
        View faces = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = (GridView) ((ViewGroup) faces.findViewById(R.id.layoutScroll)).getChildAt(0);
        // getView(0, …) builds the first face's cell; clicking it inserts a bracketed code at the
        // cursor, which only the brackets check.
        grid.getAdapter().getView(0, null, grid).performClick();
        String typed = input.getText().toString();
        assertTrue(typed, typed.startsWith("好球[") && typed.endsWith("]"));
        hall.findViewById(R.id.send).performClick();
        waitUntil("the new post", () -> findText(list, typed) != null);
        assertTrue(texts(hallRow(findText(list, typed))).contains("申花小李"));

        View row = hallRow(findText(list, "恒大客场两球完胜，稳！"));
        // The count is read before the tap; for example 3 must become "4".
        int likes = Integer.parseInt(texts(row.findViewById(R.id.likeAmount)).get(0));
        row.findViewById(R.id.isliked).performClick();
        waitUntil("liked", () -> texts(row.findViewById(R.id.likeAmount)).get(0).equals(String.valueOf(likes + 1)));
    }

    /** A like the server refuses ("failure": it no longer knows the stored user) closes the progress and keeps the count. */
    @Test
    public void aRefusedLikeInTheMatchHallClosesTheProgress() {
        HallTest.storeUnknownUser();
        // The hall list is taken straight from the fourth page, without tapping its tab.
        View list = openMatch("101", "1001").mLiveLayoutTap4.getLayout().findViewById(R.id.layout_list);
        waitUntil("posts about the match", () -> findText(list, "第78分钟那个点球判罚太有争议了") != null);
        HallTest.refusedLike(hallRow(findText(list, "第78分钟那个点球判罚太有争议了")));
    }

    @Test
    public void openedByMatchIdAloneWithNoUserAPostOrSendingOpensTheLoginAfterWhichPostTapLikeAndSendingGoOn() {
        // a game feed banner knows only the match id: the screen fetches the match itself
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This overload gets only the match id, so the screen fetches the match itself before its
        // pages exist.
        LiveActivity2.launche(host, "1001");
        LiveActivity2 live = startNext(host);
        waitUntil("match fetched", () -> live.mLiveLayoutTap4 != null);
        assertEquals("北京国安 VS 上海申花", texts(live.findViewById(R.id.team_vs)).get(0));

        View hall = live.mLiveLayoutTap4.getLayout();
        View list = hall.findViewById(R.id.layout_list);
        waitUntil("posts about the match", () -> findText(list, "第78分钟那个点球判罚太有争议了") != null);
        // With no user stored, tapping a post starts LoginDialogActivity instead of showing the
        // row dialog.
        findText(list, "第78分钟那个点球判罚太有争议了").performClick();
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());

        ((EditText) hall.findViewById(R.id.edit_input)).setText("好球");
        hall.findViewById(R.id.send).performClick();
        Intent login = shadowOf(live).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), login.getComponent().getClassName());
        // The login activity is built from the intent the screen recorded and signs in with a
        // fixed account.
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, login).setup().get();
        waitUntil("login form", () -> dialog.findViewById(R.id.et_sign_name) != null);
        ((EditText) dialog.findViewById(R.id.et_sign_name)).setText("chen@example.com");
        ((EditText) dialog.findViewById(R.id.et_sign_pd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitUntil("signed in", dialog::isFinishing);
        // Once signed in, the same tap shows the row dialog, whose first item is 访问主页.
        findText(list, "第78分钟那个点球判罚太有争议了").performClick();
        assertEquals("访问主页", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        View row = hallRow(findText(list, "第78分钟那个点球判罚太有争议了"));
        int likes = Integer.parseInt(texts(row.findViewById(R.id.likeAmount)).get(0));
        row.findViewById(R.id.isliked).performClick();
        waitUntil("liked", () -> texts(row.findViewById(R.id.likeAmount)).get(0).equals(String.valueOf(likes + 1)));
        // The like started nothing, so no further login was asked for.
        assertEquals(null, shadowOf(live).getNextStartedActivity());
        // "好球" is still in the input from before the login, so this sends it under the signed-in
        // account's name.
        hall.findViewById(R.id.send).performClick();
        waitUntil("the new post", () -> findText(list, "好球") != null);
        assertTrue(texts(hallRow(findText(list, "好球"))).contains("恒大阿陈"));
    }
}
