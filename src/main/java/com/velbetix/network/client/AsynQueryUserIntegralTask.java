/*
 * Asks the credit service for a user's point balance and reports it as an int. doInBackground
 * parses the reply into the integral field, and onPostExecute reads that field on the UI thread
 * only when the status is 0.
 */
package com.velbetix.network.client;

import android.os.AsyncTask;
import android.util.Log;
import com.velbetix.stack.utils.Configuration;

public class AsynQueryUserIntegralTask extends AsyncTask<String, Void, Integer> {
    private OnQueryUserIntegralResultListener mOnQueryUserIntegralResultListener;
    private String userid;
    public AsynQueryUserIntegralTask(String userid, OnQueryUserIntegralResultListener mOnQueryUserIntegralResultListener){
        this.userid = userid;
        this.mOnQueryUserIntegralResultListener = mOnQueryUserIntegralResultListener;
    }
    private int integral;

    @Override
    protected Integer doInBackground(String... params) {
        String url = Configuration.url("http://www.backend.example:8999/CreditWebService/Query/") + userid;
        String result = VelbetixHttpClient.getDataFromUrl(null, url);
        Log.e("AsynQueryUserIntegralTask", "result:"+result);
        // A null reply or the literal body -2 means failure. Any other body is expected to be a
        // plain decimal integer, so a reply of 120 is turned by Integer.valueOf into an integral
        // of 120.
        if(result == null || result.equals("-2")){
            return 1;
        }
        integral = Integer.valueOf(result);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        switch (result) {
            case 0:
                mOnQueryUserIntegralResultListener.onSuccess(integral);
                break;
            case 1:
                mOnQueryUserIntegralResultListener.onFail();
                break;
        }
    }


    public interface OnQueryUserIntegralResultListener{
        void onSuccess(int integral);
        void onFail();
    }
}
