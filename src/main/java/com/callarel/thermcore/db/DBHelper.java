/*
 * Defines the schema for a temperature store with three tables: one row per reading, one per
 * measurement session and one per day, plus nested classes that hold the table and column names
 * DBManager uses. createTables runs CREATE TABLE IF NOT EXISTS for each table, so it can run every
 * time the database is opened. It then hands off to a one-step migration guarded by the SQLite
 * user version. That migration rebuilds the per-day table and adds each day's maximum temperature,
 * computed from the stored readings.
 */
package com.callarel.thermcore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callarel.thermcore.bean.RNMeasureDate;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class DBHelper
{
	public static void createTables(SQLiteDatabase db)
	{
		// SQLite takes a column's affinity from its declared type name, and a name containing INT,
		// as each of these does, gets integer affinity; the time columns hold epoch milliseconds.
		String sql = String.format("CREATE TABLE IF NOT EXISTS %1$s(" +
						"%2$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
						" %3$s interger, " +
						" %4$s float," +				
						" %5$s interger );",
								TemperatureTable.TABLE_NAME, 
								TemperatureTable.Columns._ID, 						
								TemperatureTable.Columns.TEMPERATURE_DETAIL_TIME,
								TemperatureTable.Columns.TEMPERATURE_DETAIL_VALUE,
								TemperatureTable.Columns.TEMPERATURE_DETAIL_MARK	
								
	
								);
		db.execSQL(sql);
		//记一次检测记录
		sql = String.format("CREATE TABLE IF NOT EXISTS %1$s(" +
						"%2$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
						" %3$s interger, " +
						" %4$s interger, "	+			
						" %5$s interger, "	+		
						" %6$s float, "	+		
						" %7$s float, "	+	
						" %8$s interger );",
								MeasureMarkTable.TABLE_NAME, 
								MeasureMarkTable.Columns._ID, 						
								MeasureMarkTable.Columns.MEASUREMARK_TIME_BEGIN,
								MeasureMarkTable.Columns.MEASUREMARK_TIME_TOTAL,
								MeasureMarkTable.Columns.MEASUREMARK_TEMP_NUM,
								MeasureMarkTable.Columns.MEASUREMARK_TEMP_HIGH,
								MeasureMarkTable.Columns.MEASUREMARK_TEMP_LOW,
								MeasureMarkTable.Columns.MEASUREMARK_TEMP_RECORD_UNIT
								);
		db.execSQL(sql);
		//每天记录相关
		sql = String.format("CREATE TABLE IF NOT EXISTS %1$s(" +
				"%2$s INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" %3$s text, "	+			
				" %4$s interger"	+					
					");", 			
					MeasureDateTable.TABLE_NAME, 
					MeasureDateTable.Columns._ID, 
				MeasureDateTable.Columns.MEASUREDATE_DAY,
				MeasureDateTable.Columns.MEASUREDATE_NUM	
					);
		db.execSQL(sql);		
		// This call must come after the CREATE statements, because the migration reads and alters
		// table_measure_date.
		updateDatabase(db);
	}
	
	private static void updateDatabase(SQLiteDatabase sqLiteDatabase)
	{
		try
		{
			updateVersion_1(sqLiteDatabase);
		}
		catch (Exception e)
		{
			// Any failure, including a day string that does not parse, is only printed. The
			// version then stays below 1, so updateVersion_1 is tried again the next time
			// createTables runs.
			e.printStackTrace();
		}
	}
	
	private static void updateVersion_1(SQLiteDatabase sqLiteDatabase) throws Exception
	{
		// The user version is the guard: it is set to 1 only at the very end, after which this
		// step is skipped on later opens.
		if (sqLiteDatabase.getVersion() >= 1)
		{
			return;
		}

		// Groups the existing day rows by md_day. Column 1 of the result is the number of rows for
		// that day, and it becomes the count written back below.
		final String sqlRead = "select md_day, COUNT (*) as md_day from table_measure_date group by md_day;";
		Cursor cursor = sqLiteDatabase.rawQuery(sqlRead, null);
		List<RNMeasureDate> source = new LinkedList<>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				source.add(source.size(), new RNMeasureDate(cursor.getString(0), cursor.getInt(1)));
			}
			cursor.close();
		}

		// Day strings are parsed in the default time zone, so each day's window starts at local
		// midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		if (source.size() > 0)
		{
			for(RNMeasureDate measureDate : source)
			{
				// The window is half-open, from midnight T up to but not including T + 86,400,000
				// ms (24 × 60 × 60 × 1000). A reading exactly at the next midnight therefore
				// counts toward the next day.
				final String sqlTemp = "select MAX(temp_value) from table_temperature_detail where temp_time >= "
						+ sdf.parse(measureDate.date).getTime()
						+ " and temp_time < "
						+ (sdf.parse(measureDate.date).getTime() + 24 * 60 * 60 * 1000) + ";" ;
				cursor = sqLiteDatabase.rawQuery(sqlTemp, null);
				if (cursor != null)
				{
					if (cursor.moveToNext())
					{
						measureDate.temperature = cursor.getFloat(0);
					}
					cursor.close();
				}
			}
		}
		// The old rows are cleared before the column is added and the collected days are written
		// back, which leaves a single row per day.
		sqLiteDatabase.delete(MeasureDateTable.TABLE_NAME, null, null);
		final String sqlFloat = "alter table table_measure_date add md_temp_high float ;";
		sqLiteDatabase.execSQL(sqlFloat);

		if (source.size() > 0)
		{
			for(RNMeasureDate measureDate : source)
			{
				// Days whose maximum is zero or below are not written back.
				if (Float.compare(measureDate.temperature, 0) <= 0)
				{
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(MeasureDateTable.Columns.MEASUREDATE_DAY, measureDate.date);
				values.put(MeasureDateTable.Columns.MEASUREDATE_NUM, measureDate.count);
				values.put(MeasureDateTable.Columns.MEASUREDATE_TEMP_HIGH, measureDate.temperature);
				sqLiteDatabase.insert(DBHelper.MeasureDateTable.TABLE_NAME, null, values);
			}
		}

		sqLiteDatabase.setVersion(1);
	}
	
	/**
	 * Names for the per-reading table. temp_mark_Id holds the _id that insertMeasureMark got back
	 * for the owning session row.
	 */
	public static class TemperatureTable
	{
		public static final String TABLE_NAME = "table_temperature_detail";
		
		/**
		 * table_temperature_detail
		 * _id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * temp_time interger,
		 * temp_value float,
		 * temp_mark_Id interger
		 */
		public static class Columns
		{
			public static final String _ID = "_id";
			public static final String TEMPERATURE_DETAIL_TIME = "temp_time";
			public static final String TEMPERATURE_DETAIL_VALUE = "temp_value";	
			public static final String TEMPERATURE_DETAIL_MARK = "temp_mark_Id";	
		}
	}
	
	public static class MeasureMarkTable
	{
		public static final String TABLE_NAME = "table_measure_mark";
		
		/**
		 * table_measure_mark
		 * _id INTEGER PRIMARY KEY AUTOINCREMENT,
		 * mk_time_begin interger, 
		 * mk_time_total interger,
		 * mk_temp_num interger,
		 * mk_temp_high float,
		 * mk_temp_low float,
		 * mk_rpmin interger
		 */
		public static class Columns
		{
			public static final String _ID = "_id";
			public static final String MEASUREMARK_TIME_BEGIN = "mk_time_begin";
			public static final String MEASUREMARK_TIME_TOTAL = "mk_time_total";	
			public static final String MEASUREMARK_TEMP_NUM = "mk_temp_num";	
			public static final String MEASUREMARK_TEMP_HIGH = "mk_temp_high";	
			public static final String MEASUREMARK_TEMP_LOW = "mk_temp_low";	
			public static final String MEASUREMARK_TEMP_RECORD_UNIT = "mk_rpmin";	
		}
	}
	
	/**
	 * After updateVersion_1 the column order is _id, md_day, md_num, md_temp_high, and DBManager
	 * reads them by index 0 to 3.
	 */
	public static class MeasureDateTable
	{
		public static final String TABLE_NAME = "table_measure_date";		
		
		public static class Columns
		{
			public static final String _ID = "_id";
			public static final String MEASUREDATE_DAY = "md_day";
			public static final String MEASUREDATE_NUM = "md_num";	
			public static final String MEASUREDATE_TEMP_HIGH = "md_temp_high";
		}
	}
}
