/*
 * Draws a six-row, seven-column month grid under a week-name header, lets a tap select a day, and
 * puts a dot on days flagged in a supplied map. calculateDate fills 42 day numbers for the month
 * holding curDate, padded with the previous month's last days and the next month's first days, and
 * records the grid's first and last dates. onDraw then paints the header, the selection circle,
 * the numbers, today's ring and the dots from that array. A single Calendar is shared by nearly
 * every method, each resetting its time before use, so calls must not interleave across threads.
 * Surface's sizes and paints exist only after the first layout.
 */
package com.belvovik.insure.baobei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CalendarView extends View implements View.OnTouchListener {
	/**
	 * Cell index under the last ACTION_DOWN; a tap counts only if ACTION_UP lands in the same
	 * cell.
	 */
	private int downIndex = -1;// 选中下标
	/**
	 * Day-of-month numbers for the 42 cells, row by row; they do not say which month a cell
	 * belongs to, curStartIndex and curEndIndex do.
	 */
	private int[] date = new int[42];// 日期
	private Date today, curDate, selectedDate;// 记录今天和当前显示的日期、用户选中的日期
	private Date showFirstDate;// 本月日历开始日期
	private Date showLastDate;// 本月日历结束日期
	private Calendar calendar;
	private int curDayIndex = -1;// 今天的下标
	private Surface surface;
	private int cellTextHeight = 0;// 文字高度
	private int cellTextWidth = 0;// 文字宽度
	private OnCalendarClickListener onCalendarClickListener;
	/**
	 * Index of the shown month's 1st; cells before it belong to the previous month.
	 */
	private int curStartIndex;
	/**
	 * First index after the shown month's last day; cells from here on belong to the next month.
	 */
	private int curEndIndex;
	// 圆点半径
	private int markRadius;
	/**
	 * Keys are DateUtil.getFullDate strings; only a value of 1 draws a dot.
	 */
	private HashMap<String, Integer> markMap;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		markRadius = getResources().getDimensionPixelSize(R.dimen.calendar_point_radius);
		
		markMap = new HashMap<>();
		
		today = new Date();
		curDate = today;
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;
		// Surface's colour fields are set when it is constructed, so bgColor is ready here even
		// though its paints wait for layout.
		setBackgroundColor(surface.bgColor);
		setOnTouchListener(this);
		calculateDate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an exact width sizes the view, and the height copies it so cells come out square;
		// otherwise the last width is reused, 0 before any exact pass.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			surface.width = MeasureSpec.getSize(widthMeasureSpec);
			surface.height = surface.width;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			// Do nothing.
		}
		setMeasuredDimension(surface.width, surface.height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Cell sizes and paints derive from width and height, so they are rebuilt whenever the
			// bounds change; onDraw needs this to have run at least once.
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PaintFlagsDrawFilter aDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(aDrawFilter);
		
		
		// 先画出星期名
		drawWeek(canvas);
		
		// Drawn before the numbers so the selection circle sits under the digits.
		int selectedIndex = drawDownOrSelectedBg(canvas);

		// Today is compared as year, zero-based month and day joined into one string, which
		// ignores the time of day.
		calendar.setTime(today);
		String todayYearAndMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DATE);
		String curYearAndMonth = "";
		boolean isFindindex = true;
		boolean isToday = false;
		// 绘制日期
		for (int i = 0; i < 42; i++) {
			// Once today's cell is found, later cells skip the date lookup.
			if (isFindindex) {
				// 判断是否为今天
				calendar.setTime(getDatebyIndex(i));
				curYearAndMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)
						+ calendar.get(Calendar.DATE);
				isToday = curYearAndMonth.equals(todayYearAndMonth);
			}
			int color = surface.textColor;
			if (isLastMonth(i)) {
				color = surface.notTodayNumberColor;
			} else if (isNextMonth(i)) {
				color = surface.notTodayNumberColor;
			}
			if (isToday) {
				color = surface.todayNumberColor;
			}
			// The selected cell's digits take the background colour, over the circle drawn under
			// them, but only while the shown month is the current one or later.
			if (i == selectedIndex && isCurrentMonth()) {
				color = surface.bgColor;
			}
			// 画文字
			drawCellText(canvas, i, "" + date[i], color);
			if (isToday) {
				drawCellCircle(canvas, i);
				isFindindex = false;
				isToday = false;
				curDayIndex = i;
			}
			if (markMap != null && markMap.containsKey(DateUtil.getFullDate(getDatebyIndex(i)))) {
				if(1 == markMap.get(DateUtil.getFullDate(getDatebyIndex(i)))){
					drawMarkPoint(canvas, i);
				}
			}
		}
	}

	/**
	 * Example: a 30-day month whose 1st is a Wednesday gives DAY_OF_WEEK 4 and start index 3;
	 * cells 0..2 take the previous month's last three days, 3..32 take 1..30, curEndIndex is 33
	 * and cells 33..41 take 1..9.
	 */
	private void calculateDate() {
		// Today's index is looked up again by the next onDraw; -1 until then or when the grid
		// does not show today.
		curDayIndex = -1;
		// 首先计算当前月1日星期几
		calendar.setTime(curDate);
		calendar.set(Calendar.DATE, 1);
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int monthStart = dayInWeek;
		// Sunday maps to 8 so that after subtracting one the start index ranges 1..7 with Sunday
		// in column 0; a month beginning on Sunday starts on the second row, leaving the whole
		// first row to the previous month.
		if (monthStart == Calendar.SUNDAY) {
			monthStart = 8;
		}
		monthStart = monthStart - 1;
		// 保存本月起始索引
		curStartIndex = monthStart;
		date[monthStart] = 1;

		if (monthStart > 0) {
			// 获取上一月的最后一天
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			// Day 0, set just above, rolls back to the previous month's last day, so this reads
			// that month's length.
			int dayInmonth = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = monthStart - 1; i >= 0; i--) {
				date[i] = dayInmonth;
				dayInmonth--;
			}
			// Moves to the previous month's day shown in cell 0, so showFirstDate is the grid's
			// first date, keeping curDate's time of day.
			calendar.set(Calendar.DATE, date[0]);
		}
		showFirstDate = calendar.getTime();

		// 计算本月天数
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Day 0 of the next month is this month's last day, giving the month length.
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		int i = 1;
		// Starts at 1 because cell monthStart already holds day 1.
		for (; i < monthDay; i++) {
			date[monthStart + i] = i + 1;
		}
		// 保存本月末尾索引
		curEndIndex = monthStart + monthDay;
		for (i = monthStart + monthDay; i < 42; i++) {
			date[i] = i - (monthStart + monthDay) + 1;
		}
		// The calendar still sits on this month's last day; one more day moves it into the next
		// month before taking the day in cell 41.
		if (curEndIndex < 42) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.DATE, date[41]);
		showLastDate = calendar.getTime();
	}

	private void drawCellText(Canvas canvas, int index, String RString, int color) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		Rect rect = new Rect();
		int testStrLength = RString.length();
		surface.datePaint.getTextBounds(RString, 0, testStrLength, rect);
		cellTextHeight = rect.height();
		cellTextWidth = rect.width();
		surface.datePaint.setColor(color);
		// The baseline is the cell's vertical centre plus half the measured text height, and x
		// centres the text: with 100 px cells, text 20 px wide in column 3 starts at x 240.
		float cellY = surface.calendarPadding + surface.weekHeight + (y - 1) * surface.cellHeight
				+ surface.cellHeight / 2 + cellTextHeight / 2;
		float cellX = surface.cellWidth * (x - 1) + surface.cellWidth / 2 - cellTextWidth / 2;
		canvas.drawText(RString, cellX, cellY, surface.datePaint);
	}

	private void drawCellCircle(Canvas canvas, int index) {
		int xNumber = getXByIndex(index);
		int yNumber = getYByIndex(index);
		float cellX = surface.cellWidth * (xNumber - 1) + surface.cellWidth / 2;
		float celly = surface.calendarPadding + surface.weekHeight + (yNumber - 1) * surface.cellHeight
				+ surface.cellWidth / 2;
		// The ring's radius is a third of the cell height; y uses cellWidth, which equals
		// cellHeight after Surface.init.
		canvas.drawCircle(cellX, celly, surface.cellHeight / 3, surface.todayBgPaint);
	}

	private void drawWeek(Canvas canvas) {
		// cellBgPaint's colour is changed here for the header band; drawCellBg sets it again
		// before each use.
		surface.cellBgPaint.setColor(surface.cellSelectedColor);
		canvas.drawRect(0, 0, surface.width, surface.weekHeight, surface.cellBgPaint);
		for (int i = 0; i < surface.weekText.length; i++) {
			Rect rect = new Rect();
			int testStrLength = surface.weekText[i].length();
			surface.datePaint.getTextBounds(surface.weekText[i], 0, testStrLength, rect);
			cellTextHeight = rect.height();
			cellTextWidth = rect.width();
			float weekTextX = i * surface.cellWidth;
			// Text is measured with datePaint but drawn with weekPaint.
			canvas.drawText(surface.weekText[i], weekTextX + surface.cellWidth / 2 - cellTextWidth / 2,
					surface.cellHeight / 2 - cellTextHeight / 2, surface.weekPaint);
		}
	}

	private void drawCellBg(Canvas canvas, int index, int color) {
		// 首先绘制背景图
		int Xnumber = getXByIndex(index);
		int Ynumber = getYByIndex(index);
		surface.cellBgPaint.setColor(color);
		float cellX = surface.cellWidth * (Xnumber - 1) + surface.cellWidth / 2;
		float celly = surface.calendarPadding + surface.weekHeight + (Ynumber - 1) * surface.cellHeight
				+ surface.cellWidth / 2;
		canvas.drawCircle(cellX, celly, surface.cellHeight / 3, surface.cellBgPaint);
	}

	// Returns the selected cell's index, -1 when no cell is selected.
	private int drawDownOrSelectedBg(Canvas canvas) {
		if (selectedDate != null) {
			// A selection past the grid's last date draws nothing.
			if(selectedDate.after(showLastDate)){
				return -1;
			}
			int index = -1;
			// 绘制选中背景
			calendar.setTime(curDate);// 获取当前月的日历
			// Year and month as one six-digit number order months across year ends.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM",Locale.getDefault());
			int selectMonthNum = Integer.valueOf(sdf.format(selectedDate));
			int currentMonthNum = Integer.valueOf(sdf.format(curDate));
			// An earlier month can only appear in cells before curStartIndex and a later one only
			// from curEndIndex on, so each branch searches just that part with the calendar moved
			// to the matching month.
			if (selectMonthNum < currentMonthNum) {
				calendar.add(Calendar.MONTH, -1);
				index = findSelectedIndex(0, curStartIndex, calendar, index);
			} else if (selectMonthNum == currentMonthNum) {
				index = findSelectedIndex(curStartIndex, curEndIndex, calendar, index);
			} else if (selectMonthNum > currentMonthNum) {
				calendar.add(Calendar.MONTH, 1);
				index = findSelectedIndex(curEndIndex, 42, calendar, index);
			}
			drawCellBg(canvas, index, surface.cellSelectedColor);
			return index;
		}
		return -1;
	}
	
	private void drawMarkPoint(Canvas canvas, int index){
		int Xnumber = getXByIndex(index);
		int Ynumber = getYByIndex(index);
		// The dot sits near the cell's top-right corner: a fifth of a cell in from the right edge
		// and a quarter cell down from the row top.
		float cellX = surface.cellWidth * (Xnumber) - surface.cellWidth / 5;
		float celly = surface.calendarPadding + surface.weekHeight + (Ynumber - 1) * surface.cellHeight
				+ surface.cellWidth / 4;
		canvas.drawCircle(cellX, celly, markRadius, surface.markPointPaint);
	}

	/**
	 * A match needs the same instant, so each candidate is built the way getDatebyIndex builds
	 * selectedDate, from curDate with only month and day changed; the passed index, -1 from the
	 * caller, comes back when nothing matches.
	 */
	private int findSelectedIndex(int start, int end, Calendar calendar, int index) {
		for (int i = start; i < end; i++) {
			calendar.set(Calendar.DATE, date[i]);
			Date temp = calendar.getTime();
			if (temp.compareTo(selectedDate) == 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	public Date getSelectedStartDate() {
		return selectedDate;
	}

	public Date getMonthStartDate() {
		return showFirstDate;
	}

	public Date getMonthEndDate() {
		return showLastDate;
	}

	/**
	 * Returns today as captured by init or the last clickCurrentMonth.
	 */
	public Date getcurrentDate() {
		return today;
	}

	private boolean isLastMonth(int i) {
		return i < curStartIndex;
	}

	private boolean isNextMonth(int i) {
		return i >= curEndIndex;
	}

	private int getXByIndex(int index) {
		// Column and row are 1-based: index 16 gives column 3, row 3.
		return (index % 7 + 1);
	}

	private int getYByIndex(int index) {
		return (index / 7 + 1);
	}

	/**
	 * Holds the colours, ready at construction, plus the sizes and paints that init computes from
	 * width and height.
	 */
	private class Surface {
		public float density;
		public int width;
		public int height;
		public float calendarPadding = 0;
		public int bgColor = Color.parseColor("#FFFFFF");// 日历背景色
		private int textColor = Color.BLACK;// 日历文字颜色
		public int notTodayNumberColor = Color.parseColor("#9C9C9C");// 非今日日期文字颜色
		public int todayNumberColor = getResources().getColor(R.color.calender_popup_bg);// 今日文字颜色
		public int cellSelectedColor = getResources().getColor(R.color.calender_popup_bg);// 按下颜色
		public Paint weekPaint;
		public Paint datePaint;
		public Paint cellBgPaint;
		public Paint todayBgPaint;
		public Paint markPointPaint;
		public float cellHeight;
		public float cellWidth;
		public float weekHeight;
		public String[] weekText = getResources().getStringArray(R.array.week);

		public void init() {
			// A seventh of the height is split into a 60% header and 20% padding above the rows;
			// cells are a seventh of the width on each side.
			float temp = height / 7f;
			weekHeight = (float) (temp * 0.6);
			calendarPadding = (float) ((temp * 0.40) / 2);
			cellWidth = cellHeight = width / 7f;
			weekPaint = new Paint();
			weekPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			weekPaint.setColor(getResources().getColor(android.R.color.white));
			weekPaint.setAntiAlias(true);
			weekPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_eleven));
			datePaint = new TextPaint();
			datePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			datePaint.setAntiAlias(true);
			datePaint.setColor(textColor);
			datePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_sixteen));
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
			todayBgPaint = new Paint();
			todayBgPaint.setAntiAlias(true);
			todayBgPaint.setColor(todayNumberColor);
			todayBgPaint.setStyle(Paint.Style.STROKE);
			todayBgPaint.setStrokeWidth(5f);
			
			markPointPaint = new Paint();
			markPointPaint.setAntiAlias(true);
			markPointPaint.setStyle(Paint.Style.FILL);
			markPointPaint.setColor(getResources().getColor(R.color.record_details_orange));
			markPointPaint.setStrokeWidth(1f);
		}
	}



	public String getYearAndmonth() {
		return DateUtil.getYearAndMonth(curDate);
	}

	public String clickLeftMonth() {// 点击上个月
		// Marks for the old grid are dropped; the method returns the new title string.
		markMap.clear();
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		calculateDate();
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {// 点击下个月
		markMap.clear();
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		calculateDate();
		invalidate();
		return getYearAndmonth();
	}

	public String clickCurrentMonth() {// 点击本月
		// Besides moving to the current month, this clears the selection and re-reads the clock
		// into today and curDate.
		markMap.clear();
		downIndex = -1;
		selectedDate = null;
		today = new Date();
		curDate = today;
		calendar.setTime(curDate);
		calculateDate();
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * True for the current month or any later one, comparing year then month.
	 */
	public boolean isCurrentMonth() {
		Calendar curr = Calendar.getInstance();
		curr.set(Calendar.DAY_OF_MONTH, 1);
		curr.setTime(new Date());
		int currYear = curr.get(Calendar.YEAR);
		int currMonth = curr.get(Calendar.MONTH);
		calendar.setTime(curDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		return !(year < currYear || (year == currYear && month < currMonth));
	}

	// 根据坐标设置选中日期
	private int setSelectedDateByCoor(float x, float y) {
		int i = -1, m = 0, n = 0;
		// Touches on the week header return -1. Rows start below the header and the padding, as
		// drawn: with 100 px cells, a 60 px header and 20 px padding, x 250 and y 300 give column
		// 3, row 3, index 16. Indices outside 0..41 are filtered in onTouch.
		if (y > surface.weekHeight) {
			m = (int) (Math.floor(x / surface.cellWidth) + 1);
			n = (int) (Math.floor((y - surface.weekHeight - surface.calendarPadding) / surface.cellHeight) + 1);
			i = (n - 1) * 7 + m - 1;
		}
		return i;
	}

	// 根据下标获取日期
	private Date getDatebyIndex(int index) {
		// Cells before curStartIndex take the previous month and cells from curEndIndex on the
		// next; index 2 with curStartIndex 3 gives the previous month's day held in date[2].
		calendar.setTime(curDate);
		// 获取下标
		if (isLastMonth(index)) {
			calendar.add(Calendar.MONTH, -1);
		} else if (isNextMonth(index)) {
			calendar.add(Calendar.MONTH, 1);
		}
		calendar.set(Calendar.DATE, date[index]);
		return calendar.getTime();
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downIndex = setSelectedDateByCoor(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			int tempIndex = setSelectedDateByCoor(ev.getX(), ev.getY());
			// 忽略日期格子以外的触摸位置
			if (downIndex == tempIndex && downIndex >= 0 && downIndex < date.length) {
				// In the current month or a later one, cells after today's index (recorded by
				// the last onDraw, -1 if it did not show today) are ignored, so future dates
				// cannot be picked.
				if (isCurrentMonth() && downIndex > curDayIndex) {
					return true;
				}
				// In months before the current one any cell can be picked, including
				// adjacent-month cells.
				selectedDate = getDatebyIndex(downIndex);
				invalidate();
				if (onCalendarClickListener != null) {
					// The listener runs 200 ms later on a new background thread, not the UI
					// thread. It receives the date of this tap, whatever is selected by then.
					final Date clicked = selectedDate;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(200);
								onCalendarClickListener.OnCalendarClick(clicked);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			}
			break;

		default:
			break;
		}
		// Every action is consumed, so the whole gesture stays with this view.
		return true;
	}

	public interface OnCalendarClickListener {
		public void OnCalendarClick(Date date);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}
	
	// 刷新标记点
	public void refreshMark(HashMap<String, Integer> markData){
		// The incoming entries replace the old ones; markMap itself stays the same object.
		if(markMap != null){
			markMap.clear();
			markMap.putAll(markData);
		}
		invalidate();
	}
}
