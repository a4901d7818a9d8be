/*
 * Loads one page of activities posted by a given user and hands the list to a listener.
 * doInBackground composes the paged query, keeps the parsed result in the list field and returns 0
 * for success or 1 for failure. onPostExecute runs on the UI thread and maps that code to the
 * listener's two callbacks.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.ui.model.UserActivity;

import java.util.List;

public class AsynGetUserActivityTask extends AsyncTask<String, Void, Integer> {

    private OnGetUserActivityResultListener mOnGetUserActivityResultListener;
    private String userid;
    private int pageindex;
    private String timestamp;
    private List<UserActivity> list;
    public AsynGetUserActivityTask(String userid, int pageindex,String timestamp, OnGetUserActivityResultListener mOnGetUserActivityResultListener){
        this.userid = userid;
        this.pageindex = pageindex;
        this.timestamp = timestamp;
        this.mOnGetUserActivityResultListener = mOnGetUserActivityResultListener;
    }


    @Override
    protected Integer doInBackground(String... params) {
        // Page size is fixed at 20 and the relation type at from_userid, so for pageindex 3 and
        // userid u7 the tail appended to URL_GetHallActivity is 3,20,from_userid,u7.
        StringBuilder builder = new StringBuilder();
        // GetHallActivity/{pageindex},{size},{relationtype},{relationids}
        builder.append(VelbetixHttpClient.URL_GetHallActivity).append(pageindex).append(",")
               .append(20).append(",").append("from_userid").append(",").append(userid);
        String url = builder.toString();
        Log.e("url", "url:"+url);
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        Log.e("AsynGetUserActivityTask", "result:"+result);

        // Only null or a literal [] body fails; whatever parseGetUserActivityResult returns for
        // any other body is passed to onSuccess unchecked.
        if(result != null && !result.equals("[]")){
            list = JsonPkgParser.parseGetUserActivityResult(result);
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch(result){
            case 0:
                mOnGetUserActivityResultListener.onSuccess(list);
                break;
            case 1:
                mOnGetUserActivityResultListener.onFail();
                break;
        }
    }

    public interface OnGetUserActivityResultListener{
        void onSuccess(List<UserActivity> list);
        void onFail();
    }

}
