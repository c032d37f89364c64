/*
 * Shows the user's drive records for a period in a list, loaded from the server through
 * HttpManager, with a calendar popup in the action bar for picking another date. On creation it
 * requests the range from DateUtil.getFirstDay to getLastDay. Picking a date requests the range
 * DateUtil.getTimeOfDay gives for it and retitles the bar. Each successful reply replaces the
 * adapter's rows and toggles a no-record message, and tapping a row opens TravelRecordDetails.
 * While the popup is open the status bar takes the popup's background colour, and it turns back to
 * blue when the popup closes.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.DriveRecordBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.CalendarView;
import com.belvovik.insure.baobei.view.CalendarWindow;
import com.belvovik.insure.baobei.view.ProgressDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 行驶记录主界面
 */
public class TravelRecord extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * A new popup is built on each calendar button press; the close and date-click paths dismiss
     * this field, so they rely on the popup having been opened first.
     */
    private CalendarWindow calendarWindow;
    private TextView title, noRecord;
    private ListView recordList;
    private RecordAdapter adapter;
    /**
     * Date of the current query: now at creation, then the last date picked.
     */
    private Date recordDate;
    /**
     * One loading dialog shared by every request: shown when a request starts, dismissed in
     * onFinished.
     */
    private Dialog progressDialog;

    private RelativeLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.travel_record);
        // Must run before the first request, which uses the dialog, adapter and no-record view
        // created in initView.
        initView();
        recordDate = new Date();
        getDriveRecordForTime(DateUtil.getFirstDay(), DateUtil.getLastDay());

    }

    private void initView() {
        noRecord = (TextView) findViewById(R.id.no_record);
        actionBarLayout = (RelativeLayout) findViewById(R.id.action_bar_layout);
        recordList = (ListView) findViewById(R.id.record_list);
        adapter = new RecordAdapter(this);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(this);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(DateUtil.getYearAndMonth(new Date()));

        ImageView btnRight = (ImageView) findViewById(R.id.action_bar_btn_right);
        btnRight.setImageResource(R.mipmap.ic_time_calendar);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, MainActivity.class);
                finish();
                break;
            case R.id.action_bar_btn_right:
                // The activity is also passed as a click listener; the btn_calendar_colse case in
                // onClick handles the popup's close button.
                calendarWindow = new CalendarWindow(this, calendarClickListener, this);

                // The negative y offset of one action bar height lifts the popup so it opens over
                // the action bar instead of below it.
                calendarWindow.showAsDropDown(actionBarLayout, 0, -getResources().getDimensionPixelSize(R.dimen.action_bar_height));
                //StatusBar的颜色变为日历弹窗背景色
                changeStatusBarColor(R.color.calender_popup_bg);
                break;
            case R.id.btn_calendar_colse:
                //StatusBar的颜色变回蓝色
                changeStatusBarColor(R.color.colorBlue);
                calendarWindow.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast relies on the adapter returning a DriveRecordBean for each position.
        DriveRecordBean recordBean = (DriveRecordBean) ((ListView) adapterView).getItemAtPosition(position);
        Intent intent = new Intent(this, TravelRecordDetails.class);
        // Passing the bean as an extra requires DriveRecordBean to be Serializable or Parcelable.
        intent.putExtra("record", recordBean);
        ActivitySwitch.startActivity(this, intent);
    }

    /**
     * 日历的点击事件
     */
    private CalendarView.OnCalendarClickListener calendarClickListener = new CalendarView.OnCalendarClickListener() {
        @Override
        public void OnCalendarClick(final Date date) {
            // Posts the dismiss and view updates to the main thread, whichever thread the calendar
            // calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //StatusBar的颜色变回蓝色
                    changeStatusBarColor(R.color.colorBlue);
                    calendarWindow.dismiss();
                    title.setText(DateUtil.getYearAndMonth(date));
                    recordDate = date;
                    // Element 0 is used as the query start and element 1 as the end.
                    String[] dateStr = DateUtil.getTimeOfDay(date);
                    getDriveRecordForTime(dateStr[0], dateStr[1]);
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        ActivitySwitch.backActivity(this, MainActivity.class);
        super.onBackPressed();
        finish();
    }

    /**
     * 获取行驶记录
     */
    private void getDriveRecordForTime(final String startDate, String endDate) {
        progressDialog.show();
        // Logs the requested range at error level.
        LogUtil.e(startDate + "---" + endDate);
        HttpManager.getInstance().findDriveRecordForTime(startDate, endDate, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // If the reply is not a success, or parsing throws JSONException, the list and
                    // message keep their previous state.
                    if (JsonUtil.isSuccess(result)) {
                        ArrayList<DriveRecordBean> recordArray = JsonUtil.getDeiveRecordList(result);
                        if (recordArray.size() < 1) {
                            // The message is built from the start date, which is final so this
                            // callback can read it.
                            noRecord.setText(String.format(getResources().getString(R.string.alert_travel_record_no_data), DateUtil.getNoRecordTime(startDate)));
                            noRecord.setVisibility(View.VISIBLE);
                        } else {
                            noRecord.setVisibility(View.GONE);
                        }
                        // Also runs for an empty result, so records from the previous query are
                        // cleared.
                        adapter.updateData(recordArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only reports the error; onFinished still dismisses the dialog afterwards.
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

    /**
     * 改变状态栏颜色
     * @param colorId 颜色资源id
     */
    private void changeStatusBarColor(int colorId) {
        //改变状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, so older devices keep their status bar
            // colour.
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }
}
