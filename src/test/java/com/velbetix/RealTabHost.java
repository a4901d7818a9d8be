package com.velbetix;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps tabs in a list of its own, so
 * getCurrentTabView() and the TabWidget's tabs, which TopListFragment reads, stay empty.
 * Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Robolectric's ShadowTabSpec keeps the indicator and content to itself as well. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
