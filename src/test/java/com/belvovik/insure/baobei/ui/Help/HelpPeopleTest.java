/*
 * Starts HelpPeople the way HelpFragment would, with a position and address in the intent. It
 * types a car number and sends the call. It then finds the call in Backend's rescues by that car
 * number and checks each field that went out.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.content.Intent;
import android.widget.EditText;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import stub.backend.Backend;

/**
 * The personal rescue call is sent. Started as HelpFragment starts it: the AMap location
 * client takes no fix under Robolectric, so HelpFragment itself opens nothing.
 */
public class HelpPeopleTest extends AppTest {

    @Test
    public void rescueCallIsSent() throws Exception {
        signIn();
        Intent intent = new Intent(MyApplication.getInstance(), HelpPeople.class);
        // The address and phone fill their fields from the intent and the session. lat and lon
        // return in the call as the strings of these doubles.
        intent.putExtra("lon", 116.3975);
        intent.putExtra("lat", 39.9087);
        intent.putExtra("address", "北京市东城区测试街2号");
        HelpPeople help = start(HelpPeople.class, intent);
        assertEquals("北京市东城区测试街2号", text(help, R.id.text_address));
        assertEquals(PHONE, text(help, R.id.text_phone));
        ((EditText) help.findViewById(R.id.text_car_number)).setText("京T12001");
        // The time shown on screen is read before sending, because the call's alarmTime must equal
        // it.
        String time = text(help, R.id.text_time);
        help.findViewById(R.id.btn_request).performClick();
        waitForToast("救援请求已发送");
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        JSONObject call = null;
        JSONArray all = Backend.state().getJSONArray("rescues");
        // Scans forward and keeps the last match, so the newest call with this car number is
        // checked.
        for (int i = 0; i < all.length(); i++) {
            if ("京T12001".equals(all.getJSONObject(i).optString("carNum"))) call = all.getJSONObject(i);
        }
        assertEquals("39.9087", call.getString("lat"));
        assertEquals("116.3975", call.getString("lon"));
        assertEquals(time, call.getString("alarmTime"));
        // deviceNo is the signed-in user's device; nothing on this screen types it.
        assertEquals("BB0000000001", call.getString("deviceNo"));
        assertEquals(PHONE, call.getString("userId"));
    }
}
