/*
 * Shows a qibla arrow that turns with the device. Accelerometer and magnetometer readings are
 * combined into a heading, and the arrow image is rotated so that it points along the bearing from
 * the user's coordinates to fixed Kaaba coordinates. On each resume the fragment registers both
 * sensors and checks TinyDB for saved coordinates. If saved coordinates exist, GetAddress
 * recomputes the bearing and address on a worker thread. If not, GetLocation is asked for a fix
 * and reports back through finishGetLongLat. The fields alamat and qiblat are shared: GetAddress
 * writes them, and onSensorChanged reads qiblat on every sensor reading.
 */
package com.valdedex.masjidku.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.location.GetLocation;
import com.flurry.android.FlurryAgent;

public class KiblatFragment extends Fragment implements SensorEventListener, GetLocation.OnFinishGetLongLat {
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    private ImageView mQibla;
    /**
     * Latest readings from each sensor, with flags that stay false until that sensor has reported,
     * so no orientation is computed from an all-zero vector.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    /**
     * mR holds the 3x3 rotation matrix; mOrientation receives azimuth, pitch and roll in radians.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Angles where the last animations ended, used as the start of the next rotation so the image
     * continues from its current pose.
     */
    private float mCurrentDegree = 0f;
    private float mCurrentQiblaDegree = 0f;

    /**
     * A zero in longitude, latitude or qiblat is treated throughout as "not known yet".
     */
    double longitude = 0;
    double latitude = 0;
    double qiblat = 0;
    Geocoder geocoder;
    StringBuilder result;
    GetAddress getAddress;
    String alamat;

    ProgressDialog pDialog;
    GetLocation getLocation;
    MenuSampingActivity menuSampingFragActivity;

    ProgressBar progress;
    TextView lokasi_anda;
    LinearLayout temukan_lokasi;

    //widget
    ImageView menu;
    TextView header_judul;

    FrameLayout frame_layout;

    //untuk ganti font

    Typeface typeface;

    TinyDB tinyDB;
    boolean is_finish, is_cache;



    /**
     * Logs a page view and starts the timed "Kiblat" event, which onStop ends.
     */
    private void flurryInit() {
        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("Kiblat", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kiblat, container, false);

        flurryInit();

        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mQibla = (ImageView) rootView.findViewById(R.id.kiblat_arrow);

        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        frame_layout = (FrameLayout) rootView.findViewById(R.id.frame_compass);

        //widget
        header_judul = (TextView) rootView.findViewById(R.id.header_judul);

        //manage font
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);

        getAddress = new GetAddress();
        pDialog = new ProgressDialog(getActivity());

        tinyDB = new TinyDB(getActivity());

        //untuk tanda posisi menu sekarang Kiblat
        tinyDB.remove("posisi");
        // Records the current menu as "kiblat" so other screens reading "posisi" know where the
        // user is.
        tinyDB.putString("posisi", "kiblat");
        lokasi_anda = (TextView) rootView.findViewById(R.id.lokasi_anda);
        temukan_lokasi = (LinearLayout) rootView.findViewById(R.id.button_lokasi);
        temukan_lokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner and binds a fresh GetLocation to this fragment, then prompts
                // for location settings if no fix can be taken.
                progress.setVisibility(View.VISIBLE);

