/*
 * Edits the warning's start and end times. Each row opens a SelectTimeDialog, and the chosen time,
 * formatted by DateUtil.getHour, is shown in that row and saved to MySharedPreferences at once,
 * with no separate save step. Back, by the arrow or the key, returns to StartWarning, which reads
 * the same stored values.
 */
package com.belvovik.insure.baobei.ui.me;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.view.SelectDateDialog;
import com.belvovik.insure.baobei.view.SelectTimeDialog;

import java.util.Date;

public class WaringTime extends ActionBarActivity implements View.OnClickListener {

    /**
     * Holds whichever dialog was opened last; both listeners dismiss through this field, so it
     * must be reassigned before each show.
     */
    private SelectTimeDialog timeDialog;
    private TextView startTime;
    private TextView endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.waring_setting_time);
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.start_alert_screen_tiel);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        RelativeLayout startTimeLayout = (RelativeLayout) findViewById(R.id.layout_alert_time_start);
        RelativeLayout endTimeLayout = (RelativeLayout) findViewById(R.id.layout_alert_time_end);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        startTime = (TextView) findViewById(R.id.start_time);
        // Both labels start from the stored strings, which may be empty before any time has been
        // chosen.
        startTime.setText(MySharedPreferences.getInstance().getWarningStartTime());
        endTime = (TextView) findViewById(R.id.end_time);
        endTime.setText(MySharedPreferences.getInstance().getWarningEndTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, StartWarning.class);
                break;
            case R.id.layout_alert_time_start:
                // A fresh dialog is created on each tap and bound to the start or end listener, so
                // each row's choice goes only to its own label and preference.
                timeDialog = new SelectTimeDialog(this, startDateSetListener);
                timeDialog.show();
                break;
            case R.id.layout_alert_time_end:
                timeDialog = new SelectTimeDialog(this, endDateSetListener);
                timeDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(this, StartWarning.class);
    }

    /**
     * Puts the same formatted string in the label and in the start-time preference, so
     * StartWarning later shows exactly what was displayed here.
     */
    private SelectDateDialog.onDateSelectedListener startDateSetListener = new SelectDateDialog.onDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            startTime.setText(DateUtil.getHour(date));
            timeDialog.dismiss();
            MySharedPreferences.getInstance().saveWarningStartTime(DateUtil.getHour(date));
        }
    };

    /**
     * Mirrors the start listener for the end time, writing the end-time preference that
     * StartWarning pairs with the start time.
     */
    private SelectDateDialog.onDateSelectedListener endDateSetListener = new SelectDateDialog.onDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            endTime.setText(DateUtil.getHour(date));
            MySharedPreferences.getInstance().saveWarningEndTime(DateUtil.getHour(date));
            timeDialog.dismiss();
        }
    };
}
