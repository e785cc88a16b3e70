/*
 * Shows today's prayer times for the device's coordinates, a live countdown to the next adzan, and
 * a toggle button per prayer that turns its alarm on or off. On resume, getCache either reuses
 * coordinates cached in TinyDB, starting GetJadwalSholat and GetAddress, or goes through
 * dalamOnResume and GetLocation, whose fix comes back through finishGetLongLat and starts
 * GetAddress. Each task's onPostExecute copies the times StaticVariable computed into the
 * hour_/minute_/second_ fields, calls isAlarmSet to bring stored alarms in line with those times,
 * and restarts the update_time loop that repaints the countdown. Each prayer's alarm is kept in
 * three places that onClick and isAlarmSet keep in step: a TinyDB boolean under the prayer's name,
 * a SQLite row keyed by its alarm code, and the alarm scheduled through SetAlarm. The button's
 * activated state mirrors that boolean and decides which way the next tap toggles.
 */
package com.valdedex.masjidku.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.location.GetLocation;
import com.valdedex.masjidku.model.Alarm;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements GetLocation.OnFinishGetLongLat so a new location fix arrives through
 * finishGetLongLat, and View.OnClickListener so one onClick method handles every tappable view by
 * comparing ids.
 */
public class JadwalSholatFragment extends Fragment implements GetLocation.OnFinishGetLongLat, View.OnClickListener {

    LinearLayout alarmImsak, button_lokasi;
    TextView waktu_subuh, waktu_dhuhur, waktu_ashar, waktu_magrib, waktu_isya, waktu_imsak,
            sholat, waktu_sholat, waktu_sampai_adzan, lokasi_bottom, lokasi_top, header_judul;
    Button subuh, dhuhur, ashar, magrib, isya, imsak;

    /**
     * Time parts copied from StaticVariable by whichever task last finished; they stay null until
     * then, and is_finish keeps the alarm buttons from reading them earlier.
     */
    String hour_subuh, hour_dhuhur, hour_ashar, hour_magrib, hour_isya, hour_imsak,
            minute_subuh, minute_dhuhur, minute_ashar, minute_magrib, minute_isya, minute_imsak,
            second_subuh, second_dhuhur, second_ashar, second_magrib, second_isya, second_imsak;
    ProgressBar progress;
    ImageView informasi, menu, back_button;
    TextView tanggal, alarm_text;

    GetLocation getLocation;
    Calendar cal;
    Handler my_handler;
    Typeface typeface;

