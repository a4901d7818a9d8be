/*
 * Fetches the comments of one activity on a background thread and reports them to a listener on
 * the UI thread. The constructor fixes the activity id. doInBackground builds the request from
 * that id, parses the reply into listActivityComment and returns 0 or 1, and onPostExecute turns
 * that code into onSuccess or onFail.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;

import com.velbetix.ui.model.ActivityComment;
import com.velbetix.stack.utils.Configuration;

import java.util.List;

public class AsynGetActivityCommentTask extends AsyncTask<String, Void, Integer> {

    private OnGetActivityCommentResultListener listener;
    private List<ActivityComment> listActivityComment;
    private String activityId;

    public interface OnGetActivityCommentResultListener {
        void onSuccess(List<ActivityComment> lists);

        void onFail();
    }

    public AsynGetActivityCommentTask(OnGetActivityCommentResultListener listener, String activityId) {
        this.activityId = activityId;
        this.listener = listener;
    }


    @Override
    protected Integer doInBackground(String... params) {
        // The id is appended as the last path segment exactly as given.
        String url = Configuration.url("http://www.backend.example:8999/ActivityWebService/GetActivityComment/") + activityId;
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        if (result == null) {
            return 1;
        }
        listActivityComment = JsonPkgParser.parseActivityComment(result);
        // An empty parsed list counts as failure, so onSuccess never receives null or an empty
        // list.
        if (listActivityComment == null || listActivityComment.size() == 0) {
            return 1;
        }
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

}
