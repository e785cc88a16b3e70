package com.valdedex.masjidku;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valdedex.masjidku.alarm.AlarmReciever;
import com.valdedex.masjidku.alarm.JadwalSholatReciever;
import com.valdedex.masjidku.alarm.JadwalSholatService;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.fragment.JadwalSholatFragment;
import com.valdedex.masjidku.fragment.TentangFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J20-J24: prayer times and adzan alarms, qibla, notifications and push, settings, about. */
public class PrayerNotificationsSettingsTest extends AppTestBase {

    private static final double JAKARTA_LAT = -6.1754, JAKARTA_LNG = 106.8272;
    private static final double MEDAN_LAT = 3.5952, MEDAN_LNG = 98.6722;

    private TimeZone zone;
    private MenuSampingActivity shell;

    @Before
    public void jakartaTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        shadowOf(locationManager()).setLocationEnabled(false);
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void prayerTimesFollowThePositionWithAlarmsAndTheDailyRefresh() throws Exception {
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        place(JAKARTA_LAT, JAKARTA_LNG);
        JadwalSholatFragment screen = open(R.id.linear_jadwal_sholat, JadwalSholatFragment.class);
        until("the prayer times", () -> text(screen, R.id.jam_subuh).contains(":"));
        assertTimes(screen, JAKARTA_LAT, JAKARTA_LNG);
        assertTrue(text(screen, R.id.waktu_sampai_adzan).matches("\\d\\d:\\d\\d:\\d\\d"));

        // another position through the app's own "your location" button: times move with it
        place(MEDAN_LAT, MEDAN_LNG);
        click(shell, R.id.button_lokasi_anda);
        until("the times for Medan", () -> minutes(text(screen, R.id.jam_dhuhur)) > 12 * 60 + 10);
        assertTimes(screen, MEDAN_LAT, MEDAN_LNG);

        // alarms for Subuh and Magrib on, then Subuh off again
        click(shell, R.id.button_subuh);
        click(shell, R.id.button_magrib);
        assertEquals("Berhasil memasang alarm Sholat Magrib", ShadowToast.getTextOfLatestToast());
        SQLite db = SQLite.getInstance(app());
        for (int code : new int[]{SetAlarm.ALARM_SUBUH, SetAlarm.ALARM_MAGRIB}) {
            ScheduledAlarm alarm = alarmFor(AlarmReciever.class, code);
            assertNotNull("alarm " + code, alarm);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            String shown = text(screen, code == SetAlarm.ALARM_SUBUH ? R.id.jam_subuh : R.id.jam_magrib);
            assertEquals(shown, new SimpleDateFormat("HH:mm", Locale.US).format(new Date(alarm.triggerAtTime)));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis()
                    && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            assertEquals("sholat", db.getAlarm(code).getRepeat());
        }
        click(shell, R.id.button_subuh);
        assertEquals("Berhasil menghapus alarm Sholat Subuh", ShadowToast.getTextOfLatestToast());
        assertNull(db.getAlarm(SetAlarm.ALARM_SUBUH));
        assertNull(alarmFor(AlarmReciever.class, SetAlarm.ALARM_SUBUH));

        // the adzan: AlarmManager fires the Magrib alarm
        ScheduledAlarm magrib = alarmFor(AlarmReciever.class, SetAlarm.ALARM_MAGRIB);
        magrib.operation.send();
        until("the adzan notification", () -> notifications().getNotification(SetAlarm.ALARM_MAGRIB) != null);
        Notification adzan = notifications().getNotification(SetAlarm.ALARM_MAGRIB);
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.adzan), adzan.sound);
        assertEquals("Memasuki waktu Sholat Magrib  " + text(screen, R.id.jam_magrib),
                adzan.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the daily refresh at 00:01 recomputes the stored alarm times for the device's position
        open(R.id.linear_tentang, TentangFragment.class);
        place(JAKARTA_LAT, JAKARTA_LNG);
        ScheduledAlarm refresh = alarmFor(JadwalSholatReciever.class, 1);
        assertNotNull(refresh);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(refresh.triggerAtTime);
        assertEquals("00:01", new SimpleDateFormat("HH:mm", Locale.US).format(at.getTime()));
        refresh.operation.send();
        until("the refresh service to start", () -> startedService(JadwalSholatService.class) != null);
        Robolectric.buildService(JadwalSholatService.class, startedService(JadwalSholatService.class)).create().startCommand(0, 1);
        String jakartaMagrib = hhmm(reference(JAKARTA_LAT, JAKARTA_LNG)[3]);
        until("the Magrib alarm at Jakarta's time", () -> near(db.getAlarm(SetAlarm.ALARM_MAGRIB).getTime(), jakartaMagrib));
    }

    // ------------------------------------------------------------------ helpers

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's network position. */
    private static void place(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Taps a drawer row of the main shell and waits for the screen it opens. */
    private <T extends Fragment> T open(int row, Class<T> type) {
        click(shell, row);
        until("the screen " + type.getSimpleName(), () -> {
            Fragment f = shell.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return type.isInstance(f) && f.isResumed();
        });
        return type.cast(shell.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    /** The five times shown match today's sun at the position within 3 minutes; imsak is 10 before subuh. */
    private static void assertTimes(Fragment screen, double lat, double lng) {
        double[] sun = reference(lat, lng);
        int[] rows = {R.id.jam_subuh, R.id.jam_dhuhur, R.id.jam_ashar, R.id.jam_magrib, R.id.jam_isya};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(text(screen, rows[i]) + " vs " + hhmm(sun[i]), near(text(screen, rows[i]), hhmm(sun[i])));
        }
        assertEquals(minutes(text(screen, R.id.jam_subuh)) - 10, minutes(text(screen, R.id.jam_imsak)));
    }

    /**
     * Today's fajr (19.5 degrees below the horizon), dhuhr, asr (shadow one length), maghrib (sunset
     * seen from 50 m) and isha (19 degrees) in hours of UTC+7, from the NOAA approximations.
     */
    private static double[] reference(double lat, double lng) {
        double g = 2 * Math.PI / 365 * (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        double eq = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double d = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double p = Math.toRadians(lat), noon = 12 + 7 - lng / 15 - eq / 60;
        double asr = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(p - d)))));
        double[] altitudes = {-19.5, 0, asr, -0.8333 - 0.0347 * Math.sqrt(50), -19};
        double[] times = new double[5];
        for (int i = 0; i < 5; i++) {
            double cos = (Math.sin(Math.toRadians(altitudes[i])) - Math.sin(p) * Math.sin(d)) / (Math.cos(p) * Math.cos(d));
            times[i] = i == 1 ? noon : noon + (i == 0 ? -1 : 1) * Math.toDegrees(Math.acos(cos)) / 15;
        }
        return times;
    }

    private static String hhmm(double hours) {
        return String.format(Locale.US, "%02d:%02d", (int) hours, (int) (hours * 60 % 60));
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static boolean near(String a, String b) {
        return Math.abs(minutes(a) - minutes(b)) <= 3;
    }

    /** The alarm AlarmManager holds for a receiver under a request code, or null. */
    private static ScheduledAlarm alarmFor(Class<?> receiver, int code) {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (shadowOf(alarm.operation).getRequestCode() == code
                    && receiver.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private Intent started;

    /** The last start of a service of the type the app asked for, or null. */
    private Intent startedService(Class<?> type) {
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) started = next;
        }
        return started != null && type.getName().equals(started.getComponent().getClassName()) ? started : null;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's due tasks one at a time: the prayer screens repost a countdown with
     * no delay, so the looper never goes idle while they show.
     */
    private static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                pump(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
