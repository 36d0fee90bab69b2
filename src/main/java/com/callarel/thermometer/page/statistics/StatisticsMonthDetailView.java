/*
 * Month version of the statistics detail page. curMonthOffset is a month offset passed to
 * TimeUtils; it starts at 0 and the previous and next buttons move it by one and reload.
 * reLoadData queries the per-day rows for the month's date interval and refreshes the header rows
 * and list. The anonymous chart group reads the same offset each time it asks for its axis: one
 * line per day of the month, with a main line every second day, plus its own database query per
 * drawn range.
 */
package com.callarel.thermometer.page.statistics;

import android.content.Context;
import android.util.Log;

import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.TimeUtils;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.page.common.StatisticsChartGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatisticsMonthDetailView extends StatisticsDetailView {

    /**
     * Formats only the year and month of the period's first date for the time-span label.
     */
    private SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy/MM");
    private int curMonthOffset;

    public StatisticsMonthDetailView(Context context) {
        super(context);
        setBtnsTip(
                getContext().getString(R.string.general_prev_month),
                getContext().getString(R.string.general_next_month)
        );
        // The chart group was already created by the superclass constructor. It reads this field
        // lazily through its overrides, so it sees this value and later changes.
        curMonthOffset = 0;
        reLoadData();
    }

    @Override
    protected void showNext() {
        curMonthOffset++;
        reLoadData();
    }

    @Override
    protected void showPrev() {
        curMonthOffset--;
        reLoadData();
    }

    @Override
    protected StatisticsChartGroup newStatisticsChartGroup(Context context) {
        return new StatisticsChartGroup(context) {
            @Override
            protected long getVBeginTime() {
                // The chart's timeline starts at midnight of the first date of the selected
                // month's interval.
                Date[] timeInterval = TimeUtils.getMonthDayInterval(curMonthOffset);
                return TimeUtils.getZeroTime(timeInterval[0].getTime());
            }

            @Override
            protected int calcVerUnitTotalNum() {
                // Integer division over sub-lines per main line: 31 or 30 days give 15 main units,
                // and 28 days give 14.
                return TimeUtils.getMonthDayCount(curMonthOffset) / 2;
            }

            @Override
            protected int getVerAxisSubLineNumbers() {
                return 2;
            }

            @Override
            protected int getVerAxisMaxLines() {
                // One axis line per day of the selected month.
                return TimeUtils.getMonthDayCount(curMonthOffset);
            }

            @Override
            protected String getVerMainLineAnchor(int index) {
                // Main lines are labelled every second day: index 0 gives "1日", 1 gives "3日",
                // 2 gives "5日".
                return Integer.toString(index * getVerAxisSubLineNumbers() + 1) + "日";
            }

            @Override
            protected float getVerAxisSpace() {
                // Doubles the base spacing, so each main unit spans two days.
                return super.getVerAxisSpace() * 2f;
            }

            @Override
            protected RecordPointAttr getRecordPointAttr() {
                boolean sheTemperatureUnit = ThermometerApp.get().isSheTemperatureUnit();
                // Passes the same sub-line count of 2 used by the axis, and the unit flag read at
                // call time, so a unit change takes effect on the next draw.
                return new RecordPointAttr(1440, getVerAxisSubLineNumbers(), 0, sheTemperatureUnit);
            }

            @Override
            protected List<RNTemperature> queryTemperatureForDraw(long startTime, long endTime) {
                // Range bounds are reduced to day strings, so any time of day in startTime or
                // endTime is dropped before the query.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                List<RNMeasureDate> measureDates = DBManager.getInstance()
                        .queryRNMeasureDates(sdf.format(startTime), sdf.format(endTime));
                return parseRNTemperatures(measureDates);
            }
        };
    }

    private void reLoadData() {
        Log.e("", "reLoadData: " + TimeUtils.getMonthDayCount(curMonthOffset));
        Date[] timeInterval = TimeUtils.getMonthDayInterval(curMonthOffset);
        // The label is set before the interval check, so an invalid interval shows an empty label.
        // It then returns without refreshing, leaving the previous month's data in place.
        setMeasureTimeSpace(makeMonthDatesShowText(timeInterval));
        if (timeInterval == null || timeInterval.length < 2) return;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        List<RNMeasureDate> measureDates = DBManager.getInstance()
                .queryRNMeasureDates(sdf.format(timeInterval[0].getTime()), sdf.format(timeInterval[1].getTime()));
        refreshByDataChanged(parseRNTemperatures(measureDates));
    }

    /**
     * Returns an empty string for a null or short array; otherwise only the first date's year and
     * month, as yyyy/MM.
     */
    private String makeMonthDatesShowText(Date[] dates) {
        if (dates == null || dates.length < 2) return "";
        return sdfMonth.format(dates[0].getTime());
    }
}
