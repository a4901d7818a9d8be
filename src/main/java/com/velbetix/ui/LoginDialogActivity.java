/*
 * Runs a login dialog where a user can sign up or log in with email and password, or log in
 * through Facebook or Weibo. The two tabs set actionType, and the OK button validates the input
 * and then runs either the sign-up AsyncTask or AsyncLoginTask. The social paths collect an id,
 * access token, name and gender into shared fields (username, password, socialId, gender,
 * loginType). A worker thread then posts them to the login service and reports back through
 * handler. Handler codes: 0 starts the Weibo profile lookup, 1 stores the user and closes a second
 * later, 2 shows a failure toast, and 3 finishes with RESULT_OK.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncLoginTask;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.MyFaceBookClient;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.WeiboClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.components.AgreementDialog;
import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.List;

import org.json.JSONObject;

public class LoginDialogActivity extends Activity {

	/**
	 * Request code that luncherLoginDialogActivity passes to startActivityForResult, so the caller
	 * can match the result in its own onActivityResult.
	 */
	public static final int USER_LOGIN_REQCODE = 1001;

	/**
	 * Values for actionType, set by the tab clicks and read by onBtnOk to choose between sign-up
	 * and login.
	 */
	private static final int ACTION_TYPE_SIGNUP = 0;
	private static final int ACTION_TYPE_LOGIN = 1;

	Button btn_signup;
	Button btn_login;
	RelativeLayout layout_agree;
	EditText et_sign_name;
	EditText et_sign_pd;
	LinearLayout layout_social;
	/**
	 * These fields are shared by every flow. In the email flows username and password hold the
	 * typed values. In the social flows username holds the provider's name and password holds the
	 * provider's access token. loginType is 0 for email, 1 for Weibo and 2 for Facebook, as set in
	 * the click listener.
	 */
	private int actionType;
	private String username;
	private String password;
	private String displayName;
	private String gender;
	private long socialId;
	private int loginType;
	private String userObjectId;
	UserProvider mUserProvider;
	private User loginUser;

	/**
	 * The activity sets RESULT_OK only in onSwithToUserInfoEditFrag. Any other exit leaves the
	 * default RESULT_CANCELED for the caller.
	 */
	public static void luncherLoginDialogActivity(Activity ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, LoginDialogActivity.class);
		ctx.startActivityForResult(intent, USER_LOGIN_REQCODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_trans);
		init();
	}

	/**
	 * The public View parameter matches the signature a layout's onClick attribute needs. It
	 * closes the dialog without setting a result.
	 */
	public void slidingMenu(View view) {
		finish();
	}

	private void init() {

		btn_signup = (Button) findViewById(R.id.btn_signup);
		btn_signup.setOnClickListener(mOnClickListener);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(mOnClickListener);

		et_sign_name = (EditText) findViewById(R.id.et_sign_name);
		et_sign_pd = (EditText) findViewById(R.id.et_sign_pd);

		layout_agree = (RelativeLayout) findViewById(R.id.layout_agree);
		ImageView btn_ok = (ImageView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(mOnClickListener);
		CheckBox box = (CheckBox) findViewById(R.id.btn_sign_agree);
		TextView tv_sign_term = (TextView) findViewById(R.id.tv_sign_term);
		tv_sign_term.setOnClickListener(mOnClickListener);

		ImageView img_weibo = (ImageView) findViewById(R.id.img_weibo);
		img_weibo.setOnClickListener(mOnClickListener);
		ImageView img_facebook = (ImageView) findViewById(R.id.img_facebook);
		img_facebook.setOnClickListener(mOnClickListener);

		layout_social = (LinearLayout) findViewById(R.id.layout_social);
		TextView fgpsw = (TextView) findViewById(R.id.fgpsw);
		fgpsw.setOnClickListener(mOnClickListener);

		// start on the login tab
		btn_login.performClick();
	}

	/**
	 * Handles clicks for both tabs, the OK button, the social icons, the forgot-password link and
	 * the terms link, all by view id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_facebook:
				// The Facebook path is marked as loginType 2 before the client is created, because
				// the worker thread later sends this value to the server.
				loginType = 2;
				onLoginFacebook();
				break;
			case R.id.img_weibo:
				loginType = 1;
				onLoginWeibo();
				break;
			case R.id.btn_signup:
				// The sign-up tab hides the social row and shows the agreement row. On btn_login,
				// the later setTextColor call overrides the earlier one.
				layout_social.setVisibility(View.GONE);
				layout_agree.setVisibility(View.VISIBLE);
				btn_signup.setTextColor(getResources().getColor(
						R.color.login_head_itemselected));
				btn_login.setTextColor(getResources().getColor(
						R.color.login_head_default));
				btn_login.setBackgroundResource(R.drawable.tab_change_default);
				btn_login
						.setTextColor(getResources().getColor(
								R.color.gambling_top_list_tag_blur_text));
				btn_signup
						.setBackgroundResource(R.drawable.tab_change_selected);
				btn_signup.setTextColor(getResources().getColor(
						R.color.gambling_top_list_tag_focus_text));
				actionType = ACTION_TYPE_SIGNUP;
				break;
			case R.id.btn_login:
				layout_social.setVisibility(View.VISIBLE);
				btn_signup.setBackgroundResource(R.drawable.tab_change_default);
				btn_signup
						.setTextColor(getResources().getColor(
								R.color.gambling_top_list_tag_blur_text));
				btn_login
						.setBackgroundResource(R.drawable.tab_change_selected);
				btn_login
						.setTextColor(getResources().getColor(
								R.color.gambling_top_list_tag_focus_text));
				layout_agree.setVisibility(View.GONE);
				actionType = ACTION_TYPE_LOGIN;
				// Resets any social loginType left from an earlier attempt, so the email login
				// sends type 0.
				loginType = 0;
				break;
			case R.id.btn_ok:
				onBtnOk();
				break;
			case R.id.fgpsw:
				ActivityFgPsw.launche(LoginDialogActivity.this);
				break;

			case R.id.tv_sign_term:
				showAgreemengDialog();
				break;
			}
		}

	};

	/**
	 * Sign-up or login runs only when onChechInputParam returns true, and the branch follows the
	 * last tab selected.
	 */
	private void onBtnOk() {
		if (onChechInputParam()) {
			switch (actionType) {
			case ACTION_TYPE_SIGNUP:
				onSignUp();
				break;
			case ACTION_TYPE_LOGIN:
				onUserLogin();
				break;
			}
		}
	}

	private boolean onChechInputParam() {
		boolean flag = false;
		Animation shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.shake);
		username = et_sign_name.getText().toString().trim();
		password = et_sign_pd.getText().toString().trim();

		if (username == null
				|| !username
						.matches("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")) {
			Toast.makeText(this,
					getString(R.string.toast_login_paswcheck),
					Toast.LENGTH_SHORT).show();
			et_sign_name.startAnimation(shakeAnimation);
		} else if (password == null || password.length() < 6) {

			Toast.makeText(this, getString(R.string.toast_email_validate),
					Toast.LENGTH_SHORT).show();
			et_sign_pd.startAnimation(shakeAnimation);
		} else {

			// Connectivity is checked only after the text is valid, so the user sees one toast at
			// a time.
			if (!NetworkUtil.isNetWorkConnected()) {
				Toast.makeText(this, R.string.toast_network_disconnect,
						Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Session.getActiveSession();
		// mMyFaceBookClient is assigned only in onLoginFacebook, so results are forwarded to it
		// only after a Facebook login has started.
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showAgreemengDialog() {
		new AgreementDialog(this).show();
	}

	MyFaceBookClient mMyFaceBookClient;

	/**
	 * From here, session state changes arrive at initCallBack.
	 */
	private void onLoginFacebook() {
		mMyFaceBookClient = MyFaceBookClient.getInstance(this, initCallBack);
	}

	/**
	 * For a loaded or opened session, it continues only if "user_about_me" is among the granted
	 * permissions. In that case it copies the access token into password, shows progress and asks
	 * for the user profile. Otherwise it requests the client's permission list again. A closed or
	 * failed session logs the client out.
	 */
	Session.StatusCallback initCallBack = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)
					|| session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)
					|| session.getState().equals(SessionState.OPENED)) {
				Session.setActiveSession(session);
				List<String> permissions = session.getPermissions();
				if (permissions != null && permissions.contains("user_about_me")) {
					Session.setActiveSession(session);
					password = session.getAccessToken();
					ProgressUtil.showProgressBar(LoginDialogActivity.this,
							getString(R.string.title_progress),
							getString(R.string.msg_progress));
					mMyFaceBookClient.getUserInfo(mOnGetUserInfoResultListener);
				} else {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(LoginDialogActivity.this,
							MyFaceBookClient.PERMISSIONS));
				}

			} else if (session.getState().equals(SessionState.OPENING)) {
				Session.setActiveSession(session);
			} else if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)
					|| session.getState().equals(SessionState.CLOSED)) {
				mMyFaceBookClient.logout();
			}

		}

	};
	/**
	 * onSuccess parses the Facebook id into socialId and maps gender "male" to "1" and "female" to
	 * "2". Any other gender leaves the previous gender value unchanged. A non-numeric id throws,
	 * and the catch turns that into handler message 2.
	 */
	MyFaceBookClient.OnGetUserInfoResultListener mOnGetUserInfoResultListener = new MyFaceBookClient.OnGetUserInfoResultListener() {

		@Override
		public void onSuccess(GraphUser user) {
			try {
				if (user != null) {
					socialId = Long.parseLong(user.getId());
					username = user.getUsername();

					displayName = username;
					JSONObject jsObj = user.getInnerJSONObject();
					if (jsObj.has("gender")) {

						if (jsObj.getString("gender").trim().equals("male")) {
							gender = "1";
						}
						if (jsObj.getString("gender").trim().equals("female")) {
							gender = "2";
						}

					}
					jsObj = null;

					Log.e("graphUserCallback", "jsObj:" + jsObj);

					// A new worker starts only when no social login thread is alive, so a second
					// callback during a running login is ignored.
					if (socialLoginThread == null
							|| !socialLoginThread.isAlive()) {
						socialLoginThread = new Thread() {
							@Override
							public void run() {
								String result = onLoginUser(
										username,
										socialId,
										password,
										loginType,
										VelbetixApplication.LANGUAGE);
								if (result != null) {
									loginUser = new User();
									JsonPkgParser.parseSocialLoginResult(result, loginUser);

									// After the server reply is parsed into loginUser, a channel
									// of "0" is treated as a failed login. Any other channel
									// counts as success, and the Facebook details are copied onto
									// the user.
									if (!loginUser.channel.trim().equals("0")) {
										loginUser.facebookId = socialId;
										loginUser.facebook = username;
										loginUser.facebookToken = password;
										loginUser.password = password;
										loginUser.gender = gender;
										loginUser.displayName = displayName;
										// The avatar address is built from the numeric socialId
										// plus "/picture" on the Graph host.
										loginUser.profilePicture = "https://graph.facebook.com/"
												+ socialId + "/picture";
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								} else {
									handler.sendEmptyMessage(2);
								}

							}
						};
						socialLoginThread.start();
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
			} finally {
				// This runs whether or not the worker started. The token has already been copied
				// into password, so the Facebook session is dropped here.
				mMyFaceBookClient.removeCallBack(initCallBack);
				mMyFaceBookClient.logout();
			}

		}

		@Override
		public void onFail(String error) {
			// Detaches the callback and logs out before reporting failure through message 2.
			mMyFaceBookClient.removeCallBack(initCallBack);
			mMyFaceBookClient.logout();
			Log.e("getError", "getError:" + error);
			handler.sendEmptyMessage(2);
		}

	};

	private SessionStatusCallback statusCallback = new SessionStatusCallback();
	Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {

		@Override
		public void onCompleted(GraphUser user, Response response) {
			if (user != null) {
				try {
					socialId = Long.parseLong(user.getId());
					username = user.getUsername();
					if (username.contains("@")) {
						displayName = username.substring(0,
								username.indexOf("@"));
					} else {
						displayName = username;
					}

					JSONObject jsObj = user.getInnerJSONObject();
					if (jsObj.has("gender")) {

						if (jsObj.getString("gender").trim().equals("male")) {
							gender = "1";
						}
						if (jsObj.getString("gender").trim().equals("female")) {
							gender = "2";
						}
					}

					if (socialLoginThread == null
							|| !socialLoginThread.isAlive()) {
						socialLoginThread = new Thread() {
							@Override
							public void run() {
								String result = onLoginUser(
										username,
										socialId,
										password,
										loginType,
										VelbetixApplication.LANGUAGE);
								if (result != null) {
									loginUser = new User();
									JsonPkgParser.parseSocialLoginResult(result, loginUser);

									if (!loginUser.channel.trim().equals("0")) {
										loginUser.facebookId = socialId;
										loginUser.facebook = username;
										loginUser.facebookToken = password;
										loginUser.password = password;
										loginUser.gender = gender;
										loginUser.displayName = displayName;
										loginUser.profilePicture = "https://graph.facebook.com/"
												+ socialId + "/picture";
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								} else {
									handler.sendEmptyMessage(2);
								}

							}
						};
						socialLoginThread.start();
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}

			// A response error only dismisses the progress bar and logs the error. No toast is
			// shown.
			if (response.getError() != null) {
				// handle error
				ProgressUtil.dismissProgressBar();
				Log.e("getError", "getError:" + response.getError());

			}
		}
	};

	/**
	 * Reuses one WeiboClient per activity. A successful authorization reaches
	 * mWeiboDialogListener.onComplete, which sends handler message 0.
	 */
	private void onLoginWeibo() {
		if (mWeiboClient == null) {
			mWeiboClient = new WeiboClient();
		}
		mWeiboClient.authorize(LoginDialogActivity.this,
				new mWeiboDialogListener());
	}

	String weiboExpireIn;
	Thread socialLoginThread;
	private WeiboClient mWeiboClient;

	/**
	 * Runs on a worker thread and uses the Weibo uid in socialId and the token in password to
	 * fetch the profile JSON. If the reply does not parse as the expected JSON, the raw reply
	 * becomes the username and gender falls back to "m". After the login reply is parsed, "m" maps
	 * to "1" and anything else to "2".
	 */
	private void onGetWeiboDisPlayName() {
		if (socialLoginThread == null || !socialLoginThread.isAlive()) {
			socialLoginThread = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					String url = "https://api.weibo.com/2/users/show.json";
					try {
						String weiboAccountInfo = mWeiboClient.getWeiboUserName("GET", socialId, password, url);

						// The token's creation time is recorded as epoch milliseconds in string
						// form.
						String weiboTokenCreateTime = System.currentTimeMillis() + "";
						String gender;
						try {
							JSONObject jsonObject = new JSONObject(weiboAccountInfo);
							Log.e("jsonObject", "jsonObject:" + jsonObject.toString());
							username = jsonObject.getString("name");
							loginUser = new User();
							gender = jsonObject.getString("gender");
							loginUser.gender = gender;
							loginUser.weiboId = socialId;
							loginUser.weiboExpireIn = weiboExpireIn;
							loginUser.weiboTokenCreateTime = weiboTokenCreateTime;
							if (jsonObject.has("profile_image_url")) {
								loginUser.profilePicture = jsonObject.getString("profile_image_url");
							}

						} catch (Exception e) {
							username = weiboAccountInfo;

							loginUser = new User();
							gender = "m";
							loginUser.weiboId = socialId;
							loginUser.weiboExpireIn = weiboExpireIn;
							loginUser.weiboTokenCreateTime = weiboTokenCreateTime;
						}

						// The Weibo profile is fetched before this call, so the username sent here
						// is the Weibo name.
						String result = onLoginUser(username, socialId, password, loginType, VelbetixApplication.LANGUAGE);
						Log.e("result", "result:" + result);
						if (result != null) {
							JsonPkgParser.parseSocialLoginResult(result, loginUser);

							loginUser.gender = gender.trim().equals("m") ? "1" : "2";
							loginUser.password = password;
							loginUser.weiboToken = password;

							loginUser.displayName = username;
							loginUser.username = username;
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						mWeiboClient.logout(LoginDialogActivity.this);
						handler.sendEmptyMessage(2);
					} finally {
						// The finally block always logs out of Weibo, so when an exception occurs,
						// logout runs twice.
						mWeiboClient.logout(LoginDialogActivity.this);
					}

				}
			};
			socialLoginThread.start();
		}
	}

	/**
	 * doInBackground removes every double quote from the reply and then maps it: "0" gives 0 (bad
	 * parameters), "-1" gives -1 (account exists), and null or blank gives -2. Any other text is
	 * stored as the new userObjectId and gives 1. For example, the reply "\"abc123\"" sets
	 * userObjectId to abc123.
	 */
	class AsyncSignUpTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// This class never changes type from its initial value of 0, so sign-up always sends 0
			// for it.
			String signUpPkg = JsonPackager.pkgSignUpOrLoginPkg(username,
					password, socialId, type, VelbetixApplication.LANGUAGE);

			String result = VelbetixHttpClient.postJsonPkg(signUpPkg,
					VelbetixHttpClient.getSignUrl());

			if (result == null) {
				return -2;
			}

			result = result.replaceAll("\"", "");

			if (result.trim().equals("0")) {
				return 0;
			} else if (result.trim().equals("-1")) {
				return -1;
			} else if (result.trim().equals("")) {
				return -2;
			}

			userObjectId = result;
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only cases 0 and -2 dismiss the progress bar here, because onSignUserExits and
			// onSignSuccess dismiss it themselves.
			switch (result) {
			case 0:
				ProgressUtil.dismissProgressBar();
				onSignParamError();
				break;
			case -1:
				onSignUserExits();
				break;
			case 1:
				onSignSuccess();
				break;
			case -2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(LoginDialogActivity.this,
						getString(R.string.toast_signup_unknowerror),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the outcome of the email login. Each callback dismisses the progress bar first.
	 */
	AsyncLoginTask.LoginResultListener mLoginResultListener = new AsyncLoginTask.LoginResultListener() {
		@Override
		public void onResultLoginFail() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(LoginDialogActivity.this,
					getString(R.string.toast_login_fail), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onResultLoginSuccess() {
			ProgressUtil.dismissProgressBar();
			onSwithToUserInfoEditFrag();
		}

		@Override
		public void onResultLoginParamError() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(LoginDialogActivity.this,
					getString(R.string.toast_signup_paramerror),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResultServerError() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(LoginDialogActivity.this,
					getString(R.string.toast_signup_paramerror),
					Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so messages from the worker threads are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 comes from the Weibo authorization and starts the profile lookup off the
			// UI thread.
			case 0:
				ProgressUtil.showProgressBar(LoginDialogActivity.this,
						getString(R.string.title_progress),
						getString(R.string.msg_progress));

				onGetWeiboDisPlayName();
				break;
			case 2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(LoginDialogActivity.this,
						getString(R.string.toast_login_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:

				// Message 1 saves loginUser locally, registers its objectId with the XMPP manager
				// when one exists, and closes the dialog one second later through message 3.
				if (mUserProvider == null) {
					mUserProvider = new UserProvider(getApplicationContext());
				}
				mUserProvider.insertUser(loginUser);
				ProgressUtil.dismissProgressBar();
				Toast.makeText(LoginDialogActivity.this, "登录成功",
						Toast.LENGTH_LONG).show();
				if (VelbetixApp.mXmppConnectionMgr != null) {
					VelbetixApp.mXmppConnectionMgr.onRegister(loginUser.objectId);
				}
				handler.sendEmptyMessageDelayed(3, 1000);
				break;
			case 3:
				onSwithToUserInfoEditFrag();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Used by both social paths on worker threads. It posts the packaged credentials to the login
	 * service and returns the raw reply, which is null when the post yields no reply.
	 */
	private String onLoginUser(String username, long socialId, String password,
			int loginType, String lan) {
		String pkg = JsonPackager.pkgWeiboLoginData(username, socialId,
				password, loginType, lan);
		String result = VelbetixHttpClient.postJsonPkg(pkg,
				Configuration.url("http://userws.example:90/userwebservice/login"));

		Log.e("result", "result:" + result);
		return result;
	}

	/**
	 * Email login sends the current socialId and loginType along with the typed credentials. The
	 * login tab resets loginType to 0.
	 */
	private void onUserLogin() {
		new AsyncLoginTask(this, mLoginResultListener, username, password,
				socialId, loginType, VelbetixApplication.LANGUAGE).execute();
	}

	/**
	 * Hides the keyboard and shows progress before the network task starts, and AsyncSignUpTask
	 * dismisses that progress when it finishes.
	 */
	private void onSignUp() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_sign_pd.getWindowToken(), 0);
		ProgressUtil.showProgressBar(this, getString(R.string.title_progress),
				getString(R.string.msg_progress));
		new AsyncSignUpTask().execute();
	}

	private int type = 0;

	private void onSignSuccess() {
		User user = new User();
		user.username = username;
		user.email = username;
		user.password = password;
		user.objectId = userObjectId;
		user.displayName = username.substring(0, username.indexOf("@"));
		mUserProvider = new UserProvider(getApplicationContext());
		mUserProvider.insertUser(user);

		ProgressUtil.dismissProgressBar();

		if (VelbetixApp.mXmppConnectionMgr != null) {
			VelbetixApp.mXmppConnectionMgr.onRegister(userObjectId);
		}
		onSwithToUserInfoEditFrag();

	}

	/**
	 * Returns RESULT_OK with an empty Intent and then tears down the social clients.
	 */
	private void onSwithToUserInfoEditFrag() {

		setResult(RESULT_OK, new Intent());
		onClose();
	}

	/**
	 * Logs out of whichever social clients were created before finishing, so no provider session
	 * outlives the dialog.
	 */
	private void onClose() {
		mUserProvider = null;
		if (mWeiboClient != null) {
			mWeiboClient.logout(this);
		}
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.logout();
		}
		finish();
	}

	private void onSignUserExits() {
		ProgressUtil.dismissProgressBar();
		Toast.makeText(this, getString(R.string.toast_signup_accountexits),
				Toast.LENGTH_LONG).show();
	}

	private void onSignParamError() {
		Toast.makeText(this, getString(R.string.toast_signup_paramerror),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * onComplete parses the uid into socialId, keeps expires_in for the stored user, puts the
	 * token in password, and hands off through message 0. The error and cancel callbacks do
	 * nothing, so no toast or progress appears for them.
	 */
	class mWeiboDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			weiboExpireIn = values.getString("expires_in");

			String uid = values.getString("uid");
			socialId = Long.parseLong(uid);
			password = token;
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onWeiboException(WeiboException arg0) {

		}

		@Override
		public void onError(WeiboDialogError arg0) {

		}

		@Override
		public void onCancel() {

		}

	}

	/**
	 * When the session is opened or opening, it stores the access token, shows progress and issues
	 * a "me" request whose reply goes to graphUserCallback.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			if (session.isOpened() || state.toString().equals("OPENING")) {
				password = session.getAccessToken();

				session.getExpirationDate();

				ProgressUtil.showProgressBar(LoginDialogActivity.this,
						getString(R.string.title_progress),
						getString(R.string.msg_progress));

				Request request = Request.newMeRequest(session,
						graphUserCallback);
				request.executeAsync();
			}
		}
	}

}
