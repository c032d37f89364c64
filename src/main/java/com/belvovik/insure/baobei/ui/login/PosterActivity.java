/*
 * Splash screen. After 2000 ms it opens MainActivity if both the login and auto-login flags saved
 * by Login equal 1; otherwise it opens Login. It finishes itself in either case.
 */
package com.belvovik.insure.baobei.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

public class PosterActivity extends AppCompatActivity{
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_layout);
		ImageView logo = (ImageView) findViewById(R.id.logo);
	
		handler.postDelayed(new Runnable()  
        {   
            public void run()   
            {
            	// Both flags are needed: a user who logged in without auto-login still goes to
            	// Login, where remembered fields may be prefilled.
            	if (1 == MySharedPreferences.getInstance().isLogin() &&
            			1 == MySharedPreferences.getInstance().isAutoLogin()) {
            		 ActivitySwitch.startActivity(PosterActivity.this, MainActivity.class);
            	} else {
            		 ActivitySwitch.startActivity(PosterActivity.this, Login.class);
            	}
            	 PosterActivity.this.finish();

            }   
        }, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runnable, so leaving the splash before the 2 seconds are up does not
		// start the next screen afterward.
		handler.removeCallbacksAndMessages(null);
	}
	
}
