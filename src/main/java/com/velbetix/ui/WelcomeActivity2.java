/*
 * Splash screen that shows layout_welcome2 for about one second, then opens MainActivity and
 * finishes.
 */
package com.velbetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.bop42.velbetix.R;

public class WelcomeActivity2 extends FragmentActivity {

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity2.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.layout_welcome2);

		// Message 0 is the only case handleMessage acts on. After the 1000 ms delay it replaces
		// this screen with MainActivity.
		handler.sendEmptyMessageDelayed(0, 1000);

		super.onCreate(savedInstanceState);
	}

}
