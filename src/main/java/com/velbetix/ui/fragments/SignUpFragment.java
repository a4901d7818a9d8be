/*
 * Drives the sign-up screen: the two input fields are checked for length and email form, then a
 * handler message starts a background task. That task posts the credentials and maps the server's
 * reply to one of four integer codes. On success the account is stored locally through
 * UserProvider, and the hosting activity is asked to move to the profile-edit fragment; onAttach
 * requires that activity to implement OnFragmentSelectListener. A global-layout listener keeps
 * heightDiff current, so the back button can close the soft keyboard first instead of leaving. The
 * click handler, the background task and onSignSuccess share name, password and userObjectId, so
 * these are set before the task runs.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.ui.WelcomeActivity;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.model.User;

public class SignUpFragment extends Fragment {

	/**
	 * Set in onAttach from the hosting activity and used for every fragment switch.
	 */
	OnFragmentSelectListener mCallback;

	ImageView img_shadow;

	EditText edpassword;

	View v;

	/**
	 * Pixels of the root view not covered by the visible window frame, recomputed on each layout
	 * pass and read by the back button.
	 */
	int heightDiff = 0;

	String name;

	String password;

	UserProvider mUserProvider;

	/**
	 * socialId and type go into the sign-up package unchanged; nothing here assigns socialId, so
	 * both are sent as 0.
	 */
	long socialId;

	int type = 0;

	/**
	 * Written by the background task from the server reply and stored as the new user's objectId.
	 */
	String userObjectId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.signup, container, false);
		edpassword = (EditText) v.findViewById(R.id.et_sign_pd);
		img_shadow = (ImageView) v.findViewById(R.id.imageView1);
		final Button select_btn = (Button) v.findViewById(R.id.btn_login_select);
		v.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						// check
						// if the difference in measured heights is less that
						// 100, the
						// keyboard is hidden
						Rect r = new Rect();
						v.getWindowVisibleDisplayFrame(r);
						// For example, a root 1920 high with a visible frame from 0 to 1100 gives
						// 820, which counts as keyboard open; a fully visible window gives 0.
						heightDiff = v.getRootView().getHeight() - (r.bottom - r.top);
					}
				});

		select_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 软键盘显示时先收起软键盘，否则跳转回去
				if (heightDiff > 100) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					mCallback.onFragmentSelected(WelcomeActivity.BACK_LAST_FRAGMENT);
					// The listener is removed after the first back request, so further taps cannot
					// ask the activity to go back again.
					select_btn.setOnClickListener(null);
				}
			}
		});
		ImageView btn_signup = (ImageView) v.findViewById(R.id.btn_sign_login);
		btn_signup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Animation shakeAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.shake);
				name = ((EditText) v.findViewById(R.id.et_sign_name)).getText()
						.toString().trim();
				password = edpassword.getText().toString().trim();

				// 如果没有输入用户名密码,提示并抖动
				if ((name.length() < 6) || (password.length() < 6)) {
					RelativeLayout re_sign_input = (RelativeLayout) v
							.findViewById(R.id.re_sign_input);
					Toast.makeText(getActivity(), "邮箱或密码位数至少5位以上喔！",
							Toast.LENGTH_SHORT).show();
					re_sign_input.startAnimation(shakeAnimation);
				} else {
					// Accepts local@domain, where the domain is dotted labels ending in a label of
					// two or more letters, or a bracketed dotted-number form; anything else shows
					// a toast and shakes the input row.
					if (name.matches("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}"
							+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\"
							+ "-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")) {
						if (!NetworkUtil.isNetWorkConnected()) {
							Toast.makeText(getActivity(),
									R.string.toast_network_disconnect,
									Toast.LENGTH_SHORT).show();
						} else {
							// Message 0 shows progress, hides the keyboard and starts
							// AsyncSignUpTask on the handler's thread.
							handler.sendEmptyMessage(0);
						}
					} else {
						RelativeLayout re_sign_input = (RelativeLayout) v
								.findViewById(R.id.re_sign_input);

						Toast.makeText(getActivity(),
								"邮箱长度必须在6-18位字符，请检查格式！",
								Toast.LENGTH_SHORT).show();
						re_sign_input.startAnimation(shakeAnimation);
					}
				}
			}
		});
		TextView tv_term = (TextView) v.findViewById(R.id.tv_sign_term);
		tv_term.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(
						"dialog_term");
				if (prev != null) {
					ft.remove(prev);
				}
				// The back-stack entry lets the back key dismiss the terms dialog, and any earlier
				// dialog with the same tag is removed first so only one is shown.
				ft.addToBackStack(null);

				// Create and show the dialog.
				TermFragment newFragment = new TermFragment();
				newFragment.show(ft, "dialog_term");
			}
		});

		return v;
	}

	/**
	 * Created on the thread that builds the fragment, so work for code 0 and the switches for
	 * codes 1 and 3 run there. Code 3 comes from onSignSuccess and checks mCallback before using
	 * it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				ProgressUtil.showProgressBar(getActivity(),
						getString(R.string.title_progress),
						getString(R.string.msg_progress));
				// 点击注册按钮时收起软键盘
				getActivity();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the password field's window token because the clicked view is not available
				// here.
				imm.hideSoftInputFromWindow(edpassword.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				new AsyncSignUpTask().execute();
				break;
			case 1:
				mCallback.onFragmentSelected(WelcomeActivity.INFO_EDIT_FRAGMENT);
				break;
			case 3:
				if (mCallback != null) {
					mCallback.onFragmentSelected(WelcomeActivity.INFO_EDIT_FRAGMENT);
				}
				break;
			default:
				break;
			}
		};
	};

	// 当用户注册成功
	private void onSignSuccess() {
		// The email also serves as username, and the display name is the part before '@'; for
		// abcdef@host it is abcdef.
		User user = new User();
		user.email = name;
		user.password = password;
		user.objectId = userObjectId;
		user.username = name;
		if (name.contains("@")) {
			user.displayName = name.substring(0, name.indexOf("@"));
		} else {
			user.displayName = name;
		}

		mUserProvider = new UserProvider(getActivity().getApplicationContext());
		mUserProvider.insertUser(user);
		// Navigation is queued through the handler as message 3 rather than called directly.
		handler.sendEmptyMessage(3);
	}

	// 当用户已经存在
	private void onSignUserExits() {
		// Closes the progress bar itself as well as showing the toast.
		ProgressUtil.dismissProgressBar();
		Toast.makeText(getActivity(),
				getString(R.string.toast_signup_accountexits),
				Toast.LENGTH_LONG).show();
	}

	// 错误的参数
	private void onSignParamError() {
		Toast.makeText(getActivity(),
				getString(R.string.toast_signup_paramerror),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the activity does not implement the listener, rather than at
			// the first navigation.
			mCallback = (OnFragmentSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onPause() {

		// The shadow image is hidden while paused and shown again in onResume; the null check
		// covers calls before onCreateView has run.
		if (img_shadow != null)
			img_shadow.setVisibility(View.GONE);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (img_shadow != null)
			img_shadow.setVisibility(View.VISIBLE);
	}

	/**
	 * Result codes: 1 for success (the reply is the new user id), 0 for a parameter error, -1 if
	 * the account exists, -2 for no reply or an empty reply.
	 */
	class AsyncSignUpTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and reads the name and password fields that the click
			// handler set before starting the task.
			String signUpPkg = JsonPackager.pkgSignUpOrLoginPkg(name, password,
					socialId, type, VelbetixApplication.LANGUAGE);
			Log.e("signUpPkg", "signUpPkg created");
			
			String result = VelbetixHttpClient.postJsonPkg(signUpPkg,
					VelbetixHttpClient.getSignUrl());
			
			
			Log.e("result", "result:" + result);
			if (result == null) {
				return -2;
			} else {
				// Strips quotes so a JSON string reply such as "0" in quotes compares equal to 0.
				result = result.replaceAll("\"", "");
				
				if (result.trim().equals("0")) {
					return 0;
				} else if (result.trim().equals("-1")) {
					return -1;
				} else if (result.trim().equals(""))
					return -2;
				else {
					// Any other non-empty reply is taken as the new user id.
					userObjectId = result;
					// 服务器返回的为userId则注册成功，连接聊天服务器
					VelbetixApp.mXmppConnectionMgr.onRegister(userObjectId);
					return 1;
				}
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressUtil.dismissProgressBar();
			// a sign-up that ends after the screen was left (e.g. rotated) has no screen to go on
			// from; the account can log in
			if (getActivity() == null) {
				return;
			}
			// Each case leads to exactly one follow-up; only case 1 moves on to another screen,
			// through onSignSuccess.
			switch (result) {
			case 1:
				ProgressUtil.dismissProgressBar();
				onSignSuccess();
				break;
			case 0:
				ProgressUtil.dismissProgressBar();
				onSignParamError();
				break;
			case -1:
				ProgressUtil.dismissProgressBar();
				onSignUserExits();
				break;
			// 异常连接失败时
			case -2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(getActivity(),
						getString(R.string.toast_signup_unknowerror), Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
