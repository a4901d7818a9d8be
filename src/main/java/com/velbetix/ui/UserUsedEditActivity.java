/*
 * Lets the user edit a display name and profile photo for a User passed in serialized form.
 * onCreate fills the name field and loads the current picture through ImageFetcher. A new photo
 * comes either from the camera, captured into carmerTempFile and then cropped to a 300x300 bitmap,
 * or from the gallery, cropped into tempFile. onActivityResult hands the picture to the handler,
 * which writes it to photo_ok.jpg, shows it and uploads it on a worker thread. Saving the name
 * posts the profile on another thread. The handler maps each outcome code to a toast, a local
 * update through UserProvider and a VELBETIX_UPDATEUSER broadcast.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.UpyunClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.model.User;
import com.velbetix.util.StringUtil;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserUsedEditActivity extends FragmentActivity{
	public final static String PARAM_USEROEJECTID = "objectid";
	/**
	 * Extra key for the serialized User that launche stores and onCreate casts back.
	 */
	public final static String PARAM_DISPLAYUSER = "displayuser";
	ImageView img_photo;
	EditText username;
	User displayUser;
	/**
	 * Bitmap from the latest camera or gallery flow; onSaveImgFile writes it to disk and shows it.
	 */
	Bitmap photo;

	/**
	 * tempFile receives the gallery or crop output; carmerTempFile receives the raw camera capture
	 * before it is cropped into tempFile.
	 */
	File tempFile;
	File carmerTempFile;
	/**
	 * Request codes that onActivityResult uses to tell gallery and camera results apart; the crop
	 * request uses the literal 5 instead.
	 */
	private int selectPicFormGalleryReqCode = 0x01;
	private int selectPicFormCarmerReqCode = 0x03;
	
	UserProvider mUserProvider;
	ImageFetcher mImageFetcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_settinguser);
		mUserProvider = new UserProvider(this);
		displayUser = (User)getIntent().getSerializableExtra(PARAM_DISPLAYUSER);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		
		username = (EditText)findViewById(R.id.username);
		// Prefers the display name and falls back to the account user name; the cursor goes after
		// the last character.
		if(displayUser.displayName != null){
			username.setText(displayUser.displayName);
			username.setSelection(displayUser.displayName.length());
		}else{
			username.setText(displayUser.username);
			username.setSelection(displayUser.username.length());
		}
		
		img_photo = (ImageView)findViewById(R.id.pickup);
		loadUserPhoto();
	}
	
	/**
	 * Loads the stored picture URL when set, otherwise the address StringUtil builds from the
	 * object id, with the avatar background drawable as the placeholder. Any exception from the
	 * fetch is swallowed so the screen still opens.
	 */
	private void loadUserPhoto(){
		try{
			if(this.displayUser.profilePicture != null){
				this.mImageFetcher.loadImage(this.displayUser.profilePicture, img_photo, R.drawable.left_menu_top_avatar_bg);
			}else{
				this.mImageFetcher.loadImage(StringUtil.getUserLogo(this.displayUser.objectId), img_photo, R.drawable.left_menu_top_avatar_bg);
			}
		}catch(Exception e){}
	}
	
	public static void launche(Context ctx,User user){
		Bundle mBundle = new Bundle();
		Intent intent = new Intent();
		mBundle.putSerializable(PARAM_DISPLAYUSER, user);
		intent.setClass(ctx, UserUsedEditActivity.class);
		intent.putExtras(mBundle);
		ctx.startActivity(intent);
	}
	
	/**
	 * Shown when leaving with an edited name: the positive button saves through onSubmit, the
	 * negative one closes without saving.
	 */
	private void showBackPrompDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dlg_imgsetting_promp_title));
		builder.setMessage(getString(R.string.dlg_imgsetting_promp_msg));
		builder.setPositiveButton(
				getString(R.string.dlg_imgsetting_promp_btnsubmit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSubmit();
					}
				});
		builder.setNegativeButton(getString(R.string.dlg_imgsetting_promp_btnquit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserUsedEditActivity.this.finish();
					}
				});
		builder.create().show();
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			// the field shows the user name when no display name is set
			String shownName = displayUser.displayName != null ? displayUser.displayName : displayUser.username;
			// Example: the shown name is "amy" and the field now reads "amy2", so the dialog
			// appears; unchanged text closes the screen at once.
			if(!username.getText().toString().equals(shownName)){
				showBackPrompDialog();
			}else{
				finish();
			}
			break;
		case R.id.save:
			onSubmit();
			break;
		case R.id.pickup:
			onShowGetImgDialog();
			break;
		default:
			break;
		}
	}
	
	private void onShowGetImgDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setItems(new String[]{ getString(R.string.getphoto_bycarmer), getString(R.string.getphoto_bygallery)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				// Item 0 is the camera entry and item 1 the gallery entry, following the order of
				// the array above.
				if(which == 0){
					if(iniCarmerTempFile()){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri = Uri.fromFile(carmerTempFile);
						intent.putExtra("orientation", 1);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						// The capture is written to carmerTempFile, and its result returns under
						// selectPicFormCarmerReqCode to be sent on to a crop step.
						startActivityForResult(intent, selectPicFormCarmerReqCode);
					}
				}else{
					if(initTempFile()){
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				        intent.setType("image/*");
				        
				        //crop为true是设置在开启的intent中设置显示的view可以剪裁 
				        intent.putExtra("crop", "true"); 

				        Uri uri = Uri.fromFile(tempFile);
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
				        // This result returns under selectPicFormGalleryReqCode and is later read
				        // back from tempFile.
				        startActivityForResult(Intent.createChooser(intent, "选择图片"), selectPicFormGalleryReqCode);
					}
				}
			}
		}).create();
		
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	/**
	 * Runs on the main thread and turns codes from onActivityResult and the worker threads into UI
	 * work. Codes 1, 2 and 5 save a picked bitmap, 4 and -4 end the upload, and 7, -7, -8 and -5
	 * end the profile post.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 decodes the gallery crop from tempFile; a file that fails to decode
				// triggers no save or upload.
				if(tempFile != null&&tempFile.exists()){
					photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					if(photo != null){
						onSaveImgFile();
					}
				}
				
				break;
				
			case 2:
				
				if(tempFile != null&&tempFile.exists()){
					photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
					onSaveImgFile();
				}
				break;
				
			case 4:
				// Records the uploaded picture in the local store and broadcasts the change; the
				// name is not posted on this path.
				isPhotoChanged = true;
				ProgressUtil.dismissProgressBar();
				Toast.makeText(UserUsedEditActivity.this, "头像更新成功.", Toast.LENGTH_LONG).show();
				onUpdateUser();
				onNotifyChangeUserInfo();
				break;
			case -4:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(UserUsedEditActivity.this, "头像更新失败.", Toast.LENGTH_LONG).show();
				break;
			
			// Message 5 follows the camera crop, whose bitmap onActivityResult has already put
			// into photo.
			case 5:
				onSaveImgFile();
				break;
			case 7://用户更新成功
				Toast.makeText(UserUsedEditActivity.this, "设置成功..", Toast.LENGTH_LONG).show();
				onUpdateUser();
				onNotifyChangeUserInfo();
				finish();
				break;
				
			case -5:
				Log.e("velbetix", "setProfile faile");
				break;
			case -7:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(UserUsedEditActivity.this, "设置失败，请检查网络是否已连接。", Toast.LENGTH_LONG).show();
				break;

			// Reached when the profile post returns "2". If the field still equals the account
			// user name, the local user is updated and the screen closes; otherwise the name is
			// reported as taken.
			case -8:
				ProgressUtil.dismissProgressBar();
				if(username.getText().toString().equals(displayUser.username)){
					onUpdateUser();
					finish();
				}else{
					Toast.makeText(UserUsedEditActivity.this, "用户名已被实用，请输入其他用户名再保存。", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == selectPicFormGalleryReqCode && resultCode == Activity.RESULT_OK){
			// Message 1 is delivered after 1000 ms, and only then is tempFile read.
			handler.sendEmptyMessageDelayed(1, 1000);
		}else if(requestCode == 5 && resultCode == Activity.RESULT_OK){
			// The crop returns its bitmap in the "data" extra because return-data was requested;
			// message 5 saves it after 1200 ms.
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				
				handler.sendEmptyMessageDelayed(5, 1200);
			}
		}else if (requestCode == selectPicFormCarmerReqCode && resultCode == Activity.RESULT_OK) {
			// For a camera result, tempFile is recreated as the crop target and the capture is
			// sent to the system crop action with a 1:1 aspect and 300x300 output. A failure to
			// start the crop is ignored.
			if(initTempFile()){
				try {
					Uri uri = Uri.fromFile(carmerTempFile);
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("scale", true);
					intent.putExtra("noFaceDetection", true);
					intent.putExtra("return-data", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 300);
					intent.putExtra("outputY", 300);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, 5);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * State shared by the photo flows: files live under the cache path from VelbetixHttpClient,
	 * filePhoto is the copy being uploaded, and isPhotoChanged becomes true after a successful
	 * upload.
	 */
	String photoFileName = "velbetix_portrait.jpg";
	String BasePath = VelbetixHttpClient.User_PHOTO_CACHE_PATH;
	File filePhoto = null;
	boolean isPhotoChanged = false;

	/**
	 * Checks connectivity, then requires a non-blank name; the trimmed name replaces displayName
	 * before setProfile posts the whole user.
	 */
	private void onSubmit(){
		if(!NetworkUtil.isNetWorkConnected()){
			Toast.makeText(this, getString(R.string.toast_network_disconnect), Toast.LENGTH_LONG).show();
			ProgressUtil.dismissProgressBar();
			return;
		}
		if(username != null && username.getText() != null && !"".equals(username.getText().toString().trim())){
			displayUser.displayName = username.getText().toString().trim();
			setProfile();
		}else{
			Toast.makeText(this, "请输入用户名称再保存。", Toast.LENGTH_LONG).show();
		}
	}
	
	private void setProfile(){
		new Thread(){
			public void run() {
				String apiUrl = Configuration.url("http://demouserws.app.example:90/userwebservice/set-profile"); 
				Log.e("Velbetix", "set profile url:");
				String jsonPackage = JsonPackager.pkgSetProfileData(displayUser);
				Log.e("AsyncSetProfileTask", "pkg:"+jsonPackage);
				String rsltDataStr = VelbetixHttpClient.postJsonPkg(jsonPackage, apiUrl);
				Log.e("AsyncSetProfileTask", "result:"+rsltDataStr);
				if(rsltDataStr == null){
					handler.obtainMessage(-5).sendToTarget();
					return;
				}
				// Quotes are stripped so that a JSON string result such as "1" compares equal to
				// 1.
				rsltDataStr = rsltDataStr.replaceAll("\"", "");
				if(rsltDataStr == null || rsltDataStr.trim().equals("")){
					handler.obtainMessage(-7).sendToTarget();
				}
				rsltDataStr = rsltDataStr.replaceAll("\"", "");
				// Result codes: 1 means saved (message 7), 2 goes to the -8 branch, and anything
				// else counts as failure (-7).
				if(rsltDataStr.equals("2")){
					handler.obtainMessage(-8).sendToTarget();
				}else if(rsltDataStr.equals("1")){
					handler.obtainMessage(7).sendToTarget();
				}else{
					handler.obtainMessage(-7).sendToTarget();
				}
			};
		}.start();
	}
	
	/**
	 * Deletes and recreates photo_ok.jpg and writes photo into it as PNG at quality 100, keeping
	 * the .jpg name. It then records the path in loacalProfilePicPath, shows the bitmap and starts
	 * the upload.
	 */
	private void onSaveImgFile(){
		 filePhoto = new File(BasePath + File.separator + "photo_ok.jpg");

		if(filePhoto.exists())
			filePhoto.delete();
		try {
			filePhoto.createNewFile();
			photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(filePhoto));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.displayUser.loacalProfilePicPath = filePhoto.getAbsolutePath();
		this.img_photo.setImageBitmap(photo);
		uploadPhoto();
	}
	
	/**
	 * Uploads filePhoto through UpyunClient under the user's object id. A non-null returned path
	 * is stored in profilePicture and posts 4; a null result or an UpYunException posts -4.
	 */
	private void uploadPhoto(){
		ProgressUtil.showProgressBar(this, "", "头像上传中，请稍后..");
		new Thread(){
			public void run() {
				try {
					displayUser.profilePicture = UpyunClient.uploadFile(displayUser.objectId, filePhoto);
					if(displayUser.profilePicture != null){
						handler.obtainMessage(4).sendToTarget();
					}else{
						handler.obtainMessage(-4).sendToTarget();
					}
				} catch (UpYunException e) {
					e.printStackTrace();
					handler.obtainMessage(-4).sendToTarget();
				}
			};
		}.start();
	}
	
	/**
	 * Broadcasts the VELBETIX_UPDATEUSER action to any receiver registered for it.
	 */
	private void onNotifyChangeUserInfo(){
		Intent intentClear = new Intent();
		intentClear.setAction("VELBETIX_UPDATEUSER");
		sendBroadcast(intentClear);
	}
	
	private void onUpdateUser(){
		mUserProvider.updateUser(displayUser);
	}
	
	/**
	 * Makes sure the photo directory exists (mkdir creates only the last level), then replaces
	 * velbetix_portrait.jpg with a new empty file. Before KitKat it also broadcasts
	 * ACTION_MEDIA_MOUNTED for the directory. It returns false when creation fails, and callers
	 * then skip starting the picker or crop.
	 */
	private boolean initTempFile() {
		boolean b = false;
        File dir = new File(BasePath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        tempFile = new File(BasePath + File.separator + photoFileName);

        if(tempFile.exists())
        	tempFile.delete();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dir));
            sendBroadcast(intent);
        }
        try {
            b = tempFile.createNewFile();
            Log.e("initTempFile", "create :"+b);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }
	
	/**
	 * Same steps for the camera capture file, without the media broadcast.
	 */
	private boolean iniCarmerTempFile() {
		boolean b = false;
        File dir = new File(BasePath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        carmerTempFile = new File(BasePath + File.separator + "velbetix_portrait_carmer.jpg");

        if(carmerTempFile.exists())
        	carmerTempFile.delete();

        try {
        	b = carmerTempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }
}
