/*
 * Builds the header shown at the top of a user profile page. It inflates the header layout and
 * shows the avatar and name, then starts two worker threads that fetch credit data and
 * followed-team logos; each thread stores its result in a field and posts a message to the
 * handler, which fills in the views on the thread that owns them. A signed-in viewer looking at
 * someone else's profile gets a follow toggle backed by FriendShipActionTask. The profile's owner
 * can switch the name area into an edit form, and submitting it runs AsyncSetProfileTask, which
 * uploads filePhoto when it is set and then posts the profile. Camera and gallery pickers are
 * started for result on ctx, so ctx must be an Activity whose result handling uses request codes 3
 * and 1.
 */
package com.velbetix.ui.layoutmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.FriendShipActionTask;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.UpyunClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.gambling.GamblingTopListActivity;
import com.velbetix.ui.model.Credit;
import com.velbetix.ui.model.User;
import com.velbetix.util.StringUtil;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserInfoHeaderLayoutManager {
	/**
	 * Created by the no-argument Handler constructor, so it binds to the looper of the thread that
	 * builds this manager; that must be the main thread, because both cases touch views. What is 3
	 * reads mSelectedTeams and what is 9 reads mCredit, and the worker thread assigns each of
	 * these before sending its message.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: // team logos loaded
				if (mSelectedTeams != null && mSelectedTeams.size() > 0) {
					layout_teamlogo.setVisibility(View.VISIBLE);
					// Adds one 50x50 ImageView per logo string, and loadImage fills each one.
					// LinearLayout.LayoutParams takes raw pixels, so three entries give three
					// 50-pixel logos in a row.
					for (int i = 0; i < mSelectedTeams.size(); i++) {
						ImageView img = (ImageView) View.inflate(ctx,
								R.layout.img_teamlogo, null);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								50, 50);
						layout_teamlogo.addView(img, param);
						Log.e("mSelectedTeams.get(i)", "mSelectedTeams.get(i):"
								+ mSelectedTeams.get(i));
						mImageFetcher.loadImage(mSelectedTeams.get(i), img);
					}
				}

				break;
			case 9: // credit data loaded
				layout_userdata.setVisibility(View.VISIBLE);

				jifen.setText("积分:" + mCredit.CreditValue);
				// WinningRate is treated as a fraction: 0.637 times 100 is 63.7, and the int cast
				// truncates it to 63, so the text ends in "63%".
				shenglv.setText("胜率:" + (int) (mCredit.WinningRate * 100) + "%");
				paiming.setText("排名:" + mCredit.userOrder);
				break;

			}
		}

	};
	View layout_info;
	RelativeLayout layout_userninfo;
	private Context ctx;
	TextView txt_username;
	LinearLayout layout_userdata;
	LinearLayout layout_teamlogo;
	TextView jifen;
	TextView shenglv;
	TextView paiming;
	ImageView img_male;
	ImageView img_female;
	List<String> mSelectedTeams;
	Credit mCredit;

	/**
	 * Follow-toggle callback. On success it closes the progress bar and applies the toggle that
	 * the action field recorded. On failure it only closes the progress bar, so isFollowing and
	 * the label keep their earlier state. The pos argument is not used here.
	 */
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
	/**
	 * Holds "add" or "remove". onActionFollow sets it before the task starts and
	 * onActionFollowComplete reads it back, so it stays null until the first follow tap.
	 */
	private String action = null;
	EditText name_input;
	TextView text_follow;
	ImageView img_photo;
	File tempFile;
	File carmerTempFile;
	Bitmap photo;
	File filePhoto = null;

	/**
	 * One listener is shared by every clickable view in the header and in the edit form, and it
	 * dispatches on the view id.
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
			case R.id.img_setting:
				switchLayoutEditUserInfo();
				break;
			case R.id.layout_follow:
				onActionFollow();
				break;
			case R.id.img_male:
				// Gender codes are "1" for male and "2" for female. They are written straight into
				// displayUser, so the choice goes out with the next onSubmit; if nothing is
				// submitted it stays only in memory.
				displayUser.gender = "1";
				img_male.setImageResource(R.drawable.personalpage_name_avatar_man);
				img_male.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.personalpage_name_avatar_pressed));
				img_female.setBackgroundDrawable(null);
				img_female.setImageDrawable(ctx.getResources().getDrawable(R.drawable.personalpage_name_avatar_female_d));
				break;
			case R.id.img_female:
				displayUser.gender = "2";
				img_female.setImageResource(R.drawable.personalpage_name_avatar_female);
				img_female.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.personalpage_name_avatar_pressed));
				img_male.setBackgroundDrawable(null);
				img_male.setImageDrawable(ctx.getResources().getDrawable(R.drawable.personalpage_name_avatar_man_d));
				break;
			case R.id.img_submit:
				// Hides the soft keyboard tied to name_input's window before onSubmit shows its
				// progress bar.
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(name_input.getWindowToken(),
						0);
				onSubmit();
				break;
			case R.id.view_data://积分排名
				Intent intent=new Intent();
				intent.setClass(ctx, GamblingTopListActivity.class);
				ctx.startActivity(intent);
				break;

			}

		}
	};
	UserProvider mUserProvider;

	private ImageFetcher mImageFetcher;

	/**
	 * Directory that holds the camera and gallery temp files; both temp-file helpers create it
	 * when it is missing.
	 */
	String BasePath = VelbetixHttpClient.User_PHOTO_CACHE_PATH;

	private User displayUser;

	private User mUser;
	private boolean isCurrentUser = false;

	/**
	 * The gallery and camera request codes (1 and 3) are handed to startActivityForResult, so the
	 * host Activity must check for these values when the pick returns.
	 */
	private int selectPicFormGalleryReqCode = 1;

	private int selectPicFormCarmerReqCode = 3;

	String photoFileName = "velbetix_portrait.jpg";
	boolean isEditing = false;

	private boolean plengdingFinish = false;
	private RelativeLayout layoutDisplayUserName;

	/**
	 * Expects displayUser to have a non-null objectId. isCurrentUser is true only when
	 * UserProvider holds a stored user whose objectId matches it. All fields are set before init
	 * runs, because init and the threads it starts read them.
	 */
	public UserInfoHeaderLayoutManager(User user, Context ctx,
			ImageFetcher mImageFetcher) {
		this.ctx = ctx;
		this.displayUser = user;
		this.mImageFetcher = mImageFetcher;
		this.mUserProvider = new UserProvider(ctx);
		mUser = mUserProvider.getUser();
		isCurrentUser = mUser != null && displayUser.objectId.equals(mUser.objectId);
		init();
	}

	public View getLayout() {

		return layout_info;

	}

	/**
	 * For the owner's own profile this reloads the user from UserProvider, so data saved by
	 * onSetProfileSuccess is picked up. For any other profile it keeps displayUser and only
	 * redraws the name and photo.
	 */
	public void refreshUser(User user) {
		if (isCurrentUser) {
			UserProvider up = new UserProvider(ctx);
			displayUser = up.getUser();
			mUser = displayUser;
		}
		disPlayUserName();
		displayUserPhoto();

	}

	private void init() {
		// Inflation must come first, because every later findViewById call searches layout_info.
		layout_info = View.inflate(ctx, R.layout.layout_userheader, null);
		img_photo = (ImageView) layout_info.findViewById(R.id.img_photo);
		layout_teamlogo = (LinearLayout) layout_info
				.findViewById(R.id.layout_teamlogo);
		// The logo row stays hidden until handler case 3 confirms that at least one logo was
		// parsed.
		layout_teamlogo.setVisibility(View.GONE);
		displayUserPhoto();
		txt_username = (TextView) layout_info.findViewById(R.id.txt_username);
		layout_userninfo = (RelativeLayout) layout_info
				.findViewById(R.id.layout_userninfo);
		layout_userdata = (LinearLayout) layout_info
				.findViewById(R.id.layout_userdata);
		layout_userdata.setOnClickListener(mOnClickListener);
		ImageView view_data = (ImageView) layout_info
				.findViewById(R.id.view_data);
		view_data.setOnClickListener(mOnClickListener);
		loadUserData();
		loadTeamInfo();
		// The follow control is set up only when someone is signed in, because inilayotuFollow
		// dereferences mUser.
		if (mUser != null)
			inilayotuFollow();
	}

	/**
	 * Falls back to username only when displayName is null; an empty displayName is shown as it
	 * is.
	 */
	private void disPlayUserName() {
		if (displayUser.displayName != null)
			txt_username.setText(displayUser.displayName);
		else
			txt_username.setText(displayUser.username);
	}

	/**
	 * Runs the request on a plain thread. When Engine returns no team ids, no message is sent.
	 * When the response is blank or parses to no logos, it posts -3, which the handler has no case
	 * for, so the logo row stays hidden.
	 */
	private void loadTeamInfo() {
		new Thread() {
			public void run() {
				String teamIds = Engine.wsParamFollowedTeamIds();
				Log.e("loadTeamInfo", "teamIds:" + teamIds);
				if (teamIds != null) {
					// The id string from Engine is appended unchanged after the service path.
					String urlUrl_GetTeamListByIDs = Configuration.url("http://www.portal.example:8999/teamwebservice/GetTeamListByIDs/")
							+ teamIds;
					Log.e("urlUrl_GetTeamListByIDs",
							"urlUrl_GetTeamListByIDs:"
									+ urlUrl_GetTeamListByIDs);
					String result = VelbetixHttpClient.getDataFromUrl(null,
							urlUrl_GetTeamListByIDs);
					Log.e("result", "result:" + result);
					if (result != null && !result.trim().equals("")) {
						Log.e("UserInfoHeaderLayoutManager", "result:" + result);
						mSelectedTeams = JsonPkgParser.parseTeamLogos(result);
						if (mSelectedTeams != null && mSelectedTeams.size() > 0) {
							handler.obtainMessage(3)
									.sendToTarget();

						} else {
							handler.obtainMessage(-3)
									.sendToTarget();
						}
					} else {
						handler.obtainMessage(-3)
								.sendToTarget();
					}
				}
			};
		}.start();

	}

	/**
	 * The three TextViews are looked up on the calling thread, before the worker starts, so
	 * handler case 9 can use them. The worker sends message 9 only when a non-blank response that
	 * is not "-1" parses into a Credit object.
	 */
	private void loadUserData() {
		layout_userdata.setVisibility(View.GONE);
		jifen = (TextView) layout_info.findViewById(R.id.jifen);
		shenglv = (TextView) layout_info.findViewById(R.id.shenglv);
		paiming = (TextView) layout_info.findViewById(R.id.paiming);
		new Thread() {
			public void run() {

				String url = Configuration.url("http://www.portal.example:8999/creditwebservice/GetUserRankingInfo/")
						+ displayUser.objectId;

				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// The quote-stripping lets a JSON string reply be compared as well: "\"-1\""
				// becomes -1 and is treated as no data.
				if (result != null && !result.trim().equals("")
						&& !result.trim().replaceAll("\"", "").equals("-1")) {

					mCredit = JsonPkgParser.parseCreditData(result);
					if (mCredit != null)
						handler.obtainMessage(9)
								.sendToTarget();
				}

			}

		}.start();
	}

	/**
	 * Hidden when the viewer and the displayed user have the same objectId. Otherwise the label
	 * text and background are chosen from displayUser.isFollowing.
	 */
	private void inilayotuFollow() {

		RelativeLayout layotu_follow = (RelativeLayout) layout_info
				.findViewById(R.id.layout_follow);
		if (TextUtils.equals(mUser.objectId, displayUser.objectId)) {
			layotu_follow.setVisibility(View.GONE);
		} else {
			layotu_follow.setVisibility(View.VISIBLE);
			text_follow = (TextView) layout_info.findViewById(R.id.text_follow);
			if (displayUser.isFollowing) {
				text_follow
						.setText(ctx.getString(R.string.cancel_user_follow));
				layotu_follow
						.setBackgroundResource(R.drawable.personalpage_follow_submit_pressed);
			} else {
				text_follow.setText(ctx.getString(R.string.edituser_follow));
				layotu_follow
						.setBackgroundResource(R.drawable.personalpage_follow_submit);
			}
			layotu_follow.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Relies on action having been set by onActionFollow. It updates the isFollowing flag and the
	 * label text.
	 */
	private void onActionFollowComplete() {
		if (this.action.equals("remove")) {
			displayUser.isFollowing = false;
			text_follow.setText(ctx.getString(R.string.edituser_follow));
		} else if (this.action.equals("add")) {
			displayUser.isFollowing = true;
			text_follow.setText(ctx.getString(R.string.cancel_user_follow));
		}

	}

	/**
	 * Picks the opposite of the current state: when isFollowing is true it sends "remove", and
	 * when it is false it sends "add". The progress bar shown here is closed by
	 * mDeleteFriendShipResultListener on both success and failure.
	 */
	private void onActionFollow() {
		if (displayUser.isFollowing) {
			action = "remove";
		} else {
			action = "add";
		}
		ProgressUtil.showProgressBar(ctx, ctx.getString(R.string.title_progress),
				ctx.getString(R.string.msg_progress));
		new FriendShipActionTask(0, mUser.objectId,
				displayUser.objectId, action, mDeleteFriendShipResultListener)
				.execute();

	}

	/**
	 * Makes sure the folder exists (mkdir creates only the last level), removes any earlier
	 * capture and creates an empty file for the camera to write into. It returns false when
	 * createNewFile fails or throws, and the dialog then skips launching the camera.
	 */
	private boolean iniCarmerTempFile() {
		File path = new File(BasePath);
		if (!path.exists() || !path.isDirectory()) {
			path.mkdir();
		}
		carmerTempFile = new File(BasePath + File.separator
				+ "velbetix_portrait_carmer.jpg");
		if (carmerTempFile.exists()) {
			carmerTempFile.delete();
		}
		boolean b = false;
		try {
			b = carmerTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Saves the accepted profile locally before redrawing, so a later refreshUser reads the new
	 * values.
	 */
	private void onSetProfileSuccess() {
		mUserProvider.updateUser(displayUser);
		initDisplayUserLayout();
	}

	/**
	 * Inflates the display layout once and reuses it on each call. Any gender other than "1",
	 * including null, shows the female icon. Only the owner gets a click listener, so only the
	 * owner can toggle into the edit form.
	 */
	private void initDisplayUserLayout() {
		layout_userninfo.removeAllViews();
		if (layoutDisplayUserName == null)
			layoutDisplayUserName = (RelativeLayout) View.inflate(ctx,
					R.layout.layout_edituser_displayname, null);
		layout_userninfo.addView(layoutDisplayUserName);

		ImageView gener = (ImageView) layoutDisplayUserName
				.findViewById(R.id.gener);
		if (displayUser != null && displayUser.gender != null
				&& displayUser.gender.equals("1"))
			gener.setImageResource(R.drawable.personalpage_name_avatar_man);
		else
			gener.setImageResource(R.drawable.personalpage_name_avatar_female);

		TextView name = (TextView) layoutDisplayUserName
				.findViewById(R.id.name);
		if (displayUser != null) {
			if (displayUser.displayName != null)
				name.setText(displayUser.displayName);
			else
				name.setText(displayUser.username);
		}
		if (isCurrentUser) {
			layoutDisplayUserName.setClickable(true);
			layoutDisplayUserName.setOnClickListener(mOnClickListener);
		} else {
			layoutDisplayUserName.setClickable(false);
		}

	}

	private void onShowGetImgDialog() {
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setItems(
						new String[] {
								ctx.getString(R.string.getphoto_bycarmer),
								ctx.getString(R.string.getphoto_bygallery) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 is the camera entry and item 1 is the gallery entry,
								// matching the order of the strings passed to setItems.
								if (which == 0) {
									if (iniCarmerTempFile()) {
										int cameraRequestCode = selectPicFormCarmerReqCode;
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										Uri imageUri = Uri
												.fromFile(carmerTempFile); // 获取文件的Uri
										intent.putExtra("orientation", 1);
										// The camera writes the full image to carmerTempFile
										// through EXTRA_OUTPUT.
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												imageUri);

										((Activity) ctx).startActivityForResult(
												intent, cameraRequestCode);
									}
								} else {
									// The gallery branch asks for a cropped JPEG written to
									// tempFile, and the chooser wraps the GET_CONTENT intent.
									if (initTempFile()) {
										int requestCode = selectPicFormGalleryReqCode;

										Intent intent = new Intent(
												"android.intent.action.GET_CONTENT");
										intent.setType("image/*");
										intent.putExtra("crop", "true"); // 开启剪切
										Uri uri = Uri.fromFile(tempFile);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT, uri);
										intent.putExtra("outputFormat",
												"JPEG"); // 返回格式
										((Activity) ctx)
												.startActivityForResult(
														Intent.createChooser(
																intent, "选择图片"),
														requestCode);
									}
								}
							}
						}).create();
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * Clears the previous gallery output and creates an empty file at the same path. It returns
	 * whether createNewFile succeeded, and the gallery is started only on true.
	 */
	private boolean initTempFile() {
		File path = new File(BasePath);
		if (!path.exists() || !path.isDirectory()) {
			path.mkdir();
		}
		tempFile = new File(BasePath + File.separator + photoFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		// Asks the media scanner to rescan the folder so the replaced file is not served from an
		// old index. From Android 4.4 on this broadcast is protected and sending it throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + path)));
		}

		boolean b = false;
		try {
			b = tempFile.createNewFile();
			Log.e("initTempFile", "create :" + b);
		} catch (IOException e) {

			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Each call flips isEditing, so calls alternate between the edit form and the read-only
	 * display. Leaving edit mode this way discards the form without submitting.
	 */
	private void switchLayoutEditUserInfo() {
		layout_userninfo.removeAllViews();
		isEditing = !isEditing;
		if (isEditing) {
			RelativeLayout layout_userinfo_input = (RelativeLayout) View
					.inflate(ctx, R.layout.layout_input_userinfo, null);
			name_input = (EditText) layout_userinfo_input
					.findViewById(R.id.edit_input);
			name_input.setText(displayUser.displayName);
			img_male = (ImageView) layout_userinfo_input
					.findViewById(R.id.img_male);
			img_male.setOnClickListener(mOnClickListener);
			img_female = (ImageView) layout_userinfo_input
					.findViewById(R.id.img_female);
			img_female.setOnClickListener(mOnClickListener);
			Log.e("displayUser.gender", "displayUser.gender:"
					+ displayUser.gender);
			// performClick reuses the gender cases of mOnClickListener to draw the highlight for
			// the stored gender; it also writes the same value back. When gender is null, neither
			// icon is highlighted.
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

	/**
	 * Confirmation dialog. The positive button sets plengdingFinish and submits, and the negative
	 * button only closes the dialog.
	 */
	private void showImgSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.dlg_imgsetting_promp_title));
		builder.setMessage(ctx.getString(R.string.dlg_imgsetting_promp_msg));
		builder.setPositiveButton(
				ctx.getString(R.string.dlg_imgsetting_promp_btnsubmit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						plengdingFinish = true;
						onSubmit();
					}
				});
		builder.setNegativeButton(
				ctx.getString(R.string.dlg_imgsetting_promp_btnquit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * The progress bar shown here is closed either right away when the network is down or in
	 * onPostExecute. A blank or whitespace-only input keeps the old displayName; input "  Ann " is
	 * stored as "Ann".
	 */
	private void onSubmit() {
		ProgressUtil.showProgressBar(ctx, ctx.getString(R.string.title_progress),
				ctx.getString(R.string.msg_progress));

		if (!NetworkUtil.isNetWorkConnected()) {
			Toast.makeText(ctx, ctx.getString(R.string.toast_network_disconnect),
					Toast.LENGTH_LONG).show();
			ProgressUtil.dismissProgressBar();
		} else {

			if (name_input != null && name_input.getText() != null
					&& !"".equals(name_input.getText().toString().trim())) {
				displayUser.displayName = name_input.getText().toString()
						.trim();
			}

			new AsyncSetProfileTask().execute();
		}
	}

	/**
	 * Uses profilePicture directly when it starts with "http"; otherwise it loads the URL that
	 * StringUtil builds from objectId. Exceptions are caught so that init and refreshUser carry
	 * on.
	 */
	private void displayUserPhoto() {
		try {
			Log.e("displayUser.profilePicture", "displayUser.profilePicture:"
					+ displayUser.profilePicture);
			if (displayUser.profilePicture != null
					&& displayUser.profilePicture.startsWith("http"))
				mImageFetcher.loadImage(displayUser.profilePicture, img_photo,
						R.drawable.left_menu_top_avatar_bg);
			else
				mImageFetcher.loadImage(
						StringUtil.getUserLogo(displayUser.objectId),
						img_photo, R.drawable.left_menu_top_avatar_bg);
		} catch (Exception e) {

		}
	}

	/**
	 * Result codes: -2 means the upload returned no URL, -1 means the upload threw, 0 means no
	 * response or an unrecognised reply, and 1 means the server replied "1" or "2". Only 1 saves
	 * the profile locally; every other code redraws the display layout and shows an error toast.
	 */
	class AsyncSetProfileTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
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
			// The profile body is built after the upload, so a new profilePicture URL is included
			// in the same post.
			String pkg = JsonPackager.pkgSetProfileData(displayUser);
			Log.e("AsyncSetProfileTask", "pkg:" + pkg);
			String result = VelbetixHttpClient.postJsonPkg(pkg,
					Configuration.url("http://demouserws.portal.example:90/userwebservice/set-profile"));
			Log.e("AsyncSetProfileTask", "result:" + result);
			if (result == null) {
				return 0;
			}

			// Removes JSON quotes so that a reply of "\"2\"" becomes 2 and maps to 1.
			result = result.replaceAll("\"", "");
			if (result != null
					&& (result.trim().equals("1") || result.trim().equals("2"))) {
				return 1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressUtil.dismissProgressBar();
			// filePhoto is cleared whatever the outcome, so a later submit does not upload the
			// same file again.
			filePhoto = null;
			switch (result) {
			case -2:
				Toast.makeText(ctx, ctx.getString(R.string.toast_uploadimg_fail),
						Toast.LENGTH_LONG).show();
				initDisplayUserLayout();
				break;
			case -1:
				Toast.makeText(ctx, ctx.getString(R.string.toast_uploadimg_fail),
						Toast.LENGTH_LONG).show();
				initDisplayUserLayout();
				break;
			case 0:
				Toast.makeText(ctx, ctx.getString(R.string.toast_setprofile_error),
						Toast.LENGTH_LONG).show();
				initDisplayUserLayout();
				break;
			case 1:
				Toast.makeText(ctx,
						ctx.getString(R.string.toast_setprofile_success),
						Toast.LENGTH_LONG).show();
				onSetProfileSuccess();
				break;

			default:
				break;

			}
		}
	}
}
