/*
 * Shows one user's profile page: a header with avatar, name, gender icon, points and follow
 * button, above a pull-to-refresh list of that user's activities loaded page by page. When the
 * shown user is the signed-in user, the avatar and name become editable. A new avatar comes from
 * the gallery with cropping, or from the camera followed by a separate crop step, and is saved to
 * a local file. On submit that file is uploaded along with the profile. Network work runs on
 * AsyncTasks or plain threads, and `handler` brings their results back to the UI thread by message
 * code. displayUser is the shared object that clicks, the name field and the upload all change
 * before it is sent.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsynGetUserActivityTask;
import com.velbetix.network.client.AsynGetUserActivityTask.OnGetUserActivityResultListener;
import com.velbetix.network.client.AsynQueryUserIntegralTask;
import com.velbetix.network.client.AsynQueryUserIntegralTask.OnQueryUserIntegralResultListener;
import com.velbetix.network.client.FriendShipActionTask;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.UpyunClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.components.RefreshableListView;
import com.velbetix.ui.components.RefreshableListView.OnRefreshListener;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager.CustomOnItemClickListener;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager.OnLikeActivityListener;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager.OnLoadDataListener;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.util.TimeUtil;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UserInfoEditActivity extends FragmentActivity {
	LinearLayout layout_head, layout_list;// 列表布局
	LinearLayout layout_info;// 用户信息布局
	ImageView img_photo, img_male, img_female;
	private RelativeLayout layoutDisplayUserName, layout_userninfo,
			layout_top;// 用户名布局
	ListView listViewUserActivity;

	private ImageFetcher mImageFetcher;
	private UserProvider mUserProvider;

	/**
	 * mUser is read from the local UserProvider and is null when nobody is signed in. displayUser
	 * comes from the launching intent, and it is the object edited, sent on submit and stored on
	 * success.
	 */
	private User mUser, displayUser;//mUser= current user  displayUser user to edit
	private TextView text_record;

	EditText name_input;
	Bitmap photo;// 头像
	ListActivityLayoutManager mListActivityLayoutManager;// 列表管理器
	/**
	 * True only when someone is signed in and both object ids match. It decides whether the avatar
	 * and name are clickable, whether the settings icon shows and whether the follow button is
	 * hidden.
	 */
	private boolean isCurrentUser = false;// 是否当前用户
	TextView text_follow;
	boolean isRefresh = false;
	File tempFile;
	RelativeLayout layoutMian;

	public static final String PARAM_DISPLAYUSER = "displayuser";
	public static final String PARAM_USEROEJECTID = "objectid";

	/**
	 * Pull-to-refresh only raises isRefresh and hands the reload to the list manager's onResume.
	 */
	OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh(RefreshableListView listView) {
			isRefresh = true;
			mListActivityLayoutManager.onResume();
		}
	};

	OnLoadDataListener mOnLoadDataListener = new OnLoadDataListener() {

		@Override
		public void onLoadData(int pageIndex) {
			// Stores the requested page in the activity field so the result listener can tell page
			// 1 (replace) from later pages (append). Because the field is shared, a result is
			// judged against the most recently requested page.
			UserInfoEditActivity.this.pageIndex = pageIndex;
			getUserActivity(pageIndex);
		}
	};
	
	CustomOnItemClickListener mCustomOnItemClickListener = new CustomOnItemClickListener() {
		
		@Override
		public void onItemClick(UserActivity activity) {
			Intent intent = new Intent();
			intent.setClass(UserInfoEditActivity.this,
					ActivityCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserActivity", activity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	OnLikeActivityListener mOnLikeActivityListener = new OnLikeActivityListener() {

		@Override
		public void onLikeActivity(int pos, String activityId) {
			// Liking needs a signed-in user, because the request carries mUser.objectId; otherwise
			// the login dialog is opened instead.
			if (mUser == null)
				LoginDialogActivity
						.luncherLoginDialogActivity(UserInfoEditActivity.this);
			else
				likeActivity(pos, activityId, mUser.objectId);
		}
	};

	/**
	 * Starts at 1 so that the first delivered page replaces the list contents.
	 */
	private int pageIndex = 1;

	// --------------------mOnGetUserActivityResultListener---------------------
	OnGetUserActivityResultListener mOnGetUserActivityResultListener = new OnGetUserActivityResultListener() {
		@Override
		public void onSuccess(List<UserActivity> mlist) {
			isRefresh = true;
			// Page 1 replaces the list and any other page appends. For example, with pageIndex 3
			// the results go to updateData.
			if (pageIndex == 1)
				mListActivityLayoutManager.refreshData(mlist);
			else
				mListActivityLayoutManager.updateData(mlist);
			isRefresh = false;
		}

		@Override
		public void onFail() {
			Log.e("mOnGetUserActivityResultListener", "onFail");
		}
	};

	// --------------------mOnQueryUserIntegralResultListener---------------------
	OnQueryUserIntegralResultListener mOnQueryUserIntegralResultListener = new OnQueryUserIntegralResultListener() {

		@Override
		public void onSuccess(int integral) {
			text_record.setText(String.valueOf(integral));
		}

		@Override
		public void onFail() {
			Log.e("AsynQueryUserIntegralTask", "query user integral fail..");
		}
	};

	/**
	 * One listener serves every clickable view and dispatches on the view id; ids not listed, such
	 * as the header info layout, do nothing.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_photo:
				onShowGetImgDialog();
				break;
			case R.id.layout_edituser_displayname:
				switchLayoutEditUserInfo();
				break;
			case R.id.img_back:
				// A non-null filePhoto means a new avatar was saved locally but not yet submitted,
				// so leaving first asks whether to upload it.
				if (filePhoto != null)
					showImgSettingDialog();
				else
					finish();
				break;
			case R.id.img_setting:
				switchLayoutEditUserInfo();
				break;
			case R.id.layout_follow:
				onActionFollow();
				break;
			case R.id.img_male:
				// Gender codes are "1" for male and "2" for female, the values
				// initDisplayUserLayout reads back. Only the local displayUser changes here;
				// nothing is sent until submit.
				displayUser.gender = "1";
				img_male.setImageResource(R.drawable.personalpage_name_avatar_man);
				img_male.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.personalpage_name_avatar_pressed));
				img_female.setBackgroundDrawable(null);
				img_female.setImageDrawable(getResources().getDrawable(
						R.drawable.personalpage_name_avatar_female_d));
				break;
			case R.id.img_female:
				displayUser.gender = "2";
				img_female
						.setImageResource(R.drawable.personalpage_name_avatar_female);
				img_female.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.personalpage_name_avatar_pressed));
				img_male.setBackgroundDrawable(null);
				img_male.setImageDrawable(getResources().getDrawable(
						R.drawable.personalpage_name_avatar_man_d));
				break;
			case R.id.img_submit:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard that belongs to the name field before the submit request
				// starts.
				imm.hideSoftInputFromWindow(name_input.getWindowToken(), 0); // 强制隐藏键盘
				onSubmit();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mUserProvider = new UserProvider(this);
		mUser = mUserProvider.getUser();
		// The caller must pass a User under PARAM_DISPLAYUSER; the next line reads its objectId
		// without a null check.
		displayUser = (User) getIntent().getSerializableExtra(PARAM_DISPLAYUSER);
		isCurrentUser = mUser != null && displayUser.objectId.equals(mUser.objectId);
		layoutMian = (RelativeLayout)View.inflate(this, R.layout.layout_edit_userinfo, null);
		setContentView(layoutMian);
		// The fetcher and its cache must exist before init, which loads the avatar and hands the
		// fetcher to the list manager.
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar each time the screen returns, in addition to the load done in init.
		displayUserPhoto();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// init builds the screen in this order: header, avatar, points query, activity list, name
		// area, follow button, top bar icons.
		layout_head = (LinearLayout) layoutMian
				.findViewById(R.id.layout_head);
		layout_list = (LinearLayout) layoutMian
				.findViewById(R.id.layout_list);
		layout_info = (LinearLayout) View.inflate(this,
				R.layout.layout_edituser_header, null);
		img_photo = (ImageView) layout_info.findViewById(R.id.img_photo);
		layout_head.addView(layout_info);
		layout_top = (RelativeLayout) layout_info.findViewById(R.id.layout_top);
		if (isCurrentUser) {
			img_photo.setClickable(true);
			img_photo.setOnClickListener(mOnClickListener);
		} else
			img_photo.setClickable(false);
		displayUserPhoto();
		layout_userninfo = (RelativeLayout) layout_info
				.findViewById(R.id.layout_userninfo);
		layout_userninfo.setOnClickListener(mOnClickListener);
		// text_record must be assigned before queryUserIntegral, because the async result is
		// written into it.
		text_record= (TextView)layout_info.findViewById(R.id.text_record);
		queryUserIntegral();
		
		mListActivityLayoutManager = new ListActivityLayoutManager(
				this, mCustomOnItemClickListener,
				mOnLikeActivityListener, mOnLoadDataListener,
				null, mImageFetcher);
		RefreshableListView listView = (RefreshableListView) mListActivityLayoutManager.getLayout();
		listView.setOnRefreshListener(mOnRefreshListener);
		layout_list.addView(listView);
		initDisplayUserLayout();
		// following needs a signed-in user, as in UserInfoHeaderLayoutManager
		if (mUser != null)
			inilayotuFollow();
		initImgSetting();
	}

	/**
	 * 显示用户头像
	 */
	private void displayUserPhoto() {
		// Skipped when there is no picture URL; any exception from the loader is ignored, so the
		// view keeps whatever image it had.
		if (displayUser != null && displayUser.profilePicture != null) {
			try {
				mImageFetcher.loadImage(displayUser.profilePicture, img_photo,
						R.drawable.left_menu_top_avatar_bg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取用户动态
	 */
	private void getUserActivity(int pageIndex) {
		// Each request carries the shown user's id, the page number and the current timestamp; the
		// result arrives in mOnGetUserActivityResultListener.
		new AsynGetUserActivityTask(displayUser.objectId, pageIndex,
				TimeUtil.getCurrentTimeStamp(), mOnGetUserActivityResultListener)
				.execute();
	}

	/**
	 * 查询用户积分
	 */
	private void queryUserIntegral() {
		new AsynQueryUserIntegralTask(displayUser.objectId,
				mOnQueryUserIntegralResultListener).execute();
	}

	private void initImgSetting() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(mOnClickListener);
		ImageView img_setting = (ImageView) findViewById(R.id.img_setting);
		// The settings icon, which opens the name editor, is shown only on the user's own profile.
		if (!isCurrentUser) {
			img_setting.setVisibility(View.GONE);
		} else {
			img_setting.setVisibility(View.VISIBLE);
			img_setting.setOnClickListener(mOnClickListener);
		}
	}

	private void inilayotuFollow() {
		RelativeLayout layotu_follow = (RelativeLayout) layout_info
				.findViewById(R.id.layout_follow);
		// Follow is hidden on one's own profile; otherwise the label and background reflect
		// displayUser.isFollowing when the screen is built.
		if (isCurrentUser) {
			layotu_follow.setVisibility(View.GONE);
		} else {
			layotu_follow.setVisibility(View.VISIBLE);
			text_follow = (TextView) layout_info.findViewById(R.id.text_follow);
			if (displayUser.isFollowing) {
				text_follow.setText(getString(R.string.cancel_user_follow));
				layotu_follow
						.setBackgroundResource(R.drawable.personalpage_follow_submit_pressed);
			} else {
				text_follow.setText(getString(R.string.edituser_follow));
				layotu_follow
						.setBackgroundResource(R.drawable.personalpage_follow_submit);
			}
			layotu_follow.setOnClickListener(mOnClickListener);
		}
	}

	private void initDisplayUserLayout() {
		// Rebuilds the name area by removing whatever it holds, such as the edit form, and
		// re-adding the display view, which is inflated only once and then reused.
		layout_userninfo.removeAllViews();
		if (layoutDisplayUserName == null) {
			layoutDisplayUserName = (RelativeLayout) View.inflate(this, R.layout.layout_edituser_displayname, null);
		}
		layout_userninfo.addView(layoutDisplayUserName);
		ImageView gener = (ImageView) layoutDisplayUserName.findViewById(R.id.gener);
		// "1" shows the male icon; any other value, including null or a missing user, shows the
		// female icon.
		if (displayUser != null && displayUser.gender != null) {
			if (displayUser.gender.equals("1")) {
				gener.setImageResource(R.drawable.personalpage_name_avatar_man);
			} else {
				gener.setImageResource(R.drawable.personalpage_name_avatar_female);
			}
		} else {
			gener.setImageResource(R.drawable.personalpage_name_avatar_female);
		}
		TextView name = (TextView) layoutDisplayUserName
				.findViewById(R.id.name);
		if (displayUser != null) {
			// Falls back to the username when no display name is set.
			if (displayUser.displayName != null)
				name.setText(displayUser.displayName);
			else
				name.setText(displayUser.username);
		}
		if (isCurrentUser) {
			layoutDisplayUserName.setClickable(true);
			layoutDisplayUserName.setOnClickListener(mOnClickListener);
		} else
			layoutDisplayUserName.setClickable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back icon and consumes the event
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filePhoto != null)
				showImgSettingDialog();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示照片设置对话框
	 */
	private void showImgSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dlg_imgsetting_promp_title));
		builder.setMessage(getString(R.string.dlg_imgsetting_promp_msg));
		builder.setPositiveButton(
				getString(R.string.dlg_imgsetting_promp_btnsubmit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button uploads and sets plengdingFinish so that
						// onPostExecute closes the screen afterwards; the negative button discards
						// the photo and closes at once.
						plengdingFinish = true;
						onSubmit();
					}
				});
		builder.setNegativeButton(
				getString(R.string.dlg_imgsetting_promp_btnquit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.create().show();
	}

	private boolean plengdingFinish = false;
	/**
	 * 提交设置数据
	 */
	private void onSubmit() {
		// The progress bar is shown first, then dismissed here when offline, or in onPostExecute
		// otherwise.
		ProgressUtil.showProgressBar(this, getString(R.string.title_progress),
				getString(R.string.msg_progress));
		if (!NetworkUtil.isNetWorkConnected()) {
			Toast.makeText(this, getString(R.string.toast_network_disconnect),
					Toast.LENGTH_LONG).show();
			ProgressUtil.dismissProgressBar();
		} else {
			// Only a non-blank trimmed name replaces displayName. For example, "  Ann " becomes
			// "Ann", while "   " keeps the old name.
			if (name_input != null && name_input.getText() != null
					&& !"".equals(name_input.getText().toString().trim())) {
				displayUser.displayName = name_input.getText().toString().trim();
			}
			new AsyncSetProfileTask().execute();
		}
	}

	/**
	 * Request codes: 1 is the gallery pick with crop, 3 is the camera capture, and the literal 5
	 * is the crop that follows the camera.
	 */
	private int selectPicFormGalleryReqCode = 1;// 相册
	// 拍照
	private int selectPicFormCarmerReqCode = 3;// 拍照
	boolean isEditing = false;
	File carmerTempFile;

	/**
	 * Makes sure the cache folder exists (mkdir creates only the last level), deletes any old
	 * capture and creates an empty file. It returns createNewFile's result, which is false on
	 * IOException, and the camera is then not launched.
	 */
	private boolean iniCarmerTempFile() {
		boolean res = false;
		File path = new File(BasePath);
		if (!path.exists() || !path.isDirectory()) {
			path.mkdir();
		}

		carmerTempFile = new File(BasePath + File.separator
				+ "velbetix_portrait_carmer.jpg");
		// 如果已有文件，则先删除
		if (carmerTempFile.exists())
			carmerTempFile.delete();
		try {
			res = carmerTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Writes the edited displayUser into the local user store, then redraws the name area from it.
	 */
	private void onSetProfileSuccess() {
		mUserProvider.updateUser(displayUser);
		initDisplayUserLayout();
	}

	/**
	 * 初始化临时文件
	 */
	private boolean initTempFile() {
		boolean res = false;
		File path = new File(BasePath);
		if (!path.exists() || !path.isDirectory()) {
			path.mkdir();
		}

		tempFile = new File(BasePath + File.separator + photoFileName);

		// 如果已有文件，则先删除
		if (tempFile.exists())
			tempFile.delete();

		// Announces the folder through MEDIA_MOUNTED only before KitKat; from KitKat on, apps may
		// not send this system broadcast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
					Uri.parse("file://" + path)));
		}
		try {
			res = tempFile.createNewFile();
			Log.e("initTempFile", "create :" + res);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 选择头像图片
	 */
	private void onShowGetImgDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { getString(R.string.getphoto_bycarmer),
						getString(R.string.getphoto_bygallery) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which follows the item array order: 0 is the camera, anything else is
						// the gallery.
						if (which == 0) {
							if (iniCarmerTempFile()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								Uri u = Uri.fromFile(carmerTempFile);
								// The camera writes the full image to carmerTempFile;
								// onActivityResult then starts a crop on that file.
								intent.putExtra("orientation", 1);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent, selectPicFormCarmerReqCode);
							}
						} else {
							if (initTempFile()) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								// The gallery picker is asked to crop and write the result to
								// tempFile, which the handler reads later.
								intent.putExtra("crop", "true");
								Uri u = Uri.fromFile(tempFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

								intent.putExtra("outputFormat",
										Bitmap.CompressFormat.JPEG.toString());
								startActivityForResult(Intent.createChooser(
										intent, "选择图片"), selectPicFormGalleryReqCode);
							}
						}
					}
				}).create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 保存图片文件
	 */
	private void onSaveImgFile() {
		// Requires photo to be non-null. The image is written as PNG (lossless, so the 100 quality
		// has no effect) into photo_ok.jpg. Setting filePhoto marks an upload as pending.
		filePhoto = new File(BasePath + File.separator + "photo_ok.jpg");
		if (filePhoto.exists()) {
			filePhoto.delete();
		}
		try {
			filePhoto.createNewFile();
			photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(
					filePhoto));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The local path is set even if writing failed; the header then shows the image from that
		// file.
		displayUser.loacalProfilePicPath = filePhoto.getAbsolutePath();
		img_photo
				.setImageDrawable(Drawable.createFromPath(displayUser.loacalProfilePicPath));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击从相册选择照片
		if (requestCode == selectPicFormGalleryReqCode
				&& resultCode == Activity.RESULT_OK) {
			// Waits one second before the handler (message 1) reads tempFile, so the crop result
			// is read after a pause rather than immediately.
			handler.sendEmptyMessageDelayed(1, 1000);
		} else if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			// 接受返回的照片
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				photo = bundle.getParcelable("data");
				handler.sendEmptyMessageDelayed(5, 1200);
			}
		} else if (requestCode == selectPicFormCarmerReqCode
				&& resultCode == Activity.RESULT_OK) {

			// tempFile is recreated as the crop output. The crop is requested at a 1:1 aspect and
			// 300x300 pixels, and comes back under code 5; if starting it throws, nothing further
			// happens.
			if (initTempFile()) {
				try {
					Uri u = Uri.fromFile(carmerTempFile);
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(u, "image/*");
					intent.putExtra("scale", true);
					intent.putExtra("noFaceDetection", true);

					intent.putExtra("return-data", true);
					// 输出图像的尺寸
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);

					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("output", Uri.fromFile(tempFile));

					// 裁剪结果以请求码 5 返回
					startActivityForResult(intent, 5);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Result codes: -1 means the upload threw, -2 means the upload returned no URL, 0 means no
	 * reply or a rejected reply, and 1 means success.
	 */
	class AsyncSetProfileTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// The upload runs only when a new photo is pending. Its returned URL replaces
			// profilePicture before packaging, so the profile JSON carries the new address.
			if (filePhoto != null) {
				try {
					displayUser.profilePicture = UpyunClient.uploadFile(
							displayUser.objectId, filePhoto);
					if (displayUser.profilePicture == null) {
						return -2;
					}
				} catch (UpYunException e) {
					e.printStackTrace();
					return -1;
				}

			}
			String pkg = JsonPackager.pkgSetProfileData(displayUser);
			Log.e("AsyncSetProfileTask", "pkg:" + pkg);
			String result = VelbetixHttpClient.postJsonPkg(pkg,
					Configuration.url("http://userws.example:90/userwebservice/set-profile"));
			Log.e("AsyncSetProfileTask", "result:" + result);
			Integer integer;
			if (result == null) {
				integer = 0;
			} else {
				// Quotes are stripped, and "1" or "2" count as success. For example, "\"2\""
				// becomes "2" and gives 1, while "\"0\"" gives 0.
				result = result.replaceAll("\"", "");
				integer = (result != null && (result.trim().equals("1") || result
						.trim().equals("2"))) ? 1 : 0;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressUtil.dismissProgressBar();
			// filePhoto is cleared whatever the outcome, so back no longer prompts afterwards.
			filePhoto = null;
			switch (result) {
			case 0:// failure
				Toast.makeText(UserInfoEditActivity.this,
						getString(R.string.toast_setprofile_error),
						Toast.LENGTH_LONG).show();
				// Redraws from displayUser, which may already hold the edited name and gender even
				// though saving failed.
				initDisplayUserLayout();
				break;
			case 1:
				Toast.makeText(UserInfoEditActivity.this,
						getString(R.string.toast_setprofile_success),
						Toast.LENGTH_LONG).show();
				onSetProfileSuccess();
				break;
			case -1:
				Toast.makeText(UserInfoEditActivity.this,
						getString(R.string.toast_uploadimg_fail),
						Toast.LENGTH_LONG).show();
				initDisplayUserLayout();
				break;
			case -2:
				Toast.makeText(UserInfoEditActivity.this,
						getString(R.string.toast_uploadimg_fail),
						Toast.LENGTH_LONG).show();
				initDisplayUserLayout();
				break;
			default:
				break;
			}
			// Closes the screen only when the submit came from the back-key dialog.
			if (plengdingFinish)
				finish();
		}
	}

	/**
	 * BasePath is the folder that holds both temporary images and photo_ok.jpg.
	 */
	String BasePath = VelbetixHttpClient.User_PHOTO_CACHE_PATH;
	String photoFileName = "velbetix_portrait.jpg";

	// 1: 相册裁剪完成, 5: 拍照裁剪完成, -2: 点赞结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread without a looper argument, so these cases
			// run on the UI thread and may touch views.
			switch (msg.what) {
			case 1:
				// Message 1 shows and saves the gallery crop only if tempFile exists and decodes
				// to a bitmap.
				if (tempFile != null && tempFile.exists()) {
					photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					if (photo != null) {
						img_photo.setImageDrawable(Drawable.createFromPath(tempFile
								.getAbsolutePath()));
						onSaveImgFile();
					}
				}
				break;
			case 2:
				if (tempFile != null && tempFile.exists()) {

					photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					onSaveImgFile();
				}
				break;
			case 5:
				onSaveImgFile();
				break;
			case -2:
				ProgressUtil.dismissProgressBar();
				msg.what = -1;
				// arg1 is the list position and obj is the numeric reply parsed in likeActivity;
				// both are passed to the list manager.
				int position = msg.arg1;
				int likeResult = (Integer) msg.obj;
				mListActivityLayoutManager.onItemLikedStateChage(position,
						likeResult);
				break;
			default:
				break;
			}
		}
	};
	File filePhoto = null;

	// --------------------编辑状态---------------------
	private void switchLayoutEditUserInfo() {
		// Each call toggles between edit and display mode. Entering edit mode inflates a fresh
		// form, so name_input, img_male and img_female always refer to the latest form.
		layout_userninfo.removeAllViews();
		isEditing = !isEditing;
		if (isEditing) {
			RelativeLayout layout_userinfo_input = (RelativeLayout) View
					.inflate(this, R.layout.layout_input_userinfo, null);
			name_input = (EditText) layout_userinfo_input
					.findViewById(R.id.edit_input);
			name_input.setText(displayUser.displayName);
			img_male = (ImageView) layout_userinfo_input
					.findViewById(R.id.img_male);
			img_male.setOnClickListener(mOnClickListener);
			img_female = (ImageView) layout_userinfo_input
					.findViewById(R.id.img_female);
			img_female.setOnClickListener(mOnClickListener);
			Log.e("displayUser.gender","displayUser.gender:"+displayUser.gender);
			// Reuses the gender click handler to highlight the stored gender, which also sets the
			// same code again. Any other value leaves both icons unhighlighted.
			if (displayUser.gender != null && displayUser.gender.equals("1")) 
				img_male.performClick();
			if (displayUser.gender != null && displayUser.gender.equals("2")) 
				img_female.performClick();
			ImageView img_submit = (ImageView) layout_userinfo_input
					.findViewById(R.id.img_submit);
			img_submit.setOnClickListener(mOnClickListener);
			layout_userninfo.addView(layout_userinfo_input);
		} else {
			initDisplayUserLayout();
		}
	}

	private String action = null;
	// --------------------关注---------------------
	private void onActionFollow() {
		// The action is chosen from the current follow state and kept in a field, because the
		// completion handler needs it later.
		if (displayUser.isFollowing) {
			action = "remove";
		} else {
			action = "add";
		}

		ProgressUtil.showProgressBar(this, getString(R.string.title_progress),
				getString(R.string.msg_progress));
		new FriendShipActionTask(0, mUser.objectId, displayUser.objectId,
				action, mDeleteFriendShipResultListener).execute();
	}

	// --------------------mDeleteFriendShipResultListener---------------------
	FriendShipActionTask.DeleteFriendShipResultListener mDeleteFriendShipResultListener = new FriendShipActionTask.DeleteFriendShipResultListener() {
		@Override
		public void onSuccess(int pos) {
			ProgressUtil.dismissProgressBar();
			onActionFollowComplete();
		}

		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
		}
	};

	private void onActionFollowComplete() {
		// On success, isFollowing and the label flip according to the action that was sent; any
		// other action value changes nothing.
		if (action.equals("remove")) {
			displayUser.isFollowing = false;
			text_follow.setText(getString(R.string.edituser_follow));
		} else {
			if (action.equals("add")) {
				displayUser.isFollowing = true;
				text_follow.setText(getString(R.string.cancel_user_follow));
			}
		}
	}

	private void likeActivity(final int pos, final String activityId,
			final String userId) {
		ProgressUtil.showProgressBar(this, getString(R.string.title_progress),
				getString(R.string.msg_progress));
		// The like request runs on a plain thread. A numeric reply goes to the handler as message
		// -2 with the position and the count; any other reply only dismisses the progress bar on
		// the UI thread.
		new Thread() {
			public void run() {
				Looper.prepare();
				String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + activityId
						+ "," + userId;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// only a count is a like reply; anything else only closes the progress bar
				if (result != null && result.matches("\\d+")) {
					int intResult = Integer.valueOf(result);
					Message msg = new Message();
					msg.what = -2;
					msg.arg1 = pos;
					msg.obj = intResult;
					handler.sendMessage(msg);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ProgressUtil.dismissProgressBar();
						}
					});
				}
			}
		}.start();
	}

	// -------------------------照片下载-----------------
	private void loadFriendPhoto(final String url, final String objectid,
			final int pos) {
		new Thread() {
			public void run() {
				Looper.prepare();
				// The downloaded friend photo is named after the object id, for example "abc.jpg"
				// for "abc".
				String fileName = objectid + ".jpg";
				String result = VelbetixHttpClient.downLoadImgFile(url, fileName,
						VelbetixHttpClient.User_PHOTO_CACHE_PATH);
				if (result != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = pos;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void loadActivityPhoto(final String url, final int pos) {
		new Thread() {
			public void run() {
				Looper.prepare();
				// The file name is the last path segment, so ".../img/x.png" becomes "x.png". A
				// URL with no slash keeps its whole text, because lastIndexOf returns -1 and the
				// substring starts at 0.
				String fileName = url
						.substring(url.lastIndexOf("/") + 1);
				String result = VelbetixHttpClient.downLoadImgFile(url, fileName,
						VelbetixHttpClient.ACTIVITY_PHOTO_CACHE_PATH);
				if (result != null) {
					Message msg = new Message();
					msg.what = -1;
					msg.arg1 = pos;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
