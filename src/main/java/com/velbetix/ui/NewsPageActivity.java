package com.velbetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bop42.velbetix.R;

/**
 * 新闻页：在 WebView 里打开新闻链接
 */
public class NewsPageActivity extends Activity {

    private static final String TAG = NewsPageActivity.class.getSimpleName();

    private static final String PARAM_URL = "url";
    private static final String PARAM_TITLE = "title";

    private WebView mWebView;

    /**
     * A null title shows the default "新闻".
     */
    public static void launche(Context ctx, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, NewsPageActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TITLE, title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_page);

        String title = getIntent().getStringExtra(PARAM_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.news_page_title)).setText(title);
        }

        findViewById(R.id.news_page_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        String url = getIntent().getStringExtra(PARAM_URL);
        Log.d(TAG, "news url:" + url);
        mWebView = (WebView) findViewById(R.id.news_page_webview);
        mWebView.setWebViewClient(new WebViewClient());
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
