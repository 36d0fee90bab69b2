/*
 * Size comes from the axes and the segment attributes, and the site rect places the segment in
 * chart content coordinates. The background holds vertical grid lines with labels along the
 * bottom, then horizontal lines, then whatever a subclass adds in afterBuildBackground.
 * invalidateSelf is routed to the redraw callback so the host can repaint once the bitmap is
 * ready.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.callarel.thermcore.app.common.UiUtils;

/**
 * One chart segment. Its grid background is rendered into a bitmap on a thread started by the
 * first draw(), which paints nothing until that bitmap exists; the segment is redrawn once it does.
 */
public class LineChartDrawable extends Drawable implements Runnable{
	
	protected Axis mHorAxis;
	protected Axis mVerAxis;
	private Paint mPaint;
	
	private ReDrawCallback mCallBack;
	
	/**
	 * Written by the build thread and read by the drawing thread, hence volatile.
	 */
	protected volatile Bitmap mBackgroundBitmap;
	
	protected LineChartSegmentAttr mPieceAttr;
	private Rect mSiteRect;
	
	/**
	 * Ensures draw starts at most one build thread for this drawable.
	 */
	private boolean mBuildStarted = false;
	
	public LineChartDrawable(Axis horAxis, Axis verAxis, LineChartSegmentAttr pieceAttr) {
		mHorAxis = horAxis;
		mVerAxis = verAxis;
		mPaint = new Paint();
		mBackgroundBitmap = null;
		mPaint.setAntiAlias(true);
		mPieceAttr = pieceAttr;
		mSiteRect = new Rect();
	}
	
	public LineChartSegmentAttr getPieceAttr(){
		return mPieceAttr;
	}
	
	@Override
	public void run() {
		buildBackground();
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		if(mBackgroundBitmap != null){
			Rect src = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
			// The whole bitmap is scaled into the current bounds.
			canvas.drawBitmap(mBackgroundBitmap, src, getBounds(), null);
		}else if(!mBuildStarted){
			// Started here, once the subclass is constructed and the bounds and callback are set.
			mBuildStarted = true;
			new Thread(this).start();
		}
	}
	
	@Override
	public int getIntrinsicWidth() {
		// Intervals = min(verUnitNum * subLines, maxLines - 1), e.g. 3 * 4 = 12 gives 12 * 10 =
		// 120 px; with maxLines 10 it is min(12, 9) = 9 and adds the main line width, giving 90 +
		// 3 = 93.
		int intervalCount = Math.min(mPieceAttr.mVerUnitNum
				* mVerAxis.getSubLineNumbers(), mVerAxis.getMaxLines() - 1);
		int subextra = (intervalCount == mVerAxis.getMaxLines() - 1) ? mVerAxis
				.getMainLineWidth() : 0;
		return Math.round(intervalCount * mVerAxis.getSpace())
				+ subextra;
	}

