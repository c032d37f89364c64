/*
 * Lets the user pick a gender with a radio group and save it. Checking a radio stores "1" or "0"
 * in the gender field. The confirm button sends that code to the server, or asks the user to
 * choose if nothing has been checked yet. On a reply that JsonUtil.isSuccess accepts, the code is
 * written to MySharedPreferences, which PersonalInfo reads when it renders the sex label, and the
 * screen returns to PersonalInfo. A loading dialog spans the request.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

/**
 * 更改性别界面
 */
public class GenderSetting extends ActionBarActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    /**
     * Null until a radio is checked; holds "1" for man and "0" for woman, the same codes that
     * PersonalInfo.updateUserInfo maps back to labels.
     */
    private String gender;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.gender_setting);

        initView();
    }

    private void initView(){
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.me_info_gender);

        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.gander_radiogropu);
        radioGroup.setOnCheckedChangeListener(this);

        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);

        // Created once here; updateUserInfo shows it and the callback's onFinished hides it.
        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                ActivitySwitch.backActivity(GenderSetting.this,PersonalInfo.class);
                break;
            case R.id.btn_confirm:
                // Covers opening the screen and tapping confirm before choosing: gender is still
                // null, so the choose-gender toast shows and no request is sent.
                if(gender != null && gender.length() > 0) {
                    updateUserInfo(gender);
                }else {
                    ToastUtil.shortShow(R.string.alert_choose_gender);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves gender at its previous value.
        if(checkedId == R.id.gander_man){
            gender = "1";
        }else if(checkedId == R.id.gander_woman){
            gender = "0";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(GenderSetting.this,PersonalInfo.class);
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(final String sex) {
        progressDialog.show();

        // Only the second argument carries a value and the others are empty strings; PersonalInfo
        // makes the same call with the photo path in the third position.
        HttpManager.getInstance().updateUserInfo("", sex, "", "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(JsonUtil.isSuccess(result)){
                    ToastUtil.shortShow(R.string.alert_change_sex_success);
                    // Saved only after the server accepts it, so a failed request leaves the local
                    // copy unchanged.
                    MySharedPreferences.getInstance().saveSex(sex);
                    ActivitySwitch.backActivity(GenderSetting.this,PersonalInfo.class);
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
                // Runs after success or error, hiding the dialog either way.
                progressDialog.dismiss();
            }
        });
    }
}
