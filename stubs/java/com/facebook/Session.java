/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the Session, written from the app's
 * calls (FaceBookClient, MyFaceBookClient, LoginDialogActivity, LoginSelectFragment,
 * PostMessageActivity). No login screen is shown: openForRead moves the session to OPENING at once
 * and, on the next turn of the main loop, to OPENED with a newly generated access token, as if the
 * user had signed in; requestNewPublishPermissions grants the permissions on the next turn
 * (OPENED_TOKEN_UPDATED). Callbacks run on the main thread and read the state from the session. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Session {

    private static final String TAG = Session.class.getSimpleName();
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static final String PREFS_NAME = "com.facebook.stub";
    private static final String PREF_USER_ID = "user_id";
    private static final String KEY_APPLICATION_ID = "com.facebook.stub.applicationId";
    private static final String KEY_TOKEN = "com.facebook.stub.token";
    private static final String KEY_EXPIRES = "com.facebook.stub.expires";
    private static final String KEY_PERMISSIONS = "com.facebook.stub.permissions";

    private static Session sActiveSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context mContext;
        private String mApplicationId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(mContext, mApplicationId);
        }
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        /**
         * The activity is ignored here, while in the SDK it is what starts the login screen.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        /**
         * The activity is ignored here too.
         */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
        }
    }

    private final Context mContext;
    private final String mApplicationId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState;
    private String mAccessToken;
    private Date mExpirationDate;

    public Session(Context context, String applicationId) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
        mState = SessionState.CREATED;
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session.mAccessToken == null) {
            return;
        }
        bundle.putString(KEY_APPLICATION_ID, session.mApplicationId);
        bundle.putString(KEY_TOKEN, session.mAccessToken);
        bundle.putLong(KEY_EXPIRES, session.mExpirationDate.getTime());
        bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.mPermissions));
    }

    /** The session saved in the bundle, with its token loaded, or null when none was saved. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        // cachingStrategy is never read here, where the SDK keeps it as the restored session's
        // token cache.
        if (bundle == null || bundle.getString(KEY_TOKEN) == null) {
            return null;
        }
        Session session = new Session(context, bundle.getString(KEY_APPLICATION_ID));
        session.mAccessToken = bundle.getString(KEY_TOKEN);
        session.mExpirationDate = new Date(bundle.getLong(KEY_EXPIRES));
        session.mPermissions.addAll(bundle.getStringArrayList(KEY_PERMISSIONS));
        session.mState = SessionState.CREATED_TOKEN_LOADED;
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public final SessionState getState() {
        return mState;
    }

    public final boolean isOpened() {
        return mState.isOpened();
    }

    public final String getAccessToken() {
        return mAccessToken;
    }

    public final Date getExpirationDate() {
        return mExpirationDate;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public final void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Opens the session: OPENING now, OPENED with a token (or the loaded one) on the next turn of the main loop. */
    public final void openForRead(OpenRequest openRequest) {
        if (openRequest.mCallback != null) {
            addCallback(openRequest.mCallback);
        }
        // Opening again only logs here, where the SDK's Session throws
        // UnsupportedOperationException.
        if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
            Log.w(TAG, "openForRead ignored in state " + mState);
            return;
        }
        setState(SessionState.OPENING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != SessionState.OPENING) {
                    return;
                }
                if (mAccessToken == null) {
                    mAccessToken = UUID.randomUUID().toString().replace("-", "");
                    mExpirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
                }
                if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS)) {
                    Log.d(TAG, "session opened, access token " + mAccessToken);
                }
                setState(SessionState.OPENED);
            }
        });
    }

    /** Grants the permissions on the next turn of the main loop; ignored unless the session is open. */
    public final void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
        // Outside an open state this only logs, where the SDK's Session throws
        // UnsupportedOperationException.
        if (!mState.isOpened()) {
            Log.w(TAG, "requestNewPublishPermissions ignored in state " + mState);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mState.isOpened()) {
                    return;
                }
                for (String permission : newPermissionsRequest.mPermissions) {
                    if (!mPermissions.contains(permission)) {
                        mPermissions.add(permission);
                    }
                }
                setState(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    /** There is no login screen whose result could come back here, so nothing is handled. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    /**
     * Only the in-memory token is cleared, where the SDK also clears its token cache.
     */
    public final void closeAndClearTokenInformation() {
        mAccessToken = null;
        mExpirationDate = null;
        mPermissions.clear();
        if (!mState.isClosed()) {
            setState(SessionState.CLOSED);
        }
    }

    private void setState(SessionState state) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            // The exception is always null here, where the SDK passes the error of a failed open
            // or request.
            callback.call(this, state, null);
        }
    }

    /** The signed-in user's id: made once on this device and kept, so every sign-in is the same user. */
    String getUserId() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(PREF_USER_ID, null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 900000000000000L));
            preferences.edit().putString(PREF_USER_ID, userId).commit();
        }
        return userId;
    }
}
