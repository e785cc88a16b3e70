/*
 * Handles the confirm action on an alarm notification: it cancels the notification for the ID
 * extra and closes at once. For a one-off alarm, where REPEAT is "-", it also removes the alarm's
 * two TinyDB keys and its SQLite row. A repeating alarm keeps its row and keys.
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

public class OkAlarmActivity extends Activity {

	int id = 0;
	NotificationManager notificationManager;
	String action = ""; 
	SetAlarm alarm;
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
		action = intent.getStringExtra("action");
		message = intent.getStringExtra("MESSAGE");
		get_masjid = intent.getStringExtra("MASJID");
		get_jam = intent.getStringExtra("JAM");
		id = intent.getIntExtra("ID", 0);
		// REPEAT must be present, because equals is called on it directly below.
		repeat = intent.getStringExtra("REPEAT");
		Log.d("action",action);

		// Unlike the delete action, nothing is cancelled through SetAlarm here, so any scheduled
		// alarm stays in place.
		if(repeat.equals("-")){
			tinyDB.remove("alarm_kegiatan"+id);
			tinyDB.remove("id_kegiatan"+id);
			sqLite.deleteAlarm(id);
		}
		Log.d("action ok",action);
		notificationManager.cancel(id);
		finish();
	}
}
