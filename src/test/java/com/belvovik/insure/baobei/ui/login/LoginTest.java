/*
 * Fills Login's phone and password through login and presses the button, then checks what follows.
 * The right password opens MainActivity and stores the user's details in MySharedPreferences. An
 * empty field only shows the prompt toast. A wrong password shows an error toast and keeps the
 * screen.
 */
package com.belvovik.insure.baobei.ui.login;

import android.widget.EditText;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login with phone and password. */
public class LoginTest extends AppTest {

    private static Login login(String phone, String pwd) {
        Login login = start(Login.class);
        // 改账号会清空密码，先填账号
        ((EditText) login.findViewById(R.id.login_input_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_input_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodPasswordOpensMainAndKeepsUser() throws Exception {
        Login login = login(PHONE, PASSWORD);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        MySharedPreferences prefs = MySharedPreferences.getInstance();
        // isLogin is an int flag: 1 after a good login, and 0 after the wrong password in the last
        // test.
        assertEquals(1, prefs.isLogin());
        assertEquals(PHONE, prefs.getMobileNo());
        // Device number and ICCID come from the user's record. The nickname is compared with that
        // record's username, so the test follows whatever Backend holds.
        assertEquals("BB0000000001", prefs.getDeviceNo());
        assertEquals("89860012345678901234", prefs.getICCID());
        assertEquals(Backend.state().getJSONObject("users").getJSONObject(PHONE).getString("username"), prefs.getNickName());
    }

    @Test
    public void emptyFieldShowsPromptAndSendsNothing() {
        // Both empty-field cases expect the same alert_input_pwd text, whichever field is empty.
        String prompt = login(PHONE, "").getString(R.string.alert_input_pwd);
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Login login = login("", PASSWORD);
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
        // No dialog and no started activity show that the check ends before any request is made.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Login login = login(PHONE, "000000");
        waitForToast("账户或者密码错误！");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(0, MySharedPreferences.getInstance().isLogin());
    }
}
