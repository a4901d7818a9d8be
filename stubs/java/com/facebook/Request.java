/* Stand-in for the Facebook Android SDK 3.x (sign-in service): the Graph requests the app makes
 * (me, status update, photo upload). Nothing goes over the network: a request answers on the main
 * thread from the session it was made with, as a successful one does. The me-request answers the
 * session's user (id and username); a status or photo answers the id of the new post or photo. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private static final int TYPE_ME = 0;
    private static final int TYPE_STATUS_UPDATE = 1;
    private static final int TYPE_UPLOAD_PHOTO = 2;
    private static final AtomicLong sNextObjectId = new AtomicLong(System.currentTimeMillis());

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final int mType;
    private final Callback mCallback;

    private Request(Session session, int type, Callback callback) {
        mSession = session;
        mType = type;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, TYPE_ME, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject graphObject = response.getGraphObject();
                    callback.onCompleted(graphObject == null ? null : graphObject.cast(GraphUser.class), response);
                }
            }
        });
    }

    /**
     * The message is ignored and nothing is posted, where the SDK posts it to the user's feed.
     */
    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request(session, TYPE_STATUS_UPDATE, callback);
    }

    /**
     * The bitmap is ignored and nothing is uploaded.
     */
    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, TYPE_UPLOAD_PHOTO, callback);
    }

    public final void executeAsync() {
        executeBatchAsync(this);
    }

    /** Answers the requests in order on the main thread, after the caller returns. */
    public static void executeBatchAsync(final Request... requests) {
        // Nothing is returned, where the SDK's executeBatchAsync returns the RequestAsyncTask it
        // started.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    Response response = request.execute();
                    if (request.mCallback != null) {
                        request.mCallback.onCompleted(response);
                    }
                }
            }
        });
    }

    private Response execute() {
        try {
            String userId = mSession.getUserId();
            JSONObject json = new JSONObject();
            switch (mType) {
            case TYPE_ME:
                String username = "fbuser" + userId.substring(userId.length() - 6);
                json.put("id", userId);
                json.put("username", username);
                json.put("name", username);
                break;
            case TYPE_STATUS_UPDATE:
                json.put("id", userId + "_" + sNextObjectId.incrementAndGet());
                break;
            default:
                long photoId = sNextObjectId.incrementAndGet();
                json.put("id", String.valueOf(photoId));
                json.put("post_id", userId + "_" + photoId);
                break;
            }
            return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
