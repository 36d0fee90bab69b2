/*
 * Holds the drawing settings for one chart axis: the pixel gap between grid lines, how many gaps
 * make one main interval, line widths and colors, label text size and color, the height of the
 * band kept for labels, and a cap on the line count. It is a plain mutable holder that the segment
 * drawable and the chart group read when they lay out the grid and its labels.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.graphics.Color;

public class Axis {
	
	/**
	 * Pixel distance between neighbouring grid lines, so one main interval spans mSpace *
	 * mSubLineNumbers pixels, 40 with the defaults.
	 */
	private float mSpace;
	private String mUnitDes;
	
	private int mTextSize;
	private int mTextColor;
	private int mTextAnchorSpace;
	
	private int mSubLineWidth;
	private int mMainLineWidth;
	private int mSubLineColor;
	private int mMainLineColor;
	/**
	 * Number of gaps per main interval; with the default 4, every fourth line is drawn in the main
	 * style.
	 */
	private int mSubLineNumbers;
	private long mInitialUnit;
	
	/**
	 * Integer.MAX_VALUE means no cap, and LineChartDrawable tests for exactly that value before it
	 * shifts labels that overflow the right edge.
	 */
	private int mMaxLines;

	public Axis(){
		mSpace = 10;
		mUnitDes = "";
		mTextSize = 32;
		mInitialUnit = 0;
		mSubLineWidth = 2;
		mMainLineWidth = 3;
		mSubLineNumbers = 4;
		mMaxLines = Integer.MAX_VALUE;
		mTextColor = Color.BLACK;
		mSubLineColor = Color.argb(80, 255, 0, 0);
		mMainLineColor = Color.argb(128, 0, 0, 255);
		// The label band is twice the text size, 64 by default; a later setTextSize call leaves it
		// unchanged.
		mTextAnchorSpace = mTextSize << 1;
	}
	
	public float getSpace() {
		return mSpace;
	}
	
	public int getTextSize() {
		return mTextSize;
	}

	public String getUnitDes() {
		return mUnitDes;
	}
	
	public int getTextColor(){
		return mTextColor;
	}
	
	public int getMaxLines() {
		return mMaxLines;
	}

	public int getSubLineWidth() {
		return mSubLineWidth;
	}

	public int getMainLineWidth() {
		return mMainLineWidth;
	}

	public int getSubLineColor() {
		return mSubLineColor;
	}

	public int getMainLineColor() {
		return mMainLineColor;
	}
	
	public int getSubLineNumbers() {
		return mSubLineNumbers;
	}
	
	public int getTextAnchorSpace() {
		return mTextAnchorSpace;
	}

	/**
	 * The label is the index as decimal text, so position 7 gives "7".
	 */
	public String getMainLineAnchor(int pos){
		return Integer.toString(pos);
	}
	public long getInitialUnit(){
		return mInitialUnit;
	}
	
	public void setMaxLines(int maxLines){
		mMaxLines = maxLines;
	}
	
	public void setSpace(float space) {
		mSpace = space;
	}
	
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public void setUnitDes(String unitDes) {
		mUnitDes = unitDes;
	}
	
	public void setTextAnchorSpace(int textAnchorSpace) {
		mTextAnchorSpace = textAnchorSpace;
	}
	
	public void setSubLineWidth(int subLineWidth) {
		mSubLineWidth = subLineWidth;
	}

	public void setMainLineWidth(int mainLineWidth) {
		mMainLineWidth = mainLineWidth;
	}

	public void setSubLineColor(int subLineColor) {
		mSubLineColor = subLineColor;
	}

	public void setMainLineColor(int mainLineColor) {
		mMainLineColor = mainLineColor;
	}
	
	public void setSubLineNumbers(int subLineNumbers) {
		mSubLineNumbers = subLineNumbers;
	}

	public void setInitialUnit(long initialUnit) {
		mInitialUnit = initialUnit;
	}
}
