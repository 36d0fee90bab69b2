/*
 * One card in the history list, showing a single measurement record's start time, duration, high
 * and low temperatures and a high-temperature marker. All constructors chain to the four-argument
 * one, which inflates the layout and caches the child views. setData can then rebind the same view
 * to any record, so a recycling list can reuse it.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.util.RNBLEConst;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HisRecordListItemView extends RelativeLayout {

    private TextView startTimeView;
    private TextView totalTimeView;
    private TextView highTempView;
    private TextView lowTempView;
    private View highTempFlagView;

    /**
     * One formatter per item view, reused on every rebind instead of being created per call.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public HisRecordListItemView(Context context) {
        this(context, null);
    }

    public HisRecordListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HisRecordListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HisRecordListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 16dp is converted to pixels and applied on all four sides before the children are
        // inflated.
        int padding = UiUtils.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_hisrecord_list_item, this);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_white_rect));

        startTimeView = findViewById(R.id.measure_start_time);
        totalTimeView = findViewById(R.id.measure_total_time);
        highTempView = findViewById(R.id.measure_temp_high);
        lowTempView = findViewById(R.id.measure_temp_low);
        highTempFlagView = findViewById(R.id.temp_high_flag);
    }

    /**
     * The unit setting is read on every call, so rebinding after a unit change shows the new unit.
     * Each text colour is chosen from the temperature value alone.
     */
    public void setData(RNMeasureMark measureMark) {
        boolean isSheUnit = ThermometerApp.get().isSheTemperatureUnit();
        highTempView.setText(RNBleUtil.showBeautyTempValueWithUnit(measureMark.getHighTemp(), isSheUnit));
        highTempView.setTextColor(RNBleUtil.getShowTempColor(measureMark.getHighTemp()));
        lowTempView.setText(RNBleUtil.showBeautyTempValueWithUnit(measureMark.getLowTemp(), isSheUnit));
        lowTempView.setTextColor(RNBleUtil.getShowTempColor(measureMark.getLowTemp()));
        startTimeView.setText(sdf.format(new Date(measureMark.getStartTime())));
        totalTimeView.setText(RNBleUtil.calcMeasureTime(measureMark.getTotalTime()));
        // The marker is visible when the high temperature is at or above HIGHT_TMEP: a value equal
        // to it gives a compare result of 0 and still shows the marker.
        highTempFlagView.setVisibility(
                Float.compare(measureMark.getHighTemp(), RNBLEConst.HIGHT_TMEP) >= 0 ? View.VISIBLE : View.INVISIBLE
        );
    }
}
