/*
 * Login screen. On entry it starts the push service and restores the saved checkbox states and
 * remembered credentials. It then posts the entered name and password. A successful reply stores
 * the login flag, the remember and auto-login choices, and the user, car, device and ICCID data in
 * MySharedPreferences, then opens MainActivity and finishes. Ticking auto-login also ticks
 * remember-password, and editing the name clears the password field.
 */
package com.belvovik.insure.baobei.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.APIKeyUtils;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;
import com.belvovik.insure.baobei.zxing.CaptureActivity;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.LogUtil;

public class Login extends AppCompatActivity implements OnClickListener{
	private EditText inputName,inputPwd;
	private Dialog progressDialog;
	private CheckBox checkBoxAuto,checkBoxRem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push API key is read through APIKeyUtils under the meta-data name "api_key".
		PushManager.startWork(getApplicationContext(),
		0, 
		APIKeyUtils.getMetaValue(getApplicationContext(),"api_key"));
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.login_layout);
		LogUtil.e(MySharedPreferences.getInstance().getDeviceNo());
		// initView must run before autoLogin, because autoLogin uses the checkboxes and fields
		// that initView looks up.
		initView();
		autoLogin();
	}
	private void initView() {
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.login);
		inputName = (EditText) findViewById(R.id.login_input_name);
		inputPwd = (EditText) findViewById(R.id.login_input_pwd);
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		checkBoxAuto = (CheckBox) findViewById(R.id.checkbox_auto_login);
		checkBoxRem = (CheckBox) findViewById(R.id.checkbox_remember_pwd);
		checkBoxAuto.setOnCheckedChangeListener(checkedChangeListener);
		btnLogin.setOnClickListener(this);
		TextView forgotPwd = (TextView) findViewById(R.id.login_forget_pwd);
		forgotPwd.setOnClickListener(this);
		Button bindDevice = (Button) findViewById(R.id.btn_bind_device);
		bindDevice.setOnClickListener(this);
		progressDialog = ProgressDialog.createLoadingDialog(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				final String userName = inputName.getText().toString();
				final String pwd = inputPwd.getText().toString();
				// If either field is empty, nothing is sent and the user sees a toast.
				if (userName.length() <= 0 || pwd.length() <= 0) {
					ToastUtil.shortShow(R.string.alert_input_pwd);
					return;
				}
				progressDialog.show();
				HttpManager.getInstance().loginBaiduCloud(userName,pwd,
						new Callback.CommonCallback<String>() {
					
					@Override
					public void onSuccess(String result) {
						try {
							if (JsonUtil.isSuccess(result)) {
								// With remember unticked, the stored name and password are
								// overwritten with empty strings, so nothing from an earlier login
								// stays saved.
								if (checkBoxRem.isChecked()) {
									MySharedPreferences.getInstance().saveIsRemember(1);
									MySharedPreferences.getInstance().saveUserName(userName);
									MySharedPreferences.getInstance().savePassword(pwd);
								} else {
									MySharedPreferences.getInstance().saveIsRemember(0);
									MySharedPreferences.getInstance().saveUserName("");
									MySharedPreferences.getInstance().savePassword("");
								}
								// These flags are what PosterActivity checks on the next launch to
								// choose between MainActivity and this screen.
								boolean isAuto = checkBoxAuto.isChecked();
								if (isAuto) {
									MySharedPreferences.getInstance()
									.saveIsAutoLogin(1);
								} else {
									MySharedPreferences.getInstance()
									.saveIsAutoLogin(0);
								}
								// The name typed in the login box is also saved as the mobile
								// number, which HelpPeople later displays.
								MySharedPreferences.getInstance().saveIsLogin(1);
								MySharedPreferences.getInstance().saveMobileNo(userName);
								MySharedPreferences.getInstance().saveUserInfo(JsonUtil.getUserInfo(result));
								MySharedPreferences.getInstance().saveCarInfo(JsonUtil.getCarInfo(result));
								MySharedPreferences.getInstance().saveDeviceNo(JsonUtil.getDeviceNo(result));
								MySharedPreferences.getInstance().saveICCID(JsonUtil.getICCID(result));
								ActivitySwitch.startActivity(Login.this, MainActivity.class);
								// Finishing keeps this screen from staying beneath MainActivity.
								Login.this.finish();
							}
						} catch (JSONException e) {
							// Anything already saved before the parse that threw stays stored;
							// only the login flag is reset.
							e.printStackTrace();
							// the user's data didn't arrive whole: not logged in
							MySharedPreferences.getInstance().saveIsLogin(0);
							HttpError.showHttpError(e);
						}
					}
					
					@Override
					public void onFinished() {
						// The dialog closes for every outcome, including a reply that JsonUtil
						// does not mark successful.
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
				break;
			case R.id.login_forget_pwd:
				ActivitySwitch.startActivity(Login.this, ResetPassword.class);
				break;
			case R.id.btn_bind_device:
				ActivitySwitch.startActivity(Login.this, CaptureActivity.class);
				break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication.getInstance().exitApp();
	}
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.checkbox_auto_login:
					// Auto-login implies remembering, so ticking it ticks remember-password.
					// Unticking auto-login leaves remember unchanged.
					if (isChecked) {
						checkBoxRem.setChecked(true);
					}
					break;
			}
		}
	};
	
	/**
	 * No request is sent here; this only restores the saved checkbox states and credentials into
	 * the form.
	 */
	private void autoLogin() {
		if (1 == MySharedPreferences.getInstance().isAutoLogin()) {
			// setChecked fires checkedChangeListener, so with auto-login stored as 1 the remember
			// box is ticked here. If the remember flag is not 1, the else branch below unticks it
			// again.
			checkBoxAuto.setChecked(true);
		} else {
			checkBoxAuto.setChecked(false);
		}
		if (1 == MySharedPreferences.getInstance().isRemember()) {
			checkBoxRem.setChecked(true);
			inputName.setText(MySharedPreferences.getInstance().getUserName());
			inputPwd.setText(MySharedPreferences.getInstance().getPassword());
		} else {
			checkBoxRem.setChecked(false);
		}
		// The watcher is added after the saved name is restored, so that setText does not wipe the
		// restored password. Any later edit of the name does wipe it.
		inputName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputPwd.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
}
