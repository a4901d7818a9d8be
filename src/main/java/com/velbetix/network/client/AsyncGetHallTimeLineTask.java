/*
 * Fetches one page of the hall timeline, optionally narrowed to one match, and reports it along
 * with whether the load was a refresh. isRefresh plays no part in the request. It is only carried
 * through to onSuccess so the caller can tell a reload from an appended page.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.ui.model.UserActivity;

import java.util.List;

public class AsyncGetHallTimeLineTask extends AsyncTask<String, Void, Integer> {
    /**
     * Page size is always 20; only pageIndex comes from the caller.
     */
    private int pageIndex, pageSize = 20;
    private ResultListener mResultListener;
    private List<UserActivity> list;
    private boolean isRefresh;
    String scheduleId;

    public AsyncGetHallTimeLineTask(String scheduleId, int pageIndex,
                                    ResultListener mResultListener, boolean isRefresh) {
        this.scheduleId = scheduleId;
        this.isRefresh = isRefresh;
        this.pageIndex = pageIndex;
        this.mResultListener = mResultListener;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        String url = VelbetixHttpClient.URL_GetHallActivity + pageIndex + "," + pageSize;
        // With scheduleId s9 and page 2 the tail after URL_GetHallActivity is 2,20,match,s9; a
        // null scheduleId leaves just 2,20.
        if (scheduleId != null) {
            url += ",match," + scheduleId;
        }
        Log.e("SportsApp", "AsyncGetHallTimeLineTask:url:" + url);
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        // Only a null or blank reply fails; any other text, including [], is parsed and reported
        // as success.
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
                mResultListener.onSuccess(list, isRefresh);
                break;
            case 1:
                mResultListener.onFail();
                break;
        }
    }

    public interface ResultListener {
        void onSuccess(List<UserActivity> list, boolean isRefresh);

        void onFail();
    }
}
