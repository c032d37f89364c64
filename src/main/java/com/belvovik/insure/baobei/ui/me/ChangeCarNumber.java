/*
 * Edits the car plate number, reusing the change_nick layout and its input_nick field. The field
 * starts with the cached number. Confirm with non-empty text sends only the number through
 * updateUserCarInfo. On a successful reply the number is cached and the user is sent back to
 * CarInfo. Empty input does nothing and shows no message. The back button and system back also
 * return to CarInfo.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import com.belvovik.insure.baobei.view.EditTextWithDelete;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.xutils.common.Callback;

public class ChangeCarNumber extends AppCompatActivity implements View.OnClickListener {
    private EditTextWithDelete carNumber;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.change_nick);
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.car_info_license);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        carNumber = (EditTextWithDelete) findViewById(R.id.input_nick);
        carNumber.setText(MySharedPreferences.getInstance().getCarNumber());
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, CarInfo.class);
                break;
            case R.id.btn_confirm:
                final String number = carNumber.getText().toString();
                // An empty field is ignored silently, with no request and no toast.
                if (number.length() > 0) {
                    updateUserCarInfo(number);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(this, CarInfo.class);
    }

    /**
     * Shows the loading dialog, which onFinished closes after success, error or cancel.
     */
    private void updateUserCarInfo(final String carNumber) {
        progressDialog.show();
        // The plate number is the first argument and every other field is empty. CarInfo calls
        // this same method with the first two arguments empty.
        HttpManager.getInstance().updateUserCarInfo(carNumber, "", "", "", "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_update_car_info_success);
                    // The cache changes only after the server confirms, so a failed update keeps
                    // the old number.
                    MySharedPreferences.getInstance().saveCarNumber(carNumber);
                    ActivitySwitch.backActivity(ChangeCarNumber.this, CarInfo.class);
                } else {
                    ToastUtil.shortShow(R.string.alert_update_car_info_failed);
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
