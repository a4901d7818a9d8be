/*
 * Shows the sign-in choice screen and routes the host activity to signup, email login, skipping
 * sign-in, or a Facebook or Weibo login. Social buttons check the network, then run the provider's
 * auth; its callbacks store the user id, access token, name and gender in fields, and a background
 * thread posts them to the login service through onLoginUser. Worker threads report back only
 * through the handler: message 0 fetches the Weibo profile, 1 saves the user and opens the main
 * screen, and 2 shows a failure toast. Each flow must set loginType, socialId and password before
 * its thread starts, because that thread reads these shared fields. The host activity must
 * implement OnFragmentSelectListener, which onAttach checks.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.ui.WelcomeActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPackager;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.MyFaceBookClient;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.network.client.WeiboClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.List;

import org.json.JSONObject;

public class LoginSelectFragment extends Fragment {
	
	/**
	 * Set in onAttach and used by every navigation button and by handler message 1.
	 */
	OnFragmentSelectListener mCallback;
	
	/**
	 * Created lazily, on first use, by handler message 1.
	 */
	UserProvider mUserProvider;
	
	private WeiboClient mWeiboClient;
	private String username;
	private String weiboToken;
	/**
	 * Provider user id, parsed from the Facebook graph id or the Weibo uid and read later by the
	 * worker thread.
	 */
	private long socialId;
	/**
	 * Holds the provider access token, not a typed password; it is sent as the token to the login
	 * service and copied into the saved user.
	 */
	private String password;
	/**
	 * "1" for male and "2" for female in the Facebook flows; other values leave whatever an
	 * earlier attempt stored.
	 */
	private String gender;
	private String displayName;
	String weiboExpireIn;
	/**
	 * 1 for Weibo, 2 for Facebook; set before auth starts and sent with the login request.
	 */
	private int loginType;
	/**
	 * Written on the worker thread before it sends message 1, so the handler reads a fully built
	 * user.
	 */
	private User loginUser;
	MyFaceBookClient myFaceBookClient;
	Facebook fb;
	
	Button btn_login_select_weibo;
    
    ImageView img_shadow;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_select, container, false);
		
		img_shadow = (ImageView)v.findViewById(R.id.imageView1);
		
		//signup
		final Button select_btn = (Button)v.findViewById(R.id.btn_welcome_signup);
		select_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onFragmentSelected(WelcomeActivity.SIGNUP_FRAGMENT);
				// Each button drops its own listener after the first tap, so a double tap cannot
				// start the same transition twice.
				select_btn.setOnClickListener(null);
			}
		});
		Button btn_email = (Button) v.findViewById(R.id.btn_login_login);
		btn_email.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mCallback.onFragmentSelected(WelcomeActivity.LOGIN_EMAIL_FRAGMENT);
				v.setOnClickListener(null);
			}
		});
		//Skip
		Button btn_skip = (Button)v.findViewById(R.id.btn_welcome_skip);
		final ProgressBar pg = (ProgressBar) v.findViewById(R.id.pg_loading);
		btn_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skip hides itself and shows the spinner while the main screen is opened.
				v.setVisibility(View.GONE);
				pg.setVisibility(View.VISIBLE);
				mCallback.onFragmentSelected(WelcomeActivity.MAIN_ACTIVITY);
				v.setOnClickListener(null);
			}
		});
		//三方登陆
		btn_login_select_weibo = (Button)v.findViewById(R.id.btn_login_select_weibo);
		btn_login_select_weibo.setOnClickListener(mOnClickListener);
		
		Button btn_login_select_fb = (Button)v.findViewById(R.id.btn_login_select_fb);
		btn_login_select_fb.setOnClickListener(mOnClickListener);
		
		
		return v;
	} 
	
	
	/**
	 * Shared by both social buttons and dispatched on view id; without a connection it only shows
	 * a toast and starts no auth.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!NetworkUtil.isNetWorkConnected()) {
				Toast.makeText(getActivity(), R.string.toast_network_disconnect,
						Toast.LENGTH_LONG).show();
			}else{
				switch(v.getId()) {
				case R.id.btn_login_select_fb:
					onLoginFaceBook();
					break;
				case R.id.btn_login_select_weibo:
					onLoginByWeibo();
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void onLoginFaceBook(){
		loginType =2;
		
		// Session state changes from this client are delivered to initCallBack.
		myFaceBookClient = MyFaceBookClient.getInstance(getActivity(),initCallBack);
	}
	Session.StatusCallback initCallBack = new Session.StatusCallback() {
		
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if(exception!=null) {
				Toast.makeText(getActivity(), "无法登录facebook", Toast.LENGTH_LONG).show();
				return;
			}else if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)||
					session.getState().equals(SessionState.OPENED_TOKEN_UPDATED)||
					session.getState().equals(SessionState.OPENED)) {
				// Token states and OPENED are treated as a usable session.
				Session.setActiveSession(session);
				List<String> permissions = session.getPermissions();
				// User info is fetched only once user_about_me is granted; otherwise new
				// permissions are requested and this callback runs again with the updated session.
				if (permissions != null && permissions.contains("user_about_me")) {
					Session.setActiveSession(session);
					password = session.getAccessToken();
					ProgressUtil.showProgressBar(getActivity(),
							getString(R.string.title_progress),
							getString(R.string.msg_progress));
					myFaceBookClient.getUserInfo(mOnGetUserInfoResultListener);
				} else {
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
							getActivity(), MyFaceBookClient.PERMISSIONS));
				}
			}else if(session.getState().equals(SessionState.OPENING)) {
				Session.setActiveSession(session);
			}else if(session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)||
					session.getState().equals(SessionState.CLOSED)) {
				// A failed or closed session is logged out so the next tap starts fresh.
				myFaceBookClient.logout();
			}
			
		}
	};
	
	MyFaceBookClient.OnGetUserInfoResultListener mOnGetUserInfoResultListener = new MyFaceBookClient.OnGetUserInfoResultListener() {
		
		@Override
		public void onSuccess(GraphUser graphuser) {
			if(graphuser != null){
				try{
					// A non-numeric id throws NumberFormatException, caught below as message 2.
					socialId = Long.parseLong(graphuser.getId());
					username=graphuser.getUsername();
					displayName=username;
					JSONObject jsObj = graphuser.getInnerJSONObject();
					if (jsObj.has("gender")) {
						if (jsObj.getString("gender").trim().equals("male")) {
							gender = "1";
						}
						if (jsObj.getString("gender").trim().equals("female")) {
							gender = "2";
						}
					}
					jsObj = null;
					Log.e("graphUserCallback","jsObj:"+jsObj);
					// Only one login thread runs at a time; a call made while one is alive starts
					// nothing.
					if(socialLoginThread==null||!socialLoginThread.isAlive()){
						socialLoginThread = new Thread(){
							public void run(){
								// The login request blocks on the network, so it runs off the main
								// thread.
								String result =onLoginUser(username,
										socialId,password,loginType,VelbetixApplication.LANGUAGE);
									if(result!=null){

											loginUser = new User();
											JsonPkgParser.parseSocialLoginResult(result, loginUser);

											// The service's channel value "0" means a refused
											// login; any other value is a success, and the
											// provider data is then added to the parsed user.
											if (!loginUser.channel.trim().equals("0")) {

												loginUser.facebookId = socialId;
												loginUser.facebook= username;
												loginUser.facebookToken=password;
												loginUser.password=password;
												loginUser.gender=gender;
												loginUser.displayName = displayName;
												// Picture address is built from the numeric id, so
												// id 12345 gives the graph path 12345/picture.
												loginUser.profilePicture="https://graph.facebook.com/"+socialId+"/picture";
												handler.sendEmptyMessage(1);
												return;
											}else{
												handler.sendEmptyMessage(2);
											}

									}
									handler.sendEmptyMessage(2);
							}
						};
						socialLoginThread.start();
					}
				}
				catch(Exception e){
					handler.sendEmptyMessage(2);
				}finally {
					// Runs on every path, so the Facebook session is closed once the data is in
					// the fields; the thread reads only the fields, not the session.
					myFaceBookClient.removeCallBack(initCallBack);
					myFaceBookClient.logout();
				}
			}else{
				myFaceBookClient.removeCallBack(initCallBack);
				myFaceBookClient.logout();
			}
			
		}
		
		@Override
		public void onFail(String error) {
			myFaceBookClient.removeCallBack(initCallBack);
			myFaceBookClient.logout();
			Log.e("getError", "getError:"+error);
			handler.sendEmptyMessage(2);
		}
	};
	
	private SessionStatusCallback statusCallback = new SessionStatusCallback();   
	
	 private class SessionStatusCallback implements Session.StatusCallback {   
		 @Override   
		 public void call(Session session, SessionState state, Exception exception) {   
			 // When the session is open, the token is stored and an async /me request is made,
			 // answered by graphUserCallback.
			 if (session.isOpened()) {   
				 // make a request to the /me API   
				 password=session.getAccessToken();
				 session.getExpirationDate();   
				 ProgressUtil.showProgressBar(getActivity(),
							getString(R.string.title_progress),
							getString(R.string.msg_progress));
				 Request request = Request.newMeRequest(session, graphUserCallback);
				 request.executeAsync();
			 }   
		 }   
	 }   
	 
	 Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		 // callback after Graph API response with user object   
		 @Override   
		 public void onCompleted(GraphUser graphuser, Response response){   
			 if (graphuser != null) {  
					try{
						socialId = Long.parseLong(graphuser.getId());
						username=graphuser.getUsername();
						if(username.contains("@")){
							// Display name is the part before "@", so "abc@x" gives "abc".
							displayName = username.substring(0, username.indexOf("@"));
						}else{
							displayName=username;
						}
						JSONObject jsObj = graphuser.getInnerJSONObject();
						if (jsObj.has("gender")) {
							if (jsObj.getString("gender").trim().equals("male")) {
								gender = "1";
							}
							if (jsObj.getString("gender").trim().equals("female")) {
								gender = "2";
							}
						}
						jsObj = null;
						Log.e("graphUserCallback","jsObj:"+jsObj);
						if(socialLoginThread==null||!socialLoginThread.isAlive()){
							socialLoginThread = new Thread(){
								public void run(){
									String result =onLoginUser(username,
											socialId,password,loginType,VelbetixApplication.LANGUAGE);
										if(result!=null){

												loginUser = new User();
												JsonPkgParser.parseSocialLoginResult(result, loginUser);

												if (!loginUser.channel.trim().equals("0")) {

													loginUser.facebookId = socialId;
													loginUser.facebook= username;
													loginUser.facebookToken=password;
													loginUser.password=password;
													loginUser.gender=gender;
													loginUser.displayName = displayName;
													loginUser.profilePicture="https://graph.facebook.com/"+socialId+"/picture";
													handler.sendEmptyMessage(1);
													return;
												}else{
													handler.sendEmptyMessage(2);
												}

										}
										handler.sendEmptyMessage(2);
								}
							};
							socialLoginThread.start();
						}
					}
					catch(Exception e){
						handler.sendEmptyMessage(2);
					}
					
			 } 
			 // Checked even after the thread was started; an error only dismisses the progress bar
			 // and sends no failure message.
			 if (response.getError() != null) {
				 ProgressUtil.dismissProgressBar(); 
				 Log.e("getError", "getError:"+response.getError());
				 
			 }
		 }
	 };   
	 
	Thread socialLoginThread;
	/**
	 * Bound to the looper of the thread that constructs the fragment; worker threads post here to
	 * touch views and storage.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// a login that ends after the screen was left (e.g. rotated) has no screen to go on from
			if (getActivity() == null) {
				ProgressUtil.dismissProgressBar();
				return;
			}
			switch(msg.what) {
			// Sent by the Weibo auth listener once the token and uid are stored.
			case 0:
				ProgressUtil.showProgressBar(getActivity(),
						getString(R.string.title_progress),
						getString(R.string.msg_progress));
				onGetWeiboDisPlayName();
				break;
			case 1:
				ProgressUtil.dismissProgressBar();         
				// Saves the user, registers its objectId with the messaging connection, then opens
				// the main screen.
				if (mUserProvider == null) {
					mUserProvider = new UserProvider(getActivity().getApplicationContext());
				}
				mUserProvider.insertUser(loginUser);
				VelbetixApp.mXmppConnectionMgr.onRegister(loginUser.objectId);
				mCallback.onFragmentSelected(WelcomeActivity.MAIN_ACTIVITY);
				break;
			case 2:
				// Any failed or refused login ends here.
				ProgressUtil.dismissProgressBar();
				Toast.makeText(getActivity(), 
						getString(R.string.toast_login_fail), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/******************************/
	/***Weibo Area/
	/******************************/
	private void onLoginByWeibo(){	     
		loginType = 1;
		// The client is kept across taps and reused.
		if (mWeiboClient == null) {
			mWeiboClient = new WeiboClient();
		}
		// The auth result arrives in mWeiboDialogListener.onComplete.
		mWeiboClient.authorize(getActivity(), new mWeiboDialogListener());		    
	}
	
	/**
	 * Fetches the Weibo profile with the stored uid and token, builds the user from it, then logs
	 * in to the service on the same thread.
	 */
	private void onGetWeiboDisPlayName(){
		if(socialLoginThread==null||!socialLoginThread.isAlive()){
			socialLoginThread = new Thread(){
				public void run(){
					try{							
						String weiboAccountInfo =  mWeiboClient.getWeiboUserName("GET", socialId, password, "https://api.weibo.com/2/users/show.json");
						String gender = "";
						// The creation time in milliseconds is saved with expires_in so the
						// token's age can be worked out later.
						String weiboTokenCreateTime = System.currentTimeMillis()+"";
						try {
							JSONObject jsonObject = new JSONObject(weiboAccountInfo);
							Log.e("jsonObject", "jsonObject:"+jsonObject.toString());
							username = jsonObject.getString("name");
							loginUser = new User();
							gender = jsonObject.getString("gender");

							loginUser.gender= gender;
							loginUser.weiboId = socialId;
							loginUser.weiboExpireIn=weiboExpireIn;
							loginUser.weiboTokenCreateTime = weiboTokenCreateTime;

							if(jsonObject.has("profile_image_url")) {
								loginUser.profilePicture = jsonObject.getString("profile_image_url");
							}
						}catch(Exception e){
							// If the profile cannot be read, the numeric uid is used as the name
							// (uid 12345 gives "12345") and the gender defaults to "m".
							username = socialId+"";
							loginUser = new User();
							gender = "m";
							loginUser.weiboId = socialId;
							loginUser.weiboExpireIn=weiboExpireIn;
							loginUser.weiboTokenCreateTime = weiboTokenCreateTime;
						}
						String result =onLoginUser(username,
								socialId,password,loginType,VelbetixApplication.LANGUAGE);
						Log.e("result", "result:"+result);
						if (result != null) {
							JsonPkgParser.parseSocialLoginResult(result, loginUser);
							if (!loginUser.channel.trim().equals("0")) {

								// Weibo gender "m" maps to "1"; any other value, such as "f" or
								// "n", maps to "2".
								loginUser.gender=(gender.trim().equals("m")?"1":"2");
								loginUser.password=password;
								loginUser.weiboToken=password;
								handler.sendEmptyMessage(1);
								return;
							}else{
								handler.sendEmptyMessage(2);
							}

						}
						
						handler.sendEmptyMessage(2);
					}catch(Exception e){
						mWeiboClient.logout(getActivity());
						handler.sendEmptyMessage(2);
					}
					finally {
						// Runs after the return as well, so the Weibo session is logged out on
						// every path.
						mWeiboClient.logout(getActivity());
					}
				}
			};
			socialLoginThread.start();
		}
	}
	
	class mWeiboDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The values come from the auth bundle; a missing or non-numeric uid makes
			// Long.parseLong throw here.
			String token = values.getString("access_token");
			weiboExpireIn = values.getString("expires_in");
			String uid = values.getString("uid");	
			socialId =  Long.parseLong(uid);			
			password=token;
			// Hands off to the main thread, which shows progress and starts the profile fetch.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onError(WeiboDialogError arg0) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	}
	
	
	/**
	 * Blocking network call, used only from worker threads; callers treat a null result as
	 * failure.
	 */
	private String onLoginUser(String username,long socialId,String token,int type,String language){
		String pkg = JsonPackager.pkgWeiboLoginData(username,socialId,token,type,language);
		// The request goes to the address returned by Configuration.url.
		String result = VelbetixHttpClient.postJsonPkg(pkg, Configuration.url("http://login-service.example:90/userwebservice/login"));
		Log.e("result", "result:"+result);
		return result;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails for hosts without the interface and is rethrown with a readable
            // message.
            mCallback = (OnFragmentSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

	}
	
	@Override
	public void onPause() {
		// The shadow image is hidden while paused and shown again in onResume.
		if(img_shadow != null){
    		img_shadow.setVisibility(View.GONE);
    	}
		super.onPause();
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
		// Forwards the result so the Facebook client can finish its login; it is null until a
		// Facebook login has started.
		if (myFaceBookClient != null) {
			myFaceBookClient.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(img_shadow != null){
    		img_shadow.setVisibility(View.VISIBLE);
    	}
	}
	public void logoutSuccess() {
		// Only logs; no state changes.
		Log.e("facebook", "logoutSuccess");
	}

	public void loginFail() {
		Log.e("facebook", "loginFail");
	}
}
