/*
 * Shows driving statistics for a chosen day, week or month, either as overview texts or as four
 * bar charts, and can share a screenshot of the screen. Every period change, whether from the
 * arrows, the date popup or the tab switch, goes through dateChanged. dateChanged labels the title
 * and calls getStatisticsData, which sends network requests whose callbacks parse the JSON reply
 * into chart data or texts. Callbacks compare their period with shownPeriod and drop replies for
 * an old period. The latest count reply is cached in drvieCountBean so a tab switch can redraw at
 * once, and each period type keeps its own anchor time, stepped by days, weeks or months.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.DriveStatisticsBean;
import com.belvovik.insure.baobei.bean.StatisticMileageBean;
import com.belvovik.insure.baobei.bean.StatisticScoreBean;
import com.belvovik.insure.baobei.bean.StatisticSpeedBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Listens to its own tab group and to clicks on the back button, title, arrows, share button and
 * date popup items; onClick tells them apart by view id.
 */
public class TravelStatistics extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup menu;
    private TextView selectedTime;
    private LinearLayout overViewLayout;
    private ScrollView chartLayout;
    private BarChart scoreChart;
    private BarChart distanceChart;
    private BarChart habitChart;
    private BarChart speedChart;
    /**
     * Bar space percentage read from a dimension resource and applied to every data set built
     * here; onCreate reads it before initData starts the first requests, so it is set before any
     * reply is parsed.
     */
    private float barGap;

    private PopupWindow datePopup;
    /**
     * Mirrors whether the date popup is up so a title tap can toggle it; onDismiss clears it when
     * the popup closes by any other route.
     */
    private boolean isShowDatePopup = false;
    /**
     * Selected period type: 1 for a day, 2 for a week, 3 for a month, as the popup items set it
     * and as dateChanged and the arrow steps read it.
     */
    private int dateType;
    /**
     * Anchor times in milliseconds, one per period type, so stepping weeks leaves the day and
     * month anchors where they were; each starts at the current time in initData and is reset to
     * it when its popup item is picked.
     */
    private long currentDayTime;
    private long currentWeekTime;
    private long currentMonthTime;

    //overview
    private TextView avgScore;
    private TextView maxScore;
    private TextView distance;
    private TextView duration;
    private TextView avgSpeed;
    private TextView maxSpeed;
    private TextView overspeed;
    private TextView accelerate;
    private TextView brake;
    private TextView turn;
    private TextView idle;
    private TextView fatigue;
    //datepopup
    private TextView dateToday;
    private TextView dateWeek;
    private TextView dateMonth;

    /**
     * Loading dialog created once in initView; only getDrivingCount shows it, and that request's
     * onFinished closes it.
     */
    private Dialog progressDialog;
    private ImageView share;

    /**
     * Horizontal zoom used for month views: with thirty bars, about seven or eight fit on screen
     * at once, and the rest are reached by dragging, since scaling by touch is off.
     */
    private final float xScale = 4.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.travel_statistics);
        barGap = this.getResources().getDimension(R.dimen.chart_bar_gap);
        initView();
        initData();
        initDatePopup();
    }

    private void initView(){
        ImageView btnBakc = (ImageView) findViewById(R.id.title_btn_back);
        btnBakc.setOnClickListener(this);
        selectedTime = (TextView) findViewById(R.id.title_selected_time);
        selectedTime.setOnClickListener(this);

        menu = (RadioGroup) findViewById(R.id.statistics_menu);
        menu.setOnCheckedChangeListener(this);

        ImageView selectTimeLeft = (ImageView) findViewById(R.id.select_time_left);
        selectTimeLeft.setOnClickListener(this);
        ImageView selectTimeRight = (ImageView) findViewById(R.id.select_time_right);
        selectTimeRight.setOnClickListener(this);

        overViewLayout = (LinearLayout) findViewById(R.id.statistics_overview_layout);
        chartLayout = (ScrollView) findViewById(R.id.statistics_chart_layout);

        //overview
        avgScore = (TextView) findViewById(R.id.statistics_avg_score);
        maxScore = (TextView)findViewById(R.id.statistics_max_score) ;
        distance = (TextView)findViewById(R.id.text_record_details_distance) ;
        duration = (TextView) findViewById(R.id.text_record_details_time);
        avgSpeed = (TextView) findViewById(R.id.statistics_avg_speed);
        maxSpeed = (TextView) findViewById(R.id.statistics_max_speed);
        overspeed = (TextView) findViewById(R.id.overview_overspeed);
        accelerate = (TextView) findViewById(R.id.overview_accelerate);
        brake = (TextView) findViewById(R.id.overview_brake);
        turn = (TextView) findViewById(R.id.overview_turn);
        idle = (TextView) findViewById(R.id.overview_idle);
        fatigue = (TextView) findViewById(R.id.overview_fatigue);

        progressDialog = ProgressDialog.createLoadingDialog(this);

        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);

        // Charts are only configured here; they get data when a reply arrives and until then show
        // the chart_no_date text.
        initScoreChart();
        initDistanceChart();
        initHabitChart();
        initSpeedChart();
    }

    private void initData(){
        // All three anchors start at the same moment, and the day view is the first one loaded.
        long todayTimeml = System.currentTimeMillis();
        currentWeekTime = todayTimeml;
        currentMonthTime =todayTimeml;
        currentDayTime = todayTimeml;
        dateType = 1;
        dateChanged(dateType);
    }

    /**
     * Sets the score chart to drag only: touch and drag are on but scaling is off, so the zoom set
     * in code is the only zoom, and both Y axes and the legend are hidden so values appear only as
     * bar labels.
     */
    private void initScoreChart(){
        scoreChart = (BarChart) findViewById(R.id.chart_score);
        scoreChart.setNoDataText(getResources().getString(R.string.chart_no_date));
        scoreChart.setTouchEnabled(true);
        scoreChart.setDragEnabled(true);
        scoreChart.setScaleEnabled(false);

        scoreChart.setPinchZoom(true);

        scoreChart.setBackgroundColor(getResources().getColor(android.R.color.white));

        scoreChart.setDescription("");

        scoreChart.setDrawGridBackground(false);

        Legend lengend = scoreChart.getLegend();
        lengend.setEnabled(false);

        XAxis xAxis = scoreChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The text size is read in pixels from a dimension resource and passed to the axis
        // unchanged.
        xAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));

        YAxis leftAxis = scoreChart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = scoreChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Same drag-only, label-only setup as the score chart; this chart alone also sets up its right
     * axis, because the distance set is plotted against it.
     */
    private void initDistanceChart(){
        distanceChart = (BarChart) findViewById(R.id.chart_distance);
        distanceChart.setNoDataText(getResources().getString(R.string.chart_no_date));
        distanceChart.setDrawGridBackground(false);  //设置是否绘制图表的背景矩形
        distanceChart.setBackgroundColor(getResources().getColor(android.R.color.white));  //设置图表的背景颜色
        distanceChart.setDescription("");
        distanceChart.setTouchEnabled(true);
        distanceChart.setDragEnabled(true);
        distanceChart.setScaleEnabled(false);
        distanceChart.setPinchZoom(true);
            YAxis axisLeft = distanceChart.getAxisLeft();  //得到图表左侧的y轴
            axisLeft.setEnabled(false);              //设置是否显示最左侧的y轴

            YAxis axisRight = distanceChart.getAxisRight(); //得到右侧的y轴
            axisRight.setEnabled(false);
            // The axis is hidden but still the one the distance bars are scaled to, so its range
            // decides how far below zero the negated time parts can reach.
            axisRight.setStartAtZero(false);

            XAxis xAxis = distanceChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
            Legend lengend = distanceChart.getLegend();

        lengend.setEnabled(false);
    }

    /**
     * Same drag-only, label-only setup; the six fixed habit categories only arrive with the data
     * in getDrivCountData.
     */
    private void initHabitChart(){
        habitChart = (BarChart) findViewById(R.id.chart_habit);
        habitChart.setNoDataText(getResources().getString(R.string.chart_no_date));
        habitChart.setTouchEnabled(true);
        habitChart.setDragEnabled(true);
        habitChart.setScaleEnabled(false);

        habitChart.setPinchZoom(true);

        habitChart.setBackgroundColor(getResources().getColor(android.R.color.white));

        habitChart.setDescription("");

        habitChart.setDrawGridBackground(false);

        Legend lengend = habitChart.getLegend();
            lengend.setEnabled(false);

        XAxis xAxis = habitChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = habitChart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = habitChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Same drag-only, label-only setup as the other charts, for the maximum-speed bars.
     */
    private void initSpeedChart(){
        speedChart = (BarChart) findViewById(R.id.chart_speed);
        speedChart.setNoDataText(getResources().getString(R.string.chart_no_date));
        speedChart.setTouchEnabled(true);
        speedChart.setDragEnabled(true);
        speedChart.setScaleEnabled(false);

        speedChart.setPinchZoom(true);

        speedChart.setBackgroundColor(getResources().getColor(android.R.color.white));

        speedChart.setDescription("");

        speedChart.setDrawGridBackground(false);

        Legend lengend = speedChart.getLegend();
            lengend.setEnabled(false);

        XAxis xAxis = speedChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_text_size));
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = speedChart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = speedChart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * Turns each score item into one bar at x index i, with its drive date as that slot's label,
     * so bars and labels stay paired by list order; an empty list gives data with no bars.
     * Example: three items scoring 80, 92 and 75 give bars at 0, 1 and 2 labelled with their dates
     * and printed as 80, 92 and 75.
     */
    private BarData parseScoreData(ArrayList<StatisticScoreBean> scoreList) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xCoordinate = new ArrayList<>();
        for (int i = 0; i < scoreList.size(); i++) {
            StatisticScoreBean score = scoreList.get(i);
            entries.add(new BarEntry(score.getScore(), i));
            xCoordinate.add(score.getDriveDate());
        }
        // The set label is never shown because the legend is off in initScoreChart.
        BarDataSet d = new BarDataSet(entries, "New DataSet " + scoreList.size());
        d.setValueFormatter(new CustomFormatter());
        // barGap is the percent of each bar slot left blank between bars.
        d.setBarSpacePercent(barGap);
        d.setColors(new int[]{getResources().getColor(R.color.colorBlue)});
        d.setBarShadowColor(Color.rgb(203, 203, 203));
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);
        BarData cd = new BarData(xCoordinate, sets);
        // Tapping a bar highlights nothing.
        cd.setHighlightEnabled(false);
        cd.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.chart_value_text_size));
        return cd;
    }

    /**
     * Builds one stacked bar per item: mileage as a positive part above zero and spend time
     * negated below it, so both share one bar; CustomFormatter prints absolute values, so the time
     * label reads positive. Example: mileage 12.4 and time 30 give the stack {12.4, -30}, labelled
     * 12 and 30.
     */
    private BarData parseDistanceData(ArrayList<StatisticMileageBean> mileageList) {
        LogUtil.e(mileageList.size() + "");
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xCoordinate = new ArrayList<>();
        for (int i = 0; i < mileageList.size(); i++) {
            StatisticMileageBean mileage = mileageList.get(i);
            entries.add(new BarEntry(new float[]{mileage.getMileage(), -mileage.getSpendTime()}, i));
            xCoordinate.add(mileage.getDriveDate());
        }
        BarDataSet set = new BarDataSet(entries, "");
        set.setValueFormatter(new CustomFormatter());
        // Binds the set to the right axis, whose range setup in initDistanceChart allows negative values;
        // keep the two in step if either side changes.
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setBarSpacePercent(barGap);
        // Two colours, one per stack part in order: the first for the mileage part, the second for
        // the time part.
        set.setColors(new int[]{getResources().getColor(R.color.record_details_light_blue),getResources().getColor(R.color.record_details_green)});
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(set);
        BarData cd = new BarData(xCoordinate, sets);
        cd.setHighlightEnabled(false);
        cd.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.chart_value_text_size));
        return cd;
    }

    /**
     * Builds the six fixed habit bars from one counts bean. The entry index, the colour and the
     * label at the same position belong together, so a new category must go into all three lists
     * in the same slot. Example: index 2 is the brake count, drawn in the purple resource colour
     * above the brake label.
     */
    private BarData getDrivCountData(DriveStatisticsBean driveCountBean) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getSpeedTimes()), 0));
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getAccelTimes()), 1));
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getBrakeTimes()), 2));
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getTurnTimes()), 3));
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getLongIding()), 4));
        entries.add(new BarEntry(Integer.valueOf(driveCountBean.getTiredDrive()), 5));
        BarDataSet d = new BarDataSet(entries, "");
        d.setBarSpacePercent(barGap);
        d.setValueFormatter(new CustomFormatter());
        d.setColors(new int[]{getResources().getColor(R.color.record_details_light_blue),
                getResources().getColor(R.color.record_details_green),
                getResources().getColor(R.color.record_details_purple),
                getResources().getColor(R.color.record_details_orange),
                getResources().getColor(R.color.record_details_red),
                getResources().getColor(R.color.record_details_dark_blue)});
        d.setBarShadowColor(Color.rgb(203, 203, 203));
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);

        // Labels are added in the same order as the entries above, so label i names bar i.
        ArrayList<String> xCoordinate = new ArrayList<>();
        xCoordinate.add(getString(R.string.record_details_overspeed));
        xCoordinate.add(getString(R.string.record_details_accelerate));
        xCoordinate.add(getString(R.string.record_details_brake));
        xCoordinate.add(getString(R.string.record_details_turn));
        xCoordinate.add(getString(R.string.record_details_idle));
        xCoordinate.add(getString(R.string.record_details_fatigue));
        BarData cd = new BarData(xCoordinate, sets);
        cd.setHighlightEnabled(false);
        cd.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.chart_value_text_size));
        return cd;
    }

    /**
     * Works like parseScoreData but plots each item's maximum speed, in the speed colour, one bar
     * per item at its list index.
     */
    private BarData parseSpeedData(ArrayList<StatisticSpeedBean> speedList) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> xCoordinate = new ArrayList<>();
        for (int i = 0; i < speedList.size(); i++) {
            StatisticSpeedBean speed = speedList.get(i);
            entries.add(new BarEntry(speed.getMaxSpeed(), i));
            xCoordinate.add(speed.getDriveDate());
        }
        BarDataSet d = new BarDataSet(entries, "New DataSet " + speedList.size());
        d.setValueFormatter(new CustomFormatter());
        d.setBarSpacePercent(barGap);
        d.setColors(new int[]{getResources().getColor(R.color.speed_orange_color)});
        d.setBarShadowColor(Color.rgb(203, 203, 203));
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        sets.add(d);
        BarData cd = new BarData(xCoordinate, sets);
        cd.setHighlightEnabled(false);
        cd.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.chart_value_text_size));
        return cd;
    }

    /**
     * Prints values as whole numbers without a sign, for both bar labels and axis labels.
     * DecimalFormat rounds half to even by default, so 2.5 prints as 2, 3.5 as 4, and -30 as 30.
     */
    private class CustomFormatter implements ValueFormatter, YAxisValueFormatter {
        private DecimalFormat mFormat;

        public CustomFormatter() {
            mFormat = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(Math.abs(value));
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(Math.abs(value));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.statistics_menu_chart){
            chartLayout.setVisibility(View.VISIBLE);
            overViewLayout.setVisibility(View.GONE);
            dateChanged(dateType);
            //更新图标数据
            if (drvieCountBean != null){
                BarData data = getDrivCountData(drvieCountBean);
                habitChart.setData(data);
                habitChart.animateY(700, Easing.EasingOption.EaseInCubic);
            }
        }else {
            chartLayout.setVisibility(View.GONE);
            overViewLayout.setVisibility(View.VISIBLE);
            // The count request runs on the chart tab too, so its last result fills the texts
            // for the period shown.
            if (drvieCountBean != null) updateStatisticsText(drvieCountBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_back:
                ActivitySwitch.backActivity(this, MainActivity.class);
                break;
            case R.id.title_selected_time:
                // The flag is toggled rather than read from the popup, so onDismiss must reset it
                // when an outside touch closes the popup, or the next tap would dismiss instead of
                // show.
                isShowDatePopup = !isShowDatePopup;
                showDatePopup(isShowDatePopup);
                break;
            case R.id.select_time_left:

                // Back steps have no lower limit.
                if (dateType == 2){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentWeekTime);
                    // The back week step moves one week by WEEK_OF_MONTH, while the forward step
                    // below adds seven days.
                    calendar.add(Calendar.WEEK_OF_MONTH, -1);
                    currentWeekTime = calendar.getTimeInMillis();
                }else if (dateType == 3){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentMonthTime);
                    calendar.add(Calendar.MONTH, -1);
                    currentMonthTime = calendar.getTimeInMillis();
                }else if (dateType == 1){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDayTime);
                    calendar.add(Calendar.DATE, -1);
                    currentDayTime = calendar.getTimeInMillis();
                }
                dateChanged(dateType);
                break;
            case R.id.select_time_right:
                if (dateType == 2){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentWeekTime);
                    calendar.add(Calendar.DATE, 7);
                    // A step that would put the anchor after the current time is refused and
                    // nothing reloads. Example: with the day anchor at now, one day forward lands
                    // tomorrow, so the tap does nothing; from an anchor one day back it lands at
                    // the moment the anchor was first taken, which is past, so the step goes
                    // through.
                    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                        return;
                    }
                    currentWeekTime = calendar.getTimeInMillis();
                }else if (dateType == 3){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentMonthTime);
                    // Forward month steps add one calendar month, as the back step does, before
                    // the same future check.
                    calendar.add(Calendar.MONTH, 1);
                    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                        return;
                    }
                    currentMonthTime = calendar.getTimeInMillis();
                }else if (dateType == 1){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentDayTime);
                    calendar.add(Calendar.DATE, 1);
                    if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                        return;
                    }
                    currentDayTime = calendar.getTimeInMillis();
                }
                dateChanged(dateType);
                break;

            // Picking an item resets that type's anchor to now, switches the type, reloads and
            // closes the popup; the popup's onDismiss then clears isShowDatePopup.
            case R.id.date_today:
                currentDayTime = System.currentTimeMillis();
                dateType = 1;
                dateChanged(dateType);
                datePopup.dismiss();
                break;
            case R.id.date_week:
                currentWeekTime = System.currentTimeMillis();
                dateType = 2;
                dateChanged(dateType);
                datePopup.dismiss();
                break;
            case R.id.date_month:
                currentMonthTime = System.currentTimeMillis();
                dateType = 3;
                dateChanged(dateType);
                datePopup.dismiss();
                break;
            case R.id.share:
                // Sharing first needs storage write permission; requestPermission either shares at
                // once or waits for onRequestPermissionsResult.
                requestPermission();
                break;
        }
    }

    /**
     * Builds the popup once; updatePopupDateItem fills its item labels here, and no other shown
     * code refreshes them.
     */
    private void initDatePopup(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout to that new LinearLayout and returns
        // the LinearLayout itself, so the popup content is this wrapper and the item lookups
        // search inside it.
        View contentView = inflater.inflate(R.layout.statistics_date_popup, new LinearLayout(this));
        datePopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focus lets a touch outside the popup or the back key close
        // it, and that close runs the onDismiss below.
        datePopup.setBackgroundDrawable(new PaintDrawable());
        datePopup.setFocusable(true);

        dateToday = (TextView) contentView.findViewById(R.id.date_today);
        dateToday.setOnClickListener(this);
        dateWeek = (TextView) contentView.findViewById(R.id.date_week);
        dateWeek.setOnClickListener(this);
        dateMonth = (TextView) contentView.findViewById(R.id.date_month);
        dateMonth.setOnClickListener(this);

        updatePopupDateItem();

        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowDatePopup = false;
            }
        });
    }

    private void showDatePopup(boolean isShow) {
        if (isShow) {
            // Places the popup's top just below the title text, at the text's screen y plus its
            // height.
            int[] location = new int[2];
            selectedTime.getLocationOnScreen(location);
            int y = location[1];
            datePopup.showAtLocation(selectedTime, Gravity.TOP, 0, y + selectedTime.getHeight());
        } else {
            datePopup.dismiss();
        }
    }

    /**
     * Labels the title for the given type and requests that period; element 1 of getDateInterval's
     * result is sent as the start and element 0 as the end. The day label shows element 0 alone,
     * while the week and month labels show element 1, a dash, then element 0. A type other than 1,
     * 2 or 3 does nothing.
     */
    private void dateChanged(int dateType){
        if (1 == dateType){
            long[] selectedDate = DateUtil.getDateInterval(dateType, currentDayTime);
            String dateStr = DateUtil.getFullStringDate(selectedDate[0]);
            selectedTime.setText(String.format(getResources().getString(R.string.statistics_select_date_day), dateStr));
            getStatisticsData(DateUtil.getFullDate(new Date(selectedDate[1])),
                    DateUtil.getFullDate(new Date(selectedDate[0])));
        }else if (3 == dateType){
            long[] selectedDate = DateUtil.getDateInterval(dateType, currentMonthTime);
            String dateStr = DateUtil.getStringDate(selectedDate[1]) ;
            dateStr += "-"+DateUtil.getStringDate(selectedDate[0]);
            selectedTime.setText(String.format(getResources().getString(R.string.statistics_select_date_month), dateStr));
            getStatisticsData(DateUtil.getFullDate(new Date(selectedDate[1])),
                    DateUtil.getFullDate(new Date(selectedDate[0])));
        }else if (2 == dateType){
            long[] selectedDate = DateUtil.getDateInterval(dateType, currentWeekTime);
            String dateStr = DateUtil.getStringDate(selectedDate[1]);
            dateStr += "-"+DateUtil.getStringDate(selectedDate[0]);
            selectedTime.setText(String.format(getResources().getString(R.string.statistics_select_date_week), dateStr));
            getStatisticsData(DateUtil.getFullDate(new Date(selectedDate[1])),
                    DateUtil.getFullDate(new Date(selectedDate[0])));
        }
    }

    /**
     * Fills the three popup items with the period each anchor falls in, in the same formats as
     * dateChanged, except that the day item shows element 1 where the title shows element 0.
     */
    private void updatePopupDateItem(){
        long[] day = DateUtil.getDateInterval(1, currentDayTime);
        String dayStr = DateUtil.getFullStringDate(day[1]);
        dateToday.setText(String.format(getResources().getString(R.string.statistics_select_date_day), dayStr));

        long[] week = DateUtil.getDateInterval(2, currentWeekTime);
        String weekStr = DateUtil.getStringDate(week[1]);
        weekStr += "-"+DateUtil.getStringDate(week[0]);
        dateWeek.setText(String.format(getResources().getString(R.string.statistics_select_date_week), weekStr));

        long[] month = DateUtil.getDateInterval(3, currentMonthTime);
        String monthStr = DateUtil.getStringDate(month[1]) ;
        monthStr += "-"+DateUtil.getStringDate(month[0]);
        dateMonth.setText(String.format(getResources().getString(R.string.statistics_select_date_month), monthStr));
    }

    @Override
    public void onBackPressed() {
        ActivitySwitch.backActivity(this, MainActivity.class);
        super.onBackPressed();
    }

    /**
     * The period of the latest requests; a reply sent for any other period is dropped.
     */
    private String shownPeriod;

    private void getStatisticsData(String startDate,String endDate){
        LogUtil.e(startDate+"-----"+endDate);
        // Setting the key before sending makes any reply still in flight for the old period stale
        // at once.
        shownPeriod = startDate + endDate;
            // The chart tab needs three chart requests plus the count request, while the overview
            // only needs the count. All of them run at once and may finish in any order; each
            // callback drops a reply whose period is no longer shown, so the dateType it reads on
            // arrival is the one it was sent for.
            if (menu.getCheckedRadioButtonId() == R.id.statistics_menu_chart){
                getStaticDriveChartScore(startDate, endDate);
                getStaticDriveChartTime(startDate, endDate);
                getStaticDriveChartSpeed(startDate, endDate);
                getDrivingCount(startDate, endDate);
            }else {
                getDrivingCount(startDate, endDate);
            }
    }
    private DriveStatisticsBean drvieCountBean;
    /**
     * Caches the counts for later tab switches and shows them on the current tab only: the habit
     * chart on the chart tab, the twelve overview texts otherwise. On the chart tab the values
     * print in black, a step the redraw in onCheckedChanged does not take.
     */
    public void updateStatisticsText(DriveStatisticsBean bean){
        drvieCountBean = bean;
        if (menu.getCheckedRadioButtonId() == R.id.statistics_menu_chart){
            BarData data = getDrivCountData(bean);
            data.setValueTextColor(Color.BLACK);
            habitChart.setData(data);
            habitChart.animateY(700, Easing.EasingOption.EaseInCubic);
        }else {
            avgScore.setText(bean.getScoreAvg());
            maxScore.setText(bean.getMaxScore());
            distance.setText(bean.getMileage());
            duration.setText(bean.getSpendTime());
            avgSpeed.setText(bean.getAvgSpeed());
            maxSpeed.setText(bean.getMaxSpeed());
            // The six counts get a fixed suffix; the other six texts are shown exactly as the bean
            // holds them.
            overspeed.setText(bean.getSpeedTimes()+"次");
            accelerate.setText(bean.getAccelTimes()+"次");
            brake.setText(bean.getBrakeTimes()+"次");
            turn.setText(bean.getTurnTimes()+"次");
            idle.setText(bean.getLongIding()+"次");
            fatigue.setText(bean.getTiredDrive()+"次");
        }
    }

    private void getStaticDriveChartScore(String startDate,String endDate){
        // Requests chart kind "1", parsed as scores; the kinds "2" and "3" below give mileage and
        // speed, and each parser must match its kind.
        HttpManager.getInstance().getStaticDriveStyleChart(startDate, endDate, "1", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply for an earlier period is ignored, so a slow reply can't overwrite the
                // chart of the period now shown.
                if (!(startDate + endDate).equals(shownPeriod)) return;
                try {
                    if (JsonUtil.isSuccess(result)) {
                        BarData data = parseScoreData(JsonUtil.getStatisticScore(result));
                        // Old data is cleared before the new set goes in.
                        if (!scoreChart.isEmpty()){
                            scoreChart.clear();
                        }
                        scoreChart.setData(data);
                        // fitScreen resets the viewport so the zoom below starts from scale 1
                        // instead of building on the previous period's zoom; without it, two month
                        // loads in a row would zoom by 16.
                        scoreChart.fitScreen();
                        // Month views zoom four times horizontally, and day and week views stay at
                        // full width; moveViewToX(-1f) then scrolls to the left end so the first
                        // bar is in view.
                        if (dateType == 3){
                            scoreChart.zoom(xScale, 1f, 0f, 0f);
                            scoreChart.moveViewToX(-1f);
                        }else {
                            scoreChart.zoom(1f, 1f, 0f, 0f);
                            scoreChart.moveViewToX(-1f);
                        }
                        scoreChart.animateY(700, Easing.EasingOption.EaseInCubic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getStaticDriveChartTime(String startDate,String endDate){
        // Chart kind "2" is parsed as mileage and spend time for the stacked distance bars.
        HttpManager.getInstance().getStaticDriveStyleChart(startDate, endDate, "2", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Same stale-reply check as the score request.
                if (!(startDate + endDate).equals(shownPeriod)) return;
                try {
                    if (JsonUtil.isSuccess(result)) {
                        BarData data = parseDistanceData(JsonUtil.getStatisticMileage(result));
                        if (!distanceChart.isEmpty()){
                            distanceChart.clear();
                        }
                        distanceChart.setData(data);
                        distanceChart.fitScreen();
                        // Same reset, zoom and scroll to the left end as the score chart, keyed on
                        // the month type.
                        if (dateType == 3){
                            distanceChart.zoom(xScale, 1f, 0f, 0f);
                            distanceChart.moveViewToX(-1f);
                        }else {
                            distanceChart.zoom(1f, 1f, 0f, 0f);
                            distanceChart.moveViewToX(-1f);
                        }
                        // Animated without the easing the other charts use.
                        distanceChart.animateY(700);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows the loading dialog before sending; onFinished closes it whether the request succeeded,
     * failed or was cancelled, and also after a stale reply has been dropped.
     */
    private void getDrivingCount(String startDate, String endDate){
        progressDialog.show();
        HttpManager.getInstance().getDrivingCount(startDate, endDate, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!(startDate + endDate).equals(shownPeriod)) return;
                try {
                    if (JsonUtil.isSuccess(result)) {
                        DriveStatisticsBean bean = JsonUtil.getDriveStatistics(result);
                        // Sends the bean to the chart or the overview according to the tab checked
                        // when the reply arrives.
                        updateStatisticsText(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    private void getStaticDriveChartSpeed(String startDate,String endDate){
        // Chart kind "3" is parsed as maximum speeds.
        HttpManager.getInstance().getStaticDriveStyleChart(startDate, endDate, "3", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Same stale-reply check as the other chart requests.
                if (!(startDate + endDate).equals(shownPeriod)) return;
                try {
                    if (JsonUtil.isSuccess(result)) {
                        BarData data = parseSpeedData(JsonUtil.getStatisticSpeed(result));
                        if (!speedChart.isEmpty()){
                            speedChart.clear();
                        }
                        speedChart.setData(data);
                        speedChart.fitScreen();
                        // Same reset, zoom and scroll to the left end as the other charts, keyed
                        // on the month type.
                        if (dateType == 3){
                            speedChart.zoom(xScale, 1f, 0f, 0f);
                            speedChart.moveViewToX(-1f);
                        }else {
                            speedChart.zoom(1f, 1f, 0f, 0f);
                            speedChart.moveViewToX(-1f);
                        }
                        speedChart.animateY(700, Easing.EasingOption.EaseInCubic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Captures the whole window as a PNG named share.png at the root of external storage and opens
     * the one-key share dialog on it. The old file is deleted first because the stream below opens
     * in append mode, which would otherwise write the new image after the old bytes. If the
     * drawing cache yields no bitmap, nothing is written or shared, and file errors are only
     * logged.
     */
    private void showShare(View v){
        try {
            String path = Environment.getExternalStorageDirectory() + "/share.png";
            File file = new File(path);
            if (file.exists())
                file.delete();
            // The root view is captured, not just the share button that was passed in.
            View view = v.getRootView();
            //先清除旧的绘图缓存
            view.destroyDrawingCache();
            //get bitmap
            view.setDrawingCacheEnabled(true);
            // Built after destroying the old cache, so the bitmap reflects the screen as it is
            // now.
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(file, true);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                //share
                ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setImagePath(path);
                oks.show(this);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code that ties requestPermission to its result callback.
     */
    private final int PERMISSION_WRITE = 1;

    /**
     * Writing the file needs WRITE_EXTERNAL_STORAGE. When it is missing, the share waits for the
     * user's answer in onRequestPermissionsResult; when it is already granted, the share goes
     * ahead at once.
     */
    protected void requestPermission() {
        int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
        } else {
            showShare(share);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_WRITE) {
            // Only a grant continues the share; a denial, or an empty result as when the request
            // is interrupted, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShare(share);
            }
        }
    }
}
