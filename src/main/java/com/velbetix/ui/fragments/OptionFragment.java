/*
 * Builds the settings screen. It inflates the options layout, wires each row and switch to one
 * shared click listener, and shows either a login row or the signed-in user's name with a logout
 * confirmation. Push switches are read from the "push_settings" preferences when the view is
 * created, flipped on click, drawn as open or closed icons and written back. Following the Weibo
 * account and sharing the app both need a signed-in user and a usable Weibo token; without a token
 * they first run Weibo authorization, store the returned credentials on the user, then carry on.
 * Background work reports to the UI through a Handler keyed by message codes, and the other rows
 * open about, rule, feedback, update, web and system app-details screens.
 */
package com.velbetix.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.db.MessageManager;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncWeiboFriendShipCreateTask;
import com.velbetix.network.client.WeiboClient;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.ActivityAbout;
import com.velbetix.ui.ActivityWebview;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.menu.PushPresenter;
import com.velbetix.ui.model.User;
import com.velbetix.util.SharePreferencesUtil;
import com.velbetix.util.TimeUtil;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * Fragment whose views exist only after onCreateView, since init and initLoginLayout look every
 * view up inside layoutBar.
 */
public class OptionFragment extends Fragment {

	RelativeLayout layoutBar;
	TextView btn_weibo;
	TextView btn_facebook;
	TextView btn_logout;

	ImageView img_score;
	ImageView img_game;
	ImageView img_news;
	ImageView img_usermsg;

	/**
	 * Signed-in user, or null when none is stored. onCreate and initLoginLayout reload it,
	 * clearUserData sets it to null, and the follow and share flows read it to decide whether to
	 * require login.
	 */
	User mUser;

	private Context context;
	/**
	 * Created lazily by onFollowWeibo and onShareAPP, so the auth listeners and share threads rely
	 * on one of those having run first.
	 */
	private WeiboClient mWeiboClient;

	private UserProvider mUserProvider;
	private PushPresenter mPresenter;
	/**
	 * In-memory copies of the four push switches. Each click flips the copy and then writes it to
	 * preferences, so the copy and the stored value stay equal.
	 */
	boolean push_score;
	boolean push_game;
	boolean push_news;
	boolean push_usermsg;

