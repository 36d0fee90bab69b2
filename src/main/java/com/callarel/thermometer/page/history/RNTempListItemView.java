/*
 * One row of the reading list, showing a single temperature reading's timestamp, its value with
 * unit and a high-temperature marker. The constructors chain to the four-argument one, which
 * inflates the row and caches its views. setData rebinds the row, with either the full timestamp
 * or the date only.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.util.RNBLEConst;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RNTempListItemView extends RelativeLayout {

    private TextView timeView;
    private TextView tempView;
    private View highTempFlagView;

    /**
     * Each row keeps two formatters: one for the date only and one for the date with seconds.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public RNTempListItemView(Context context) {
        this(context, null);
    }

    public RNTempListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RNTempListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RNTempListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setBackgroundColor(Color.WHITE);
        inflate(context, R.layout.view_temp_list_item, this);
        timeView = findViewById(R.id.measure_start_time);
        tempView = findViewById(R.id.measure_temp);
        highTempFlagView = findViewById(R.id.measure_temp_high);
    }

    public void setData(RNTemperature temperature) {
        setData(temperature, true);
    }

    /**
     * temperature.time is passed to Date as epoch milliseconds. showFullTime picks between the two
     * formats, and the one-argument overload always passes true.
     */
    public void setData(RNTemperature temperature, boolean showFullTime) {
        String showTime = showFullTime ? sdfFull.format(new Date(temperature.time)) :
                sdf.format(new Date(temperature.time));
        timeView.setText(showTime);
        boolean isSheUnit = ThermometerApp.get().isSheTemperatureUnit();
        tempView.setText(RNBleUtil.showBeautyTempValueWithUnit(temperature.value, isSheUnit));
        tempView.setTextColor(RNBleUtil.getShowTempColor(temperature.value));
        // Same threshold rule as the record views: the marker shows when the value compares equal
        // to or above HIGHT_TMEP.
        highTempFlagView.setVisibility(
                Float.compare(temperature.value, RNBLEConst.HIGHT_TMEP) >= 0 ? View.VISIBLE : View.INVISIBLE
        );
    }
}
