/*
 * A bottom dialog holding a DatePicker; its confirm button reports the chosen day as a Date
 * through onDateSelectedListener. The cancel button or a touch outside closes it.
 */
package com.belvovik.insure.baobei.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期
 */
public class SelectDateDialog extends Dialog {
	private DatePicker datePicker;

	public interface onDateSelectedListener {
		void onDateSelected(Date date);
	}

	public SelectDateDialog(Context context, final onDateSelectedListener dateSelectedListener) {
		super(context, R.style.ThemeDialogCustom);
		setContentView(R.layout.select_date_dialog);
		// 全屏宽，显示在底部
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		// 确定选择的日期，对话框由调用者关闭
		TextView confirm = (TextView) findViewById(R.id.select_date_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called on every confirm tap, so repeated taps report the date again while the
				// dialog stays open.
				dateSelectedListener.onDateSelected(getDateFromDatePicker(datePicker));
			}
		});
		// 取消
		TextView cancel = (TextView) findViewById(R.id.select_date_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDateDialog.this.dismiss();
			}
		});
	}

	// 从DatePicker中获取Date，时分秒为当前时间
	private Date getDateFromDatePicker(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// DatePicker months are zero-based like Calendar's, so they pass straight through; the
		// milliseconds also keep their current value, so two calls for the same day give different
		// Date values.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return calendar.getTime();
	}
}
