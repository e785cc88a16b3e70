/*
 * Turns a fired alarm broadcast into a notification and schedules alarms with the system
 * AlarmManager. onReceive acquires the wake lock and reads the "id" extra. It then loads that
 * alarm from SQLite, posts a notification with ok and delete actions, and starts AlarmService.
 * Each scheduling method builds a broadcast back to this receiver that carries the alarm code as
 * "id" and uses the same code as the PendingIntent request code, so CancelAlarm and checkAlarm can
 * find an alarm by its code alone. Past starts for daily and weekly alarms are moved forward,
 * while past one-time and monthly starts are not scheduled.
 */
package com.valdedex.masjidku.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.model.Alarm;

import java.util.Calendar;

public class AlarmReciever extends BroadcastReceiver {
	private static final String TAG = "BANANEALARM";
	public static final String REPEAT = "REPEAT";
	public static final String MESSAGE = "MESSAGE";
	public static final String MASJID = "MASJID";
	public static final String JAM = "JAM";
	public static final String ID = "ID";

	public static int ALARM_SUBUH = 1001;
	public static int ALARM_DHUHUR = 1002;
	public static int ALARM_ASHAR = 1003;
	public static int ALARM_MAGRIB = 1004;
	public static int ALARM_ISYA = 1005;
	public static int ALARM_IMSAK = 1006;

	 /**
	  * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, the same length as AlarmManager.INTERVAL_DAY.
	  */
	 static int REPEAT_TIME = 1000 * 60 * 60 * 24;

