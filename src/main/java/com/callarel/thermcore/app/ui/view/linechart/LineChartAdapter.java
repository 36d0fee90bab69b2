/*
 * Links LineChartGroup to the view that renders the segments, exposing the chart height, both
 * axes, the view itself and the auto-scroll switch.
 */
package com.callarel.thermcore.app.ui.view.linechart;

import android.view.View;

public interface LineChartAdapter {

	public void setAutoScroll(boolean autoScroll);
	
	public int getLineChartHeight();
	
	public Axis getLineChartHorAxis();
	
	public Axis getLineChartVerAxis();
	
	public View getLineChartView();
}
