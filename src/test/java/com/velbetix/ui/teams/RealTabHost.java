package com.velbetix.ui.teams;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and puts their indicators into
 * the TabHost itself, so the TopListFragment's league tabs never reach the TabWidget. This shadow
 * implements nothing: the framework's TabHost (and TabSpec below) run as they are.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
