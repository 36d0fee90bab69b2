/*
 * Plots temperature readings on a line chart, with temperature on the horizontal axis and time of
 * day on the vertical axis. Both axes are built on the first pre-draw pass and wrapped in
 * LineChartSegments, whose drawable asks the subclass's queryTemperatureForDraw for the points in
 * each time range. Subclasses supply the start time through getVBeginTime and the sampling layout
 * through getRecordPointAttr. createVerAxis fills mZeroTime, mInitHour and mInitMin, which the
 * vertical anchor labels read later, so the vertical axis must be built before any label is drawn.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.linechart.Axis;
import com.callarel.thermcore.app.ui.view.linechart.LineChartAdapter;
import com.callarel.thermcore.app.ui.view.linechart.LineChartAdapterBase;
import com.callarel.thermcore.app.ui.view.linechart.LineChartDrawable;
import com.callarel.thermcore.app.ui.view.linechart.LineChartGroup;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegmentAttr;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegments;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class TempChartGroup extends LineChartGroup {

    private long mZeroTime;

    private int mInitHour;

    private int mInitMin;

    private LineChartDrawable chartDrawable;

    public TempChartGroup(Context context) {
        this(context, null);
    }

    public TempChartGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempChartGroup(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TempChartGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // With a text size of 32 this leaves 96 px on the left and 128 px on top for the anchor
        // labels.
        setPadding(getAxisAnchorTextSize() * 3, getAxisAnchorTextSize() * 4, 0, 0);

        // Deferred because getAxisSpace divides the measured height, which stays zero until the
        // view has been measured.
        UiUtils.runPreDraw(this, new Runnable() {
            @Override
            public void run() {
                LineChartSegments segments = new LineChartSegments(createHorAxis(), createVerAxis(),
                        getChartSegmentsHorUnitNum(), 5) {
                    @Override
                    protected LineChartDrawable createLineChartDrawable(Axis horAxis, Axis verAxis,
                                                                        LineChartSegmentAttr segmentAttr) {
                        // Kept in a field so invalidateLineChart can redraw it. Its data requests
                        // go back to this group's abstract query method.
                        chartDrawable = new TempChartDrawable(horAxis, verAxis, segmentAttr, getRecordPointAttr()) {
                            @Override
                            protected List<RNTemperature> queryTemperatureForDraw(long sTime, long eTime) {
                                return TempChartGroup.this.queryTemperatureForDraw(sTime, eTime);
                            }
                        };
                        return chartDrawable;
                    }
                };
                ((LineChartAdapterBase) getLineChartAdapter()).setLineChartSegments(segments);
            }
        });
    }

    /**
     * Does nothing until the pre-draw runnable has created the drawable.
     */
    public void invalidateLineChart() {
        if (chartDrawable != null) {
            chartDrawable.invalidateSelf();
        }
    }

    @Override
    protected LineChartAdapter createLineChartAdapter() {
        return new LineChartAdapterBase(getContext());
    }

    private Axis createHorAxis() {
        Axis axis = new Axis() {
            @Override
            public String getMainLineAnchor(int curCount) {
                String unit = ThermometerApp.get().isSheTemperatureUnit() ? "℃" : "°F";
                // The label is the anchor index offset by the unit's base value, so index 2 in
                // Celsius reads "37℃" and index 3 in Fahrenheit reads "98°F".
                return Integer.toString(curCount + getHorMainLineAnchorDefault()) + unit;
            }
        };
        axis.setUnitDes(ThermometerApp.get().isSheTemperatureUnit() ? "/℃" : "/°F");
        axis.setSpace(getAxisSpace());
        axis.setSubLineNumbers(5); //水平轴 刻线数 5个刻线间留4个空
        axis.setTextColor(Color.BLACK);
        axis.setTextSize(getAxisAnchorTextSize());
        axis.setTextAnchorSpace(getAxisAnchorTextSpace());
        axis.setMainLineColor(getResources().getColor(R.color.color_d9d9d9));
        axis.setSubLineColor(getResources().getColor(R.color.color_f0f0f0));
        return axis;
    }

    private Axis createVerAxis() {
        Axis axis = new Axis() {
            @Override
            public String getMainLineAnchor(int curCount) {
                RecordPointAttr rpAttr = getRecordPointAttr();
                // Offset in milliseconds from local midnight of the start day. For example, rpMin
                // 1, rpShowUnitCount 5, curCount 3 and a start at 18:30 give 15 min plus 18:30,
                // which is 18:45.
                long curSeparateTime = rpAttr.rpMin * 60 * 1000 * curCount * rpAttr.rpShowUnitCount;
                curSeparateTime += (mInitHour * 3600 * 1000 + mInitMin * 60 * 1000);
                // A remainder of zero means the anchor falls exactly on a midnight, so it shows
                // the date of that day instead of a clock time.
                long curHourSeparateTime = (curSeparateTime % (24 * 3600 * 1000));
                if (curHourSeparateTime == 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
                    return sdf.format(new Date(mZeroTime + curSeparateTime));
                }
                // The hour is not zero-padded: 9 h 5 min prints "9:05", and 18 h 45 min prints
                // "18:45".
                long hour = curHourSeparateTime / (3600 * 1000);
                long min = (curHourSeparateTime - hour * 3600 * 1000) / (60 * 1000);
                return hour + ":" + String.format("%02d", min);
            }
        };
        axis.setSpace(getAxisSpace());
        axis.setTextColor(Color.BLACK);
        axis.setTextSize(getAxisAnchorTextSize());
        // One sub-line per recorded unit between main lines, matching the rpShowUnitCount step
        // used in the anchor offsets.
        axis.setSubLineNumbers(getRecordPointAttr().rpShowUnitCount);
        axis.setTextAnchorSpace(getAxisAnchorTextSpace());

        long beginTime = getVBeginTime();
        mInitHour = calcInitHour(beginTime);    //y轴的第一个数从当前的整点或半点开始 如 18：00
        int minuteTime = splitTimeByFormatStr(beginTime, "mm");
        int secondTime = splitTimeByFormatStr(beginTime, "ss");
        // Minutes are rounded down to a half hour. For a start of 18:47:12, mInitHour is 18,
        // mInitMin is 30, mZeroTime is the start minus 18 h 47 m 12 s, and the first unit is at
        // 18:30 on that day.
        int initMin = minuteTime < 30 ? 0 : 30;
        mInitMin = initMin;
        mZeroTime = beginTime - mInitHour * 1000 * 3600 - minuteTime * 60 * 1000 - secondTime * 1000;
        long initTime = mZeroTime + mInitHour * 1000 * 3600 + initMin * 60 * 1000;
        axis.setInitialUnit(initTime);
        axis.setMainLineColor(getResources().getColor(R.color.color_d9d9d9));
        axis.setSubLineColor(getResources().getColor(R.color.color_f0f0f0));
        return axis;
    }

    private int calcInitHour(long curTime) {
        return splitTimeByFormatStr(curTime, "HH");
    }

    /**
     * 将时间转换为当前需要的格式的数字
     */
    private int splitTimeByFormatStr(long time, String formatStr) {
        // Formats in the default time zone and locale and parses the digits, so "07" from "HH"
        // yields 7.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return Integer.parseInt(sdf.format(new Date(time)));
    }

    private int getAxisAnchorTextSpace() {
        // 1.5 × 32 rounds to 48 px.
        return Math.round(getAxisAnchorTextSize() * 1.5f);
    }

    /**
     * Pixels per vertical unit. For 1000 px of height inside the padding and 7 horizontal units,
     * that is (1000 − 48 − 32) / 35 ≈ 26.3.
     */
    private float getAxisSpace() {
        int height = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        float verUnitNum = getChartSegmentsHorUnitNum() * 5;
        return (height - getAxisAnchorTextSpace() - getAxisAnchorTextSize()) / verUnitNum;
    }

    protected abstract long getVBeginTime();

    protected abstract RecordPointAttr getRecordPointAttr();

    /**
     * With rpType 0 this gives 7 units in Celsius and 13 in Fahrenheit. Other types use 12
     * whatever the unit.
     */
    private int getChartSegmentsHorUnitNum() {
        boolean isSheTemperatureUnit = ThermometerApp.get().isSheTemperatureUnit();
        return (getRecordPointAttr().rpType == 0)
                ? (isSheTemperatureUnit ? 7 : 13) : 12;
    }

    private int getHorMainLineAnchorDefault() {
        return ThermometerApp.get().isSheTemperatureUnit() ? 35 : 95;
    }

    private int getAxisAnchorTextSize() {
        return 32;
    }

    protected abstract List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime);
}
