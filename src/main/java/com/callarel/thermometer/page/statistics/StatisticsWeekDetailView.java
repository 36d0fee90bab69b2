/*
 * Shows one week of stored temperature records in a chart, with previous and next buttons moving
 * showDate through TimeUtils and reloading. reLoadData takes the week interval for showDate, shows
 * its two ends as the range text, queries measure dates between them and hands the parsed
 * temperatures to the parent view. The chart group from newStatisticsChartGroup reads the same
 * showDate and sdf, so its axis start follows the current week.
 */
package com.callarel.thermometer.page.statistics;

import android.content.Context;

import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermcore.util.TimeUtils;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;
import com.callarel.thermometer.page.common.StatisticsChartGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StatisticsWeekDetailView extends StatisticsDetailView {
	
	/**
	 * One pattern serves both the range header text and the date strings passed to
	 * queryRNMeasureDates, so both must stay in the same format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); 	
	/**
	 * Labels for the vertical main lines, picked by index in getVerMainLineAnchor.
	 */
	private String[] weekDays = getResources().getStringArray(R.array.week_day);
	
	private Date showDate;
	
	public StatisticsWeekDetailView(Context context) {
		super(context);
		setBtnsTip(getContext().getString(R.string.general_prev_week),
				getContext().getString(R.string.general_next_week));
		
		// Starting from the current time, the first load shows the week interval TimeUtils returns
		// for now.
		showDate = new Date(System.currentTimeMillis());
		reLoadData();
	}
	
	@Override
	protected void showNext() {
		showDate = TimeUtils.getNextMonday(showDate);
		reLoadData();
	}

	@Override
	protected void showPrev() {
		showDate = TimeUtils.getPrevMonday(showDate);
		reLoadData();
	}
	
	@Override
	protected StatisticsChartGroup newStatisticsChartGroup(Context context) {
		return new StatisticsChartGroup(context) {
			
	        @Override
	        protected long getVBeginTime() {
	                return TimeUtils.getZeroTime(TimeUtils.getWeekDayInterval(showDate)[0].getTime());
	        }

	        @Override
	        protected int getVerAxisMaxLines() {
	                /*
	                 * 竖轴上的线数 = 每一单元格子内的子线数 * 竖轴总单元数 + 1
	                 */
        		
	                return calcVerUnitTotalNum() * getVerAxisSubLineNumbers()  + 1;
	        }

	        @Override
	        protected float getVerAxisSpace() {        	
	                return super.getVerAxisSpace() * 3.8f;
	        }

	        @Override
	        protected String getVerMainLineAnchor(int index) {
	                // 按星期循环取竖轴锚点文本
        	 return weekDays[index % weekDays.length];
	        }

	        @Override
	        protected RecordPointAttr getRecordPointAttr() {   
	            boolean isCheUnit = ThermometerApp.get().isSheTemperatureUnit();
	       
	            return new RecordPointAttr(1440, getVerAxisSubLineNumbers(), 0, isCheUnit);
	        }

	        @Override
	        protected List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime) {
	    
	                List<RNMeasureDate> rnMeasureDates = DBManager.getInstance().queryRNMeasureDates(sdf.format(beginTime), sdf.format(endTime));
	                return parseRNTemperatures(rnMeasureDates);
	        }

	        @Override
	        protected int calcVerUnitTotalNum() {
	                return 6;                
	        }

	        @Override
	        protected int getVerAxisSubLineNumbers() {
	                return 1;
	        }
		};
	}
	
	private void reLoadData() {
		Date[] dates = TimeUtils.getWeekDayInterval(showDate);
		setMeasureTimeSpace(makeWeekDatesShowText(dates));
		
		// If the interval is null or has fewer than two dates, the header is set to empty text and
		// the chart data is left unchanged.
		if(dates != null && dates.length >= 2) {
			List<RNMeasureDate> measureDates = DBManager.getInstance().
					queryRNMeasureDates(sdf.format(dates[0].getTime()), sdf.format(dates[1].getTime()));
			refreshByDataChanged(parseRNTemperatures(measureDates));
		}
	}
	 
	private String makeWeekDatesShowText(Date[] dates){
        if(dates != null && dates.length >= 2) {
                return  sdf.format(dates[0].getTime()) + " - " + sdf.format(dates[1].getTime());
        }

        return "";
	}
}
