package com.belvovik.insure.baobei.ui.Help;

import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the Help tab draws the car's marker and opens road and personal rescue. */
public class HelpFragmentTest extends AppTest {

    @Test
    public void helpTabShowsCarAndOpensRescues() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // the Drive tab keeps the car's position; cleared, the Help tab asks the backend itself
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.carPoint != null;
            }
        });
        LatLonPoint car = main.carPoint;
        main.carPoint = null;
        main.findViewById(R.id.main_tab_help).performClick();
        idle();
        final AMap map = ((MapView) main.findViewById(R.id.help_map)).getMap();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMapScreenMarkers().isEmpty();
            }
        });
        // the marker is the car's GPS position moved onto the map's coordinates (a few hundred metres)
        LatLng marker = map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(car.getLatitude(), marker.latitude, 0.01);
        assertEquals(car.getLongitude(), marker.longitude, 0.01);

        main.findViewById(R.id.layout_help_road).performClick();
        Intent road = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpCar.class.getName(), road.getComponent().getClassName());
        assertEquals(car.getLatitude(), road.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(car.getLongitude(), road.getDoubleExtra("lon", 0), 1e-9);

        // the AMap location client takes no fix under Robolectric (not from its location shadow either):
        // personal rescue says so and opens nothing
        main.findViewById(R.id.layout_help_people).performClick();
        assertEquals("暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
