/*
 * Builds an activity alarm in steps and hands it to storage and scheduling. A caller first fixes
 * the due time with setCalendar. It then fills the shared Alarm model with setAlarmModel, which
 * formats that time as the due date. Finally setAlarmKegiatan saves the model to SQLite and
 * schedules it through SetAlarm by its id. The Calendar and Alarm fields are reused across calls,
 * so each step reads what the previous one left, and each repeat value arrives either as a day
 * count (0, 1, 7, 30) or as a label ("-", "Setiap Hari", "Setiap Minggu", "Setiap Bulan").
 */
package com.valdedex.masjidku.alarm;

import android.content.Context;
import android.util.Log;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.Alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmHelper {

    Context context;
    /**
     * The single model filled by setAlarmModel and returned by getAlarm; later calls overwrite its
     * fields rather than creating a new one.
     */
    Alarm alarm;
    SetAlarm setAlarm;
    /**
     * Created once in the constructor; setCalendar never sets SECOND or MILLISECOND, so those keep
     * their construction-time values and appear in the seconds of the formatted due date.
     */
    Calendar cal;
    TinyDB tinyDB;
    SQLite sqLite;
    SimpleDateFormat sdf;

    public AlarmHelper(Context context){
        this.context = context;
        alarm = new Alarm();
        setAlarm = new SetAlarm();
        cal = Calendar.getInstance();
        tinyDB = new TinyDB(context);
        sqLite = SQLite.getInstance(context);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Takes a 1-based month (bulan) and sets cal to that day and time. When ulangan is 0, 1 or 2
     * and jam is 21 to 23, the date moves back one day instead. Day 15 at 22:00 becomes day 14,
     * and day 1 of month 3 becomes the last day of month 2. Day 1 of month 1 becomes day 31 of
     * month 12 of the previous year. Other hours and repeat values keep the given date.
     */
    public void setCalendar(int tahun, int bulan, int hari, int jam, int menit, int ulangan){

        cal.set(Calendar.YEAR, tahun);
        cal.set(Calendar.MONTH, bulan-1);
        cal.set(Calendar.DATE, hari);
        cal.set(Calendar.HOUR_OF_DAY, jam);
        cal.set(Calendar.MINUTE, menit);

        if (ulangan == 0 || ulangan == 1 || ulangan == 2){
            if (jam < 24 && jam > 20 ) {
                if (hari == 1){
                    if (bulan  == 1){
                        cal.set(Calendar.YEAR, tahun-1);
                        cal.set(Calendar.MONTH, 11);
                        // Month 11 is December, so getActualMaximum gives 31 here; it measures the
                        // month just set.
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, jam);
                        cal.set(Calendar.MINUTE, menit);
                    }else{
                        cal.set(Calendar.YEAR, tahun);
                        // bulan-2 is the previous month in 0-based form, and getActualMaximum then
                        // gives that month's length, for example 28 or 29 for February depending
                        // on the year.
                        cal.set(Calendar.MONTH, bulan-2);
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                        cal.set(Calendar.HOUR_OF_DAY, jam);
                        cal.set(Calendar.MINUTE, menit);
                    }
                }else if (hari != 1){
                    cal.set(Calendar.YEAR, tahun);
                    cal.set(Calendar.MONTH, bulan-1);
                    cal.set(Calendar.DATE, hari-1);
                    cal.set(Calendar.HOUR_OF_DAY, jam);
                    cal.set(Calendar.MINUTE, menit);
                }
            }else{
                cal.set(Calendar.YEAR, tahun);
                cal.set(Calendar.MONTH, bulan-1);
                cal.set(Calendar.DATE, hari);
                cal.set(Calendar.HOUR_OF_DAY, jam);
                cal.set(Calendar.MINUTE, menit);
            }
        }else{
            cal.set(Calendar.YEAR, tahun);
            cal.set(Calendar.MONTH, bulan-1);
            cal.set(Calendar.DATE, hari);
            cal.set(Calendar.HOUR_OF_DAY, jam);
            cal.set(Calendar.MINUTE, menit);
        }
    }

    public Calendar getCalendar(){
        return cal;
    }

    /**
     * Copies the fields into the shared model and stamps the due date from cal, so setCalendar
     * must run first. kegiatan_id must be a decimal integer or parseInt throws
     * NumberFormatException. A repeat value outside 0, 1, 7 and 30 leaves the model's previous
     * repeat in place.
     */
    public void setAlarmModel(int ulangan,String kegiatan_id, String judul_kegiatan, String masjid, String waktu){

        alarm.setAlarmCode(Integer.parseInt(kegiatan_id));
        alarm.setMessage(judul_kegiatan);
        alarm.setMosque(masjid);
        alarm.setTime(waktu);

        if (ulangan == 0) {
            alarm.setRepeat("-");
        } else if (ulangan == 1) {
            alarm.setRepeat("day");
        } else if (ulangan == 7) {
            alarm.setRepeat("week");
        } else if (ulangan == 30){
            alarm.setRepeat("month");
        }

        Calendar calendar = getCalendar();
        String dueDate = sdf.format(calendar.getTime());
        alarm.setDueDate(dueDate);
    }

    /**
     * Matches the labels ignoring case; an unmatched label leaves the repeat unchanged, and a null
     * label throws NullPointerException.
     */
    public void setAlarmModel(String ulangan,String kegiatan_id, String judul_kegiatan, String masjid, String waktu){

        alarm.setAlarmCode(Integer.parseInt(kegiatan_id));
        alarm.setMessage(judul_kegiatan);
        alarm.setMosque(masjid);
        alarm.setTime(waktu);

        if (ulangan.equalsIgnoreCase("-")) {
            alarm.setRepeat("-");
        } else if (ulangan.equalsIgnoreCase("Setiap Hari")) {
            alarm.setRepeat("day");
        } else if (ulangan.equalsIgnoreCase("Setiap Minggu")) {
            alarm.setRepeat("week");
        } else if (ulangan.equalsIgnoreCase("Setiap Bulan")){
            alarm.setRepeat("month");
        }

        Calendar calendar = getCalendar();
        String dueDate = sdf.format(calendar.getTime());
        alarm.setDueDate(dueDate);
    }

    public Alarm getAlarm(){
        return alarm;
    }

    /**
     * Saves whatever the shared model holds, so setAlarmModel must already have run for the same
     * id. The row is written before scheduling, and the SetAlarm calls receive only the id. A
     * repeat value with no match still stores the row but schedules nothing.
     */
    public void setAlarmKegiatan(int ulangan, String kegiatan_id  ){

        Alarm alarm = getAlarm();
        sqLite.addAlarm(alarm);

        if (ulangan == 0) {
            setAlarm.setOneTimeAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan == 1) {
            setAlarm.setDailyAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan == 7) {
            setAlarm.setWeeklyAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan == 30){
            setAlarm.setMonthlyAlarm(context, Integer.parseInt(kegiatan_id));
        }
    }

    public void setAlarmKegiatan(String ulangan, String kegiatan_id  ){

        Alarm alarm = getAlarm();
        sqLite.addAlarm(alarm);

        if (ulangan.equalsIgnoreCase("-")) {
            setAlarm.setOneTimeAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan.equalsIgnoreCase("Setiap Hari")) {
            setAlarm.setDailyAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan.equalsIgnoreCase("Setiap Minggu")) {
            setAlarm.setWeeklyAlarm(context, Integer.parseInt(kegiatan_id));
        } else if (ulangan.equalsIgnoreCase("Setiap Bulan")){
            setAlarm.setMonthlyAlarm(context, Integer.parseInt(kegiatan_id));
        }
    }

    /**
     * When SQLite has no alarm with this id, the TinyDB key "alarm_kegiatan" plus the id is
     * removed and any scheduled alarm with that code is cancelled; an existing row leaves
     * everything as is.
     */
    public void checkAlarm(String id_kegiatan){
        Alarm alarm = sqLite.getAlarm(Integer.parseInt(id_kegiatan));
        if (alarm == null){
            tinyDB.remove("alarm_kegiatan"+id_kegiatan);
            setAlarm.CancelAlarm(context, Integer.parseInt(id_kegiatan));
        }
    }

    /**
     * Removes the row first, then cancels the system alarm with the same code.
     */
    public void deleteAlarm(String id_kegiatan){
        sqLite.deleteAlarm(Integer.parseInt(id_kegiatan));
        setAlarm.CancelAlarm(context, Integer.parseInt(id_kegiatan));
    }

    /**
     * Reschedules without touching the database. The current alarm for the id is cancelled first,
     * then the repeat value picks the SetAlarm method. A value outside 0, 1, 7 and 30 leaves the
     * alarm cancelled.
     */
    public void setNewAlarm(int perulangan, String id_kegiatan){
        setAlarm.CancelAlarm(context, Integer.parseInt(id_kegiatan));

        if (perulangan == 0) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanTanpaPerulangan");
            setAlarm.setOneTimeAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan == 1) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanHarian");
            setAlarm.setDailyAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan == 7) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanMingguan");
            setAlarm.setWeeklyAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan == 30){
            Log.d("setAlarmKegiatan", "setAlarmKegiatanBulanan");
            setAlarm.setMonthlyAlarm(context, Integer.parseInt(id_kegiatan));
        }
    }

    /**
     * Label form; an unmatched label likewise leaves the alarm cancelled.
     */
    public void setNewAlarm(String perulangan, String id_kegiatan){
        setAlarm.CancelAlarm(context, Integer.parseInt(id_kegiatan));

        if (perulangan.equalsIgnoreCase("-")) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanTanpaPerulangan");
            setAlarm.setOneTimeAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan.equalsIgnoreCase("Setiap Hari")) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanHarian");
            setAlarm.setDailyAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan.equalsIgnoreCase("Setiap Minggu")) {
            Log.d("setAlarmKegiatan", "setAlarmKegiatanMingguan");
            setAlarm.setWeeklyAlarm(context, Integer.parseInt(id_kegiatan));
        } else if (perulangan.equalsIgnoreCase("Setiap Bulan")){
            Log.d("setAlarmKegiatan", "setAlarmKegiatanBulanan");
            setAlarm.setMonthlyAlarm(context, Integer.parseInt(id_kegiatan));
        }
    }
}
