/*
 * Hosts the four main tabs and the phone's location. A RadioGroup decides which fragment fills
 * main_container, and the chosen tab id is stored in MyApplication so that a re-created
 * MainActivity opens the same tab. Location comes from an AMapLocationClient that starts once
 * permission is held; as a LocationSource, the activity hands successful fixes to whichever map
 * listener activated it. Fragments reach the client and the shared carPoint field through this
 * activity.
 */
package com.belvovik.insure.baobei.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.Help.HelpFragment;
import com.belvovik.insure.baobei.ui.me.AboutMeFragment;
import com.belvovik.insure.baobei.ui.message.MessageFragment;
import com.belvovik.insure.baobei.ui.travel.DriveFragment;

/**
 * 主界面：行程、救援、消息、我的 四个标签
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,
        LocationSource, AMapLocationListener {
    private static final int PERMISSION_LOCATION = 1;

    // 车辆最后位置（GPS 坐标），DriveFragment 写入，HelpFragment 读取
    public LatLonPoint carPoint;

    private AMapLocationClient locationClient;
    /**
     * Set by a map through activate and cleared by deactivate; it is null whenever no map is
     * attached, and fixes that arrive then are dropped.
     */
    private OnLocationChangedListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.main_layout);

        // 手机定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        // 没有定位权限时先申请，授权后再开始定位
        if (hasLocationPermission()) {
            locationClient.startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_LOCATION);
        }

        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tab_group);
        // The listener is set before the check below, so that initial check goes through
        // onCheckedChanged and loads the first fragment.
        tabs.setOnCheckedChangeListener(this);
        // 恢复上次选中的标签，未选时显示第一个
        int tabId = MyApplication.getInstance().getCurrentFragmentId();
        // Example: on first launch nothing is stored, so -1 becomes main_tab_drive and
        // DriveFragment is shown.
        tabs.check(tabId == -1 ? R.id.main_tab_drive : tabId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment;
        switch (checkedId) {
            case R.id.main_tab_help:
                fragment = new HelpFragment();
                break;
            case R.id.main_tab_message:
                fragment = new MessageFragment();
                break;
            case R.id.main_tab_me:
                fragment = new AboutMeFragment();
                break;
            // main_tab_drive lands here, as does any other id, including -1 if the group is
            // cleared; that -1 is then stored and read back later as unselected.
            default:
                fragment = new DriveFragment();
                break;
        }
        MyApplication.getInstance().setCurrentFragmentId(checkedId);
        // Each change replaces the current fragment with a new one, so a tab's fragment does not
        // keep its state when the user switches away and back.
        getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again instead of reading grantResults, so a grant of just one
        // of the two permissions is enough; a denial leaves location off until the next onCreate
        // asks again.
        if (requestCode == PERMISSION_LOCATION && hasLocationPermission()) {
            locationClient.startLocation();
        }
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
    }

    @Override
    public void deactivate() {
        locationListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 定位成功时交给地图显示
        if (locationListener != null && aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            locationListener.onLocationChanged(aMapLocation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.stopLocation();
        locationClient.onDestroy();
    }
}
