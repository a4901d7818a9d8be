/*
 * Lets a signed-in user write a post of text, emoji tags and one optional picture, send it to the
 * app's server, and then optionally share it to Weibo and Facebook. onCreate loads the stored
 * user, reads the launch extras into a UserActivity and sets up a Facebook session. The click
 * handler toggles the share flags, opens the picture and emoji pickers, and starts submission.
 * Submission runs AsyncPostActivityTask, which uploads filePhoto to Upyun for a photo_url and then
 * posts the JSON package; only a non-blank server reply leads onPostExecute to start the chosen
 * shares. Picker and share results reach the main thread as Handler messages 1 and 5 to 9, and the
 * activity ends through quit, which sets the result and logs out whichever clients exist.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncRestPasswordTask;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.MyFaceBookClient;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.UpyunClient;
import com.velbetix.network.client.WeiboClient;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.layoutmanager.FaceLayoutManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.util.TimeUtil;
import com.upyun.api.utils.UpYunException;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the draft's state in fields that the callbacks share. filePhoto is the picture that gets
 * uploaded and shared, tempFile and carmerTempFile are where the pickers write, and shareWeibo and
 * shareFacebook are the toggles that are read after the server post succeeds.
 */
public class PostMessageActivity extends Activity {
	/**
	 * These are intent extra keys, and every value is passed as a String. getParams parses the
	 * type extra with Integer.valueOf, so a non-numeric value throws NumberFormatException there.
	 */
	public static final String PARAM_MSG_ACTIONTYPE_NAME = "type";
	public static final String PARAM_MSG_ACTIVITYMATCHID_NAME = "activityMatchId";
	public static final String PARAM_MSG_ACTIVITYTEAMID_NAME = "activityTeamId";
	public static final String PARAM_MSG_NEWSCHANNERL_NAME = "newsChannel";
	
	public static final String PARAM_MSG_NACTIVITYID_NAME = "ActivityId";
	public static final String PARAM_MSG_ACTIVITYCONTENT_NAME = "ActivityContent";

	/**
	 * onSessionStatusChanged requests this permission when the open session lacks it, and
	 * hasPublishPermission checks for the same name.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions"); 

	/**
	 * These are the values of UserActivity.type; only REPLYBUZZ changes which extras getParams
	 * reads.
	 */
	public static final int POST_MSG_ACTIONTYPE_NEWBUZZ = 0;
	public static final int POST_MSG_ACTIONTYPE_REPLYBUZZ = 1;
	public static final int POST_MSG_ACTIONTYPE_SHAREBUZZ = 2;
	/**
	 * luncheByaMatchId passes this to startActivityForResult, and the caller then receives
	 * RESULT_OK or RESULT_CANCELED from quit.
	 */
	public static final int REQUEST_CODE = 0;
	
