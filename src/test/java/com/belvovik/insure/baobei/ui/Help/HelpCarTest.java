/*
 * Drives the road-rescue screen under Robolectric. open signs in, saves a car number and starts
 * HelpCar with a fixed position and address. The tests pick a service type by clicking checkboxes
 * and press request. sent then reads back what Backend stored. The tests check the sent fields and
 * the move to MainActivity, the prompts for a missing type or car number, the error toast when
 * Backend is down, and that checking one type unchecks the one before. Backend's rescues array is
 * shared and keeps every rescue, so each test uses its own car number.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.content.Intent;
import android.widget.CheckBox;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Road rescue sends the chosen service type; its prompts; the one-type-only choice. */
public class HelpCarTest extends AppTest {

    /**
     * The car number is saved to preferences before the activity starts, because the empty number
     * in noTypeOrNoCarNumberShowsItsPrompt must reach HelpCar this way to trigger the missing-car
     * prompt.
     */
    private HelpCar open(String carNumber) {
        signIn();
        MySharedPreferences.getInstance().saveCarNumber(carNumber);
        Intent intent = new Intent(MyApplication.getInstance(), HelpCar.class);
        intent.putExtra("lat", 39.9612);
        intent.putExtra("lon", 116.4603);
        intent.putExtra("address", "北京市朝阳区测试路1号");
        return start(HelpCar.class, intent);
    }

    /** The road rescue stored by the stand-in for this car number, or null. */
    private static JSONObject sent(String carNumber) throws Exception {
        JSONArray all = Backend.state().getJSONArray("rescues");
        // Walks from the end, so the newest rescue with this car number wins if it was sent more
        // than once. It returns null when nothing matches, and a caller's getString then throws.
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (carNumber.equals(r.optString("carNumber"))) return r;
        }
        return null;
    }

    @Test
    public void chosenTypeIsSent() throws Exception {
        HelpCar help = open("京T11001");
        help.findViewById(R.id.checkbox_drag).performClick();
        help.findViewById(R.id.btn_request).performClick();
        // The send is asynchronous, so Backend's state is read only after the success toast
        // appears; read earlier, it could hold no rescue yet.
        waitForToast("救援请求已发送");
        JSONObject r = sent("京T11001");
        // The coordinates come back as the strings of the doubles put in the intent, for example
        // 39.9612 → "39.9612". userId is PHONE, the signed-in user from AppTest.
        assertEquals("601", r.getString("businessType"));
        assertEquals("39.9612", r.getString("lat"));
        assertEquals("116.4603", r.getString("lng"));
        assertEquals("北京市朝阳区测试路1号", r.getString("address"));
        assertEquals(PHONE, r.getString("userId"));
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void noTypeOrNoCarNumberShowsItsPrompt() {
        HelpCar help = open("京T11002");
        // With no box checked, the first press only prompts and sends nothing.
        help.findViewById(R.id.btn_request).performClick();
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Checking and then unchecking the same box leaves no type chosen again, which must give
        // the same prompt.
        help.findViewById(R.id.checkbox_oil).performClick();
        help.findViewById(R.id.checkbox_oil).performClick();
        help.findViewById(R.id.btn_request).performClick();
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());

        // A second HelpCar with an empty car number. A type is chosen here, so only the car check
        // can fail, and the screen must stay open.
        help = open("");
        help.findViewById(R.id.checkbox_oil).performClick();
        help.findViewById(R.id.btn_request).performClick();
        assertEquals("请填写车辆信息", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());
    }

    @Test
    public void failedSendIsToldAndAnIntentWithoutAddressOpens() {
        HelpCar help = open("京T11004");
        help.findViewById(R.id.checkbox_oil).performClick();
        // Requests fail while this is set. It is cleared before the intent-less start below so
        // that start's request can succeed.
        Backend.down = true;
        help.findViewById(R.id.btn_request).performClick();
        waitForToast("无法从服务器获取数据");
        assertFalse(help.isFinishing());
        Backend.down = false;
        // as HelpHistory's back opens it when no HelpCar is open: the car's address is fetched
        assertFalse(start(HelpCar.class).isFinishing());
    }

    @Test
    public void onlyTheLastCheckedTypeStaysCheckedAndIsSent() throws Exception {
        HelpCar help = open("京T11003");
        CheckBox oil = (CheckBox) help.findViewById(R.id.checkbox_oil);
        CheckBox water = (CheckBox) help.findViewById(R.id.checkbox_water);
        CheckBox anchor = (CheckBox) help.findViewById(R.id.checkbox_anchor);
        // Clicks go oil, then water, then anchor. Each check clears the box before it, so only
        // anchor stays checked and its "603" is what gets sent.
        oil.performClick();
        water.performClick();
        assertFalse(oil.isChecked());
        assertTrue(water.isChecked());
        anchor.performClick();
        assertFalse(water.isChecked());
        assertTrue(anchor.isChecked());
        help.findViewById(R.id.btn_request).performClick();
        waitForToast("救援请求已发送");
        assertEquals("603", sent("京T11003").getString("businessType"));
    }
}
