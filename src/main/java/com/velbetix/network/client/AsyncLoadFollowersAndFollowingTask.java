/*
 * Fetches the users that a given user follows and hands the list to a listener. The status codes
 * are inverted compared with most tasks here: doInBackground returns 0 for failure and 1 for
 * success, and onPostExecute maps them accordingly. Only userObjectid shapes the request.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AsyncLoadFollowersAndFollowingTask extends AsyncTask<String, Void, Integer> {

    private LoadFollowersTaskResultListner listener;
    /**
     * list starts as an empty ArrayList and is replaced by the parser's result. onSuccess is
     * reached only when that result is non-null and non-empty.
     */
    List<User> list = new ArrayList<User>();
    private String userObjectid;
    private int section;
    private String teamids;
    private String leagealias;

    public interface LoadFollowersTaskResultListner {
        void onSuccess(List<User> list);

        void onFail();
    }

    public AsyncLoadFollowersAndFollowingTask(String userObjectid, String leagealias, String teamids, int section, LoadFollowersTaskResultListner listener) {
        this.userObjectid = userObjectid;
        this.listener = listener;
        this.section = section;
        this.leagealias = leagealias;
        this.teamids = teamids;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        String url = Configuration.url("http://www.backend.example:8999/UserWebService/GetFollowingUsers/") + userObjectid;
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        Log.e("AsyncLoadFollowersAndFollowingTask", "result:" + result);
        // A null reply, [] or a blank body, each compared after trimming, counts as failure before
        // any parsing is attempted.
        if (result == null || result.trim().equals("[]") || result.trim().equals("")) {
            return 0;
        }
        list = JsonPkgParser.parseGetFollowingResultPkg(result);
        if (list == null || list.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                listener.onFail();
                break;
            case 1:
                listener.onSuccess(list);
                break;
        }
    }
}
