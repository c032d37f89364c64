/*
 * Tests the alert settings: StartWarning's on/off switch, WaringTime's start and end times, and
 * WaringRepeat's days. They are kept in MySharedPreferences and, on save, sent to the stub backend
 * under the user's fortify record. weekPara is a seven-character string of 0s and 1s, Monday
 * first, which StartWarning turns into its repeat text. The first test follows the whole chain
 * from the Me tab and checks both the backend copy and a fresh read; the other two check the
 * weekPara rules alone.
 */
package com.belvovik.insure.baobei.ui.me;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;

/** Alert time range, repeat days and switch, saved to the backend and read back; their rules. */
public class WarningTest extends AppTest {

    private static MySharedPreferences prefs() {
        return MySharedPreferences.getInstance();
    }

    /** Picks a time in WaringTime's dialog for the row clicked. */
    private static void pickTime(WaringTime time, int row, int hour, int minute) {
        // Clicking the row opens the time dialog, and the picker and confirm button are looked up
        // inside it, so the click has to come first.
        time.findViewById(row).performClick();
        TimePicker picker = (TimePicker) inDialog(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        inDialog(R.id.select_date_confirm).performClick();
    }

    @Test
    public void alertSettingsSavedAndReadBack() throws Exception {
        signIn();
        MainActivity main = openTab(R.id.main_tab_me);
        // A non-empty weekPara shows that the Me tab's settings have arrived before the test
        // starts editing.
        waitUntil(() -> !prefs().getWarningWeekPara().isEmpty());
        main.findViewById(R.id.layout_alert).performClick();
        StartWarning warning = start(StartWarning.class, waitForStarted(main));
        CheckBox onOff = (CheckBox) warning.findViewById(R.id.switch_waring);
        // Unchecking hides the settings area; performClick then toggles the switch back on, which
        // is what stores status 1.
        onOff.setChecked(false);
        assertEquals(View.INVISIBLE, warning.findViewById(R.id.layout_start_alert_setting).getVisibility());
        onOff.performClick();
        assertEquals("1", prefs().getWarningStatus());
        assertEquals(View.VISIBLE, warning.findViewById(R.id.layout_start_alert_setting).getVisibility());

        warning.findViewById(R.id.layout_start_alert_time).performClick();
        WaringTime time = start(WaringTime.class, waitForStarted(warning));
        pickTime(time, R.id.layout_alert_time_start, 21, 30);
        // Start 21:30 and end 07:05 cross midnight; the end time is still accepted and shown
        // zero-padded.
        pickTime(time, R.id.layout_alert_time_end, 7, 5);
        assertEquals("07:05", text(time, R.id.end_time));

        warning.findViewById(R.id.layout_start_alert_repeat).performClick();
        WaringRepeat repeat = start(WaringRepeat.class, waitForStarted(warning));
        int[] days = {R.id.checkbox_mon, R.id.checkbox_tue, R.id.checkbox_wen, R.id.checkbox_th, R.id.checkbox_fri, R.id.checkbox_sat, R.id.checkbox_sun};
        // i % 3 == 0 checks indexes 0, 3 and 6, that is Monday, Thursday and Sunday, which gives
        // weekPara 1001001.
        for (int i = 0; i < 7; i++) ((CheckBox) repeat.findViewById(days[i])).setChecked(i % 3 == 0);
        repeat.findViewById(R.id.btn_back).performClick();

        warning = start(StartWarning.class, waitForStarted(repeat));
        assertEquals("21:30 - 07:05", text(warning, R.id.text_start_time));
        assertEquals("每周一四日", text(warning, R.id.text_repeat));
        warning.findViewById(R.id.btn_save).performClick();
        waitForToast("报警设置保存成功");
        JSONObject kept = Backend.state().getJSONObject("users").getJSONObject(PHONE).getJSONObject("fortify");
        // Comparing the whole JSON string also pins the key order and shows that no other fields
        // are stored.
        assertEquals("{\"beginTime\":\"21:30\",\"endTime\":\"07:05\",\"openFlag\":\"1\",\"weekPara\":\"1001001\"}", kept.toString());

        // Clearing the cached weekPara and reopening the Me tab shows the value comes back from
        // the backend, not from preferences.
        prefs().saveWarningWeekPara("");
        openTab(R.id.main_tab_me);
        waitUntil(() -> "1001001".equals(prefs().getWarningWeekPara()));
    }

    /** StartWarning's repeat text from weekPara (Monday first): every day, none, some, a malformed value. */
    @Test
    public void repeatDaysText() {
        signIn();
        prefs().saveWarningStatus("1");
        prefs().saveWarningStartTime("22:00");
        prefs().saveWarningEndTime("06:00");
        // Every day and some days give listed text, while no days and the five-character value
        // 10101 both give empty text.
        String[][] cases = {{"1111111", "每周一二三四五六日"}, {"0000000", ""}, {"0100010", "每周二六"}, {"10101", ""}};
        for (String[] c : cases) {
            prefs().saveWarningWeekPara(c[0]);
            // c[0] is the assertion message, so a failure names the weekPara that broke.
            assertEquals(c[0], c[1], text(start(StartWarning.class), R.id.text_repeat));
        }
    }

    /** WaringRepeat restores the stored days and keeps the checked ones as 7 chars, Monday first. */
    @Test
    public void repeatDaysWeekString() {
        signIn();
        prefs().saveWarningWeekPara("1000001");
        WaringRepeat repeat = start(WaringRepeat.class);
        // Starting from 1000001, checking Saturday sets the sixth character, giving 1000011.
        repeat.findViewById(R.id.checkbox_sat).performClick();
        repeat.findViewById(R.id.btn_back).performClick();
        assertEquals("1000011", prefs().getWarningWeekPara());

        repeat = start(WaringRepeat.class);
        // Clicking Monday, Saturday and Sunday unchecks the three days left from 1000011, and
        // leaving with the system back also stores the result, 0000000.
        for (int id : new int[]{R.id.checkbox_mon, R.id.checkbox_sat, R.id.checkbox_sun}) repeat.findViewById(id).performClick();
        repeat.onBackPressed();
        assertEquals("0000000", prefs().getWarningWeekPara());
    }
}
