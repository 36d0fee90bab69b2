/*
 * Wraps one SQLite database of temperature readings, measurement sessions and per-day summaries,
 * kept as one process-wide instance that startup must create before getInstance returns anything
 * but null. Opening finds the database file, moving it from shared storage if needed, runs
 * DBHelper.createTables, and then purges sessions whose total time is still zero or below,
 * together with their readings. insertMeasureMark creates a session with zero totals, readings are
 * attached to it by id, and updateMeasureMark later writes its totals. The session listing and
 * count queries filter on mk_time_total > 0, so unfinished sessions stay out of them. Registered
 * Runnables run after session updates and after a full delete.
 */
package com.callarel.thermcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.callarel.thermcore.bean.RNMeasureDate;
import com.callarel.thermcore.bean.RNMeasureMark;
import com.callarel.thermcore.bean.RNTemperature;
import com.callarel.thermcore.db.DBHelper.MeasureDateTable;
import com.callarel.thermcore.db.DBHelper.MeasureMarkTable;
import com.callarel.thermcore.db.DBHelper.TemperatureTable;
import com.callarel.thermcore.util.RNPrint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DBManager
{
	private final String DB_NAME = "RNTherm.db";
	private final SQLiteDatabase mDb;
	/**
	 * Formats day keys as zero-padded yyyy/MM/dd in the default time zone. The zero padding makes
	 * string order match date order, which queryRNMeasureDates relies on.
	 */
	private SimpleDateFormat sdf;
	/**
	 * These templates end with a space, so callers can append "where ..." or "order by ..."
	 * directly.
	 */
	private static final String QUERY_SQL = "select * from %s ";
	private static final String QUERY_COUNT_SQL = "select count(*) from %s ";
	private static final String QUERY_SQL_WITH_CONDITION = "select * from %s where %s ";
	/**
	 * A concurrent queue, so listeners can be added or removed while notifyHisRecordChanged is
	 * iterating over them.
	 */
	private ConcurrentLinkedQueue<Runnable> onHisRecordChangedListeners;

	private static DBManager mSingleton;

	/**
	 * Returns null until startup has been called.
	 */
	public static DBManager getInstance()
	{
		return mSingleton;
	}

	private DBManager(Context context)
	{
		super();
		sdf = new SimpleDateFormat("yyyy/MM/dd");
		File dbFile = getDBFile(context);
		mDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		DBHelper.createTables(mDb);
		onHisRecordChangedListeners = new ConcurrentLinkedQueue<Runnable>();
		// Runs after createTables so that the tables exist. It removes data left by sessions that
		// never got a positive total time.
		deleateUnUsedData();
	}

	/**
	 * Only the first call opens the database. Later calls keep the existing instance, whatever
	 * context they pass.
	 */
	public static void startup(Context context)
	{
		if (mSingleton == null)
		{
			mSingleton = new DBManager(context);
		}
	}
	
	public void deleteAllData()
	{
		
		mDb.delete(MeasureMarkTable.TABLE_NAME, null, null);
		mDb.delete(TemperatureTable.TABLE_NAME, null, null);
		mDb.delete(MeasureDateTable.TABLE_NAME, null, null);
		
		// Listeners run synchronously, after all three tables have been emptied.
		notifyHisRecordChanged();
	}
	
	
	/**
	 * The reading is linked to its session through measureMark.getId(). No listener is notified
	 * here, so readings taken during a session trigger no history callbacks.
	 */
	public void insertTemperature(RNTemperature temperatureDetail, RNMeasureMark measureMark)
	{
		ContentValues values = new ContentValues();
		values.put(TemperatureTable.Columns.TEMPERATURE_DETAIL_TIME, temperatureDetail.time);
		values.put(TemperatureTable.Columns.TEMPERATURE_DETAIL_VALUE, temperatureDetail.value);
		values.put(TemperatureTable.Columns.TEMPERATURE_DETAIL_MARK, measureMark.getId());
		mDb.insert(TemperatureTable.TABLE_NAME, null, values);
	}
	
	/**
	 * The new session has zero total time, so until updateMeasureMark stores a positive total it
	 * is left out of the listing queries and purged at the next startup. Returns null when insert
	 * reports a negative id, as it does with -1 on failure.
	 */
	public RNMeasureMark insertMeasureMark(long startTime, int recordUnit)
	{
		ContentValues values = new ContentValues();
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN, startTime);
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TIME_TOTAL, 0);
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_NUM, 0);
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_HIGH, 0);
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_LOW, 0);
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_RECORD_UNIT, recordUnit);
		long markId = mDb.insert(MeasureMarkTable.TABLE_NAME, null, values);
		
		if (markId >= 0)
		{
			return new RNMeasureMark(markId, startTime, 0, 0, 0, 0, recordUnit);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Overwrites every column of the row with this _id, and notifies listeners even if no row
	 * matched.
	 */
	public void updateMeasureMark(RNMeasureMark measureMark)
	{
		ContentValues values = new ContentValues();
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN, measureMark.getStartTime());
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TIME_TOTAL, measureMark.getTotalTime());
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_NUM, measureMark.getTempNum());
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_HIGH, measureMark.getHighTemp());
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_LOW, measureMark.getLowTemp());
		values.put(MeasureMarkTable.Columns.MEASUREMARK_TEMP_RECORD_UNIT, measureMark.getRecordUnit());
		
		String whereStr = MeasureMarkTable.Columns._ID + "=? ";
		String[] whereArgs = { Long.toString(measureMark.getId()) };
		mDb.update(MeasureMarkTable.TABLE_NAME, values, whereStr, whereArgs);
		
		notifyHisRecordChanged();
	}
	
	/**
	 * Keeps one row per local day, adding one to its count and keeping the larger maximum. For
	 * example, a day row with count 3 and max 37.1 plus a reading of 37.6 becomes count 4 and max
	 * 37.6. The first reading on a new day inserts count 1, with that reading as the max.
	 */
	public void updateMeasureData(long currentTime, float temperature)
	{
		String day = sdf.format(new Date(currentTime));
		RNMeasureDate measureData = queryRNMeasureDate(day);
				
		ContentValues values = new ContentValues();
		values.put(MeasureDateTable.Columns.MEASUREDATE_DAY, day);
		int num = 1;
		float maxTemp = temperature;
		if (measureData != null)
		{
			num = measureData.count + 1;
			maxTemp = Math.max(measureData.temperature, temperature);
		}
		
		values.put(MeasureDateTable.Columns.MEASUREDATE_NUM, num);
		values.put(MeasureDateTable.Columns.MEASUREDATE_TEMP_HIGH, maxTemp);
		if (measureData == null)
		{
			mDb.insert(MeasureDateTable.TABLE_NAME, null, values);			
		}
		else
		{
			String whereStr = MeasureDateTable.Columns._ID + "=? ";
			String[] whereArgs = { Long.toString(measureData.id) };
			mDb.update(MeasureDateTable.TABLE_NAME, values, whereStr, whereArgs);	
		}
	}
	
	/**
	 * Reads the columns by position (0 _id, 1 day, 2 count, 3 daily maximum) and returns the first
	 * matching row, or null if there is none.
	 */
	public RNMeasureDate queryRNMeasureDate(String day)
	{
		String conditionSql = MeasureDateTable.Columns.MEASUREDATE_DAY + "= ?";
		final String sql = String.format(QUERY_SQL_WITH_CONDITION, 
				MeasureDateTable.TABLE_NAME, conditionSql);

		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(day) });
		if (cursor == null)
			return null;

		RNMeasureDate measureDate = null;
		if (cursor.moveToNext())
		{
			measureDate = new RNMeasureDate(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getFloat(3));
		}
		cursor.close();

		return measureDate;
	}
	
	/**
	 * Both bounds are inclusive and compared as text, which gives date order because day keys are
	 * zero-padded yyyy/MM/dd. There is no ORDER BY, so rows come back in whatever order SQLite
	 * returns.
	 */
	public List<RNMeasureDate> queryRNMeasureDates(String begin, String end)
	{
		Log.e("queryRNMeasureDates", "beginDay-endDay: " + begin + " " + end);
		List<RNMeasureDate> measureDates = new LinkedList<>();
		String conditionSql = MeasureDateTable.Columns.MEASUREDATE_DAY + " >= ?"
				+ " and "
				+ MeasureDateTable.Columns.MEASUREDATE_DAY + " <= ?"
				;
		final String sql = String.format(QUERY_SQL_WITH_CONDITION, 
				MeasureDateTable.TABLE_NAME, conditionSql);
		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(begin), String.valueOf(end) });
		if (cursor == null)
			return measureDates;
		
		while (cursor.moveToNext())
		{
			measureDates.add(measureDates.size(), 
					new RNMeasureDate(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getFloat(3)));
		}
		cursor.close();

		return measureDates;
	}
	
	/**
	 * Selects the readings of one session whose time lies in [beginTime, endTime], both ends
	 * inclusive. Column 1 is the time and column 2 the value, and they are passed to RNTemperature
	 * as (value, time).
	 */
	public List<RNTemperature> queryTemperature(long beginTime, long endTime, long markId)
	{
		List<RNTemperature> temperatureDetails = new LinkedList<>();
		final String sql = 
				getQuerySql(beginTime, endTime, markId, TemperatureTable.TABLE_NAME, 
						TemperatureTable.Columns.TEMPERATURE_DETAIL_TIME, TemperatureTable.Columns.TEMPERATURE_DETAIL_MARK);
		
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return temperatureDetails;

		while (cursor.moveToNext())
		{
			RNTemperature temperatureDetail = new RNTemperature(cursor.getFloat(2), cursor.getLong(1));
			temperatureDetails.add(temperatureDetails.size(), temperatureDetail);
		}
		cursor.close();
		
		SimpleDateFormat logFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		RNPrint.print("", "queryTemperature: " + logFormat.format(new Date(beginTime)) + " " + logFormat.format(new Date(endTime)) + "  " + temperatureDetails.size());
			
		return temperatureDetails;
	}
	
	/**
	 * Returns finished sessions, newest start first.
	 */
	public List<RNMeasureMark> queryMeasureMarks()
	{
		List<RNMeasureMark> measureMarks = new LinkedList<>();
		final String sql = String.format(QUERY_SQL, MeasureMarkTable.TABLE_NAME) + " where mk_time_total > 0 order by " + MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN + " desc";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return measureMarks;

		while (cursor.moveToNext())
		{
			// The constructor arguments are not in column order: id (0), begin (1), total (2),
			// then high (4), low (5), count (3) and unit (6). The other session queries use the
			// same mapping.
			RNMeasureMark measureMark = new RNMeasureMark(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(3), cursor.getInt(6));
			measureMarks.add(measureMarks.size(), measureMark);
		}
		cursor.close();

		return measureMarks;
	}

	/**
	 * Same as queryMeasureMarks, but limited to sessions whose stored high is at least 37.4.
	 */
	public List<RNMeasureMark> queryHighTempMeasureMarks()
	{
		List<RNMeasureMark> measureMarks = new LinkedList<>();
		final String sql = String.format(QUERY_SQL, MeasureMarkTable.TABLE_NAME)
						+ "where mk_temp_high >=37.4 and mk_time_total > 0 order by " + MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN + " desc";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return measureMarks;

		while (cursor.moveToNext())
		{
			RNMeasureMark measureMark = new RNMeasureMark(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(3), cursor.getInt(6));
			measureMarks.add(measureMarks.size(), measureMark);
		}
		cursor.close();

		return measureMarks;
	}
	
	/**
	 * Returns {finished sessions, finished sessions with high ≥ 37.4}. It returns null only if the
	 * first query gives no cursor, and an entry stays 0 if its query returns no row.
	 */
	public long[] queryAllMarkCountAndHighMarkCount()
	{
		final String sql = String.format(QUERY_COUNT_SQL, MeasureMarkTable.TABLE_NAME) + "where mk_time_total > 0 ";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
		{
		    return null;
		}
		long[] result = new long[2];

		if (cursor.moveToNext())
		{
			result[0] = cursor.getLong(0);
		}
	    
		cursor.close();	    

		// sql already ends with a space, so the extra condition is simply appended after "and".
		final String sql2 = sql + "and mk_temp_high >=37.4" ;
		cursor = mDb.rawQuery(sql2, null);
		if (cursor == null)
			result[1] = 0;
		else
		{
			if (cursor.moveToNext())
			{
				result[1] = cursor.getLong(0);
			}
		    
			cursor.close();
			
		}
		
		return result;
	}
	
	/**
	 * Returns the day with the most readings, or null on an empty table. When days tie, it returns
	 * whichever row SQLite yields first.
	 */
	public RNMeasureDate queryMaxNumMeasureDate()
	{
		final String sql = String.format(QUERY_SQL, MeasureDateTable.TABLE_NAME)
				+ "order by " + MeasureDateTable.Columns.MEASUREDATE_NUM  + " desc limit 1 ";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return null;

		RNMeasureDate measureDate = null;		
		if (cursor.moveToNext())
		{
			measureDate = new RNMeasureDate(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getFloat(3));
		}
		cursor.close();

		return measureDate;
	}
	
	/**
	 * Returns the finished session with the latest start time, or null if there is none.
	 */
	public RNMeasureMark queryLastMeasureMark()
	{
		final String sql = String.format(QUERY_SQL, MeasureMarkTable.TABLE_NAME) + " where mk_time_total > 0 "
				+ " order by " + MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN  + " desc limit 1 ";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return null;

		RNMeasureMark measureMark = null;		
		if (cursor.moveToNext())
		{
			measureMark = new RNMeasureMark(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(3), cursor.getInt(6));
		}
		cursor.close();

		return measureMark;
	}
	
	/**
	 * Returns the finished session with the largest total time, or null if there is none.
	 */
	public RNMeasureMark queryLongTimeMeasureMark()
	{
		final String sql = String.format(QUERY_SQL, MeasureMarkTable.TABLE_NAME) + " where mk_time_total > 0 "
				+ " order by " + MeasureMarkTable.Columns.MEASUREMARK_TIME_TOTAL  + " desc limit 1 ";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return null;

		RNMeasureMark measureMark = null;		
		if (cursor.moveToNext())
		{
			measureMark = new RNMeasureMark(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(3), cursor.getInt(6));
		}
		cursor.close();

		return measureMark;
	}
	
	/**
	 * Returns the highest single reading across all sessions, including a session still in
	 * progress, or null if there are no readings.
	 */
	public RNTemperature queryHighRNTemperature()
	{
		final String sql = String.format(QUERY_SQL, TemperatureTable.TABLE_NAME)
				+ "order by " + TemperatureTable.Columns.TEMPERATURE_DETAIL_VALUE   + " desc limit 1 ";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return null;

		RNTemperature temperatureDetail = null;		
		if (cursor.moveToNext())
		{
			temperatureDetail = new RNTemperature(cursor.getFloat(2), cursor.getLong(1));
		}
		cursor.close();

		return temperatureDetail;
	}
	
	/**
	 * The contains check stops a listener from being added twice, so each listener runs once per
	 * notification.
	 */
	public void addHisRecordChangedListener(Runnable listener)
	{
		if (onHisRecordChangedListeners.contains(listener))
			return;
		onHisRecordChangedListeners.add(listener);
	}
	public void removeHisRecordChangedListener(Runnable listener)
	{
		if (!onHisRecordChangedListeners.contains(listener))
		{
			return;
		}
		onHisRecordChangedListeners.remove(listener);
	}
	/**
	 * Runs each listener on the caller's thread, in the order they were added. An exception thrown
	 * by one listener propagates and stops the rest.
	 */
	private void notifyHisRecordChanged()
	{
		for (Runnable listener : onHisRecordChangedListeners)
		{
			listener.run();
		}
	}
	
	/**
	 * Builds the WHERE clause with the values inlined as numbers, both time bounds inclusive. For
	 * example, begin 1000, end 2000 and mark 5 give "temp_time >= 1000 and temp_time <= 2000 and
	 * temp_mark_Id == 5".
	 */
	private String getQuerySql(long beginTime, long endTime, long markId, String tableName, String timeColumn, String markColumn)
	{
		String conditionSql = timeColumn + " >= " + beginTime +" and "
				+ timeColumn + " <= " + endTime + " and " + markColumn + " == " + markId;
		return String.format(QUERY_SQL_WITH_CONDITION, 
				tableName, conditionSql);
	}

	
	/**
	 * The database lives in the app's database folder, which is created if it is missing.
	 */
	private File getDBFile(Context context)
	{
		final String DIR = "callarel/database";
		File fileDir = context.getDatabasePath(DB_NAME).getParentFile();
		if(!fileDir.exists())
		{
			fileDir.mkdirs();
		}
		File file = new File(fileDir, DB_NAME);	
		// Records that earlier versions kept on shared storage move once into the app's own folder.
		File oldDir = new File(Environment.getExternalStorageDirectory(), DIR);
		// Moves the files only when there is no database in the new place and the old main file
		// exists, so a database already in the new place is never overwritten. The journal and WAL
		// sidecar files are moved with it so they sit beside the main file again.
		if(!file.exists() && new File(oldDir, DB_NAME).exists())
		{
			for(String suffix : new String[] {"", "-journal", "-wal", "-shm"})
			{
				moveFile(new File(oldDir, DB_NAME + suffix), new File(fileDir, DB_NAME + suffix));
			}
		}
		return file;
	}

	/**
	 * Copies the file and then deletes the source. On an I/O error the partial target is deleted
	 * and the source kept, so a failed move leaves the old file in place. A source that does not
	 * exist is skipped.
	 */
	private static void moveFile(File from, File to)
	{
		if(!from.exists()) return;
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for(int n; (n = in.read(buffer)) > 0; )
			{
				out.write(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			to.delete();
			return;
		}
		from.delete();
	}
	
	/**
	 * Returns sessions whose total time is zero or below, meaning ones that updateMeasureMark
	 * never gave a positive total.
	 */
	public List<RNMeasureMark> queryUnUsedTempMeasureMarks()
	{
		List<RNMeasureMark> measureMarks = new LinkedList<>();
		final String sql = String.format(QUERY_SQL, MeasureMarkTable.TABLE_NAME) 
						+ "where mk_time_total <= 0";
		Cursor cursor = mDb.rawQuery(sql, null);
		
		if (cursor == null)
			return measureMarks;

		while (cursor.moveToNext())
		{
			RNMeasureMark measureMark = new RNMeasureMark(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(3), cursor.getInt(6));
			measureMarks.add(measureMarks.size(), measureMark);
		}
		cursor.close();

		return measureMarks;
	}

	/**
	 * Readings are deleted session by session first, while the session rows still identify them,
	 * and only then are the sessions removed.
	 */
	private void deleateUnUsedData()
	{
		List<RNMeasureMark> marks = queryUnUsedTempMeasureMarks();
		
		if (marks != null && marks.size() > 0)
		{
			for( RNMeasureMark mark : marks )
			{
				deleateRNTemperatureByMarkId(mark.getId());
			}
		}
		
		String sql = "delete from table_measure_mark where mk_time_total <= 0";
		mDb.execSQL(sql);
	}

	private void deleateRNTemperatureByMarkId(long markId)
	{
		String sql = "delete from table_temperature_detail where temp_mark_Id = " + markId;
		mDb.execSQL(sql);
	}
}
