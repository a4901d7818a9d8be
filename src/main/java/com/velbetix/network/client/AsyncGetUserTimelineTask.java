/*
 * Fetches one page of a timeline and delivers it as a UserTimeLine object. doInBackground picks
 * one of two service requests from userObjectId, builds a comma-separated path and parses the
 * reply with parseGetUserTimeLine. onPostExecute then calls onSuccess with the parsed object and
 * the refresh flag, or onFail. The task never changes the refresh flag or the timestamp; it only
 * carries or forwards them.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.ui.model.UserTimeLine;
import com.velbetix.stack.utils.Configuration;

public class AsyncGetUserTimelineTask extends AsyncTask<String, Void, Integer> {
    private String userObjectId;
    private int pageIndex;
    /**
     * timestamp is public and is read only when doInBackground builds the request, so a change
     * made before execute still takes effect.
     */
    public String timestamp;
    private GetUserTimelineResultListener mGetUserTimelineResultListener;
    private UserTimeLine mUserTimeLine;
    private boolean isResfresh;
    private String leageAlias;
    private String teamIds;
    private String language;

    public AsyncGetUserTimelineTask(String leageAlias, String teamIds, String userObjectId,
                                    int pageIndex, String timestamp, String language, boolean isResfresh,
                                    GetUserTimelineResultListener mGetUserTimelineResultListener) {
        this.userObjectId = userObjectId;
        this.pageIndex = pageIndex;
        this.timestamp = timestamp;
        this.isResfresh = isResfresh;
        this.mGetUserTimelineResultListener = mGetUserTimelineResultListener;
        this.leageAlias = leageAlias;
        this.teamIds = teamIds;
        this.language = language;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        // 分页获取发出的，最新活动，n页
        String url;
        StringBuffer buffer = new StringBuffer();
        // userObjectId 0 selects the GetActivity request, which also sends the league alias. Any
        // other id, including null because the constant is on the left, selects the user timeline
        // request.
        if ("0".equals(userObjectId)) {
            // GetActivity/{leageAlias},{teamIds},{userid},{page},{timestamp},{language}
            buffer.append(Configuration.url("http://www.backend.example:8999/ActivityWebService/GetActivity/"));
            buffer.append(leageAlias).append(",").append(teamIds).append(",").append(userObjectId).append(",");
            buffer.append(pageIndex).append(",");
            buffer.append(timestamp).append(",").append(language);
            url = buffer.toString();
        } else {
            // GetUserTimeline/{userid},{page},{timestamp},{teamIds},{language}
            buffer.append(Configuration.url("http://www.backend.example:8999/activitywebservice/GetUserTimeline/"));
            // This branch sends timestamp before teamIds and no league alias, so user u1, page 2,
            // timestamp t, teams 5 and language en give the tail u1,2,t,5,en.
            buffer.append(userObjectId).append(",");
            buffer.append(pageIndex).append(",");
            buffer.append(timestamp).append(",");
            buffer.append(teamIds).append(",").append(language);
            url = buffer.toString();
        }
        Log.e("url", "url:" + url);
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        // A null or blank reply is failure; otherwise whatever the parser returns is reported as
        // success without a null check.
        if (result == null || result.trim().equals("")) {
            return 1;
        }
        mUserTimeLine = JsonPkgParser.parseGetUserTimeLine(result);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                mGetUserTimelineResultListener.onSuccess(mUserTimeLine, isResfresh);
                break;
            case 1:
                mGetUserTimelineResultListener.onFail();
                break;
        }
    }

    public interface GetUserTimelineResultListener {
        void onSuccess(UserTimeLine mUserTimeLine, boolean isResfresh);

        void onFail();
    }
}
