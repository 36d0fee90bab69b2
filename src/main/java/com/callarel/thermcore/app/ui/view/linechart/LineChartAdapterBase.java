/*
 * Draws chart segments in the normal view draw pass inside a scrollable frame whose content width
 * is effectively unlimited. Each draw asks the segment set for the drawables that meet the
 * viewport, places and draws them, and then may scroll toward the last one. Drawables call back
 * through requestDraw, which can run off the main thread, so the invalidation is posted to the
 * main thread. The drag and auto-scroll flags stop an automatic scroll from starting while the
 * user drags or while another one is still running.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.app.ui.gesture.Scrollable;
import com.callarel.thermcore.app.ui.view.FrameScrollView;

import java.util.Iterator;
import java.util.List;

public class LineChartAdapterBase extends FrameScrollView
	implements ReDrawCallback, LineChartAdapter{
	
	private LineChartSegments mSegment;
	
	private boolean mDraging = false;
	
	private boolean mAutoScrolling = false;
	
	private boolean mAutoScroll = true;
	
	public LineChartAdapterBase(Context context) {
        this(context, null);
    }
	
	public LineChartAdapterBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public LineChartAdapterBase(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }
	
	public LineChartAdapterBase(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public void setLineChartSegments(LineChartSegments segment) {
		mSegment = segment;
		// Registers this view as the segments' redraw target, so their invalidations arrive at
		// requestDraw.
		mSegment.setReDrawBack(this);
	}

	@Override
	public int getLineChartHeight() {
		return mSegment == null ? 0 : mSegment.getSegmentHeight();
	}

	@Override
	public Axis getLineChartHorAxis() {
		return mSegment == null ? null : mSegment.getHorAxis();
	}
	
	@Override
	public Axis getLineChartVerAxis() {
		return mSegment == null ? null : mSegment.getVerAxis();
	}
	
	@Override
	protected void onDragEnd(Scrollable.ScrollState state, float velocityX, float velocityY) {
		super.onDragEnd(state, velocityX, velocityY);
		mDraging = false;
	}
	
	@Override
	protected void onDragStart(Scrollable.ScrollState state, float velocityX, float velocityY) {
		super.onDragStart(state, velocityX, velocityY);
		mDraging = true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An Integer.MAX_VALUE content width keeps horizontal scrolling open-ended while the
		// height follows the measured view.
		setContentDimension(Integer.MAX_VALUE, getMeasuredHeight());
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(mSegment == null) return;
		// After the loop, draw holds the last drawable in the list, or null if the list is empty,
		// and autoScroll uses it.
		List<LineChartDrawable> needToDraws = mSegment.findSegments(getViewportBounds());
		LineChartDrawable draw = null;
		for(Iterator<LineChartDrawable> it = needToDraws.iterator(); it.hasNext();){
			draw = it.next();
			Rect site = draw.getSiteRect();
			// The horizontal span comes from the site rect, while the top is pinned to 0 with the
			// site's height.
			draw.setBounds(site.left, 0, site.right, site.height());
			draw.draw(canvas);
		}
		autoScroll(draw);
	}

	@Override
	public void requestDraw(final Rect rect) {
		// Drawables build their backgrounds on worker threads, so invalidate is posted to the main
		// thread rather than called directly.
		MainThread.run(new Runnable(){
			public void run() {
				invalidate(rect);
			}
		});
	}

	@Override
	public void setAutoScroll(boolean autoScroll) {
		mAutoScroll = autoScroll;
	}
	
	private boolean autoScroll(){
		return mAutoScroll;
	}
	
	/**
	 * Scrolls only when enabled, not dragging and not already scrolling; dx is the last drawn
	 * content left minus the viewport's right edge, e.g. 1210 - 1000 = 210, which gives a scroll
	 * of 220.
	 */
	private void autoScroll(LineChartDrawable draw){
		if(autoScroll() && draw != null //
			&& !mDraging && !mAutoScrolling ){
			final int dx = draw.getDrawLastContentLeft() - getViewportBounds().right;
			if(dx < 0) return;
			// The flag blocks further scrolls from stacking up during redraws; both end runnables
			// clear it, so it is reset whether the scroll finishes or ends early.
			mAutoScrolling = true;
			MainThread.runLater(new Runnable() {
				@Override
				public void run() {
					Runnable doEndRunnable = new Runnable(){
						public void run() {
							mAutoScrolling = false;
						}
					};
					scrollSmoothlyBy(dx + 10, 0, 200, doEndRunnable, doEndRunnable);
				}
			});
		}
	}

	@Override
	public View getLineChartView() {
		return this;
	}
}
