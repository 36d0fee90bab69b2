/*
 * Checks History against a thermometer that setUp connects. Both tabs start empty; two
 * measurements taken from Home then fill the all list and, with the hotter record only, the high
 * list. Tapping a row opens the record detail with its chart and reading list. In these tests each
 * shown value is 0.4 above the sent one, so sending 36.5 and 37.0 yields a record with low 36.90
 * and high 37.40. A second test switches to °F and checks that lists already built, Home's recent
 * card and the detail all convert.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.callarel.thermometer.device.StandInThermometer;
import com.callarel.thermometer.page.common.TempChartGroup;
import com.callarel.thermometer.page.history.HisRecordDetailView;
import com.callarel.thermometer.page.history.HisRecordListItemView;
import com.callarel.thermometer.page.history.HisRecordListView;
import com.callarel.thermometer.page.history.RNTempListView;
import com.callarel.thermometer.page.home.RecentRecordView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** History's all/high lists and the record detail page; the °F setting in them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ThermometerActivity main;
    private StandInThermometer thermometer;

    @Before
    public void setUp() {
        thermometer = new StandInThermometer(NAME, MAC);
        main = openConnected(thermometer);
    }

    /**
     * GraphicsMode NATIVE makes Robolectric draw real pixels, and w360dp-h640dp-xhdpi fixes the
     * screen at 720×1280 px, so the screenshot taken in linePixels has a known layout.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void historyListsAllAndHighRecordsAndOpensDetail() throws InterruptedException {
        ViewPager pager = openHistory();
        // Child 0 is the all tab and child 1 the high tab; with no records, each holds a text view
        // that starts with the no-records message.
        assertTrue(find(pager.getChildAt(0), TextView.class).getText().toString().startsWith("暂无测量记录"));
        assertTrue(find(pager.getChildAt(1), TextView.class).getText().toString().startsWith("暂无测量记录"));

        // Measuring is done from Home, so the bar goes back to tab 0 first; History is reopened
        // afterwards so its lists show the new records.
        tabBar(0);
        measure(main, thermometer, 36.5f, 37.0f);
        measure(main, thermometer, 36.0f, 36.2f);
        pager = openHistory();
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals("全部记录", tabs.getTabAt(0).getText().toString());
        assertEquals("高温记录", tabs.getTabAt(1).getText().toString());
        HisRecordListView all = (HisRecordListView) pager.getChildAt(0);
        assertEquals(2, all.getChildCount());
        // The newest record comes first: the second measurement, sent as 36.0 and 36.2, shows a
        // high of 36.60.
        assertEquals("36.60℃", text(all.getChildAt(0), R.id.measure_temp_high));
        tabs.getTabAt(1).select();
        idleFor(100);
        assertEquals(1, pager.getCurrentItem());
        HisRecordListView high = (HisRecordListView) pager.getChildAt(1);
        // Only the 37.40 record is in the high list, the 36.60 one is left out, and its row shows
        // the high flag.
        assertEquals(1, high.getChildCount());
        HisRecordListItemView item = (HisRecordListItemView) high.getChildAt(0);
        assertEquals("37.40℃", text(item, R.id.measure_temp_high));
        assertEquals(View.VISIBLE, item.findViewById(R.id.temp_high_flag).getVisibility());

        tapItem(high, item);
        HisRecordDetailView detail = find(topPage(main), HisRecordDetailView.class);
        assertEquals("37.40℃", text(detail, R.id.measure_temp_high));
        assertEquals("36.90℃", text(detail, R.id.measure_temp_low));
        TempChartGroup chart = find(detail, TempChartGroup.class);
        RNTempListView list = find(detail, RNTempListView.class);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The detail opens on the chart tab with the reading list hidden.
        assertEquals(View.INVISIBLE, list.getVisibility());
        // The chart's segments are drawn on their own threads: the screen shows the readings' line
        // once they have finished. Pages that flew out would still be drawn over it.
        ((ViewGroup) main.findViewById(R.id.activity_therm__pages)).clearDisappearingChildren();
        // Polls up to 50 times, with a 100 ms sleep and an idle between tries, about five seconds
        // in all, and stops as soon as any dark pixel is seen.
        int line = linePixels(chart);
        for (int i = 0; i < 50 && line == 0; i++) {
            Thread.sleep(100);
            idle();
            line = linePixels(chart);
        }
        assertTrue(line > 0);
        ((TabLayout) detail.findViewById(R.id.detail_tab)).getTabAt(1).select();
        assertEquals(View.INVISIBLE, chart.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list tab shows the record's readings oldest first: 36.90, then 37.40.
        assertEquals(2, list.getChildCount());
        assertEquals("36.90℃", text(list.getChildAt(0), R.id.measure_temp));
        assertEquals("37.40℃", text(list.getChildAt(1), R.id.measure_temp));
    }

    @Test
    public void fahrenheitShownInRecordsAndDetail() {
        measure(main, thermometer, 36.5f, 37.0f);
        RecentRecordView recent = find(main.findViewById(R.id.activity_therm__content), RecentRecordView.class);
        ViewPager pager = openHistory();
        // The pager was fetched before the switch, so the °F checks below show that views already
        // built are updated. 37.4 ℃ is 37.4 × 9/5 + 32 = 99.32 °F, and 36.9 ℃ is 98.42 °F.
        app().setTemperatureUnit(false);
        HisRecordListView all = (HisRecordListView) pager.getChildAt(0);
        assertEquals("99.32°F", text(all.getChildAt(0), R.id.measure_temp_high));
        assertEquals("98.42°F", text(all.getChildAt(0), R.id.measure_temp_low));
        assertEquals("99.32°F", text(recent.findViewById(R.id.recent_record_highTemp), R.id.value));

        tapItem(all, all.getChildAt(0));
        HisRecordDetailView detail = find(topPage(main), HisRecordDetailView.class);
        assertEquals("99.32°F", text(detail, R.id.measure_temp_high));
        assertEquals("98.42°F", text(find(detail, RNTempListView.class).getChildAt(0), R.id.measure_temp));
    }

    private ViewPager openHistory() {
        tabBar(1);
        idleFor(100);
        return main.findViewById(R.id.viewPager);
    }

    /**
     * Clicks the bottom-bar child at index (0 for Home, 1 for History in these tests), then idles
     * once.
     */
    private void tabBar(int index) {
        ((ViewGroup) main.findViewById(R.id.therm_bottom_bar)).getChildAt(index).performClick();
        idle();
    }

    /** Dark pixels (the readings' line) in the chart's plot above its time labels, as the screen shows it. */
    private static int linePixels(TempChartGroup chart) {
        Bitmap screen = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
        View plot = chart.getChildAt(0);
        int[] at = new int[2];
        plot.getLocationOnScreen(at);
        // Drops the bottom 100 px, where the time labels sit; for a plot 400 px high, 300 rows are
        // scanned.
        int height = plot.getHeight() - 100;
        int[] pixels = new int[plot.getWidth() * height];
        screen.getPixels(pixels, 0, plot.getWidth(), at[0], at[1], plot.getWidth(), height);
        int count = 0;
        for (int c : pixels) {
            // A pixel counts only when every channel is below 100: black (0,0,0) counts, mid grey
            // (128,128,128) does not.
            if (Color.red(c) < 100 && Color.green(c) < 100 && Color.blue(c) < 100) {
                count++;
            }
        }
        return count;
    }
}
