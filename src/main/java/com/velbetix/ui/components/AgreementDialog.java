/*
 * Dialog that loads the terms of use from a bundled HTML asset into a WebView. It picks the
 * Chinese page for any Chinese locale and the English page for all others.
 */
package com.velbetix.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.bop42.velbetix.R;

import java.util.Locale;

/**
 * 用户协议的对话框：shows the terms pages TermFragment shows, in its layout, closed by the
 * close image.
 */
public class AgreementDialog extends Dialog {

    private static final String TAG = AgreementDialog.class.getSimpleName();

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it precedes setting the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.term_dialog);

        findViewById(R.id.btn_term_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭
                dismiss();
            }
        });

        WebView webView = (WebView) findViewById(R.id.wb_term_term);
        // getLanguage gives only the language code, so zh_CN and zh_TW both load the Chinese page.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            webView.loadUrl("file:///android_asset/term-zh.html");
        } else {
            webView.loadUrl("file:///android_asset/term-en.html");
        }
    }
}
