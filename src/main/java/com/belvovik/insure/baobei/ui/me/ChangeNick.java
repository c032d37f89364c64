/*
 * Edits the user's nickname, starting from the cached value. Confirm with empty text shows a
 * prompt toast. Confirm with text calls updateUserInfo with only the name filled. A successful
 * reply caches the new name and returns to PersonalInfo. The back button and system back also go
 * to PersonalInfo.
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

public class ChangeNick extends AppCompatActivity implements View.OnClickListener {
    private EditTextWithDelete inputNick;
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
        title.setText(R.string.me_info_nick);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        Button btnSave = (Button) findViewById(R.id.btn_confirm);
        btnSave.setOnClickListener(this);

        inputNick = (EditTextWithDelete) findViewById(R.id.input_nick);
        inputNick.setText(MySharedPreferences.getInstance().getNickName());
        progressDialog = ProgressDialog.createLoadingDialog(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(this, PersonalInfo.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, PersonalInfo.class);
                break;
            case R.id.btn_confirm:
                final String nickStr = inputNick.getText().toString();
                // An empty nickname never reaches the server and only shows the input prompt.
                if (nickStr.length() > 0) {
                    updateUserInfo(nickStr);
                } else {
                    ToastUtil.shortShow(R.string.alert_input_nick);
                }
                break;
            default:
                break;
        }
    }

    private void updateUserInfo(final String userName) {
        // The loading dialog covers the whole request and is closed in onFinished.
        progressDialog.show();
        // Only the first argument carries a value. The three empty strings fill the method's other
        // fields.
        HttpManager.getInstance().updateUserInfo(userName,"", "", "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A result that is not a success shows nothing, and onError shows the network
                // error. Either way the user stays on this screen, and onFinished still closes the
                // dialog.
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_change_nick_success);
                    // The name is cached only after the server reports success, so the cache never
                    // holds a rejected name.
                    MySharedPreferences.getInstance().saveNickName(userName);
                    ActivitySwitch.backActivity(ChangeNick.this, PersonalInfo.class);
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
