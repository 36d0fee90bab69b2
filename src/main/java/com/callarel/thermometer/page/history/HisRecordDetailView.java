/*
 * Shows one stored measurement record. A header shows its start time, duration and high and low
 * temperatures, and below it two tabs switch between a temperature chart and a plain list of the
 * same readings. The constructor builds both content views, stacks them full-size in one
 * FrameLayout and loads the list from the database by the record's id. The chart pulls its
 * readings itself through the overrides in newTempChartGroup. Selecting a tab only changes which
 * stacked view is visible; nothing is reloaded.
 */
package com.callarel.thermometer.page.history;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.RNBLEConst;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.page.common.TempChartGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HisRecordDetailView extends LinearLayout
        implements TabLayout.OnTabSelectedListener {

    /**
     * Assigned in the constructor before mRPAttr and chartGroup are created, because both read it.
     */
    private final RNMeasureMark measureMark;
    private TextView startTimeView;
    private TextView totalTimeView;
    private TextView highTempView;
    private TextView lowTempView;
    private final TempChartGroup chartGroup;
    private final RNTempListView rnTempListView;
    private final RecordPointAttr mRPAttr;

    public HisRecordDetailView(Context context, RNMeasureMark mark) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_hisrecord_detail, this);

        setBackgroundColor(getResources().getColor(R.color.color_f5f6f7));
        TabLayout tabLayout = findViewById(R.id.detail_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The indicator is a 3dp-high bar drawn 10dp above the bounds the TabLayout gives it; the
        // 15dp width is only reported as its intrinsic size.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                getResources().getColor(R.color.color_00a19f),
                UiUtils.dip2px(getContext(), 15),
                UiUtils.dip2px(getContext(), 3),
                UiUtils.dip2px(getContext(), 10)));
        // The first tab added becomes selected before the listener below is attached, so
        // onTabSelected does not run for it and the constructor must set the starting visibility
        // itself.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.record_detail_grid));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.record_detail_list));
        tabLayout.addOnTabSelectedListener(this);

        startTimeView = findViewById(R.id.measure_start_time);
        totalTimeView = findViewById(R.id.measure_total_time);
        highTempView = findViewById(R.id.measure_temp_high);
        lowTempView = findViewById(R.id.measure_temp_low);

        // bindViewData() 方法会使用 measureMark 数据
        measureMark = mark;
        // chartGroup 初始化需要 mRPAttr 对象
        mRPAttr = RNBleUtil.getRecordPointAttr(measureMark.getRecordUnit(), 0,
                ThermometerApp.get().isSheTemperatureUnit());
        chartGroup = newTempChartGroup(context);
        // 查看历史数据时，图表不滚动
        chartGroup.setAutoScroll(false);
        rnTempListView = new RNTempListView(context);

        FrameLayout pageContainer = findViewById(R.id.viewPager);
        pageContainer.addView(chartGroup, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pageContainer.addView(rnTempListView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 列表显示该测量记录的全部温度数据
        long measureMarkId = (measureMark != null) ? measureMark.getId() : -1;
        // The range from 0 to Long.MAX_VALUE spans every timestamp, so the record id is the only
        // real filter.
        rnTempListView.setDataList(DBManager.getInstance()
                .queryTemperature(0L, Long.MAX_VALUE, measureMarkId));
        // Hidden at start to match the initially selected chart tab; INVISIBLE, unlike GONE, keeps
        // it laid out under the chart.
        rnTempListView.setVisibility(View.INVISIBLE);
        bindViewData();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 is the chart and any other position is the list; the two views share one
        // container, so exactly one of them is visible after each selection.
        chartGroup.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.INVISIBLE);
        rnTempListView.setVisibility(tab.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Fills the header from measureMark and needs the four TextViews found earlier in the
     * constructor. The unit setting is read once here, so the text shows the setting in force when
     * the view was built.
     */
    private void bindViewData() {
        boolean isSheUnit = ThermometerApp.get().isSheTemperatureUnit();
        highTempView.setText(RNBleUtil.showBeautyTempValueWithUnit(measureMark.getHighTemp(), isSheUnit));
        highTempView.setTextColor(RNBleUtil.getShowTempColor(measureMark.getHighTemp()));
        lowTempView.setText(RNBleUtil.showBeautyTempValueWithUnit(measureMark.getLowTemp(), isSheUnit));
        lowTempView.setTextColor(RNBleUtil.getShowTempColor(measureMark.getLowTemp()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        startTimeView.setText(sdf.format(new Date(measureMark.getStartTime())));
        totalTimeView.setText(RNBleUtil.calcMeasureTime(measureMark.getTotalTime()));

        // The high flag shows when the record's high temperature compares equal to or above
        // RNBLEConst.HIGHT_TMEP, so an exact match counts as high.
        findViewById(R.id.temp_high_flag).setVisibility(
                Float.compare(measureMark.getHighTemp(), RNBLEConst.HIGHT_TMEP) >= 0 ? View.VISIBLE : View.INVISIBLE
        );
    }

    /**
     * The anonymous chart subclass gets its start time, point attributes and data by reading this
     * view's fields.
     */
    private TempChartGroup newTempChartGroup(Context context) {
        return new TempChartGroup(context) {
            @Override
            protected long getVBeginTime() {
                return measureMark.getStartTime();
            }

            @Override
            protected RecordPointAttr getRecordPointAttr() {
                return mRPAttr;
            }

            @Override
            protected List<RNTemperature> queryTemperatureForDraw(long btime, long etime) {
                // Readings are fetched for whatever time window the chart asks for; with a
                // negative record id the method returns null without querying.
                long measureMarkId = (measureMark != null) ? measureMark.getId() : -1;
                if (measureMarkId >= 0) {
                    return DBManager.getInstance().queryTemperature(btime, etime, measureMarkId);
                }
                return null;
            }
        };
    }
}
