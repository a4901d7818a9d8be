/*
 * Entry screen that either goes straight to MainActivity or runs a fragment-based sign-in flow. On
 * a fresh start it asks UserProvider whether a user is stored. If one is, it opens MainActivity
 * and finishes; if not, it shows LoginSelectFragment in the welcome_fragment container. Fragments
 * then navigate through onFragmentSelected, which swaps the container's fragment, pops the back
 * stack or leaves for MainActivity. Push messaging is set up at the end of onCreate on every path
 * that does not return early.
 */
package com.velbetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bop42.velbetix.R;
import com.igexin.slavesdk.MessageManager;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.fragments.InfoEditFragment;
import com.velbetix.ui.fragments.LoginEmailFragment;
import com.velbetix.ui.fragments.LoginSelectFragment;
import com.velbetix.ui.fragments.OnFragmentSelectListener;
import com.velbetix.ui.fragments.SignUpFragment;

import java.io.File;

public class WelcomeActivity extends FragmentActivity implements
		OnFragmentSelectListener {

	private static final String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Ids understood by onFragmentSelected; any other value is ignored there, so the values only
	 * need to differ from each other.
	 */
	public static final int SIGNUP_FRAGMENT = 42424201;
	public static final int INFO_EDIT_FRAGMENT = 42424202;
	public static final int LOGIN_EMAIL_FRAGMENT = 42424203;
	public static final int BACK_LAST_FRAGMENT = 42424204;

	public static final int MAIN_ACTIVITY = 42424205;

	/**
	 * Assigned only during a fresh onCreate. After recreation from saved state it is null until
	 * onFragmentSelected fetches it lazily, and the fragment fields below stay null as well.
	 */
	FragmentManager fragmentManager;

	UserProvider mUserProvider;

	SignUpFragment sf;
	LoginEmailFragment loginEmailFragment;
	InfoEditFragment infoEditFragment;

	LoginSelectFragment mLoginSelectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);

		// Restored instances skip this block because the fragment manager brings back its own
		// fragments. Adding here again would put a second LoginSelectFragment in the container.
		if (savedInstanceState == null) {

			sf = new SignUpFragment();
			loginEmailFragment = new LoginEmailFragment();
			infoEditFragment = new InfoEditFragment();

			fragmentManager = getSupportFragmentManager();

			mUserProvider = new UserProvider(this);

			if (mUserProvider.isUserExits()) {
				startMainActivity();
				// Returning here skips the logging and push setup below, since this activity is
				// already finishing.
				return;
			} else {
				mLoginSelectFragment = new LoginSelectFragment();
				fragmentManager.beginTransaction()
						.add(R.id.welcome_fragment, mLoginSelectFragment)
						.commit();
			}

		}

		
		Log.d(TAG, "external storage state:"
				+ Environment.getExternalStorageState());
		File cacheDir = getExternalCacheDir();

		if (cacheDir == null) {
			Log.d(TAG, "external cache dir is null");
		} else {
			Log.d(TAG, "external cache dir is existing");
		}

		Engine.setupDefaultNotifcationSetting();
		Log.d(TAG, "setup push message");
		MessageManager.getInstance().initialize(getApplicationContext());
		Log.d(TAG, "setup push done");
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentSelected(int id) {
		switch (id) {
		case SIGNUP_FRAGMENT:
			// Null when the activity was recreated from saved state, because onCreate assigns it
			// only on a fresh start.
			if (fragmentManager == null) {
				fragmentManager = this.getSupportFragmentManager();
			}
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
					R.anim.push_down_in, R.anim.push_down_out);
			if (sf == null) {
				sf = new SignUpFragment();
			}
			ft.replace(R.id.welcome_fragment, sf);
			// Putting this on the back stack lets BACK_LAST_FRAGMENT or the system back key return
			// to the previous fragment, played with the pop animations given above.
			ft.addToBackStack(null);
			ft.commit();
			break;

		case INFO_EDIT_FRAGMENT:
			if (fragmentManager == null) {
				fragmentManager = this.getSupportFragmentManager();
			}
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			ft2.addToBackStack(null);
			ft2.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_right_out);
			if (infoEditFragment != null) {
				ft2.replace(R.id.welcome_fragment, infoEditFragment);
			} else {
				ft2.replace(R.id.welcome_fragment, new InfoEditFragment());
			}
			ft2.commit();
			break;

		case LOGIN_EMAIL_FRAGMENT:
			if (fragmentManager == null) {
				fragmentManager = this.getSupportFragmentManager();
			}
			FragmentTransaction ft1 = fragmentManager.beginTransaction();
			ft1.setCustomAnimations(R.anim.scale_in, R.anim.scale_out,
					R.anim.scale_in, R.anim.scale_out);
			ft1.replace(R.id.welcome_fragment, new LoginEmailFragment());
			ft1.addToBackStack(null);
			ft1.commit();
			break;
		case BACK_LAST_FRAGMENT:
			if (fragmentManager == null) {
				fragmentManager = this.getSupportFragmentManager();
			}
			// popBackStack is asynchronous, so the previous fragment reappears after this call
			// returns. With an empty back stack nothing changes.
			fragmentManager.popBackStack();
			break;
		case MAIN_ACTIVITY:

			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			this.startActivity(i);
			// Finishing removes the welcome screen, so pressing back in MainActivity does not
			// return to it.
			this.finish();
			break;

		default:
			break;
		}
	}

	private void startMainActivity() {

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		this.startActivity(i);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only when this instance created the login-select fragment itself,
		// which happens on a fresh start with no stored user.
		if (mLoginSelectFragment != null) {
			mLoginSelectFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
