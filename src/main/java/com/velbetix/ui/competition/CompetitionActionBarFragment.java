/*
 * Single-title action bar for the competition screen, with its title fixed in the constructor.
 */
package com.velbetix.ui.competition;

import com.velbetix.ui.fragments.share.SingleTitleActionBarFragment;

/**
 * 赛事页的操作栏：标题和打开菜单的按钮
 */
public class CompetitionActionBarFragment extends SingleTitleActionBarFragment {

    public CompetitionActionBarFragment() {
        super("赛事");
    }
}
