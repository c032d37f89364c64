/*
 * Bottom-anchored dialog with a TimePicker that reports the chosen hour and minute, set on the
 * current date, to the given listener. Confirm only reports and leaves the dialog open; cancel or
 * a touch outside closes it.
 */
package com.belvovik.insure.baobei.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvovik.insure.baobei.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间
 */
public class SelectTimeDialog extends Dialog {
	private TimePicker timePicker;

	public SelectTimeDialog(Context context, SelectDateDialog.onDateSelectedListener dateSelectedListener) {
		super(context, R.style.ThemeDialogCustom);
		setContentView(R.layout.select_time_dialog);
		// 获取Dialog窗口的属性
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int windowWidth;
		// The display width is read so the dialog spans the full screen width at the bottom.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			windowWidth = windowManager.getDefaultDisplay().getWidth();
		}else{
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			windowWidth = point.x;
		}
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
		// 确定选择的时间
		TextView confirm = (TextView) findViewById(R.id.select_date_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// timePicker is looked up after this listener is made, but it is read only at
				// click time.
				dateSelectedListener.onDateSelected(getDateFromTimePicker(timePicker));
			}
		});
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		// 取消
		TextView cancel = (TextView) findViewById(R.id.select_date_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTimeDialog.this.dismiss();
			}
		});
	}

	// 从TimePicker中获取Date时间
	private Date getDateFromTimePicker(TimePicker timePicker) {
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		// Starts from the current instant, so the date, seconds and milliseconds are those of the
		// moment confirm is pressed.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTime();
	}
}
