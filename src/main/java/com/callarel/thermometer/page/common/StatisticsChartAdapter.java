/*
 * Horizontally scrollable chart host that owns a StatisticsChartDrawable. It sizes its scroll
 * content from the drawable's intrinsic width and paints the drawable over its own content. It
 * also acts as the drawable's LineChartAdapter and ReDrawCallback, so the drawable reads the axes,
 * height and host view from it and asks it to repaint regions. Setting a new drawable releases the
 * old one and resets scroll and layout.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.ui.gesture.Scrollable;
import com.callarel.thermcore.app.ui.view.FrameScrollView;
import com.callarel.thermcore.app.ui.view.linechart.Axis;
import com.callarel.thermcore.app.ui.view.linechart.LineChartAdapter;
import com.callarel.thermcore.app.ui.view.linechart.LineChartDrawable;
import com.callarel.thermcore.app.ui.view.linechart.ReDrawCallback;

public class StatisticsChartAdapter extends FrameScrollView implements ReDrawCallback, LineChartAdapter {

    /**
     * True from onDragStart until onDragEnd.
     */
    private boolean mDraging = false;
    private boolean mAutoScrolling = false;
    /**
     * Changed through setAutoScroll; on by default.
     */
    private boolean mAutoScroll = true;
    private StatisticsChartDrawable drawable;
    /**
     * Both axes are cached from the current drawable in setStatisticsChartDrawable and are null
     * until one is set.
     */
    private Axis horAxis;
    private Axis verAxis;

    public StatisticsChartAdapter(Context context) {
        this(context, null);
    }

    public StatisticsChartAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatisticsChartAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StatisticsChartAdapter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // Lets the framework run the draw override below; a view group marked as not drawing may
        // otherwise skip it.
        setWillNotDraw(false);
    }

    public void setStatisticsChartDrawable(StatisticsChartDrawable drawable) {
        // The previous drawable is released before it is replaced.
        if (this.drawable != null) {
            this.drawable.release();
        }
        this.drawable = drawable;
        horAxis = drawable.getHorAxis();
        verAxis = drawable.getVerAxis();
        drawable.setReDrawCallback(this);
        // Drawable origin and scroll go back to 0, 0. requestLayout makes onMeasure recompute the
        // content width for the new drawable.
        drawable.setLeftAndTop(0, 0);
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public int getLineChartHeight() {
        // 0 until a drawable is set.
        return this.drawable == null ? 0 : this.drawable.getIntrinsicHeight();
    }

    @Override
    public Axis getLineChartHorAxis() {
        return horAxis;
    }

    @Override
    public Axis getLineChartVerAxis() {
        return verAxis;
    }

    @Override
    protected void onDragEnd(Scrollable.ScrollState state, float dx, float dy) {
        super.onDragEnd(state, dx, dy);
        mDraging = false;
    }

    @Override
    protected void onDragStart(Scrollable.ScrollState state, float dx, float dy) {
        super.onDragStart(state, dx, dy);
        mDraging = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width is the drawable's intrinsic width plus 100 px, so 1500 px gives a 1600 px
        // wide scroll area. With no drawable the width is 0.
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth() + 100;  /// 左右留一点空间，使chart的显示效果更自然
        int height = getMeasuredHeight();
        setContentDimension(width, height);
    }


    @Override
    public void draw(Canvas canvas) {
        // Super runs first, so the chart is painted over the children.
        super.draw(canvas);
        if (drawable == null) {
            return;
        }
        // The drawable spans the site rect's left and right edges and is pinned to the top with
        // the rect's height: a site rect of (120, 40, 900, 340) gives bounds (120, 0, 900, 300).
        Rect bounds = drawable.getSiteRect();
        drawable.setBounds(bounds.left, 0, bounds.right, bounds.height());
        drawable.draw(canvas);
    }

    @Override
    public void requestDraw(final Rect screen) {
        // invalidate is deferred through MainThread.runLater instead of running inside the
        // drawable's callback, and only the given rect is marked dirty.
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                invalidate(screen);
            }
        });
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        this.mAutoScroll = autoScroll;
    }

    private boolean autoScroll() {
        return mAutoScroll;
    }

    private void autoScroll(LineChartDrawable drawable) {
        if (!autoScroll() || drawable == null) {
            return;
        }
        if (mDraging || mAutoScrolling) {
            return;
        }
        int right = getViewportBounds().right;
        int lastContentLeft = drawable.getDrawLastContentLeft();
        final int dx = lastContentLeft - right;
        if (dx < 0) {
            return;
        }
        mAutoScrolling = true;
        MainThread.runLater(new Runnable() {
            @Override
            public void run() {
                final Runnable clearAutoScrollFlag = new Runnable() {
                    @Override
                    public void run() {
                        mAutoScrolling = false;
                    }
                };
                scrollSmoothlyBy(dx + 10, 0, 200, clearAutoScrollFlag, clearAutoScrollFlag);
            }
        });
    }

    @Override
    public View getLineChartView() {
        // The chart view is this scroll view itself.
        return this;
    }

}
