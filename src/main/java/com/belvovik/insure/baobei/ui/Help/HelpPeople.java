/*
 * Sends a help request from the current position. The coordinates and address come from the
 * launching intent, and the form is filled from stored preferences and the current time. The
 * request is posted when the request button is tapped. A loading dialog stays up from that tap
 * until the callback's onFinished. A successful reply goes back to MainActivity, and the
 * right-hand action-bar button opens HelpHistory instead.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;

import java.util.Date;

public class HelpPeople extends ActionBarActivity implements OnClickListener{

	private TextView textAddress;
	private EditText carNumber;
	private TextView textTime,phone;
	private Button btnRequest;
	/**
	 * If the "lon" or "lat" extras are missing they default to 0.0, so a request can still go out
	 * with coordinates 0,0.
	 */
	private double longitude,latitude;
	private Dialog progressDialog;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.help_people);
		longitude = getIntent().getDoubleExtra("lon", 0.0);
		latitude = getIntent().getDoubleExtra("lat", 0.0);
		address = getIntent().getStringExtra("address");
		initView();
	}
	private void initView() {
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.request_help_people);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ImageView history = (ImageView) findViewById(R.id.action_bar_btn_right);
		history.setVisibility(View.VISIBLE);  
		history.setOnClickListener(this);
		
		textAddress = (TextView) findViewById(R.id.text_address);
		textAddress.setText(address);
		carNumber = (EditText) findViewById(R.id.text_car_number);
		carNumber.setText(MySharedPreferences.getInstance().getCarNumber());
		textTime = (TextView) findViewById(R.id.text_time);
		// The timestamp is set once when the screen is built, so the value sent is the time the
		// screen opened, not the time of the tap.
		textTime.setText(DateUtil.getFullTime(new Date()));
		phone = (TextView) findViewById(R.id.text_phone);
		// The phone number is only displayed; sendMobileEcall does not send it.
		phone.setText(MySharedPreferences.getInstance().getMobileNo());
		btnRequest = (Button) findViewById(R.id.btn_request);
		btnRequest.setOnClickListener(this);
		progressDialog = ProgressDialog.createLoadingDialog(this);
	
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				ActivitySwitch.backActivity(HelpPeople.this, MainActivity.class);
				break;
			case R.id.action_bar_btn_right:
				 Intent mintent=new Intent(HelpPeople.this, HelpHistory.class);
				 mintent.putExtra("help_type", 2);
				 ActivitySwitch.startActivity(HelpPeople.this, mintent);
				break;
			case R.id.btn_request:
				sendMobileEcall();
				break;
		}
		
	}
	private void sendMobileEcall() {
		progressDialog.show();
		// Latitude is passed before longitude, both turned into strings by String.valueOf, so 31.2
		// and 121.5 become "31.2" and "121.5". The car number is whatever the editable field holds
		// at tap time, which may differ from the stored one.
		HttpManager.getInstance().sendMobileEcall(String.valueOf(latitude), String.valueOf(longitude), 
				textTime.getText().toString(), carNumber.getText().toString(), 
				new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// If a reply arrives but JsonUtil does not mark it successful, the user stays on
				// this screen with a failure toast and can tap again.
				if (JsonUtil.isSuccess(result)) {
					ToastUtil.shortShow(R.string.alert_send_help_success);
					ActivitySwitch.backActivity(HelpPeople.this, MainActivity.class);
				} else {
					ToastUtil.shortShow(R.string.alert_send_help_fail);
				}
			}
			
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HttpError.showHttpError(ex);
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then ActivitySwitch navigates to MainActivity.
		ActivitySwitch.backActivity(HelpPeople.this, MainActivity.class);
	}
}
