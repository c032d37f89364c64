/*
 * Lets the user pick the warning's week days with seven checkboxes and stores them in
 * MySharedPreferences as a seven-character pattern of '1' and '0', Monday first and Sunday last.
 * initWeekRepeat ticks boxes from the stored pattern, and each tick fires onCheckedChanged, which
 * rebuilds the whole pattern from all seven boxes into weekRepeat. The pattern is written to
 * preferences only when leaving, by the back arrow or the back key, and StartWarning reads the
 * same key.
 */
package com.belvovik.insure.baobei.ui.me;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

public class WaringRepeat extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox checkBoxSun, checkBoxMon, checkBoxTue, checkBoxWen, checkBoxThr, checkBoxFri, checkBoxSat;
    /**
     * Latest pattern built from the boxes; it stays empty until some checkbox changes state.
     */
    private StringBuffer weekRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.waring_setting_repeat);
        initView();
    }

    private void initView() {
        // Created first so that leaving with no checkbox change saves an empty string instead of
        // failing on a null buffer.
        weekRepeat = new StringBuffer();

        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.start_alert_screen_tiel);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving on back is the only way the chosen days reach preferences; there is no
                // separate save button on this screen.
                MySharedPreferences.getInstance().saveWarningWeekPara(weekRepeat.toString());
                ActivitySwitch.backActivity(WaringRepeat.this, StartWarning.class);
            }
        });

        checkBoxSun = (CheckBox) findViewById(R.id.checkbox_sun);
        checkBoxSun.setOnCheckedChangeListener(this);

        checkBoxMon = (CheckBox) findViewById(R.id.checkbox_mon);
        checkBoxMon.setOnCheckedChangeListener(this);

        checkBoxTue = (CheckBox) findViewById(R.id.checkbox_tue);
        checkBoxTue.setOnCheckedChangeListener(this);

        checkBoxWen = (CheckBox) findViewById(R.id.checkbox_wen);
        checkBoxWen.setOnCheckedChangeListener(this);

        checkBoxThr = (CheckBox) findViewById(R.id.checkbox_th);
        checkBoxThr.setOnCheckedChangeListener(this);

        checkBoxFri = (CheckBox) findViewById(R.id.checkbox_fri);
        checkBoxFri.setOnCheckedChangeListener(this);

        checkBoxSat = (CheckBox) findViewById(R.id.checkbox_sat);
        checkBoxSat.setOnCheckedChangeListener(this);

        // Runs after every listener is attached, so restoring the boxes also rebuilds weekRepeat.
        // If the stored pattern has no '1' or is not seven characters long, nothing fires and
        // weekRepeat stays empty.
        initWeekRepeat();
    }

    @Override
    public void onBackPressed() {
        // Saves without calling super, so navigation is left entirely to ActivitySwitch.
        MySharedPreferences.getInstance().saveWarningWeekPara(weekRepeat.toString());
        ActivitySwitch.backActivity(this, StartWarning.class);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rebuilds from every box rather than only the changed one, so the pattern is always seven
        // characters in Monday-to-Sunday order; for example, Monday and Sunday ticked gives
        // "1000001".
        weekRepeat = new StringBuffer();
        if (checkBoxMon.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxTue.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxWen.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxThr.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxFri.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxSat.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
        if (checkBoxSun.isChecked()){
            weekRepeat.append("1");
        } else {
            weekRepeat.append("0");
        }
    }

    /**
     * Only a seven-character pattern is applied, and it only ever ticks boxes, so positions
     * holding anything but '1' leave their box as the layout set it.
     */
    private void initWeekRepeat() {
        String weekPara = MySharedPreferences.getInstance().getWarningWeekPara();
        if (weekPara.length() == 7) {
            if (weekPara.substring(0, 1).equals("1")) {
                checkBoxMon.setChecked(true);
            }
            if (weekPara.substring(1, 2).equals("1")) {
                checkBoxTue.setChecked(true);
            }
            if (weekPara.substring(2, 3).equals("1")) {
                checkBoxWen.setChecked(true);
            }
            if (weekPara.substring(3, 4).equals("1")) {
                checkBoxThr.setChecked(true);
            }
            if (weekPara.substring(4, 5).equals("1")) {
                checkBoxFri.setChecked(true);
            }
            if (weekPara.substring(5, 6).equals("1")) {
                checkBoxSat.setChecked(true);
            }
            if (weekPara.substring(6, 7).equals("1")) {
                checkBoxSun.setChecked(true);
            }
        }
    }
}
