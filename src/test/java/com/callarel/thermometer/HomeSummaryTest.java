/*
 * Covers Home's last-record card and summary, and the week and month statistics pages reached from
 * Home, with a thermometer that setUp connects. Each test measures through the driver, reads the
 * start of the newest record from DBManager and derives the expected dates from it. The week and
 * month pages are then stepped back and forward with prev and next. Each period is checked for its
 * span text, its highest value, its row count, and the chart axis, which the helpers read from the
 * adapter's drawable.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.StatisticsChartAdapter;
import com.callarel.thermometer.page.common.StatisticsChartDrawable;
import com.callarel.thermometer.page.common.StatisticsChartGroup;
import com.callarel.thermometer.page.history.HisRecordDetailView;
import com.callarel.thermometer.page.history.RNTempListItemView;
import com.callarel.thermometer.page.history.RNTempListView;
import com.callarel.thermometer.page.home.RecentRecordView;
import com.callarel.thermometer.page.statistics.StatisticsMonthDetailView;
import com.callarel.thermometer.page.statistics.StatisticsView;
import com.callarel.thermometer.page.statistics.StatisticsWeekDetailView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Home's last record, summary and week/month statistics pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeSummaryTest {
    /**
     * Day-only pattern, used to compare dates without their time of day.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
    private ThermometerActivity main;
    private StandInThermometer thermometer;

    @Before
    public void setUp() {
        thermometer = new StandInThermometer(NAME, MAC);
        main = openConnected(thermometer);
    }

    @Test
    public void homeShowsLastRecordAndSummary() {
        View home = main.findViewById(R.id.activity_therm__content);
        RecentRecordView recent = find(home, RecentRecordView.class);
        StatisticsView statistics = find(home, StatisticsView.class);
        // Before any record exists, the empty view shows and both the card and the summary are
        // GONE, not just invisible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, recent.getVisibility());
        assertEquals(View.GONE, statistics.getVisibility());

        // Sent values show 0.4 higher: the first measurement's three readings become 36.9, 37.9
        // and 37.4, and the second's two become 36.4 and 36.6.
        measure(main, thermometer, 36.5f, 37.5f, 37.0f);
        measure(main, thermometer, 36.0f, 36.2f);
        // Start of the newest record, the one with two readings, which the card and the
        // busiest-day line are checked against.
        long start = DBManager.getInstance().queryLastMeasureMark().getStartTime();
        // Once records exist, the empty view turns INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(start), value(recent, R.id.recent_record_startTime));
        assertEquals("36.60℃", value(recent, R.id.recent_record_highTemp));
        assertEquals("36.40℃", value(recent, R.id.recent_record_lowTemp));
        assertEquals("2条", value(recent, R.id.recent_record_numTemp));
        assertEquals("1分钟", value(recent, R.id.recent_record_recoredUnit));

        assertEquals(View.VISIBLE, statistics.getVisibility());
        // Two measurements, one counted as high: the first reached 37.9, the second only 36.6.
        assertEquals("共测量 2 次，其中高温 1 次", text(statistics, R.id.statistics_des_1));
        assertTrue(text(statistics, R.id.statistics_des_2).contains("单日最多测量 2 次（ " + day.format(start) + " ）"));
        assertTrue(text(statistics, R.id.statistics_des_3).startsWith("历史最高温度 37.90℃ "));
        // Three readings taken a minute apart span about two minutes, so the first measurement is
        // the longest.
        assertTrue(text(statistics, R.id.statistics_des_4).matches("最长一次测量 约2分钟 ，开始于 .* ，共 3 条记录"));

        // show_detail opens the detail of the newest record, hence its 36.60 high.
        tap(main, R.id.show_detail);
        HisRecordDetailView detail = find(topPage(main), HisRecordDetailView.class);
        assertEquals("36.60℃", text(detail, R.id.measure_temp_high));
    }

    @Test
    public void weekPagesFollowMondayWeeks() {
        measure(main, thermometer, 37.5f, 37.0f);
        tap(main, R.id.measure_statistics_week);
        StatisticsWeekDetailView week = find(topPage(main), StatisticsWeekDetailView.class);
        Calendar monday = Calendar.getInstance();
        long start = DBManager.getInstance().queryLastMeasureMark().getStartTime();
        monday.setTimeInMillis(start);
        // Walks back one day at a time to the Monday of the record's week; from a Thursday it
        // takes three steps. The time of day is kept, but only the date is compared.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertWeek(week, monday, "37.90℃", 1);
        // The chart's vertical axis starts on that Monday.
        assertEquals(day.format(monday.getTime()), day.format(chart(week).getVerAxis().getInitialUnit()));
        ((TabLayout) week.findViewById(R.id.detail_tab)).getTabAt(1).select();
        RNTempListView list = find(week, RNTempListView.class);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, find(week, StatisticsChartGroup.class).getVisibility());
        // The list tab holds one row for the day measured, showing its date and the day's high.
        assertEquals(day.format(start), text(list.getChildAt(0), R.id.measure_start_time));
        assertEquals("37.90℃", text(list.getChildAt(0), R.id.measure_temp));

        // prev moves back a week, where there are no records: the high shows "--" and there are no
        // rows.
        tap(main, R.id.prev);
        monday.add(Calendar.DAY_OF_MONTH, -7);
        assertWeek(week, monday, "--", 0);
        // Two taps of next move past the record's week to the week after it.
        tap(main, R.id.next);
        tap(main, R.id.next);
        monday.add(Calendar.DAY_OF_MONTH, 14);
        assertWeek(week, monday, "--", 0);
        assertEquals(day.format(monday.getTime()), day.format(chart(week).getVerAxis().getInitialUnit()));
    }

    @Test
    public void monthPagesFollowCalendarMonths() {
        // The month pages read the JDK's clock; the app's clock is moved into that month first.
        Calendar second = Calendar.getInstance();
        // With the clock at noon on day 2, the minutes the measurement takes stay within the same
        // day and month. Adding or subtracting whole months from day 2 never clamps to a shorter
        // month's end.
        second.set(Calendar.DAY_OF_MONTH, 2);
        second.set(Calendar.HOUR_OF_DAY, 12);
        SystemClock.setCurrentTimeMillis(second.getTimeInMillis());
        measure(main, thermometer, 37.5f, 37.0f);
        tap(main, R.id.measure_statistics_month);
        StatisticsMonthDetailView month = find(topPage(main), StatisticsMonthDetailView.class);
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(DBManager.getInstance().queryLastMeasureMark().getStartTime());
        assertMonth(month, shown, "37.90℃", 1);
        tap(main, R.id.prev);
        shown.add(Calendar.MONTH, -1);
        assertMonth(month, shown, "--", 0);
        tap(main, R.id.next);
        tap(main, R.id.next);
        shown.add(Calendar.MONTH, 2);
        assertMonth(month, shown, "--", 0);
    }

    private void assertWeek(StatisticsWeekDetailView week, Calendar monday, String high, int days) {
        // Cloned so the caller's Monday is not moved; Sunday is six days on, so a week starting on
        // day 4 spans day 4 to day 10.
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(day.format(monday.getTime()) + " - " + day.format(sunday.getTime()), value(week, R.id.measure_timespace));
        assertEquals(high, value(week, R.id.measure_temp_high));
        assertEquals(days, items(week));
    }

    private void assertMonth(StatisticsMonthDetailView month, Calendar shown, String high, int days) {
        assertEquals(new SimpleDateFormat("yyyy/MM").format(shown.getTime()), value(month, R.id.measure_timespace));
        assertEquals(high, value(month, R.id.measure_temp_high));
        assertEquals(days, items(month));
        // The chart has one line per day of the shown month: 30 for April, 28 or 29 for February.
        assertEquals(shown.getActualMaximum(Calendar.DAY_OF_MONTH), chart(month).getVerAxis().getMaxLines());
    }

    /**
     * Counts only RNTempListItemView children; any other view in the list is not counted as a row.
     */
    private static int items(View page) {
        RNTempListView list = find(page, RNTempListView.class);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i) instanceof RNTempListItemView ? 1 : 0;
        }
        return n;
    }

    private static StatisticsChartDrawable chart(View page) {
        // The chart is read through reflection from the adapter's private field named drawable; a
        // null there fails the test.
        StatisticsChartDrawable drawable = ReflectionHelpers.getField(find(page, StatisticsChartAdapter.class), "drawable");
        assertNotNull(drawable);
        return drawable;
    }
}
