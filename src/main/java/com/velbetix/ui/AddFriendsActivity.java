/*
 * Inflates the add-friends layout in onCreate and keeps its user list container in
 * layout_listusers.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bop42.velbetix.R;

public class AddFriendsActivity extends Activity {
	
	LinearLayout layout_listusers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_addfriends);
		layout_listusers = (LinearLayout) findViewById(R.id.layout_listusers);
		
	}
}
