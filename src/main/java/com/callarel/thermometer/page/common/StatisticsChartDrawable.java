/*
 * Draws a full-range temperature chart onto a line-chart background bitmap, where temperature maps
 * to height and sample time maps to horizontal distance from the vertical axis's initial unit.
 * afterBuildBackground paints three tinted temperature bands and then the samples. draw paints the
 * samples into mBackgroundBitmap only when that has not happened yet. Samples come from
 * queryTemperatureForDraw, which returns null here, so a subclass must override it before any
 * point appears. Both paints are shared across calls, and their style is switched between filled
 * dots and the stroked polyline.
 */
package com.callarel.thermometer.page.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.callarel.thermcore.app.ui.view.linechart.Axis;
import com.callarel.thermcore.app.ui.view.linechart.LineChartDrawable;
import com.callarel.thermcore.app.ui.view.linechart.LineChartSegmentAttr;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.bean.RecordPointAttr;
import com.callarel.thermcore.util.RNBleUtil;

import java.math.BigInteger;
import java.util.List;

public class StatisticsChartDrawable extends LineChartDrawable {

    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private Paint mExtraPaint;

    /**
     * Supplies the sampling interval in minutes (rpMin), the value selecting the clip floor
     * (rpType) and whether values are in Celsius (unitSheshidu).
     */
    private RecordPointAttr mRPAttr;
    /**
     * Time that maps to x = 0; every sample's x coordinate is measured from it.
     */
    private long mStartTime;
    private boolean mAllDataDrawDone;

    public StatisticsChartDrawable(Axis horAxis, Axis verAxis, LineChartSegmentAttr pieceAttr, RecordPointAttr rpAttr) {
        super(horAxis, verAxis, pieceAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.argb(200, 0, 0, 0));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAllDataDrawDone = false;

        mExtraPaint = new Paint();
        mExtraPaint.setAntiAlias(true);
        mExtraPaint.setStrokeWidth(1.5f);
        mExtraPaint.setColor(Color.argb(20, 0, 255, 0));
        mExtraPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mRPAttr = rpAttr;
        mStartTime = verAxis.getInitialUnit();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * The first pass after the background bitmap exists paints the samples straight into that
     * bitmap; every later pass delegates to the base drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!mAllDataDrawDone && mBackgroundBitmap != null) {
            Canvas bitmapCanvas = new Canvas(mBackgroundBitmap);
            drawTemperaturesAndFindLast(bitmapCanvas);
            mAllDataDrawDone = true;
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Bands are drawn from the top edge down: red tint above 37.5, green from 35.5 to 37.5, and
     * yellow from 35 to 35.5, with smaller y meaning hotter. Painting the samples here bakes them
     * into the background, so setting the flag keeps draw from painting them again, and
     * invalidateSelf asks for a redraw that shows the result.
     */
    @Override
    protected void afterBuildBackground(Canvas canvas) {
        // band above 37.5
        int yRect = Math.round(getCoordinateY(37.5f));
        mExtraPaint.setColor(Color.argb(15, 255, 0, 0));
        canvas.drawRect(0, 0, canvas.getWidth(), yRect, mExtraPaint);

        // band 35.5 - 37.5
        int yRect2 = Math.round(getCoordinateY(35.5f));
        mExtraPaint.setColor(Color.argb(15, 0, 255, 0));
        canvas.drawRect(0, yRect, canvas.getWidth(), yRect2, mExtraPaint);

        // band 35 - 35.5
        int yRect3 = Math.round(getCoordinateY(35));
        mExtraPaint.setColor(Color.argb(15, 255, 255, 0));
        canvas.drawRect(0, yRect2, canvas.getWidth(), yRect3, mExtraPaint);

        drawTemperaturesAndFindLast(canvas);
        mAllDataDrawDone = true;
        invalidateSelf();
    }

    private void drawTemperaturesAndFindLast(Canvas canvas) {
        // Number of interval slots the window covers, capped one below the axis's line limit; e.g.
        // 5 units of 5 sub-lines against 30 max lines gives min(25, 29) = 25.
        int totalCount = Math.min(mPieceAttr.mVerUnitNum * mVerAxis.getSubLineNumbers(), mVerAxis.getMaxLines() - 1);
        // The end time is summed as a BigInteger and taken back with longValue(), which keeps only
        // the low 64 bits; e.g. rpMin 2 gives an offset of 120000 ms, so 25 slots put endTime
        // 3000000 ms (50 minutes) after mStartTime.
        BigInteger bTimeOffset = new BigInteger(Long.toString(mRPAttr.rpMin * 60 * 1000));
        long endTime = bTimeOffset.multiply(new BigInteger(Integer.toString(totalCount)))
                .add(new BigInteger(Long.toString(mStartTime))).longValue();
        List<RNTemperature> temperatures = queryTemperatureForDraw(mStartTime, endTime);
        if (temperatures == null || temperatures.isEmpty())
            return;
        canvas.save();
        // The clip bottom is the y of 35 degrees when rpType is 0 and of 26 otherwise, so anything
        // colder is cut off; larger y means lower on screen.
        int yRect = mRPAttr.rpType == 0 ? 35 : 26;
        yRect = Math.round(getCoordinateY(yRect));
        canvas.clipRect(0, 0, canvas.getWidth(), yRect);
        // A single sample cannot form a path, so it is shown only as a dot.
        if (temperatures.size() == 1) {
            PointF point = calcDataCoordinate(temperatures.get(0));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(point.x, point.y, 4, mPaint);
        } else {
            mPath.reset();
            int index = 0;
            for (RNTemperature temperature : temperatures) {
                PointF point = calcDataCoordinate(temperature);
                // The style is set per point because the previous call leaves the paint in STROKE
                // mode after drawing the path.
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(point.x, point.y, 4, mPaint);
                if (index == 0) {
                    mPath.moveTo(point.x, point.y);
                    index = 1;
                } else {
                    mPath.lineTo(point.x, point.y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();
    }

    /**
     * Returning null makes drawTemperaturesAndFindLast return early; the anonymous subclass in
     * StatisticsChartGroup supplies the real data.
     */
    protected List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime) {
        return null;
    }

    /**
     * One vertical-axis spacing per rpMin interval; with rpMin 5, a sample 15 minutes after
     * mStartTime lands at x = 3 spacings.
     */
    private PointF calcDataCoordinate(RNTemperature temperature) {
        PointF point = new PointF();
        point.y = getCoordinateY(temperature.value);
        point.x = (temperature.time - mStartTime) * 1.0f / (mRPAttr.rpMin * 60 * 1000) * mVerAxis.getSpace();
        return point;
    }

    /**
     * Rises from the baseline (height minus anchor text space) by five horizontal-axis spacings
     * per degree above 35 or its Fahrenheit value; e.g. 37.5 in Celsius sits 2.5 × 5 = 12.5
     * spacings above the baseline.
     */
    private float getCoordinateY(float temperatureValue) {
        int baseTemp = (mRPAttr.unitSheshidu ? 35 : Math.round(RNBleUtil.tempCtoF(35)));
        return getIntrinsicHeight() - mVerAxis.getTextAnchorSpace()
                - ((mRPAttr.unitSheshidu ? temperatureValue : RNBleUtil.tempCtoF(temperatureValue)) - baseTemp) * mHorAxis.getSpace() * 5.0f;
    }

    @Override
    public int getDrawLastContentLeft() {
        return 0;
    }
}
