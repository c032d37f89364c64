/*
 * Shows the CalendarView in a full-screen popup with a dimmed backdrop, month arrows, a
 * back-to-current-month button and a title for the shown month. Each button press moves the view,
 * updates the right arrow's enabled state, asks the server for marks over the grid's first-to-last
 * date range and refreshes the title. Server replies fill the view's dots only when they report
 * success. Releasing a touch above the popup's inner layout closes it.
 */
package com.belvovik.insure.baobei.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;

import java.util.Date;

import org.json.JSONException;
import org.xutils.common.Callback;

public class CalendarWindow extends PopupWindow {

	private View popView;
	private ImageView selectTimeLeft, selectTimeRight, btnClose;
	private TextView backToDoday, selectedMonth;
	private CalendarView calendarView;

	/**
	 * The right arrow is disabled whenever the shown month is the current one, so navigation
	 * cannot go past it; the left arrow always re-enables it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_time_left:
				calendarView.clickLeftMonth();
				selectTimeRight.setEnabled(true);
				break;
			case R.id.select_time_right:
				calendarView.clickRightMonth();
				if (calendarView.isCurrentMonth()) {
					selectTimeRight.setEnabled(false);
				}
				break;
			case R.id.title_btn_month:
				calendarView.clickCurrentMonth();
				selectTimeRight.setEnabled(false);
				break;
			default:
				break;
			}
			// Runs after the month change so the request uses the new grid's range.
			markDriveRecordForDate();//重新标记
			selectedMonth.setText(calendarView.getYearAndmonth());// 在选择月份的位置要刷新标题
		}
	};

	@SuppressWarnings("deprecation")
	public CalendarWindow(final Activity context, CalendarView.OnCalendarClickListener onCalendarClickListener,
			View.OnClickListener closeClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.record_calender_popup, null);
		calendarView = (CalendarView) popView.findViewById(R.id.calendar);
		// 日历点击监听
		calendarView.setOnCalendarClickListener(onCalendarClickListener);
		// 返回本月
		backToDoday = (TextView) popView.findViewById(R.id.title_btn_month);
		backToDoday.setOnClickListener(clickListener);
		// 返回上月
		selectTimeLeft = (ImageView) popView.findViewById(R.id.select_time_left);
		selectTimeLeft.setOnClickListener(clickListener);
		selectTimeRight = (ImageView) popView.findViewById(R.id.select_time_right);
		// Starts disabled because the view opens on the current month.
		selectTimeRight.setEnabled(false);
		// 返回下月
		selectTimeRight.setOnClickListener(clickListener);
		selectedMonth = (TextView) popView.findViewById(R.id.title_selected_time);
		selectedMonth.setText(DateUtil.getYearAndMonth(new Date()));
		// 关闭日历
		btnClose = (ImageView) popView.findViewById(R.id.btn_calendar_colse);
		btnClose.setOnClickListener(closeClickListener);
		// 设置弹出窗体的View
		this.setContentView(popView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// popView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches released above the inner layout's top, the dimmed area, close the popup;
				// all touches are consumed.
				int popTop = popView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
				}
				return true;
			}
		});
		//标记有行车记录的日期
		markDriveRecordForDate();
	}
	
	/**
	 * 标注有行车记录的日期
	 */
	private void markDriveRecordForDate(){
		// The range spans the whole grid, previous- and next-month cells included, so those days
		// can be marked too.
		String start = DateUtil.getFullDate(calendarView.getMonthStartDate());
		String end = DateUtil.getFullDate(calendarView.getMonthEndDate());
		HttpManager.getInstance().markDriveRecordForDate(start, end, new Callback.CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Errors, cancellation and a non-success reply leave the marks as they are; a
					// month switch has already cleared them.
					if(JsonUtil.isSuccess(result)){
						calendarView.refreshMark(JsonUtil.getMarkForDate(result));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}

	/**
	 * Refreshes the title from the view's shown month.
	 */
	public void setSelectTimeLeft() {
		selectedMonth.setText(calendarView.getYearAndmonth());
	}
}
