package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.waitUntil;
import static com.velbetix.ui.teams.Screens.follow;
import static com.velbetix.ui.teams.Screens.menu;
import static com.velbetix.ui.teams.Screens.startMain;
import static com.velbetix.ui.teams.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.player.PlayerActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTeamsTest {

    static {
        TestEnv.SERVER.baseUrl();
    }

    @Test
    public void sixPagesOfTheChosenTeamAndRowsOpenPlayerAndMatch() {
        follow(101, "北京国安", 102, "上海申花");
        MainActivity main = startMain();
        menu(main, R.id.sliding_menu_myteams);

        for (String shown : new String[] {"工人体育场", "国安", "杨智远", "历史战绩", "何嘉乐", "球队荣誉", "中超联赛"}) {
            waitUntil(shown, () -> screen(main).contains(shown));
        }
        main.findViewById(R.id.imageview_myteam_selected_2).performClick();
        waitUntil("second team's venue", () -> screen(main).contains("虹口足球场") && screen(main).contains("马晓东"));

        tap(main, "马晓东");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity2.class.getName(), player.getComponent().getClassName());
        assertEquals("马晓东", ((PlayersV2) player.getSerializableExtra("player")).name);

        tap(main, "广州恒大");
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity2.class.getName(), match.getComponent().getClassName());
        ScheduleV2 schedule = (ScheduleV2) match.getSerializableExtra("schedule");
        assertTrue(schedule.match_id, schedule.match_id.equals("1003"));
    }
}
