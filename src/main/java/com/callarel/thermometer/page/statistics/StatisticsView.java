/*
 * Summary card of all-time measurement statistics, built into four HTML-styled text lines. The
 * lines cover the record counts, the day with the most measurements, the highest temperature
 * recorded and the longest measurement. run() re-queries DBManager and rebuilds every line; it is
 * called from the constructor and, while attached, whenever history records or app settings
 * change. The whole card hides when the record count is zero. Each of the last three lines hides
 * when its query returns null. The week and month buttons open the matching detail view in a new
 * page.
 */
package com.callarel.thermometer.page.statistics;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.common.SizeLabel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisticsView extends LinearLayout implements Runnable {

    /**
     * Index i holds the text built from the string format statistics_des_(i+1).
     */
    private TextView[] statisticsDesViews;
    /**
     * Shared by every run() call to format record start times and the high-temperature time, in
     * the default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public StatisticsView(Context context) {
        this(context, null);
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_statistics_info, this);

        statisticsDesViews = new TextView[4];
        statisticsDesViews[0] = findViewById(R.id.statistics_des_1);
        statisticsDesViews[1] = findViewById(R.id.statistics_des_2);
        statisticsDesViews[2] = findViewById(R.id.statistics_des_3);
        statisticsDesViews[3] = findViewById(R.id.statistics_des_4);


        findViewById(R.id.measure_statistics_week).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageView pageView = new PageView(getContext());
                pageView.setPageContentView(new StatisticsWeekDetailView(getContext()));
                pageView.setPageTitle(getResources().getString(R.string.measure_statistics_week));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });

        findViewById(R.id.measure_statistics_month).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageView pageView = new PageView(getContext());
                pageView.setPageContentView(new StatisticsMonthDetailView(getContext()));
                pageView.setPageTitle(getResources().getString(R.string.measure_statistics_month));
                ManagedContext.of(getContext()).queryFeature(ThermometerFeature.class).showPage(pageView);
            }
        });

        // Runs once at construction so the card is filled before it is attached; the change
        // listeners are only registered in onAttachedToWindow.
        run();
    }

    @Override
    public void run() {
        // result[0] is the total record count and result[1] a second count from the same query. A
        // null result or zero total hides the card and skips the remaining three queries.
        long[] result = DBManager.getInstance().queryAllMarkCountAndHighMarkCount();
        if (result == null || result[0] == 0) {
            setVisibility(GONE);
        } else {
            // Passed to Html.fromHtml as the tag handler for the custom <size> tag that
            // makeBeautyString emits. One instance serves all four lines.
            SizeLabel sizeLabel = new SizeLabel(16);
            // The format takes two placeholders: the total in the default highlight color and the
            // second count in #ff0000.
            String countTip = String.format(getContext().getString(R.string.statistics_des_1),
                    makeBeautyString(Long.toString(result[0])),
                    makeBeautyString(Long.toString(result[1]), "#ff0000"));
            statisticsDesViews[0].setText(Html.fromHtml(countTip, null, sizeLabel));

            RNMeasureDate maxNumRNMeasureDate = DBManager.getInstance().queryMaxNumMeasureDate();
            if (maxNumRNMeasureDate != null) {
                // Fills the day's measurement count and its date string as stored in the database.
                String countTipDate = String.format(getContext().getString(R.string.statistics_des_2),
                        makeBeautyString(Integer.toString(maxNumRNMeasureDate.count)),
                        makeBeautyString(maxNumRNMeasureDate.date));
                statisticsDesViews[1].setText(Html.fromHtml(countTipDate, null, sizeLabel));
                // VISIBLE is set explicitly because an earlier run() may have hidden this line.
                statisticsDesViews[1].setVisibility(VISIBLE);
            } else {
                statisticsDesViews[1].setVisibility(GONE);
            }

            RNTemperature historyHighTemp = DBManager.getInstance().queryHighRNTemperature();
            if (historyHighTemp != null) {
                // The temperature uses the current unit setting; this is why run() is also
                // registered for app settings changes.
                String historyHighTip = String.format(getContext().getString(R.string.statistics_des_3),
                        makeBeautyString(RNBleUtil.showBeautyTempValueWithUnit(historyHighTemp.value, ThermometerApp.get().isSheTemperatureUnit()), "#ff0000"),
                        makeBeautyString(sdf.format(new Date(historyHighTemp.time))));
                statisticsDesViews[2].setText(Html.fromHtml(historyHighTip, null, sizeLabel));
                statisticsDesViews[2].setVisibility(VISIBLE);
            } else {
                statisticsDesViews[2].setVisibility(GONE);
            }

            RNMeasureMark longTimeMeasureMark = DBManager.getInstance().queryLongTimeMeasureMark();
            if (longTimeMeasureMark != null) {
                // Fills three placeholders in order: the formatted total duration, the start time
                // and the number of readings.
                String longestTimeTip = String.format(getContext().getString(R.string.statistics_des_4),
                        makeBeautyString(RNBleUtil.calcMeasureTime(longTimeMeasureMark.getTotalTime())),
                        makeBeautyString(sdf.format(new Date(longTimeMeasureMark.getStartTime()))),
                        makeBeautyString(Integer.toString(longTimeMeasureMark.getTempNum())));
                statisticsDesViews[3].setText(Html.fromHtml(longestTimeTip, null, sizeLabel));
                statisticsDesViews[3].setVisibility(VISIBLE);
            } else {
                statisticsDesViews[3].setVisibility(GONE);
            }
            // Set last so a card hidden by an earlier run() reappears once records exist.
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both registrations added on attach, so neither source calls run() on a detached
        // view.
        DBManager.getInstance().removeHisRecordChangedListener(this);
        ThermometerApp.get().removeAppSettingsChangedRunnable(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same Runnable is registered with both sources, and either one triggers a full
        // rebuild of all four lines.
        DBManager.getInstance().addHisRecordChangedListener(this);
        ThermometerApp.get().addAppSettingsChangedRunnable(this);
    }

    /**
     * Uses #00a19f as the default highlight color.
     */
    private String makeBeautyString(String srcStr) {
        return makeBeautyString(srcStr, "#00a19f");
    }

    /**
     * Wraps the text in color, bold and the custom size tag, for example "12" becomes <font
     * color="#00a19f"> <b> <size>12</size> </b> </font>. The text is inserted as is, so any markup
     * characters in it are read as HTML.
     */
    private String makeBeautyString(String srcStr, String colorStr) {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color=\"" + colorStr + "\"> <b> <size>");
        builder.append(srcStr);
        builder.append("</size> </b> </font>");
        return builder.toString();
    }
}
