package com.belvovik.insure.baobei.ui.travel;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ListView;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;

import org.junit.Test;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A trip opened from the list shows its figures, abnormal counts, track and event markers, and shares the map. */
public class TravelRecordDetailsTest extends AppTest {

    @Test
    public void tripDetailsFromListAndShare() {
        signIn();
        final TravelRecord records = start(TravelRecord.class);
        final ListView list = (ListView) records.findViewById(R.id.record_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final TravelRecordDetails details = start(TravelRecordDetails.class, waitForStarted(records));
        final MapView map = (MapView) details.findViewById(R.id.record_details_map);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMap().getMapScreenMarkers().size() == 4 && !counts(details).equals("000000");
            }
        });
        // the newest trip (today 12:20, 41 min): 1 speeding, 1 hard braking and 1 sharp turn event, no hard acceleration
        assertEquals("12:20 - 13:01", text(details, R.id.action_bar_title));
        assertEquals("85", text(details, R.id.record_details_score));
        assertEquals("21.7", text(details, R.id.text_record_details_distance));
        assertEquals("32", text(details, R.id.text_drive_speed_avg));
        assertEquals("86", text(details, R.id.text_record_details_speed_max));
        assertEquals("41", text(details, R.id.text_record_details_time));
        assertEquals("101100", counts(details));
        // start and end of the track, the braking point (track point 3) and the turn (point 5)
        Set<LatLng> expected = new HashSet<>();
        for (double[] p : new double[][]{{39.9301, 116.4288}, {39.9612, 116.4603}, {39.9488, 116.4475}, {39.9586, 116.4577}}) {
            expected.add(new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(p[0], p[1])).convert());
        }
        Set<LatLng> shown = new HashSet<>();
        for (Marker m : map.getMap().getMapScreenMarkers()) shown.add(m.getPosition());
        assertEquals(expected, shown);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.action_bar_btn_right).performClick();
        // the map takes its screenshot when it draws its next frame
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Intent chooser = waitForStarted(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("share.png", image.getName());
        assertTrue(image.length() > 0);
    }

    @Test
    public void openedWithoutRecordWhenMapLoads() {
        signIn();
        TravelRecordDetails details = start(TravelRecordDetails.class);
        // what the map calls after its first frame (its own handler would swallow a throw)
        details.onMapLoaded();
    }

    /** Speeding, acceleration, braking, turn, idling and fatigue counts. */
    private static String counts(TravelRecordDetails details) {
        String counts = "";
        for (int id : new int[]{R.id.abnormal_over_speed, R.id.abnormal_accelerate_speed, R.id.abnormal_brake, R.id.abnormal_turn, R.id.abnormal_idle, R.id.abnormal_fatigue}) {
            counts += text(details, id);
        }
        return counts;
    }
}
