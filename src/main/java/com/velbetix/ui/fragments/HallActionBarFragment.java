/*
 * Inflates the hall's action bar and wires its two buttons. The menu button reports ACTIONBAR_BACK
 * to the host activity. The write button opens the post composer when a user is stored and the
 * login dialog otherwise. The host must implement OnActionBarSelectedListener, which onAttach
 * checks.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.PostMessageActivity;

/**
 * 大厅的操作栏：左边打开菜单，右边发帖
 */
public class HallActionBarFragment extends Fragment {

    /**
     * The host activity, set in onAttach; the menu click depends on it.
     */
    OnActionBarSelectedListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hall_action_bar, container, false);

        View menu = view.findViewById(R.id.hall_action_bar_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_BACK);
            }
        });

        View write = view.findViewById(R.id.hall_action_bar_write);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a user, as the hall's own send button does.
                if (new UserProvider(getActivity()).getUser() == null) {
                    // Nothing is posted: the login dialog opens and a toast asks the user to log
                    // in or register.
                    LoginDialogActivity.luncherLoginDialogActivity(getActivity());
                    Toast.makeText(getActivity(), "请先进行用户登录或注册..",
                            Toast.LENGTH_LONG).show();
                } else {
                    PostMessageActivity.luncheByPostNew(getActivity());
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener fails here at attach, with a message naming it, rather
            // than later at the first click.
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnActionBarSelectedListener");
        }
    }
}
