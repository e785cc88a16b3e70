/*
 * Schedules broadcasts to AlarmReciever through AlarmManager for alarms stored in the SQLite
 * table, keyed by an integer alarm code. Most methods load the row by code, parse its due date as
 * yyyy-MM-dd HH:mm:ss, advance it by a day, week or month past the current time, register it, and
 * write the advanced due date back so the next call starts from it. The alarm code is both the
 * PendingIntent request code and the "id" extra, which is how CancelAlarm and checkAlarm find an
 * alarm set by the other methods.
 */
package com.valdedex.masjidku.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.model.Alarm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Instances hold no fields; each method fetches the database singleton and AlarmManager itself.
 */
public class SetAlarm {
    // alarm hardcode
    public static int ALARM_SUBUH = 1001;
    public static int ALARM_DHUHUR = 1002;
    public static int ALARM_ASHAR = 1003;
    public static int ALARM_MAGRIB = 1004;
    public static int ALARM_ISYA = 1005;
    public static int ALARM_IMSAK= 1006;

    /**
     * Schedules one wake-up at the stored due date and leaves the row unchanged; a past or
     * unparseable due date schedules nothing.
     */
    public void setOneTimeAlarm(Context context, int alarmCode) {
        SQLite db = SQLite.getInstance(context);
        Alarm alarm = db.getAlarm(alarmCode);
        Log.d("alarmCode", alarm.getAlarmCode()+" - " +alarm.getMessage()+" - "+alarm.getDueDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarAlarm = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            calendarAlarm.setTime(sdf.parse(alarm.getDueDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("errorMessage", e.getMessage() + "");
            return;
        }
        Log.d("calendar",calendarAlarm.toString());
        // Because the test is >=, a due time equal to the current millisecond is still scheduled;
        // setting a PendingIntent already registered for this code replaces the earlier alarm.
        if (calendarAlarm.getTimeInMillis() >= calendarNow.getTimeInMillis()) {
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    calendarAlarm.getTimeInMillis(),
                    getPendingIntent(context, alarmCode));
        }
    }

    /**
     * Registers a daily repeating alarm and persists its first trigger time as the new due date.
     */
    public void setDailyAlarm(Context context, int alarmCode) {
        SQLite db = SQLite.getInstance(context);
        Alarm alarm = db.getAlarm(alarmCode);
        Log.d("alarmCode", alarm.getAlarmCode()+" - " +alarm.getMessage()+" - "+alarm.getDueDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarAlarm = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            calendarAlarm.setTime(sdf.parse(alarm.getDueDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("errorMessage", e.getMessage() + "");
            return;
        }

        // Steps a whole day at a time so the time of day is kept: a 05:00 due time three days
        // back, called at 09:00, needs four steps and lands on 05:00 tomorrow.
        while (calendarAlarm.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            calendarAlarm.add(Calendar.DAY_OF_YEAR, 1);
        }
        Log.d("calendar",calendarAlarm.toString());

        // INTERVAL_DAY is a fixed 24 hours of milliseconds, not a calendar day.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendarAlarm.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                getPendingIntent(context, alarmCode));

        // Formatting with the same pattern keeps the stored value parseable by the next call.
        String newDueDate = sdf.format(calendarAlarm.getTime());
        Log.d("newDueDate", newDueDate);

        alarm.setDueDate(newDueDate);
        db.updateAlarm(alarm);
    }

    /**
     * Same flow as setDailyAlarm with a seven-day step and interval, so weekday and time are kept.
     */
    public void setWeeklyAlarm(Context context, int alarmCode) {
        SQLite db = SQLite.getInstance(context);
        Alarm alarm = db.getAlarm(alarmCode);
        Log.d("alarmCode", alarm.getAlarmCode()+" - " +alarm.getMessage()+" - "+alarm.getDueDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarAlarm = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            calendarAlarm.setTime(sdf.parse(alarm.getDueDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("errorMessage", e.getMessage() + "");
            return;
        }

        // A due date 10 days old moves forward twice, landing 4 days ahead.
        while (calendarAlarm.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            calendarAlarm.add(Calendar.WEEK_OF_YEAR, 1);
        }
        Log.d("calendar",calendarAlarm.toString());

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendarAlarm.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7,
                getPendingIntent(context, alarmCode));

        String newDueDate = sdf.format(calendarAlarm.getTime());
        Log.d("newDueDate", newDueDate);

        alarm.setDueDate(newDueDate);
        db.updateAlarm(alarm);
    }

    /**
     * Schedules only the next monthly occurrence as a one-shot, since months differ in length; the
     * stored due date is where the following call starts.
     */
    public void setMonthlyAlarm(Context context, int alarmCode) {
        SQLite db = SQLite.getInstance(context);
        Alarm alarm = db.getAlarm(alarmCode);
        Log.d("alarmCode", alarm.getAlarmCode()+" - " +alarm.getMessage()+" - "+alarm.getDueDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarAlarm = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            calendarAlarm.setTime(sdf.parse(alarm.getDueDate()));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("errorMessage", e.getMessage() + "");
            return;
        }

        // Calendar.add(MONTH) clamps the day: the 31st stepped into a 30-day month becomes the
        // 30th, and later steps start from the 30th.
        while (calendarAlarm.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            calendarAlarm.add(Calendar.MONTH, 1);
        }
        Log.d("calendar",calendarAlarm.toString());

        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                calendarAlarm.getTimeInMillis(),
                getPendingIntent(context, alarmCode));

        String newDueDate = sdf.format(calendarAlarm.getTime());
        Log.d("newDueDate", newDueDate);

        alarm.setDueDate(newDueDate);
        db.updateAlarm(alarm);
    }

    /**
     * Schedules straight from the given Calendar without reading or updating the database; a time
     * already past schedules nothing.
     */
    public void setMonthlyAlarm(Context c, int alarmCode, Calendar calendar,
                                    String message, String masjid, String jam, String id) {
        Calendar today = Calendar.getInstance();

        if (calendar.getTimeInMillis() >= today.getTimeInMillis()) {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(c, AlarmReciever.class);
            intent1.putExtra("id", alarmCode);
            Log.d("alarm bulanan"+id,calendar.toString());
            // With flags 0 an existing PendingIntent for this code is returned unchanged; the
            // request code matches getPendingIntent's, so this replaces an alarm set there.
            PendingIntent pi = PendingIntent.getBroadcast(c, alarmCode, intent1, 0);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    /**
     * Daily prayer alarm whose due date is either a full yyyy-MM-dd HH:mm:ss value or a bare HH:mm
     * time, told apart by length above five characters.
     */
    public void SetAlarmSholat(Context context, int alarmCode) {
        SQLite db = SQLite.getInstance(context);
        Alarm alarm = db.getAlarm(alarmCode);
        Log.d("alarmCode", alarm.getAlarmCode()+" - " +alarm.getMessage()+" - "+alarm.getDueDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarAlarm = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (alarm.getDueDate().length()>5){
            try {
                calendarAlarm.setTime(sdf.parse(alarm.getDueDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("errorMessage", e.getMessage() + "");
                return;
            }
        }
        else{
            // An HH:mm value such as 04:30 sets hour 4, minute 30 on today's date.
            String jam_sholat=alarm.getDueDate();
            String[] arr_jam = jam_sholat.split(":");
            int _jam = Integer.parseInt(arr_jam[0]);
            int _menit = Integer.parseInt(arr_jam[1]);
            calendarAlarm.set(Calendar.HOUR_OF_DAY,_jam);
            calendarAlarm.set(Calendar.MINUTE,_menit);
        }


        // Adds at most one day, unlike setDailyAlarm's loop: 04:30 read at 06:00 becomes 04:30
        // tomorrow.
        if (calendarAlarm.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            calendarAlarm.add(Calendar.DAY_OF_YEAR, 1);
            Log.d("calendar",calendarAlarm.toString());
        }
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendarAlarm.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                getPendingIntent(context, alarmCode));

        // Storing the full date means the next call takes the parse branch, since the value now
        // exceeds five characters.
        String newDueDate = sdf.format(calendarAlarm.getTime());
        Log.d("newDueDate", newDueDate);

        alarm.setDueDate(newDueDate);
        db.updateAlarm(alarm);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so this extra-less Intent with the same
     * request code finds the one from getPendingIntent.
     */
    public void CancelAlarm(Context c, int reqcode) {
        Intent intent = new Intent(c, AlarmReciever.class);
        PendingIntent sender = PendingIntent.getBroadcast(c,
                reqcode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                // Cancelling the PendingIntent as well as the alarm makes checkAlarm report false
                // afterwards.
                alarmManager.cancel(sender);
                sender.cancel();
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }
    }

    /**
     * Reports whether a PendingIntent for this code exists; FLAG_NO_CREATE returns null instead of
     * creating one.
     */
    public boolean checkAlarm(Context c, int code) {
        boolean alarmUp = false;
        Intent intent = new Intent(c, AlarmReciever.class);
        PendingIntent sender = PendingIntent.getBroadcast(c,
                code, intent, PendingIntent.FLAG_NO_CREATE);
        if (sender == null) {
            alarmUp = false;
        } else {
            alarmUp = true;
        }
        return alarmUp;
    }

    /**
     * Request code alarmCode keeps each alarm's PendingIntent distinct, and FLAG_UPDATE_CURRENT
     * refreshes the "id" extra on an existing one.
     */
    PendingIntent getPendingIntent(Context context, int alarmCode) {
        Intent intent = new Intent(context, AlarmReciever.class);
        intent.putExtra("id", alarmCode);

        return PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
