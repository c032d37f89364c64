/*
 * Drives the trip-record screen against the seeded backend data, with every position expressed in
 * cells of the CalendarView. open() signs in, starts the screen and waits for its first list.
 * calendar() opens the date popup and walks it back to a month. touch() and draw() tap the view
 * and render it. cell() maps a date to an index in a 7-column grid of 42 day cells, and the drawn
 * dots, digits and text colours are compared at that index. screen, list and window are set by
 * open() and calendar() and read by the tests and helpers, so open() must run first.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.view.CalendarView;
import com.belvovik.insure.baobei.view.CalendarWindow;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The trip list and its calendar, and CalendarView's grid, taps, selection and future-day guard. */
@GraphicsMode(GraphicsMode.Mode.LEGACY) // reads what the calendar draws from the canvas' history
public class TravelRecordTest extends AppTest {
    /**
     * Taken once, so every expected row, cell and title in a run is built from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private TravelRecord screen;
    private ListView list;
    /**
     * Reassigned each time calendar() opens the popup; isShowing() on it tells whether a pick
     * closed the popup.
     */
    private CalendarWindow window;

    @Test
    public void listsMonthThenPickedDayWithMarksAndNoTripMessage() throws Exception {
        open();
        // Trips are placed relative to today through dayOffset, so the expected rows and dots are
        // recomputed on each run.
        JSONArray trips = Backend.state().getJSONObject("devices").getJSONObject("BB0000000001").getJSONArray("trips");
        int inMonth = 0;
        Set<Integer> tripCells = new TreeSet<>();
        for (int i = 0; i < trips.length(); i++) {
            LocalDate day = TODAY.plusDays(trips.getJSONObject(i).getInt("dayOffset"));
            if (YearMonth.from(day).equals(YearMonth.from(TODAY))) inMonth++;
            int cell = cell(day, TODAY);
            // Days of the neighbouring months that still fall inside the 42 cells get a dot too.
            // Example: with the 1st on a Tuesday, last month's last day sits at cell 1, and a day
            // 40 days after the 1st lands at cell 42, off the grid.
            if (cell >= 0 && cell < 42) tripCells.add(cell);
        }
        assertEquals(inMonth, list.getCount());
        assertEquals(TODAY.toString(), text(row(0), R.id.record_item_date));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.record_item_date_today).getVisibility());

        // the days with trips get a dot (markDriveRecordForDate)
        final CalendarView calendar = calendar(TODAY);
        final Set<Integer> dots = new TreeSet<>();
        // The marks come in a later reply, so the calendar is redrawn until an orange dot shows
        // up.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ShadowCanvas drawn = draw(calendar);
                float cell = calendar.getWidth() / 7f;
                int orange = screen.getResources().getColor(R.color.record_details_orange);
                for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
                    ShadowCanvas.CirclePaintHistoryEvent c = drawn.getDrawnCircle(i);
                    // A dot's centre is turned back into a cell by subtracting the 0.8-cell header
                    // band before truncating to a row. Example: on a width of 700 the cells are
                    // 100 wide, so a dot at (350, 250) is row (int) 1.7 = 1, column 3, which is
                    // cell 10.
                    if (c.paint.getColor() == orange) dots.add((int) (c.centerY / cell - 0.8f) * 7 + (int) (c.centerX / cell));
                }
                return !dots.isEmpty();
            }
        });
        // The sets must match exactly, so both a missing dot and a dot on a day without trips
        // fail.
        assertEquals(tripCells, dots);

        final LocalDate yesterday = TODAY.minusDays(1);
        // On the 1st, yesterday lies in last month, so the popup is walked to yesterday's month
        // and the cell is taken from that month's grid.
        touch(calendar(yesterday), cell(yesterday, yesterday));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits on row 0's date rather than on the count alone, because the list
                // already has rows before the tap.
                return list.getCount() > 0 && yesterday.toString().equals(text(row(0), R.id.record_item_date));
            }
        });
        assertEquals(2, list.getCount());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.record_item_date_today).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.no_record).getVisibility());
        assertFalse(window.isShowing());

        LocalDate empty = TODAY.minusDays(2);
        touch(calendar(empty), cell(empty, empty));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.no_record).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(empty.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + " 没有行程记录", text(screen, R.id.no_record));
        assertEquals(0, list.getCount());
        assertEquals(empty.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(screen, R.id.action_bar_title));
    }

    @Test
    public void calendarGridAndFutureDayGuard() {
        open();
        CalendarView calendar = calendar(TODAY);
        // cell(TODAY, TODAY) + 1 is tomorrow, even when that is the 1st of next month, so this tap
        // must select nothing.
        touch(calendar, cell(TODAY, TODAY) + 1);
        assertNull(calendar.getSelectedStartDate());
        touch(calendar, cell(TODAY, TODAY));
        // getSelectedStartDate gives a Date, which is turned into a LocalDate in the default zone
        // for the comparison.
        assertEquals(TODAY, calendar.getSelectedStartDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !window.isShowing();
            }
        });
        // nor any day of a later month (reached by the view's own API; the popup's arrow stops at this month)
        calendar = calendar(TODAY);
        // After two steps on, even cell 0, which holds a day of the month before the shown one,
        // lies after today.
        calendar.clickRightMonth();
        calendar.clickRightMonth();
        draw(calendar);
        touch(calendar, 0);
        assertNull(calendar.getSelectedStartDate());
        window.dismiss();
        // day 1 sits under its weekday (header 日 一 … 六: a month starting on Monday puts it in the 2nd column)
        calendar = calendar(TODAY);
        // Covers this month and the eleven before it, stepping back with the popup's left arrow at
        // the end of each pass.
        for (YearMonth m = YearMonth.from(TODAY); m.isAfter(YearMonth.from(TODAY).minusMonths(12)); m = m.minusMonths(1)) {
            ShadowCanvas drawn = draw(calendar);
            int first = m.atDay(1).getDayOfWeek().getValue();
            // The 7 header letters are drawn first, then the 42 cells, so text event 7 + n is cell
            // n. getValue gives Sunday 7, and % 7 makes that header column 0. Example: a month
            // starting on a Wednesday has first = 3, header event 3 is 三, and "1" is event 10.
            assertEquals("日一二三四五六".substring(first % 7, first % 7 + 1), drawn.getDrawnTextEvent(first % 7).text);
            assertEquals("1", drawn.getDrawnTextEvent(7 + first).text);
            assertEquals(String.valueOf(m.minusMonths(1).lengthOfMonth()), drawn.getDrawnTextEvent(7 + first - 1).text);
            assertEquals(String.valueOf(m.lengthOfMonth()), drawn.getDrawnTextEvent(7 + first + m.lengthOfMonth() - 1).text);
            window.getContentView().findViewById(R.id.select_time_left).performClick();
        }
    }

    @Test
    public void tapLowInCellPicksItAndNextMonthKeepsDigits() {
        open();
        LocalDate tenth = TODAY.minusMonths(1).withDayOfMonth(10);
        CalendarView calendar = calendar(tenth);
        // Pressing 1.7 cells down, header band included, lands low in the row's cell instead of
        // the 1.1 the other taps use.
        touch(calendar, cell(tenth, tenth), 1.7f); // in the cell's lower fifth
        assertEquals(tenth, calendar.getSelectedStartDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        // on to this month before the popup closes: the tenth's cell there keeps its digits, not white on white
        window.getContentView().findViewById(R.id.select_time_right).performClick();
        // The Canvas subclass records each text's paint colour at its draw index: 7 header texts
        // and then 42 cells.
        final int[] colors = new int[7 + 42];
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
            int n;

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colors[n++] = paint.getColor();
            }
        });
        // The index comes from last month's grid, so this checks the position that held the picked
        // tenth, which now shows a day of this month.
        assertNotEquals(Color.WHITE, colors[7 + cell(tenth, tenth)]);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !window.isShowing();
            }
        });
    }

    private void open() {
        signIn();
        screen = start(TravelRecord.class);
        list = (ListView) screen.findViewById(R.id.record_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
    }

    private View row(int position) {
        // The row view is built straight from the adapter, so rows can be read without laying out
        // the ListView.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the calendar and steps back to the month of day; draws it once, as the screen would. */
    private CalendarView calendar(LocalDate day) {
        screen.findViewById(R.id.action_bar_btn_right).performClick();
        // The popup window is reachable only through the screen's private calendarWindow field.
        window = ReflectionHelpers.getField(screen, "calendarWindow");
        // One left-arrow click for each month between this month and day's month; for a day in
        // this month the loop does not run.
        for (YearMonth m = YearMonth.from(TODAY); m.isAfter(YearMonth.from(day)); m = m.minusMonths(1)) {
            window.getContentView().findViewById(R.id.select_time_left).performClick();
        }
        idle();
        CalendarView calendar = (CalendarView) window.getContentView().findViewById(R.id.calendar);
        draw(calendar);
        return calendar;
    }

    /** The cell of day in the grid of shown's month: the 1st under its weekday (Sunday first), never in the first cell. */
    private static int cell(LocalDate day, LocalDate shown) {
        LocalDate first = shown.withDayOfMonth(1);
        // Example: a month beginning on a Tuesday (getValue 2) puts its 10th at 2 + 9 = 11, which
        // is row 1, column 4 (Thursday). Days before the 1st give smaller indexes, and these can
        // be negative.
        return first.getDayOfWeek().getValue() + (int) ChronoUnit.DAYS.between(first, day);
    }

    private static void touch(CalendarView calendar, int cell) {
        touch(calendar, cell, 1.1f);
    }

    /** Taps a cell at the height given in cells from its row's top, the week header and padding included. */
    private static void touch(CalendarView calendar, int cell, float down) {
        // Example: a width of 700, cell 11 and down 1.1 give size 100, x = 450 and y = (1 + 1.1) ×
        // 100 = 210.
        float size = calendar.getWidth() / 7f, x = (cell % 7 + 0.5f) * size, y = (cell / 7 + down) * size;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ShadowCanvas draw(CalendarView calendar) {
        // A fresh canvas on each call keeps the shadow's history to this one draw, so text and
        // circle indexes start at 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888));
        calendar.draw(canvas);
        return shadowOf(canvas);
    }
}
