/*
 * Checks the bet history list on a seed user's own profile. history() logs in through
 * QuizTest.startAs, opens the profile from the menu header and switches to its quiz tab. assertRow
 * then waits for the row showing the given odds and compares its texts and amount colour, so the
 * odds must differ between one user's bets.
 */
package com.velbetix.ui.gambling;

import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velbetix.TestEnv;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall screen keeps every bet row laid out. assertRow looks only at ListView children, and a
 * ListView creates children just for visible rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BetHistoryTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Before
    public void freshDatabases() {
        TestEnv.freshDatabases();
    }

    /** The app's database helper outlives the test: leave no user behind. */
    @After
    public void forgetUser() {
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
    }

    /** The bet list on the quiz tab of the seed user's own profile (the menu's user header). */
    private static ListView history(String objectId, String email, String name) {
        // history() is called twice in one test, so the user stored by the previous call is
        // removed before the next login.
        new UserProvider(RuntimeEnvironment.getApplication()).deleteUser();
        MainActivity main = QuizTest.startAs(objectId, email, name);
        main.findViewById(R.id.sliding_menu_header).performClick();
        // The quiz tab exists only once the profile content is in place, hence the wait before the
        // click.
        waitUntil("the own profile", () -> main.findViewById(R.id.layout_quiz) != null);
        main.findViewById(R.id.layout_quiz).performClick();
        return ((PullToRefreshListView) main.findViewById(R.id.gambling_bet_list_view)).getRefreshableView();
    }

    /** Waits for the row showing the odds; checks its texts after the date and the colour of its amount. */
    private static void assertRow(ListView list, String odds, String texts, int color) {
        // A one-element array carries the found row out of the lambda, which can capture only
        // effectively final locals.
        View[] row = new View[1];
        waitUntil("the bet at " + odds, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(odds)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        List<String> shown = texts(row[0]);
        // The first text, the date, is dropped and the rest are joined with " | ". For example, a
        // pending bet reads VS, then the choice, then 2.75, then 200.
        assertEquals(texts, String.join(" | ", shown.subList(1, shown.size())));
        TextView amount = (TextView) row[0].findViewById(R.id.gambling_user_match_result_stats);
        // The colour is compared as an int resolved from resources, so the test follows the
        // palette instead of a literal value.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(color), amount.getCurrentTextColor());
    }

    @Test
    public void profileQuizTabListsEachStakeWithItsMatchChoiceOddsAndPendingStakeOrResult() {
        ListView zhang = history(QuizTest.ZHANG, "zhang@example.com", "国安老张");
        // pending: the stake; settled and won: the credits won
        assertRow(zhang, "2.75", "VS | 北京国安 主胜 | 2.75 | 200", R.color.gamling_history_font_black);
        assertRow(zhang, "1.9", "3 : 1 | 大球 | 1.9 | 45", R.color.gamling_history_font_green);
        assertRow(zhang, "1.85", "2 : 1 | 北京国安 主胜 | 1.85 | 85", R.color.gamling_history_font_green);

        ListView li = history(QuizTest.LI, "li@example.com", "申花小李");
        assertRow(li, "4.2", "2 : 1 | 上海申花 客胜 | 4.2 | -100", R.color.gamling_history_font_red);
    }
}
