package com.belvovik.insure.baobei.ui.Help;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Help tab draws the car's marker and the phone's position, and opens road and personal rescue. */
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
        shadowOf(main).clearNextStartedActivities(); // its request for the location permissions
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

        // no location permission, so no phone position: personal rescue says so and opens nothing
        main.findViewById(R.id.layout_help_people).performClick();
        assertEquals("暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // MainActivity asked for the location permissions at its start; granted, its client takes the
        // phone's GPS fix and the map shows it, moved onto the map's coordinates (a few hundred metres)
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        final ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        grant(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAltitude(10);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8); // the client takes a fix without satellites for a mock
        fix.setExtras(extras);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the client passes on at most one fix per interval of the system clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                fix.setTime(System.currentTimeMillis());
                gps.simulateLocation(fix);
                return map.getMyLocation() != null;
            }
        });
        assertEquals(31.2304, map.getMyLocation().getLatitude(), 0.01);
        assertEquals(121.4737, map.getMyLocation().getLongitude(), 0.01);
    }

    @Test
    public void carWithoutAFixIsAskedForAgainAndLeftTabsIgnoreTheirReplies() throws Exception {
        signIn();
        JSONObject device = Backend.state().getJSONObject("devices").getJSONObject("BB0000000001");
        JSONArray trips = device.getJSONArray("trips");
        device.put("trips", new JSONArray()); // no trip, so the stand-in reports the car at 0,0
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tab_help).performClick();
        idle();
        waitForToast("暂时无法获取车辆位置");
        device.put("trips", trips);
        main.findViewById(R.id.btn_location_car).performClick();
        final AMap map = ((MapView) main.findViewById(R.id.help_map)).getMap();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMapScreenMarkers().isEmpty();
            }
        });

        // the Help tab, then the Drive tab, are left before their requests for the car's position end:
        // their replies find no map, and no error is shown for them
        main.findViewById(R.id.main_tab_drive).performClick();
        finishRequests();
        ShadowToast.reset();
        for (int tab : new int[]{R.id.main_tab_help, R.id.main_tab_drive, R.id.main_tab_help}) {
            main.findViewById(tab).performClick();
            main.getFragmentManager().executePendingTransactions();
        }
        finishRequests();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
