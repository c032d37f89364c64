/*
 * Screen with a single checkbox that controls whether the user receives push messages. The box
 * first shows the value stored in MySharedPreferences (1 means on). getMsgOperateRecord then
 * fetches the server's openFlag, stores it and shows it. When the user toggles the box,
 * msgReceiveOperateRecord sends "1" or "0", stores the value on success and restores the box from
 * the stored value on failure. The back icon and the system back key both call
 * ActivitySwitch.backActivity with MainActivity.
 */
package com.belvovik.insure.baobei.ui.message;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 消息接收设置
 */
public class MessageSetting extends AppCompatActivity {

    /**
     * Its checked state matches the stored setting, except while a change request is waiting for a
     * reply.
     */
    private CheckBox startMessage;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.message_setting);

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.message_setting_title);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitch.backActivity(MessageSetting.this, MainActivity.class);
            }
        });

        startMessage = (CheckBox) findViewById(R.id.switch_message);
        // Any stored value other than 1 leaves the box as the layout inflated it.
        if (MySharedPreferences.getInstance().getMessageSetting() == 1) {
            startMessage.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the stored state
        // sends no request. Later it sends only a state that differs from the stored value, so
        // the server's flag and a revert to the stored value send nothing.
        startMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, with 1 stored, unchecking gives 0 != 1, so "0" is sent; checking it
                // again before any save gives 1 == 1, and nothing is sent.
                if ((isChecked ? 1 : 0) == MySharedPreferences.getInstance().getMessageSetting()) {
                    return;
                }
                if (isChecked) {
                    msgReceiveOperateRecord("1");
                } else {
                    msgReceiveOperateRecord("0");
                }
            }
        });

        // Must exist before the listener can send a change, which shows this dialog.
        progressDialog = ProgressDialog.createLoadingDialog(MessageSetting.this);
        // No dialog is shown for this read. A failure leaves the box showing the stored value.
        getMsgOperateRecord();
    }

    /**
     * 获取用户是否接收消息推送
     */
    private void getMsgOperateRecord() {
        HttpManager.getInstance().getMsgOperateRecord(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        JSONObject object = new JSONObject(result);
                        // If "record" or "openFlag" is missing, a JSONException is thrown, which
                        // is caught below, and nothing is stored or changed.
                        int flag = object.getJSONObject("record").getInt("openFlag");
                        // The value is saved before setChecked so that the listener compares
                        // against the new value and returns without sending anything. If these
                        // steps were swapped, the server's own flag would be sent back as a user
                        // change.
                        MySharedPreferences.getInstance().saveMessageSetting(flag);
                        if (flag == 1) {
                            startMessage.setChecked(true);
                        } else {
                            startMessage.setChecked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * flag is "1" or "0". Success stores it as an int. A failed response or an error sets the box
     * back to the stored value, which the listener doesn't send again. The dialog is dismissed
     * in onFinished in every case.
     */
    private void msgReceiveOperateRecord(final String flag) {
        progressDialog.show();
        HttpManager.getInstance().msgReceiveOperateRecord(flag, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_request_message_success);
                    // Integer.valueOf turns "1" into 1 and "0" into 0, the same int form that
                    // getMessageSetting returns and the listener compares with.
                    MySharedPreferences.getInstance().saveMessageSetting(Integer.valueOf(flag));
                } else {
                    ToastUtil.shortShow(R.string.alert_request_message_failed);
                    // For example, with 0 stored, the user checks the box, "1" is sent and
                    // rejected, and setChecked(false) runs. The listener then sees 0 == 0 and
                    // sends nothing.
                    if (MySharedPreferences.getInstance().getMessageSetting() == 1) {
                        startMessage.setChecked(true);
                    } else {
                        startMessage.setChecked(false);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Reports the failure, then rolls the box back the same way as for a rejected
                // reply.
                HttpError.showHttpError(ex);
                if (MySharedPreferences.getInstance().getMessageSetting() == 1) {
                    startMessage.setChecked(true);
                } else {
                    startMessage.setChecked(false);
                }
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so this key and the back icon end in the same
        // ActivitySwitch call.
        ActivitySwitch.backActivity(MessageSetting.this, MainActivity.class);
    }
}