                getLocation = new GetLocation(getActivity(), KiblatFragment.this);
                dalamOnResume();
            }
        });

        // The host activity must be a MenuSampingActivity, or this cast throws ClassCastException.
        menuSampingFragActivity = (MenuSampingActivity) getActivity();

        //widget
        menu = (ImageView) rootView.findViewById(R.id.image_drawer);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the host as not showing its home screen while this fragment is visible.
        menuSampingFragActivity.isHome = false;

        // for the system's orientation sensor registered listeners
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);

        // A new GetLocation is created on every resume, so getCache and the button always use one
        // bound to the current activity.
        getLocation = new GetLocation(getActivity(), this);
        getCache();
    }

    /**
     * When location is unavailable, shows the settings prompt and, 5000 ms later, checks whether
     * the user cancelled it; only then does it hide the spinner and report failure.
     */
    public void dalamOnResume() {
        if (!getLocation.isGetLocation()) {
            getLocation.showSettingsAlert();

            // A Handler built here uses the main thread's looper, so the delayed runnable may
            // touch views directly.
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

    private void getCache() {
        // "0" is the sentinel for an unset value. With saved coordinates, the saved address and
        // bearing are shown at once, and GetAddress then refreshes both from those coordinates
        // without requesting a new fix.
        if (!tinyDB.getString("Longitude").equals("0") && !tinyDB.getString("Latitude").equals("0")) {

            Log.i("Longitude", tinyDB.getString("Longitude"));
            Log.i("Latitude", tinyDB.getString("Latitude"));
            Log.i("locality", tinyDB.getString("Address"));

            is_cache = true;
            longitude = Double.parseDouble(tinyDB.getString("Longitude"));
            latitude = Double.parseDouble(tinyDB.getString("Latitude"));
            alamat = tinyDB.getString("Address");
            if (!alamat.equals("0")) {
                lokasi_anda.setText(alamat);
            }
            qiblat = tinyDB.getDouble("Qiblat");
            if (qiblat != 0) {
                mQibla.setVisibility(View.VISIBLE);
            }
            getAddress = new GetAddress();
            getAddress.execute();
        } else {
            dalamOnResume();
        }
    }

    private void failedLoadLocation() {
        // Failure is reported only when nothing is saved. With saved coordinates, the previous
        // arrow and label stay. The view updates go through runOnUiThread, so callers on any
        // thread can use this, and the null check skips them once the fragment is detached.
        if (tinyDB.getString("Longitude").equals("0") && tinyDB.getString("Latitude").equals("0")) {
            try {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            progress.setVisibility(View.GONE);
                            mQibla.setVisibility(View.GONE);
                            lokasi_anda.setText("Lokasi tidak terdeteksi");
                            Toast.makeText(getActivity(), "Tidak dapat memuat lokasi!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("cancel", "cancel get location");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // to stop the listener and save battery
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == mAccelerometer) {
            // The values are copied because the system may reuse the SensorEvent object and its
            // array after this call returns.
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }

        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);

            // The azimuth is in radians within -π..π, measured from magnetic north.
            float azimuthInRadians = mOrientation[0];

            // Normalises to 0..360, for example -90° (west) gives (-90 + 360) % 360 = 270.
            float azimuthInDegress = (float) (Math.toDegrees(azimuthInRadians) + 360) % 360;
            RotateAnimation ra = new RotateAnimation(
                    mCurrentDegree,
                    -azimuthInDegress,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(5000);
            ra.setFillAfter(true);

            mCurrentDegree = -azimuthInDegress;


            // The arrow angle is the bearing minus the heading. With qiblat 295 and an azimuth of
            // 270, the result is -(270 - 295) = 25, so the arrow turns 25° clockwise from the top
            // of the screen.
            float degree = -(azimuthInDegress - (float) qiblat);

            RotateAnimation rotate_qibla = new RotateAnimation(mCurrentQiblaDegree, degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Each new reading restarts a 5000 ms linear turn from the previous target. fillAfter
            // keeps the arrow at its end angle between readings.
            rotate_qibla.setDuration(5000);
            rotate_qibla.setFillAfter(true);
            rotate_qibla.setFillEnabled(true);
            rotate_qibla.setInterpolator(new LinearInterpolator());

            mQibla.startAnimation(rotate_qibla);
            mCurrentQiblaDegree = degree;
            float r = (float) qiblat;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("accuracy", String.valueOf(accuracy));
    }

    /**
     * Initial great-circle bearing from the given point to the Kaaba, in degrees clockwise from
     * true north. It uses atan2(sin Δλ, cos φ·tan φK − sin φ·cos Δλ), where 2·x·π/360 converts
     * degrees to radians. For example, at latitude 0 and longitude 39.826 the difference Δλ is 0,
     * so atan2(0, tan 21.42°) = 0, which is due north.
     */
    private double QiblaCount(double lngMasjid, double latMasjid) {
        double lngKabah = 39.82616111;
        double latKabah = 21.42250833;

        double LKLM = lngKabah - lngMasjid;

        double sinLKLM = Math.sin((2 * LKLM * Math.PI) / (360));
        double cosLKLM = Math.cos((2 * LKLM * Math.PI) / (360));

        double sinRadLintangAsal = Math.sin((2 * latMasjid * Math.PI) / (360));
        double cosRadLintangAsal = Math.cos((2 * latMasjid * Math.PI) / (360));
        double tanRadLintangKabah = Math.tan((2 * latKabah * Math.PI) / (360));


        double denQibla = (cosRadLintangAsal * tanRadLintangKabah) - (sinRadLintangAsal * cosLKLM);
        double Qibla = (Math.atan2(sinLKLM, denQibla)) * 180 / Math.PI;

        // atan2 returns -180..180, so negatives wrap into 0..360, for example -45 becomes 315.
        if (Qibla < 0) {
            Qibla = Qibla + 360;
        }

        return Qibla;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the background lookup and the pending location request so neither reports into a
        // destroyed fragment. The same steps in onDestroyView cover a view torn down while the
        // fragment is kept.
        if (getAddress != null) {
            getAddress.cancel(true);
            Log.d("cancel location", "cancel location");
        }

        if (getLocation != null) {
            getLocation.cancelRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getAddress != null) {
            getAddress.cancel(true);
            Log.d("cancel location", "cancel location");
        }

        if (getLocation != null) {
            getLocation.cancelRequest();
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session; onStop ends it, so each start/stop pair brackets one
        // visible period.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.endTimedEvent("Kiblat");
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void finishGetLongLat(double longitude, double latitude, double altitude) {
        // A zero in either coordinate is treated as a failed fix. Otherwise the new coordinates
        // replace the fields, and a fresh GetAddress is started, because an AsyncTask instance can
        // run only once.
        if (longitude != 0 && latitude != 0) {
            is_finish = true;
            this.longitude = longitude;
            this.latitude = latitude;

            Log.d("is_finish long lat", String.valueOf(is_finish));
            Log.d("longitude - latitude", longitude + " - " + latitude);
            try {
                getAddress = new GetAddress();
                getAddress.execute();
                Log.d("Longitude baru", String.valueOf(longitude));
                Log.d("Latitude baru", String.valueOf(latitude));


            } catch (Exception e) {
                Log.d("error", String.valueOf(e.getMessage()));
            }

        } else {
            failedLoadLocation();
        }
    }

    /**
     * Runs the address lookup and bearing calculation off the main thread, then updates the label
     * and arrow in onPostExecute.
     */
    private class GetAddress extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // Reads the shared coordinate fields set by getCache or finishGetLongLat before
                // this task was started.
                alamat = getLocation.getAlamat(longitude, latitude);
                qiblat = QiblaCount(longitude, latitude);
                Log.d("qiblat", String.valueOf(qiblat));

                // getAlamat returns "error" on failure. In that case the saved address is used if
                // there is one, otherwise the "0" sentinel; a successful lookup replaces the saved
                // address. The bearing is saved in every case that reaches this point.
                if (alamat.equals("error") && !tinyDB.getString("Address").equals("0")) {
                    alamat = tinyDB.getString("Address");
                } else if (alamat.equals("error")) {
                    alamat = "0";
                } else {
                    tinyDB.putString("Address", alamat);
                }


                tinyDB.putDouble("Qiblat", qiblat);

                Log.d("location", "berhasil" + longitude + ";" + latitude + ";" + alamat + ";" + qiblat);
            } catch (Exception e) {
                // On any exception the address becomes "0", while qiblat keeps whatever value was
                // set before the failure.
                alamat = "0";
            }

            return alamat;
        }

        @Override
        protected void onPostExecute(String alamat) {
            super.onPostExecute(alamat);

            is_cache = false;
            pDialog.dismiss();
            progress.setVisibility(View.GONE);
            try {
                // There are three outcomes. A bearing without an address shows the arrow with a
                // "not detected" label. A bearing with an address shows both. A zero bearing hides
                // the arrow.
                if (alamat.equals("0") && qiblat != 0) {
                    lokasi_anda.setText("Lokasi tidak terdeteksi");
                    mQibla.setVisibility(View.VISIBLE);
                } else if (!alamat.equals("0") && qiblat != 0){
                    mQibla.setVisibility(View.VISIBLE);
                    lokasi_anda.setText(alamat);
                } else {
                    lokasi_anda.setText("Lokasi tidak terdeteksi");
                    mQibla.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d("message", e.getMessage());
            }
        }
    }
}
