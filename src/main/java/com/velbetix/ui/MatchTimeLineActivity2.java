/*
 * Shows a match hall for one schedule: launch packs the schedule id and both team names as string
 * extras and starts it for a result, onCreate reads them back into the action-bar and hall
 * fragments, and quit returns the hall's data count before finishing.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bop42.velbetix.R;
import com.velbetix.ui.fragments.HallFragment;
import com.velbetix.ui.fragments.MatchHallActionBarFragment;

public class MatchTimeLineActivity2 extends FragmentActivity{
	String scheduleId;
	String homeTeamName;
	String visitTeamName;
	HallFragment mHallFragment;
	public static final int PARAM_REQUEST_CODE=10;
	public static final String PARAM_RESULT_MSGCOUNT="msgcount";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scheduleId=getIntent().getStringExtra("scheduleId");
		homeTeamName=getIntent().getStringExtra("homeTeamName");
		visitTeamName=getIntent().getStringExtra("visitTeamName");
		this.setContentView(R.layout.layout_matchhall);
		FragmentTransaction mFragmentTransaction = this.getSupportFragmentManager()
				.beginTransaction();
		MatchHallActionBarFragment mMatchHallActionBarFragment=new MatchHallActionBarFragment(homeTeamName, visitTeamName);
		mFragmentTransaction.replace(R.id.main_actionbar_frame,
				mMatchHallActionBarFragment);
		mHallFragment = new HallFragment(scheduleId);
		mFragmentTransaction.replace(R.id.main_content_frame,
				mHallFragment);
		mFragmentTransaction.commit();
	}
	/**
	 * ctx is cast to Activity, so it must be one; the result arrives in its onActivityResult under
	 * PARAM_REQUEST_CODE.
	 */
	public static void launch(Context ctx,String scheduleId, String homeTeamName,String visitTeamName){
		Intent intent=new Intent();
		intent.setClass(ctx, MatchTimeLineActivity2.class);
		intent.putExtra("scheduleId", scheduleId);
		intent.putExtra("homeTeamName", homeTeamName);
		intent.putExtra("visitTeamName", visitTeamName);
		((Activity)ctx).startActivityForResult(intent, PARAM_REQUEST_CODE);
	}
	
	public void slidingMenu(View v) {
		quit();
	}

	private void quit(){	
		
		// With no hall fragment no result is set, so the caller receives the default canceled
		// result.
		if (mHallFragment != null) {
			Intent data = new Intent();
			data.putExtra(PARAM_RESULT_MSGCOUNT, mHallFragment.getDataCount());
			setResult(RESULT_OK, data);
		}
		this.finish();
	}
	
}
