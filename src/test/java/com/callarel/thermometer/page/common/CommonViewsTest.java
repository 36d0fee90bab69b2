/*
 * Robolectric tests of page/common widgets on a bare Activity: the temperature warning bands and
 * the view that shows them, drag-scrolling of the temperature and statistics charts, and the pager
 * adapter's handling of pages. Chart tests lay a chart out at a fixed size with show and send it
 * touch series through drag. They read the scroll position from the FrameScrollView viewport.
 * drawAndIdle takes the place of a frame, drawing once and then running 300 ms of main-thread
 * work.
 */
package com.callarel.thermometer.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.callarel.thermcore.app.ui.view.FrameScrollView;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermometer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    private Activity activity;
    /**
     * Stays null until the chart test sets it, so the temperature chart first draws with no
     * readings.
     */
    private List<RNTemperature> reading;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tempWarnBandsAndTheirView() {
        // Bands as the cases show them: a second argument under 5 gives L, and over 40 or NaN
        // gives H, whatever the first. Otherwise the first argument gives 2 from 35 to 37.39, 3 to
        // 37.99, 4 at 38, 5 from 39 to 40.99 and 6 at 41. Below 35 the result is T with a second
        // argument of 31, but 1 for 30.5 with 35.
        assertEquals(TempWarnType.HOT_LEVEL_L, TempWarnType.getCurType(36f, 4.99f));
        assertEquals(TempWarnType.HOT_LEVEL_T, TempWarnType.getCurType(8f, 5f));
        assertEquals(TempWarnType.HOT_LEVEL_H, TempWarnType.getCurType(38f, 40.01f));
        assertEquals(TempWarnType.HOT_LEVEL_H, TempWarnType.getCurType(36f, Float.NaN));
        assertEquals(TempWarnType.HOT_LEVEL_1, TempWarnType.getCurType(30.5f, 35f));
        assertEquals(TempWarnType.HOT_LEVEL_T, TempWarnType.getCurType(34.99f, 31f));
        assertEquals(TempWarnType.HOT_LEVEL_2, TempWarnType.getCurType(35f, 31f));
        assertEquals(TempWarnType.HOT_LEVEL_2, TempWarnType.getCurType(37.39f, 36f));
        assertEquals(TempWarnType.HOT_LEVEL_3, TempWarnType.getCurType(37.4f, 36f));
        assertEquals(TempWarnType.HOT_LEVEL_3, TempWarnType.getCurType(37.99f, 36f));
        assertEquals(TempWarnType.HOT_LEVEL_4, TempWarnType.getCurType(38f, 36f));
        assertEquals(TempWarnType.HOT_LEVEL_5, TempWarnType.getCurType(39f, 36f));
        assertEquals(TempWarnType.HOT_LEVEL_5, TempWarnType.getCurType(40.99f, 37f));
        assertEquals(TempWarnType.HOT_LEVEL_6, TempWarnType.getCurType(41f, 37f));

        TempWarnView view = new TempWarnView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = view.findViewById(R.id.value);
        View tips = view.findViewById(R.id.tips);
        // The 36.5/35 reading leaves the view visible here, but the same reading hides it after
        // the 37.5 warning, so visibility depends on the earlier value too.
        view.setValue(36.5f, 35f);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("正常", value.getText().toString());
        view.setValue(37.5f, 36f);
        assertEquals("低热", value.getText().toString());
        assertEquals(TempWarnType.HOT_LEVEL_3.color, value.getCurrentTextColor());
        assertEquals(View.VISIBLE, tips.getVisibility());
        view.setValue(36.5f, 35f);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // A second argument of 4 brings its own warning text even with a normal first argument,
        // and hides the tips.
        view.setValue(36.5f, 4f);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("环境温度过低", value.getText().toString());
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void chartsScrollSidewaysByDrag() throws Exception {
        TempChartGroup temp = new TempChartGroup(activity) {
            protected long getVBeginTime() { return 0; }
            protected RecordPointAttr getRecordPointAttr() { return RNBleUtil.getRecordPointAttr(1, 0, true); }
            protected List<RNTemperature> queryTemperatureForDraw(long b, long e) { return reading; }
        };
        // 296 x 574 with padding 96 left, 128 top: a 200 x 446 px chart
        FrameScrollView tempView = show(temp);
        // Moving from 250 to 150 shifts the content 100 px left, giving a viewport from 100 to
        // 300, 200 px wide.
        drag(temp, 250, 150);
        assertEquals(new Rect(100, 0, 300, 446), tempView.getViewportBounds());
        drag(temp, 100, 105); // within the touch slop
        assertEquals(100, tempView.getViewportBounds().left);
        // 600 px to the right would pass the start, so the viewport stops at 0.
        drag(temp, 100, 700);
        assertEquals(0, tempView.getViewportBounds().left);

        // with a reading an hour on, drawing auto-scrolls to it, but not while a drag holds the chart
        reading = Collections.singletonList(new RNTemperature(36.5f, 3600000L));
        // Auto-scroll happens across draws, so the loop draws until the viewport leaves 0 or five
        // seconds of wall time pass.
        for (long end = System.currentTimeMillis() + 5000; tempView.getViewportBounds().left == 0
                && System.currentTimeMillis() < end; Thread.sleep(10))
            drawAndIdle(tempView);
        int shown = tempView.getViewportBounds().left;
        assertTrue(shown > 300);
        drawAndIdle(tempView); // the segments now in view build their backgrounds on their own threads
        // A real sleep rather than looper time, because the background work runs off the main
        // thread.
        Thread.sleep(500);
        long t = SystemClock.uptimeMillis();
        temp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        temp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, 300, 0));
        drawAndIdle(tempView);
        // While the finger is down, a draw keeps the dragged position 150 px back. After ACTION_UP
        // the next draw returns to the auto-scrolled one.
        assertEquals(shown - 150, tempView.getViewportBounds().left);
        temp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, 300, 0));
        drawAndIdle(tempView);
        assertEquals(shown, tempView.getViewportBounds().left);

        StatisticsChartGroup week = new StatisticsChartGroup(activity) {
            protected RecordPointAttr getRecordPointAttr() { return new RecordPointAttr(1440, 5, 0, true); }
            protected long getVBeginTime() { return 0; }
            protected int getVerAxisMaxLines() { return 26; }
            protected String getVerMainLineAnchor(int index) { return "" + index; }
            protected List<RNTemperature> queryTemperatureForDraw(long b, long e) { return null; }
        };
        // 25 sub-lines of 10 px plus the 3 px main line and 100 px margin: 353 px of content
        FrameScrollView weekView = show(week);
        assertEquals(26, ((StatisticsChartAdapter) weekView).getLineChartVerAxis().getMaxLines());
        drag(week, 250, 200);
        assertEquals(50, weekView.getViewportBounds().left);
        // 290 px more would move the left edge to 340, but content ends at 353, so the viewport
        // stops with its right edge there and its left at 153.
        drag(week, 290, 0);
        assertEquals(353, weekView.getViewportBounds().right);
    }

    @Test
    public void pagerKeepsItsPagesWhileSwipingThroughFour() {
        // ViewPager by default keeps one page on each side of the current one, so at page 3 the
        // adapter has detached page 0 and page 3 sits under the pager.
        View[] pages = {new View(activity), new View(activity), new View(activity), new View(activity)};
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new RNViewPagerAdapter(pages));
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(pager, pages[3].getParent());
        assertNull(pages[0].getParent());
    }

    private static void drawAndIdle(View chart) {
        // The bitmap matches the 200 x 446 chart, and the 300 ms idle runs what drawing posted to
        // the main looper.
        chart.draw(new Canvas(Bitmap.createBitmap(200, 446, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    private FrameScrollView show(ViewGroup chart) {
        // The fixed LayoutParams give the 296 x 574 size that the tests' pixel numbers rest on;
        // child 0 must be the FrameScrollView.
        activity.setContentView(chart, new ViewGroup.LayoutParams(296, 574));
        shadowOf(Looper.getMainLooper()).idle();
        return (FrameScrollView) chart.getChildAt(0);
    }

    private void drag(ViewGroup chart, float fromX, float toX) {
        // One series sharing a down time: down, a move halfway, a move to toX, then up, 10 ms
        // apart. y drifts by only 20 px.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 310, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 320, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 320, 0));
    }
}
