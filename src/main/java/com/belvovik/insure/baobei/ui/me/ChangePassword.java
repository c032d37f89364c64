/*
 * Lets the user change their password. The back button and the system back key both return to
 * PersonalInfo. The save button reads the three fields, requires all of them to be non-empty and
 * the two new entries to match, then sends the old and new password through HttpManager. A loading
 * dialog covers the request from send until onFinished. Only a reply that JsonUtil.isSuccess
 * accepts shows the success toast and leaves the screen.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.xutils.common.Callback;

/**
 * 修改密码界面
 */
public class ChangePassword extends ActionBarActivity implements View.OnClickListener {

    /**
     * Bound once in initView; onClick reads their current text on every save tap.
     */
    private EditText oldPwd;
    private EditText newPwd;
    private EditText newPwdConfirm;

    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.change_password);

        initView();

    }

    private void initView(){
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.me_info_change_pwd);

        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        oldPwd = (EditText) findViewById(R.id.edit_old_pwd);
        newPwd = (EditText) findViewById(R.id.edit_new_pwd);
        newPwdConfirm = (EditText) findViewById(R.id.edit_new_pwd_confirm);

        Button save = (Button) findViewById(R.id.btn_confirm);
        save.setOnClickListener(this);

        // Built once and reused for each request; modifyUserPwd shows it and the callback's
        // onFinished hides it.
        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the save button are given this listener, so any other id
        // reaching here is the save button.
        if(R.id.btn_back == v.getId() ) {
            ActivitySwitch.backActivity(ChangePassword.this,PersonalInfo.class);
        }else {
            String oldpwdStr = oldPwd.getText().toString();
            String newPwdStr = newPwd.getText().toString();
            String newPwdConfirmStr = newPwdConfirm.getText().toString();

            // If any field is empty, the tap does nothing and shows no message.
            if(oldpwdStr.length() >= 1 && newPwdStr.length() >= 1 && newPwdConfirmStr.length() >= 1) {
                // The comparison is exact: a new password of "abc1" and a confirm of "abc1 "
                // differ by the trailing space, so only the mismatch toast is raised.
                if(!newPwdStr.equals(newPwdConfirmStr) ) {
                    ToastUtil.shortShow(R.string.alert_pwd_different);
                } else{
                    // The confirm value is passed; at this point it equals the new password.
                    modifyUserPwd(oldpwdStr,newPwdConfirmStr);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(ChangePassword.this,PersonalInfo.class);
    }

    /**
     * 修改用户密码
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    private void modifyUserPwd(String oldPwd,String newPwd) {
        progressDialog.show();

        HttpManager.getInstance().modifyUserPwd(oldPwd, newPwd, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply not judged successful shows nothing here and keeps the user on this
                // screen with the fields intact.
                if(JsonUtil.isSuccess(result)){
                    ToastUtil.shortShow(R.string.alert_change_pwd_success);
                    ActivitySwitch.backActivity(ChangePassword.this,PersonalInfo.class);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error alike, so the dialog is hidden on both paths.
                progressDialog.dismiss();
            }
        });
    }
}
