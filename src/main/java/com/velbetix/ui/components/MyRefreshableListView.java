/*
 * Narrows the refresh callback of RefreshableListView so that listeners receive this subtype; all
 * pull and header behaviour stays in the superclass.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the hall timelines; it refreshes like RefreshableListView and hands
 * itself to its own listener type.
 */
public class MyRefreshableListView extends RefreshableListView {

    public interface OnRefreshListener {
        void onRefresh(MyRefreshableListView listView);
    }

    public MyRefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // listener must not be null, because a wrapper is always installed and it calls listener
        // on every refresh.
        super.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshableListView listView) {
                listener.onRefresh(MyRefreshableListView.this);
            }
        });
    }
}
