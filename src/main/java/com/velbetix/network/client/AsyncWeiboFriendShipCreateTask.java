/*
 * Asks WeiboClient to create a friendship with the caller's access token and reports the boolean
 * outcome through WeiboClient's listener type. The client is built in the constructor and used
 * once in doInBackground. onPostExecute turns the 1 or 0 that doInBackground returns into
 * onSuccess or onFail.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;

public class AsyncWeiboFriendShipCreateTask extends AsyncTask<String, Void, Integer> {

    private WeiboClient.OnFriendshipCreateResultListemer mOnFriendshipCreateResultListemer;
    private String token;
    private WeiboClient mWeiboClient;

    public AsyncWeiboFriendShipCreateTask(String token, WeiboClient.OnFriendshipCreateResultListemer mOnFriendshipCreateResultListemer) {
        this.token = token;
        this.mOnFriendshipCreateResultListemer = mOnFriendshipCreateResultListemer;
        mWeiboClient = new WeiboClient();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Only the token comes from the caller; the other two arguments are fixed.
        boolean isSuccess = mWeiboClient.friendShipCreate(token, "1234567890", "Example-Account");
        if (isSuccess) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                mOnFriendshipCreateResultListemer.onFail();
                break;
            case 1:
                mOnFriendshipCreateResultListemer.onSuccess();
                break;
        }
    }

}
