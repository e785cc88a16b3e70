/*
 * Handles the delete action from an alarm notification and closes at once without showing
 * anything. It reads the alarm's extras, matches the MESSAGE text against the six fixed prayer
 * messages, and removes the matching prayer alarm in four places: the scheduled alarm through
 * SetAlarm.CancelAlarm, the shown notification, the SQLite row and the TinyDB flag, all keyed by
 * the same SetAlarm code. Any other message is handled as an activity alarm keyed by the ID extra.
 * For that alarm, the scheduled alarm is cancelled only when REPEAT is not "-".
 */
package com.valdedex.masjidku.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;

public class DeleteAlarmActivity extends Activity {
	int id = 0;
	String action = ""; 
	SetAlarm alarm;
	NotificationManager notificationManager;
	SQLite sqLite;
	String message = "";
	String get_masjid = "";
	String get_jam = "";
	String repeat = "";
	TinyDB tinyDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tinyDB = new TinyDB(this);
		alarm = new SetAlarm();
		sqLite=SQLite.getInstance(this);
		notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		Intent intent = getIntent();
		// The intent must carry MESSAGE and REPEAT, because the branches below call equals on them
		// directly.
		action = intent.getStringExtra("action");
		message = intent.getStringExtra("MESSAGE");
		get_masjid = intent.getStringExtra("MASJID");
		get_jam = intent.getStringExtra("JAM");
		id = intent.getIntExtra("ID", 0);
		repeat = intent.getStringExtra("REPEAT");
		Log.d("action",action);
		Log.d("action hapus",action);
		// Matching is by exact text, so a message that differs from these strings in any character
		// falls through to the activity branch at the end.
		if(message.equals("Memasuki waktu Sholat Subuh")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_SUBUH);
			notificationManager.cancel(SetAlarm.ALARM_SUBUH);
			sqLite.deleteAlarm(SetAlarm.ALARM_SUBUH);
			tinyDB.remove("subuh");
			Log.d("subuh",String.valueOf(tinyDB.getBoolean("subuh")));
		}else if(message.equals("Memasuki waktu Sholat Dhuhur")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_DHUHUR);
			notificationManager.cancel(SetAlarm.ALARM_DHUHUR);
			sqLite.deleteAlarm(SetAlarm.ALARM_DHUHUR);
			tinyDB.remove("dhuhur");
			Log.d("dhuhur",String.valueOf(tinyDB.getBoolean("dhuhur")));
		}else if(message.equals("Memasuki waktu Sholat Ashar")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_ASHAR);
			notificationManager.cancel(SetAlarm.ALARM_ASHAR);
			sqLite.deleteAlarm(SetAlarm.ALARM_ASHAR);
			tinyDB.remove("ashar");
			Log.d("ashar",String.valueOf(tinyDB.getBoolean("ashar")));
		}else if(message.equals("Memasuki waktu Sholat Magrib")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_MAGRIB);
			notificationManager.cancel(SetAlarm.ALARM_MAGRIB);
			sqLite.deleteAlarm(SetAlarm.ALARM_MAGRIB);
			tinyDB.remove("magrib");
			Log.d("magrib",String.valueOf(tinyDB.getBoolean("magrib")));
		}else if(message.equals("Memasuki waktu Sholat Isya")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_ISYA);
			notificationManager.cancel(SetAlarm.ALARM_ISYA);
			sqLite.deleteAlarm(SetAlarm.ALARM_ISYA);
			tinyDB.remove("isya");
			Log.d("isya",String.valueOf(tinyDB.getBoolean("isya")));
		}else if(message.equals("Memasuki waktu Imsak")){
			alarm.CancelAlarm(this, SetAlarm.ALARM_IMSAK);
			notificationManager.cancel(SetAlarm.ALARM_IMSAK);
			sqLite.deleteAlarm(SetAlarm.ALARM_IMSAK);
			tinyDB.remove("imsak");
			Log.d("imsak",String.valueOf(tinyDB.getBoolean("imsak")));
		}else{
			// A REPEAT of "-" marks a one-off alarm. Only its notification, its two TinyDB keys
			// and its row are removed, and SetAlarm is not asked to cancel anything.
			if(repeat.equals("-")){
				notificationManager.cancel(id);
				tinyDB.remove("alarm_kegiatan"+id);
				tinyDB.remove("id_kegiatan"+id);
				sqLite.deleteAlarm(id);
			}else{
				// The request code passed to SetAlarm is the value stored under "id_kegiatan"+id,
				// not the ID extra itself. It has to be read and parsed here, before that key is
				// removed below. A missing or non-numeric value makes parseInt throw.
				alarm.CancelAlarm(this, Integer.parseInt(tinyDB.getString("id_kegiatan"+id)));
				notificationManager.cancel(id);
				Log.d("id Kegiatan",tinyDB.getString("id_kegiatan"+id));
				tinyDB.remove("alarm_kegiatan"+id);
				tinyDB.remove("id_kegiatan"+id);
				sqLite.deleteAlarm(id);
			}
		}
		// Finishing inside onCreate means the activity only does this cleanup and never stays on
		// screen.
		finish();
	}
}
