/*
 * Draws one time segment of a paged temperature chart onto a cached background bitmap, with the
 * segment chosen by the index in its LineChartSegmentAttr. afterBuildBackground tints the
 * temperature bands and draws every sample in the segment window widened by one interval on each
 * side, remembering the newest sample drawn. Until a sample later than the segment end has been
 * drawn, each draw pass queries again from that sample's time and adds new points to the bitmap,
 * so a live segment keeps growing. getDrawLastContentLeft exposes where the newest point sits.
 * Samples come from queryTemperatureForDraw, which a subclass must override.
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
import com.callarel.thermcore.util.RNPrint;

import java.util.List;

public class TempChartDrawable extends LineChartDrawable {

    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private Paint mExtraPaint;

    private final RecordPointAttr mRPAttr;

    /**
     * Length of one sampling interval (rpMin minutes) in milliseconds, used to widen the query
     * window on both sides.
     */
    private long mTimeOffset;
    private long mStartTime;
    private long mEndTime;

    /**
     * Newest sample drawn so far, or null; draw resumes from its time and getDrawLastContentLeft
     * reports its x.
     */
    private RNTemperature mLastDrawTemp;
    /**
     * Becomes true once a sample past mEndTime has been drawn, which stops further incremental
     * queries in draw.
     */
    private boolean mAllDataDrawDone;

    public TempChartDrawable(Axis horAxis, Axis verAxis, LineChartSegmentAttr pieceAttr, RecordPointAttr rpAttr) {
        super(horAxis, verAxis, pieceAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.argb(200, 0, 0, 0));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mAllDataDrawDone = false;
        mLastDrawTemp = null;

        mExtraPaint = new Paint();
        mExtraPaint.setAntiAlias(true);
        mExtraPaint.setStrokeWidth(1.5f);
        mExtraPaint.setColor(Color.argb(20, 0, 255, 0));
        mExtraPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mRPAttr = rpAttr;
        mTimeOffset = mRPAttr.rpMin * 60 * 1000;
        long verAxisInitialUnit = verAxis.getInitialUnit();
        // A segment lasts verUnitNum × rpShowUnitCount intervals; e.g. 5 units, 5 per unit and
        // rpMin 1 give 25 minutes, so segment index 2 spans 50 to 75 minutes after the axis start.
        long duration = mPieceAttr.mVerUnitNum * mRPAttr.rpMin * mRPAttr.rpShowUnitCount * 60 * 1000;
        mStartTime = verAxisInitialUnit + mPieceAttr.mIndex * duration;
        mEndTime = verAxisInitialUnit + (mPieceAttr.mIndex + 1) * duration;
        RNPrint.print("", " mStartTime - mEndTime: " + mStartTime + "  " + mEndTime);
    }

    /**
     * Also drops the reference to the newest drawn sample.
     */
    @Override
    public void release() {
        super.release();
        mLastDrawTemp = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mAllDataDrawDone && mBackgroundBitmap != null) {
            // The query starts at the newest drawn sample's time, or at mStartTime if none, and
            // ends one interval past the segment end; the new points are painted onto the cached
            // bitmap before the base class shows it.
            long lastTime = mLastDrawTemp == null ? mStartTime : mLastDrawTemp.time;
            Canvas bitmapCanvas = new Canvas(mBackgroundBitmap);
            mLastDrawTemp = drawTemperaturesAndFindLast(bitmapCanvas, lastTime, mEndTime + mTimeOffset);
            mAllDataDrawDone = mLastDrawTemp != null && mLastDrawTemp.time > mEndTime;
            super.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Unlike the statistics chart, the lowest band reaches down to the clip bottom (35 or 26,
     * depending on rpType). Samples are queried from one interval before mStartTime, so
     * neighbouring points fall at negative x or beyond the width and the line runs to both edges.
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

        // band below 35.5 down to the clip bottom
        int yRect3 = Math.round(getCoordinateY(mRPAttr.rpType == 0 ? 35 : 26));
        mExtraPaint.setColor(Color.argb(15, 255, 255, 0));
        canvas.drawRect(0, yRect2, canvas.getWidth(), yRect3, mExtraPaint);

        mLastDrawTemp = drawTemperaturesAndFindLast(canvas, mStartTime - mTimeOffset, mEndTime + mTimeOffset);
        mAllDataDrawDone = mLastDrawTemp != null && mLastDrawTemp.time > mEndTime;
    }

    /**
     * Absolute x of the newest drawn point, which is its segment-local x plus the site rect's
     * left; with nothing drawn, this is just that left edge.
     */
    @Override
    public int getDrawLastContentLeft() {
        int lastX = mLastDrawTemp == null ? 0 : Math.round(calcDataCoordinate(mLastDrawTemp).x);
        return lastX + getSiteRect().left;
    }

    /**
     * Returns the newest sample drawn, or null when nothing came back or the last element is older
     * than beginTime; the last list element is taken as the newest.
     */
    private RNTemperature drawTemperaturesAndFindLast(Canvas canvas, long beginTime, long endTime) {
        List<RNTemperature> temperatures = queryTemperatureForDraw(beginTime, endTime);
        if (temperatures == null || temperatures.isEmpty()
                || temperatures.get(temperatures.size() - 1).time < beginTime)
            return null;
        canvas.save();
        int yRect = mRPAttr.rpType == 0 ? 35 : 26;
        yRect = Math.round(getCoordinateY(yRect));
        // Samples colder than the clip line are hidden.
        canvas.clipRect(0, 0, canvas.getWidth(), yRect);
        if (temperatures.size() == 1) {
            PointF point = calcDataCoordinate(temperatures.get(0));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(point.x, point.y, 4, mPaint);
        } else {
            mPath.reset();
            int index = 0;
            for (RNTemperature temperature : temperatures) {
                PointF point = calcDataCoordinate(temperature);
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
        return temperatures.get(temperatures.size() - 1);
    }

    /**
     * Null here, so nothing is drawn until a subclass overrides it.
     */
    protected List<RNTemperature> queryTemperatureForDraw(long beginTime, long endTime) {
        return null;
    }

    /**
     * x is relative to mStartTime, so samples before the segment get a negative x; e.g. with rpMin
     * 2, a sample 6 minutes in lands at 3 vertical spacings.
     */
    private PointF calcDataCoordinate(RNTemperature temperature) {
        PointF point = new PointF();
        point.y = getCoordinateY(temperature.value);
        point.x = (temperature.time - mStartTime) * 1.0f / (mRPAttr.rpMin * 60 * 1000) * mVerAxis.getSpace();
        return point;
    }

    /**
     * Same mapping as the statistics chart: five horizontal spacings per degree above 35 (or its
     * Fahrenheit value), measured up from the baseline.
     */
    private float getCoordinateY(float temperatureValue) {
        int baseTemp = (mRPAttr.unitSheshidu ? 35 : Math.round(RNBleUtil.tempCtoF(35)));
        return getIntrinsicHeight() - mVerAxis.getTextAnchorSpace()
                - ((mRPAttr.unitSheshidu ? temperatureValue : RNBleUtil.tempCtoF(temperatureValue)) - baseTemp) * mHorAxis.getSpace() * 5.0f;
    }
}
