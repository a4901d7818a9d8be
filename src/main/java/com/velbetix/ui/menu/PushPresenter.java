/*
 * Registers this device for push notifications by posting a JSON description to the installation
 * setup URL. The payload holds fixed app fields, the cached client id "cid" as device_token, the
 * OS release, the followed team ids, the language and a type code built from two switches. The
 * instance method reads both switches from the file cache and delegates to the first static
 * method. The second static method also adds a user token and a different utype. Responses and
 * failures are only logged.
 */
package com.velbetix.ui.menu;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.VelbetixHttpClient;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class PushPresenter {

	private static final String TAG = PushPresenter.class.getSimpleName();
	

	Activity mView;
	
	public PushPresenter(Activity view) {
		mView = view;
	}
	
	public PushPresenter() {
		
	}

	
	/**
	 * Reads both push switches from the engine's file cache ("push_score", "push_reminder"), the
	 * store the settings screen shows and the team-save paths read, and registers with them.
	 */
	public void setupPushNotifcatifion() {
		// 获取push设置

		boolean push_score = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_score"));
		// Boolean.parseBoolean gives false for a null entry or for any text other than "true"
		// (case ignored), so a switch that was never stored counts as off.
		boolean push_reminder = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_reminder"));
		setupPushNotifcatifion(push_score, push_reminder);

	}
	
	
	
	public static void setupPushNotifcatifion(final boolean isPushScore, final boolean isPushReminder) {
		Log.d(TAG, "processing push notification");

		String cid = Engine.getInstance().getFileBasedCacheService().load("cid");
		// An empty or null cid ends the method here, so no request is sent.
		if (StringUtils.isEmpty(cid)) {
			Log.e(TAG, "no cid found");
			return;
		} else {
			Log.d(TAG, "cid does exist");
		}

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("app_name ", "Velbetix");
			jsonObj.put("app_version", "1.3");
			jsonObj.put("badge", 0);
			jsonObj.put("device_model", "Android");
			if (cid != null) {
				Log.e("setupPushNotifcatifionWithUserObjId", "cid:" + cid);
				jsonObj.put("device_token", cid);
			}
					

			jsonObj.put("device_version", Build.VERSION.RELEASE);

			jsonObj.put("team_ids", Engine.wsParamFollowedTeamIds());

			// utype differs between the two static methods: 2 here and 1 in the token variant.
			jsonObj.put("utype", 2);

			int type = 0;
			// The two switches collapse into one code: both on gives 3, score only gives 2,
			// reminder only gives 1, and neither gives 0.
			if (isPushScore && isPushReminder) {
				type = 3;
			} else if (isPushScore) {
				type = 2;
			} else if (isPushReminder) {
				type = 1;
			}
			jsonObj.put("type", type);

			jsonObj.put("language", VelbetixApp.LANGUAGE);
			Log.d(TAG, "push notification type:" + type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = VelbetixHttpClient.Url_installationwebservice_setup;
		StringEntity se = null;
		try {
			Log.d(TAG, jsonObj.toString());
			se = new StringEntity(jsonObj.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the body cannot be encoded, the method returns without posting.
			return;
		}

		Log.d(TAG, "url:" + url);
		se.setContentType(new BasicHeader("Content-Type", "application/json"));

		// A null context is passed, so the request is not tied to any activity; the handler below
		// only logs the outcome.
		Engine.getHttpClient().post(null, url, se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.d(TAG, "response:" + response);
					}

					public void onFailure(String response) {
						Log.e(TAG, "errror:" + response);
					}

					@Override
					public void onFinish() {

                         Log.d(TAG, "set up push notification done");

					}

				});
	}
	
	
	
	
	/**
	 * Builds the same payload as the method above, plus "token", with utype 1. Unlike that method,
	 * an empty cid is only logged here: the request is still sent, without device_token when cid
	 * is null.
	 */
	public static void setupPushNotifcatifionWithUserObjId(final boolean isPushScore, final boolean isPushReminder, final String token) {
		Log.d(TAG, "processing push notification");

		String cid = Engine.getInstance().getFileBasedCacheService().load("cid");
		if (StringUtils.isEmpty(cid)) {
			Log.e(TAG, "no cid found");
		} 
		Log.d(TAG, "cid does exist");
		

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("app_name ", "Velbetix");
			jsonObj.put("app_version", "1.3");
			jsonObj.put("badge", 0);
			jsonObj.put("device_model", "Android");
			if (cid != null) {
				Log.e("setupPushNotifcatifionWithUserObjId", "cid:" + cid);
				jsonObj.put("device_token", cid);
			}
			
			jsonObj.put("device_version", Build.VERSION.RELEASE);

			jsonObj.put("team_ids", Engine.wsParamFollowedTeamIds());
			jsonObj.put("utype", 1);

			int type = 0;
			if (isPushScore && isPushReminder) {
				type = 3;
			} else if (isPushScore) {
				type = 2;
			} else if (isPushReminder) {
				type = 1;
			}
			jsonObj.put("type", type);

			jsonObj.put("language", VelbetixApp.LANGUAGE);
			jsonObj.put("token", token);
			Log.d(TAG, "push notification type:" + type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = VelbetixHttpClient.Url_installationwebservice_setup;
		StringEntity se = null;
		try {
			// the payload carries the user token, so it is not logged
			se = new StringEntity(jsonObj.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		Log.e(TAG, "url:" + url);
		se.setContentType(new BasicHeader("Content-Type", "application/json"));

		Engine.getHttpClient().post(null, url, se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.d(TAG, "response:" + response);
					}

					public void onFailure(String response) {
						Log.e(TAG, "errror:" + response);
					}

					@Override
					public void onFinish() {
						
                         Log.d(TAG, "set up push notification done");

					}

				});
	}


	
	
	
}
