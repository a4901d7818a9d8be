package com.velbetix.ui.competition;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bop42.velbetix.R;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.fragments.OnActionBarSelectedListener;

/**
 * 赛事页的操作栏：标题和打开菜单的按钮
 */
public class CompetitionActionBarFragment extends Fragment {

    OnActionBarSelectedListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.competition_action_bar, container, false);

        View menu = view.findViewById(R.id.competition_action_bar_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onActionBarSelected(MainActivity.ACTIONBAR_BACK);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnActionBarSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnActionBarSelectedListener");
        }
    }
}
