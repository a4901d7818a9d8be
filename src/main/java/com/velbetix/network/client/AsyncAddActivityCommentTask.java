/*
 * Posts a new comment on an activity and returns the comment list the server replies with. All
 * comment fields are fixed at construction. doInBackground packs them with JsonPackager, posts the
 * JSON and parses the reply into listActivityComment, and onPostExecute picks onSuccess or onFail
 * from the status it returned.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.ui.model.ActivityComment;
import com.velbetix.stack.utils.Configuration;

import java.util.List;

public class AsyncAddActivityCommentTask extends AsyncTask<String, Void, Integer> {
    private OnAddActivityCommentResultListener listener;
    private String content;
    private String createdAt;
    private String fromUserId;
    private String fromUserName;
    private String fromUserProfilePicture;
    private String activityId;
    private List<ActivityComment> listActivityComment;

    public AsyncAddActivityCommentTask(String content, String createdAt, String fromUserId, String fromUserName,
                                       String fromUserProfilePicture, String activityId, OnAddActivityCommentResultListener listener) {
        this.content = content;
        this.createdAt = createdAt;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.fromUserProfilePicture = fromUserProfilePicture;
        this.activityId = activityId;
        this.listener = listener;
    }


    @Override
    protected Integer doInBackground(String... arg0) {
        // Argument order must match pkgAddCommentData's parameters; all six are Strings, so
        // swapping two still compiles.
        String pkg = JsonPackager.pkgAddCommentData(content, createdAt, fromUserId, fromUserName, fromUserProfilePicture, activityId);
        Log.e("AsyncAddActivityCommentTask", "pkg:"+pkg);
        String result = VelbetixHttpClient.postJsonPkg(pkg, Configuration.url("http://www.backend.example:8999/ActivityWebService/CommentActivity"));
        Log.e("result", "result:"+result);
        // Only a null reply or a literal [] is failure. The parsed list goes to onSuccess with no
        // null or size check, unlike the comment fetch task.
        if(result == null || result.equals("[]")){
            return 1;
        }
        listActivityComment = JsonPkgParser.parseActivityComment(result);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                listener.onSuccess(listActivityComment);
                break;
            case 1:
                listener.onFail();
                break;
        }
    }

    public interface OnAddActivityCommentResultListener {
        void onSuccess(List<ActivityComment> lists);

        void onFail();
    }
}
