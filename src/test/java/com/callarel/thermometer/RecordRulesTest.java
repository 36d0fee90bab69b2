/*
 * Robolectric tests of DBManager's queries on measure marks and per-day rows, and of which
 * readings TempMeasureCache stores. setUp gives each test a database from restartDb, and the first
 * test restarts once more midway to see what startup removes. Times are built with at in the local
 * zone, so day keys such as 2025/01/08 follow that zone.
 */
package com.callarel.thermometer;

import static com.callarel.thermometer.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBManager;
import com.callarel.thermometer.page.common.TempMeasureCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The database and interval rules that History, Home and the statistics pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
    private DBManager db;

    @Before
    public void setUp() {
        db = restartDb();
    }

    @Test
    public void markQueriesKeepFinishedAndHighRecords() {
        // The mark with total time 0 is left out of queryMeasureMarks at once, but its 38.5
        // reading still counts as the highest until the restart.
        RNMeasureMark high = mark(1000, 60_000, 37.4f);
        RNMeasureMark normal = mark(2000, 120_000, 37.39f);
        RNMeasureMark unfinished = mark(3000, 0, 38.5f);
        db.insertTemperature(new RNTemperature(37.4f, 1500), high);
        db.insertTemperature(new RNTemperature(38.5f, 3500), unfinished);
        assertEquals(2, db.queryMeasureMarks().size());
        assertEquals(38.5f, db.queryHighRNTemperature().value, 0);

        // After the restart that mark and its readings are gone, so the highest reading falls from
        // 38.5 to 37.4, while the other two marks survive.
        db = restartDb();
        assertTrue(db.queryUnUsedTempMeasureMarks().isEmpty());
        assertTrue(db.queryTemperature(0, Long.MAX_VALUE, unfinished.getId()).isEmpty());
        assertEquals(1, db.queryTemperature(0, Long.MAX_VALUE, high.getId()).size());
        assertEquals(37.4f, db.queryHighRNTemperature().value, 0);
        List<RNMeasureMark> all = db.queryMeasureMarks();
        // Newest start comes first: normal (2000) before high (1000). 37.4 counts as high and
        // 37.39 does not, giving 2 marks and 1 high. normal is also the longest, at 120000 ms
        // against 60000.
        assertEquals(normal.getId(), all.get(0).getId());
        assertEquals(high.getId(), all.get(1).getId());
        List<RNMeasureMark> highs = db.queryHighTempMeasureMarks();
        assertEquals(1, highs.size());
        assertEquals(high.getId(), highs.get(0).getId());
        assertArrayEquals(new long[]{2, 1}, db.queryAllMarkCountAndHighMarkCount());
        assertEquals(normal.getId(), db.queryLastMeasureMark().getId());
        assertEquals(normal.getId(), db.queryLongTimeMeasureMark().getId());
    }

    @Test
    public void dayRowsKeepHighestReadingAndCount() {
        assertNull(db.queryMaxNumMeasureDate());
        long day = at(2025, Calendar.JANUARY, 8, 9, 0, 0);
        // 9:00 and 17:00 fall on January 8 and the third reading on January 9. The day row keeps
        // the count and the highest reading, 37.5, not the later 36.8.
        db.updateMeasureData(day, 37.5f);
        db.updateMeasureData(day + 8 * 3600_000L, 36.8f);
        db.updateMeasureData(day + 24 * 3600_000L, 38.0f);
        RNMeasureDate first = db.queryRNMeasureDate("2025/01/08");
        assertEquals(2, first.count);
        assertEquals(37.5f, first.temperature, 0);
        assertEquals(1, db.queryRNMeasureDate("2025/01/09").count);
        // The day with two readings wins; date ranges include both ends, so 08 to 09 gives two
        // rows.
        assertEquals("2025/01/08", db.queryMaxNumMeasureDate().date);
        assertEquals(2, db.queryRNMeasureDates("2025/01/08", "2025/01/09").size());
        assertEquals(1, db.queryRNMeasureDates("2025/01/09", "2025/01/31").size());
    }

    @Test
    public void cacheKeepsFirstReadingOfEachInterval() {
        int[] stored = {0};
        TempMeasureCache cache = new TempMeasureCache(5, () -> stored[0]++);
        long start = at(2025, Calendar.JANUARY, 8, 10, 4, 50);
        SystemClock.setCurrentTimeMillis(start);
        cache.workStart();
        // Trace from 10:04:50: the reading at the start is not stored, 36.2 at 10:05:01 is, 36.3
        // at 10:05:30 and 36.4 at 10:06:00 are not, and 36.5 at 10:10:00 is, giving 2.
        long[] offsets = {0, 11_000, 40_000, 70_000, 310_000};
        float[] readings = {36.1f, 36.2f, 36.3f, 36.4f, 36.5f};
        for (int i = 0; i < readings.length; i++) {
            SystemClock.setCurrentTimeMillis(start + offsets[i]);
            cache.addTemperature(readings[i]);
        }
        assertEquals(2, stored[0]);
        long id = cache.getMeasureMarkID();
        List<RNTemperature> kept = db.queryTemperature(0, Long.MAX_VALUE, id);
        assertEquals(2, kept.size());
        assertEquals(36.2f, kept.get(0).value, 0);
        assertEquals(start + 11_000, kept.get(0).time);
        assertEquals(start + 310_000, kept.get(1).time);
        assertArrayEquals(new long[]{0, 0}, db.queryAllMarkCountAndHighMarkCount());

        cache.workStop();
        RNMeasureMark mark = db.queryLastMeasureMark();
        assertEquals(id, mark.getId());
        // The mark starts at workStart's time although its first reading was dropped. High and low
        // come only from the two stored readings, so 36.1 is not the low.
        assertEquals(start, mark.getStartTime());
        assertEquals(310_000, mark.getTotalTime());
        assertEquals(36.5f, mark.getHighTemp(), 0);
        assertEquals(36.2f, mark.getLowTemp(), 0);
        assertEquals(2, mark.getTempNum());
        assertEquals(36.5f, db.queryRNMeasureDate("2025/01/08").temperature, 0);

        // a new session an hour on, at the minute of the hour last stored
        cache.workStart();
        SystemClock.setCurrentTimeMillis(start + 310_000 + 3600_000);
        cache.addTemperature(36.7f);
        // The clock reads 11:10:00, and the count going to 3 shows that the first reading of the
        // new session is stored.
        assertEquals(3, stored[0]);
    }

    private RNMeasureMark mark(long start, long total, float highTemp) {
        RNMeasureMark mark = db.insertMeasureMark(start, 1);
        mark.setTotalTime(total);
        mark.setHighTemp(highTemp);
        db.updateMeasureMark(mark);
        return mark;
    }

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field first, so the result is exact to
        // the second; months are zero-based, Calendar.JANUARY being 0.
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    private static DBManager restartDb() {
        freshDatabase();
        DBManager.startup(app());
        return DBManager.getInstance();
    }
}
