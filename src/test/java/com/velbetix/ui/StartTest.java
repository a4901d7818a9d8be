/*
 * Covers the two ways out of WelcomeActivity started from the launcher intent. With empty
 * databases it shows the login chooser, and the skip entry leads to MainActivity on the team
 * selection. With a stored user it finishes at once and starts MainActivity itself.
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Before
    public void freshDatabases() {
        // Every test starts from empty databases, so the first test sees a fresh install and the
        // second sees only the user it inserts.
        TestEnv.freshDatabases();
    }

    private static WelcomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    @Test
    public void freshInstallShowsLoginChooserAndSkipOpensTeamSelection() {
        WelcomeActivity welcome = launch();
        String chooser = screen(welcome);
        for (String entry : new String[] {"注册", "邮箱登录", "微博登录", "Facebook登录", "先逛逛"}) {
            // Each entry is checked on its own, with the whole screen text as the failure message.
            assertTrue(chooser, chooser.contains(entry));
        }

        clickText(welcome, "先逛逛");
        Activity main = startNext(welcome);
        // startNext builds whatever WelcomeActivity queued; without a user it must be
        // MainActivity, falling back to the team selection.
        assertTrue(main instanceof MainActivity);
        waitUntil("team selection", () -> screen(main).contains("热门球队"));
        // the menu is in place, its my-teams entry marked for the team selection it fell back to
        assertTrue(main.findViewById(R.id.sliding_menu_myteams).isSelected());
    }

    @Test
    public void storedUserGoesStraightToMain() {
        User user = new User();
        user.objectId = "5301a0c1e4b0f1a2b3c4d501";
        user.username = "zhang@example.com";
        user.displayName = "国安老张";
        new UserProvider(RuntimeEnvironment.getApplication()).insertUser(user);

        WelcomeActivity welcome = launch();
        assertTrue(welcome.isFinishing());
        // peekNextStartedActivity leaves the intent queued; it is also the failure message, so a
        // wrong target shows its component.
        Intent next = shadowOf(welcome).peekNextStartedActivity();
        assertTrue(String.valueOf(next), next.getComponent().getClassName().equals(MainActivity.class.getName()));
    }
}
