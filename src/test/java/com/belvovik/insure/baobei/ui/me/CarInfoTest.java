/*
 * Exercises the car-info screens against the stub backend. Each test edits one car field through
 * the UI, then checks the stored record under users, PHONE, car and, where relevant, shared
 * preferences or the reopened CarInfo screen. carInfo signs in and waits for the first refresh so
 * it can't overwrite later edits. pick waits for a list to fill before clicking a row. The photo
 * tests answer the camera and gallery requests by feeding results back through the shadow
 * activity.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car's plate number, dates, photo and type, each kept by the backend. */
public class CarInfoTest extends AppTest {

    private static JSONObject car() throws Exception {
        // Reads the live backend state on each call, so it reflects changes made by requests the
        // test triggered.
        return Backend.state().getJSONObject("users").getJSONObject(PHONE).getJSONObject("car");
    }

    /** CarInfo once its first refresh has arrived (so it can't overwrite what the test sets). */
    private static CarInfo carInfo() {
        signIn();
        CarInfo info = start(CarInfo.class);
        // A non-empty car name in preferences is taken as the sign that the first refresh has
        // landed.
        waitUntil(() -> !MySharedPreferences.getInstance().getCarName().isEmpty());
        return info;
    }

    /** Waits for the list's rows, clicks one and returns the Intent it starts. */
    private static Intent pick(Activity a, int listId, final int row) {
        final ListView list = (ListView) a.findViewById(listId);
        // Waiting for count > row means row 1 needs at least two rows; clicking earlier could hit
        // a list that is not filled yet.
        waitUntil(() -> list.getAdapter().getCount() > row);
        list.performItemClick(null, row, row);
        return waitForStarted(a);
    }

    @Test
    public void plateNumberChanged() throws Exception {
        signIn();
        ChangeCarNumber change = start(ChangeCarNumber.class);
        // The nanoTime-based suffix varies the plate between runs, so the later assertion can't
        // pass on a value left from an earlier run.
        String plate = "沪B" + (10000 + System.nanoTime() % 90000);
        ((EditText) change.findViewById(R.id.input_nick)).setText(plate);
        change.findViewById(R.id.btn_confirm).performClick();
        waitForToast("车辆信息修改成功");
        assertEquals(plate, car().getString("carNumber"));
        // The Intent that ChangeCarNumber starts is used to launch CarInfo, whose plate text must
        // show the new value.
        assertEquals(plate, text(start(CarInfo.class, waitForStarted(change)), R.id.car_carNumber));
    }

    @Test
    public void purchaseAndInsuranceDatesPicked() throws Exception {
        final CarInfo info = carInfo();
        info.findViewById(R.id.layout_car_buy_date).performClick();
        ((DatePicker) inDialog(R.id.date_picker)).updateDate(2018, 2, 4);
        inDialog(R.id.select_date_confirm).performClick();
        waitUntil(() -> "2018-03-04".equals(text(info, R.id.car_purchaseTime)));
        assertEquals("2018-03-04", car().getString("purchaseTime"));

        info.findViewById(R.id.layout_car_insurance_date).performClick();
        ((DatePicker) inDialog(R.id.date_picker)).updateDate(2019, 10, 30);
        inDialog(R.id.select_date_confirm).performClick();
        waitUntil(() -> "2019-11-30".equals(text(info, R.id.car_insureTime)));
        assertEquals("2019-11-30", car().getString("insureTime"));
        // Checking purchaseTime again shows that setting the insurance date left the earlier field
        // untouched.
        assertEquals("2018-03-04", car().getString("purchaseTime"));
    }

    @Test
    public void photoTakenUploadedAndKept() throws Exception {
        CarInfo info = carInfo();
        info.findViewById(R.id.car_image).performClick();
        inDialog(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera result carries a 64x48 bitmap in the "data" extra, the thumbnail form
        // ACTION_IMAGE_CAPTURE returns when no output Uri is given.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, data);
        waitForToast("车辆信息修改成功");
        String url = car().getString("carPic");
        // The uploaded URL must begin with the baobei.photoUri system property followed by
        // upload/; passing url as the message shows the actual value on failure.
        assertTrue(url, url.startsWith(System.getProperty("baobei.photoUri") + "upload/"));
        assertEquals(url, MySharedPreferences.getInstance().getCarPic());
    }

    /** A picked Uri whose cursor has no row leaves the photo as it was, and the cursor closed. */
    @Test
    public void pickWithoutRowIgnored() throws Exception {
        CarInfo info = carInfo();
        String pic = car().getString("carPic");
        // An empty cursor with only the DATA column models a pick that resolves to no row.
        final MatrixCursor empty = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        ShadowContentResolver.registerProviderInternal("gallery", new PersonalInfoTest.Gallery(null) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return empty;
            }
        });
        // decodeFile(null) returns null, as on a device, instead of Robolectric's made-up bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        info.findViewById(R.id.car_image).performClick();
        inDialog(R.id.btn_choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        idle();
        // The cursor must be closed even though no row was read from it.
        assertTrue(empty.isClosed());
        assertFalse(info.isFinishing());
        assertEquals(pic, car().getString("carPic"));
    }

    @Test
    public void brandSeriesModelChainSetsCarType() throws Exception {
        CarInfo info = carInfo();
        info.findViewById(R.id.layout_car_type).performClick();
        // Row 1 of the brand list yields brand ft, row 0 of the series list yields hierarchy
        // ft-kll, and row 1 of the models yields carType ft-kll-2017a; each picked Intent starts
        // the next activity.
        Intent series = pick(start(CarBrand.class, waitForStarted(info)), R.id.car_brand_list, 1);
        assertEquals("ft", series.getStringExtra("brand"));
        Intent models = pick(start(CarType.class, series), R.id.car_type_list, 0);
        assertEquals("ft-kll", models.getStringExtra("hierarchy"));
        Intent back = pick(start(CarModel.class, models), R.id.car_model_list, 1);
        // The last pick leads back to CarInfo rather than to a further screen, and the backend
        // already holds the new type before CarInfo reopens.
        assertEquals(CarInfo.class.getName(), back.getComponent().getClassName());
        assertEquals("ft-kll-2017a", car().getString("carType"));
        final CarInfo shown = start(CarInfo.class, back);
        waitUntil(() -> "丰田 卡罗拉 2017款 1.6L 双擎".equals(text(shown, R.id.car_name)));
    }
}
