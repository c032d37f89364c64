/*
 * Tests the Me tab and the personal-info screens against the stub backend, reading results from
 * users, PHONE in Backend.state and from MySharedPreferences. The helpers sign in and start
 * PersonalInfo, click a button and then the confirm dialog's OK, and restore the BB0000000001
 * binding that the unbind tests change. Both unbind tests restore it in finally, so later tests
 * see the seeded binding. Gallery is a content provider registered under the authority gallery
 * that answers queries with a one-row DATA cursor; tests subclass it to return an empty or null
 * cursor instead.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.ui.login.Login;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, personal info and its edits, logout, unbind, and a refused unbind. */
public class PersonalInfoTest extends AppTest {

    private static JSONObject user() throws Exception {
        // Returns the live record, so puts made through it change the backend state that other
        // tests also read.
        return Backend.state().getJSONObject("users").getJSONObject(PHONE);
    }

    private static PersonalInfo info() {
        signIn();
        return start(PersonalInfo.class);
    }

    /** Clicks the button, then the confirm dialog's OK. */
    private static void confirm(Activity a, int button) {
        a.findViewById(button).performClick();
        // The confirm button belongs to the dialog opened by the first click, so the two clicks
        // must run in this order.
        inDialog(R.id.dialog_confirm).performClick();
    }

    private static void restoreBinding() throws Exception {
        // Both sides of the binding are put back: the user's deviceNo and the device's owner.
        user().put("deviceNo", "BB0000000001");
        Backend.state().getJSONObject("devices").getJSONObject("BB0000000001").put("owner", PHONE);
    }

    @Test
    public void meTabOpensPersonalInfoRefreshedFromBackend() throws Exception {
        signIn();
        MainActivity main = openTab(R.id.main_tab_me);
        assertEquals(PHONE, text(main, R.id.me_phone_num));
        main.findViewById(R.id.layout_personal).performClick();
        final PersonalInfo info = start(PersonalInfo.class, waitForStarted(main));
        final String nick = user().getString("username");
        // Waiting for the backend's username to appear on screen shows that PersonalInfo loaded it
        // from the backend.
        waitUntil(() -> nick.equals(text(info, R.id.text_nick)));
        assertEquals(PHONE, text(info, R.id.me_info_account));
    }

    @Test
    public void nickAndGenderKeptByBackend() throws Exception {
        signIn();
        ChangeNick changeNick = start(ChangeNick.class);
        // The nanoTime-based suffix varies the nick between runs, so the assertion can't be
        // satisfied by an earlier value.
        String nick = "车主" + System.nanoTime() % 10000;
        ((EditText) changeNick.findViewById(R.id.input_nick)).setText(nick);
        changeNick.findViewById(R.id.btn_confirm).performClick();
        waitForToast("昵称修改成功");
        assertEquals(nick, user().getString("username"));
        assertEquals(PersonalInfo.class.getName(), waitForStarted(changeNick).getComponent().getClassName());

        // Choosing the opposite of the stored sex makes the save a real change: stored 1 picks
        // woman and expects 0; anything else picks man and expects 1.
        boolean man = !"1".equals(user().getString("sex"));
        GenderSetting gender = start(GenderSetting.class);
        ((RadioButton) gender.findViewById(man ? R.id.gander_man : R.id.gander_woman)).setChecked(true);
        gender.findViewById(R.id.btn_confirm).performClick();
        waitForToast("性别修改成功");
        assertEquals(man ? "1" : "0", user().getString("sex"));
        PersonalInfo info = start(PersonalInfo.class, waitForStarted(gender));
        assertEquals(man ? "男" : "女", text(info, R.id.text_sex));
        assertEquals(nick, text(info, R.id.text_nick));
    }

