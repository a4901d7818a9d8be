/*
 * Runs an email login screen. The login tap trims both fields and checks them locally; a failure
 * shakes the input block. If the device is offline it shows a toast instead; otherwise it posts
 * message 0 to the handler, whose onUserLogin shows a progress dialog and starts an
 * AsyncLoginTask. The task's listener closes the dialog and then either shows a failure toast or
 * asks the host activity to go to the main screen. The back button relies on heightDiff, which a
 * global layout listener keeps current. The host activity must implement OnFragmentSelectListener,
 * and onAttach casts it to that type.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.ui.WelcomeActivity;
import com.velbetix.network.client.AsyncLoginTask;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.ActivityFgPsw;

public class LoginEmailFragment extends Fragment {

    /**
     * Set in onAttach and used both for back navigation and after a successful login.
     */
    OnFragmentSelectListener mCallback;
    Animation shakeAnimation;
    String username;
    String password;
    /**
     * socialId is never set in this class and type stays at 0, so the login task always receives 0
     * for both.
     */
    long socialId;
    /**
     * Root view height minus the visible window frame height, refreshed on every global layout
     * pass.
     */
    int heightDiff = 0;
    int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.login_emali, container, false);


        final Button select_btn = (Button) v
                .findViewById(R.id.btn_welcome_back);


        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Rect r = new Rect();
                v.getWindowVisibleDisplayFrame(r);
                // For example, a 1920-pixel root with a visible frame from top 75 to bottom 1100
                // gives 1920 - 1025 = 895, well above the 100 the back button checks for.
                heightDiff = v.getRootView().getHeight() - (r.bottom - r.top);

            }
        });


        select_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A large height difference means the soft keyboard is showing
                if (heightDiff > 100) {
                    // While the keyboard is up, the first tap only hides it, and a later tap
                    // navigates back.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    mCallback.onFragmentSelected(WelcomeActivity.BACK_LAST_FRAGMENT);
                    // Removing the listener stops repeated taps from sending the back request more
                    // than once.
                    select_btn.setOnClickListener(null);
                }

            }
        });

        ImageView btn_login = (ImageView) v
                .findViewById(R.id.btn_email_login);

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both values are trimmed, so surrounding spaces do not count toward the
                // six-character minimum.
                username = ((EditText) v.findViewById(R.id.et_email_name)).getText().toString().trim();
                password = ((EditText) v.findViewById(R.id.et_email_pd)).getText().toString().trim();

                if (username.length() < 6 || password.length() < 6) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    RelativeLayout re_email_input = (RelativeLayout) v.findViewById(R.id.re_email_input);
                    re_email_input.startAnimation(shakeAnimation);
                } else if (!username.matches("^([a-zA-Z0-9_\\-\\.+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")) {
                    // Reached when the email does not match the pattern. The pattern needs a local
                    // part of letters, digits, _ - . or +, then '@', then either three bracketed
                    // numeric octets or dotted host labels, and it must end in two or more letters
                    // or in one to three digits, with an optional ']'.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    RelativeLayout re_email_input = (RelativeLayout) v.findViewById(R.id.re_email_input);
                    Toast.makeText(getActivity(), getString(R.string.toast_login_paswcheck), Toast.LENGTH_SHORT).show();
                    re_email_input.startAnimation(shakeAnimation);
                } else if (!NetworkUtil.isNetWorkConnected()) {
                    Toast.makeText(getActivity(), R.string.toast_network_disconnect, Toast.LENGTH_SHORT).show();
                } else {
                    // The login is not run inside the click. It is posted to the handler and runs
                    // on a later pass of the handler's looper.
                    handler.sendEmptyMessage(0);
                }
            }
        });


        TextView fgpsw = (TextView) v.findViewById(R.id.fgpsw);
        fgpsw.setOnClickListener(mOnClickListener);

        return v;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the forgot-password text is wired to this listener.
            switch (v.getId()) {
                case R.id.fgpsw:
                    ActivityFgPsw.launche(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message 0 is the only code this handler acts on, and it triggers the login.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onUserLogin();
                    break;
                default:
                    break;
            }
        }

    };

    private void onUserLogin() {
        ProgressUtil.showProgressBar(getActivity(), getString(R.string.title_progress), getString(R.string.msg_progress));
        // The credentials are the fields the login click filled just before it posted the message,
        // and the language comes from an application-wide static.
        new AsyncLoginTask(getActivity(), mLoginResultListener, username, password, socialId, type, VelbetixApplication.LANGUAGE).execute();
    }


    AsyncLoginTask.LoginResultListener mLoginResultListener = new AsyncLoginTask.LoginResultListener() {
        @Override
        public void onResultLoginFail() {
            // Every result closes the progress dialog before doing anything else.
            ProgressUtil.dismissProgressBar();
            // a login that fails after the screen was left (e.g. rotated) has no screen to tell
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), getString(R.string.toast_login_fail), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResultLoginSuccess() {
            ProgressUtil.dismissProgressBar();
            // On success, navigation goes to the host through mCallback; this fragment does not
            // start the next screen itself.
            mCallback.onFragmentSelected(WelcomeActivity.MAIN_ACTIVITY);

        }

        @Override
        public void onResultLoginParamError() {
            ProgressUtil.dismissProgressBar();
            if (getActivity() == null) return;
            // Parameter errors and server errors show the same toast as an ordinary failure.
            Toast.makeText(getActivity(), getString(R.string.toast_login_fail), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onResultServerError() {
            ProgressUtil.dismissProgressBar();
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), getString(R.string.toast_login_fail), Toast.LENGTH_LONG).show();

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host does not implement the interface, the cast fails and is rethrown with
            // the host's description in the message.
            mCallback = (OnFragmentSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

}
