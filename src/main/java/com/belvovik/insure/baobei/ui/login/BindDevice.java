/*
 * Binds a scanned device to a phone number. The number is checked by the server, an SMS code is
 * requested, and once the entered code verifies, SetPassword opens with the phone number and
 * device id. While waiting, the code button is disabled and shows a countdown. A Timer drives the
 * countdown and hands each tick to a main-thread Handler, and the counter is shared between them.
 * Back navigation goes to CaptureActivity.
 */
package com.belvovik.insure.baobei.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;
import com.belvovik.insure.baobei.zxing.CaptureActivity;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;

import java.util.Timer;
import java.util.TimerTask;

public class BindDevice extends AppCompatActivity implements OnClickListener{
	private TextView deviceId;
	private EditText verifyCode,phoneNum;
	private Button btnVerify;
	private Dialog loadDialog;
	private String entityId;
	private Timer timer;
	/**
	 * Holds the seconds left before the code button is enabled again. It is decremented on the
	 * timer thread, and read and reset in mHandler.
	 */
	private int VERIFYCODETIME = 90;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.bind_device);
		entityId=getIntent().getStringExtra("device_id");
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the once-per-second task so it no longer posts to mHandler after the screen is
		// gone. timer stays null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}
	private void initView(){
		deviceId = (TextView) findViewById(R.id.device_id);
		deviceId.setText(entityId);
		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.bind_phone);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		btnVerify = (Button) findViewById(R.id.btn_get_verify);
		btnVerify.setOnClickListener(this);
		verifyCode = (EditText) findViewById(R.id.edit_verifycode);
		loadDialog = ProgressDialog.createLoadingDialog(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				ActivitySwitch.backActivity(BindDevice.this, CaptureActivity.class);
				break;
			case R.id.btn_next:
				checkVerifyCode();
				break;
			case R.id.btn_get_verify:
				String phone = phoneNum.getText().toString();
				// Only emptiness is checked here; the number's format is left to the server.
				if (phone.length() < 1) {
					ToastUtil.shortShow(R.string.alert_input_phone);
					return ;
				}
				checkPhoneNum();
				break;
		}
	}
	@Override
	public void onBackPressed() {
		ActivitySwitch.backActivity(BindDevice.this, CaptureActivity.class);
		super.onBackPressed();
	}
	private void checkPhoneNum() {
		// This dialog stays up across two requests. It is dismissed here when the number is
		// rejected or the call errors; otherwise getVerifyCode's callbacks dismiss it.
		loadDialog.show();
		HttpManager.getInstance().checkMobileNo(phoneNum.getText().toString(), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				int code = JsonUtil.getStatusCode(result);
				// Status 0 and the two other listed codes all let the flow go on to request a
				// code. Any other code is turned into a message by JsonUtil.getErrorInfo, and the
				// dialog closes.
				if (code == 0 || 9084 == code || 7564 == code) {
					getVerifyCode();
				} else {
					loadDialog.dismiss();
					ToastUtil.shortShow(JsonUtil.getErrorInfo(code));
				}
			}
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadDialog.dismiss();
				HttpError.showHttpError(ex);
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	private void getVerifyCode() {
		HttpManager.getInstance().getMbValidCode(phoneNum.getText().toString(), "0", 
				new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The button greys out and starts counting only on a successful reply; any other
				// reply leaves it enabled.
				if (JsonUtil.isSuccess(result)) {
					btnVerify.setTextColor(getResources().getColor(R.color.light_gray_text_color));
					startVerifyTimer();
					btnVerify.setEnabled(false);
				}
			}
			
			@Override
			public void onFinished() {
				loadDialog.dismiss();
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				loadDialog.dismiss();
				HttpError.showHttpError(ex);
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	private void checkVerifyCode() {
		final String verify = verifyCode.getText().toString();
		final String phoneNumber = phoneNum.getText().toString();
		// Both fields must be non-empty before the server is contacted.
		if (verify.length() < 1 || phoneNumber.length() < 1) {
			ToastUtil.shortShow(R.string.alert_input_phone_verify);
			return;
		}
		loadDialog.show();
		HttpManager.getInstance().checkMbValidCode(phoneNumber, "0", verify, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (JsonUtil.isSuccess(result)) {
					Intent intent = new Intent(BindDevice.this, SetPassword.class);
					// SetPassword receives the number captured when this check was started, plus
					// the device id from the intent that opened this screen.
					intent.putExtra("phoneNum", phoneNumber);
					intent.putExtra("intent_type", 0);
					intent.putExtra("device_id", entityId);
					ActivitySwitch.startActivity(BindDevice.this, intent);
				}
			}
			
			@Override
			public void onFinished() {
				loadDialog.dismiss();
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
	
	private void startVerifyTimer() {
		// Each call creates a new Timer. The button is disabled right after, so no second request
		// can start until the countdown ends.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's background thread, so the button is not touched here;
				// the change goes to mHandler instead. The first tick fires at once (delay 0) and
				// then every 1000 ms.
				VERIFYCODETIME --;
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
			}}, 0, 1000);
	}
	
	/**
	 * The Handler is created on the main thread along with the activity, so handleMessage runs
	 * there and can update the button.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					btnVerify.setText(String.valueOf(VERIFYCODETIME));
					// Worked count: the first tick shows 89 and the ninetieth shows 0. The
					// ninety-first tick drops the counter to -1, which cancels the timer, restores
					// 90, and puts back the normal label and blue color. So the button reads 89
					// down to 0 before it is enabled again.
					if (VERIFYCODETIME < 0) {
						timer.cancel();
						VERIFYCODETIME = 90;
						btnVerify.setEnabled(true);
						btnVerify.setText(R.string.get_message);
						btnVerify.setTextColor(getResources().getColor(R.color.colorBlue));
					}
					break;
			}
		}
	};
	
}
