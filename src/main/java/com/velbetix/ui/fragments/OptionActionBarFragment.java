/*
 * Reuses the single-title action bar and sets its title to the options menu entry's text once the
 * base view exists.
 */
package com.velbetix.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.fragments.share.SingleTitleActionBarFragment;

/**
 * 设置页的操作栏：标题和打开菜单的按钮
 */
public class OptionActionBarFragment extends SingleTitleActionBarFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.textview_actionbar_single_title))
                .setText(R.string.main_menu_item_options);
    }
}
