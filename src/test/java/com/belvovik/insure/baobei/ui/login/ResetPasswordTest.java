/*
 * Runs the forgotten-password path. Login's link starts ResetPassword, and the phone receives a
 * code from Backend. SetPassword then stores a new password, and the intent it starts opens Login,
 * where the new password must lead to MainActivity. The finally block puts PASSWORD back on the
 * user record, because other tests sign in with it.
 */
package com.belvovik.insure.baobei.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password → phone and code → new password → Login with it. */
public class ResetPasswordTest extends AppTest {

    @Test
    public void resetPasswordThenLoginWithIt() throws Exception {
        // user is Backend's live record, so its password field already holds the new value once
        // the confirm goes through.
        JSONObject user = Backend.state().getJSONObject("users").getJSONObject(PHONE);
        try {
            Login login = start(Login.class);
            login.findViewById(R.id.login_forget_pwd).performClick();
            final ResetPassword reset = start(ResetPassword.class, shadowOf(login).getNextStartedActivity());
            ((EditText) reset.findViewById(R.id.phone_num)).setText(PHONE);
            reset.findViewById(R.id.btn_get_verify).performClick();
            // Waits for the disabled button before reading sentCode, so the code has already been
            // issued.
            waitUntil(() -> !reset.findViewById(R.id.btn_get_verify).isEnabled());
            ((EditText) reset.findViewById(R.id.edit_verifycode)).setText(Backend.sentCode(PHONE));
            reset.findViewById(R.id.btn_next).performClick();

            SetPassword set = start(SetPassword.class, waitForStarted(reset));
            ((EditText) set.findViewById(R.id.edit_pwd)).setText("135790");
            ((EditText) set.findViewById(R.id.edit_pwd_confirm)).setText("135790");
            set.findViewById(R.id.btn_confirm).performClick();
            Intent next = waitForStarted(set);
            assertEquals("135790", user.getString("password"));

            // Login is started from SetPassword's own intent, so the test follows the screen the
            // flow actually leads to.
            login = start(Login.class, next);
            ((EditText) login.findViewById(R.id.login_input_name)).setText(PHONE);
            ((EditText) login.findViewById(R.id.login_input_pwd)).setText("135790");
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        } finally {
            user.put("password", PASSWORD);
        }
    }
}
