/*
 * Shows the profile of the user whose object id arrives in the launching intent. onCreate checks
 * connectivity, reads the signed-in user from UserProvider and, when an id was given, calls
 * loadData, which fetches and parses the profile on a background thread. The worker stores the
 * result in displayUser and posts message 0 on success or 1 on failure to the main-thread handler.
 * The handler then either installs the edit and action-bar fragments or shows a toast. The
 * destroyed flag, set in onDestroy, lets the handler drop results that arrive after the activity
 * is gone.
 */
package com.velbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.fragments.UserActionBarFragment;
import com.velbetix.ui.fragments.UserInfoEditFragment;
import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;

public class UserDetailsActivity extends FragmentActivity{
	/**
	 * Intent extra key carrying the object id of the user to show; launche writes it and onCreate
	 * reads it.
	 */
	public final static String PARAM_USERID = "PARAM_USERID";
	UserProvider mUserProvider;
	User mUser;

	String inputUserObjId;
	User displayUser;
	UserInfoEditFragment mUserInfoEditFragment;
	boolean destroyed;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// a load that ends after the screen was destroyed (e.g. rotated) has nothing to show
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				ProgressUtil.dismissProgressBar();
				FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
				// The edit fragment is built once and reused, so a later success message replaces
				// the frame with the same instance.
				if(mUserInfoEditFragment == null){
					mUserInfoEditFragment = new UserInfoEditFragment(displayUser);
				}
				mFragmentTransaction.replace(R.id.main_content_frame, mUserInfoEditFragment);
				// The profile counts as the signed-in user's own only when both object ids match;
				// a null mUser always means someone else's profile.
				boolean isMySelf = mUser != null && displayUser.objectId.equals(mUser.objectId);
				mFragmentTransaction.replace(R.id.main_actionbar_frame, new UserActionBarFragment(displayUser, isMySelf));
				// commitAllowingStateLoss lets the transaction run even if the message lands after
				// the activity state was saved, where commit would throw.
				mFragmentTransaction.commitAllowingStateLoss();

				break;
			case 1:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(UserDetailsActivity.this, "无法获取用户信息，请确认网络已打开", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userdetails);
		inputUserObjId = getIntent().getStringExtra(PARAM_USERID);
		if(!NetworkUtil.isNetWorkConnected()){
			Toast.makeText(this, "请连通网络再访问.", Toast.LENGTH_LONG).show();
			// Returning here leaves mUserProvider and mUser unset and starts no load, so the
			// screen stays empty.
			return;
		}
		
		mUserProvider = new UserProvider(this);
		mUser = mUserProvider.getUser();
		
		if(inputUserObjId != null){
			loadData();
		}
		
	}
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void slidingMenu(View v){
		finish();
	}
	private void loadData(){
		ProgressUtil.showProgressBar(this, "", "信息加载中..");
		new Thread(){
			public void run() {
				// The request URL is the configured endpoint with the raw object id appended.
				String requestUrl = Configuration.url("http://demouserws.app.example:90/userwebservice/userid-info/")+inputUserObjId;
				String jsonPkg = VelbetixHttpClient.getDataFromUrl(null, requestUrl);
				if(jsonPkg != null){
					displayUser = JsonPkgParser.parseGetUserByObjectId(jsonPkg);
				}else{
					handler.obtainMessage(1).sendToTarget();
				}
				
				if(displayUser != null){
					handler.obtainMessage(0).sendToTarget();
				}else{
					handler.obtainMessage(1).sendToTarget();
				}
			};
		}.start();
	}
	/**
	 * Packs userObjId under PARAM_USERID and starts this activity from the given context.
	 */
	public static void launche(Context ctx,String userObjId){
		Intent intent = new Intent();
		intent.setClass(ctx, UserDetailsActivity.class);
		intent.putExtra(PARAM_USERID, userObjId);
		ctx.startActivity(intent);
	}
	
}
