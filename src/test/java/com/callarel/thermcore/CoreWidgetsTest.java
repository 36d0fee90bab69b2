/*
 * Robolectric tests of the core widgets: ComplexTextView, FullScreenDialog, ClickGesture tap
 * counting, GroupItemsAdapterBase flattened into a HatGridView, and LineChartAdapterSurface
 * rendering through a fake surface holder. setUp gives each test a fresh resumed Activity to build
 * views in. The feed helper turns (time, x, y) triples into real down/up touch events. It advances
 * the paused main looper's clock between and after them, so ClickGesture's delayed callbacks fire
 * at predictable times.
 */
package com.callarel.thermcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.gesture.ClickGesture;
import com.callarel.thermcore.app.ui.gesture.ViewGesture;
import com.callarel.thermcore.app.ui.view.ComplexTextView;
import com.callarel.thermcore.app.ui.view.FullScreenDialog;
import com.callarel.thermcore.app.ui.view.GroupItemsAdapterBase;
import com.callarel.thermcore.app.ui.view.HatGridView;
import com.callarel.thermcore.app.ui.view.linechart.Axis;
import com.callarel.thermcore.app.ui.view.linechart.LineChartAdapterSurface;
import com.callarel.thermcore.app.ui.view.linechart.LineChartDrawable;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegmentAttr;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegments;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so views can be
        // attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void complexTextViewKeepsKeyValueHintAndDescription() {
        ComplexTextView view = new ComplexTextView(activity);
        EditText value = view.findViewById(R.id.complex_textedit_view__value);
        TextView description = view.findViewById(R.id.tv_description);

        // A null value leaves getValue() empty. A non-null description makes the description view
        // visible with that text.
        view.init("姓名", null, "请输入", "说明");
        assertEquals("姓名", view.getKey());
        assertEquals("", view.getValue());
        assertEquals("请输入", value.getHint().toString());
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("说明", description.getText().toString());
        // The overload with a trailing boolean hides the description (GONE), while the value "v"
        // is taken.
        view.init("k", "v", "h", true);
        assertEquals("v", view.getValue());
        assertEquals(View.GONE, description.getVisibility());

        // An empty string does not overwrite the value: "v" is kept.
        view.setValue("");
        assertEquals("v", view.getValue());
        // A null value with a colour changes neither the text nor the text colour.
        view.setValue(null, Color.RED);
        assertNotEquals(Color.RED, value.getCurrentTextColor());
        view.setValue("12", Color.RED);
        assertEquals("12", view.getValue());
        assertEquals(Color.RED, value.getCurrentTextColor());
        // Hiding gives INVISIBLE, not GONE, so the value view still takes its layout space.
        view.setShowValueView(false);
        assertEquals(View.INVISIBLE, value.getVisibility());

        view.setValueViewVisibility(View.VISIBLE);
        // With only digits allowed, the A key is rejected and 3 is inserted at cursor 2, after
        // "12", giving "123".
        view.setTextEditDigits("0123456789");
        value.requestFocus();
        value.setSelection(2);
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        assertEquals("123", view.getValue());
    }

    @Test
    public void fullScreenDialogFillsTheScreenWithEveryContentView() {
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        FullScreenDialog dialog = new FullScreenDialog(activity);
        // The 10 × 10 layout params are ignored for the window, which still takes the full display
        // size below.
        dialog.setContentView(new View(activity), new ViewGroup.LayoutParams(10, 10));
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals(w, lp.width);
        assertEquals(h, lp.height);
        assertEquals(Gravity.CENTER, lp.gravity);

        // The default theme gives a floating window. The fullscreen theme below gives a
        // non-floating one, and the width still matches the display.
        assertTrue(dialog.getWindow().isFloating());
        FullScreenDialog byLayout = new FullScreenDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The layout-resource overload also applies the full width, and its views can be found
        // through the dialog.
        byLayout.setContentView(R.layout.complex_text_view);
        assertFalse(byLayout.getWindow().isFloating());
        assertEquals(w, byLayout.getWindow().getAttributes().width);
        assertTrue(byLayout.findViewById(R.id.complex_textedit_view__value) instanceof EditText);
    }

    @Test
    public void clickGestureTellsSingleFromDoubleTap() {
        // With the default ClickGesture, one tap reports click1 at once and its touch up
        // afterwards.
        List<String> single = feed(new ClickGesture(), 0, 10, 10);
        assertEquals(Arrays.asList("click1", "up"), single);

        // second tap 299 ms later, the paging slop away: one double click, the first touch up held back
        int slop = UiUtils.getScaledPagingTouchSlop(activity);
        // The second tap sits 299 ms and exactly slop pixels from the first. Both limits are
        // inclusive here, while 300 ms is not.
        List<String> twice = feed(new ClickGesture(2), 0, 10, 10, 299, 10 + slop, 10);
        assertEquals(Arrays.asList("click2", "up", "up"), twice);
        // a second tap at exactly the timeout, or beyond the paging slop, breaks the sequence
        assertFalse(feed(new ClickGesture(2), 0, 10, 10, 300, 10, 10).contains("click2"));
        assertFalse(feed(new ClickGesture(2), 0, 10, 10, 100, 11 + slop, 10).contains("click2"));
        // a lone tap: no click, its touch up arrives after the double tap timeout
        assertEquals(Arrays.asList("up"), feed(new ClickGesture(2), 0, 10, 10));
    }

    @Test
    public void groupItemsAdapterFlattensGroupsForTheGrid() {
        // The array is read live by the anonymous adapter, so changing sizes[1] later changes
        // every answer it gives.
        final int[] sizes = {3, 0, 2};
        GroupItemsAdapterBase adapter = new GroupItemsAdapterBase() {
            public int getGroupCount() { return sizes.length; }
            public int getGroupSize(int g) { return sizes[g]; }
            public View getGroupTitleView(int g, View convert, ViewGroup parent) { return null; }
            // Flat item positions: group 0 holds 0 to 2, group 1 holds none, and group 2 holds 3
            // and 4.
            public int getItemCount() { return sizes[0] + sizes[1] + sizes[2]; }
            public Object getItem(int p) { return p; }
            public View getItemView(int p, View convert, ViewGroup parent) { return new TextView(activity); }
            public View getEmptyView(View convert, ViewGroup parent) { return new View(activity); }
        };
        // Position 3 maps to {2, 0}, skipping the empty group 1. Position 5, one past the end,
        // maps to {3, 0}, which is the group count.
        assertArrayEquals(new int[] {0, 2}, adapter.getGroupPosition(2));
        assertArrayEquals(new int[] {2, 0}, adapter.getGroupPosition(3));
        assertArrayEquals(new int[] {2, 1}, adapter.getGroupPosition(4));
        assertArrayEquals(new int[] {3, 0}, adapter.getGroupPosition(5));
        // The inverse of the mapping: group 2 item 1 is 3 + 0 + 1 = 4.
        assertEquals(4, adapter.getItemIndex(2, 1));
        assertEquals(1, adapter.getItemIndex(0, 1));

        HatGridView grid = new HatGridView(activity, null);
        grid.setAdapter(adapter);
        // The child count equals the item total, 3 + 0 + 2. After sizes[1] becomes 4,
        // notifyItemsChanged rebuilds it to 3 + 4 + 2 = 9.
        assertEquals(5, grid.getChildCount());
        sizes[1] = 4;
        adapter.notifyItemsChanged();
        assertEquals(9, grid.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void surfaceAdapterDrawsSegmentsFromItsHolderCallbacks() throws Exception {
        // Every canvas the fake holder hands out draws into this 300 × 200 bitmap, which the test
        // then reads pixel by pixel.
        final Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Records the thread that calls lockCanvas, so the test can check later that it has ended.
        final Thread[] renderer = new Thread[1];
        final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // the first pass finds no canvas yet, as right after the surface is created
                boolean first = renderer[0] == null;
                renderer[0] = Thread.currentThread();
                // Each lockCanvas after the first wraps the shared bitmap.
                return first ? null : new Canvas(frame);
            }
        };
        // Overriding getHolder sends the callbacks the surface registers to the fake holder, where
        // the test can fire them by hand.
        var surface = new LineChartAdapterSurface(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }

            // Simulates the surface going away by calling surfaceDestroyed on every registered
            // callback.
            void stop() {
                for (SurfaceHolder.Callback c : holder.getCallbacks())
                    c.surfaceDestroyed(holder);
            }
        };
        // segments 200 x 144 (default axes, 2 x 5 units), bottom-aligned on the 300 x 200 surface
        surface.setLineChartSegments(new LineChartSegments(new Axis(), new Axis(), 2, 5) {
            @Override
            protected LineChartDrawable createLineChartDrawable(Axis h, Axis v, LineChartSegmentAttr a) {
                return new LineChartDrawable(h, v, a);
            }
        });
        // The surface has already requested a translucent format by the time segments are set.
        assertEquals(PixelFormat.TRANSLUCENT, holder.getRequestedFormat());
        // The view is laid out at the surface's size before the holder callbacks fire.
        surface.layout(0, 0, 300, 200);
        // The lifecycle is driven by hand: created first, then changed with the 300 × 200 size.
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.TRANSLUCENT, 300, 200);
        boolean drawn = false;
        // Polls for up to 5 s at 10 ms steps, since drawing happens on the render thread. x 1 lies
        // in the first 200-pixel segment and x 201 lies past it.
        for (long end = System.currentTimeMillis() + 5000; !drawn && System.currentTimeMillis() < end; Thread.sleep(10))
            drawn = Color.alpha(frame.getPixel(1, 100)) != 0 && Color.alpha(frame.getPixel(201, 100)) != 0;
        assertTrue(drawn);
        // y 40 lies above 200 − 144 = 56, where the bottom-aligned segments start, so it stays
        // transparent.
        assertEquals(0, Color.alpha(frame.getPixel(1, 40)));
        surface.stop();
        // surfaceDestroyed must not return before the render thread has finished, or this check
        // fails.
        assertFalse(renderer[0].isAlive());
        assertEquals(144, surface.getLineChartHeight());
    }

    /** Taps (time offset, x, y) on a view that feeds the gesture, then lets delayed touch ups come. */
    private List<String> feed(final ClickGesture gesture, long... taps) {
        // Collects "up" for each touch up and "clickN" for each click, in the order they arrive.
        final List<String> log = new ArrayList<>();
        final ClickGesture.GestureListener listener = new ClickGesture.GestureListener() {
            public void onTouchDown(View v, PointF pt) {}
            public void onTouchUp(View v, PointF pt) { log.add("up"); }
            public void onTouchCancel(View v, PointF pt) {}
            public void onClick(ViewGesture g, View v, PointF pt, int n) { log.add("click" + n); }
        };
        View view = new View(activity);
        // Every event goes to the gesture. Returning true keeps the view receiving the rest of
        // each touch sequence.
        view.setOnTouchListener((v, ev) -> {
            gesture.detect(v, ev, false, listener);
            return true;
        });
        activity.setContentView(view);
        gesture.restart(view, true);
        // Event times are based on the Robolectric clock, which idleFor advances, so event times
        // and delayed callbacks share one timeline.
        long start = SystemClock.uptimeMillis();
        // taps holds triples of offset, x and y. Down and up of one tap share a single timestamp.
        for (int i = 0; i < taps.length; i += 3) {
            long t = start + taps[i];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, taps[i + 1], taps[i + 2], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, taps[i + 1], taps[i + 2], 0));
            // After the first tap only, the clock moves on by the second tap's offset. For 300,
            // the 300 ms timeout fires before the second tap is dispatched.
            if (i == 0 && taps.length > 3)
                shadowOf(Looper.getMainLooper()).idleFor(taps[3], TimeUnit.MILLISECONDS);
        }
        // One more second lets any touch ups the gesture holds back be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return log;
    }
}