    @Test
    public void passwordChanged() throws Exception {
        signIn();
        ChangePassword change = start(ChangePassword.class);
        ((EditText) change.findViewById(R.id.edit_old_pwd)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.edit_new_pwd)).setText("654321");
        ((EditText) change.findViewById(R.id.edit_new_pwd_confirm)).setText("654321");
        try {
            change.findViewById(R.id.btn_confirm).performClick();
            waitForToast("密码修改成功");
            assertEquals("654321", user().getString("password"));
        } finally {
            // PASSWORD is put back even when the change or its assertion fails, so signing in
            // keeps working in later tests.
            user().put("password", PASSWORD);
        }
    }

    @Test
    public void avatarChosenUploadedAndKept() throws Exception {
        PersonalInfo info = info();
        // The picture is a real 40x30 PNG in the cache dir, so the path the provider returns in
        // DATA points to a decodable file.
        final File picture = new File(info.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal("gallery", new Gallery(picture.getPath()));

        info.findViewById(R.id.me_photo).performClick();
        inDialog(R.id.btn_choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        waitForToast("头像修改成功");
        String url = user().getString("headImgPath");
        assertTrue(url, url.startsWith(System.getProperty("baobei.photoUri") + "upload/"));
        assertEquals(url, MySharedPreferences.getInstance().getHeadImgPath());
    }

    @Test
    public void logoutReturnsToLoginAndForgetsUser() {
        PersonalInfo info = info();
        confirm(info, R.id.btn_logout);
        assertEquals(Login.class.getName(), waitForStarted(info).getComponent().getClassName());
        // An empty mobile number in preferences is what shows the user was forgotten.
        assertEquals("", MySharedPreferences.getInstance().getMobileNo());
    }

    @Test
    public void unbindFreesDevice() throws Exception {
        PersonalInfo info = info();
        try {
            confirm(info, R.id.btn_unbind_device);
            waitForToast("解绑成功");
            assertEquals(Login.class.getName(), waitForStarted(info).getComponent().getClassName());
            // A successful unbind leaves the device's owner as an empty string in the backend.
            assertEquals("", Backend.state().getJSONObject("devices").getJSONObject("BB0000000001").getString("owner"));
        } finally {
            restoreBinding();
        }
    }

    /** The backend refuses to unbind a device the user doesn't hold. */
    @Test
    public void refusedUnbindShowsFailureAndStays() throws Exception {
        PersonalInfo info = info();
        // A different device number in preferences makes the unbind name BB0000000002, which this
        // user does not hold, so the backend refuses and the user's deviceNo stays BB0000000001.
        MySharedPreferences.getInstance().saveDeviceNo("BB0000000002");
        try {
            confirm(info, R.id.btn_unbind_device);
            waitForToast("解绑失败");
            assertEquals("BB0000000001", user().getString("deviceNo"));
        } finally {
            restoreBinding();
        }
        // Besides the failure toast, the refused unbind must show no success toast, start no
        // activity and leave the screen open.
        assertFalse(ShadowToast.showedToast("解绑成功"));
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(info.isFinishing());
    }

    /** An avatar upload that fails closes the loading dialog (no follow-up request will). */
    @Test
    public void failedAvatarUploadClosesLoadingDialog() {
        PersonalInfo info = info();
        // With the backend down the upload fails, so the test checks that the loading dialog still
        // closes and that the latest toast is the server-error text.
        Backend.down = true;
        info.findViewById(R.id.me_photo).performClick();
        inDialog(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, data);
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog must be showing right after the result arrives, which proves it was opened
        // before the failure closes it.
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        assertEquals("无法从服务器获取数据", ShadowToast.getTextOfLatestToast());
    }

    /** A picked Uri that the resolver answers with no cursor leaves the avatar as it was. */
    @Test
    public void pickWithoutCursorIgnored() throws Exception {
        PersonalInfo info = info();
        String head = user().getString("headImgPath");
        ShadowContentResolver.registerProviderInternal("gallery", new Gallery(null) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Returning null models a resolver that gives no cursor for the Uri; the stored
                // avatar path must stay unchanged.
                return null;
            }
        });
        info.findViewById(R.id.me_photo).performClick();
        inDialog(R.id.btn_choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        idle();
        assertFalse(info.isFinishing());
        assertEquals(head, user().getString("headImgPath"));
    }

    /** The gallery's content provider: one picture, with its file in MediaStore's DATA column. */
    static class Gallery extends ContentProvider {
        /**
         * Value for the DATA column of the single row; it may be null when a subclass overrides
         * query and never reads it.
         */
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a new cursor on each query, with one row holding path, so each caller gets
            // its own cursor.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        /**
         * The other abstract methods do nothing useful: onCreate reports success, and getType,
         * insert, delete and update return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
