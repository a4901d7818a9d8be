/*
 * Opens player screens by two paths and checks what they show. PlayerActivity2 is launched with an
 * id and name, and its info, career and fixtures tabs are read, where a fixture row leads back to
 * the match detail. PlayerActivity is reached from a team's squad list in MainActivity. Tabs load
 * asynchronously, so each check waits on shown text.
 */
package com.velbetix.ui.player;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.startNext;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.live.LiveActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PlayerActivity2 as the match detail's formation opens it (the avatar: launche with the player's id and name). */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagesTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void playerInfoCareerAndFixturesWhoseRowOpensTheMatch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity2.launche(host, "10110", "陈博文");
        PlayerActivity2 player = startNext(host);
        // The third tab is created last, so its presence means all the pages exist.
        waitUntil("player pages", () -> player.mLiveLayoutTap3 != null);
        assertEquals("陈博文", texts(player.findViewById(R.id.team_vs)).get(0));

        String info = texts(player.mLiveLayoutTap1.getLayout()).toString();
        assertTrue(info, info.contains("前锋") && info.contains("出生日期, 1990-08-25") && info.contains("身高, 183cm"));

        View career = player.mLiveLayoutTap2.getLayout();
        waitUntil("career", () -> texts(career).contains("中超联赛"));
        // Career rows read team, competition, minutes, goals, then the last figure.
        assertTrue(texts(career).toString(), texts(career).toString().contains("北京国安, 中超联赛, 180, 2, 0"));

        View fixtures = player.mLiveLayoutTap3.getLayout();
        waitUntil("fixtures", () -> texts(fixtures).contains("上海申花"));
        assertTrue(texts(fixtures).toString(), texts(fixtures).toString().contains("北京国安, 2 : 1, 上海申花"));
        View row = findText(fixtures, "上海申花");
        // The matching text view has no click listener itself, so the walk climbs to the first
        // ancestor that has one, which is the row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        LiveActivity2 match = startNext(player);
        waitUntil("match detail", () -> texts(match.findViewById(R.id.team_vs)).contains("北京国安 VS 上海申花"));
    }

    @Test
    public void playerOfATeamPageShowsHisSeasonFigures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting a team shows its fixtures first; the squad tab is chosen by its label only
        // after they load.
        main.onTeamSelected(101, "北京国安");
        waitUntil("fixtures first", () -> screen(main).contains("2 : 1"));
        clickText(main, "球员");
        View list = main.findViewById(R.id.listview_myteam);
        waitUntil("squad", () -> findText(list, "杨智远") != null);
        View row = findText(list, "杨智远");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        PlayerActivity player = startNext(main);

        // Base data shows first, while season figures appear only after the statistics tab is
        // chosen.
        waitUntil("base data", () -> screen(player).contains("球衣号码 | 1"));
        clickText(player, "数据统计");
        waitUntil("season figures", () -> screen(player).contains("出场次数 | 2"));
        assertTrue(screen(player), screen(player).contains("出场时间 | 180分钟"));
    }
}
