/*
 * Checks the driving-statistics screen against the backend's seeded trips, and checks
 * DateUtil.getDateInterval against fixed dates. click() clears the fatigue figure, and
 * waitForFigures() polls until that figure ends in 次 again, so each step waits for a fresh
 * overview reply. mileage() recomputes the expected kilometres from the backend state. bars()
 * reads each chart's data back by reflection and writes it in the chart's own label format.
 * Presses that should load nothing use performClick directly, since click() would wait for figures
 * that never come.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvovik.insure.baobei.AppTest;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The overview for day, week and month, stepping days and months, the chart tab, late replies; DateUtil's intervals. */
public class TravelStatisticsTest extends AppTest {
    /**
     * Taken once, so every title and mileage in a run is built from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM月dd日");
    /**
     * Chart bars are labelled by month and day in this pattern.
     */
    private static final String DAY = TODAY.format(DateTimeFormatter.ofPattern("MM-dd"));
    private TravelStatistics screen;

    @Test
    public void overviewOfDayWeekMonthAndStepping() throws Exception {
        signIn();
        screen = start(TravelStatistics.class);
        waitForFigures();
        // today's two trips: 12.4 + 21.7 km, 28 + 41 min, scores 92 and 85, top 86 km/h
        assertEquals("日统计（" + TODAY.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "）", text(screen, R.id.title_selected_time));
        String figures = "";
        for (int id : new int[]{R.id.statistics_avg_score, R.id.statistics_max_score, R.id.text_record_details_distance, R.id.text_record_details_time,
                R.id.statistics_avg_speed, R.id.statistics_max_speed, R.id.overview_overspeed, R.id.overview_accelerate, R.id.overview_brake,
                R.id.overview_turn, R.id.overview_idle, R.id.overview_fatigue}) {
            figures += text(screen, id) + " ";
        }
        // From the trips above: the average score (92 + 85) / 2 = 88.5 shows as 89, the best is
        // 92, then 34.1 km and 69 min. The average speed is 34.1 × 60 / 69 ≈ 29.7 km/h and shows
        // as 30, the top speed is 86, and six event counts follow.
        assertEquals("89 92 34.1 69 30 86 1次 1次 1次 1次 1次 0次 ", figures);

        click(R.id.select_time_left);
        assertEquals("日统计（" + TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "）", text(screen, R.id.title_selected_time));
        // Yesterday's distance is recomputed from the backend data rather than fixed, so it
        // follows the seeded trips.
        assertEquals(mileage(TODAY.minusDays(1), TODAY.minusDays(1)), text(screen, R.id.text_record_details_distance));
        click(R.id.select_time_right);
        String title = text(screen, R.id.title_selected_time);
        // A second forward press must not go past today; it loads nothing, so it is pressed
        // without click()'s wait.
        screen.findViewById(R.id.select_time_right).performClick();
        assertEquals(title, text(screen, R.id.title_selected_time));

        // Tapping the title opens the date popup, where click() finds date_week and date_month.
        screen.findViewById(R.id.title_selected_time).performClick();
        // with(MONDAY) stays inside the ISO week, so on a Sunday it goes back six days and the
        // week ends on today.
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        click(R.id.date_week);
        assertEquals("周统计（" + monday.format(MONTH_DAY) + "-" + sunday.format(MONTH_DAY) + "）", text(screen, R.id.title_selected_time));
        assertEquals(mileage(monday, sunday), text(screen, R.id.text_record_details_distance));
        screen.findViewById(R.id.title_selected_time).performClick();
        LocalDate first = TODAY.withDayOfMonth(1), last = TODAY.withDayOfMonth(TODAY.lengthOfMonth());
        click(R.id.date_month);
        assertEquals("月统计（" + first.format(MONTH_DAY) + "-" + last.format(MONTH_DAY) + "）", text(screen, R.id.title_selected_time));
        assertEquals(mileage(first, last), text(screen, R.id.text_record_details_distance));
    }