	/**
	 * Loads the user from the provider before any view exists; onCreateView later reads it again
	 * through initLoginLayout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		mPresenter = new PushPresenter(getActivity());
		mUserProvider = new UserProvider(getActivity().getApplicationContext());
		mUser = mUserProvider.getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching (false) so the fragment manager adds the returned view to
		// container; layoutBar is kept for every later findViewById.
		layoutBar = (RelativeLayout) inflater.inflate(
				R.layout.layout_options, container, false);
		init();
		return layoutBar;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login request code is handled as the return from login and refreshes the login row.
		// Other codes go to the default handling.
		if (requestCode == LoginDialogActivity.USER_LOGIN_REQCODE)
			initLoginLayout();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logout row listener, installed only while a user is signed in. It posts code 0 so the
	 * confirmation dialog is built inside handleMessage.
	 */
	View.OnClickListener clearUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(0);

		}
	};

	/**
	 * Created on the thread that constructs the fragment, so messages from the share threads are
	 * handled there. Code 0 asks to confirm logout and 1 opens login; 2 and -2 close the progress
	 * bar and report share success or failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("温馨提示：");
				builder.setMessage("确定需要注销账户吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button clears data; the negative button's
								// listener is empty, so that button just closes the dialog.
								clearUserData();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
				break;
			case 1:
				LoginDialogActivity.luncherLoginDialogActivity(getActivity());
				break;
			case 2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(getActivity(), "分享成功..", Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(getActivity(), "分享失败..", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Login row listener, installed when no user is stored and again after logout; code 1 opens
	 * the login dialog activity.
	 */
	View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Every row and switch shares mOnClickListener, which tells them apart by view id.
	 * layout_sharespp is kept in a field while the other rows are locals.
	 */
	private void init() {

		RelativeLayout layout_clearcache = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_clearcache);
		layout_clearcache.setOnClickListener(mOnClickListener);
		RelativeLayout layout_about = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_about);
		layout_about.setOnClickListener(mOnClickListener);
		RelativeLayout layout_advise = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_advise);
		layout_advise.setOnClickListener(mOnClickListener);
		RelativeLayout layout_rule = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_rule);
		layout_rule.setOnClickListener(mOnClickListener);
		RelativeLayout layout_follow = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_follow);
		layout_follow.setOnClickListener(mOnClickListener);
		RelativeLayout layout_update = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_update);
		layout_update.setOnClickListener(mOnClickListener);
		layout_sharespp = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_sharespp);
		layout_sharespp.setOnClickListener(mOnClickListener);
		RelativeLayout layout_csl = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_csl);
		layout_csl.setOnClickListener(mOnClickListener);

		btn_weibo = (TextView) layoutBar.findViewById(R.id.btn_weibo);
		btn_facebook = (TextView) layoutBar.findViewById(R.id.btn_facebook);
		img_score = (ImageView) layoutBar.findViewById(R.id.img_score);
		img_score.setOnClickListener(mOnClickListener);
		img_game = (ImageView) layoutBar.findViewById(R.id.img_game);
		img_game.setOnClickListener(mOnClickListener);
		img_news = (ImageView) layoutBar.findViewById(R.id.img_news);
		img_news.setOnClickListener(mOnClickListener);
		img_usermsg = (ImageView) layoutBar.findViewById(R.id.img_usermsg);
		img_usermsg.setOnClickListener(mOnClickListener);

		// Score and game switches are read with the default-true helper, so they start on when
		// never saved; the news and user-message switches use the plain getter.
		push_score = SharePreferencesUtil.getBooleanByParamDefaultTrue(
				getActivity(), "PUSH_SCORE", "push_settings");
		push_game = SharePreferencesUtil.getBooleanByParamDefaultTrue(
				getActivity(), "PUSH_GAME", "push_settings");
		push_news = SharePreferencesUtil.getBooleanByParam(getActivity(),
				"PUSH_NEWS", "push_settings");
		push_usermsg = SharePreferencesUtil.getBooleanByParam(getActivity(),
				"PUSH_USERMSG", "push_settings");

		// Draws the icons from the loaded values before any click, so the switches match the
		// stored state.
		updatePushScoreState(img_score, push_score);
		updatePushScoreState(img_game, push_game);
		updatePushScoreState(img_news, push_news);
		updatePushScoreState(img_usermsg, push_usermsg);

		initLoginLayout();
	}

	/**
	 * Also called from onActivityResult when login returns, so it reads the user again from a new
	 * provider rather than relying on mUser.
	 */
	private void initLoginLayout() {
		layout_logout = (RelativeLayout) layoutBar
				.findViewById(R.id.layout_logout);
		btn_logout = (TextView) layoutBar.findViewById(R.id.btn_logout);

		mUserProvider = new UserProvider(getActivity());
		mUser = mUserProvider.getUser();

		// With no user the row offers login or registration and opens login; otherwise it shows
		// displayName and opens the logout confirmation.
		if (mUser == null) {
			btn_logout.setText("登录/注册");
			layout_logout.setOnClickListener(loginClickListener);
		} else {
			btn_logout.setText(mUser.displayName);
			layout_logout.setOnClickListener(clearUserClickListener);
		}
	}

	RelativeLayout layout_logout;
	RelativeLayout layout_weibo;
	RelativeLayout layout_sharespp;

	/**
	 * 清除用户信息
	 */
	private void clearUserData() {
		UserProvider userProvider = new UserProvider(getActivity()
				.getApplicationContext());
		// This deletes the user and clears messages, then broadcasts "VELBETIX_CLEARUSER" so other
		// receivers can react. The row is then switched back to the login listener without reading
		// the user again.
		userProvider.deleteUser();
		// With mUser cleared, follow and share ask for login until initLoginLayout reloads a user.
		mUser = null;
		MessageManager.getInstance(getActivity()).clearMsg();
		Toast.makeText(getActivity(), "账户信息清除成功..", Toast.LENGTH_LONG).show();

		Intent intentClear = new Intent();
		intentClear.setAction("VELBETIX_CLEARUSER");
		this.getActivity().sendBroadcast(intentClear);
		// Resets the row label from a string resource, while initLoginLayout uses a literal for
		// the same state.
		btn_logout.setText(getString(R.string.option_unlogin));
		layout_logout.setOnClickListener(loginClickListener);
	}

	/**
	 * Result callback for the follow task. Both paths dismiss the progress bar shown before the
	 * task started, then toast the outcome.
	 */
	WeiboClient.OnFriendshipCreateResultListemer mOnFriendshipCreateResultListemer = new WeiboClient.OnFriendshipCreateResultListemer() {
		@Override
		public void onSuccess() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
			Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Runs the follow task only for a stored user whose token is non-null, whose weiboId is
	 * positive and whose token TimeUtil judges valid against the current millisecond time passed
	 * as a string. For example, a missing token or a weiboId of 0 leads to authorization instead,
	 * and with no user it toasts and opens login.
	 */
	private void onFollowWeibo() {
		if (mWeiboClient == null)
			mWeiboClient = new WeiboClient();

		if (mUser != null) {
			if (mUser.weiboToken != null && mUser.weiboId > 0
					&& TimeUtil.isWeiboTokenValid(mUser.weiboTokenCreateTime,
							mUser.weiboExpireIn, System.currentTimeMillis()+"")) {
				ProgressUtil.showProgressBar(getActivity(),
						getString(R.string.title_progress),
						getString(R.string.msg_progress));
				new AsyncWeiboFriendShipCreateTask(mUser.weiboToken,
						mOnFriendshipCreateResultListemer).execute();
			} else {
				// The authorization result arrives in mWeiboDialogListener, which saves the new
				// credentials and then starts the same follow task.
				mWeiboClient.authorize(getActivity(),
						new mWeiboDialogListener());
			}
		} else {
			Toast.makeText(getActivity(), "请先登录或者注册账户。", Toast.LENGTH_LONG)
					.show();
			LoginDialogActivity.luncherLoginDialogActivity(getActivity());
			return;
		}
	}

	/**
	 * Text posted to Weibo by both share paths, onShareAPP and ShareWeiBoResultListener.
	 */
	String msg = "我正在用Playfield，这也许是最酷的体育社交应用。推荐大家也参与进来和我一起分享精彩。  http://playfield.example/index_cn.html";

	/**
	 * Auth callback for sharing. Cancel, error and exception are ignored, so in those cases the
	 * share just stops with no message.
	 */
	class ShareWeiBoResultListener implements WeiboAuthListener {
		@Override
		public void onWeiboException(WeiboException arg0) {
		}

		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle values) {
			// Copies access_token, uid and expires_in onto the in-memory user; Long.parseLong
			// throws NumberFormatException if uid is absent or not numeric.
			if (values != null) {
				mUser.weiboToken = values.getString("access_token");
				mUser.weiboId = Long.parseLong(values.getString("uid"));
				mUser.weiboExpireIn = values.getString("expires_in");
				if (mUser.weiboToken != null) {
					ProgressUtil.showProgressBar(getActivity(),
							getString(R.string.title_progress),
							getString(R.string.msg_progress));
					// Saving the user and posting the text both run off the UI thread. The result
					// reaches handler as code 2 or -2, so the toast and progress dismissal happen
					// on the handler's thread.
					new Thread(){
						public void run() {
							mUserProvider.updateUser(mUser);
							boolean result = mWeiboClient.uploadTextMsg(mUser.weiboToken, msg, "POST");
							if (result) {
								handler.obtainMessage(2).sendToTarget();
							} else {
								handler.obtainMessage(-2).sendToTarget();
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Auth callback for following. Unlike the share listener, it saves the user on the calling
	 * thread before starting the async follow task.
	 */
	class mWeiboDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			if (values != null) {
				mUser.weiboToken = values.getString("access_token");
				mUser.weiboId = Long.parseLong(values.getString("uid"));
				mUser.weiboExpireIn = values.getString("expires_in");
				if (mUser.weiboToken != null) {
					mUserProvider.updateUser(mUser);
					ProgressUtil.showProgressBar(getActivity(),
							getString(R.string.title_progress),
							getString(R.string.msg_progress));
					new AsyncWeiboFriendShipCreateTask(mUser.weiboToken,
							mOnFriendshipCreateResultListemer).execute();
				}
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Dispatches by view id. The Intent is created on every click, but only the about and rule
	 * branches fill it in and start it.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.layout_follow:
				onFollowWeibo();
				break;
			case R.id.layout_sharespp:
				onShareAPP();
				break;
			case R.id.layout_clearcache:// 清除缓存
				// The cache row opens the system app-details page for this app's package rather
				// than clearing anything itself.
				showInstalledAppDetails(getActivity(), "com.bop42.velbetix");
				break;
			case R.id.layout_update:
				updataApp();
				break;
			case R.id.layout_about:
				intent.setClass(getActivity(), ActivityAbout.class);
				intent.setAction("about");
				getActivity().startActivity(intent);
				break;
			case R.id.layout_advise:
				UMFeedbackService.openUmengFeedbackSDK(getActivity());
				break;
			case R.id.layout_rule:
				intent.setClass(getActivity(), ActivityAbout.class);
				intent.setAction("rule");
				getActivity().startActivity(intent);
				break;
			case R.id.layout_csl:
				// Opens an external site in the in-app web view with a title.
				ActivityWebview.launche("http://www.ilovecsl.com/", getActivity(),"我爱中超");
				break;
			// Score and game switches also store "true" or "false" in the engine's file cache,
			// under push_score and push_reminder, and ask the presenter to set up push
			// notifications again. The news and user-message switches only update preferences.
			case R.id.img_score:
				push_score = push_score ? false : true;
				updatePushScoreState(img_score, push_score);
				SharePreferencesUtil.setPushParamValue(getActivity(),
						"PUSH_SCORE", "push_settings",push_score);
				Engine.getInstance().getFileBasedCacheService()
						.save("push_score", push_score?"true":"false");
				mPresenter.setupPushNotifcatifion();
				break;
			case R.id.img_game:
				push_game = push_game ? false : true;
				updatePushScoreState(img_game, push_game);
				SharePreferencesUtil.setPushParamValue(getActivity(),
						"PUSH_GAME", "push_settings",push_game);
				Engine.getInstance().getFileBasedCacheService()
						.save("push_reminder", push_game ? "true" : "false");
				mPresenter.setupPushNotifcatifion();
				break;
			case R.id.img_news:
				push_news = push_news ? false : true;
				updatePushScoreState(img_news, push_news);
				SharePreferencesUtil.setPushParamValue(getActivity(),
						"PUSH_NEWS", "push_settings",push_news);				
				break;
			case R.id.img_usermsg:
				push_usermsg = push_usermsg ? false : true;
				updatePushScoreState(img_usermsg, push_usermsg);
				SharePreferencesUtil.setPushParamValue(getActivity(),
						"PUSH_USERMSG", "push_settings",push_usermsg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same gating as onFollowWeibo. A valid stored token posts msg at once on a background thread,
	 * a missing or invalid token starts authorization with ShareWeiBoResultListener, and no user
	 * leads to login.
	 */
	private void onShareAPP() {
		if (mWeiboClient == null)
			mWeiboClient = new WeiboClient();

		if (mUser != null) {
			if (mUser.weiboToken != null && mUser.weiboId > 0
					&& TimeUtil.isWeiboTokenValid(mUser.weiboTokenCreateTime,
							mUser.weiboExpireIn, System.currentTimeMillis()+"")) {
				ProgressUtil.showProgressBar(getActivity(),
						getString(R.string.title_progress),
						getString(R.string.msg_progress));
				new Thread(){
					public void run() {
						boolean result = mWeiboClient.uploadTextMsg(mUser.weiboToken, msg, "POST"); 
						if(result)
							handler.obtainMessage(2).sendToTarget();
						else
							handler.obtainMessage(-2).sendToTarget();
					}
				}.start();
			} else {
				mWeiboClient.authorize(getActivity(),
						new ShareWeiBoResultListener());
			}
		} else {
			Toast.makeText(getActivity(), "请先登录或者注册账户。", Toast.LENGTH_LONG)
					.show();
			LoginDialogActivity.luncherLoginDialogActivity(getActivity());
			return;
		}
	}

	/**
	 * Shared by all four switches despite its name; true shows the open icon and false the closed
	 * one.
	 */
	private void updatePushScoreState(ImageView view, boolean state) {
		if (state) {
			view.setImageResource(R.drawable.option_ic_switch_open);
		} else
			view.setImageResource(R.drawable.option_ic_switch_close);
	}

	/**
	 * Asks the Umeng agent to check for updates with its automatic popup turned off, so the
	 * listener decides what to show.
	 */
	private void updataApp() {
		UmengUpdateAgent.update(getActivity());
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the update dialog, and 1 to 3 toast no update, no wifi or
				// timeout; any other status does nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(getActivity(), "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}

	/**
	 * Constants for the app-details intent: the URI scheme for API 9 and later, and, for older
	 * releases, the explicit settings component and its package-name extra keys.
	 */
	private static final String SCHEME = "package";

	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。 对于Android 2.3（Api Level
	 * 9）以上，使用SDK提供的接口；2.3以下，使用非公开的接口（查看InstalledAppDetails源码）。
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            应用程序的包名
	 */
	public static void showInstalledAppDetails(Context context,
			String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// GINGERBREAD is API 9, so API 9 or higher uses the public action with a package URI. On
		// API 8 (FROYO) the extra key is "pkg", and on API 7 or lower it is the longer settings
		// key.
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}

		// 开启InstalledAppDetails Activity
		context.startActivity(intent);
	}

}
