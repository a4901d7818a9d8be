/*
 * Logs a user in on a background thread, then on the UI thread stores the returned user locally
 * and notifies a listener. doInBackground posts the credentials and parses the reply into
 * loginUser. It fills in a display name when the server gives none and registers the user id with
 * the XMPP manager. It returns 1, -1 or -2, and after dismissing the progress bar onPostExecute
 * dispatches that code to one of the private handlers.
 */
package com.velbetix.network.client;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velbetix.VelbetixApp;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.model.User;
import com.velbetix.stack.utils.Configuration;

public class AsyncLoginTask extends AsyncTask<String, Void, Integer> {
    LoginResultListener resultListener;
    private Context ctx;
    private User loginUser;
    String username;
    String password;
    long socialId;
    String lan;
    /**
     * Created lazily in onLoginSuccess, so it is built only once a login has succeeded, and reused
     * if that handler runs again on this instance.
     */
    UserProvider mUserProvider;
    int type;

    public interface LoginResultListener {
        void onResultLoginSuccess();

        void onResultLoginFail();

        void onResultLoginParamError();

        void onResultServerError();
    }

    public AsyncLoginTask(Context ctx, LoginResultListener resultListener, String username, String password,
                          long socialId, int type, String lan) {
        this.ctx = ctx;
        this.resultListener = resultListener;
        this.username = username;
        this.password = password;
        this.socialId = socialId;
        this.lan = lan;
        this.type = type;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String dataPkg = JsonPackager.pkgSignUpOrLoginPkg(username, password, socialId, type, VelbetixApplication.LANGUAGE);
        String result = VelbetixHttpClient.postJsonPkg(dataPkg, Configuration.url("http://demo.backend.example:90/userwebservice/login"));
        Log.e("login", "result:" + result);

        // -2 means no reply at all, which the listener sees as a server error rather than a failed
        // login.
        if (result == null) {
            return -2;
        }
        loginUser = JsonPkgParser.parseLoginResultPkg(result);
        // A null parse or a channel of 0 is a rejected login (-1); a null channel is accepted.
        if (loginUser == null || (loginUser.channel != null && loginUser.channel.trim().equals("0"))) {
            return -1;
        }
        // The caller's password is copied onto loginUser, which is later handed to updateUser with
        // it.
        loginUser.password = password;
        // A missing, blank or literal null display name falls back to the username up to its first
        // @, so name@host becomes name; a username without @ is used whole.
        if (loginUser.displayName == null || loginUser.displayName.trim().equals("")
                || loginUser.displayName.trim().equals("null")) {
            if (username.contains("@")) {
                loginUser.displayName = username.substring(0, username.indexOf("@"));
            } else {
                loginUser.displayName = username;
            }
        }
        // Registration runs here on the worker thread, before onPostExecute and before the user is
        // stored, and is skipped when no connection manager exists.
        if (VelbetixApp.mXmppConnectionMgr != null) {
            VelbetixApp.mXmppConnectionMgr.onRegister(loginUser.objectId);
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Dismissing first means the progress bar closes for every outcome.
        ProgressUtil.dismissProgressBar();
        switch (result) {
            case 1:
                onLoginSuccess();
                break;
            case -1:
                onLoginFail();
                break;
            case -2:
                onServerError();
                break;
            case 0:
                onLoginParamError();
                break;
        }

    }

    private void onLoginSuccess() {
        if (mUserProvider == null) {
            mUserProvider = new UserProvider(ctx);
        }

        Log.e("loginUser objid", loginUser.objectId);
        mUserProvider.updateUser(loginUser);
        resultListener.onResultLoginSuccess();
    }

    private void onLoginFail() {
        resultListener.onResultLoginFail();
    }

    private void onLoginParamError() {
        resultListener.onResultLoginParamError();
    }

    private void onServerError() {
        resultListener.onResultServerError();
    }
}
