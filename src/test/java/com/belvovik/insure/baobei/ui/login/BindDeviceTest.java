/*
 * Walks the device-registration path end to end. Login's bind button queues CaptureActivity, and a
 * synthetic camera frame carrying the device's QR code yields device_id. BindDevice then takes a
 * phone number and the code Backend sent, and SetPassword ends by starting Login. Each next
 * activity is started by hand from the intent the one before queued. The finally block removes the
 * new user and clears the device's owner in Backend's shared state, so later tests find the device
 * unbound.
 */
package com.belvovik.insure.baobei.ui.login;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login → scan the device's QR code → phone and code → password → registered, back on Login. */
public class BindDeviceTest extends AppTest {
    private static final String NEW_PHONE = "13900000002";
    private static final String DEVICE = "BB0000000002";

    /** A 640x480 NV21 camera frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luminance plane followed by a half-height interleaved chroma plane,
        // so 640x480 takes 640*480*3/2 = 460800 bytes.
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma 255 is white, and the chroma bytes after w*h are set to the neutral 128, so the
        // frame is grey-scale.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // The 300x300 code is written into the luma plane only, with 0 for each dark module. Its
        // corner sits at x 170, y 90, which centres it: (640-300)/2 = 170 and (480-300)/2 = 90.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (qr.get(x, y)) nv21[(y + 90) * w + x + 170] = 0;
            }
        }
        return nv21;
    }

    @Test
    public void scanCodeAndPasswordRegisterTheDevice() throws Exception {
        JSONObject state = Backend.state();
        try {
            Login login = start(Login.class);
            login.findViewById(R.id.btn_bind_device).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());

            grant(Manifest.permission.CAMERA);
            CaptureActivity capture = start(CaptureActivity.class, next);
            Camera camera = ReflectionHelpers.getField(capture, "camera");
            // 一次性回调：用过即清（影子不会清），无码的帧之后须重新设置
            ReflectionHelpers.setField(shadowOf(camera), "previewCallback", null);
            // An all-zero frame holds no code, so nothing may start.
            capture.onPreviewFrame(new byte[640 * 480 * 3 / 2], camera);
            assertNull(shadowOf(capture).getNextStartedActivity());
            // This goes through the shadow, so it reaches CaptureActivity only if the activity set
            // its callback again after the empty frame.
            shadowOf(camera).invokePreviewCallback(frame(DEVICE));
            next = shadowOf(capture).getNextStartedActivity();
            assertEquals(DEVICE, next.getStringExtra("device_id"));

            final BindDevice bind = start(BindDevice.class, next);
            assertEquals(DEVICE, text(bind, R.id.device_id));
            ((EditText) bind.findViewById(R.id.phone_num)).setText(NEW_PHONE);
            bind.findViewById(R.id.btn_get_verify).performClick();
            // The get-code button turns disabled once the code request has gone out, so Backend
            // has a code to hand back.
            waitUntil(() -> !bind.findViewById(R.id.btn_get_verify).isEnabled());
            ((EditText) bind.findViewById(R.id.edit_verifycode)).setText(Backend.sentCode(NEW_PHONE));
            bind.findViewById(R.id.btn_next).performClick();

            // SetPassword is opened twice from the same intent: first to check that back returns
            // to BindDevice, then to set the password.
            Intent toPassword = waitForStarted(bind);
            SetPassword back = start(SetPassword.class, toPassword);
            back.onBackPressed();
            assertBackKeeps(back, BindDevice.class);

            SetPassword set = start(SetPassword.class, toPassword);
            ((EditText) set.findViewById(R.id.edit_pwd)).setText("246810");
            ((EditText) set.findViewById(R.id.edit_pwd_confirm)).setText("246810");
            set.findViewById(R.id.btn_confirm).performClick();
            assertEquals(Login.class.getName(), waitForStarted(set).getComponent().getClassName());

            JSONObject user = state.getJSONObject("users").getJSONObject(NEW_PHONE);
            assertEquals("246810", user.getString("password"));
            assertEquals(DEVICE, user.getString("deviceNo"));
            assertEquals(NEW_PHONE, state.getJSONObject("devices").getJSONObject(DEVICE).getString("owner"));
        } finally {
            state.getJSONObject("users").remove(NEW_PHONE);
            state.getJSONObject("devices").getJSONObject(DEVICE).put("owner", "");
        }
    }
}
