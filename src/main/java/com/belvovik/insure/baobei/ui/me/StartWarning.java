/*
 * Shows and edits a warning setting made of four parts: week pattern, on/off status, start time
 * and end time. All four are read from MySharedPreferences and sent to the server on save. The
 * switch writes status "1" or "0" straight to preferences and shows or hides the detail area. The
 * time and repeat rows open WaringTime and WaringRepeat, which write the other parts to the same
 * preferences. Save reads all four values back at that moment, so whatever those screens stored is
 * what gets sent, and a successful reply returns to MainActivity.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.xutils.common.Callback;

public class StartWarning extends ActionBarActivity implements View.OnClickListener {

    /**
     * Toggling it runs checkChange, which persists the status at once rather than waiting for
     * save.
     */
    private CheckBox waringSwitch;

    /**
     * Detail area holding the time and repeat rows; made visible when status is "1" and invisible
     * when the switch is turned off.
     */
    private LinearLayout layoutWaringOn;

    private TextView startTime;
    private TextView repeat;
    private Button btnSave;

    /**
     * Loading dialog built once in initView; save shows it and the request's onFinished dismisses
     * it.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.start_warning);
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.start_alert_screen_tiel);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        RelativeLayout layoutTime = (RelativeLayout) findViewById(R.id.layout_start_alert_time);
        layoutTime.setOnClickListener(this);

        RelativeLayout layoutRepeat = (RelativeLayout) findViewById(R.id.layout_start_alert_repeat);
        layoutRepeat.setOnClickListener(this);

        waringSwitch = (CheckBox) findViewById(R.id.switch_waring);
        waringSwitch.setOnCheckedChangeListener(checkChange);

        layoutWaringOn = (LinearLayout) findViewById(R.id.layout_start_alert_setting);

        startTime = (TextView) findViewById(R.id.text_start_time);
        repeat = (TextView) findViewById(R.id.text_repeat);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        // Save stays disabled if any of the four stored parts is empty, since save sends exactly
        // these four values; this check runs only when the screen is built, in onCreate.
        if (MySharedPreferences.getInstance().getWarningWeekPara().isEmpty() || MySharedPreferences.getInstance().getWarningStatus().isEmpty()
                || MySharedPreferences.getInstance().getWarningStartTime().isEmpty() || MySharedPreferences.getInstance().getWarningEndTime().isEmpty()) {
            btnSave.setEnabled(false);
        }

        // Only status "1" fills the detail texts here; for any other value, including an empty
        // one, the switch and detail area keep their layout defaults.
        if (MySharedPreferences.getInstance().getWarningStatus().equals("1")){
            layoutWaringOn.setVisibility(View.VISIBLE);
            // The change listener is already attached, so if the box starts unchecked this call
            // also runs checkChange, which saves "1" again and sets the same two texts.
            waringSwitch.setChecked(true);
            // The label joins the stored start and end strings with " - ", so an empty stored time
            // leaves that side blank.
            startTime.setText(MySharedPreferences.getInstance().getWarningStartTime() + " - " + MySharedPreferences.getInstance().getWarningEndTime());
            repeat.setText(getRepeatString(MySharedPreferences.getInstance().getWarningWeekPara()));
        }

        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, MainActivity.class);
                break;
            case R.id.layout_start_alert_time:
                ActivitySwitch.startActivity(this, WaringTime.class);
                break;
            case R.id.layout_start_alert_repeat:
                ActivitySwitch.startActivity(this, WaringRepeat.class);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /**
     * Sends the stored values in the order week pattern, status, start, end; onFinished runs after
     * success or error alike, so the loading dialog is always closed.
     */
    private void save() {
        progressDialog.show();
        HttpManager.getInstance().addUserFortifySet(MySharedPreferences.getInstance().getWarningWeekPara(), MySharedPreferences.getInstance().getWarningStatus(),
                MySharedPreferences.getInstance().getWarningStartTime(), MySharedPreferences.getInstance().getWarningEndTime(), new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A reply counts as success only when JsonUtil.isSuccess accepts it;
                        // otherwise a failure toast shows and the user stays on this screen.
                        if (JsonUtil.isSuccess(result)) {
                            ToastUtil.shortShow(R.string.alert_update_warning_success);
                            ActivitySwitch.backActivity(StartWarning.this, MainActivity.class);
                        } else {
                            ToastUtil.shortShow(R.string.alert_update_warning_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Request errors are shown by HttpError, and the screen stays open so save
                        // can be tried again.
                        HttpError.showHttpError(ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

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
        ActivitySwitch.backActivity(this, MainActivity.class);
    }

    /**
     * Writes the new status to preferences on every toggle, before any save, so the value save
     * later sends always follows the switch.
     */
    private CompoundButton.OnCheckedChangeListener checkChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                MySharedPreferences.getInstance().saveWarningStatus("1");
                layoutWaringOn.setVisibility(View.VISIBLE);
                startTime.setText(MySharedPreferences.getInstance().getWarningStartTime() + " - " + MySharedPreferences.getInstance().getWarningEndTime());
                repeat.setText(getRepeatString(MySharedPreferences.getInstance().getWarningWeekPara()));
            } else {
                MySharedPreferences.getInstance().saveWarningStatus("0");
                // INVISIBLE hides the area but keeps its space in the layout, unlike GONE.
                layoutWaringOn.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Builds the repeat label from a seven-character pattern of '0'/'1' flags: position 0 for the
     * Monday box through position 6 for the Sunday box, as WaringRepeat writes them. The result is
     * the start_alert_repeat_week string followed by the day character of each '1'; for example,
     * "1010001" gives the prefix plus the characters for positions 0, 2 and 6.
     */
    private String getRepeatString(String weekPara){
        StringBuffer weekStr = new StringBuffer(getResources().getString(R.string.start_alert_repeat_week));
        // Any other length, including an empty pattern, yields an empty label.
        if (weekPara.length() == 7){

            // All zeros also gives an empty label, not the bare prefix; any character other than
            // '1' counts as an unset day.
            if ("0000000".equals(weekPara)){
                return "";
            } else {
                if (weekPara.substring(0,1).equals("1")){
                    weekStr.append("一");
                }
                if (weekPara.substring(1,2).equals("1")){
                    weekStr.append("二");
                }
                if (weekPara.substring(2,3).equals("1")){
                    weekStr.append("三");
                }
                if (weekPara.substring(3,4).equals("1")){
                    weekStr.append("四");
                }
                if (weekPara.substring(4,5).equals("1")){
                    weekStr.append("五");
                }
                if (weekPara.substring(5,6).equals("1")){
                    weekStr.append("六");
                }
                if (weekPara.substring(6,7).equals("1")){
                    weekStr.append("日");
                }
                return weekStr.toString();
            }
        }

        return "";
    }
}
