/*
 * Loads one page of timeline entries related to a match for a given user and passes them, with the
 * caller's refresh flag, to a listener. The constructor stores the query values and the flag.
 * doInBackground builds the request, parses the reply into the list field and returns a status,
 * and onPostExecute on the UI thread chooses the callback from that status.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;

import com.velbetix.ui.model.UserActivity;
import com.velbetix.stack.utils.Configuration;

import java.util.List;

public class AsyncGetMatchRalatedTimelineTask extends AsyncTask<String, Void, Integer> {
    private int pageIndex;
    private String scheduleId;
    private GetMatchRalatedTimelineResultListener mGetMatchRalatedTimelineResultListener;
    private String userid;
    private List<UserActivity> list;
    /**
     * isRefresh plays no part in the request and is only echoed back through onSuccess.
     */
    private boolean isRefresh;

    public AsyncGetMatchRalatedTimelineTask(String scheduleId, String userid,
                                            int pageIndex, GetMatchRalatedTimelineResultListener mGetMatchRalatedTimelineResultListener,
                                            boolean isRefresh) {
        this.scheduleId = scheduleId;
        this.userid = userid;
        this.isRefresh = isRefresh;
        this.pageIndex = pageIndex;
        this.mGetMatchRalatedTimelineResultListener = mGetMatchRalatedTimelineResultListener;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        // GetMatchRalatedTimeline/{userId},{page},{scheduleId}
        String url = Configuration.url("http://www.backend.example:8999/ActivityWebService/GetMatchRalatedTimeline/") + userid + "," + pageIndex + "," + scheduleId;
        // The request joins userid, pageIndex and scheduleId with commas in that order, so userid
        // u1, page 0 and schedule s9 give a tail of u1,0,s9; a null value is appended as the text
        // null.
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        // Only a null or blank reply fails; any other body, even an empty JSON array, goes to the
        // parser and then to onSuccess.
        if (result == null || result.trim().equals("")) {
            return 1;
        }
        list = JsonPkgParser.parseGetUserActivityResult(result);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                mGetMatchRalatedTimelineResultListener.onSuccess(list, isRefresh);
                break;
            case 1:
                mGetMatchRalatedTimelineResultListener.onFail();
                break;
        }
    }

    public interface GetMatchRalatedTimelineResultListener {
        void onSuccess(List<UserActivity> list, boolean isRefresh);

        void onFail();
    }
}
