/*
 * Sends one relation action from one user to another and reports the outcome to a listener,
 * passing the caller's list position back on success. Status codes here are 0 for success and 1
 * for failure, the reverse of the follower task.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;
import com.velbetix.stack.utils.Configuration;

public class FriendShipActionTask extends AsyncTask<String, Void, Integer> {

    private DeleteFriendShipResultListener listener;
    private String fromUserId, toUserId, aciton;
    /**
     * pos is never sent; it is only returned through onSuccess.
     */
    private int pos;

    public interface DeleteFriendShipResultListener {
        public void onSuccess(int pos);

        public void onFail();
    }

    public FriendShipActionTask(int pos, String fromUserId, String toUserId, String aciton, DeleteFriendShipResultListener listener) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.aciton = aciton;
        this.pos = pos;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // RelationChange/{fromuserid},{touserid},{relationaction}
        StringBuilder builder = new StringBuilder();
        // The action string is appended as given after the two ids, so from a1 to b2 with action x
        // the tail is a1,b2,x.
        builder.append(Configuration.url("http://www.backend.example:8999/UserWebService/RelationChange/")).append(fromUserId).append(",").append(toUserId).append(",")
                .append(aciton);
        String url = builder.toString();
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        Log.e("DeleteFriendShipActionTask", "result:" + result);
        // Only a trimmed reply of exactly 1 is success; null or any other body reports onFail.
        if (result != null && result.trim().equals("1")) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                listener.onSuccess(pos);
                break;
            case 1:
                listener.onFail();
                break;
        }
    }


}
