/*
 * Starts the shared web page screen as the news page and supplies a default title when none is
 * given.
 */
package com.velbetix.ui;

import android.content.Context;

/**
 * 新闻页：在 WebView 里打开新闻链接
 */
public class NewsPageActivity extends ActivityWebview {

    /**
     * A null title shows "新闻".
     */
    public static void launche(Context ctx, String url, String title) {
        launche(ctx, NewsPageActivity.class, url, title == null ? "新闻" : title);
    }
}
