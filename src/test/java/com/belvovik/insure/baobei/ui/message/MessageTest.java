/*
 * Opens the messages tab, waits for three rows and checks the first row's text, then opens
 * MessageSetting from the action bar. The saved setting is set to -1, so the wait can tell when
 * the server's msgOpenFlag has been written back. Clicking the switch must then flip the backend
 * flag. loading reports whether the newest dialog is still on screen.
 */
package com.belvovik.insure.baobei.ui.message;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;

/** The messages tab lists the backend's news, newest first; the push switch is kept by the backend. */
public class MessageTest extends AppTest {

    @Test
    public void messagesListedAndSwitchKeptByBackend() throws Exception {
        signIn();
        MainActivity main = openTab(R.id.main_tab_message);
        final ListView list = (ListView) main.findViewById(R.id.message_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 0 must be the newest message, so its text pins the newest-first order.
        assertEquals("您今天早上完成了一次行程，驾驶评分92分，继续保持！", text(list.getAdapter().getView(0, null, list), R.id.msg_item_content));

        main.findViewById(R.id.action_bar_btn_right).performClick();
        Intent next = waitForStarted(main);
        assertEquals(MessageSetting.class.getName(), next.getComponent().getClassName());
        final JSONObject user = Backend.state().getJSONObject("users").getJSONObject(PHONE);
        final int flag = user.getInt("msgOpenFlag");
        // -1 matches neither 0 nor 1, so the later wait passes only once the reply has stored the
        // server's flag.
        MySharedPreferences.getInstance().saveMessageSetting(-1);
        final CheckBox box = (CheckBox) start(MessageSetting.class, next).findViewById(R.id.switch_message);
        // the reply keeps the server's flag and sets the box to it
        waitUntil(() -> MySharedPreferences.getInstance().getMessageSetting() == flag && !loading());
        assertEquals(flag == 1, box.isChecked());

        ShadowToast.reset();
        box.performClick();
        waitForToast("消息设置成功");
        waitUntil(() -> !loading());
        // The flag must flip to 1 - flag: 1 becomes 0 and 0 becomes 1.
        assertEquals(1 - flag, user.getInt("msgOpenFlag"));
    }

    private static boolean loading() {
        // False when no dialog has been shown yet; otherwise whether the latest dialog is still
        // showing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
