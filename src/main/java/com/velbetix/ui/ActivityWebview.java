/*
 * Web page screen built on GamblingAdvertiseActivity. The launchers put the URL and a title into
 * the Intent, and onCreate shows that title in the single-title action bar.
 */
package com.velbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.gambling.GamblingAdvertiseActivity;

/**
 * 在应用内打开一个网页，标题栏显示调用者给的标题
 */
public class ActivityWebview extends GamblingAdvertiseActivity {

    private static final String PARAM_TITLE = "title";

    public static void launche(String url, Context ctx, String title) {
        launche(ctx, ActivityWebview.class, url, title);
    }

    /**
     * Takes the class to start, so subclasses such as NewsPageActivity can reuse the same extras.
     */
    static void launche(Context ctx, Class<? extends ActivityWebview> page, String url, String title) {
        Intent intent = new Intent(ctx, page);
        intent.putExtra("url", url);
        intent.putExtra(PARAM_TITLE, title);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lookup below relies on super.onCreate having already set a layout that contains the
        // title view.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.textview_actionbar_single_title))
                .setText(getIntent().getStringExtra(PARAM_TITLE));
    }
}
