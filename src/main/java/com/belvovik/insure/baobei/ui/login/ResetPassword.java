/*
 * Drives the first step of a password reset: the user enters a phone number, asks the server to
 * send a verification code, then submits the code to move on to SetPassword. A tap on the code
 * button first validates the number with checkMobileNo and, if the number is accepted, chains
 * straight into getMbValidCode. The loading dialog shown by the first call is dismissed only when
 * the second call finishes or either call fails. Once a code is sent, a Timer counts
 * VERIFYCODETIME down once per second on its own thread and posts each tick to mHandler, which
 * updates the button and finally re-enables it on the main thread.
 */
package com.belvovik.insure.baobei.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText phoneNum, verifyCode;
    private Button btnVerify;
    private Timer timer;
    /**
     * Seconds left before another code can be requested; the timer thread decrements it, and
     * mHandler reads it and resets it to 90.
     */
    private int VERIFYCODETIME = 90;
    private Dialog loadDialog;

    private String deviceId;

    //倒数计数器
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created without a Looper argument, so it runs on the thread that
            // built the activity, the main thread; that lets it touch btnVerify while the counter
            // itself changes on the Timer thread.
            switch (msg.what) {
                case 0:
                    btnVerify.setText(String.valueOf(VERIFYCODETIME));
                    // The count is shown first and then replaced in the same call once it drops
                    // below zero, so -1 never stays on screen. Starting from 90, the tick at about
                    // 90 seconds makes it -1, stops the timer and restores the button's label,
                    // colour and enabled state.
                    if (VERIFYCODETIME < 0) {
                        timer.cancel();
                        VERIFYCODETIME = 90;
                        btnVerify.setEnabled(true);
                        btnVerify.setText(R.string.get_message);
                        btnVerify.setTextColor(getResources().getColor(R.color.colorBlue));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.reset_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the activity is gone; timer is still null if no code was ever
        // sent.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        final Button next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(this);
        final ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.reset_password);

        phoneNum = (EditText) findViewById(R.id.phone_num);
        btnVerify = (Button) findViewById(R.id.btn_get_verify);
        btnVerify.setOnClickListener(this);
        verifyCode = (EditText) findViewById(R.id.edit_verifycode);

        loadDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, Login.class);
                break;

            case R.id.btn_get_verify:
                String phone = phoneNum.getText().toString();
                // Only an empty number is rejected here; any other check of the number is left to
                // the server in checkPhoneNum.
                if (phone.length() < 1) {
                    ToastUtil.shortShow(R.string.alert_input_phone);
                    return;
                }

                checkPhoneNum();
                break;

            case R.id.btn_next:
                checkVerifyCode();
                break;

            default:
                break;
        }
    }

    //检查手机号码的合法性
    private void checkPhoneNum() {
        // On the success path this dialog stays up through getVerifyCode, which is why onFinished
        // below does nothing.
        loadDialog.show();

        HttpManager.getInstance().checkMobileNo(phoneNum.getText().toString(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int statusCode = JsonUtil.getStatusCode(result);
                // Status 0 or 9085 lets the flow go on to request a code; any other status shows
                // the matching error text and ends the flow.
                if (0 == statusCode || 9085 == statusCode) {
                    // 手机号码合法，获取验证码
                    getVerifyCode();
                } else {
                    loadDialog.dismiss();
                    ToastUtil.shortShow(JsonUtil.getErrorInfo(statusCode));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadDialog.dismiss();
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 获取手机验证码
    private void getVerifyCode() {
        HttpManager.getInstance().getMbValidCode(phoneNum.getText().toString(), "1", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The button is greyed and disabled and the countdown started only on success;
                // otherwise the button stays usable and no message is shown.
                if (JsonUtil.isSuccess(result)) {
                    btnVerify.setTextColor(getResources().getColor(R.color.light_gray_text_color));
                    startVerifyTimer();
                    btnVerify.setEnabled(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadDialog.dismiss();
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened in checkPhoneNum, whatever the outcome.
                loadDialog.dismiss();
            }
        });
    }

    //检查验证码
    private void checkVerifyCode() {
        String verify = verifyCode.getText().toString();
        final String phoneNumber = phoneNum.getText().toString();
        // Both fields must be non-empty before the server is asked to check the code.
        if (verify.length() < 1 || phoneNumber.length() < 1) {
            ToastUtil.shortShow(R.string.alert_input_phone_verify);
            return;
        }

        loadDialog.show();
        HttpManager.getInstance().checkMbValidCode(phoneNumber, "1", verify, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The phone number was captured as a final local at tap time, so edits made while
                // the request is in flight do not change what is passed on; intent_type 1 selects
                // the reset branch in SetPassword.
                if (JsonUtil.isSuccess(result)) {
                    Intent intent = new Intent(ResetPassword.this, SetPassword.class);
                    //手机号
                    intent.putExtra("phoneNum", phoneNumber);
                    //重置密码
                    intent.putExtra("intent_type", 1);
                    ActivitySwitch.startActivity(ResetPassword.this, intent);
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
                loadDialog.dismiss();
            }
        });
    }

    //开始验证码时间计时器
    private void startVerifyTimer() {
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms make the first tick fire at once, so the button
        // shows 89 almost immediately.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                VERIFYCODETIME--;
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
            }
        }, 0, 1000);
    }
}
