/*
 * Collects a nickname, a gender and an avatar picture for the stored user and sends them to the
 * profile service. Tapping a gender button sets user.gender and opens a camera-or-gallery dialog.
 * The result returns through onActivityResult: camera shots first go through a crop activity as
 * request code 5 or 6. Every path ends in a delayed handler message that shows the bitmap on the
 * chosen button and writes it to filePhoto. The confirm button starts AsyncSetProfileTask, which
 * uploads filePhoto if it is set, posts the profile, and on success stores the user locally and
 * asks the host activity to switch screens.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.ui.WelcomeActivity;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.UpyunClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.UpYunException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能描述：完善资料的视图
 * 类名字：InfoEditFragment</br>
 */
public class InfoEditFragment extends Fragment {
    ImageView btn_info_male;
    ImageView btn_info_female;
    ImageView img_shadow;
    EditText et_nickname;
    /**
     * Created in onCreateView; the user it loads is changed in memory by the click handlers and
     * the upload task, and is written back only in onSetProfileSuccess.
     */
    UserProvider mUserProvider;
    User user;
    AlertDialog dialog;
    ImageFetcher mImageFetcher;
    /**
     * Most recent avatar bitmap, whether decoded from tempFile or returned by the crop activity;
     * onSaveImgFile compresses whatever is held here.
     */
    Bitmap photo;
    /**
     * Full-size camera output, kept apart from tempFile so the crop step can read this file while
     * writing its own result to tempFile.
     */
    File carmerTempFile;
    /**
     * Gallery or crop output; initTempFile recreates it empty before each pick.
     */
    File tempFile;
    /**
     * Host activity cast in onAttach; used only after a successful profile save.
     */
    OnFragmentSelectListener mCallback;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_info_ok:
                    String nickname = et_nickname.getText().toString().trim();
                    // The nickname is trimmed first, so a value of only spaces counts as empty and
                    // gets the shake animation and toast, with no request.
                    if (nickname.isEmpty()) {
                        // 显示修改提示
                        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                        et_nickname.startAnimation(shake);
                        Toast.makeText(getActivity(), "昵称不可以为空喔！", Toast.LENGTH_SHORT).show();
                    } else {
                        // set user profile
                        user.displayName = nickname;
                        // 判断网络情况
                        if (!NetworkUtil.isNetWorkConnected()) {
                            // displayName has already been assigned above, so going offline here
                            // still leaves the new nickname in the in-memory user.
                            Toast.makeText(getActivity(), R.string.toast_network_disconnect, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The progress bar stays up until AsyncSetProfileTask.onPostExecute
                        // dismisses it.
                        ProgressUtil.showProgressBar(getActivity(), getString(R.string.title_progress), getString(R.string.msg_progress));
                        new AsyncSetProfileTask().execute();
                    }
                    break;
                case R.id.btn_info_male:
                    // Gender is stored before the dialog opens, so cancelling the picker still
                    // keeps the gender choice.
                    user.gender = "1";
                    // The argument 1 or 2 selects which pair of request codes the picker result
                    // will carry.
                    onShowGetImgDialog(1);
                    break;
                case R.id.btn_info_female:
                    user.gender = "2";
                    onShowGetImgDialog(2);
                    break;
            }
        }
    };

    // 保存在本地的头像文件
    File filePhoto = null;
    // 头像路径
    String BasePath = Environment.getExternalStorageDirectory() + File.separator + "velbetix";
    /**
     * Name of the gallery and crop temp file inside BasePath; the download task also writes under
     * this name.
     */
    String photoFileName = "velbetix_portrait.jpg";
    /**
     * Gallery picks use codes 1 and 2 and camera shots use 3 and 4; the crop step uses the
     * literals 5 and 6, so none of these may take those values.
     */
    private int selectMalePicFormGalleryReqCode = 1;
    private int selectFeeMalePicFormGalleryReqCode = 2;
    private int selectMalePicFormCarmerReqCode = 3;
    private int selectFeeMalePicFormCarmerReqCode = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.infoedit, container, false);
        // Hidden in onPause and shown again in onResume.
        img_shadow = (ImageView) v.findViewById(R.id.imageView1);

        // set up button listener
        ImageView btn_ok = (ImageView) v.findViewById(R.id.btn_info_ok);
        btn_ok.setOnClickListener(mOnClickListener);

        //get user info
        mUserProvider = new UserProvider(getActivity().getApplicationContext());
        // getUser may give null, so the prefill below is guarded.
        user = mUserProvider.getUser();
        mImageFetcher = new ImageFetcher(getActivity());
        mImageFetcher.addImageCache(getActivity());
        // update ui
        btn_info_male = (ImageView) v.findViewById(R.id.btn_info_male);
        btn_info_male.setOnClickListener(mOnClickListener);
        btn_info_female = (ImageView) v.findViewById(R.id.btn_info_female);
        btn_info_female.setOnClickListener(mOnClickListener);
        // update nick name
        et_nickname = (EditText) v.findViewById(R.id.et_info_nickname);
        if (user != null) {
            if (user.displayName != null && user.displayName.contains("@")
                    && user.username != null && user.username.contains("@")) {
                et_nickname.setText(user.username.substring(0, user.username.indexOf("@")));
            } else {
                et_nickname.setText(user.displayName);
            }
            // get user img file
            checkUserImgInfo();
        }
        return v;
    }

    // 显示user的头像
    private void checkUserImgInfo() {

        // A profilePicture that is null, blank or the literal text "null" is treated as absent,
        // and the default button images stay.
        if (user != null && user.profilePicture != null && !user.profilePicture.trim().equals("") && !user.profilePicture.trim().equals("null")) {
            // Gender "2" loads into the female button; any other value, including null, loads into
            // the male button, and load errors are swallowed.
            if (user.gender != null && user.gender.equals("2")) {
                try {
                    mImageFetcher.loadImage(user.profilePicture, btn_info_female);
                } catch (Exception e) {
                }
            } else {
                try {
                    mImageFetcher.loadImage(user.profilePicture, btn_info_male);
                } catch (Exception e) {
                }
            }
        }

    }


    private void onSetProfileSuccess() {
        // Persists the user with the uploaded picture URL and local path before the host moves on,
        // so the next screen reads the saved data.
        mUserProvider.updateUser(user);
        mCallback.onFragmentSelected(WelcomeActivity.MAIN_ACTIVITY);
    }

    // 保存头像到本地文件
    private void onSaveImgFile() {
        // Always the same file, photo_ok.jpg; each new pick deletes and replaces it, and setting
        // filePhoto non-null is what makes AsyncSetProfileTask upload.
        filePhoto = new File(BasePath + File.separator + "photo_ok.jpg");
        if (filePhoto.exists()) {
            filePhoto.delete();
        }
        try {
            filePhoto.createNewFile();
            photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(filePhoto));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The local path is recorded even when the write above threw.
        user.loacalProfilePicPath = filePhoto.getAbsolutePath();
    }

    // 创建相册存放缓存
    private boolean initTempFile() {
        File path = new File(BasePath);
        // mkdir creates only this one folder level directly under external storage.
        if (!path.exists() || !path.isDirectory()) {
            path.mkdir();
        }
        tempFile = new File(BasePath + File.separator + photoFileName);
        boolean b = false;
        // Deleting first guarantees an empty file, which copyPickedImage uses to tell whether the
        // picker wrote its output here.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // The media-mounted broadcast is sent only below KitKat, because from KitKat on the
        // platform reserves that broadcast for the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
        }
        try {
            // Returns true only when a new file was created; on IOException it returns false, and
            // callers then launch nothing.
            b = tempFile.createNewFile();
            Log.e("initTempFile", "create :" + b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Item 0 opens the camera and item 1 opens the gallery; maleOrFeeMale is 1 or 2 from the
     * gender buttons.
     */
    private void onShowGetImgDialog(final int maleOrFeeMale) {
        dialog = new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"相机", "相册"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Stays 0 if maleOrFeeMale is neither 1 nor 2; the click handler
                                // only passes those two values.
                                int reqCode = 0;
                                if (which == 0) {
                                    // 打开carmer
                                    if (iniCarmerTempFile()) {
                                        if (maleOrFeeMale == 1) {
                                            reqCode = selectMalePicFormCarmerReqCode;
                                        }
                                        if (maleOrFeeMale == 2) {
                                            reqCode = selectFeeMalePicFormCarmerReqCode;
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri u = Uri.fromFile(carmerTempFile);
                                        intent.putExtra("orientation", 0);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                        startActivityForResult(intent, reqCode);
                                    }
                                } else {
                                    // 打开相册
                                    if (initTempFile()) {
                                        if (maleOrFeeMale == 1) {
                                            reqCode = selectMalePicFormGalleryReqCode;
                                        }
                                        if (maleOrFeeMale == 2) {
                                            reqCode = selectFeeMalePicFormGalleryReqCode;
                                        }
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("image/*");
                                        // The crop flag and EXTRA_OUTPUT ask the picker to write a
                                        // cropped image into tempFile; pickers that ignore them
                                        // return only a content Uri, which copyPickedImage
                                        // handles.
                                        intent.putExtra("crop", "true");
                                        Uri u = Uri.fromFile(tempFile);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                        startActivityForResult(Intent.createChooser(intent, "选择图片"), reqCode);
                                    }
                                }
                            }
                        }).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean iniCarmerTempFile() {
        File path = new File(BasePath);
        if (!path.exists() || !path.isDirectory()) {
            path.mkdir();
        }
        // Recreated empty before each shot, like tempFile in initTempFile.
        carmerTempFile = new File(BasePath + File.separator + "velbetix_portrait_carmer.jpg");
        if (carmerTempFile.exists()) {
            carmerTempFile.delete();
        }
        boolean create = false;
        try {
            create = carmerTempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return create;
    }

    // 将相册返回的图片复制到缓存文件
    private void copyPickedImage(Intent data) {
        // Skips the copy when no Uri came back, or when tempFile already holds bytes because the
        // picker honoured EXTRA_OUTPUT, so a cropped result is not overwritten by the original.
        if (data == null || data.getData() == null || tempFile.length() > 0) {
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getActivity().getContentResolver().openInputStream(data.getData());
            if (in == null) {
                return;
            }
            out = new FileOutputStream(tempFile);
            // Copies in 8192-byte chunks; a 20000-byte image is written as 8192, 8192 and then
            // 3616 bytes.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code, leaving the buttons
        // unchanged.
        if (requestCode == selectMalePicFormGalleryReqCode && resultCode == Activity.RESULT_OK) {
            copyPickedImage(data);
            // The one-second delay posts message 1, which decodes tempFile on the handler's
            // thread; an empty file decodes to null and is skipped.
            handler.sendEmptyMessageDelayed(1, 1000);
        }else if (requestCode == selectFeeMalePicFormGalleryReqCode && resultCode == Activity.RESULT_OK) {
            copyPickedImage(data);
            handler.sendEmptyMessageDelayed(2, 1000);
        
        }else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // Crop results arrive as a bitmap in the "data" extra because return-data is true; the
            // extras are checked for null at each level before message 5 is scheduled.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photo = bundle.getParcelable("data");
                    if (photo != null) {
                        handler.sendEmptyMessageDelayed(5, 1200);
                    }
                }
            }
            
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            // Same as code 5 but for the female button, scheduling message 6.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    photo = bundle.getParcelable("data");
                    if (photo != null) {
                        handler.sendEmptyMessageDelayed(6, 1200);
                    }
                }
            }

        } else if (requestCode == selectMalePicFormCarmerReqCode && resultCode == Activity.RESULT_OK) {
            // After a camera shot, tempFile is emptied and the camera file is sent to the crop
            // activity at 1:1 and 300 by 300 pixels; its result comes back as code 5.
            if (initTempFile()) {
                try {
                    Uri u = Uri.fromFile(carmerTempFile); 
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(u, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    // aspectX aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // outputX,outputY是剪裁图片的宽高
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(intent, 5);
                } catch (Exception e) {
                }

            }
        } else if (requestCode == selectFeeMalePicFormCarmerReqCode && resultCode == Activity.RESULT_OK) {
            // Female variant of the camera-to-crop step; its result comes back as code 6.
            if (initTempFile()) {
                Uri u = Uri.fromFile(carmerTempFile);
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(u, "image/*");
                intent.putExtra("scale", true);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX,outputY是剪裁图片的宽高
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, 6);
            }
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host must implement OnFragmentSelectListener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mCallback = (OnFragmentSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onPause() {
        // Runs before super.onPause so the overlay is hidden while the fragment is paused.
        img_shadow.setVisibility(View.GONE);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        img_shadow.setVisibility(View.VISIBLE);
    }

    /**
     * Created with the fragment on the main thread, so every branch may touch views; the message
     * number tells which button gets the picture.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ProgressUtil.showProgressBar(getActivity(), getString(R.string.title_progress), getString(R.string.msg_progress));
                    break;
                case 1:
                    // Decodes the gallery result from tempFile; a null bitmap leaves both buttons
                    // and filePhoto unchanged.
                    photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    if (photo == null) {
                        break;
                    }
                    btn_info_male.setImageResource(R.drawable.ic_btn_avatar_male);
                    btn_info_male.setImageBitmap(photo);
                    btn_info_male.invalidate();
                    // Resets the other gender's button to its default icon so only one avatar
                    // shows.
                    btn_info_female.setImageResource(R.drawable.ic_btn_avatar_female);
                    onSaveImgFile();
                    break;
                case 2:
                    photo = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    if (photo == null) {
                        break;
                    }
                    btn_info_female.setImageResource(R.drawable.ic_btn_avatar_female);
                    btn_info_female.setImageBitmap(photo);
                    btn_info_female.invalidate();
                    btn_info_male.setImageResource(R.drawable.ic_btn_avatar_male);
                    onSaveImgFile();
                    break;
                case 5:
                    // Uses the bitmap that onActivityResult stored from the crop extras, so
                    // nothing is decoded here.
                    btn_info_male.setImageBitmap(photo);
                    btn_info_male.invalidate();
                    btn_info_female.setImageResource(R.drawable.ic_btn_avatar_female);
                    btn_info_female.invalidate();
                    onSaveImgFile();
                    break;
                case 6:
                    btn_info_female.setImageBitmap(photo);
                    btn_info_female.invalidate();
                    btn_info_male.setImageResource(R.drawable.ic_btn_avatar_male);
                    btn_info_male.invalidate();
                    // Every successful branch ends by saving photo, which sets filePhoto for the
                    // next profile upload.
                    onSaveImgFile();
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Returns 1 on success, 0 when the service gives no reply or an unexpected one, -1 when the
     * upload throws and -2 when it gives no URL.
     */
    class AsyncSetProfileTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Uploads only when a picture was saved in this fragment; otherwise the user's
            // existing profilePicture is sent unchanged.
            if (filePhoto != null) {
                try {
                    // 如果是本地头像，则会返回url
                    user.profilePicture = UpyunClient.uploadFile(user.objectId, filePhoto);
                    if (user.profilePicture == null) {
                        return -2;// 上传失败
                    }
                } catch (UpYunException e) {
                    e.printStackTrace();
                    return -1;// 上传失败
                }
            }
            String pkg = JsonPackager.pkgSetProfileData(user);
            Log.e("AsyncSetProfileTask", "pkg:" + pkg);
            // Posts the packed user JSON; a null reply counts as failure.
            String result = VelbetixHttpClient.postJsonPkg(pkg, Configuration.url("http://profile-service.example:90/userwebservice/set-profile"));
            if (result == null) {
                return 0;
            } else {
                // Quotes are removed first, so a reply of "1" in quotes reads as 1; replies 1 and
                // 2 both count as success.
                result = result.replaceAll("\"", "");
                Log.e("AsyncSetProfileTask", "result:" + result);
                if (result.trim().equals("1") || result.trim().equals("2")) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before any toast, so the progress bar closes on every result.
            ProgressUtil.dismissProgressBar();
            switch (result) {
                case 0:
                    Toast.makeText(getActivity(), getString(R.string.toast_setprofile_error), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getActivity(), getString(R.string.toast_setprofile_success), Toast.LENGTH_LONG).show();
                    // Only result 1 persists the user and changes screens; on the other results
                    // the user stays here to retry.
                    onSetProfileSuccess();
                    break;
                case -1:
                    Toast.makeText(getActivity(), getString(R.string.toast_uploadimg_fail), Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    Toast.makeText(getActivity(), getString(R.string.toast_uploadimg_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Empties tempFile, then downloads user.profilePicture under the same folder and file name; a
     * null result becomes 0 and anything else becomes 1.
     */
    class AsyncDownloadImgfileTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            initTempFile();
            String result = VelbetixHttpClient.downLoadImgFile(user.profilePicture, photoFileName, BasePath);
            Log.e("AsyncDownloadImgfileTask", "result:" + result);
            if (result == null) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            ProgressUtil.dismissProgressBar();
            switch (result) {
                case 0:
                    Toast.makeText(getActivity(), getString(R.string.toast_network_disconnect), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // On success, message 1 or 2 decodes the file into the matching button; a
                    // gender other than "1" or "2" schedules nothing.
                    if (user.gender.equals("1")) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    if (user.gender.equals("2")) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }

                    break;
            }
        }
    }
}
