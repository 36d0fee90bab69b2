/*
 * Hosts the adapter's view, created by the subclass factory and filling the parent, and paints an
 * overlay on top of it after the children are drawn. The overlay holds labels for the horizontal
 * axis, centered in the left padding, and a vertical main line at the left padding edge whose
 * length matches the grid height.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.callarel.thermcore.app.common.UiUtils;

public abstract class LineChartGroup extends FrameLayout{
	
	private final LineChartAdapter mAdapter;
	
	private Paint mPaint;

	public LineChartGroup(Context context) {
        this(context, null);
    }
	
	public LineChartGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public LineChartGroup(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }
	
	public LineChartGroup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle);
		// Called from the superclass constructor, so an implementation cannot rely on fields its
		// own constructor sets.
		mAdapter = createLineChartAdapter();
		addView(mAdapter.getLineChartView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		setWillNotDraw(false);
	}
	
	protected LineChartAdapter getLineChartAdapter(){
		return mAdapter;
	}
	
	protected abstract LineChartAdapter createLineChartAdapter();
	
	@Override
	public void draw(Canvas canvas) {
		// The overlay is drawn after super.draw so that it lies over the child.
		super.draw(canvas);
		doDrawHorAnchors(canvas);
		doDrawLeftSideLine(canvas);
	}
	
	public void setAutoScroll(boolean autoScroll){
		if(mAdapter == null) return;
		mAdapter .setAutoScroll(autoScroll);
	}
	
	private void doDrawLeftSideLine(Canvas canvas){
		/* Draw Left line*/
		Axis verAxis = mAdapter.getLineChartVerAxis();
		if(verAxis == null) return;
		mPaint.setColor(verAxis.getMainLineColor());
		mPaint.setStrokeWidth(verAxis.getMainLineWidth());
		float left = getPaddingLeft();
		float right = left + mPaint.getStrokeWidth();
		
		// The line spans the chart height minus the label band, which is the grid height.
		int bottom = mAdapter.getLineChartHeight() - verAxis.getTextAnchorSpace();
		canvas.drawRect(left, getPaddingTop(), right, getPaddingTop() + bottom, mPaint);
	}
	
	private void doDrawHorAnchors(Canvas canvas){
		Axis horAxis = mAdapter.getLineChartHorAxis();
		Axis verAxis = mAdapter.getLineChartVerAxis();
		if(horAxis == null || verAxis == null) return;
		
		// Labels are centered horizontally in the left padding.
		int centerX = getPaddingLeft() >> 1;
		int centerY = getPaddingTop() + mAdapter.getLineChartHeight() - verAxis.getTextAnchorSpace();

		float total_offest_space = 0;
		float segmentSpace;
		int pos = 0;
		// Each step moves up one main interval; with height 144, band 64 and interval 40, labels
		// fall at y 80, 40, 0 and -40, and the loop stops once the offset reaches 160.
		while(centerY > 0 && total_offest_space < mAdapter.getLineChartHeight()){
			mPaint.setColor(horAxis.getMainLineColor());
			mPaint.setStrokeWidth(horAxis.getMainLineWidth());
			segmentSpace = horAxis.getSubLineNumbers() * horAxis.getSpace();
			drawHorLeftAnchors(canvas, pos++, centerX, Math.round(centerY - total_offest_space));
			total_offest_space += segmentSpace;
		}
	}
	
	private void drawHorLeftAnchors(Canvas canvas, int pos, float centerX, int centerY){
		Axis horAxis = mAdapter.getLineChartHorAxis();
		if(horAxis == null) return;
		mPaint.setColor(horAxis.getTextColor());
		mPaint.setTextSize(horAxis.getTextSize());
		// The half size equals the text size, so a size of 32 gives a 64 by 64 box.
		int anchorTextHalfSize = horAxis.getTextSize() * 2 / 2;
		int left = Math.round(centerX - anchorTextHalfSize);
		int right = Math.round(centerX + anchorTextHalfSize);
		int top = Math.round(centerY - anchorTextHalfSize);
		int bottom = Math.round(centerY + anchorTextHalfSize);
		/* Draw align center anchor.*/
		String anchorText = horAxis.getMainLineAnchor(pos);
		UiUtils.drawText(canvas, new Rect(left, top, right, bottom), anchorText, mPaint);
	}
}
