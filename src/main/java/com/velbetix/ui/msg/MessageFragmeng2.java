/*
 * Message screen that shows only the conversation list. The LetterLayoutMgr is created once in
 * onCreate, so its list view outlives view recreation and is moved into each new layout.
 * onCreateView reads the current user. With no user, it opens the login dialog and shows a toast;
 * otherwise it refreshes the list. onResume refreshes again while that user is set.
 */
package com.velbetix.ui.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.model.User;

public class MessageFragmeng2 extends Fragment {

    LetterLayoutMgr mLetterLayoutMgr;

    NotificationManager mNotificationManager;

    User mUser;

    LinearLayout layout_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        // Building the manager also starts its first load, before any user check.
        mLetterLayoutMgr = new LetterLayoutMgr(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_msg2, null);

        LinearLayout layout_data = (LinearLayout) view.findViewById(R.id.layout_data);
        View letterLayout = mLetterLayoutMgr.getLayout();
        // A view can have only one parent. After view recreation the list is still attached to the
        // old layout, so it is removed first; otherwise addView would throw IllegalStateException.
        if (letterLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) letterLayout.getParent()).removeView(letterLayout);
        }
        layout_data.addView(letterLayout);

        //for user
        mUser = new UserProvider(getActivity()).getUser();

        if (mUser == null) {
            LoginDialogActivity.luncherLoginDialogActivity(getActivity());
            Toast.makeText(
                    getActivity(),
                    "请先进行用户登录或注册..", Toast.LENGTH_LONG)
                    .show();

        } else {
            if (mLetterLayoutMgr != null) {
                mLetterLayoutMgr.refreshData();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUser != null) {
            if (mLetterLayoutMgr != null) {
                mLetterLayoutMgr.refreshData();
            }
        }
    }
}
