/*
 * Drives the once-a-day refresh of prayer times. updateAlarm arms a repeating RTC_WAKEUP broadcast
 * back to this receiver at the next 00:01, and cancelUpdate removes it. Each time the broadcast
 * fires, onReceive hands the work to JadwalSholatService after taking a wake lock. Both methods
 * build the same intent with request code 1, which is what lets cancelUpdate find the alarm that
 * updateAlarm set.
 */
package com.valdedex.masjidku.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class JadwalSholatReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		  // The static lock is taken before startService, because the receiver returns as soon as
		  // the service has been asked to start.
		  WakefulIntentService.acquireStaticLock(context);
          Intent i = new Intent(context, JadwalSholatService.class);
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
          context.startService(i);
	}

	public void updateAlarm(Context context) {
		Log.i("updateJadwalSholat", "updateJadwalSholat");
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Set the alarm here.

        Calendar alarmStartTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 0);
        alarmStartTime.set(Calendar.MINUTE, 1);
        // Moves forward to the first 00:01 that is not before now. At 14:30, today's 00:01 has
        // already passed, so one day is added. Seconds and milliseconds keep the values from
        // getInstance.
        while(alarmStartTime.getTimeInMillis() < now.getTimeInMillis()){
        	alarmStartTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        Log.d("calendar",alarmStartTime.toString());
        Intent alarmIntent = new Intent(context, JadwalSholatReciever.class);
        // FLAG_UPDATE_CURRENT reuses any existing intent with this request code, so calling this
        // again replaces the earlier schedule rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi); // updates alarm every 24 Hour
	}

	public void cancelUpdate(Context context) {
		Log.i("cancelUpdate", "cancelUpdate");
		Intent alarmIntent = new Intent(context, JadwalSholatReciever.class);
		// FLAG_NO_CREATE returns null when no matching alarm exists. The exception that cancelling
		// then raises is caught and printed, so the method simply returns.
		PendingIntent sender = PendingIntent.getBroadcast( context, 1, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        if (alarmManager!= null) {
        	try{
            alarmManager.cancel(sender);
            sender.cancel();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
	}

}
