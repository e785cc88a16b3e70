/*
 * Recomputes the daily prayer times for the stored location and rewrites the saved prayer alarm
 * rows with them. Each start re-arms the daily broadcast, reads longitude, latitude and altitude
 * from TinyDB, and runs GetJadwalSholat inline. GetJadwalSholat computes the times through
 * StaticVariable and copies them into this service's hour, minute and second fields. It then calls
 * updateJadwalSholat, which builds each row's time from those fields. finishGetLongLat is a second
 * entry point that receives fresh coordinates and runs the same task asynchronously.
 */
package com.valdedex.masjidku.alarm;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.location.GetLocation;
import com.valdedex.masjidku.model.Alarm;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class JadwalSholatService extends WakefulIntentService implements GetLocation.OnFinishGetLongLat {

	private static final String TAG = "UpdateJadwalSholat";
	JadwalSholatReciever reciever;
	double longi = 0;
	double lat = 0;
	double alt = 0;
	GetLocation getLocation;
	TinyDB tinyDB;
	/**
	 * These stay null until GetJadwalSholat.onPostExecute fills them, and updateJadwalSholat
	 * builds its time strings from them.
	 */
	String hour_dhuhur ;
	String hour_ashar ;
	String hour_magrib ;
	String hour_isya ;
	String hour_subuh ;
	String hour_imsak ;

	String minute_dhuhur ;
	String minute_ashar ;
	String minute_magrib ;
	String minute_isya ;
	String minute_subuh ;
	String minute_imsak ;

	String second_dhuhur ;
	String second_ashar ;
	String second_magrib ;
	String second_isya ;
	String second_subuh ;
	String second_imsak ;
	public JadwalSholatService() {
		super("Jadwal Sholat Service");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		tinyDB = new TinyDB(this);
		getLocation = new GetLocation(this);
		reciever = new JadwalSholatReciever();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		// Cancelling before arming drops any earlier schedule and sets the next run for the coming
		// 00:01.
		reciever.cancelUpdate(JadwalSholatService.this);
		reciever.updateAlarm(JadwalSholatService.this);
		// The coordinates are stored as strings, so a missing or non-numeric value makes
		// parseDouble throw before any calculation starts.
		longi = Double.parseDouble(tinyDB.getString("Longitude"));
		lat = Double.parseDouble(tinyDB.getString("Latitude"));
		alt = Double.parseDouble(tinyDB.getString("Altitude"));
		// Runs when longitude and latitude are both non-zero, or when altitude alone is non-zero.
		// So (0, 0, 10) still triggers a calculation.
		if((longi != 0 && lat != 0) || alt != 0){
			Log.i("UpdateJadwalSholat", "UpdateJadwalSholat");
			GetJadwalSholat task = new GetJadwalSholat(longi, lat, alt);
			// The task methods are called directly instead of through execute(). This makes the
			// calculation and the row updates finish on this handler's thread before
			// onHandleIntent returns.
			task.doInBackground();
			task.onPostExecute(null);
		}
	}
	@Override
	public void finishGetLongLat(double longitude, double latitude,
			double altitude) {
		Log.i("UpdateJadwalSholat", "" + longitude +";"+latitude+";"+altitude);
		// New coordinates replace the kept ones only when they pass the same test as in
		// onHandleIntent. Otherwise the last values stay.
		if((longitude != 0 && latitude != 0) || altitude != 0){
			longi = longitude;
			lat = latitude;
			alt = altitude;
		}
		// This check is stricter than the one in onHandleIntent: altitude alone does not start a
		// calculation here. The task also runs asynchronously via execute().
		if(longi != 0 && lat != 0){
			Log.i("UpdateJadwalSholat", "UpdateJadwalSholat");
			new GetJadwalSholat(longi, lat, alt).execute();
		}
	}
	/**
	 * Must run after the time fields are filled, or every time string is built from nulls. Only
	 * rows whose code equals one of the six SetAlarm prayer codes are rewritten; any other row is
	 * left as it is.
	 */
	private void updateJadwalSholat() {
		Log.i(TAG, "update");
		SQLite db=SQLite.getInstance(JadwalSholatService.this);

		ArrayList<Alarm> listAlarms = db.getAllAlarms();
		// The daily refresh is cancelled while the rows change and armed again at the end. On the
		// path from onHandleIntent, this means it is cancelled and re-armed twice.
		reciever.cancelUpdate(JadwalSholatService.this);
		Log.d(TAG,"dbSize "+listAlarms.size());
		for (int i = 0; i < listAlarms.size(); i++) {	
			Alarm alarm = listAlarms.get(i);
			int alarmCode=listAlarms.get(i).getAlarmCode();
			if(alarmCode == SetAlarm.ALARM_IMSAK){
				alarm.setAlarmCode(SetAlarm.ALARM_IMSAK);
				alarm.setMessage("Memasuki waktu Imsak");
				alarm.setMosque("");
				// The time and the due date both become hour and minute joined by a colon; for
				// example, "04" and "32" give "04:32". Seconds are not included.
				alarm.setTime(hour_imsak + ":" + minute_imsak);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_imsak + ":" + minute_imsak);
				Log.i(TAG,"imsak " + hour_imsak + ":" + minute_imsak );
				db.updateAlarm(alarm);
			}else if(alarmCode == SetAlarm.ALARM_SUBUH){
				alarm.setAlarmCode(SetAlarm.ALARM_SUBUH);
				alarm.setMessage("Memasuki waktu Sholat Subuh");
				alarm.setMosque("");
				alarm.setTime(hour_subuh + ":" + minute_subuh);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_subuh + ":" + minute_subuh);
				Log.i(TAG,"subuh " + hour_subuh + ":" + minute_subuh );
				db.updateAlarm(alarm);
			}else if(alarmCode == SetAlarm.ALARM_DHUHUR){
				alarm.setAlarmCode(SetAlarm.ALARM_DHUHUR);
				alarm.setMessage("Memasuki waktu Sholat Dhuhur");
				alarm.setMosque("");
				alarm.setTime(hour_dhuhur + ":" + minute_dhuhur);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_dhuhur + ":" + minute_dhuhur);
				Log.i(TAG,"dhuhur " + hour_dhuhur + ":" + minute_dhuhur );
				db.updateAlarm(alarm);
			}else if(alarmCode == SetAlarm.ALARM_ASHAR){
				alarm.setAlarmCode(SetAlarm.ALARM_ASHAR);
				alarm.setMessage("Memasuki waktu Sholat Ashar");
				alarm.setMosque("");
				alarm.setTime(hour_ashar + ":" + minute_ashar);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_ashar + ":" + minute_ashar);
				Log.i(TAG,"ashar " + hour_ashar + ":" + minute_ashar );
				db.updateAlarm(alarm);
			}else if(alarmCode == SetAlarm.ALARM_MAGRIB){
				alarm.setAlarmCode(SetAlarm.ALARM_MAGRIB);
				alarm.setMessage("Memasuki waktu Sholat Magrib");
				alarm.setMosque("");
				alarm.setTime(hour_magrib + ":" + minute_magrib);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_magrib + ":" + minute_magrib);
				Log.i(TAG,"magrib " + hour_magrib + ":" + minute_magrib );
				db.updateAlarm(alarm);
			}else if(alarmCode == SetAlarm.ALARM_ISYA){
				alarm.setAlarmCode(SetAlarm.ALARM_ISYA);
				alarm.setMessage("Memasuki waktu Sholat Isya");
				alarm.setMosque("");
				alarm.setTime(hour_isya + ":" + minute_isya);
				alarm.setRepeat("sholat");
				alarm.setDueDate(hour_isya + ":" + minute_isya);
				Log.i(TAG,"isya " + hour_isya + ":" + minute_isya );
				db.updateAlarm(alarm);
			}
		}
		reciever.updateAlarm(this);
	}
	/**
	 * The calculation runs off the main thread. Its results come back through the StaticVariable
	 * statics, which are read in onPostExecute before the rows are updated.
	 */
	class GetJadwalSholat extends AsyncTask<Void, Void, Void>{

		double longitude = 0;
		double latitude = 0;
		double altitude = 0;
		public GetJadwalSholat(double longitude, double latitude,
				double altitude) {
			super();
			this.longitude = longitude;
			this.latitude = latitude;
			this.altitude = altitude;
		}
		@Override
		protected Void doInBackground(Void... params) {
			StaticVariable.jadwal_sholat(longitude, latitude, altitude);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hour_dhuhur = StaticVariable.hour_dhuhur;
			hour_ashar = StaticVariable.hour_ashar;
			hour_magrib = StaticVariable.hour_magrib;
			hour_isya = StaticVariable.hour_isya;
			hour_subuh = StaticVariable.hour_subuh;
			hour_imsak = StaticVariable.hour_imsak;

			minute_dhuhur = StaticVariable.minute_dhuhur;
			minute_ashar = StaticVariable.minute_ashar;
			minute_magrib = StaticVariable.minute_magrib;
			minute_isya = StaticVariable.minute_isya;
			minute_subuh = StaticVariable.minute_subuh;
			minute_imsak = StaticVariable.minute_imsak;

			second_dhuhur = StaticVariable.second_dhuhur;
			second_ashar = StaticVariable.second_ashar;
			second_magrib = StaticVariable.second_magrib;
			second_isya = StaticVariable.second_isya;
			second_subuh = StaticVariable.second_subuh;
			second_imsak = StaticVariable.second_imsak;
			// Called only after every field has been copied, because updateJadwalSholat reads
			// them.
			updateJadwalSholat();
		}
		
	}
}
