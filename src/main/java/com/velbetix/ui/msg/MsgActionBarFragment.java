/*
 * Builds the action bar for the message page, whose one button deletes all stored messages through
 * MessageManager, asks the hosting MainActivity to reload the message list, and then shows a short
 * confirmation toast.
 */
package com.velbetix.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.MessageManager;
import com.velbetix.ui.MainActivity;

/**
 * 类  名 ：MsgActionBarFragment<br>
 * 功能 ： 消息页的操作栏，提供清空消息<br>
 */
public class MsgActionBarFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layoutBar = inflater.inflate(R.layout.msg_action_bar, container, false);
        // Fetched each time the view is created, using the hosting activity as context.
        messageManager = MessageManager.getInstance(getActivity());
        Button clearmsg = (Button) layoutBar.findViewById(R.id.clearmsg);
        clearmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs before the refresh so the reloaded list is already empty; the cast
                // below needs the host activity to be MainActivity.
                messageManager.clearMsg();
                ((MainActivity) getActivity()).refreshMessageFragmengData();
                Toast.makeText(getActivity(),"删除完毕",Toast.LENGTH_SHORT).show();
            }
        });
        return layoutBar;
    }

    MessageManager messageManager;
}
