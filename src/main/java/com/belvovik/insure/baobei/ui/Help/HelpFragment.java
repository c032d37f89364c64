/*
 * Shows a map tab with the user's own location layer and a marker for the car, and opens the
 * person or road help screens with the chosen position. The car position comes from the host
 * activity's carPoint when it is set, otherwise from the server's real-time position request.
 * Either way, addCarMark converts the raw GPS point for the marker and starts a reverse geocode
 * that fills carAdd. The fields carLat, carLon and carAdd are shared by these callbacks and the
 * click handler, and stay null or empty until a position or address arrives. The MapView must get
 * each lifecycle call the fragment gets, starting with onCreate before getMap.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class HelpFragment extends Fragment implements View.OnClickListener {

    private View mView;

    private MainActivity mainActivity;

    private MapView mapView;
    private AMap aMap;

    private ImageView locationPeople;
    private ImageView locationCar;

    /**
     * Car position in raw GPS degrees, as the server or the host activity gave it. It is null
     * until known and is set back to null when the server reports zero. The car button uses that
     * null to decide whether to fetch again.
     */
    private Double carLat, carLon;
    /**
     * Address from the reverse geocode of the car point. It stays empty until onRegeocodeSearched
     * succeeds, and it is what the road help screen receives.
     */
    private String carAdd = "";
    /**
     * Loading dialog that the car button shows before a refetch; getRealTimePosition's onFinished
     * dismisses it on every outcome.
     */
    private Dialog progressDialog;

    /**
     * 将GPS转换成高德坐标系
     */
    private CoordinateConverter converter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.help_layout, container, false);
        // The cast ties this fragment to MainActivity, whose carPoint, location client and
        // location source are all used later.
        mainActivity = (MainActivity) getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mapView = ((MapView) mView.findViewById(R.id.help_map));
        // The MapView needs onCreate with the saved state before getMap returns a usable map; the
        // lifecycle overrides below forward to it the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        initView();

        // Created before the first fetch because that fetch's onFinished dismisses it, even though
        // the first fetch never shows it.
        progressDialog = ProgressDialog.createLoadingDialog(mainActivity);
        // A point cached on the activity skips the network request; otherwise the marker is drawn
        // when the server answers.
        if (mainActivity.carPoint == null) {
            getRealTimePosition();
        } else {
            carLat = mainActivity.carPoint.getLatitude();
            carLon = mainActivity.carPoint.getLongitude();
            addCarMark(new LatLonPoint(carLat, carLon));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on every resume, so the location style, the activity as location source and the
        // enabled location layer are applied again each time.
        initLocation();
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
        // Shared by addCarMark and the car button. Each coord call replaces the source point that
        // the next convert reads, so the two calls must stay paired.
        converter.from(CoordinateConverter.CoordType.GPS);

        ((TextView) mView.findViewById(R.id.action_bar_title))
                .setText(R.string.menu_save);

        RelativeLayout peopleView = (RelativeLayout) mView.findViewById(R.id.layout_help_people);
        RelativeLayout carView = (RelativeLayout) mView.findViewById(R.id.layout_help_road);
        peopleView.setOnClickListener(this);
        carView.setOnClickListener(this);

        locationCar = (ImageView) mView.findViewById(R.id.btn_location_car);
        locationPeople = (ImageView) mView.findViewById(R.id.btn_location_people);
        locationCar.setOnClickListener(this);
        locationPeople.setOnClickListener(this);
    }

    private void initLocation() {
        MyLocationStyle mLocationStyle = new MyLocationStyle();
        mLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource
                (R.mipmap.icn_location_people_marker));// 设置小蓝点的图标
        mLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        mLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        mLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(mLocationStyle);

        aMap.setLocationSource(mainActivity);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_help_people:
                // The person help screen needs the device's last fix. Without a client or a fix,
                // only a toast is shown and nothing starts.
                if (mainActivity.getLocationClient() != null) {
                    AMapLocation aMapLocation = mainActivity.getLocationClient().getLastKnownLocation();
                    if (aMapLocation == null) {
                        ToastUtil.shortShow(R.string.alert_no_gps);
                        return;
                    }
                    Intent helpPeople = new Intent(mainActivity, HelpPeople.class);
                    helpPeople.putExtra("lon", aMapLocation.getLongitude());
                    helpPeople.putExtra("lat", aMapLocation.getLatitude());
                    helpPeople.putExtra("address", aMapLocation.getAddress());
                    ActivitySwitch.startActivity(mainActivity, helpPeople);
                } else {
                    ToastUtil.shortShow(R.string.alert_no_gps);
                }
                break;
            case R.id.layout_help_road:
                // Starts even when the car position is unknown. carLat and carLon are then null,
                // and carAdd may still be empty because the reverse geocode answers later.
                Intent helpCar = new Intent(mainActivity, HelpCar.class);
                helpCar.putExtra("lon", carLon);
                helpCar.putExtra("lat", carLat);
                helpCar.putExtra("address", carAdd);
                ActivitySwitch.startActivity(mainActivity, helpCar);
                break;
            case R.id.btn_location_car:
                if (carLat != null) {
                    // the marker stands on the converted point, so the camera goes there too
                    converter.coord(new LatLng(carLat, carLon));
                    LatLng car = converter.convert();
                    changeCamera(car.latitude, car.longitude);
                } else {
                    // With no car position yet, the fetch runs again behind the loading dialog.
                    // The camera does not move after it succeeds; a second press does that once
                    // carLat is set.
                    progressDialog.show();
                    getRealTimePosition();
                }
                break;
            case R.id.btn_location_people:
                if (mainActivity.getLocationClient() != null) {
                    AMapLocation aMapLocation = mainActivity.getLocationClient().getLastKnownLocation();
                    if (aMapLocation == null) {
                        ToastUtil.shortShow(R.string.alert_no_gps);
                        return;
                    }
                    changeCamera(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    LogUtil.e(aMapLocation.getAddress());
                }
                break;
            default:
                break;
        }
    }

    private void changeCamera(double Latitude, double longitude) {
        // Flies to the point over 1000 ms at zoom 15, with no tilt and a bearing of 30 degrees.
        // Callers pass coordinates already in the map's system.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Latitude, longitude), 15, 0, 30)), 1000, null);
    }

    private void getRealTimePosition() {
        HttpManager.getInstance().getRealTimePosition(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The tab was left before the reply: this fragment and its map are gone.
                if (!isAdded()) {
                    return;
                }
                try {
                    if (JsonUtil.isSuccess(result)) {
                        JSONObject jo = new JSONObject(result);
                        // The server sends the coordinates as strings. A missing key throws
                        // JSONException, which is only printed, and the position stays as it was.
                        carLat = Double.valueOf(jo.getString("lat"));
                        carLon = Double.valueOf(jo.getString("lon"));

                        // A zero latitude or longitude is treated as "car has no GPS fix", and no
                        // marker is drawn in that case; the position stays unknown.
                        if (carLat != 0 && carLon != 0) {
                            addCarMark(new LatLonPoint(carLat.doubleValue(),carLon.doubleValue()));
                        } else {
                            carLat = carLon = null;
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    private void addCarMark(LatLonPoint carLocation) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The reverse geocode starts first and uses the raw GPS point. It answers asynchronously,
        // so carAdd may be filled after the marker is on the map.
        gpsConvertAddress(carLocation);

        //将GPS转换成高德的位置
        converter.coord(new LatLng(carLocation.getLatitude(), carLocation.getLongitude()));
        markerOptions.position(converter.convert());

        // 设置Marker可拖动
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icn_location_car_marker)));
        // Each call adds another marker and removes none of the earlier ones.
        aMap.addMarker(markerOptions);
    }

    private void gpsConvertAddress(LatLonPoint carLocation) {
        // Each call makes a new search object with its own listener writing carAdd, so the last
        // answer to arrive decides the address.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mainActivity);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Any code but the geocode service's success code leaves carAdd
                // unchanged.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    carAdd = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    Log.i("info", carAdd);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });

        // Search radius is 200 metres. The GPS type tells the service the point is raw GPS, so
        // the unconverted point is passed.
        RegeocodeQuery query = new RegeocodeQuery(carLocation, 200, GeocodeSearch.GPS);
        geocoderSearch.getFromLocationAsyn(query);
    }
}
