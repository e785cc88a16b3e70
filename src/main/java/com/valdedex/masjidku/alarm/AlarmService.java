/*
 * Rebuilds the schedule of every stored alarm each time it runs, and AlarmReciever.onReceive
 * starts it after each firing. Each alarm read from SQLite is first cancelled by its code and then
 * scheduled again through SetAlarm according to its repeat string.
 */
package com.valdedex.masjidku.alarm;

import android.content.Intent;
import android.util.Log;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.model.Alarm;

import java.util.ArrayList;

public class AlarmService extends WakefulIntentService {

    public AlarmService() {
        super("Alarm Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        SQLite sqLite = SQLite.getInstance(this);
        SetAlarm setAlarm = new SetAlarm();

        ArrayList<Alarm> alarms = sqLite.getAllAlarms();

        Log.d("dbSize",alarms.size()+"");

        for (int i=0; i < alarms.size(); i++) {
            Log.d("alarmMessage",alarms.get(i).getAlarmCode()+" - "+alarms.get(i).getMessage());

            setAlarm.CancelAlarm(this,alarms.get(i).getAlarmCode());

            // Repeat strings are matched exactly and case-sensitively. An alarm whose repeat
            // matches none of the five strings stays cancelled after this pass.
            if (alarms.get(i).getRepeat().equals("sholat")) {
                Log.d("setAlarmSholat", "setAlarmSholat");
                setAlarm.SetAlarmSholat(this,alarms.get(i).getAlarmCode());
            }else if (alarms.get(i).getRepeat().equals("-")) {
                Log.d("setAlarm", "setAlarmTanpaPerulangan");
                setAlarm.setOneTimeAlarm(this,alarms.get(i).getAlarmCode());
            }else if (alarms.get(i).getRepeat().equals("day")) {
                Log.d("setAlarm", "setAlarmHarian");
                setAlarm.setDailyAlarm(this, alarms.get(i).getAlarmCode());
            } else if (alarms.get(i).getRepeat().equals("week")) {
                Log.d("setAlarm", "setAlarmMingguan");
                setAlarm.setWeeklyAlarm(this, alarms.get(i).getAlarmCode());
            } else if (alarms.get(i).getRepeat().equals("month")){
                Log.d("setAlarm", "setAlarmBulanan");
                setAlarm.setMonthlyAlarm(this, alarms.get(i).getAlarmCode());
            }

        }

    }

}
