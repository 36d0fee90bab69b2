/*
 * Shows a summary of the latest measurement record: start time, total time, high and low
 * temperature, number of readings and recording interval. The view hides itself when there is no
 * record. setLastRecordMark fills every row. The detail button opens a page with
 * HisRecordDetailView for the same record. While attached, the view is registered as an
 * app-settings runnable, so run() re-formats the two temperature rows in the current unit; it
 * unregisters on detach.
 */
package com.callarel.thermometer.page.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.KeyValueView;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.history.HisRecordDetailView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecentRecordView extends LinearLayout implements Runnable {

    /**
     * Shared by the click handler, setLastRecordMark and run(). Null means nothing is shown, and
     * both the handler and run() return early.
     */
    private RNMeasureMark lastRecordMark;

    public RecentRecordView(Context context) {
        this(context, null);
    }

    public RecentRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecentRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_recent_record, this);
        // The listener reads lastRecordMark when clicked, not when built, so it always opens
        // whatever record was set most recently.
        findViewById(R.id.show_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastRecordMark == null) return;

                PageView pageView = new PageView(getContext());
                pageView.setPageContentView(new HisRecordDetailView(getContext(), lastRecordMark));
                pageView.setPageTitle(getResources().getString(R.string.measure_temp_detail));
                // The page goes to the ThermometerFeature found through ManagedContext for this
                // view's context, which is responsible for displaying it.
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });
    }

    public void setLastRecordMark(RNMeasureMark lastRecordMark) {
        this.lastRecordMark = lastRecordMark;

        // GONE hides the card and frees its space. The rows keep their old text until a non-null
        // record is set again.
        if (lastRecordMark == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // getStartTime() is treated as epoch milliseconds and formatted in the default time
            // zone and locale.
            initKeyValueView(
                    R.id.recent_record_startTime,
                    R.string.measure_startTime,
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(this.lastRecordMark.getStartTime())));
            initKeyValueView(
                    R.id.recent_record_totalTime,
                    R.string.measure_totalTime,
                    RNBleUtil.calcMeasureTime(this.lastRecordMark.getTotalTime()));

            // The high and low rows first get a "-" placeholder, so their key text and default
            // styling are applied. The calls below then overwrite the value with colored,
            // unit-formatted text. Running initKeyValueView after them would reset that value
            // styling.
            initKeyValueView(R.id.recent_record_highTemp, R.string.measure_high_temp, "-");
            initKeyValueView(R.id.recent_record_lowTemp, R.string.measure_low_temp, "-");

            // The reading count and the interval get fixed suffixes appended to the number; the
            // interval is shown in minutes.
            initKeyValueView(R.id.recent_record_numTemp, R.string.measure_num_temp, this.lastRecordMark.getTempNum() + "条");
            initKeyValueView(R.id.recent_record_recoredUnit, R.string.measure_record_unit, this.lastRecordMark.getRecordUnit() + "分钟");

            // The unit flag is read at fill time. run() repeats these two calls with a fresh flag
            // when settings change.
            boolean sheTemperatureUnit = ThermometerApp.get().isSheTemperatureUnit();
            ((KeyValueView) findViewById(R.id.recent_record_highTemp)).setValueViewAttr(
                    RNBleUtil.getShowTempColor(this.lastRecordMark.getHighTemp()),
                    RNBleUtil.showBeautyTempValueWithUnit(this.lastRecordMark.getHighTemp(), sheTemperatureUnit));
            ((KeyValueView) findViewById(R.id.recent_record_lowTemp)).setValueViewAttr(
                    RNBleUtil.getShowTempColor(this.lastRecordMark.getLowTemp()),
                    RNBleUtil.showBeautyTempValueWithUnit(this.lastRecordMark.getLowTemp(), sheTemperatureUnit));
        }
    }

    /**
     * Looks up the row by id and sets its key label from the string resource. It then applies
     * fixed colors and a 15sp text size to both the key and value parts.
     */
    private void initKeyValueView(int id, int keyResId, String value) {
        KeyValueView view = findViewById(id);
        view.setKeyValue(getResources().getString(keyResId), value);
        view.setValueViewAttr(getResources().getColor(R.color.color_172641), 15f, TypedValue.COMPLEX_UNIT_SP);
        view.setKeyViewAttr(getResources().getColor(R.color.color_73172641), 15f, TypedValue.COMPLEX_UNIT_SP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After this, the app calls run() whenever its settings change, for as long as the view
        // stays attached.
        ThermometerApp.get().addAppSettingsChangedRunnable(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the app would keep a reference to the detached view and keep calling run()
        // on it.
        ThermometerApp.get().removeAppSettingsChangedRunnable(this);
    }

    @Override
    public void run() {
        if (lastRecordMark == null) return;

        boolean sheTemperatureUnit = ThermometerApp.get().isSheTemperatureUnit();
        ((KeyValueView) findViewById(R.id.recent_record_highTemp)).setValueViewAttr(
                RNBleUtil.getShowTempColor(this.lastRecordMark.getHighTemp()),
                RNBleUtil.showBeautyTempValueWithUnit(this.lastRecordMark.getHighTemp(), sheTemperatureUnit));
        ((KeyValueView) findViewById(R.id.recent_record_lowTemp)).setValueViewAttr(
                RNBleUtil.getShowTempColor(this.lastRecordMark.getLowTemp()),
                RNBleUtil.showBeautyTempValueWithUnit(this.lastRecordMark.getLowTemp(), sheTemperatureUnit));
    }
}
