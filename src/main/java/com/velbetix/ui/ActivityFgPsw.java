/*
 * Lets a user ask the server to reset a forgotten password by entering an e-mail address. A submit
 * click checks the field, shows the shared progress dialog and starts AsyncRestPasswordTask. The
 * task's listener closes the dialog in both outcomes: it finishes the screen on success and stays
 * on the form on failure, so the address can be corrected.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.network.client.AsyncRestPasswordTask;
import com.velbetix.stack.utils.ProgressUtil;

/**
 * 忘记密码：输入注册邮箱，请服务器重置密码
 */
public class ActivityFgPsw extends Activity {

    private static final String TAG = ActivityFgPsw.class.getSimpleName();

    private EditText edit_email;

    /**
     * Starts the screen with an explicit Intent that carries no extras.
     */
    public static void launche(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, ActivityFgPsw.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fgpsw);

        edit_email = (EditText) findViewById(R.id.activity_fgpsw_email);
        findViewById(R.id.activity_fgpsw_submit).setOnClickListener(mOnClickListener);
        findViewById(R.id.activity_fgpsw_back).setOnClickListener(mOnClickListener);
    }

    /**
     * Created with the instance, before onCreate runs, so it is ready when the buttons are bound;
     * clicks from any other view fall through the switch and do nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.activity_fgpsw_submit:
                onSubmit();
                break;
            case R.id.activity_fgpsw_back:
                finish();
                break;
            }
        }
    };

    /**
     * Only the e-mail is known here, so the old and new password fields go out empty.
     */
    private void onSubmit() {
        // Surrounding spaces are dropped, so an address of only spaces counts as empty and no
        // request is sent.
        String email = edit_email.getText().toString().trim();
        if (email.equals("")) {
            Toast.makeText(this, "请输入注册邮箱", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown before the task starts, so every callback below must dismiss it.
        ProgressUtil.showProgressBar(this, "", "提交中，请稍等..");
        new AsyncRestPasswordTask(email, "", "", mOnRestPasswordResultListener).execute();
    }

    AsyncRestPasswordTask.OnRestPasswordResultListener mOnRestPasswordResultListener = new AsyncRestPasswordTask.OnRestPasswordResultListener() {

        @Override
        public void onSuccess() {
            ProgressUtil.dismissProgressBar();
            Toast.makeText(ActivityFgPsw.this, "重置密码的邮件已发送，请查收邮箱",
                    Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onFail() {
            ProgressUtil.dismissProgressBar();
            Toast.makeText(ActivityFgPsw.this, "重置密码失败，请检查邮箱后重试",
                    Toast.LENGTH_LONG).show();
        }
    };
}
