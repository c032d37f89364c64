/*
 * Shows the car's last reported position on an AMap 2D map, plus a summary panel for the most
 * recent drive. onActivityCreated creates the MapView, builds the views and then starts two
 * requests. getLastPosition places a single car marker and moves the camera there, and
 * findLastDriveRecord fills in the distance, time and top speed. Each MapView lifecycle call is
 * forwarded from the matching fragment callback. Tapping the title slides the panel in or out, and
 * three buttons re-fetch the position or open TravelRecord or TravelStatistics. The raw position
 * is also stored on mainActivity.carPoint.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.DriveRecordBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.GpsConvert;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.NumberUtils;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 开车
 */
public class DriveFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private MainActivity mainActivity;

    /**
     * The map keeps working only while the fragment forwards onCreate, onResume, onPause,
     * onDestroy and onSaveInstanceState to it, which the overrides below do.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Set in initView to convert from GPS coordinates, then reused for every marker; coord must be
     * called before each convert.
     */
    private CoordinateConverter converter;
    private Dialog progressDialog;

    private LinearLayout details;
    /**
     * Starts as true, meaning the panel is shown. Each title tap flips it before showDetails reads
     * it.
     */
    private boolean isShowDetails = true;
    private ImageView titleArrow;
    private TextView driveDistance;
    private TextView driveTime;
    private TextView driveSpeed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.drive_layout, container, false);
        mainActivity = (MainActivity) getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView = (MapView) mView.findViewById(R.id.drive_map);
        // onCreate must receive the saved state before getMap is called. The map returned is kept
        // in aMap for the marker and camera calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // This runs before the requests, because their callbacks use converter, progressDialog and
        // the three panel TextViews that initView assigns.
        initView();

        // The position request shows no dialog, so only the record request below drives the
        // loading dialog.
        getLastPosition();
        findLastDriveRecord();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void initView() {
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);//实例化位置坐标转换
        progressDialog = ProgressDialog.createLoadingDialog(mainActivity);

        RelativeLayout titleLayout = (RelativeLayout) mView.findViewById(R.id.layout_action_bar_text);
        TextView titleText = (TextView) mView.findViewById(R.id.action_bar_title);
        titleArrow = (ImageView) mView.findViewById(R.id.action_bar_arrow);
        titleArrow.setVisibility(View.VISIBLE);
        titleText.setText(R.string.app_name);
        titleLayout.setOnClickListener(this);

        details = (LinearLayout) mView.findViewById(R.id.layout_drive_popup);
        driveDistance = (TextView) mView.findViewById(R.id.text_drive_distance);
        driveTime = (TextView) mView.findViewById(R.id.text_drive_time);
        driveSpeed = (TextView) mView.findViewById(R.id.text_drive_speed);
        ImageView record = (ImageView) mView.findViewById(R.id.travel_record);
        ImageView locationCar = (ImageView) mView.findViewById(R.id.travel_location_car);
        ImageView statistics = (ImageView) mView.findViewById(R.id.travel_statistics);
        record.setOnClickListener(this);
        locationCar.setOnClickListener(this);
        statistics.setOnClickListener(this);
    }

    /**
     * 将地图视角移动到给定的 GPS 坐标处
     */
    private void changeCamera(double longitude, double latitude) {
        // The arguments arrive as (longitude, latitude), but LatLng takes latitude first, hence
        // the swapped order. The camera target comes from GpsConvert, while the marker goes
        // through the CoordinateConverter, so each converts the same raw GPS point separately. The
        // move is animated over 1000 ms and no callback is given.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        GpsConvert.transformFromWGSToGCJ(new LatLng(latitude, longitude)),
                        15,// 新的缩放级别
                        0f,// 俯仰角0°~45°（垂直与地图时为0）
                        30f// 偏航角 0~360° (正北方为0)
                )
        ), 1000, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_action_bar_text:
                // The flag is flipped first so that showDetails animates toward the new state.
                isShowDetails = !isShowDetails;
                showDetails();
                break;
            case R.id.travel_location_car:
                getLastPosition();
                break;
            case R.id.travel_record:
                ActivitySwitch.startActivity(mainActivity, TravelRecord.class);
                break;
            case R.id.travel_statistics:
                ActivitySwitch.startActivity(mainActivity, TravelStatistics.class);
                break;
        }
    }

    private void showDetails() {
        if (isShowDetails) {
            titleArrow.setImageResource(R.mipmap.ic_arrow_up);
            // With a panel height of 300 px, this moves from y = -300 to 0, sliding the panel down
            // into view. setFillAfter keeps it at the final offset once the 200 ms run ends.
            TranslateAnimation downAniman = new TranslateAnimation(0, 0, -details.getHeight(), 0);
            downAniman.setDuration(200);
            downAniman.setFillAfter(true);
            details.startAnimation(downAniman);
        } else {
            titleArrow.setImageResource(R.mipmap.ic_arrow_down);
            // The reverse of the slide above: from 0 to -300 for a 300 px panel, so it ends hidden
            // above its place.
            TranslateAnimation upAniman = new TranslateAnimation(0, 0, 0, -details.getHeight());
            upAniman.setDuration(200);
            upAniman.setFillAfter(true);
            details.startAnimation(upAniman);
        }
    }

    /**
     * Only a reply that isSuccess accepts updates the panel. Errors and cancels leave the text as
     * it was, and onFinished closes the dialog in every case.
     */
    private void findLastDriveRecord() {
        progressDialog.show();
        HttpManager.getInstance().findLastDriveRecord(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        DriveRecordBean record = JsonUtil.getDriveRecord(result);
                        updateData(record);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    private void updateData(DriveRecordBean driveRecord) {
        // Mileage, duration and top speed each go through NumberUtils.format before being shown.
        driveDistance.setText(NumberUtils.format(driveRecord.getMileage()));
        driveTime.setText(NumberUtils.format(driveRecord.getDuration()));
        driveSpeed.setText(NumberUtils.format(driveRecord.getSpeedMax()));
    }

    private void getLastPosition() {
        HttpManager.getInstance().getRealTimePosition(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The tab was left before the reply: this fragment and its map are gone.
                if (!isAdded()) {
                    return;
                }
                try {
                    if (JsonUtil.isSuccess(result)) {
                        JSONObject object = new JSONObject(result);
                        // Both coordinates arrive as strings and are parsed here. A missing key
                        // throws a JSONException, which is caught below, and the map is left
                        // unchanged.
                        Double lon = Double.valueOf(object.getString("lon"));
                        Double lat = Double.valueOf(object.getString("lat"));
                        // A zero in either coordinate means there is no fix. For example, lon 0.0
                        // and lat 31.2 shows the toast, and the old marker stays in place.
                        if (lon != 0.0 && lat != 0.0) {
                            // Clearing first keeps at most one car marker on the map after each
                            // successful fetch.
                            aMap.clear();
                            MarkerOptions markerOption = new MarkerOptions();
                            converter.coord(new LatLng(lat, lon));
                            // The unconverted GPS point is stored, not the converted marker
                            // position.
                            mainActivity.carPoint = new LatLonPoint(lat, lon);
                            markerOption.position(converter.convert());
                            markerOption.draggable(true);
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icn_location_car_marker)));
                            aMap.addMarker(markerOption);
                            // changeCamera takes longitude first, matching the order of the
                            // arguments here.
                            changeCamera(lon, lat);
                        } else {
                            ToastUtil.shortShow(R.string.alert_no_gps_car);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