	@Override
	public int getIntrinsicHeight() {
		// Horizontal grid height plus the label band, e.g. 10 * 4 * 2 + 64 = 144.
		return Math.round(mHorAxis.getSpace() * mHorAxis.getSubLineNumbers() * mPieceAttr.mHorUnitNum
				+ mVerAxis.getTextAnchorSpace());
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public void invalidateSelf() {
		if(mCallBack != null){
			mCallBack.requestDraw(getBounds());
		}
	}
	
	public Axis getHorAxis(){
		return mHorAxis;
	}
	
	public Axis getVerAxis(){
		return mVerAxis;
	}
	
	public boolean isBackgroundReady(){
		return mBackgroundBitmap != null;
	}
	
	public Rect getSiteRect(){
		return mSiteRect;
	}
	
	public boolean isAllDataDrawDone(){
		return false;
	}
	
	/**
	 * Fixed at 0 here; LineChartAdapterBase uses it to work out the auto-scroll distance.
	 */
	public int getDrawLastContentLeft(){
		return 0;
	}
	
	public void release(){
		mCallBack = null;
	}
	
	public void setReDrawCallback(ReDrawCallback callback){
		mCallBack = callback;
	}
	
	/**
	 * Places the site rect at the intrinsic size from a top-left corner; setRightAndBottom anchors
	 * the same size to the bottom-right corner.
	 */
	public void setLeftAndTop(int left, int top){
		int right = left + getIntrinsicWidth();
		int bottom = top + getIntrinsicHeight();
		mSiteRect.set(left, top, right, bottom);
	}
	
	public void setRightAndBottom(int right, int bottom){
		int left = right - getIntrinsicWidth();
		int top = bottom - getIntrinsicHeight();
		mSiteRect.set(left, top, right, bottom);
	}
	
	private void buildBackground(){
		if(mBackgroundBitmap != null) return;
		// With a zero size no bitmap is made, and since mBuildStarted stays set, the segment stays
		// blank and never reports ready.
		if(getIntrinsicWidth() > 0 && getIntrinsicHeight() > 0){
			Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawVerticalLines(canvas);
			drawHorizontalLines(canvas);
			afterBuildBackground(canvas);
			// Published only after all drawing is done, so draw never shows a half-built bitmap.
			mBackgroundBitmap = bitmap;
			invalidateSelf();
		}
	}
	
	private void drawVerticalLines(Canvas canvas){
		// Lines stop above the label band and labels center in it: with height 144 and band 64,
		// lines end at y 80 and labels center at y 112.
		int lineHeight = getIntrinsicHeight() - mVerAxis.getTextAnchorSpace();
		int textBottom = getIntrinsicHeight() - mVerAxis.getTextAnchorSpace() / 2;

		float startX = 0;
		
		// The loop runs from 0 to limit inclusive, drawing limit + 1 lines, e.g. 13 lines at x =
		// 0, 10, ..., 120.
		int limit = Math.min(mPieceAttr.mVerUnitNum * mVerAxis.getSubLineNumbers(), mVerAxis.getMaxLines());

		int subCount = 0, pos = 0;
		for(int i = 0; i <= limit; i++){
			// Line maxLines - 1 is drawn as a main line even in the middle of an interval.
			boolean isLastLine = (i == mVerAxis.getMaxLines() - 1);
			boolean isMainLine = subCount == 0 || isLastLine;
			
			mPaint.setColor(isMainLine ? mVerAxis.getMainLineColor() : mVerAxis.getSubLineColor());
			mPaint.setStrokeWidth(isMainLine ? mVerAxis.getMainLineWidth() : mVerAxis.getSubLineWidth());
			canvas.drawRect(startX, 
					0, 
					startX + mPaint.getStrokeWidth(), 
					lineHeight, 
					mPaint);

			if(subCount == 0){
				drawVerticalBottomAnchors(canvas, pos++, startX, textBottom);
			}
			
			startX += mVerAxis.getSpace();
			
			subCount++;
			if(subCount == mVerAxis.getSubLineNumbers()){
				subCount = 0;
			}
		}
		// One more label goes one gap past the last line; the edge checks in
		// drawVerticalBottomAnchors skip it if its box starts past the right edge.
		drawVerticalBottomAnchors(canvas, pos, startX, textBottom);
	}
	
	private void drawHorizontalLines(Canvas canvas){
		int subCount = 0;
		
		int lineWidth = getIntrinsicWidth(); 
		int textHeight = mVerAxis.getTextAnchorSpace();
		
		float startY = getIntrinsicHeight() - textHeight;
		// Lines step upward from the top of the label band, each drawn as a strip ending at
		// startY, with the bottom line in the main style.
		for(int i = 0; i < mPieceAttr.mHorUnitNum * mHorAxis.getSubLineNumbers(); i++){
			boolean isMainLine = subCount == 0;
			mPaint.setColor(isMainLine ? mHorAxis.getMainLineColor() : mHorAxis.getSubLineColor());
			mPaint.setStrokeWidth(isMainLine ? mHorAxis.getMainLineWidth() : mHorAxis.getSubLineWidth());
			canvas.drawRect(0, startY - mPaint.getStrokeWidth(), lineWidth, startY, mPaint);
			startY -= mHorAxis.getSpace();
			
			subCount++;
			if(subCount == mHorAxis.getSubLineNumbers()){
				subCount = 0;
			}
		}
	}
	
	private void drawVerticalBottomAnchors(Canvas canvas, int pos, float centerX, int centerY){
		mPaint.setColor(mVerAxis.getTextColor());
		mPaint.setTextSize(mVerAxis.getTextSize());
		int anchorTextHalfSize = mVerAxis.getTextAnchorSpace() / 2;
		int left = Math.round(centerX - anchorTextHalfSize);
		int right = Math.round(centerX + anchorTextHalfSize);
		int top = Math.round(centerY - anchorTextHalfSize);
		int bottom = Math.round(centerY + anchorTextHalfSize);
		/* Draw align center anchor.*/
		pos = mPieceAttr.mIndex * mPieceAttr.mVerUnitNum + pos;
		String anchor = mVerAxis.getMainLineAnchor(pos);
		if(left > getIntrinsicWidth()){
			return;
		}else if(left < 0 && mPieceAttr.mIndex == 0){
			right = right - left;
			left = 0;
		}
		/* If the MaxLines less than MaxInteger, we need to adjust the pos when
		 * the right pos outside the boundary. */
		boolean adjust_pos_outside = Integer.MAX_VALUE != mVerAxis.getMaxLines();
		// Only when maxLines is capped is a box past the right edge moved left so that it ends at
		// the edge.
		if(right > getIntrinsicWidth() && adjust_pos_outside){
			left -= right - getIntrinsicWidth();
			right -= right - getIntrinsicWidth();
		}
		UiUtils.drawText(canvas, new Rect(left, top, right, bottom), anchor, mPaint);
	}
	
	/**
	 * Runs on the build thread against the background canvas, before the bitmap is published.
	 */
	protected void afterBuildBackground(Canvas canvas){
		
	}
}
