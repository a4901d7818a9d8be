/*
 * Shows the terms of service as a dialog without a title, loading a bundled HTML page into a
 * WebView that matches the device language. The close image dismisses the dialog.
 */
package com.velbetix.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bop42.velbetix.R;

import java.util.Locale;

/**
 * 服务条款的对话框
 * 
 * 
 */
public class TermFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style must be set before the dialog is created, so it comes before super.onCreate.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment
		View v = inflater.inflate(R.layout.term_dialog, container, false);
		ImageView view=(ImageView) v.findViewById(R.id.btn_term_close);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭
				dismiss();
			}
		});

		WebView webView = (WebView) v.findViewById(R.id.wb_term_term);
		// A default locale language of "zh" loads the Chinese terms page; every other language
		// loads the English page.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			webView.loadUrl(" file:///android_asset/term-zh.html ");
		} else {
			webView.loadUrl(" file:///android_asset/term-en.html ");
		}
		return v;
	}

}
