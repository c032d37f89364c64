/*
 * Shows one driving record on a map and shares a screenshot of it. onCreate reads a
 * DriveRecordBean from the launching intent, and initData fills the summary views, asks for street
 * addresses of the start and end points, and fetches abnormal-event counts and the track. A
 * successful track response draws the route and the start and end markers, and only then queries
 * the positions of three event types, each drawn with its own icon. The share button runs
 * permission check, map screenshot, a PNG file in external storage, then the share dialog. A
 * single CoordinateConverter is shared by every drawing path.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.AbnormalRecordBean;
import com.belvovik.insure.baobei.bean.CertainPositionBean;
import com.belvovik.insure.baobei.bean.DriveRecordBean;
import com.belvovik.insure.baobei.bean.TrackBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Acts as its own click, map-loaded and screenshot listener, so all three callbacks come back into
 * this activity.
 */
public class TravelRecordDetails extends ActionBarActivity implements View.OnClickListener,AMap.OnMapLoadedListener
		,AMap.OnMapScreenShotListener{
	private MapView mapView;
	private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: mapView gets its onCreate before any map use, and initView must
        // run before initData because initData writes to views found in initView.
        super.onCreate(savedInstanceState);
	    MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.record_details);
	    mapView = (MapView) findViewById(R.id.record_details_map);
	    mapView.onCreate(savedInstanceState);
	    // May be null when the intent has no "record" extra; initData then loads nothing and
	    // onMapLoaded returns at once.
	    recordBean = (DriveRecordBean) getIntent().getSerializableExtra("record");
	    initView();
	    initData();
    }

	private TextView titleText;
	private ImageView titleArrow;
	private LinearLayout detailsLayout;
    /**
     * Finds the views, routes their clicks to onClick, and builds the progress dialog that
     * getTrackList shows from inside initData.
     */
    private void initView(){
	    titleText = (TextView) findViewById(R.id.action_bar_title);
	    RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_action_bar_text);

	    titleArrow = (ImageView) findViewById(R.id.action_bar_arrow);
	    titleArrow.setVisibility(View.VISIBLE);
	    titleLayout.setOnClickListener(this);

	    detailsLayout = (LinearLayout) findViewById(R.id.record_details_layout);

	    ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
	    btnBack.setVisibility(View.VISIBLE);
	    btnBack.setOnClickListener(this);

	    share = (ImageView) findViewById(R.id.action_bar_btn_right);
	    share.setImageResource(R.mipmap.icn_share);
	    share.setVisibility(View.VISIBLE);
	    share.setOnClickListener(this);

	    score = (TextView) findViewById(R.id.record_details_score);
	    distance = (TextView) findViewById(R.id.text_record_details_distance);
	    speedAvg = (TextView) findViewById(R.id.text_drive_speed_avg);
	    spendTime = (TextView) findViewById(R.id.text_record_details_time);
	    speedMax = (TextView) findViewById(R.id.text_record_details_speed_max);

	    progressDialog = ProgressDialog.createLoadingDialog(this);

	    if(mapView != null){
		    // aMap is taken from the MapView here, and onMapLoaded later frames the route on it.
		    aMap = mapView.getMap();
		    aMap.setOnMapLoadedListener(this);
	    }
    }

	private TextView overSpeed,accelerateSpeed,brake,turn,idle,fatigue;
	/**
	 * The converter is set to read GPS input, so every coord/convert pair below turns raw GPS
	 * values into the map's coordinate system; trackList must exist before getTrackList clears and
	 * refills it.
	 */
	private void initData(){
		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		trackList = new ArrayList<>();
		overSpeed = (TextView) findViewById(R.id.abnormal_over_speed);
		accelerateSpeed = (TextView) findViewById(R.id.abnormal_accelerate_speed);
		brake = (TextView) findViewById(R.id.abnormal_brake);
		turn = (TextView) findViewById(R.id.abnormal_turn);
		idle = (TextView) findViewById(R.id.abnormal_idle);
		fatigue = (TextView) findViewById(R.id.abnormal_fatigue);
		if(recordBean != null){
			// The title joins the formatted start and end times with " - ".
			titleText.setText(DateUtil.getRecordTime(recordBean.getStartTime())+" - "+DateUtil.getRecordTime(recordBean.getEndTime()));
			score.setText(recordBean.getScore());
			distance.setText(String.valueOf(recordBean.getMileage()));
			speedAvg.setText(recordBean.getSpeedAvg());
			speedMax.setText(recordBean.getSpeedMax());
			spendTime.setText(recordBean.getDuration());

			// Type 0 fills startAddss and type 1 fills endAddress, both later, when each async
			// lookup returns.
			gpsConvertAddress(new LatLonPoint(recordBean.getOnlat(),recordBean.getOnlng()),0);
			gpsConvertAddress(new LatLonPoint(recordBean.getOfflat(),recordBean.getOfflng()),1);

			// Both requests start at once and may finish in either order; the event-position
			// queries wait for the track response.
			getDriveRecordAbnormal(recordBean.getId());
			getTrackList(recordBean.getId());
		}
	}

	/**
	 * The MapView needs these lifecycle forwards (resume, pause, destroy, save state) to manage
	 * its own rendering and state.
	 */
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

	/**
	 * Stateful: coord stores an input point and convert returns that point converted, so every use
	 * calls the two back to back with no other coord in between.
	 */
	private CoordinateConverter converter;
	private Polyline polyline;
	private TextView score,spendTime,distance,speedMax,speedAvg;
	private ImageView share;
	private Dialog progressDialog;
	/**
	 * Cleared and refilled on each successful track response, so a repeated load does not append
	 * duplicate points.
	 */
	private ArrayList<TrackBean> trackList;
	DriveRecordBean recordBean;
	/**
	 * True while the details panel is shown; it starts shown.
	 */
	private boolean isShowDetails = true;
	/**
	 * Request code matched again in onRequestPermissionsResult.
	 */
	private final int PERMISSION_WRITE = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// Navigates back to TravelRecord through ActivitySwitch, then finishes this
				// screen.
				ActivitySwitch.backActivity(this,TravelRecord.class);
				finish();
				break;
			case R.id.layout_action_bar_text:
				// Same as negating the flag; showDetails reads the new value to choose the
				// direction.
				isShowDetails = !isShowDetails ? true : false;
				showDetails();
				break;
			case R.id.action_bar_btn_right:
				// Disabled so repeated taps cannot start overlapping screenshots. Re-enabled in
				// showShare, on a file error or failed compress, and when the permission is
				// refused.
				share.setEnabled(false);
				requestPermission();
				break;
			default:
				break;
		}
	}

	/**
	 * With permission already held the screenshot starts at once; otherwise
	 * onRequestPermissionsResult starts it after a grant. Both routes end in onMapScreenShot.
	 */
	protected void requestPermission() {
		//判断是否已有该权限
		int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
			//没有权限，申请权限
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE);
		} else {
			//有存储权限，进行截图
			aMap.getMapScreenShot(TravelRecordDetails.this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivitySwitch.backActivity(this,TravelRecord.class);
	}

	/**
	 * 头部详情展示
	 */
	private void showDetails(){
		if(isShowDetails){
			titleArrow.setImageResource(R.mipmap.ic_arrow_up);
			TranslateAnimation downAniman = new TranslateAnimation(0, 0,
					-detailsLayout.getHeight(), 0);
			downAniman.setDuration(200);
			downAniman.setFillAfter(true);
			detailsLayout.startAnimation(downAniman);
		}else{
			titleArrow.setImageResource(R.mipmap.ic_arrow_down);
			TranslateAnimation upAniman = new TranslateAnimation(0, 0,
					0, -detailsLayout.getHeight());
			upAniman.setDuration(200);
			upAniman.setFillAfter(true);
			detailsLayout.startAnimation(upAniman);
		}
	}

	/**
	 * 获取轨迹
	 */
	private void getTrackList(String recordId){
		// Shown here and dismissed in onFinished, which the callback reaches after success or
		// error.
		progressDialog.show();
		HttpManager.getInstance().getTrackList(recordId, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// On a failed status nothing is drawn and the event-position queries never
					// start; on success they start only after the route and both markers are on
					// the map.
					if(JsonUtil.isSuccess(result)){
						trackList.clear();
						trackList.addAll(JsonUtil.getTrackList(result));
						LogUtil.e("轨迹点个数:" + trackList.size());
						PolylineOptions option = new PolylineOptions();
						for (TrackBean track:trackList){
							// Each track point is converted before it joins the line, the same way
							// the markers are.
							converter.coord(new LatLng(track.getLat(), track.getLng()));
							option.add(converter.convert());
						}

						// The line is 10 px wide and uses the track_line color resource.
						option.width(10).color(getResources().getColor(R.color.track_line));
						aMap.addPolyline(option);

						MarkerOptions startMarkerOption = new MarkerOptions();
						// The start and end markers sit on the record's on/off coordinates, not on
						// the first and last track points.
						converter.coord(new LatLng(recordBean.getOnlat(),recordBean.getOnlng()));
						startMarkerOption.position(converter.convert());
						startMarkerOption.draggable(true);
						startMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(
								BitmapFactory.decodeResource(getResources(), R.mipmap.icn_track_start)));
						aMap.addMarker(startMarkerOption);

						MarkerOptions endMarkerOption = new MarkerOptions();
						converter.coord(new LatLng(recordBean.getOfflat(),recordBean.getOfflng()));
						endMarkerOption.position(converter.convert());
						endMarkerOption.draggable(true);
						endMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(
								BitmapFactory.decodeResource(getResources(), R.mipmap.icn_track_end)));
						aMap.addMarker(endMarkerOption);
						LogUtil.e(recordBean.getOfflat()+"---"+recordBean.getOfflng());
						/**
						 * 获取驾驶异常点
						 */
						getCertainPosition(recordBean.getId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error is reported to the user through HttpError, unlike the other
					// requests, which only print it.
					HttpError.showHttpError(e);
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
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Filled asynchronously by gpsConvertAddress, type 0 for the start and type 1 for the end.
	 */
	private String startAddss,endAddress;

	/**
	 * 地图加载完成回调
	 */
	@Override
	public void onMapLoaded() {
		LogUtil.e("onMapLoaded");
		// Without a record (initData loads nothing then) there are no points to fit.
		if (recordBean == null) return;
		// The camera box covers only the start and end points, with 50 px padding, so track parts
		// lying outside that box can stay off screen.
		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(converter.coord(new LatLng(recordBean.getOnlat(),recordBean.getOnlng())).convert())
				.include(converter.coord(new LatLng(recordBean.getOfflat(), recordBean.getOfflng())).convert())
				.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	/**
	 * 获取行程记录异常数据
	 */
	private void getDriveRecordAbnormal(String recordId){
		// Runs without the progress dialog; on a JSON error the counts keep their layout defaults.
		HttpManager.getInstance().findDriveRecordAbnormalList(recordId, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					if(JsonUtil.isSuccess(result)){
						AbnormalRecordBean abnormal = JsonUtil.getAbnormalRecord(result);
						setAbnormal(abnormal);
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

	/**
	 * Each of the six counts goes to its own fixed text view.
	 */
	private void setAbnormal(AbnormalRecordBean abnormalBean){
		overSpeed.setText(abnormalBean.getExceedSpeedCount());
		accelerateSpeed.setText(abnormalBean.getRapeAcceCount());
		brake.setText(abnormalBean.getReduceCount());
		turn.setText(abnormalBean.getSlamBrakeCount());
		idle.setText(abnormalBean.getIdleCount());
		fatigue.setText(abnormalBean.getFatigueCount());
	}

	/**
	 * 获取某次点的位置
	 */
	private void getCertainPosition(String recordID){
		//2.急加速3.急减速4.急转弯
		HttpManager.getInstance().getCertainPosition(recordID, "2", new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					if(JsonUtil.isSuccess(result)){
						ArrayList<CertainPositionBean> certainPositionList = JsonUtil.getCertainPositionArray(result);
						LogUtil.e("急加速次数:"+certainPositionList.size());
						for(CertainPositionBean positionBean : certainPositionList){
							// Only a trailing N or E is stripped: "31.23N" becomes "31.23" and
							// then 31.23 through Double.valueOf.
							String lat = positionBean.getLat().replace("N","");
							String lng = positionBean.getLng().replace("E","");
							converter.coord(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
							drawPoint(R.mipmap.ic_record_details_point_2,converter.convert());
						}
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

			}
		});
		// Same handling as type "2", drawn with the type-3 icon.
		HttpManager.getInstance().getCertainPosition(recordID, "3", new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					try {
						ArrayList<CertainPositionBean> certainPositionList = JsonUtil.getCertainPositionArray(result);
						LogUtil.e("急减速次数:"+certainPositionList.size());
						for(CertainPositionBean positionBean : certainPositionList){
							String lat = positionBean.getLat().replace("N","");
							String lng = positionBean.getLng().replace("E","");
							converter.coord(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
							drawPoint(R.mipmap.ic_record_details_point_3,converter.convert());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

			}
		});
		// Same handling again, drawn with the type-4 icon.
		HttpManager.getInstance().getCertainPosition(recordID, "4", new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					try {
						ArrayList<CertainPositionBean> certainPositionList = JsonUtil.getCertainPositionArray(result);
						LogUtil.e("急转弯次数:"+certainPositionList.size());
						for(CertainPositionBean positionBean : certainPositionList){
							String lat = positionBean.getLat().replace("N","");
							String lng = positionBean.getLng().replace("E","");
							converter.coord(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
							drawPoint(R.mipmap.ic_record_details_point_4,converter.convert());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

			}
		});
	}

	/**
	 * Anchoring at 0.5, 0.5 centres the icon on the event point, while the start and end markers
	 * keep the default anchor.
	 */
	private void drawPoint(int imgRes, LatLng latLng){
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.anchor(0.5f, 0.5f);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(
				BitmapFactory.decodeResource(getResources(), imgRes)));
		aMap.addMarker(markerOption);
	}

	/**
	 * 分享
	 */
	private void showShare(String path) {
		// ShareSDK is set up before the dialog is built; the image path comes from
		// onMapScreenShot.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setImagePath(path);

		//启动分享
		oks.show(this);     // either activity or fragment is ok.
		// Ends the share flow, so the button can be tapped again.
		share.setEnabled(true);
	}
	/**
	 * gps转地址
	 */
	private void gpsConvertAddress(LatLonPoint point,final int type){
		// A new GeocodeSearch is made per call. The point is passed unconverted, and
		// GeocodeSearch.GPS tells the query its type; 200 is the search radius.
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				// On any code but AMap's success code, the address field keeps its
				// previous value.
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {
					if(type == 0){
						startAddss = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					}else{
						endAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					}
				}
			}
			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {}
		});
		RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.GPS);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		try {
			// A fixed name at the external storage root: the path is that root directory plus
			// "/share.png".
			String path = Environment.getExternalStorageDirectory() + "/share.png";
			File file = new File(path);
			if (file.exists()) {
				// The old file is removed before the new image is written.
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 has no effect. The share opens only when
			// compress reports success; otherwise the button is enabled again.
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			if (compressed)
				showShare(path);
			else
				share.setEnabled(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			share.setEnabled(true);
		} catch (IOException e) {
			e.printStackTrace();
			share.setEnabled(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_WRITE:
				//权限通过,进行截图
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					aMap.getMapScreenShot(TravelRecordDetails.this);
				} else {
					share.setEnabled(true);
				}
				break;
			default:
				break;
		}
	}
}
