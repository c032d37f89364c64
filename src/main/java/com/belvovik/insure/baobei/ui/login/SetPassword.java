/*
 * Collects a new password twice and submits it either as a new account registration or as a
 * password reset, chosen by the intent_type extra the previous screen passed in. onCreate reads
 * phoneNum, intent_type and device_id from the starting intent. The confirm tap checks that both
 * entries match, shows the progress dialog and calls registerUser or resetPassword. On success,
 * either request opens Login and finishes this screen, and onFinished dismisses the dialog in
 * every case.
 */
package com.belvovik.insure.baobei.ui.login;

import android.app.Dialog;
import android.content.Intent;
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
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.xutils.common.Callback;

public class SetPassword extends ActionBarActivity implements View.OnClickListener{

    private EditText editPwd, editPwdConfirm;
    private Button confirm;
    private Dialog progressDialog;

    private int intentType;
    private String phoneNum, verifyCode;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.set_password);
        initView();

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        // A missing intent_type defaults to 0, the registration branch; ResetPassword sends 1.
        intentType = intent.getIntExtra("intent_type", 0);
        deviceId = intent.getStringExtra("device_id");
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.set_password_title_text);
        final ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);

        editPwd = (EditText) findViewById(R.id.edit_pwd);
        editPwdConfirm = (EditText) findViewById(R.id.edit_pwd_confirm);
        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, BindDevice.class);
                break;

            case R.id.btn_confirm:
                String pwd = editPwd.getText().toString();
                // Only equality is checked, so two empty fields pass and are sent as they are.
                if (!pwd.equals(editPwdConfirm.getText().toString())) {
                    ToastUtil.shortShow(R.string.alert_pwd_different);
                    return;
                }
                // Values other than 0 and 1 neither show the dialog nor send anything.
                if (0 == intentType) {
                    // 注册
                    progressDialog.show();
                    registerUser();
                } else if (1 == intentType) {
                    // 重置密码
                    progressDialog.show();
                    resetPassword();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this also routes to BindDevice, the same target as the
        // on-screen back button.
        ActivitySwitch.backActivity(this, BindDevice.class);
    }

    //注册用户
    private void registerUser() {
        // Ids longer than 12 characters lose only their first character, so a 13-character id
        // becomes 12 but a 14-character one becomes 13.
        if (deviceId.length() > 12) {
            deviceId = deviceId.substring(1);

        }
        // The confirmation field is sent; it equals editPwd because onClick has already compared
        // the two.
        HttpManager.getInstance().registUser(phoneNum, editPwdConfirm.getText().toString(), deviceId,  new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    // The phone number is stored locally only after a successful registration,
                    // before Login is opened.
                    MySharedPreferences.getInstance().saveMobileNo(phoneNum);
                    ActivitySwitch.startActivity(SetPassword.this, Login.class);
                    finish();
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
                progressDialog.dismiss();
            }
        });
    }

    //重置密码
    private void resetPassword() {
        HttpManager.getInstance().resetUserPwd(phoneNum, editPwd.getText().toString(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A failed status keeps the user on this screen with no message; only onFinished
                // runs, to hide the dialog.
                if (JsonUtil.isSuccess(result)) {
                    ActivitySwitch.startActivity(SetPassword.this, Login.class);
                    finish();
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
                progressDialog.dismiss();
            }
        });
    }
}
