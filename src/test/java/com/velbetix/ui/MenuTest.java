/*
 * Tests MainActivity's sliding menu under Robolectric: each test builds the activity, sometimes
 * after putting a user straight into the local store, then clicks menu entries, the header or the
 * team search. It waits until the fragments in main_content_frame and main_actionbar_frame are of
 * the expected classes and the menu is in the expected state. freshDatabases runs before every
 * test so database helpers bound to an earlier test's application are dropped first. Team search
 * results come from the server TestEnv starts.
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.openFirstTeamFound;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.ui.competition.CompetitionActionBarFragment;
import com.velbetix.ui.competition.CompetitionFragment;
import com.velbetix.ui.fragments.FavoriteActionBarFragment2;
import com.velbetix.ui.fragments.FavoriteFragment2;
import com.velbetix.ui.fragments.HallActionBarFragment;
import com.velbetix.ui.fragments.HallFragment;
import com.velbetix.ui.fragments.MyFriendsActionBarFragment;
import com.velbetix.ui.fragments.MyFriendsListFragment;
import com.velbetix.ui.fragments.OptionActionBarFragment;
import com.velbetix.ui.fragments.OptionFragment;
import com.velbetix.ui.fragments.UserActionBarFragment;
import com.velbetix.ui.fragments.UserInfoEditFragment;
import com.velbetix.ui.fragments.share.SingleTitleActionBarFragment;
import com.velbetix.ui.gambling.GamblingActionBarFragment;
import com.velbetix.ui.gambling.GamblingFragment;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.MessageFragmeng2;
import com.velbetix.ui.msg.MsgActionBarFragment;
import com.velbetix.ui.myteam.MyTeamFragment2;
import com.velbetix.ui.myteamselection.MyTeamSelectionActionBarFragment;
import com.velbetix.ui.team.TeamFragment;
import com.velbetix.ui.toplist.TopListActionBarFragment;
import com.velbetix.ui.toplist.TopListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    static {
        // Reading SERVER runs TestEnv's static initializer, so the app's server properties are set
        // before MainActivity is loaded.
        TestEnv.SERVER.baseUrl();
    }

    @Before
    public void freshDatabases() {
        // Runs before any test stores or reads a user, so UserProvider writes to this test's
        // database.
        TestEnv.freshDatabases();
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() resumes the activity; idling the main looper afterwards runs what it posted
        // while starting, so its first fragments are in place.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment in(MainActivity main, int frame) {
        // Returns the fragment now attached to that container, or null if there is none.
        return main.getSupportFragmentManager().findFragmentById(frame);
    }

    /** The action bar's menu button: the image at its left edge ("菜单", or "返回" on the shared bar). */
    private static View menuButton(View view) {
        // The tree is searched depth first without checking visibility, and the first view
        // described as 菜单 or 返回 is returned; null means the bar has neither.
        CharSequence description = view.getContentDescription();
        if (description != null && ("菜单".contentEquals(description) || "返回".contentEquals(description))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the app's modal progress dialog (ProgressUtil) still shows, which keeps taps off the menu. */
    private static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, so a dialog opened after the progress dialog hides
        // it from this check.
        return dialog != null && dialog.isShowing();
    }

    private static void tapMenuButton(MainActivity main, boolean menuShowsAfter) {
        // The button is looked up on every tap because the action bar fragment changes with the
        // screen; if none is found the click throws and fails the test.
        menuButton(main.findViewById(R.id.main_actionbar_frame)).performClick();
        // The menu state is waited on rather than read at once, since the toggle can finish only
        // after the looper runs.
        waitUntil("menu " + (menuShowsAfter ? "open" : "closed"),
                () -> main.getSlidingMenu().isMenuShowing() == menuShowsAfter);
    }

    private static void storeUser() {
        User user = new User();
        // These values match the account that AccountTest's e-mail login stores, so the server
        // knows this user although no login request is made.
        user.objectId = "5301a0c1e4b0f1a2b3c4d501";
        user.username = "zhang@example.com";
        user.displayName = "国安老张";
        new UserProvider(RuntimeEnvironment.getApplication()).insertUser(user);
    }

    @Test
    public void eachEntryOpensItsScreenAndBarWhoseMenuButtonTogglesTheMenu() {
        storeUser();
        MainActivity main = startMain();
        // With a user stored, the screen first shows the team-selection bar.
        assertTrue(in(main, R.id.main_actionbar_frame) instanceof MyTeamSelectionActionBarFragment);
        // Stores a followed-team list with one team, id 101, and its logo URL before any entry is
        // opened.
        Engine.getInstance().getVelbetixConfigurationService().putString("followed_team",
                "[{\"teamID\":101,\"logoUrl\":\"" + Configuration.teamLogoById("101") + "\"}]", true);
        // Each row is a menu entry's view id, the content fragment it must show and the action bar
        // fragment that goes with it; the my-teams entry uses the shared single-title bar.
        Object[][] entries = {
            {R.id.sliding_menu_gamesfeed, FavoriteFragment2.class, FavoriteActionBarFragment2.class},
            {R.id.sliding_menu_myteams, MyTeamFragment2.class, SingleTitleActionBarFragment.class},
            {R.id.sliding_menu_friends, MyFriendsListFragment.class, MyFriendsActionBarFragment.class},
            {R.id.sliding_menu_allgames, TopListFragment.class, TopListActionBarFragment.class},
            {R.id.sliding_menu_options, OptionFragment.class, OptionActionBarFragment.class},
            {R.id.sliding_menu_gambling, GamblingFragment.class, GamblingActionBarFragment.class},
            {R.id.sliding_menu_msg, MessageFragmeng2.class, MsgActionBarFragment.class},
            {R.id.sliding_menu_hall, HallFragment.class, HallActionBarFragment.class},
            {R.id.sliding_menu_competition, CompetitionFragment.class, CompetitionActionBarFragment.class},
        };
        for (Object[] entry : entries) {
            View item = main.findViewById((Integer) entry[0]);
            // the bar now showing opens and closes the menu; the entry tapped again keeps its screen
            for (int tap = 0; tap < 2; tap++) {
                // Open, close, open again: the bar now showing must toggle the menu both ways
                // before the entry is tapped.
                tapMenuButton(main, true);
                tapMenuButton(main, false);
                tapMenuButton(main, true);
                item.performClick();
                // A screen counts as shown only once its fragment is resumed, the menu has closed,
                // no progress dialog shows and its view has been laid out with a nonzero height.
                waitUntil(entry[1] + " shown", () -> ((Class<?>) entry[1]).isInstance(in(main, R.id.main_content_frame))
                        && in(main, R.id.main_content_frame).isResumed() && !main.getSlidingMenu().isMenuShowing()
                        && !loading() && in(main, R.id.main_content_frame).getView().getHeight() > 0);
                // The bar fragment actually found is the assertion message, so a wrong bar is
                // named in the failure.
                assertTrue(String.valueOf(in(main, R.id.main_actionbar_frame)),
                        ((Class<?>) entry[2]).isInstance(in(main, R.id.main_actionbar_frame)));
                assertTrue(entry[1] + " selects its entry", item.isSelected());
            }
        }
        // The last screen's bar must still open the menu.
        tapMenuButton(main, true);
    }

    @Test
    public void userHeaderOpensLoginWithoutUserAndOwnProfileWithOne() {
        MainActivity main = startMain();
        // With no user stored, both the header and the friends entry start LoginDialogActivity
        // instead of opening a screen.
        for (int entry : new int[] {R.id.sliding_menu_header, R.id.sliding_menu_friends}) {
            main.findViewById(entry).performClick();
            assertEquals(LoginDialogActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        storeUser();
        // A second activity is built after storing the user, because the first one started without
        // it.
        MainActivity withUser = startMain();
        withUser.findViewById(R.id.sliding_menu_header).performClick();
        waitUntil("own profile", () -> in(withUser, R.id.main_content_frame) instanceof UserInfoEditFragment
                && in(withUser, R.id.main_actionbar_frame) instanceof UserActionBarFragment
                && screen(withUser).contains("个人主页") && screen(withUser).contains("国安老张"));
        // The profile opens in place, so no activity was started.
        assertNull(shadowOf(withUser).getNextStartedActivity());
    }

    @Test
    public void teamSearchListsMatchesAndTapOpensTeamPage() {
        MainActivity main = startMain();
        ((EditText) main.findViewById(R.id.sliding_menu_search_input)).setText("申花");
        main.findViewById(R.id.sliding_menu_search_button).performClick();
        ListView list = (ListView) main.findViewById(R.id.sliding_menu_search_list);
        waitUntil("search result", () -> list.getAdapter().getCount() > 0);
        // The server matches exactly one team for 申花, and populateItems creates the rows so the
        // first row's text can be read.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("上海申花", TestEnv.texts(list.getChildAt(0)).get(0));

        shadowOf(list).performItemClick(0);
        waitUntil("team page", () -> in(main, R.id.main_content_frame) instanceof TeamFragment
                && screen(main).contains("上海申花"));
        // The team fragment receives its team as the teamId argument, 102 for this result.
        assertEquals(102, in(main, R.id.main_content_frame).getArguments().getInt("teamId"));
        // The result list is hidden once a team is opened.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void backFromATeamOpenedFromSearchBringsTheMessagesBack() {
        storeUser();
        MainActivity main = startMain();
        main.findViewById(R.id.sliding_menu_msg).performClick();
        waitUntil("messages", () -> in(main, R.id.main_content_frame) instanceof MessageFragmeng2
                && in(main, R.id.main_content_frame).isResumed() && !loading());
        openFirstTeamFound(main, "申花");
        waitUntil("team page", () -> in(main, R.id.main_content_frame) instanceof TeamFragment);
        // Back from the team page must bring the messages fragment back and resume it.
        main.onBackPressed();
        waitUntil("messages again", () -> in(main, R.id.main_content_frame) instanceof MessageFragmeng2
                && in(main, R.id.main_content_frame).isResumed());
    }
}
