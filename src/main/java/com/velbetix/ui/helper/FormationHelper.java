/*
 * Builds the views for one row of a formation. addPlayers walks a Formation's values and, for each
 * player, creates a vertical container that holds a 44dp jersey badge showing the player number
 * and a name label below it, then appends that container to the caller's row. The type argument
 * picks the jersey style: 0 gives a blue background with white text, and any other value gives a
 * white background with dark gray text. Negative top margins pull the badge and the name upward,
 * so each overlaps whatever sits above it. getSingleLineHeight supplies the row height that goes
 * with the formation's size.
 */
package com.velbetix.ui.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.ui.model.Formation;

import java.util.List;

public class FormationHelper {

    /**
     * Each container has weight 1 and MATCH_PARENT in both directions, so the player containers
     * added to the same LinearLayout share its free space equally. For example, four players each
     * get a quarter of the space.
     */
    public static LinearLayout getSinglePlayerLinearLayout(Activity activity) {
        LinearLayout subLinearLayout = new LinearLayout(activity);
        subLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        subLinearLayout.setOrientation(LinearLayout.VERTICAL);
        return subLinearLayout;
    }

    public static TextView getSinglePlayerTextView(int type, Activity activity) {
        TextView tv = new TextView(activity);
        if (type == 0) {
            tv.setBackgroundResource(R.drawable.mainhome_jersey_blue_bg);
            tv.setTextColor(activity.getResources().getColor(R.color.WHITE));
        } else {
            tv.setBackgroundResource(R.drawable.mainhome_jersey_white_bg);
            tv.setTextColor(activity.getResources().getColor(R.color.DARK_GRAY));
        }
        // The badge is a fixed 44dp square, converted to pixels by Engine.pixelFromDp. The int
        // cast drops any fractional pixel.
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams((int) Engine.pixelFromDp(activity
                .getResources(), 44), (int) Engine.pixelFromDp(activity.getResources(), 44));
        tvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The -4dp top margin lifts the badge 4dp into the space above it.
        tvLayoutParams.setMargins(0, (int) Engine.pixelFromDp(activity.getResources(), -4), 0, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(tvLayoutParams);
        return tv;
    }

    public static TextView getSinglePlayerTextViewName(Activity activity) {
        TextView playerName = new TextView(activity);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The -8dp top margin tucks the name 8dp up under the badge, so the two views overlap.
        ll.setMargins(0, (int) Engine.pixelFromDp(activity.getResources(), -8), 0, 0);
        playerName.setLayoutParams(ll);
        playerName.setGravity(Gravity.CENTER);
        playerName.setTextColor(activity.getResources().getColor(R.color.WHITE));
        return playerName;
    }

    /**
     * Returns the same ll it was given, with one child container added per formation value in list
     * order. An empty values list leaves ll unchanged.
     */
    public static LinearLayout addPlayers(LinearLayout ll, Formation formation, int type, Activity activity) {
        for (int j = 0; j < formation.values.size(); j++) {
            Formation.Value value = formation.values.get(j);
            LinearLayout subLinearLayout = FormationHelper.getSinglePlayerLinearLayout(activity);
            TextView tv = FormationHelper.getSinglePlayerTextView(type, activity);
            tv.setText(value.playerNumber);
            subLinearLayout.addView(tv);
            TextView playerName = FormationHelper.getSinglePlayerTextViewName(activity);
            playerName.setText(value.playerCNAlias);
            subLinearLayout.addView(playerName);
            ll.addView(subLinearLayout);
        }
        return ll;
    }

    /**
     * Any formationSize other than 5 keeps the default. For example, a size of 4 returns 64 and a
     * size of 5 returns 52.
     */
    public static int getSingleLineHeight(List<Formation> formations) {
        int height = 64;
        if (Formation.formationSize(formations) == 5) {
            height = 52;
        }
        return height;
    }
}
