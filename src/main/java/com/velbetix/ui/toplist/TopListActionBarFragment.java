/*
 * A single-title action bar whose fixed title is the top list's.
 */
package com.velbetix.ui.toplist;

import com.velbetix.ui.fragments.share.SingleTitleActionBarFragment;

/**
 * 排行榜的操作栏：标题和打开菜单的按钮
 */
public class TopListActionBarFragment extends SingleTitleActionBarFragment {

    public TopListActionBarFragment() {
        super("排行榜");
    }
}
