/*
 * Changes a user's password by posting the username with the old and new password, then reports
 * success or failure to a listener. doInBackground returns 1 only when the trimmed reply is
 * exactly 1, and onPostExecute turns 1 into onSuccess and 0 into onFail on the UI thread.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import com.velbetix.stack.utils.Configuration;

public class AsyncRestPasswordTask extends AsyncTask<String, Void, Integer> {
    private OnRestPasswordResultListener mOnRestPasswordResultListener;
    private String username, oldPsw, newPsw;

    public AsyncRestPasswordTask(String username, String oldPsw, String newPsw, OnRestPasswordResultListener mOnRestPasswordResultListener) {
        this.username = username;
        this.oldPsw = oldPsw;
        this.newPsw = newPsw;
        this.mOnRestPasswordResultListener = mOnRestPasswordResultListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String dataPkg = JsonPackager.pkgResetPswData(username, oldPsw, newPsw);
        String result = VelbetixHttpClient.postJsonPkg(dataPkg, Configuration.url("http://www.backend.example:8999/UserWebService/ResetPassword"));
        // Any other reply, including null or a body such as 0 or 2, ends in onFail.
        if (result != null && result.toLowerCase().trim().equals("1")) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                mOnRestPasswordResultListener.onFail();
                break;
            case 1:
                mOnRestPasswordResultListener.onSuccess();
                break;
        }
    }

    public interface OnRestPasswordResultListener {
        void onSuccess();

        void onFail();
    }
}
