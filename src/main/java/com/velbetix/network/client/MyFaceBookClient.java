/*
 * Wraps a Facebook SDK session for one Android screen. It opens a read session as soon as the
 * shared instance is built, and keeps a status callback on the active session between the screen's
 * onStart and onStop. It posts status text and photos and fetches the current user through the
 * active session, reporting each result through a small listener interface. One instance is held
 * in a static field. getInstance replaces the static callback on every call but builds the
 * instance only the first time. The Context given first is cast to Activity to open sessions and
 * request permissions, so it must be one.
 */
package com.velbetix.network.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MyFaceBookClient {

	/**
	 * Shared instance. It is cleared by onDestroy and logout, so the next getInstance opens a new
	 * session.
	 */
	private static MyFaceBookClient mMyFaceBookClient;
	private Context ctx;
	private static final String APPID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Session created by initFaceBookSession. openSessionForRead and requestPermission act on this
	 * object, not on the active session.
	 */
	private static Session session;
	public static final List<String> PERMISSIONS = Arrays.asList(
			"publish_actions", "read_friendlists", "user_about_me");
	/**
	 * Callback from the latest getInstance call. When it is null, InitSessionCallback is used in
	 * its place by every method that adds or removes a callback.
	 */
	private static Session.StatusCallback initCallBack;

	/**
	 * Receives the state changes of sessions opened through openSessionForRead, by way of
	 * statusCallback.
	 */
	private OnSessionStatusChangedListener mOnSessionStatusChangedListener;
	
	/**
	 * Default status callback, used only when getInstance was given a null callback. Once the
	 * session is open or opening, it becomes the active session, and once it is opened publish
	 * permission is requested if missing. A closed or failed session is cleared and is not
	 * reopened.
	 */
	private Session.StatusCallback InitSessionCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// The state is read from the session itself, not from the state argument. These four
			// states are treated as a usable session.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)
					|| session.getState().equals(
							SessionState.OPENED_TOKEN_UPDATED)
					|| session.getState().equals(SessionState.OPENED)
					|| session.getState().equals(SessionState.OPENING)) {
				Session.setActiveSession(session);
				Log.e("token", "session state:" + session.getState());
				
				List<String> permissions = session.getPermissions();
				if (permissions != null
						&& permissions.contains("publish_actions")) {
					Session.setActiveSession(session);
				} else if (session.getState().equals(SessionState.OPENED)) {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
							(Activity) ctx ,
							Arrays.asList("publish_actions")));
				}

			} else if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)
					|| session.getState().equals(SessionState.CLOSED)) {
				session.closeAndClearTokenInformation();
			}
		}
	};
	private boolean plendAction = false;
	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * 获取单例
	 */
	public static MyFaceBookClient getInstance(Context ctx,
			Session.StatusCallback callBack) {
		// Stored before the null check, so each call replaces the callback even when the instance
		// already exists. The Context passed to later calls is ignored.
		MyFaceBookClient.initCallBack = callBack;
		if (mMyFaceBookClient == null) {
			mMyFaceBookClient = new MyFaceBookClient(ctx);
		}
		return mMyFaceBookClient;
	}

	/**
	 * Runs after getInstance has stored initCallBack, so initFaceBookSession registers the
	 * caller's callback rather than the default.
	 */
	private MyFaceBookClient(Context ctx) {
		this.ctx = ctx;
		initFaceBookSession();
	}

	/**
	 * Must be called from the Activity's own onActivityResult, so that the active session can
	 * finish the login or permission flow started with that Activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult((Activity) ctx, requestCode,
					resultCode, data);
		}
	}

	/**
	 * Pairs with onStop, which makes the same choice between initCallBack and the default. The
	 * callback removed is the one added only while initCallBack stays unchanged in between.
	 */
	public void onStart() {
		if(Session.getActiveSession()!=null){
			if(Session.getActiveSession()!=null){
				if (initCallBack != null) {
					Session.getActiveSession().addCallback(initCallBack);
				}else{
					Session.getActiveSession().addCallback(InitSessionCallback);
				}
			}
		}
	}
	public void onStop(){
		if(Session.getActiveSession()!=null){
			if (initCallBack != null) {
				Session.getActiveSession().removeCallback(initCallBack);
			}else{
				Session.getActiveSession().removeCallback(InitSessionCallback);
			}
		}
	}
	/**
	 * Writes the active session into the bundle so it can be restored with the screen.
	 */
	public void onSaveInstanceState(Bundle outState) {
		final Session session = Session.getActiveSession();
		if (session != null) {
			if (Session.getActiveSession() != null) {
				Session.saveSession(session, outState);
			}
		}
	}
	/**
	 * Clears the token and drops the shared instance, so the next getInstance builds a new client.
	 */
	public void onDestroy(){
		if(Session.getActiveSession()!=null)
			Session.getActiveSession().closeAndClearTokenInformation();
		mMyFaceBookClient = null;
	}
	/**
	 * The callback is both added to the session and set on the open request. This method does not
	 * call Session.setActiveSession itself; InitSessionCallback does that once the session is
	 * usable.
	 */
	public void initFaceBookSession() {
		session=new Session(ctx, APPID);
		if (initCallBack != null) {
			session.addCallback(initCallBack);
			session.openForRead(new Session.OpenRequest((Activity) ctx).setCallback(initCallBack));
		}else{
			session.addCallback(InitSessionCallback);
			session.openForRead(new Session.OpenRequest((Activity) ctx).setCallback(InitSessionCallback));
		}
	}
	/**
	 * Acts on the active session, which may differ from the one created here.
	 */
	public void removeCallBack(Session.StatusCallback callBack){
		if(Session.getActiveSession()!=null)
			Session.getActiveSession().removeCallback(callBack);
	}
	/**
	 * Same steps as onDestroy: the stored token is cleared and the shared instance is dropped.
	 */
	public void logout() {
		if(Session.getActiveSession()!=null)
			Session.getActiveSession().closeAndClearTokenInformation();
		mMyFaceBookClient = null;
	}
	
	public interface OnPostContentResultListener{
		public void onSuccess(Response response);
		public void onFail();
	}
	/**
	 * Empty or blank content is ignored without calling the listener. The request callback
	 * reports failure when the response carries an error.
	 */
	public void postTxtMsg(String content,final OnPostContentResultListener mOnPostContentResultListener) {
		if(content==null||content.trim().equals("")){
			return;
		}
		// The listener must be non-null, because it is called from the completion callback without
		// a check.
		Request request=Request.newStatusUpdateRequest(Session.getActiveSession(), content, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						mOnPostContentResultListener.onFail();
					} else {
						mOnPostContentResultListener.onSuccess(response);
					}
				}
			});
		request.executeAsync();
		
	}
	public interface OnPostImgResultListener{
		public void onSuccess(Response response);
		public void onFail();
	}
	/**
	 * Nothing happens, and the listener is not called, for a blank path or a file that does not
	 * exist. onFail is called when the file cannot be decoded as a bitmap.
	 */
	public void postImgFile(String imgFilePath,final OnPostImgResultListener mOnPostImgResultListener) {
		if(imgFilePath==null||imgFilePath.trim().equals("")){
			return;
		}
		File filePhoto = new File(imgFilePath);
		if (filePhoto.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(filePhoto.getAbsolutePath());
			if (bmp == null) {
				mOnPostImgResultListener.onFail();
				return;
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// The image is scaled to exactly 128 by 128, whatever its aspect ratio. For example, a
			// 512x256 image gives factors 0.25 and 0.5, so both sides end up as 128.
			int newWidth = 128;
			int newHeight = 128;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
					true);
			Session session = Session.getActiveSession();
			Request request=Request.newUploadPhotoRequest(session, newbm,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							Log.e("postFacebookMsg", "图片上传成功");
							// Success is judged by a non-null graph object, not by getError. The
							// log line above runs before this check, whatever the outcome.
							if (response.getGraphObject() != null) {
								mOnPostImgResultListener.onSuccess(response);
							} else {
								Log.e("", "图片发送失败");
								mOnPostImgResultListener.onFail();
							}
						}
					});
			request.executeAsync();
		}
	}
	public interface OnGetUserInfoResultListener{
		public void onSuccess(GraphUser user);
		public void onFail(String message);//获取失败或者session失效
	}
	/**
	 * The failure message is taken from the exception carried by the response error.
	 */
	public void getUserInfo(final OnGetUserInfoResultListener mOnGetUserInfoResultListener) {
		Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (response.getError() != null) {
						mOnGetUserInfoResultListener.onFail(response.getError().getException().getMessage());
				} else {
					mOnGetUserInfoResultListener.onSuccess(user);
				}
			}
		});
		// The single request is sent as a batch of one.
		Request.executeBatchAsync(request);
	}
	/**
	 * Opens the static session field, not the active session. State changes reach the listener set
	 * with setOnSessionStatusChangedListener.
	 */
	public void openSessionForRead(){
	    session.openForRead(new Session.OpenRequest((Activity) ctx).setCallback(statusCallback));
	}
	public void requestToken(){
	}
	/**
	 * Asks the static session for every entry of PERMISSIONS as publish permissions, using the
	 * Context as the Activity.
	 */
	public void requestPermission() {
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
				(Activity) ctx ,
				PERMISSIONS));
	}

	/** 
	 * A callback for providing an implementation for Session.StatusCallback. Sessions will invoke this 
	 * interface when sessions state change.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
	    /**
	     * Does nothing while no listener is set.
	     */
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	if(mOnSessionStatusChangedListener!=null)
	    		mOnSessionStatusChangedListener.onSessionStatusChanged(session, state, exception);
	    }
	}
	public interface OnSessionStatusChangedListener{
		public void onSessionStatusChanged(Session session, SessionState state, Exception exception);
	}
	public void setOnSessionStatusChangedListener(OnSessionStatusChangedListener mOnSessionStatusChangedListener) {
		this.mOnSessionStatusChangedListener = mOnSessionStatusChangedListener;
	}
}
