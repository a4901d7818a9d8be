/*
 * Message screen with two tabs over a ScrollLayout. Tapping a tab highlights it and snaps the
 * ScrollLayout to screen 0 or 1. When the ScrollLayout reports a screen change as message 501, the
 * handler highlights the matching tab without snapping again. Only the LetterLayoutMgr list is
 * added as a page, and that list is reloaded on every resume.
 */
package com.velbetix.ui.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.components.ScrollLayout;

public class MessageFragmeng extends Fragment {

    ScrollLayout mScrollLayout;

    RelativeLayout layout_comment;
    RelativeLayout layout_letter;
    TextView txt_comment;
    TextView txt_letter;
    CommentLayoutMgr mCommentLayoutMgr;
    LetterLayoutMgr mReadLayoutMgr;

    NotificationManager mNotificationManager;

    /**
     * Receives screen changes from mScrollLayout, which is given this handler in onCreateView.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // screen switched in the scroll layout
                case 501:
                    // obj must hold an Integer screen index; any index other than 0 or 1 leaves
                    // the tabs as they are.
                    int screen = (Integer)msg.obj;
                    if(0== screen){
                        onTapSelected(layout_comment, txt_comment);
                    }else if(1 == screen){
                        onTapSelected(layout_letter, txt_letter);
                    }

                    break;
            }
        };
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationManager = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 each time this fragment is created.
        mNotificationManager.cancel(1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_msg, null);

        layout_comment = (RelativeLayout) view.findViewById(R.id.layout_comment);
        layout_comment.setOnClickListener(mOnClickListener);
        layout_letter = (RelativeLayout) view.findViewById(R.id.layout_letter);
        layout_letter.setOnClickListener(mOnClickListener);

        txt_comment = (TextView)view.findViewById(R.id.txt_comment);
        txt_letter = (TextView)view.findViewById(R.id.txt_letter);

        mScrollLayout = (ScrollLayout) view.findViewById(R.id.scroll_layout);
        mScrollLayout.setHandler(handler);

        // Runs last because its performClick calls onTapSelected, which needs both tab layouts and
        // both text views to be found already.
        addLayout();

        return view;
    }

    private void addLayout(){
        // This list is the only page added, so it sits at screen 0 of mScrollLayout.
        mReadLayoutMgr = new LetterLayoutMgr(getActivity());
        mScrollLayout.addView(mReadLayoutMgr.getLayout());
        // performClick goes through mOnClickListener like a user tap: it selects the comment tab
        // and snaps to screen 0.
        layout_comment.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until addLayout has run; after that, every resume starts a new background
        // reload.
        if (mReadLayoutMgr != null) {
            mReadLayoutMgr.refreshData();
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_comment:
                    onTapSelected(layout_comment, txt_comment);
                    mScrollLayout.snapToScreen(0);
                    break;
                case R.id.layout_letter:
                    onTapSelected(layout_letter, txt_letter);
                    mScrollLayout.snapToScreen(1);
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Resets both tabs to the default background and text colour, then gives the passed pair the
     * selected look. Resetting first keeps exactly one tab highlighted. It needs the fragment to
     * be attached, because it calls getActivity().
     */
    private void onTapSelected(RelativeLayout layout, TextView textView){
        layout_comment.setBackgroundResource(R.drawable.s_message_tab_change);
        layout_letter.setBackgroundResource(R.drawable.s_message_tab_change);

        txt_comment.setTextColor(getActivity().getResources().getColor(R.color.msg_title_default));
        txt_letter.setTextColor(getActivity().getResources().getColor(R.color.msg_title_default));

        layout.setBackgroundResource(R.drawable.message_tab_change_selected);
        textView.setTextColor(getActivity().getResources().getColor(R.color.msg_title_selected));

    }
}
