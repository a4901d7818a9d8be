/*
 * Inflates the team selection action bar and forwards its two taps to the host activity. Each tap
 * sends its own MainActivity action code through OnActionBarSelectedListener. The listener is the
 * host activity itself, stored in onAttach, which the fragment lifecycle runs before onCreateView.
 */
package com.velbetix.ui.myteamselection;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.fragments.OnActionBarSelectedListener;

/**
 * 选择球队页的操作栏：左边打开菜单，右边提交所选球队
 */
public class MyTeamSelectionActionBarFragment extends Fragment {

    OnActionBarSelectedListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.myteamselection_action_bar, container, false);

        TextView title = (TextView) view.findViewById(R.id.myteamselection_action_bar_title);
        title.setText(R.string.myteamselection_actionbar_title);

        View menu = view.findViewById(R.id.myteamselection_action_bar_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity decides what ACTIONBAR_BACK does here; this fragment only
                // reports the tap.
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_BACK);
            }
        });

        ImageView submit = (ImageView) view.findViewById(R.id.myteamselection_action_bar_submit);
        submit.setImageResource(R.drawable.steam_top_ic_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the selection is left to the host, which receives
                // ACTIONBAR_MYTEAM_SELECTION_CONFIRM.
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_MYTEAM_SELECTION_CONFIRM);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The clicks above call mCallback without a null check, so an attached host must
            // implement the listener.
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name so the failing host shows up in the crash message.
            throw new ClassCastException(activity.toString()
                    + " must implement OnActionBarSelectedListener");
        }
    }
}
