/* Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app): a
 * fragment activity whose content view is placed above a SlidingMenu, with the menu view given by
 * setBehindContentView. It extends RoboGuice's RoboFragmentActivity so that @InjectResource and
 * @InjectView work in subclasses as in RoboGuice's own activities. Written from the calls in
 * MainActivity. */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.SlidingMenu;

import roboguice.activity.RoboFragmentActivity;

public class SlidingFragmentActivity extends RoboFragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mSlidingMenuAttached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The view goes above the menu and the sliding menu becomes the window's content, so
     * findViewById and RoboGuice's view injection see both the content and the menu.
     */
    @Override
    public void setContentView(View view, LayoutParams params) {
        getSlidingMenu().setContent(view);
        if (!mSlidingMenuAttached) {
            mSlidingMenuAttached = true;
            super.setContentView(getSlidingMenu(), new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            onContentChanged();
        }
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * Unlike the library, which throws in onPostCreate when this or setContentView was not called
     * during onCreate, the stub checks nothing, so the menu can be set at any time.
     */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    /**
     * Whether the window's title bar slides with the content. The stand-in always wraps the whole
     * content view, and the app's windows have no title bar (its bar is drawn inside the content),
     * so there is nothing else to move: both settings slide everything the window shows.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