	@Override
	@SuppressLint("Wakelock")
	public void onReceive(Context context, Intent intent) {

		// The static lock of WakefulIntentService is acquired before AlarmService, which extends
		// that class, is started below.
		WakefulIntentService.acquireStaticLock(context);

		// If there is no extras bundle, getExtras() returns null, the call throws, and the catch
		// leaves id at 0. A missing "id" key also yields getInt's default of 0. Either way no
		// notification is shown, but AlarmService still starts.
		int id = 0;

		try {
			id = intent.getExtras().getInt("id");
		} catch(Exception e) {
			e.printStackTrace();
		}

		SQLite sqLite = SQLite.getInstance(context);
		if (id > 0){
			Log.d("bundleId", id + "");
			Alarm alarm = sqLite.getAlarm(id);
			sendNotification(context, alarm);
		}

        //Ganti alarm sesuai dengan perulangan
		Intent i = new Intent(context, AlarmService.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(i);

	}

	/**
	 * Builds one notification from a stored alarm and posts it under the alarm code, so a later
	 * firing of the same alarm replaces the earlier notification instead of adding another.
	 */
	public void sendNotification(Context context, Alarm alarm){

		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		int id = alarm.getAlarmCode();
		String message = alarm.getMessage();
		String masjid = alarm.getMosque();
		String jam = alarm.getTime();
		String repeat = alarm.getRepeat();
		Log.d("alarmCode", id +" message: "+message);

        //Menggunakan suara dari resource aplikasi untuk alarm sholat selain imsak
        Uri soundUri;
        // Prayer alarms (repeat "sholat") other than imsak use a sound bundled with the app; all
        // other alarms use the system alarm tone.
        if (repeat.equals("sholat") && id != SetAlarm.ALARM_IMSAK){
            soundUri = Uri.parse("android.resource://com.valdedex.masjidku/2131099648");
        }else {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

		// Falls back to the notification tone when no default alarm tone is available.
		if (soundUri == null) {
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

	    Log.i(TAG, "Alarm Service has started.");

        Intent intent_ok = new Intent(context,OkAlarmActivity.class);
        intent_ok.putExtra("action","ok");

		intent_ok.putExtra(MESSAGE, message);
		intent_ok.putExtra(MASJID, masjid);
		intent_ok.putExtra(JAM, jam);
		intent_ok.putExtra(ID, id);
		intent_ok.putExtra(REPEAT, repeat);

        // Both actions use request code id but target different activities, so they remain
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of any existing one
        // made for an earlier firing.
        @SuppressLint("InlinedApi") PendingIntent ok = PendingIntent.getActivity(context,id,intent_ok, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent_hapus = new Intent(context, DeleteAlarmActivity.class);
        intent_hapus.putExtra("action","hapus");

		intent_hapus.putExtra(MESSAGE, message);
		intent_hapus.putExtra(MASJID, masjid);
		intent_hapus.putExtra(JAM, jam);
		intent_hapus.putExtra(ID, id);
		intent_hapus.putExtra(REPEAT, repeat);

        @SuppressLint("InlinedApi") PendingIntent hapus = PendingIntent.getActivity(context,id,intent_hapus, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

	    builder.setLights(Color.WHITE, 3000, 3000)
				.setSmallIcon(R.drawable.app_icon_new)
				.addAction(R.drawable.ok, res.getString(R.string.ok), ok)
				.addAction(R.drawable.cancel, res.getString(R.string.hapus), hapus)
				.setTicker(message)
				.setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(masjid+" "+jam+"\n"+message))
				.setContentTitle(res.getString(R.string.notification_title))
                .setContentText(message+" "+masjid+" "+jam);

	    // Silent mode gets neither sound nor vibration. In vibrate mode the pattern alternates 700
	    // ms off and 700 ms on; its ten entries give five pulses over 7 seconds. Any other mode
	    // plays soundUri.
	    switch (am.getRingerMode()){
	        case (AudioManager.RINGER_MODE_SILENT):
	            break;
			case (AudioManager.RINGER_MODE_VIBRATE):

		    	long[] pattern = {700, 700, 700, 700, 700, 700, 700, 700, 700, 700};
		    	builder.setVibrate(pattern);
	    		break;
	        default:
				builder.setSound(soundUri);
	    }

	    NotificationManager notificationManager =
	    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, builder.build());

	    Log.i(TAG, "Notifications sent.");
	}

	/**
	 * Schedules a single wake-up at the calendar's time; a time already past shows a toast and
	 * schedules nothing. From API 19 on, AlarmManager.set may deliver late rather than at the
	 * exact time.
	 */
	public void setOneTimeAlarm(Context context, int alarmCode, Calendar calendar, String message,
								String masjid, String jam, String id) {

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReciever.class);
		intent.putExtra("id", alarmCode);

		Log.d("calendar", calendar.toString());

		Calendar now = Calendar.getInstance();

		if (calendar.getTimeInMillis() < now.getTimeInMillis()){
			Toast.makeText(context, "Kegiatan sudah terlaksana!", Toast.LENGTH_SHORT).show();
		}else {
			PendingIntent pi = PendingIntent.getBroadcast(context, alarmCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
	}

	/**
	 * Repeats every repeat days, with INTERVAL_DAY * repeat computed as a long, so repeat 1 fires
	 * daily. The calendar passed in is moved forward in place.
	 */
	public void setDailyAlarm(Context context, int alarmCode, Calendar calendar, String message,
							  String masjid, String jam, String id, int repeat) {

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReciever.class);
		intent.putExtra("id", alarmCode);

		Calendar now = Calendar.getInstance();

		if (calendar.getTimeInMillis() < now.getTimeInMillis()){
			// Moves a past start forward by the whole days elapsed, then one more day if it is
			// still not later than now. Start 10 March 07:30 with now 12 March 09:00 gives
			// 12 March, then 13 March 07:30. At 09:00 a 09:45 start fires today.
			int tambah = (int) ((now.getTimeInMillis() - calendar.getTimeInMillis()) / AlarmManager.INTERVAL_DAY);
			calendar.add(Calendar.DAY_OF_YEAR, tambah);
			
			if (calendar.getTimeInMillis() <= now.getTimeInMillis()){
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				Log.d("tambah", "tambah 1 hari");
			}

			Log.d("calendar", calendar.toString());
		}

		PendingIntent pi = PendingIntent.getBroadcast(context, alarmCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY * repeat, pi);

	}

	public void setWeeklyAlarm(Context context, int alarmCode, Calendar calendar, String message,
							   String masjid, String jam, String id, int repeat) {

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReciever.class);
		intent.putExtra("id", alarmCode);

		Calendar now = Calendar.getInstance();

		if (calendar.getTimeInMillis() < now.getTimeInMillis()){
			// A past start moves forward by the day gap rounded up to whole weeks, keeping the
			// weekday. A gap of 10 days adds 14, and a gap of 14 adds 14, or 21 if still past.
			int tambah = (int) ((now.getTimeInMillis() - calendar.getTimeInMillis()) / AlarmManager.INTERVAL_DAY);
			if (tambah%7 != 0){
				calendar.add(Calendar.DAY_OF_YEAR, (tambah/7+1)*7);
			}else if (tambah%7 == 0){
				calendar.add(Calendar.DAY_OF_YEAR, tambah);
			}
			// Uses < rather than <=, so a start that lands exactly on now is kept.
			if (calendar.getTimeInMillis() < now.getTimeInMillis()){
				calendar.add(Calendar.DAY_OF_YEAR, 7);
				Log.d("tambah", "tambah 1 hari");
			}
			Log.d("calendar", calendar.toString());
		}

		PendingIntent pi = PendingIntent.getBroadcast(context, alarmCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY * repeat, pi);

	}

	/**
	 * One-shot: schedules only when the time is now or later, and gives no message otherwise. Flag
	 * 0 reuses an existing PendingIntent for this code with its old extras, but the "id" extra is
	 * the same code either way.
	 */
	public void setMonthlyAlarm(Context context, int alarmCode, Calendar calendar, String message,
								String masjid, String jam, String id) {

		Calendar now = Calendar.getInstance();

		if (calendar.getTimeInMillis() >= now.getTimeInMillis()){

			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReciever.class);
			intent.putExtra("id", alarmCode);

			Log.d("alarm bulanan" + id, calendar.toString());

			PendingIntent pi = PendingIntent.getBroadcast(context, alarmCode, intent,
					0);

			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		}

	}

	/**
	 * Daily alarm at hour:minute that starts today, or tomorrow if that time has passed. Seconds
	 * and milliseconds come from now, so at 05:10:30 a 04:30 request first fires tomorrow at
	 * 04:30:30.
	 */
	public void SetAlarmSholat(Context context, int alarmCode, int hour, int minute, String message,
							   String jam) {

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReciever.class);  
		intent.putExtra("id", alarmCode);

		Calendar now = Calendar.getInstance();

		// get a Calendar object with current time
		Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

		if (calendar.getTimeInMillis() < now.getTimeInMillis()){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Log.d("calendar", calendar.toString());
		}

		PendingIntent pi = PendingIntent.getBroadcast(context, alarmCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);

	}

	/**
	 * Extras are ignored when PendingIntents are matched, so the same receiver class and request
	 * code find whichever schedule exists for the code. Flag 0 creates a PendingIntent if none
	 * exists, and then cancel has nothing to remove.
	 */
	public void CancelAlarm(Context context, int alarmCode) {
		Intent intent = new Intent(context, AlarmReciever.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, alarmCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager!= null) {
			try {
				alarmManager.cancel(sender);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether one
	 * for the code currently exists.
	 */
	public boolean checkAlarm(Context context, int alarmCode) {
		Intent intent = new Intent(context, AlarmReciever.class);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmCode,
				intent,
				PendingIntent.FLAG_NO_CREATE);

		return sender != null;
	}
}
