/*
 * Stores alarms in one SQLite table keyed by integer alarm code, with text columns for message,
 * mosque, time, repeat and due date. Callers get the shared helper through getInstance, then add,
 * read, update or delete rows; each Alarm maps column for column onto a row, in table order.
 * SetAlarm reads a row by code and writes its advanced due date back through updateAlarm.
 */
package com.valdedex.masjidku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdedex.masjidku.model.Alarm;

import java.util.ArrayList;

public class SQLite extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "alarmManager";

    // Alarms table name
    private static final String TABLE_ALARMS = "alarms";

    // Alarms table column names
    private static final String KEY_ALARM_CODE = "alarmCode";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MOSQUE = "mosque";
    private static final String KEY_TIME = "time";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_DUE_DATE = "dueDate";

    /**
     * Shared helper handed out by getInstance; created on first request.
     */
    private static SQLite instance = null;

    /**
     * Binds the shared helper to the application context, so a passed-in Activity is not kept
     * alive by the static field.
     */
    public static SQLite getInstance(Context context) {
        if (instance == null) {
            instance = new SQLite(context.getApplicationContext());

        }

        return instance;
    }

    public SQLite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // alarmCode is INTEGER PRIMARY KEY, so it aliases the rowid and each code can appear once.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_ALARMS + "(" + KEY_ALARM_CODE +
                " INTEGER PRIMARY KEY," + KEY_MESSAGE + " TEXT," + KEY_MOSQUE +
                " TEXT," + KEY_TIME + " TEXT," + KEY_REPEAT + " TEXT," + KEY_DUE_DATE + " TEXT)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new alarm
    public void addAlarm(Alarm alarm) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ALARM_CODE, alarm.getAlarmCode());
        values.put(KEY_MESSAGE, alarm.getMessage());
        values.put(KEY_MOSQUE, alarm.getMosque());
        values.put(KEY_TIME, alarm.getTime());
        values.put(KEY_REPEAT, alarm.getRepeat());
        values.put(KEY_DUE_DATE, alarm.getDueDate());

        // A duplicate alarmCode does not throw here; insert returns -1 and the existing row stays
        // as it was, so changes go through updateAlarm.
        db.insert(TABLE_ALARMS, null, values);
        db.close();
    }

    // Getting single alarm
    public Alarm getAlarm(int id) {
        // Returns null when no row has this code: moveToFirst fails, getString then throws, the
        // catch ignores it and alarm stays null.
        SQLiteDatabase db = this.getReadableDatabase();
        Alarm alarm = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_ALARMS, new String[] {KEY_ALARM_CODE, KEY_MESSAGE,
                            KEY_MOSQUE, KEY_TIME, KEY_REPEAT, KEY_DUE_DATE}, KEY_ALARM_CODE + "=?",
                    new String[] {String.valueOf(id)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();

            alarm = new Alarm(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
        }
        catch (Exception e){

        }
        finally {
            // The cursor is closed on every path, including the one that yields null.
            if (cursor != null)
                cursor.close();
        }


        return alarm;
    }

    // Getting All Alarm
    public ArrayList<Alarm> getAllAlarms() {
        ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ALARMS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table skips the loop and returns an empty list; indices 0 to 5 follow the
        // CREATE TABLE column order because of SELECT *.
        if (cursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                alarm.setAlarmCode(Integer.parseInt(cursor.getString(0)));
                alarm.setMessage(cursor.getString(1));
                alarm.setMosque(cursor.getString(2));
                alarm.setTime(cursor.getString(3));
                alarm.setRepeat(cursor.getString(4));
                alarm.setDueDate(cursor.getString(5));

                // Adding alarm to list
                alarmList.add(alarm);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return alarmList;
    }

    // Updating single alarm
    public int updateAlarm(Alarm alarm) {
        // Matches by alarmCode, which it never changes, and returns the rows updated: 0 when the
        // code is absent, otherwise 1.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, alarm.getMessage());
        values.put(KEY_MOSQUE, alarm.getMosque());
        values.put(KEY_TIME, alarm.getTime());
        values.put(KEY_REPEAT, alarm.getRepeat());
        values.put(KEY_DUE_DATE, alarm.getDueDate());

        // updating row
        return db.update(TABLE_ALARMS, values, KEY_ALARM_CODE + " = ?",
                new String[]{String.valueOf(alarm.getAlarmCode())});
    }

    // Deleting single alarm
    public void deleteAlarm(int alarmCode) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_ALARMS, KEY_ALARM_CODE + " = ?",
                new String[] { String.valueOf(alarmCode) });
        db.close();
    }

    // Deleting all alarms whose repeat differs from the given value
    public void deleteAlarm(String repeating) {
        // Rows with a NULL repeat are kept as well, because NULL <> value is not true in SQL.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_ALARMS, KEY_REPEAT + " <> ?",
                new String[] { repeating });
        db.close();
    }

    // Deleting all alarm
    public void deleteAllAlarm() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause deletes every row.
        db.delete(TABLE_ALARMS, null, null);
        db.close();
    }


    // Getting alarm Count
    public int getAlarmCount() {
        // Counts by loading all rows into a cursor and taking getCount.
        String countQuery = "SELECT  * FROM " + TABLE_ALARMS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
