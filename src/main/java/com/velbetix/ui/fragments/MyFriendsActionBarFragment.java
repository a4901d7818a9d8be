/*
 * Inflates the friends page's action bar. The menu button reports ACTIONBAR_BACK to the host
 * activity, which must implement OnActionBarSelectedListener, and the add button starts
 * AddFriendsActivity.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bop42.velbetix.R;
import com.velbetix.ui.AddFriendsActivity;
import com.velbetix.ui.MainActivity;

/**
 * 好友页的操作栏：左边打开菜单，右边添加好友
 */
public class MyFriendsActionBarFragment extends Fragment {

    /**
     * The host activity, set in onAttach and used by the menu click.
     */
    OnActionBarSelectedListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfriends_action_bar, container, false);

        View menu = view.findViewById(R.id.myfriends_action_bar_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_BACK);
            }
        });

        View add = view.findViewById(R.id.myfriends_action_bar_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
                // Opens with no login check and no extras.
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener fails at attach, with its name in the message.
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnActionBarSelectedListener");
        }
    }
}
