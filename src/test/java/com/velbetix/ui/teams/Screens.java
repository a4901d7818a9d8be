/*
 * Holds the shared steps of the teams tests: building MainActivity, writing followed teams into
 * the app's configuration before it starts, and finding the fragment in the main frame. It also
 * opens sliding-menu entries and taps a view found by its text. Every step that needs a view first
 * waits for it through TestEnv.waitUntil.
 */
package com.velbetix.ui.teams;

import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.waitUntil;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.TestEnv;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.model.Team;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the teams-and-feeds tests: start the main screen, follow teams, tap rows. */
final class Screens {

    static {
        // Loads TestEnv and its SERVER whenever Screens is used first.
        TestEnv.SERVER.baseUrl();
    }

    private Screens() {
    }

    static MainActivity startMain() {
        // setup() drives the activity through create, start and resume to visible, so it is on
        // screen when returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Stores followed teams the way team selection does (id, name). */
    static void follow(Object... idsAndNames) {
        List<Team> teams = new ArrayList<Team>();
        // Reads the arguments in pairs, so follow(101, a, 103, b) makes two teams. An odd count
        // throws ArrayIndexOutOfBoundsException, and an id that is not an Integer throws
        // ClassCastException.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            Team team = new Team();
            team.teamID = (Integer) idsAndNames[i];
            team.teamCNName = (String) idsAndNames[i + 1];
            team.teamCNAlias = team.teamCNName;
            teams.add(team);
        }
        // The whole list is stored as one JSON array under followed_team.
        Engine.getInstance().getVelbetixConfigurationService()
                .putString("followed_team", new Gson().toJson(teams), true);
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    /** Opens the sliding menu and taps one of its entries. */
    static void menu(MainActivity main, int entryId) {
        main.showMenu();
        waitUntil("menu open", () -> main.findViewById(entryId).isShown());
        main.findViewById(entryId).performClick();
    }

    /** Waits for the text under root and taps it: its list row, or the nearest clickable view. */
    static void tap(View root, String text) {
        waitUntil("\"" + text + "\"", () -> findText(root, text) != null);
        View view = findText(root, text);
        View child = view;
        // Walks up from the text view, and the first view with an OnClickListener gets the click,
        // starting with the text view itself. Inside an AdapterView, the row is clicked as an item
        // at its own position. On reaching the window root with neither, the text view itself is
        // clicked.
        for (ViewParent p = view.getParent(); p instanceof ViewGroup; p = p.getParent()) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                // Here child is the list's direct child, so the position is that of the row that
                // holds the text.
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = (View) p;
        }
        view.performClick();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }
}