    @Test
    public void chartTabDrawsFourCharts() {
        signIn();
        screen = start(TravelStatistics.class);
        waitForFigures();
        ((RadioGroup) screen.findViewById(R.id.statistics_menu)).check(R.id.statistics_menu_chart);
        final int[] charts = {R.id.chart_score, R.id.chart_distance, R.id.chart_habit, R.id.chart_speed};
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int id : charts) if (((BarChart) screen.findViewById(id)).isEmpty()) return false;
                return true;
            }
        });
        // today: average score 88.5, 34.1 km over 69 min (drawn below zero), events, top speed 86
        assertEquals(DAY + " 89", bars(R.id.chart_score));
        // Each string gives the x label and then the value labels. The distance bar's two stack
        // parts show 34 (from 34.1) and 69, and the habit bars are labelled by event kind instead
        // of by date.
        assertEquals(DAY + " 34/69", bars(R.id.chart_distance));
        assertEquals("超速 1, 急加速 1, 急刹车 1, 急转弯 1, 怠速 1, 疲劳驾驶 0", bars(R.id.chart_habit));
        assertEquals(DAY + " 86", bars(R.id.chart_speed));
    }

    @Test
    public void monthStepsBackAndForwardByCalendarMonths() {
        signIn();
        screen = start(TravelStatistics.class);
        waitForFigures();
        screen.findViewById(R.id.title_selected_time).performClick();
        click(R.id.date_month);
        // a month anchored on 1 February 2025: back to January, then forward to February again
        Calendar february = Calendar.getInstance();
        february.set(2025, Calendar.FEBRUARY, 1, 12, 0, 0);
        // The screen's private month anchor is written straight in, so the result does not depend
        // on today's month.
        ReflectionHelpers.setField(screen, "currentMonthTime", february.getTimeInMillis());
        click(R.id.select_time_left);
        assertEquals("月统计（01月01日-01月31日）", text(screen, R.id.title_selected_time));
        click(R.id.select_time_right);
        // 2025 is not a leap year, so February ends on the 28th.
        assertEquals("月统计（02月01日-02月28日）", text(screen, R.id.title_selected_time));
    }

    @Test
    public void overviewShowsPeriodChosenOnChartTab() throws Exception {
        signIn();
        screen = start(TravelStatistics.class);
        waitForFigures();
        RadioGroup menu = (RadioGroup) screen.findViewById(R.id.statistics_menu);
        menu.check(R.id.statistics_menu_chart);
        screen.findViewById(R.id.select_time_left).performClick();
        // yesterday's events, from the count reply that also serves the overview
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Yesterday's counts differ from today's 1, 1, 1, 1, 1, 0, so this match shows the
                // new reply has arrived.
                return bars(R.id.chart_habit).equals("超速 1, 急加速 1, 急刹车 2, 急转弯 0, 怠速 5, 疲劳驾驶 0");
            }
        });
        menu.check(R.id.statistics_menu_overview);
        // There is no further wait, because the overview already holds figures from that same
        // reply.
        assertEquals("日统计（" + TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "）", text(screen, R.id.title_selected_time));
        assertEquals(mileage(TODAY.minusDays(1), TODAY.minusDays(1)), text(screen, R.id.text_record_details_distance));
    }

    @Test
    public void lateReplyForAnEarlierPeriodIsDropped() throws Exception {
        signIn();
        screen = start(TravelStatistics.class);
        waitForFigures();
        final ThreadPoolExecutor pool = httpPool();
        // Waits until no request is running, so the completed count read next is stable.
        waitUntil(() -> pool.getActiveCount() == 0);
        long done = pool.getCompletedTaskCount();
        screen.findViewById(R.id.select_time_left).performClick();
        // yesterday's reply is back but still waits on the main looper when the user steps on to today
        long end = System.currentTimeMillis() + 15000;
        // Polls the pool, not the looper: the completed count rises once yesterday's request has
        // run, while its reply is still to be handled on the main thread. The deadline is 15 s.
        while (pool.getCompletedTaskCount() == done) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Backend.down = true; // today's request fails, so only the late reply could change the figures
        screen.findViewById(R.id.select_time_right).performClick();
        waitForToast("无法从服务器获取数据");
        // The title and mileage stay today's: today's request failed, and yesterday's reply,
        // handled after the step, must not overwrite them.
        assertEquals("日统计（" + TODAY.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) + "）", text(screen, R.id.title_selected_time));
        assertEquals(mileage(TODAY, TODAY), text(screen, R.id.text_record_details_distance));
    }

    @Test
    public void dateIntervalsBoundDayWeekMonth() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        long sunday = f.parse("2024-03-10 15:30:00.000").getTime();
        String[][] expected = {
                {"2024-03-10 23:59:59.999", "2024-03-10 00:00:00.000"},
                {"2024-03-10 23:59:59.999", "2024-03-04 00:00:00.000"},
                {"2024-03-31 23:59:59.999", "2024-03-01 00:00:00.000"}};
        // interval[0] is the end and interval[1] the start, each to the millisecond: type 1 is the
        // day, 2 its Monday-to-Sunday week, 3 the calendar month. 2024-03-10 is a Sunday, so its
        // week starts on the 4th.
        for (int type = 1; type <= 3; type++) {
            long[] interval = DateUtil.getDateInterval(type, sunday);
            assertEquals(expected[type - 1][0], f.format(interval[0]));
            assertEquals(expected[type - 1][1], f.format(interval[1]));
        }
        // A Monday at midnight belongs to its own week, which ends on the following Sunday.
        long[] week = DateUtil.getDateInterval(2, f.parse("2024-03-04 00:00:00.000").getTime());
        assertEquals("2024-03-10 23:59:59.999", f.format(week[0]));
    }

    /** Clicks a view of the screen or its date popup, then waits for the overview's new figures. */
    private void click(int id) {
        ((TextView) screen.findViewById(R.id.overview_fatigue)).setText("");
        View view = screen.findViewById(id);
        // Ids that are not on the screen are looked up in the date popup, held in the screen's
        // private datePopup field.
        if (view == null) view = ((PopupWindow) ReflectionHelpers.getField(screen, "datePopup")).getContentView().findViewById(id);
        view.performClick();
        waitForFigures();
    }

    private void waitForFigures() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.overview_fatigue).endsWith("次");
            }
        });
    }

    /** The kilometres of the seeded trips from..to, as the backend sums them. */
    private static String mileage(LocalDate from, LocalDate to) throws Exception {
        JSONArray trips = Backend.state().getJSONObject("devices").getJSONObject("BB0000000001").getJSONArray("trips");
        double km = 0;
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            LocalDate day = TODAY.plusDays(trip.getInt("dayOffset"));
            // Both ends of from..to are inclusive. Example: today's trips of 12.4 and 21.7 km give
            // "34.1".
            if (!day.isBefore(from) && !day.isAfter(to)) km += Double.parseDouble(trip.getString("mileage"));
        }
        // Locale.US keeps a dot as the decimal separator whatever the default locale.
        return String.format(Locale.US, "%.1f", km);
    }

    /** Each bar as its x label and value labels (stack parts joined by '/'), as the chart draws them. */
    private String bars(int chart) {
        // mData is the chart's private data field; only the first data set is read.
        BarData data = ReflectionHelpers.getField(screen.findViewById(chart), "mData");
        BarDataSet set = data.getDataSets().get(0);
        StringBuilder out = new StringBuilder();
        for (BarEntry e : set.getEntries()) {
            out.append(out.length() > 0 ? ", " : "").append(data.getXVals().get(e.getXIndex())).append(' ');
            // Stacked entries carry their parts in getVals; plain entries have null there and give
            // their single value.
            float[] parts = e.getVals() != null ? e.getVals() : new float[]{e.getVal()};
            for (int k = 0; k < parts.length; k++) {
                // The formatter is called with data-set index 0 and no view-port handler.
                out.append(k > 0 ? "/" : "").append(set.getValueFormatter().getFormattedValue(parts[k], e, 0, null));
            }
        }
        return out.toString();
    }
}
