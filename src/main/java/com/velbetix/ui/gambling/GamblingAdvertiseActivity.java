/*
 * Full-screen page that loads the URL from the "url" intent extra into a WebView, with a back
 * control that closes the activity.
 */
package com.velbetix.ui.gambling;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.bop42.velbetix.R;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class GamblingAdvertiseActivity extends RoboFragmentActivity{

	private static final String TAG = GamblingAdvertiseActivity.class.getSimpleName();
	
	@InjectView(R.id.gambling_adv_webview)
	WebView mWebView;
	
	@InjectView(R.id.imageview_actionbar_back_to_home)
	View mBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Must run before super.onCreate and setContentView, because window features have to be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gambling_adv_layout);
		
		String url = getIntent().getStringExtra("url");
		
		Log.d(TAG, "url:" + url);
		// Without a url extra the WebView stays blank.
		if(url != null){
			mWebView = (WebView) findViewById(R.id.gambling_adv_webview);
			mWebView.loadUrl(url);
		}
		
		mBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
