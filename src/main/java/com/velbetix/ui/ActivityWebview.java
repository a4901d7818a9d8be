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
 * 在应用内打开一个网页，标题栏显示调用者给的标题
 */
public class ActivityWebview extends Activity {

    private static final String TAG = ActivityWebview.class.getSimpleName();

    private static final String PARAM_URL = "url";
    private static final String PARAM_TITLE = "title";

    private WebView mWebView;

    public static void launche(String url, Context ctx, String title) {
        Intent intent = new Intent();
        intent.setClass(ctx, ActivityWebview.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TITLE, title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView title = (TextView) findViewById(R.id.activity_webview_title);
        title.setText(getIntent().getStringExtra(PARAM_TITLE));

        findViewById(R.id.activity_webview_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        String url = getIntent().getStringExtra(PARAM_URL);
        Log.d(TAG, "url:" + url);
        mWebView = (WebView) findViewById(R.id.activity_webview_webview);
        mWebView.setWebViewClient(new WebViewClient());
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }
}
