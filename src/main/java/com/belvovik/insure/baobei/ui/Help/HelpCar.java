/*
 * Lets the user ask for roadside help for the stored car. onCreate takes coordinates and an
 * address from the launching intent. When the address is absent, getLastPosition asks the server
 * for the car's last position and gpsConvertAddress turns it into an address through AMap reverse
 * geocoding. The six service checkboxes act as one choice kept in checkId. The request button runs
 * requestHelp, which checks the stored car number and the choice, then sends the coordinates, car
 * number, service code and address. One loading dialog, built in initView, covers both server
 * calls.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class HelpCar extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private CheckBox typeOil;
	private CheckBox typeAnchor;
	private CheckBox typePuncture;
	private CheckBox typeDrag;
	private CheckBox typeWater;
	private CheckBox typeElectricity;
	private Dialog progressDialog;
	private Button request;
	/**
	 * Id of the single checked service box, or -1 when none is checked. onCheckedChanged keeps it
	 * up to date and getHelpType turns it into a code.
	 */
	private int checkId = -1;
	/**
	 * Read from the intent extras with 0 as the default, then sent as text by requestHelp;
	 * getLastPosition does not change them.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Set from the intent or, after a lookup, by the reverse geocoder; it may still be null when
	 * requestHelp sends it.
	 */
	private String address;
	private TextView carAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.help_car);
		longitude = getIntent().getDoubleExtra("lon", 0);
		latitude = getIntent().getDoubleExtra("lat", 0);
		address = getIntent().getStringExtra("address");
		// initView has to run before getLastPosition, which shows progressDialog and later writes
		// carAddress; both are created in initView.
		initView();

		// A null or empty address starts a server lookup of the car's last position.
		if (address == null || address.isEmpty()) {
			getLastPosition();
		}
	}

	private void initView(){
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.request_help_car);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		ImageView btnHistory = (ImageView) findViewById(R.id.action_bar_btn_right);
		btnHistory.setVisibility(View.VISIBLE);
		btnHistory.setOnClickListener(this);

		carAddress = (TextView) findViewById(R.id.car_address);
		carAddress.setText(address);

		typeOil = (CheckBox) findViewById(R.id.checkbox_oil);
		typeAnchor = (CheckBox) findViewById(R.id.checkbox_anchor);
		typePuncture = (CheckBox) findViewById(R.id.checkbox_puncture);
		typeDrag = (CheckBox) findViewById(R.id.checkbox_drag);
		typeWater = (CheckBox) findViewById(R.id.checkbox_water);
		typeElectricity = (CheckBox) findViewById(R.id.checkbox_electricity);

		// All six boxes report to this activity, so onCheckedChanged sees every check and uncheck.
		typeOil.setOnCheckedChangeListener(this);
		typeAnchor.setOnCheckedChangeListener(this);
		typePuncture.setOnCheckedChangeListener(this);
		typeDrag.setOnCheckedChangeListener(this);
		typeWater.setOnCheckedChangeListener(this);
		typeElectricity.setOnCheckedChangeListener(this);

		TextView phoneNum = (TextView) findViewById(R.id.phone_num);
		phoneNum.setText(MySharedPreferences.getInstance().getMobileNo());

		EditText carNum = (EditText) findViewById(R.id.car_number);
		// The field starts from the stored car number, but requestHelp sends the stored value, not
		// what is typed here.
		carNum.setText(MySharedPreferences.getInstance().getCarNumber());

		request = (Button) findViewById(R.id.btn_request);
		request.setOnClickListener(this);

		// One dialog is built here and shown by both getLastPosition and requestHelp.
		progressDialog = ProgressDialog.createLoadingDialog(this);

		TextView call = (TextView) findViewById(R.id.btn_call);
		call.setText("0000-000000");
		call.setOnClickListener(this);

		TextView currentTime = (TextView) findViewById(R.id.text_time);
		currentTime.setText(DateUtil.getFullTime(new Date()));
	}

	/**
	 * onRequestPermissionsResult matches on this code to dial after the user grants CALL_PHONE.
	 */
	public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				ActivitySwitch.backActivity(this, MainActivity.class);
				break;
			case R.id.action_bar_btn_right:
				Intent mintent = new Intent(this, HelpHistory.class);
				mintent.putExtra("help_type",1);
				ActivitySwitch.startActivity(this, mintent);
				break;
			case R.id.btn_call:
				// From API 23, CALL_PHONE is a runtime permission. When it is missing, the
				// permission is requested and the click ends, and dialing happens in
				// onRequestPermissionsResult if it is granted. Older versions dial at once.
				if(Build.VERSION.SDK_INT>=23){
					int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE);
					if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},REQUEST_CODE_ASK_CALL_PHONE);
						return;
					}else{
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0000-000000"));
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0000-000000"));
					startActivity(intent);
				}

				break;
			case R.id.btn_request:
				requestHelp();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		ActivitySwitch.backActivity(HelpCar.this, MainActivity.class);
	}

	private void requestHelp(){
		String carNum = MySharedPreferences.getInstance().getCarNumber();
		// An empty stored car number stops the request before the service type is checked.
		if (carNum.length()<1){
			ToastUtil.shortShow(R.string.alert_input_car_info);
		}else{
			final String serverType = getHelpType();
			if(serverType.isEmpty()){
				ToastUtil.shortShow(R.string.alert_choose_server_type);
			}else{
				progressDialog.show();
				// Latitude goes before longitude here; both are the intent values turned into
				// text.
				HttpManager.getInstance().sendRoadRescueReq(String.valueOf(latitude), String.valueOf(longitude),
						carNum,serverType,address,new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								// Only a reply that JsonUtil.isSuccess accepts closes this screen
								// and goes back to MainActivity. Any other reply keeps the form
								// open for another try.
								if(JsonUtil.isSuccess(result)){
									ToastUtil.shortShow(R.string.alert_send_help_success);
									ActivitySwitch.backActivity(HelpCar.this, MainActivity.class);
								}else{
									ToastUtil.shortShow(R.string.alert_send_help_fail);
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
								// Closing the dialog here covers success, error and cancel alike.
								progressDialog.dismiss();
							}
						});
			}
		}
	}

	// Only one service type can be checked at a time
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Makes the boxes act like a radio group. Calling setChecked(false) on the previous box
		// re-enters this method with that box's id, which equals checkId, so nothing else is
		// unchecked. checkId is then set to the new box, or to -1 when a box is unchecked.
		if (checkId != -1 && checkId != buttonView.getId()){
			((CheckBox)findViewById(checkId)).setChecked(false);
		}

		// Example: with oil checked, checking water finds checkId set to oil, so oil is unchecked.
		// That nested call sets checkId to -1, and then this call sets it to the water id.
		checkId = isChecked ? buttonView.getId() : -1;
	}

	// Maps the checked box to the rescue service code sent to the server
	private String getHelpType(){
		// Stays empty while checkId is -1, meaning no box is checked; requestHelp treats
		// that as no choice.
		String type = "";

		// Each of the six box ids maps to one fixed code; any other id leaves the code empty.
		switch (checkId){
			case R.id.checkbox_oil:{
				type = "604";
				break;
			}
			case R.id.checkbox_anchor:{
				type = "603";
				break;
			}
			case R.id.checkbox_puncture:{
				type = "606";
				break;
			}
			case R.id.checkbox_drag:{
				type = "601";
				break;
			}
			case R.id.checkbox_water:{
				type = "608";
				break;
			}
			case R.id.checkbox_electricity:{
				type = "602";
				break;
			}
		}

		return type;
	}

	private void gpsConvertAddress(LatLonPoint latLonPoint){
		// A new GeocodeSearch is made for each call, and its answer arrives later on the listener,
		// not as a return value.
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				// Only the success code updates the address. Any other code leaves address and the
				// label as they were.
				if (rCode == AMapException.CODE_AMAP_SUCCESS){
					// Writing address here means a later requestHelp sends the geocoded text
					// rather than the intent's.
					address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					carAddress.setText(address);
					Log.i("info",address);
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

			}
		});

		// 200 is the search radius and GPS names the coordinate system of the point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.GPS);
		// Returns at once, so getLastPosition's onFinished can close the dialog before the address
		// arrives.
		geocoderSearch.getFromLocationAsyn(query);
	}

	private void getLastPosition(){
		// The dialog stays up until the server call ends; the geocoding that follows runs without
		// it.
		progressDialog.show();
		HttpManager.getInstance().getRealTimePosition(new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					if(JsonUtil.isSuccess(result)){
						JSONObject obj = new JSONObject(result);
						// lon and lat arrive as text and are parsed to numbers. getLastPosition
						// hands them only to the geocoder and leaves the longitude and latitude
						// fields as they were.
						Double lon = Double.valueOf(obj.getString("lon"));
						Double lat = Double.valueOf(obj.getString("lat"));
						// A zero in either value counts as no position. For example, lon 0 with
						// lat 30 shows the no-GPS toast and skips geocoding.
						if (lon == 0 || lat == 0){
							ToastUtil.shortShow(R.string.alert_no_gps_car);
						}else{
							gpsConvertAddress(new LatLonPoint(lat.doubleValue(), lon.doubleValue()));
						}
					}
				} catch (JSONException e) {
					// A missing lon or lat key lands here and is only printed, so the address
					// label stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpError.showHttpError(ex);
				progressDialog.dismiss();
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

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode) {
			case REQUEST_CODE_ASK_CALL_PHONE:
				// Only the first result is checked, since the request asks for one permission; a
				// refusal or an empty array means no dial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0000-000000"));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;

		}
	}

}
