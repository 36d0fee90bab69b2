/*
 * Renders the chart on its own thread into a translucent SurfaceView placed above the window. A
 * one-permit semaphore serves as the redraw signal: the render loop takes a permit before each
 * frame and refresh returns one. Each frame clears the canvas and draws the segments that meet the
 * viewport, and the loop schedules another frame while any segment's background bitmap is missing.
 * The thread is started in surfaceCreated and stopped in surfaceDestroyed, which clears the
 * running flag, wakes the thread and joins it.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;
import java.util.concurrent.Semaphore;

public class LineChartAdapterSurface extends SurfaceView //
	implements SurfaceHolder.Callback, Runnable, LineChartAdapter {

	private volatile boolean mRunning = false;
	
	protected LineChartSegments mSegment;
	
	protected Rect mViewPort = new Rect();
	
	/**
	 * Starts with one permit so the first pass draws at once; every extra refresh adds a permit
	 * worth one more frame.
	 */
	private final Semaphore mSemaphore;
	
	private Thread mThread;
	
    public LineChartAdapterSurface(Context context) {
        this(context, null);
    }
	
	public LineChartAdapterSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public LineChartAdapterSurface(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }
	
	public LineChartAdapterSurface(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		getHolder().addCallback(this);
        setZOrderOnTop(true);				// place the surface above the window
        mSemaphore = new Semaphore(1);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	/**
	 * Auto scroll has no effect on this adapter.
	 */
	@Override
	public void setAutoScroll(boolean autoScroll) {
	}
	
	public void setLineChartSegments(LineChartSegments segment) {
		mSegment = segment;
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
	public void run() {
		Canvas canvas;
		while(mRunning){
			try {
				mSemaphore.acquire();
				canvas = getHolder().lockCanvas();
				// lockCanvas can return null while the surface is not ready, so the permit is
				// returned and the next pass retries.
				if(canvas == null){
					refresh();
	    			continue;
	    		}
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);		// clear the previous frame
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | 
				        Paint.FILTER_BITMAP_FLAG));						// smooth edges and bitmap scaling
				boolean all_done = doDraw(canvas);
				getHolder().unlockCanvasAndPost(canvas);
				// Keeps redrawing until every visible segment has its background bitmap, because
				// those bitmaps are built on other threads.
				if(!all_done){
					refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
	        }
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each creation starts a new render thread. surfaceDestroyed wakes it and waits for it to end.
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The viewport keeps its origin at 0 here and takes the surface size.
		mViewPort.set(0, 0, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRunning = false;
		// Releasing a permit wakes a thread blocked in acquire, so it can finish its pass, see
		// mRunning false and exit before join returns.
		refresh();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	protected List<LineChartDrawable> findDrawingSegments(){
		return mSegment.findSegments(mViewPort);
	}
	
	protected void refresh(){
		mSemaphore.release();
	}
	
	/**
	 * Returns false when no segments are set, so run keeps scheduling frames.
	 */
	protected boolean doDraw(final Canvas canvas){
		if(mSegment == null) return false;
		// Before surfaceChanged has run, the viewport falls back to the view's current size.
		if(mViewPort.isEmpty()){
			mViewPort.set(0, 0, getWidth(), getHeight());
		}
		boolean all_done = true;
		List<LineChartDrawable> needToDraws = findDrawingSegments();
		for(int i = 0; i < needToDraws.size(); i++){
			LineChartDrawable draw = needToDraws.get(i);
			Rect site = draw.getSiteRect();
			// Shifts the site left by the viewport left and aligns the bottom to the viewport
			// bottom: a site of 300..500 with height 200 in a viewport of (100,0,800,400) gets
			// bounds (200,200,400,400).
			draw.setBounds(site.left - mViewPort.left, mViewPort.bottom - site.height(), site.right - mViewPort.left, mViewPort.bottom);
			all_done &= draw.isBackgroundReady();
			draw.draw(canvas);
		}
		return all_done;
	}

	@Override
	public View getLineChartView() {
		return this;
	}
}
