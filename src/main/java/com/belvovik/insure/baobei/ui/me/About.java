/*
 * Shows the installed app version and lets the user start an update check through the Baidu
 * auto-update SDK. The version name comes from PackageManager for this package. A tap on
 * layout_check shows a loading dialog, which checkUpdate's callback dismisses once the SDK reports
 * the check complete. Both the back button and the system back key route to MainActivity.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.view.ProgressDialog;

public class About extends AppCompatActivity implements View.OnClickListener{

    private int PERMISSION_WRITE_SETTINGS = 1;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.me_about_me);

        final ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        findViewById(R.id.layout_check).setOnClickListener(this);

        PackageManager packageManager = getPackageManager();
        String version = null;
        try {
            // If the package lookup fails, the version label keeps its layout text and only the
            // stack trace is printed.
            version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_build_NO)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(this, MainActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, MainActivity.class);
                break;

            case R.id.layout_check:
                dialog.show();
                checkUpdate();
                break;

            default:
                break;
        }
    }

    private void checkUpdate() {
        // uiUpdateAction drives the update prompt itself; this code only needs to know when the
        // check ends so it can hide the dialog.
        BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback(){
            @Override
            public void onCheckComplete() {
                dialog.dismiss();
            }
        });
    }
}
