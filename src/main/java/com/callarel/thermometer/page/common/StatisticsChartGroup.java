/*
 * Abstract chart view that builds a StatisticsChartDrawable sized to the view and hands it to its
 * StatisticsChartAdapter. The adapter is created first, and the drawable is built later through
 * UiUtils.runPreDraw, because axis spacing depends on the measured height. Subclasses supply the
 * record settings, the start time, the vertical line limit, the time anchor labels and the sample
 * query, which the drawable calls back through an anonymous subclass. The temperature scale starts
 * at 35 in Celsius or 95 in Fahrenheit, chosen from the app-wide unit setting each time an axis or
 * spacing is computed.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.linechart.Axis;
import com.callarel.thermcore.app.ui.view.linechart.LineChartAdapter;
import com.callarel.thermcore.app.ui.view.linechart.LineChartGroup;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegmentAttr;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

import java.util.List;

public abstract class StatisticsChartGroup extends LineChartGroup {

    public StatisticsChartGroup(Context context) {
        this(context, null);
    }

    public StatisticsChartGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsChartGroup(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Left padding is three text sizes and top padding is four; with the default text size of 32,
     * these are 96 and 128 pixels.
     */
    public StatisticsChartGroup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setPadding(getAxisAnchorTextSize() * 3, getAxisAnchorTextSize() * 4, 0, 0);
    }

    /**
     * The drawable is not built here but handed to UiUtils.runPreDraw, since
     * resetStatisticsChartDrawable reaches getMeasuredHeight, which is zero on a view that has not
     * been measured.
     */
    @Override
    protected LineChartAdapter createLineChartAdapter() {
        StatisticsChartAdapter adapter = new StatisticsChartAdapter(getContext());
        UiUtils.runPreDraw(this, new Runnable() {
            @Override
            public void run() {
                resetStatisticsChartDrawable();
            }
        });
        return adapter;
    }

    /**
     * Can be called again to rebuild the drawable from the current unit setting and subclass
     * values. The cast requires getLineChartAdapter to return the StatisticsChartAdapter built in
     * createLineChartAdapter; any other adapter type throws ClassCastException.
     */
    public void resetStatisticsChartDrawable() {
        StatisticsChartDrawable drawable = new StatisticsChartDrawable(createHorAxis(), createVerAxis(),
                new LineChartSegmentAttr(0, calcHorUnitTotalNum(), calcVerUnitTotalNum()), getRecordPointAttr()) {
            @Override
            protected List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime) {
                return StatisticsChartGroup.this.queryTemperatureForDraw(beginTime, endTime);
            }
        };

        StatisticsChartAdapter adapter = (StatisticsChartAdapter) getLineChartAdapter();
        adapter.setStatisticsChartDrawable(drawable);
    }

    /**
     * The horizontal axis carries the temperature scale, with anchors counting whole degrees from
     * the default; e.g. index 2 reads "37℃" in Celsius or "97°F" in Fahrenheit.
     */
    private Axis createHorAxis() {
        // 水平底端的标线代表开始值
        Axis axis = new Axis() {
            @Override
            public String getMainLineAnchor(int index) {
                String unitStr = ThermometerApp.get().isSheTemperatureUnit() ? "℃" : "°F";
                return Integer.toString(index + getHorMainLineAnchorDefault()) + unitStr;
            }
        };
        axis.setUnitDes(ThermometerApp.get().isSheTemperatureUnit() ? "/℃" : "/°F");
        axis.setSpace(getHorAxisSpace());
        axis.setSubLineNumbers(5);
        axis.setTextColor(Color.BLACK);
        axis.setTextSize(getAxisAnchorTextSize());
        axis.setTextAnchorSpace(getAxisAnchorTextSpace());
        axis.setMainLineColor(getResources().getColor(R.color.color_d9d9d9));
        axis.setSubLineColor(getResources().getColor(R.color.color_f0f0f0));
        return axis;
    }

    /**
     * The vertical axis carries time: its initial unit becomes the drawable's start time, from
     * which x is measured, and its labels come from the subclass.
     */
    private Axis createVerAxis() {
        Axis axis = new Axis() {
            @Override
            public String getMainLineAnchor(int index) {
                return getVerMainLineAnchor(index);
            }
        };
        axis.setInitialUnit(getVBeginTime());
        axis.setSpace(getVerAxisSpace());
        axis.setTextColor(Color.BLACK);
        axis.setMaxLines(getVerAxisMaxLines());
        axis.setTextSize(getAxisAnchorTextSize());
        axis.setSubLineNumbers(getVerAxisSubLineNumbers());
        axis.setTextAnchorSpace(getAxisAnchorTextSpace());
        axis.setMainLineColor(getResources().getColor(R.color.color_d9d9d9));
        axis.setSubLineColor(getResources().getColor(R.color.color_f0f0f0));
        return axis;
    }

    /**
     * Twice the text size, which is 64 pixels by default.
     */
    protected int getAxisAnchorTextSpace() {
        return Math.round(getAxisAnchorTextSize() * 2.0f);
    }

    /**
     * Equal to the horizontal spacing, so one sampling interval takes as much room as one
     * temperature sub-line, a fifth of a degree.
     */
    protected float getVerAxisSpace() {
        return getHorAxisSpace();
    }

    /**
     * Height left after padding, anchor text space and one text size, split into five sub-lines
     * per unit; e.g. a measured height of 1000 with 128 top padding leaves 872, minus 64 and 32
     * gives 776, and dividing by 7 × 5 = 35 gives about 22.2 pixels in Celsius.
     */
    protected float getHorAxisSpace() {
        int height = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        float subLineCount = calcHorUnitTotalNum() * 5.0f;
        return (height - getAxisAnchorTextSpace() - getAxisAnchorTextSize()) / subLineCount;
    }

    /**
     * 计算水平方向的刻度数
     *
     * @return 刻度数
     */
    protected int calcHorUnitTotalNum() {
        // Seven whole degrees in Celsius or thirteen in Fahrenheit, each split into five sub-lines
        // by createHorAxis.
        return ThermometerApp.get().isSheTemperatureUnit() ? 7 : 13;
    }

    private int getHorMainLineAnchorDefault() {
        // First anchor value; in Celsius it matches the 35-degree baseline of the drawable's y
        // mapping.
        return ThermometerApp.get().isSheTemperatureUnit() ? 35 : 95;
    }

    /**
     * 计算竖直方向的刻度数
     *
     * @return 刻度数
     */
    protected int calcVerUnitTotalNum() {
        return 5;
    }

    protected int getAxisAnchorTextSize() {
        return 32;
    }

    protected int getVerAxisSubLineNumbers() {
        return 5;
    }

    /**
     * Read each time the drawable is rebuilt; its rpMin and unit flag drive the drawable's
     * coordinate mapping.
     */
    protected abstract RecordPointAttr getRecordPointAttr();

    protected abstract long getVBeginTime();

    /**
     * 竖轴的最大线数
     *
     * @return 最大线数
     */
    protected abstract int getVerAxisMaxLines();

    /**
     * 确定竖轴主标线时间
     *
     * @param index 序列
     * @return 主标线时间
     */
    protected abstract String getVerMainLineAnchor(int index);

    /**
     * 查询指定时间内的温度数据
     *
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @return 指定时间内的温度记录列表
     */
    protected abstract List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime);

}