    TinyDB tinyDB;
    /**
     * is_finish turns true once GetAddress finishes, or on the first update_time run while
     * is_cache is set, and nothing here sets it back; is_cache is set by getCache and cleared by
     * GetAddress.onPostExecute.
     */
    boolean is_finish = false, is_cache = false;
    /**
     * Both coordinates are read by the two tasks and by update_time, where 0 and 0 mean no
     * location; altitude is never assigned in this class, so 0.0 is what gets passed on.
     */
    double longitude, latitude, altitude;
    /**
     * Address text shown at the bottom; "0" is the marker for no address, the same marker TinyDB's
     * "Address" key uses.
     */
    String alamat;
    ProgressDialog pDialog;
    private SQLite sqLite;
    private SetAlarm setAlarm;
    GetAddress getAddress;
    GetJadwalSholat getJadwalSholat;
    /**
     * A single Alarm reused for every prayer: each add or update first overwrites code, message,
     * mosque, time, repeat and due date, so values from a previous prayer are replaced before it
     * is stored.
     */
    private Alarm alarmModel;
    /**
     * Filled on each update_time run from StaticVariable: the next prayer's name and time, and the
     * hours, minutes and seconds left until its adzan.
     */
    String nama_sholat, jam_sholat, jam_adzan, menit_adzan, detik_adzan, waktu;
    MenuSampingActivity menuSampingFragActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_jadwal_sholat, container, false);

        // Starts the timed Flurry event "JadwalSholat" before any view is looked up; onStop ends
        // it.
        flurryInit();
        setAlarm = new SetAlarm();

        my_handler = new Handler();
        getAddress = new GetAddress();
        getJadwalSholat = new GetJadwalSholat();
        tinyDB = new TinyDB(getActivity());
        pDialog = new ProgressDialog(getActivity());

        // Records in TinyDB that this screen is the one showing, replacing any earlier "posisi"
        // value.
        tinyDB.remove("posisi");
        tinyDB.putString("posisi", "jadwal sholat");

        subuh = (Button) rootView.findViewById(R.id.button_subuh);
        dhuhur = (Button) rootView.findViewById(R.id.button_dhuhur);
        ashar = (Button) rootView.findViewById(R.id.button_ashar);
        magrib = (Button) rootView.findViewById(R.id.button_magrib);
        isya = (Button) rootView.findViewById(R.id.button_isya);
        imsak = (Button) rootView.findViewById(R.id.button_imsak);

        waktu_subuh = (TextView) rootView.findViewById(R.id.jam_subuh);
        waktu_dhuhur = (TextView) rootView.findViewById(R.id.jam_dhuhur);
        waktu_ashar = (TextView) rootView.findViewById(R.id.jam_ashar);
        waktu_magrib = (TextView) rootView.findViewById(R.id.jam_magrib);
        waktu_isya = (TextView) rootView.findViewById(R.id.jam_isya);
        waktu_imsak = (TextView) rootView.findViewById(R.id.jam_imsak);

        sholat = (TextView) rootView.findViewById(R.id.sholat);
        waktu_sholat = (TextView) rootView.findViewById(R.id.waktu_sholat);
        waktu_sampai_adzan = (TextView) rootView.findViewById(R.id.waktu_sampai_adzan);

        progress = (ProgressBar) rootView.findViewById(R.id.progress_sholat);
        informasi = (ImageView) rootView.findViewById(R.id.informasi);
        alarmImsak = (LinearLayout) rootView.findViewById(R.id.alarm_imsak);

        menu = (ImageView) rootView.findViewById(R.id.image_drawer);
        tanggal = (TextView) rootView.findViewById(R.id.today);

        lokasi_bottom = (TextView) rootView.findViewById(R.id.lokasi_bottom);

        button_lokasi = (LinearLayout) rootView.findViewById(R.id.button_lokasi_anda);

        header_judul = (TextView) rootView.findViewById(R.id.header_judul);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);

        alarmModel = new Alarm();
        sqLite = SQLite.getInstance(getActivity());
        // Casts the host, so this fragment only works inside MenuSampingActivity; the reference is
        // used for its isHome flag and for opening its drawer.
        menuSampingFragActivity = (MenuSampingActivity) getActivity();

        tanggal.setText(StaticVariable.getCurrentDate(getActivity()));

        // The Imsak row is shown only when the stored int is exactly 1; any other value hides it.
        if(tinyDB.getInt("imsakVisible") == 1){
            alarmImsak.setVisibility(View.VISIBLE);
        }else{
            alarmImsak.setVisibility(View.GONE);
        }

        // All nine clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        menu.setOnClickListener(this);
        informasi.setOnClickListener(this);
        imsak.setOnClickListener(this);
        subuh.setOnClickListener(this);
        dhuhur.setOnClickListener(this);
        ashar.setOnClickListener(this);
        magrib.setOnClickListener(this);
        isya.setOnClickListener(this);
        button_lokasi.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        menuSampingFragActivity.isHome = false;
        // A new GetLocation is made on every resume with this fragment as its callback, replacing
        // the one from the previous resume; getCache then decides whether it is actually used.
        getLocation = new GetLocation(getActivity(), this);
        getCache();
    }

    /**
     * Brings all six alarms in line with the schedule just computed, in the order Imsak, Subuh,
     * Dhuhur, Ashar, Magrib, Isya. For a prayer whose TinyDB flag is true, it writes the new time
     * into its SQLite row, inserting or updating, then cancels and re-sets its alarm so the
     * scheduled time follows the new data; a false or missing flag clears the flag, the row and
     * the alarm. It must run only after the hour_ and minute_ fields are copied, which both tasks'
     * onPostExecute ensure.
     */
    private void isAlarmSet() {
        Log.d("subuh", tinyDB.getBoolean("subuh") + "");
        Log.d("dhuhur", tinyDB.getBoolean("dhuhur") + "");
        Log.d("ashar", tinyDB.getBoolean("ashar") + "");
        Log.d("magrib", tinyDB.getBoolean("magrib") + "");
        Log.d("isya", tinyDB.getBoolean("isya") + "");
        Log.d("imsak", tinyDB.getBoolean("imsak") + "");

        // Used only to probe whether a row already exists for the current code; its contents are
        // never read.
        Alarm alarm = new Alarm();
        // When the fragment is detached getActivity() is null and SetAlarm has no Context, so the
        // whole sync, button states included, is skipped.
        if (getActivity() != null) {

            if (tinyDB.getBoolean("imsak")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_IMSAK);
                alarmModel.setAlarmCode(SetAlarm.ALARM_IMSAK);
                alarmModel.setMessage("Memasuki waktu Imsak");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_imsak + ":" + minute_imsak);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_imsak + ":" + minute_imsak);
                // A null result means no row exists yet for this code, so it is inserted;
                // otherwise the existing row is overwritten with the new time.
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                // Cancelling before setting means the alarm is rebuilt from the row just written
                // instead of leaving an earlier schedule to SetAlarmSholat.
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_IMSAK);
                Log.d("setAlarmSholat", "setAlarmSholat imsak");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_IMSAK);
                imsak.setActivated(true);
            } else {
                imsak.setActivated(false);
                // Removing the key, not only writing false, returns getBoolean to its default on
                // the next read.
                tinyDB.remove("imsak");
                sqLite.deleteAlarm(SetAlarm.ALARM_IMSAK);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_IMSAK);
            }
            // Subuh uses the same steps with its own alarm code, message and time fields.
            if (tinyDB.getBoolean("subuh")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_SUBUH);
                alarmModel.setAlarmCode(SetAlarm.ALARM_SUBUH);
                alarmModel.setMessage("Memasuki waktu Sholat Subuh");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_subuh + ":" + minute_subuh);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_subuh + ":" + minute_subuh);
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_SUBUH);
                Log.d("setAlarmSholat", "setAlarmSholat subuh");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_SUBUH);
                subuh.setActivated(true);
            } else {
                subuh.setActivated(false);
                tinyDB.remove("subuh");
                sqLite.deleteAlarm(SetAlarm.ALARM_SUBUH);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_SUBUH);
            }
            // Dhuhur, same steps again.
            if (tinyDB.getBoolean("dhuhur")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_DHUHUR);
                alarmModel.setAlarmCode(SetAlarm.ALARM_DHUHUR);
                alarmModel.setMessage("Memasuki waktu Sholat Dhuhur");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_dhuhur + ":" + minute_dhuhur);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_dhuhur + ":" + minute_dhuhur);
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_DHUHUR);
                Log.d("setAlarmSholat", "setAlarmSholat dhuhur");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_DHUHUR);
                dhuhur.setActivated(true);
            } else {
                dhuhur.setActivated(false);
                tinyDB.remove("dhuhur");
                sqLite.deleteAlarm(SetAlarm.ALARM_DHUHUR);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_DHUHUR);
            }
            // Ashar, same steps again.
            if (tinyDB.getBoolean("ashar")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_ASHAR);
                alarmModel.setAlarmCode(SetAlarm.ALARM_ASHAR);
                alarmModel.setMessage("Memasuki waktu Sholat Ashar");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_ashar + ":" + minute_ashar);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_ashar + ":" + minute_ashar);
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ASHAR);
                Log.d("setAlarmSholat", "setAlarmSholat ashar");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_ASHAR);
                ashar.setActivated(true);
            } else {
                ashar.setActivated(false);
                tinyDB.remove("ashar");
                sqLite.deleteAlarm(SetAlarm.ALARM_ASHAR);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ASHAR);
            }
            // Magrib, same steps again.
            if (tinyDB.getBoolean("magrib")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_MAGRIB);
                alarmModel.setAlarmCode(SetAlarm.ALARM_MAGRIB);
                alarmModel.setMessage("Memasuki waktu Sholat Magrib");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_magrib + ":" + minute_magrib);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_magrib + ":" + minute_magrib);
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_MAGRIB);
                Log.d("setAlarmSholat", "setAlarmSholat magrib");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_MAGRIB);
                magrib.setActivated(true);
            } else {
                magrib.setActivated(false);
                tinyDB.remove("magrib");
                sqLite.deleteAlarm(SetAlarm.ALARM_MAGRIB);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_MAGRIB);
            }
            // Isya, same steps again.
            if (tinyDB.getBoolean("isya")) {
                alarm = sqLite.getAlarm(SetAlarm.ALARM_ISYA);
                alarmModel.setAlarmCode(SetAlarm.ALARM_ISYA);
                alarmModel.setMessage("Memasuki waktu Sholat Isya");
                alarmModel.setMosque("");
                alarmModel.setTime(hour_isya + ":" + minute_isya);
                alarmModel.setRepeat("sholat");
                alarmModel.setDueDate(hour_isya + ":" + minute_isya);
                if (alarm == null) {
                    sqLite.addAlarm(alarmModel);
                } else {
                    sqLite.updateAlarm(alarmModel);
                }
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ISYA);
                Log.d("setAlarmSholat", "setAlarmSholat isya");
                setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_ISYA);
                isya.setActivated(true);
            } else {
                isya.setActivated(false);
                tinyDB.remove("isya");
                sqLite.deleteAlarm(SetAlarm.ALARM_ISYA);
                setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ISYA);
            }
        }

    }

    /**
     * Acts only when GetLocation reports it cannot get a location: it shows the settings alert and
     * checks back after 5000 ms. If the user cancelled the alert by then, the spinner is hidden
     * and failedLoadLocation runs; otherwise nothing more happens here, and any fix arrives
     * through finishGetLongLat.
     */
    public void dalamOnResume() {
        if (!getLocation.isGetLocation()) {
            getLocation.showSettingsAlert();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLocation.isCancel()) {
                        progress.setVisibility(View.GONE);
                        failedLoadLocation();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Coordinates are cached as strings with "0" meaning none, and both must be set to use the
     * cache: Longitude "106.8" with Latitude "0" falls through to dalamOnResume. With a cache,
     * is_cache makes update_time paint the times, GetJadwalSholat computes the schedule off the UI
     * thread, and GetAddress refreshes the address and computes it once more.
     */
    private void getCache() {
        if (!tinyDB.getString("Longitude").equals("0") && !tinyDB.getString("Latitude").equals("0")) {
            Log.i("Longitude", tinyDB.getString("Longitude"));
            Log.i("Latitude", tinyDB.getString("Latitude"));
            Log.i("Address", tinyDB.getString("Address"));
            is_cache = true;
            longitude = Double.parseDouble(tinyDB.getString("Longitude"));
            latitude = Double.parseDouble(tinyDB.getString("Latitude"));
            alamat = tinyDB.getString("Address");
            // A cached address of "0" means none was ever resolved, so the label keeps its current
            // text.
            if (!alamat.equals("0"))
                lokasi_bottom.setText(alamat);
            // New task objects each time, because an AsyncTask instance can be executed only once.
            getJadwalSholat = new GetJadwalSholat();
            getJadwalSholat.execute();
            getAddress = new GetAddress();
            getAddress.execute();
        } else {
            dalamOnResume();
        }
    }

    /**
     * Clears the screen only when no coordinates are cached; with a cache the schedule already
     * shown stays. The updates are posted to the UI thread so they work from any calling thread,
     * and any exception while posting is only logged.
     */
    private void failedLoadLocation() {
        if (tinyDB.getString("Longitude").equals("0") && tinyDB.getString("Latitude").equals("0")) {
            try {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            progress.setVisibility(View.GONE);
                            sholat.setText("");
                            waktu_sholat.setText("");
                            waktu_sampai_adzan.setText("");
                            waktu_dhuhur.setText("");
                            waktu_ashar.setText("");
                            waktu_magrib.setText("");
                            waktu_isya.setText("");
                            waktu_subuh.setText("");
                            waktu_imsak.setText("");
                            lokasi_bottom.setText("Lokasi tidak terdeteksi");
                            Toast.makeText(getActivity(), "Tidak dapat memuat lokasi!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("cancel", "cancel get location");
            }
        }
    }

    /**
     * Formats today as a two-digit day, the full month name in the device's default locale and a
     * four-digit year, separated by spaces.
     */
    public String getCurrentDate() {
        String date_format = "dd MMMM yyyy";
        Date current_date = Calendar.getInstance().getTime();
        SimpleDateFormat simple_date = new SimpleDateFormat(date_format, Locale.getDefault());
        String tanggal = simple_date.format(current_date).toString();
        return tanggal;
    }

    /**
     * Cancels both tasks and the location request; cancel(true) also keeps onPostExecute from
     * running, so no callback touches this fragment after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getAddress != null) {
            getAddress.cancel(true);
            Log.d("cancel location", "cancel location");
        }
        if (getJadwalSholat != null) {
            getJadwalSholat.cancel(true);
            Log.d("cancel location", "cancel location");
        }
        if (getLocation != null) getLocation.cancelRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the update_time chain, which otherwise keeps re-posting as long as the activity
        // exists, because its only guard is getActivity().
        my_handler.removeCallbacks(update_time);
        // The same cancellation as onDestroy happens here, so neither task's onPostExecute can
        // touch views that no longer exist.
        if (getAddress != null) {
            getAddress.cancel(true);
            Log.d("cancel location", "cancel location");
        }
        if (getJadwalSholat != null) {
            getJadwalSholat.cancel(true);
            Log.d("cancel location", "cancel location");
        }
        if (getLocation != null) getLocation.cancelRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
        // flurry
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
        // Ends the timed event that flurryInit started.
        FlurryAgent.endTimedEvent("JadwalSholat");
    }

    @Override
    public void finishGetLongLat(double longitude, double latitude, double altitude) {
        // A zero in either coordinate counts as failure, so (106.8, 0) goes to failedLoadLocation;
        // update_time blanks its labels only when both are zero.
        if (longitude == 0 || latitude == 0) {
            failedLoadLocation();
        } else {
            // The new fix is kept in fields only; this method does not write it to TinyDB.
            this.longitude = longitude;
            this.latitude = latitude;
            try {
                getAddress = new GetAddress();
                getAddress.execute();
                Log.d("Longitude baru", longitude + "");
                Log.d("Latitude baru", latitude + "");
            } catch (Exception e) {
                Log.d("error", e.getMessage() + "");
            }
        }
    }

    /**
     * Resolves an address for the current coordinates in the background, then computes the
     * schedule and fills every label in onPostExecute on the UI thread.
     */
    private class GetAddress extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // getAlamat signals failure with "error": an error with a cached address falls
                // back to the cache, an error without one gives "0", and a real address is cached
                // for later. A null result or any other exception also ends as "0".
                alamat = getLocation.getAlamat(longitude, latitude);
                if (alamat.equals("error")
                        && !tinyDB.getString("Address").equals("0")) {
                    alamat = tinyDB.getString("Address");
                } else if (alamat.equals("error")) {
                    alamat = "0";
                } else {
                    tinyDB.putString("Address", alamat);
                }
                Log.d("location", "berhasil" + longitude + ";" + latitude + ";" + alamat);
            } catch (Exception ex) {
                alamat = "0";
            }
            return alamat;
        }

        @Override
        protected void onPostExecute(String kota) {
            super.onPostExecute(kota);
            pDialog.dismiss();
            progress.setVisibility(View.GONE);
            // Unlocks the alarm buttons, and clearing is_cache stops update_time from repainting
            // from cache, since this method paints the labels itself.
            is_finish = true;
            is_cache = false;
            // The schedule is computed on the UI thread here; jadwal_sholat fills StaticVariable's
            // static fields, which are copied just below.
            StaticVariable.jadwal_sholat(longitude, latitude, altitude);
            hour_dhuhur = StaticVariable.hour_dhuhur;
            hour_ashar = StaticVariable.hour_ashar;
            hour_magrib = StaticVariable.hour_magrib;
            hour_isya = StaticVariable.hour_isya;
            hour_subuh = StaticVariable.hour_subuh;
            minute_dhuhur = StaticVariable.minute_dhuhur;
            minute_ashar = StaticVariable.minute_ashar;
            minute_magrib = StaticVariable.minute_magrib;
            minute_isya = StaticVariable.minute_isya;
            minute_subuh = StaticVariable.minute_subuh;
            second_dhuhur = StaticVariable.second_dhuhur;
            second_ashar = StaticVariable.second_ashar;
            second_magrib = StaticVariable.second_magrib;
            second_isya = StaticVariable.second_isya;
            second_subuh = StaticVariable.second_subuh;
            hour_imsak = StaticVariable.hour_imsak;
            minute_imsak = StaticVariable.minute_imsak;
            second_imsak = StaticVariable.second_imsak;

            // Runs after the copy so stored alarms get the times for the current coordinates.
            isAlarmSet();
            // Removing before posting keeps at most one update_time chain alive even when both
            // tasks finish.
            my_handler.removeCallbacks(update_time);
            my_handler.postDelayed(update_time, 0);

            waktu_dhuhur.setText(hour_dhuhur + ":" + minute_dhuhur);
            waktu_ashar.setText(hour_ashar + ":" + minute_ashar);
            waktu_magrib.setText(hour_magrib + ":" + minute_magrib);
            waktu_isya.setText(hour_isya + ":" + minute_isya);
            waktu_subuh.setText(hour_subuh + ":" + minute_subuh);
            waktu_imsak.setText(hour_imsak + ":" + minute_imsak);

            // "0" from doInBackground means no address could be found or recalled.
            if (alamat.equals("0")) {
                lokasi_bottom.setText("Lokasi tidak terdeteksi");
            } else {
                lokasi_bottom.setText(alamat);
            }
        }
    }

    /**
     * Computes the schedule in the background, then copies it, syncs alarms and restarts the
     * countdown just as GetAddress does. It neither sets is_finish nor paints the six time labels;
     * on the cached path update_time does both while is_cache is true.
     */
    public class GetJadwalSholat extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StaticVariable.jadwal_sholat(longitude, latitude, altitude);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hour_dhuhur = StaticVariable.hour_dhuhur;
            hour_ashar = StaticVariable.hour_ashar;
            hour_magrib = StaticVariable.hour_magrib;
            hour_isya = StaticVariable.hour_isya;
            hour_subuh = StaticVariable.hour_subuh;
            minute_dhuhur = StaticVariable.minute_dhuhur;
            minute_ashar = StaticVariable.minute_ashar;
            minute_magrib = StaticVariable.minute_magrib;
            minute_isya = StaticVariable.minute_isya;
            minute_subuh = StaticVariable.minute_subuh;
            second_dhuhur = StaticVariable.second_dhuhur;
            second_ashar = StaticVariable.second_ashar;
            second_magrib = StaticVariable.second_magrib;
            second_isya = StaticVariable.second_isya;
            second_subuh = StaticVariable.second_subuh;
            hour_imsak = StaticVariable.hour_imsak;
            minute_imsak = StaticVariable.minute_imsak;
            second_imsak = StaticVariable.second_imsak;

            isAlarmSet();
            my_handler.removeCallbacks(update_time);
            my_handler.postDelayed(update_time, 0);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Re-posts itself with zero delay, so it runs again on every pass of the main loop while the
     * fragment is attached. The chain stops once getActivity() returns null or the view is
     * destroyed. Each run
     * recomputes the next prayer and the countdown through StaticVariable, then copies the results
     * into fields.
     */
    private Runnable update_time = new Runnable() {

        // With no location (both coordinates 0) the three countdown labels are blanked. Otherwise
        // they show the next prayer's name, its time and the remaining time as jam:menit:detik
        // from StaticVariable. While is_cache is true, each run also repaints the six times and
        // the cached address and sets is_finish, so on the cached path the alarm buttons unlock on
        // the first run.
        public void run() {
            if (getActivity() != null) {
                StaticVariable.waktu_adzan(getActivity());
                jam_adzan = StaticVariable.jam_adzan;
                menit_adzan = StaticVariable.menit_adzan;
                detik_adzan = StaticVariable.detik_adzan;
                nama_sholat = StaticVariable.nama_sholat;
                jam_sholat = StaticVariable.jam_sholat;

                my_handler.postDelayed(this, 0);
                if (longitude == 0 && latitude == 0) {
                    sholat.setText("");
                    waktu_sholat.setText("");
                    waktu_sampai_adzan.setText("");
                } else {
                    sholat.setText(nama_sholat);
                    waktu_sholat.setText(jam_sholat);
                    waktu_sampai_adzan.setText(jam_adzan + ":" + menit_adzan + ":" + detik_adzan);
                    if (is_cache) {
                        is_finish = true;
                        if (!tinyDB.getString("Address").equals("0"))
                            lokasi_bottom.setText(tinyDB.getString("Address"));
                        waktu_dhuhur.setText(hour_dhuhur + ":" + minute_dhuhur);
                        waktu_ashar.setText(hour_ashar + ":" + minute_ashar);
                        waktu_magrib.setText(hour_magrib + ":" + minute_magrib);
                        waktu_isya.setText(hour_isya + ":" + minute_isya);
                        waktu_subuh.setText(hour_subuh + ":" + minute_subuh);
                        waktu_imsak.setText(hour_imsak + ":" + minute_imsak);
                    }

                }
            }
        }
    };

    /**
     * Shows a cancelable dialog naming the source of the schedule calculation; both OK and cancel
     * simply dismiss it.
     */
    private void showInformation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sumber Perhitungan Jadwal Sholat");
        builder.setMessage("http://www.eramuslim.com/peradaban/ilmu-hisab/cara-menghitung-waktu-shalat.htm");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == menu.getId()) {
            // Opens the host activity's side drawer on its mLinearLayout panel.
            menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
        } else if (v.getId() == informasi.getId()) {
            showInformation();
        } else if (v.getId() == imsak.getId()) {
            // Until a schedule has loaded, the hour_/minute_ fields are null, so the tap does
            // nothing.
            if (is_finish) {
                // The button's activated state, set by isAlarmSet or by earlier taps, decides
                // whether this tap removes or adds the alarm.
                if (imsak.isActivated()) {
                    // hapus alarm
                    imsak.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_IMSAK);
                    // Writing false here, rather than removing the key, still reads as off; the
                    // next isAlarmSet removes the key.
                    tinyDB.putBoolean("imsak", false);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_IMSAK);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Imsak", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm imsak", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_IMSAK);
                    alarmModel.setMessage("Memasuki waktu Imsak");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_imsak + ":" + minute_imsak);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_imsak + ":" + minute_imsak);
                    sqLite.addAlarm(alarmModel);
                    imsak.setActivated(true);
                    // Sets a general flag that some prayer alarm was turned on; nothing in this
                    // class sets it back to false.
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_IMSAK);
                    tinyDB.putBoolean("imsak", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Imsak", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm imsak", "On");
                }
            }
        } else if (v.getId() == subuh.getId()) {
            // Subuh toggles the same way as Imsak, with its own code, message, time and TinyDB
            // key.
            if (is_finish) {
                if (subuh.isActivated()) {
                    // hapus alarm
                    subuh.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_SUBUH);
                    tinyDB.putBoolean("subuh", false);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_SUBUH);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Sholat Subuh", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm subuh", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_SUBUH);
                    alarmModel.setMessage("Memasuki waktu Sholat Subuh");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_subuh + ":" + minute_subuh);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_subuh + ":" + minute_subuh);
                    sqLite.addAlarm(alarmModel);
                    subuh.setActivated(true);
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_SUBUH);
                    tinyDB.putBoolean("subuh", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Sholat Subuh", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm subuh", "On");
                }
            }
        } else if (v.getId() == dhuhur.getId()) {
            // Dhuhur toggles the same way; here the alarm is cancelled before the flag is written.
            if (is_finish) {
                if (dhuhur.isActivated()) {
                    // hapus alarm
                    dhuhur.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_DHUHUR);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_DHUHUR);
                    tinyDB.putBoolean("dhuhur", false);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Sholat Dhuhur", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm dhuhur", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_DHUHUR);
                    alarmModel.setMessage("Memasuki waktu Sholat Dhuhur");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_dhuhur + ":" + minute_dhuhur);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_dhuhur + ":" + minute_dhuhur);
                    sqLite.addAlarm(alarmModel);
                    dhuhur.setActivated(true);
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_DHUHUR);
                    tinyDB.putBoolean("dhuhur", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Sholat Dhuhur", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm dhuhur", "On");
                }
            }
        } else if (v.getId() == ashar.getId()) {
            // Ashar toggles the same way as Dhuhur.
            if (is_finish) {
                if (ashar.isActivated()) {
                    // hapus alarm
                    ashar.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_ASHAR);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ASHAR);
                    tinyDB.putBoolean("ashar", false);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Sholat Ashar", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm ashar", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_ASHAR);
                    alarmModel.setMessage("Memasuki waktu Sholat Ashar");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_ashar + ":" + minute_ashar);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_ashar + ":" + minute_ashar);
                    sqLite.addAlarm(alarmModel);
                    ashar.setActivated(true);
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_ASHAR);
                    tinyDB.putBoolean("ashar", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Sholat Ashar", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm ashar", "On");
                }
            }
        } else if (v.getId() == magrib.getId()) {
            // Magrib toggles the same way as Dhuhur.
            if (is_finish) {
                if (magrib.isActivated()) {
                    // hapus alarm
                    magrib.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_MAGRIB);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_MAGRIB);
                    tinyDB.putBoolean("magrib", false);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Sholat Magrib", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm magrib", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_MAGRIB);
                    alarmModel.setMessage("Memasuki waktu Sholat Magrib");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_magrib + ":" + minute_magrib);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_magrib + ":" + minute_magrib);
                    sqLite.addAlarm(alarmModel);
                    magrib.setActivated(true);
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_MAGRIB);
                    tinyDB.putBoolean("magrib", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Sholat Magrib", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm magrib", "On");
                }
            }
        } else if (v.getId() == isya.getId()) {
            // Isya toggles the same way as Dhuhur.
            if (is_finish) {
                if (isya.isActivated()) {
                    // hapus alarm
                    isya.setActivated(false);
                    sqLite.deleteAlarm(SetAlarm.ALARM_ISYA);
                    setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_ISYA);
                    tinyDB.putBoolean("isya", false);
                    Toast.makeText(getActivity(), "Berhasil menghapus alarm Sholat Isya", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm isya", "Off");
                } else {
                    // set alarm
                    alarmModel.setAlarmCode(SetAlarm.ALARM_ISYA);
                    alarmModel.setMessage("Memasuki waktu Sholat Isya");
                    alarmModel.setMosque("");
                    alarmModel.setTime(hour_isya + ":" + minute_isya);
                    alarmModel.setRepeat("sholat");
                    alarmModel.setDueDate(hour_isya + ":" + minute_isya);
                    sqLite.addAlarm(alarmModel);
                    isya.setActivated(true);
                    tinyDB.putBoolean("is_alarm_sholat", true);
                    setAlarm.SetAlarmSholat(getActivity(), SetAlarm.ALARM_ISYA);
                    tinyDB.putBoolean("isya", true);
                    Toast.makeText(getActivity(), "Berhasil memasang alarm Sholat Isya", Toast.LENGTH_SHORT).show();
                    Log.d("Alarm isya", "On");
                }
            }
        } else if (v.getId() == button_lokasi.getId()) {
            // Shows the spinner, binds a new GetLocation to this fragment, and reuses
            // dalamOnResume; a fix comes back through finishGetLongLat, which hides the spinner
            // through GetAddress or failedLoadLocation.
            progress.setVisibility(View.VISIBLE);
            getLocation = new GetLocation(getActivity(), this);
            dalamOnResume();
        }
    }

    // flurry
    private void flurryInit() {
        // Initialises Flurry, counts a page view and starts "JadwalSholat" as a timed event, since
        // the second argument is true.
        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");

        FlurryAgent.onPageView();
        FlurryAgent.logEvent("JadwalSholat", true);
    }

}