	ImageView img_postpic;
	private EditText edit_input;
	ImageView facebook, weibo;
	String facebookTonken;
	FaceLayoutManager mFaceLayoutManager;
	WeiboClient mWeiboClient;
	RelativeLayout main;
	AlertDialog dialog;
	private UserProvider mUserProvider;
	private User mUser;
	private UserActivity mUserActivity;
	Bundle savedInstanceState;
	private File carmerTempFile;
	private File tempFile;
	String filePostPicName;
	/**
	 * 初始化获取session状态回调
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * Every state change of the restored or newly opened session is routed to
		 * onSessionStatusChanged, which decides whether to post or to ask for publish rights.
		 */
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStatusChanged();
		}
	}

	/**
	 * This is a typed view of a Graph response, so postImgFile can read the id of the uploaded
	 * photo.
	 */
	private interface GraphObjectWithId extends GraphObject {
		String getId();
	};

	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	private boolean pendingPublishReauthorization;
	/**
	 * Shows the Graph error message if there is one, otherwise the id of the created post; a
	 * missing id key leaves postId null.
	 */
	Request.Callback callback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {

			JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
			String postId = null;
			try {
				postId = graphResponse.getString("id");
			} catch (JSONException e) {
			}
			FacebookRequestError error = response.getError();
			if (error != null) {
				Toast.makeText(PostMessageActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PostMessageActivity.this, postId, Toast.LENGTH_LONG).show();
			}
		}
	};

	private boolean shareWeibo;
	private boolean shareFacebook;
	private MyFaceBookClient mMyFaceBookClient;
	/**
	 * Receives the result of the password reset that mWeiboDialogListener starts; both outcomes
	 * are only logged.
	 */
	AsyncRestPasswordTask.OnRestPasswordResultListener mOnRestPasswordResultListener = new AsyncRestPasswordTask.OnRestPasswordResultListener() {

		@Override
		public void onSuccess() {
			Log.e("mOnRestPasswordResultListener", "reset success");
		}

		@Override
		public void onFail() {
			Log.e("mOnRestPasswordResultListener", "reset fail");
		}
	};
	/**
	 * Used for Weibo posts that carry a picture. Completion and error become handler messages 6
	 * and 7, so the toast and quit run on the main thread.
	 */
	RequestListener mRequestListener = new RequestListener() {

		@Override
		public void onIOException(IOException e) {
			Log.e("mRequestListener", " " + e.getMessage());
		}

		@Override
		public void onComplete(String response) {
			Log.e("onComplete", " onComplete");
			ProgressUtil.dismissProgressBar();
			handler.sendEmptyMessage(6);
		}

		@Override
		public void onError(WeiboException e) {
			ProgressUtil.dismissProgressBar();
			Log.e("onError", " " + e.getMessage());
			handler.sendEmptyMessage(7);
		}
	};
	/**
	 * This is the last step of a Facebook share through MyFaceBookClient. Its outcomes are only
	 * logged, and the activity is not finished here.
	 */
	private MyFaceBookClient.OnPostContentResultListener mOnPostContentResultListener = new MyFaceBookClient.OnPostContentResultListener() {

		@Override
		public void onSuccess(Response response) {
			Log.e("mOnPostContentResultListener", "post msg success");
		}

		@Override
		public void onFail() {
			Log.e("mOnPostContentResultListener", "post msg fail");
		}
	};
	/**
	 * The caption is posted after the image upload whether that upload succeeded or failed, so a
	 * Facebook share with a picture ends with the text step.
	 */
	private MyFaceBookClient.OnPostImgResultListener mOnPostImgResultListener = new MyFaceBookClient.OnPostImgResultListener() {

		@Override
		public void onSuccess(Response response) {
			Log.e("mOnPostImgResultListener", "facebook post img success");
			mMyFaceBookClient.postTxtMsg(edit_input.getText().toString().trim(), mOnPostContentResultListener);
		}

		@Override
		public void onFail() {
			Log.e("mOnPostImgResultListener", "facebook post img fail");
			mMyFaceBookClient.postTxtMsg(edit_input.getText().toString().trim(), mOnPostContentResultListener);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is set, which happens in
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Kept so that initFaceBookSession, reached later through init, can restore a saved
		// session.
		this.savedInstanceState = savedInstanceState;
		// The inflated root is kept in main because showFaceWindow anchors the emoji popup to it.
		main = (RelativeLayout) View.inflate(this, R.layout.layout_postmsg, null);
		
		setContentView(main);
		mUserProvider = new UserProvider(this);
		// The user is loaded here because the Weibo check, the temp file names and the author
		// fields set on submit all read mUser.
		mUser = mUserProvider.getUser();
		mUserActivity = new UserActivity();
		// getParams fills mUserActivity first, and onSubmitAction later adds the content and the
		// author.
		getParams(getIntent());
		init();
	}

	/**
	 * Starts a blank new post with no extras, so mUserActivity keeps its default type and targets.
	 */
	public static void luncheByPostNew(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, PostMessageActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Casts ctx to FragmentActivity in order to start with REQUEST_CODE for a result, so the
	 * caller must be one. The id ends up in activity_matchid.
	 */
	public static void luncheByaMatchId(Context ctx, String activityMatchId) {
		Intent intent = new Intent();
		intent.setClass(ctx, PostMessageActivity.class);
		intent.putExtra(PARAM_MSG_ACTIVITYMATCHID_NAME, activityMatchId);
		((FragmentActivity) ctx).startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Tags the post with a team id, and the activity is started without expecting a result.
	 */
	public static void luncheByaTeamId(Context ctx, String activityTeamId) {
		Intent intent = new Intent();
		intent.setClass(ctx, PostMessageActivity.class);
		intent.putExtra(PARAM_MSG_ACTIVITYTEAMID_NAME, activityTeamId);
		ctx.startActivity(intent);
	}

	public static void luncheByaNewsChannel(Context ctx, String newsChannel) {
		Intent intent = new Intent();
		intent.setClass(ctx, PostMessageActivity.class);
		intent.putExtra(PARAM_MSG_NEWSCHANNERL_NAME, newsChannel);
		ctx.startActivity(intent);
	}

	/**
	 * Sets the reply target extras. getParams reads them only when the "type" extra is present and
	 * equals POST_MSG_ACTIONTYPE_REPLYBUZZ, so this launcher sets "type" to that value.
	 */
	public static void luncheByaNewsChannel(Context ctx, String ActivityId, String ActivityContent) {
		Intent intent = new Intent();
		intent.setClass(ctx, PostMessageActivity.class);
		intent.putExtra(PARAM_MSG_ACTIONTYPE_NAME, String.valueOf(POST_MSG_ACTIONTYPE_REPLYBUZZ));
		intent.putExtra(PARAM_MSG_NACTIVITYID_NAME, ActivityId);
		intent.putExtra(PARAM_MSG_ACTIVITYCONTENT_NAME, ActivityContent);
		ctx.startActivity(intent);
	}

	/**
	 * Each extra is read only when present, so absent ones leave the UserActivity fields
	 * untouched. For a reply, ActivityId goes to to_user_id and ActivityContent goes to
	 * to_user_name.
	 */
	private void getParams(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra(PARAM_MSG_ACTIONTYPE_NAME)) {
				mUserActivity.type = Integer.valueOf(intent.getStringExtra(PARAM_MSG_ACTIONTYPE_NAME));
				if (mUserActivity.type == POST_MSG_ACTIONTYPE_REPLYBUZZ) {
					if (intent.hasExtra(PARAM_MSG_NACTIVITYID_NAME)) {
						mUserActivity.to_user_id = intent.getStringExtra(PARAM_MSG_NACTIVITYID_NAME);
					}
					if (intent.hasExtra(PARAM_MSG_ACTIVITYCONTENT_NAME)) {
						mUserActivity.to_user_name = intent.getStringExtra(PARAM_MSG_ACTIVITYCONTENT_NAME);
					}
				}
			}
			// The match, team and news-channel targets are read independently of type and of each
			// other, so one intent may set several of them.
			if (intent.hasExtra(PARAM_MSG_ACTIVITYMATCHID_NAME)) {
				mUserActivity.activity_matchid = intent.getStringExtra(PARAM_MSG_ACTIVITYMATCHID_NAME);
			}
			if (intent.hasExtra(PARAM_MSG_ACTIVITYTEAMID_NAME)) {
				mUserActivity.activity_teamid = intent.getStringExtra(PARAM_MSG_ACTIVITYTEAMID_NAME);
			}
			if (intent.hasExtra(PARAM_MSG_NEWSCHANNERL_NAME)) {
				mUserActivity.news_channel = intent.getStringExtra(PARAM_MSG_NEWSCHANNERL_NAME);
			}
		}
	}

	/**
	 * This has to run after setContentView, because findViewById searches the layout set there.
	 */
	private void init() {
		img_postpic = (ImageView) findViewById(R.id.img_postpic);
		edit_input = (EditText) findViewById(R.id.edit_input);
		weibo = (ImageView) findViewById(R.id.weibo);
		facebook = (ImageView) findViewById(R.id.facebook);
		initFaceBookSession();
	}

	/**
	 * Reuses an active session if there is one. Otherwise it restores one from the saved bundle,
	 * creates a new one if that yields nothing, and makes it active; it opens it for reading only
	 * when a cached token was loaded.
	 */
	private void initFaceBookSession() {
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this, "YOUR_FACEBOOK_APP_ID");
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}
	}
	/**
	 * Dispatches clicks by view id. Back asks for confirmation before leaving, tapping the text
	 * field closes the emoji popup, and tapping the preview removes the attached picture.
	 */
	public void mOnClickListener(View view) {
		switch (view.getId()) {
		case R.id.back:
			showPrompDialog();
			break;
		case R.id.edit_input:
			dissmissFaceWindow();
			break;
		case R.id.submit:
			onSubmitAction();
			break;
		case R.id.img_postpic:
			// The preview is always hidden, but filePhoto is cleared only when tempFile still
			// exists, and that file is the one deleted.
			img_postpic.setVisibility(View.GONE);
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
				filePhoto = null;
			}
			break;
		case R.id.facebook:
			// Turning Facebook on obtains the client, and turning Weibo on may start
			// authorization. Turning either off only restores the icon; the share flag is what
			// onPostExecute later reads.
			shareFacebook = shareFacebook ? false : true;
			if (shareFacebook) {
				facebook.setBackgroundResource(R.drawable.news_post_ic_facebook_pressed);
				onFaceBookAction();
			} else {
				facebook.setBackgroundResource(R.drawable.news_post_ic_facebook);
			}
			break;
		case R.id.weibo:
			shareWeibo = shareWeibo ? false : true;
			if (shareWeibo) {
				weibo.setImageResource(R.drawable.news_post_ic_weibo_pressed);
				onWeiboAction();
			} else {
				weibo.setImageResource(R.drawable.news_post_ic_weibo);
			}
			break;
		case R.id.camrer:
			onShowGetImgDialog();
			break;
		case R.id.face:
			onFaceAction();
			break;
		default:
			break;
		}
	}

	/**
	 * This only obtains the client. The share itself happens in AsyncPostActivityTask after a
	 * successful server post.
	 */
	private void onFaceBookAction() {
		mMyFaceBookClient = MyFaceBookClient.getInstance(this, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Facebook client exists only after the user has toggled Facebook on, which is why
		// these lifecycle forwards check for null.
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.onStop();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user is reloaded on every resume, so a Weibo token saved by mWeiboDialogListener is
		// seen by later checks.
		mUser = new UserProvider(this).getUser();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMyFaceBookClient != null) {
			mMyFaceBookClient.onDestroy();
		}
	}

	/**
	 * With publish_actions granted, this posts the non-blank text and then the picture. Without
	 * it, it requests the permission, and a later state change of the session calls this method
	 * again.
	 */
	private void onSessionStatusChanged() {
		Session session = Session.getActiveSession();
		if ((session.isOpened())) {
			Log.e("token", "session opened");
			List<String> permissions = session.getPermissions();
			// 如果上一次请求任然成立
			if (permissions != null && permissions.contains("publish_actions")) {
				if (edit_input.getText().toString() != null && !"".equals(edit_input.getText().toString().trim())) {
					postStatusUpdate();
				}
				postImgFile();
			} else {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
			}
		} else {
			Log.e("", "session 无法打开 或者已经关闭..");
		}
	}


	/**
	 * Decodes filePhoto, scales it to exactly 128 by 128 and uploads it; it returns quietly if the
	 * file cannot be decoded.
	 */
	private void postImgFile() {
		if (filePhoto != null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			Bitmap image = BitmapFactory.decodeFile(filePhoto.getAbsolutePath());
			if (image == null)
				return;
			int width = image.getWidth();
			int height = image.getHeight();
			// Each axis is scaled on its own, so the aspect ratio is not kept: a 640x480 image
			// gets factors 0.2 and about 0.267.
			int newWidth = 128;
			int newHeight = 128;

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap and set it back
			Bitmap newbm = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			// A response with a graph object sends message 9, which shows a toast and then posts
			// the text status; a null graph object is only logged.
			Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), newbm, new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					Log.e("postImgFile", "complete");
					if (response.getGraphObject() != null) {
						GraphObjectWithId resp = response.getGraphObject().cast(GraphObjectWithId.class);
						String id = resp.getId();
						Log.e("postImgFile", "onCompleted:id:" + id);
						handler.sendEmptyMessage(9);
					} else {
						Log.e("", "图片发送失败");
					}
				}
			});

			request.executeAsync();
		}
	}

	/**
	 * 发送文字信息
	 */
	private void postStatusUpdate() {
		// The callback does not inspect the response and sends message 8 on completion, and that
		// message only shows a toast.
		String message = edit_input.getText().toString().trim();
		Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				Log.e("postStatusUpdate", "发帖成功");
				handler.sendEmptyMessage(8);
			}
		});
		request.executeAsync();
	}

	/**
	 * 发送facebook 信息
	 */
	private void postFacebookMsg() {
		// Posts only when publish rights are held and the trimmed text is not empty.
		if (hasPublishPermission() && edit_input.getText().toString() != null && !"".equals(edit_input.getText().toString().trim())) {
			postStatusUpdate();
		}
	}

	/**
	 * An absent session counts as having no publish rights.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Starts Weibo authorization when the stored token is missing, the id is not positive, or
	 * TimeUtil judges the token invalid from its creation time, its expiry and the current time in
	 * milliseconds. Otherwise the stored token is used as it is.
	 */
	private void onWeiboAction() {
		if (mWeiboClient == null) {
			mWeiboClient = new WeiboClient();
		}
		if (mUser.weiboToken == null || mUser.weiboId <= 0 || !TimeUtil.isWeiboTokenValid(mUser.weiboTokenCreateTime, mUser.weiboExpireIn, System.currentTimeMillis() + "")) {
			mWeiboClient.authorize(PostMessageActivity.this, new mWeiboDialogListener());
		}
	}

	/**
	 * Stores the returned token, expiry, uid and a creation timestamp on mUser and saves the user,
	 * so later onWeiboAction checks see the new token.
	 */
	class mWeiboDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			String token = values.getString("access_token");
			mUser.weiboExpireIn = values.getString("expires_in");
			mUser.weiboTokenCreateTime = System.currentTimeMillis() + "";
			String uid = values.getString("uid");
			// Long.parseLong throws NumberFormatException if the uid is missing or not numeric.
			mUser.weiboId = Long.parseLong(uid);
			mUser.weiboToken = token;
			String oldPsw = mUser.password;
			if (mUser.weiboToken.equals(mUser.password) && !token.equals(mUser.weiboToken)) {
				mUser.password = token;
				new AsyncRestPasswordTask(mUser.username, oldPsw, token, mOnRestPasswordResultListener).execute();
			}

			mUserProvider.updateUser(mUser);
		}

		/**
		 * Authorization errors and cancellation change nothing that is stored.
		 */
		@Override
		public void onError(WeiboDialogError e) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * 发送数据
	 */
	private void onSubmitAction() {
		// The network check comes first, then a post with neither text nor a gallery temp file is
		// rejected. After that the author fields are filled, and a progress bar is shown that the
		// task or a share callback dismisses later.
		if (!NetworkUtil.isNetWorkConnected()) {
			Toast.makeText(this, R.string.toast_network_disconnect, Toast.LENGTH_LONG).show();
			return;
		}
		String content = edit_input.getText().toString().trim();
		if (content != null && content.equals("") && tempFile == null) {
			Toast.makeText(this, R.string.toast_empty_data, Toast.LENGTH_LONG).show();
			return;
		}
		mUserActivity.activity_content = content;
		mUserActivity.from_userid = mUser.objectId;
		// A display name containing @ is cut at its last @, so "fan@host@x" becomes "fan@host".
		if (mUser.displayName != null && mUser.displayName.contains("@"))
			mUserActivity.from_username = mUser.displayName.substring(0, mUser.displayName.lastIndexOf("@"));
		else
			mUserActivity.from_username = mUser.displayName;
		mUserActivity.profile_picture = mUser.profilePicture;
		ProgressUtil.showProgressBar(this, getString(R.string.title_progress), getString(R.string.msg_progress));
		new AsyncPostActivityTask().execute();
	}

	/**
	 * Runs the blocking text upload on a new thread and then logs the client out. The outcome
	 * reaches the main thread as message 6 or 7.
	 */
	private void postWeiboMsg(final String token, final String content, final String method) {
		new Thread() {
			public void run() {
				// Gives this worker thread a looper before the Weibo client is used on it.
				Looper.prepare();
				boolean result = mWeiboClient.uploadTextMsg(token, content.trim(), method);
				mWeiboClient.logout(PostMessageActivity.this);
				if (result) {
					handler.sendEmptyMessage(6);
				} else {
					handler.sendEmptyMessage(7);
				}
			};
		}.start();
	}

	/**
	 * Results: 0 means posted, 1 means the server reply was empty or the upload threw, and -2
	 * means the upload returned no URL. The switch treats -2 as a failure, like 1.
	 */
	class AsyncPostActivityTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Runs on a worker thread. The picture is uploaded first under the user id followed by the
		 * current milliseconds, for example "u1" at 1234 ms gives "u11234".
		 */
		@Override
		protected Integer doInBackground(final String... params) {
			try {
				// The upload is skipped when photo_url is already set, so a new submit after a
				// failed server post reuses the URL that was already uploaded.
				if (filePhoto != null && mUserActivity.photo_url == null) {
					mUserActivity.photo_url = UpyunClient.uploadFile(mUser.objectId + System.currentTimeMillis(), filePhoto);
					if (mUserActivity.photo_url == null)
						return -2;
				}
				String pkg = JsonPackager.pkgPostActivityData(mUserActivity);
				Log.e("AsyncPostActivityTask", "pkg:" + pkg);
				String result = VelbetixHttpClient.postJsonPkg(pkg, VelbetixHttpClient.URL_POSTACTIVITY);
				Log.e("AsyncPostActivityTask", "result:" + result);
				// Any non-blank reply counts as success; the reply body itself is not parsed.
				return (result != null && !result.trim().equals("")) ? 0 : 1;
			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread, so toasts and view work are allowed here.
			switch (result) {
			case 0:
				Toast.makeText(PostMessageActivity.this, "帖子发送成功.", Toast.LENGTH_LONG).show();
				// With no share chosen, the activity finishes at once with RESULT_OK.
				if (!shareWeibo && !shareFacebook) {
					ProgressUtil.dismissProgressBar();
					quit(true);
					return;
				}
				if (shareWeibo) {
					if (mWeiboClient == null) {
						mWeiboClient = new WeiboClient();
					}
					// Weibo with a picture goes through uploadMsg and mRequestListener, and plain
					// text goes through postWeiboMsg. Both report back through messages 6 and 7,
					// which finish the activity.
					if (filePhoto != null)
						mWeiboClient.uploadMsg(mUser.weiboToken, edit_input.getText().toString().trim(), filePhoto.getAbsolutePath(), mUser.weiboExpireIn, mRequestListener);
					else
						postWeiboMsg(mUser.weiboToken, edit_input.getText().toString(), "POST");
				} else {
					// Without Weibo the progress bar is closed here. A Facebook-only share then
					// runs with no progress bar, and the activity stays open because the Facebook
					// listeners only log.
					ProgressUtil.dismissProgressBar();
				}
				if (shareFacebook) {
					// shareFacebook can be true only after the toggle has run onFaceBookAction,
					// which sets mMyFaceBookClient.
					if (filePhoto != null)
						mMyFaceBookClient.postImgFile(filePhoto.getAbsolutePath(), mOnPostImgResultListener);
					else
						mMyFaceBookClient.postTxtMsg(edit_input.getText().toString().trim(), mOnPostContentResultListener);
				}
				break;
			case -2:
			case 1:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(PostMessageActivity.this, "帖子发送失败。", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	}

	WeiboClient.OnUploadTxtMsgResultListener mOnUploadTxtMsgResultListener = new WeiboClient.OnUploadTxtMsgResultListener() {

		@Override
		public void onSuccess() {
			handler.sendEmptyMessage(6);
			mWeiboClient.logout(PostMessageActivity.this);
			ProgressUtil.dismissProgressBar();
		}

		@Override
		public void pnFail(String msg) {
			mWeiboClient.logout(PostMessageActivity.this);
			ProgressUtil.dismissProgressBar();
			handler.sendEmptyMessage(7);
		}
	};
	/**
	 * This Handler is created as a field on the main thread, so its messages are handled there.
	 * Messages 1 and 5 are picker results, 6 and 7 are Weibo outcomes that finish the activity,
	 * and 8 and 9 are Facebook outcomes.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 comes from the gallery and reads the image from tempFile, where the
				// picker was asked to write it.
				if (tempFile != null && tempFile.exists()) {
					photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					if (photo != null) {
						img_postpic.setVisibility(View.VISIBLE);
						img_postpic.setImageBitmap(photo);
						// Re-encodes the shown bitmap into a new PNG and points filePhoto at it,
						// and filePhoto is what submission uploads.
						onSaveImgFile();
					}
				}

				break;
			case 5:
				// Message 5 uses the bitmap that the crop screen returned in its data extra.
				if (photo != null) {
					img_postpic.setVisibility(View.VISIBLE);
					img_postpic.setImageBitmap(photo);
					onSaveImgFile();
				}
				break;
			case 6:// 微博发送成功
				ProgressUtil.dismissProgressBar();
				Toast.makeText(PostMessageActivity.this, "微博转发成功..", Toast.LENGTH_LONG).show();
				quit(true);
				break;
			case 7:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(PostMessageActivity.this, "微博转发失败..", Toast.LENGTH_LONG).show();
				quit(false);
				break;
			case 8:

				Toast.makeText(PostMessageActivity.this, "facebook发帖成功", Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(PostMessageActivity.this, "facebook上传图片成功", Toast.LENGTH_LONG).show();
				// After a successful photo upload, the current text is posted as a status.
				postStatusUpdate();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the last picked bitmap, which onActivityResult, the handler and onSaveImgFile share.
	 */
	Bitmap photo;

	/**
	 * Back first closes an open emoji popup and otherwise asks for confirmation. Returning true
	 * consumes the key, so the activity is not closed directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
				mFaceLayoutManager.dissmissPopupWindow();
			}else{
				showPrompDialog();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void showPrompDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.msg_promp));
		// Choosing yes leaves through quit with RESULT_CANCELED, and choosing no only closes the
		// dialog.
		builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				quit(false);
			}
		});
		builder.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.show();
	}

	private void onFaceAction() {
		showFacePopupWindow();
	}

	/**
	 * Sets the result and logs out the Weibo and Facebook clients that were created before
	 * finishing.
	 */
	private void quit(boolean isComplete) {
		if (isComplete) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		if(mWeiboClient!=null){
			mWeiboClient.logout(this);
		}
		if(mMyFaceBookClient!=null){
			mMyFaceBookClient.logout();
		}
		finish();
	}

	private void showFacePopupWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard first, then toggles the emoji popup.
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		} else {
			showFaceWindow();
		}
	}

	private void showFaceWindow() {
		if (mFaceLayoutManager == null) {
			mFaceLayoutManager = new FaceLayoutManager(this, mFaceItemClickListener, Gravity.BOTTOM);
		}
		mFaceLayoutManager.showPopupWindow(main);
	}

	FaceLayoutManager.OnFaceItemClickListener mFaceItemClickListener = new FaceLayoutManager.OnFaceItemClickListener() {
		@Override
		public void onItemClick(String faceName, int resId) {
			// Inserts the emoji as [name] at the cursor start; for example, "smile" at position 3
			// in "abcdef" gives "abc[smile]def".
			String face = "[" + faceName + "]";
			int cur = edit_input.getSelectionStart();
			edit_input.getText().insert(cur, face);
		};
	};

	private void dissmissFaceWindow() {
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		}
	}

	/**
	 * Request codes are 1 for the gallery and 3 for the camera, and the crop started after a
	 * camera shot uses the literal 5. onActivityResult tells them apart by these values.
	 */
	private int selectPicFormGalleryReqCode = 1;
	private int selectPicFormCarmerReqCode = 3;
	File filePhoto = null;

	/**
	 * Makes sure the cache directory exists and recreates an empty, fixed-name camera file. It
	 * returns false if the file could not be created, and then the camera is not launched.
	 */
	private boolean iniCarmerTempFile() {
		File file = new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH);
		if (!file.exists() || !file.isDirectory()) {
			// mkdir creates only the last directory level, so it fails if the parent path is
			// missing.
			file.mkdir();
		}

		String photoFileName = "velbetix_activity_carmer.jpg";
		carmerTempFile = new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH + File.separator + photoFileName);
		if (carmerTempFile.exists()) {
			carmerTempFile.delete();
		}
		boolean result = false;
		try {
			result = carmerTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean initTempFile() {
		File file = new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}

		// The name is the user id followed by the current milliseconds, so every pick gets a new
		// file.
		String photoFileName = mUser.objectId + System.currentTimeMillis();
		tempFile = new File(VelbetixHttpClient.User_PHOTO_CACHE_PATH + File.separator + photoFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		boolean result = false;
		try {
			result = tempFile.createNewFile();
			Log.e("initTempFile", "create :" + result);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Item 0 takes a photo into carmerTempFile, and item 1 opens a gallery chooser that asks for a
	 * cropped JPEG in tempFile. Each launch happens only if its file was created.
	 */
	private void onShowGetImgDialog() {

		dialog = new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.carmer), getString(R.string.gallery) }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (iniCarmerTempFile()) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								Uri uri = Uri.fromFile(carmerTempFile);
								intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 1);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, selectPicFormCarmerReqCode);
							}
						} else {
							if (initTempFile()) {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								intent.putExtra("crop", "true");
								Uri uri = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
								startActivityForResult(Intent.createChooser(intent, "选择图片"), selectPicFormGalleryReqCode);
							}
						}
					}
				}).create();
		if (!dialog.isShowing())
			dialog.show();
	}

	private void onSaveImgFile() {
		// A fresh name per save, such as "u1" at 1234 ms giving "u11234.png", keeps earlier
		// picture files from being overwritten.
		filePostPicName = mUser.objectId + System.currentTimeMillis() + ".png";
		filePhoto = new File(VelbetixHttpClient.ACTIVITY_PHOTO_CACHE_PATH + File.separator + filePostPicName);
		if (filePhoto.exists()) {
			filePhoto.delete();
		}
		try {
			filePhoto.createNewFile();
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(filePhoto));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes picker, crop and Facebook results by request code and result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result triggers message 1 after one second, and a crop result (code 5) stores
		// the returned bitmap and triggers message 5 after one second.
		if (requestCode == selectPicFormGalleryReqCode && resultCode == Activity.RESULT_OK) {
			handler.sendEmptyMessageDelayed(1, 1000);
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				handler.sendEmptyMessageDelayed(5, 1000);
			}
		} else {
			// initTempFile runs as part of this condition, so a new tempFile exists before the 96
			// by 96, 1:1 crop of the camera shot starts. If that fails, or the crop cannot start,
			// the result goes to the Facebook session instead.
			if (requestCode == selectPicFormCarmerReqCode && resultCode == Activity.RESULT_OK && initTempFile()) {
				try {
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(carmerTempFile), "image/*");
					intent.putExtra("scale", false);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 96);
					intent.putExtra("outputY", 96);
					intent.putExtra("noFaceDetection", true); // no face
																// detection
					intent.putExtra("return-data", true);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					Uri uri = Uri.fromFile(tempFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 5);
					// Returning here keeps the camera result from also being passed to the
					// session.
					return;
				} catch (Exception ex) {
				}
			}
			// The Facebook session gets all the remaining results so its login and permission
			// requests started from this activity can finish.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
