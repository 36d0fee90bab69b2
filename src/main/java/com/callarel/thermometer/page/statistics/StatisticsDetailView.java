/*
 * Base layout for a period statistics page. It has previous and next buttons, a time-span row, a
 * high-temperature row and two tabs that switch between a chart and a list of the same
 * temperatures. Subclasses supply the chart through newStatisticsChartGroup and implement showPrev
 * and showNext to move between periods. They load data by converting database rows with
 * parseRNTemperatures and passing the result to refreshByDataChanged. That call updates the high
 * value, the list and the chart together.
 */
package com.callarel.thermometer.page.statistics;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.KeyValueView;
import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.page.common.StatisticsChartGroup;
import com.callarel.thermometer.page.history.RNTempListView;
import com.callarel.thermometer.page.history.TabIndicatorDrawable;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public abstract class StatisticsDetailView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    /**
     * The chart and the list are stacked in one FrameLayout. Visibility alone decides which one
     * the user sees.
     */
    private final StatisticsChartGroup chartGroup;
    private final RNTempListView rnTempListView;

    private TextView prevBtn, nextBtn;
    private final KeyValueView timeSpaceView;
    private final KeyValueView highTempView;


    public StatisticsDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_statistics_detail, this);
        setBackgroundColor(getResources().getColor(R.color.color_f5f6f7));

        prevBtn = findViewById(R.id.prev);
        prevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrev();
            }
        });
        nextBtn = findViewById(R.id.next);
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        timeSpaceView = findViewById(R.id.measure_timespace);
        timeSpaceView.setKeyViewAttr(getResources().getColor(R.color.color_73172641),
                getContext().getString(R.string.measure_statistics_timespace));

        highTempView = findViewById(R.id.measure_temp_high);
        highTempView.setKeyViewAttr(getResources().getColor(R.color.color_73172641),
                getContext().getString(R.string.measure_high_temp));

        TabLayout tabLayout = findViewById(R.id.detail_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The indicator's three sizes are given in dp and converted to pixels for the screen
        // density.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(
                getResources().getColor(R.color.color_00a19f),
                UiUtils.dip2px(getContext(), 15f),
                UiUtils.dip2px(getContext(), 3f),
                UiUtils.dip2px(getContext(), 10f)
        ));
        // Tab order matters: onTabSelected treats position 0 as the chart and any other position
        // as the list.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.record_detail_grid));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.record_detail_list));
        tabLayout.addOnTabSelectedListener(this);


        // The abstract factory runs inside this superclass constructor. It therefore executes
        // before any subclass field initializers or subclass constructor code.
        chartGroup = newStatisticsChartGroup(context);
        chartGroup.setAutoScroll(false);
        rnTempListView = new RNTempListView(context);
        rnTempListView.itemShowFullMeasureTime(false);

        // Despite its id, this container is a plain FrameLayout. Both children are added to fill
        // it completely.
        FrameLayout viewPager = findViewById(R.id.viewPager);
        viewPager.addView(chartGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewPager.addView(rnTempListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // TabLayout selects the first tab added, but the listener is registered after that, so
        // onTabSelected never fires for it. The list is hidden here by hand to match the chart
        // tab.
        rnTempListView.setVisibility(INVISIBLE);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // INVISIBLE rather than GONE keeps the hidden child laid out at full size while the other
        // one shows.
        chartGroup.setVisibility(tab.getPosition() == 0 ? VISIBLE : INVISIBLE);
        rnTempListView.setVisibility(tab.getPosition() == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Subclasses label the buttons for their period, for example previous and next month.
     */
    protected void setBtnsTip(String prevTip, String nextTip) {
        prevBtn.setText(prevTip);
        nextBtn.setText(nextTip);
    }

    /**
     * Called from this class's constructor. An implementation must not rely on its own subclass
     * fields having been initialized at that moment, although code it defers to later calls can
     * use them.
     */
    protected abstract StatisticsChartGroup newStatisticsChartGroup(Context context);

    protected abstract void showPrev();

    protected abstract void showNext();

    /**
     * The unit flag is read on each call, so the value follows the current setting whenever data
     * is refreshed.
     */
    protected void setHighTemp(float highTemp) {
        boolean sheTemperatureUnit = ThermometerApp.get().isSheTemperatureUnit();
        // Float.MIN_VALUE means no temperature data
        if (highTemp == Float.MIN_VALUE) {
            // The placeholder "--" gets the color that RNBleUtil gives to 36.2.
            highTempView.setValueViewAttr(RNBleUtil.getShowTempColor(36.2f), "--");
        } else {
            highTempView.setValueViewAttr(
                    RNBleUtil.getShowTempColor(highTemp),
                    RNBleUtil.showBeautyTempValueWithUnit(highTemp, sheTemperatureUnit));
        }
    }

    /**
     * Parses each row's date string with the pattern yyyy/MM/dd into midnight epoch milliseconds
     * in the default time zone, keeping the row's temperature. A null input gives an empty list.
     * If a date fails to parse, the exception is caught and the list keeps only the rows converted
     * before it.
     */
    protected List<RNTemperature> parseRNTemperatures(List<RNMeasureDate> measureDates) {
        LinkedList<RNTemperature> rnTemperatures = new LinkedList<>();
        if (measureDates != null && measureDates.size() >= 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                for (RNMeasureDate measureDate : measureDates) {
                    // Inserting at size() appends, so the result keeps the database row order.
                    rnTemperatures.add(rnTemperatures.size(), new RNTemperature(measureDate.temperature, sdf.parse(measureDate.date).getTime()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rnTemperatures;
    }

    /**
     * Takes the maximum value over the list, starting from Float.MIN_VALUE. For example, values
     * 36.5, 37.8 and 36.9 give 37.8. An empty or null list leaves the start value, which
     * setHighTemp shows as "--".
     */
    protected void refreshByDataChanged(List<RNTemperature> rnTemperatures) {
        float highTemp = Float.MIN_VALUE;
        if (rnTemperatures != null && rnTemperatures.size() >= 0) {
            for (RNTemperature rnTemperature : rnTemperatures) {
                highTemp = Math.max(rnTemperature.value, highTemp);
            }
        }
        setHighTemp(highTemp);
        rnTempListView.setDataList(rnTemperatures);
        // The chart is only reset and is not given this list. In the month subclass it fetches its
        // own data through queryTemperatureForDraw.
        chartGroup.resetStatisticsChartDrawable();
    }

    /**
     * Sets only the value text of the time-span row; its key label was set in the constructor.
     */
    protected void setMeasureTimeSpace(String timeSpace) {
        timeSpaceView.setValue(timeSpace);
    }
}
