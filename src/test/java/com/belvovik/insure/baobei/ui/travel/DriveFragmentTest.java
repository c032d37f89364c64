/*
 * Starts MainActivity signed in and waits until the drive tab's speed text has left 0 and the map
 * holds a marker. It then checks the last trip's distance, time and top speed, the activity's
 * carPoint, and the single car marker.
 */
package com.belvovik.insure.baobei.ui.travel;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The drive tab shows the last trip's figures and the car's position. */
public class DriveFragmentTest extends AppTest {

    @Test
    public void driveTabShowsLastTripAndCar() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        final MapView map = (MapView) main.findViewById(R.id.drive_map);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits for both the figures and a marker, so neither group of assertions
                // reads a screen still in its initial state.
                return !"0".equals(text(main, R.id.text_drive_speed)) && !map.getMap().getMapScreenMarkers().isEmpty();
            }
        });
        // the seeded last trip (today 12:20): 21.7 km, 41 min, top 86 km/h, ending at 39.9612, 116.4603
        assertEquals("21.7", text(main, R.id.text_drive_distance));
        assertEquals("41.0", text(main, R.id.text_drive_time));
        assertEquals("86.0", text(main, R.id.text_drive_speed));
        // carPoint holds the raw GPS coordinates, compared within 1e-9.
        assertEquals(39.9612, main.carPoint.getLatitude(), 1e-9);
        assertEquals(116.4603, main.carPoint.getLongitude(), 1e-9);
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // The marker sits at the GPS point after conversion by CoordinateConverter, so the
        // expected position is converted the same way instead of being compared to the raw values.
        LatLng onMap = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(39.9612, 116.4603)).convert();
        assertEquals(onMap, markers.get(0).getPosition());
    }
}
