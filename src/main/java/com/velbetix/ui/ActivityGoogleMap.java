/*
 * Map screen started through launche, which puts two doubles under "arg1" and "arg2" and a title
 * under "title" into the intent; slidingMenu, a view click handler, finishes the screen.
 */
package com.velbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class ActivityGoogleMap extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public  void slidingMenu(View view)
	{
		finish();
	}
	
	public static void launche(Context ctx,double lag,double lag2,String title)
	{
		Intent intent = new Intent();
		intent.putExtra("arg1", lag);
		intent.putExtra("arg2", lag2);
		intent.putExtra("title", title);
		intent.setClass(ctx, ActivityGoogleMap.class);
		ctx.startActivity(intent);
	}
}
