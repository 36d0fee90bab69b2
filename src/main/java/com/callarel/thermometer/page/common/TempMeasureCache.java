/*
 * Buffers live temperature readings and writes at most one per wall-clock minute to the database,
 * at minutes divisible by recordUnit. Each write goes against a measurement mark, which is created
 * on the first write with the time of the first reading and keeps the high, low and count.
 * workStart resets the buffer and the per-minute guard. workStop stores the total duration and the
 * high value, then clears the session.
 */
package com.callarel.thermometer.page.common;

import android.text.format.DateUtils;
import android.util.Log;

import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TempMeasureCache {

    private final SimpleDateFormat mSdf;

    private RNMeasureMark measureMark;

    private final int recordUnit;

    private final Runnable recordCallback;

    private long measureMarkTime;

    private long lastMeasureTime;

    /**
     * Epoch minute of the last stored reading, or -1 when nothing has been stored since workStart.
     */
    private long mLastCacheMM = -1;

    private final List<RNTemperature> mTempCache = new LinkedList<>();

    public TempMeasureCache(int recordUnit, Runnable callback) {
        this.mSdf = new SimpleDateFormat("mm");
        this.measureMark = null;
        this.recordUnit = recordUnit;
        this.recordCallback = callback;
    }

    /**
     * measureMarkTime is not reset here; workStop clears it.
     */
    public void workStart() {
        measureMark = null;
        mTempCache.clear();
        lastMeasureTime = 0;
        mLastCacheMM = -1;
    }

    public void workStop() {
        if (measureMark != null) {
            // The duration ends at the last reading, or at the current time if no reading arrived.
            long endTime = lastMeasureTime == 0L ? System.currentTimeMillis() : lastMeasureTime;
            long totalTime = endTime - measureMark.getStartTime();
            measureMark.setTotalTime(totalTime);
            DBManager.getInstance().updateMeasureData(measureMark.getStartTime(),
                    measureMark.getHighTemp());
            DBManager.getInstance().updateMeasureMark(measureMark);
        }

        measureMark = null;
        mTempCache.clear();
        measureMarkTime = 0L;
        lastMeasureTime = 0;
    }

    public long getMeasureMarkID() {
        return measureMark == null ? -1 : measureMark.getId();
    }

    public RNTemperature addTemperature(float temperature) {
        return addTemperature(temperature, System.currentTimeMillis());
    }

    private boolean genMeasureMark() {
        // Low starts at Integer.MAX_VALUE so the first Math.min takes the reading. A failed insert
        // returns false and nothing is written.
        if (measureMark != null) return true;

        measureMark = DBManager.getInstance().insertMeasureMark(measureMarkTime, recordUnit);
        if (measureMark != null) measureMark.setLowTemp(Integer.MAX_VALUE);
        return measureMark != null;
    }

    private void notifyCacheFull(long linuxTime) {
        if (!genMeasureMark()) return;
        if (mTempCache.size() == 0) return;

        // Only the newest buffered reading is stored, with the triggering time. Older readings in
        // the buffer are dropped by the clear below.
        float latestTemp = mTempCache.get(mTempCache.size() - 1).value;
        Log.e("", "insertTemperature ==== " + linuxTime);
        DBManager.getInstance().insertTemperature(new RNTemperature(latestTemp, linuxTime), measureMark);
        measureMark.setHighTemp(Math.max(measureMark.getHighTemp(), latestTemp));
        measureMark.setLowTemp(Math.min(measureMark.getLowTemp(), latestTemp));
        measureMark.setTempNum(measureMark.getTempNum() + 1);

        mTempCache.clear();

        if (recordCallback != null) {
            recordCallback.run();
        }
    }

    private RNTemperature addTemperature(float temperature, long linuxTime) {
        // Minute of the hour in the default time zone, used for the recordUnit test.
        int mm = Integer.parseInt(mSdf.format(new Date(linuxTime)));
        if (measureMarkTime == 0) measureMarkTime = linuxTime;

        RNTemperature temp = new RNTemperature(temperature, linuxTime);
        lastMeasureTime = linuxTime;
        mTempCache.add(mTempCache.size(), temp);

        Log.e("", "mm ==== " + mm);

        // recordUnit must be non-zero. Example: with recordUnit 5, readings at 10:04:50, 10:05:01,
        // 10:05:30 and 10:06 store only 10:05:01, since mLastCacheMM blocks repeats within that
        // minute.
        if (mm % recordUnit == 0 || recordUnit == 1) {
            // The epoch minute is used rather than mm, so the same minute of the hour in a later
            // hour still counts as new.
            long minute = linuxTime / DateUtils.MINUTE_IN_MILLIS;
            if (minute != mLastCacheMM) {
                mLastCacheMM = minute;
                notifyCacheFull(linuxTime);
            }
        }

        return temp;
    }
}
