/*
 * Tests, with Robolectric, the prayer-time screen and its adzan alarms, the daily refresh, the
 * qibla needle, the notification list, push handling, settings and the about screen. Before each
 * test the default zone is pinned to Asia/Jakarta, location is switched off and the push service's
 * static count and messages are reset; after it the zone is restored. `place` sets the network
 * position that the screens read, `open` taps a drawer row and waits for the fragment to resume,
 * and `reference` computes solar prayer times independently, so the app's times can be checked
 * within three minutes. `alarmFor` and `startedService` read the platform shadows. `push`
 * broadcasts a GCM intent, then runs the service it asked for by hand. `member` creates followers
 * by posting forms to the server over HTTP.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdedex.masjidku.alarm.AlarmReciever;
import com.valdedex.masjidku.alarm.JadwalSholatReciever;
import com.valdedex.masjidku.alarm.JadwalSholatService;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.JadwalSholatFragment;
import com.valdedex.masjidku.fragment.KiblatFragment;
import com.valdedex.masjidku.fragment.NotifikasiFragment;
import com.valdedex.masjidku.fragment.SettingFragment;
import com.valdedex.masjidku.fragment.TentangFragment;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.pushnotification.GCMNotificationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J24: prayer times and adzan alarms, qibla, notifications and push, settings, about. */
public class PrayerNotificationsSettingsTest extends AppTestBase {

    /**
     * Positions in degrees; they are used both to place the device and to compute the reference
     * times.
     */
    private static final double JAKARTA_LAT = -6.1754, JAKARTA_LNG = 106.8272;
    private static final double MEDAN_LAT = 3.5952, MEDAN_LNG = 98.6722;

    /**
     * The default zone from before the test, so that `restoreZone` can put it back.
     */
    private TimeZone zone;
    private MenuSampingActivity shell;
    /**
     * The last service intent kept by `startedService`; it is used to build that service by hand.
     */
    private Intent started;

    @Before
    public void phoneInJakarta() {
        zone = TimeZone.getDefault();
        // Asia/Jakarta is UTC+7, the same offset `reference` adds, so shown times and reference
        // times share one clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        // Location starts off; tests that need a position turn it on through `place`.
        shadowOf(locationManager()).setLocationEnabled(false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // a new process for each test: no push message counted yet
        GCMNotificationIntentService.count = 0;
        // The service keeps its count and messages in static fields, which would otherwise carry
        // over between tests.
        GCMNotificationIntentService.messages = new ArrayList<>();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void prayerTimesFollowThePositionWithAlarmsAdzanAndDailyRefresh() throws Exception {
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        place(JAKARTA_LAT, JAKARTA_LNG);
        JadwalSholatFragment screen = open(R.id.linear_jadwal_sholat, JadwalSholatFragment.class);
        // The times are filled once the Subuh field holds a colon; until then it is empty.
        stepUntil("the prayer times", () -> text(screen, R.id.jam_subuh).contains(":"));
        assertTimes(screen, JAKARTA_LAT, JAKARTA_LNG);
        // The countdown to the next adzan is shown as HH:mm:ss.
        assertTrue(text(screen, R.id.waktu_sampai_adzan).matches("\\d\\d:\\d\\d:\\d\\d"));

        // moved to Medan, the "your location" button: the times move with the position
        String jakartaDhuhur = text(screen, R.id.jam_dhuhur);
        // The Jakarta Dhuhur time was recorded first, so the wait can tell when the Medan times
        // replace it.
        place(MEDAN_LAT, MEDAN_LNG);
        click(shell, R.id.button_lokasi_anda);
        stepUntil("the times for Medan", () -> !text(screen, R.id.jam_dhuhur).equals(jakartaDhuhur));
        assertTimes(screen, MEDAN_LAT, MEDAN_LNG);

        // Subuh and Magrib alarms on, daily at the times shown; Subuh off again
        click(shell, R.id.button_subuh);
        // The first click on each of Subuh and Magrib sets an alarm; a second click on Subuh
        // removes it again.
        click(shell, R.id.button_magrib);
        assertEquals("Berhasil memasang alarm Sholat Magrib", ShadowToast.getTextOfLatestToast());
        SQLite db = SQLite.getInstance(app());
        for (int code : new int[]{SetAlarm.ALARM_SUBUH, SetAlarm.ALARM_MAGRIB}) {
            ScheduledAlarm alarm = alarmFor(AlarmReciever.class, code);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // SimpleDateFormat uses the default zone, which is Jakarta, so the trigger time
            // formats to the time shown.
            assertEquals(text(screen, code == SetAlarm.ALARM_SUBUH ? R.id.jam_subuh : R.id.jam_magrib), new SimpleDateFormat("HH:mm", Locale.US).format(alarm.triggerAtTime));
            // Each alarm is set for its next occurrence, at most one day ahead.
            assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);
            assertEquals("sholat", db.getAlarm(code).getRepeat());
        }
        // Clicking Subuh again removes both its database row and its scheduled alarm.
        click(shell, R.id.button_subuh);
        assertEquals("Berhasil menghapus alarm Sholat Subuh", ShadowToast.getTextOfLatestToast());
        assertNull(db.getAlarm(SetAlarm.ALARM_SUBUH));
        assertNull(alarmFor(AlarmReciever.class, SetAlarm.ALARM_SUBUH));

        // AlarmManager fires the Magrib alarm: the adzan notification with its sound
        alarmFor(AlarmReciever.class, SetAlarm.ALARM_MAGRIB).operation.send();
        // Sending the held PendingIntent stands in for AlarmManager firing the Magrib alarm.
        stepUntil("the adzan", () -> notifications().getNotification(SetAlarm.ALARM_MAGRIB) != null);
        Notification adzan = notifications().getNotification(SetAlarm.ALARM_MAGRIB);
        // The notification sound is the app's raw `adzan` resource, addressed by package name and
        // resource id.
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.adzan), adzan.sound);
        // The expected text has two spaces before the time.
        assertEquals("Memasuki waktu Sholat Magrib  " + text(screen, R.id.jam_magrib),
                adzan.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the daily 00:01 refresh recomputes the stored alarm times for the device's position
        open(R.id.linear_tentang, TentangFragment.class);
        // The prayer screen has been left before the device moves back to Jakarta.
        place(JAKARTA_LAT, JAKARTA_LNG);
        // The refresh is the JadwalSholatReciever alarm under request code 1, set for 00:01.
        ScheduledAlarm refresh = alarmFor(JadwalSholatReciever.class, 1);
        assertEquals("00:01", new SimpleDateFormat("HH:mm", Locale.US).format(refresh.triggerAtTime));
        refresh.operation.send();
        stepUntil("the refresh service", () -> startedService(JadwalSholatService.class));
        // Robolectric does not run started services itself, so the captured intent is used to
        // create and start JadwalSholatService.
        Robolectric.buildService(JadwalSholatService.class, started).create().startCommand(0, 1);
        // Index 3 of `reference` is Maghrib; the stored alarm must come within three minutes of
        // it.
        String magrib = hhmm(reference(JAKARTA_LAT, JAKARTA_LNG)[3]);
        stepUntil("Magrib at Jakarta's time", () -> near(db.getAlarm(SetAlarm.ALARM_MAGRIB).getTime(), magrib));
    }

    @Test
    public void locationOffPromptsAndNoAlarmCanBeSet() {
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        JadwalSholatFragment screen = open(R.id.linear_jadwal_sholat, JadwalSholatFragment.class);
        // Opening prayer times with location off shows the location prompt; the test declines it.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lokasi tidak aktif", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clock moves on five seconds, so the location attempt runs out and the failure is
        // shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        stepUntil("the failure", () -> text(screen, R.id.lokasi_bottom).equals("Lokasi tidak terdeteksi"));
        assertEquals("Tidak dapat memuat lokasi!", ShadowToast.getTextOfLatestToast());
        // With no position, the times stay empty and a click on Subuh stores no alarm.
        assertEquals("", text(screen, R.id.jam_subuh));
        click(shell, R.id.button_subuh);
        assertNull(SQLite.getInstance(app()).getAlarm(SetAlarm.ALARM_SUBUH));
        assertNull(alarmFor(AlarmReciever.class, SetAlarm.ALARM_SUBUH));
    }

    @Test
    public void qiblaNeedleTurnsWithTheCompass() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before the qibla screen opens.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        place(JAKARTA_LAT, JAKARTA_LNG);
        open(R.id.linear_kiblat, KiblatFragment.class);
        TinyDB tinyDB = new TinyDB(app());
        // Qiblat is read as 0 until the screen stores the bearing; for Jakarta it is about 295.15
        // degrees.
        stepUntil("Jakarta's qibla", () -> tinyDB.getDouble("Qiblat") != 0);
        double qibla = tinyDB.getDouble("Qiblat");
        assertEquals(295.15, qibla, 0.1);
        ImageView needle = shell.findViewById(R.id.kiblat_arrow);
        assertEquals(View.VISIBLE, needle.getVisibility());

        // lying flat with its top to the north, then to the east: the needle comes to rest at qibla - heading
        float[] gravity = {0, 0, 9.81f};
        // Gravity on +z means the phone lies flat. A field with no x part gives heading 0, and one
        // with negative x gives 90, so the expected angle is qibla, then qibla - 90.
        for (float[] field : new float[][]{{0, 30, -40}, {-30, 0, -40}}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
            assertEquals(field[0] == 0 ? qibla : qibla - 90, restingAngle(needle), 0.5);
        }

        place(MEDAN_LAT, MEDAN_LNG);
        click(shell, R.id.button_lokasi);
        // Medan's qibla, about 292.77 degrees, shows that the button recomputes the bearing for
        // the new position.
        stepUntil("Medan's qibla", () -> Math.abs(tinyDB.getDouble("Qiblat") - 292.77) < 0.1);
    }

    @Test
    public void notificationsNewestFirstWithPagingAndEachKindOpens() throws Exception {
        // The member follows four mosque ids, so the notification list holds their items.
        shell = signIn(member("11,12,38,42"), "rahasia123", MenuSampingActivity.class);
        NotifikasiFragment screen = open(R.id.linear_notifikasi, NotifikasiFragment.class);
        ListView list = shell.findViewById(android.R.id.list);
        // The first page holds 10 feed items.
        stepUntil("the first page", () -> items(list).size() == 10);
        List<Item> shown = items(list);
        for (int i = 1; i < shown.size(); i++) {
            // The loop compares each item's updatedAt with the one before it, which checks
            // newest-first order.
            assertTrue(shown.get(i - 1).getUpdatedAt().compareTo(shown.get(i).getUpdatedAt()) >= 0);
        }
        // one header over them all, without a label as none is from today
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.text1).getVisibility());

        // scrolled to the footer: the second and last page
        list.setSelection(list.getAdapter().getCount() - 1);
        // Selecting the last row, the footer, loads the second page, making 14 items in total.
        stepUntil("the second page", () -> items(list).size() == 14);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.progressBar).getVisibility());

        String[] kinds = {"articles", "activities", "campaigns", "galleries"};
        Class<?>[] details = {DetailArtikelActivity.class, DetailKegiatanActivity.class,
                DetailInfaqActivity.class, DetailGambarActivity.class};
        for (int k = 0; k < kinds.length; k++) {
            // The loop finds the first row holding a feed Item of that kind.
            int row = 0;
            while (!(list.getAdapter().getItem(row) instanceof Item)
                    || !((Item) list.getAdapter().getItem(row)).getDomain().equals(kinds[k])) row++;
            String name = ((Item) list.getAdapter().getItem(row)).getName();
            // Clicking the row's view opens the detail screen for its kind, which must then show
            // the item's name.
            list.getAdapter().getView(row, null, list).performClick();
            Activity detail = follow(details[k].asSubclass(Activity.class));
            waitFor(name, () -> AppLauncher.visibleTexts(detail.getWindow().getDecorView()).contains(name));
        }
    }

    @Test
    public void pushMessagesMakeOneNotificationWithBadgeThatOpensTheList() {
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        // the home feed's answers set the count from the server first
        waitFor("the home feed", () -> new TinyDB(app()).getInt("badge_count") >= 0 && requestsEnded());
        push("Kajian Tafsir malam ini", "1", "activities");
        push("Artikel baru: Adab Menuntut Ilmu", "2", "articles");
        // Both messages merge into one notification under `notifyID`, with the title showing the
        // count and one line per message.
        Notification shown = notifications().getNotification(GCMNotificationIntentService.notifyID);
        assertEquals("2 Pemberitahuan", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("#Kajian Tafsir malam ini\n#Artikel baru: Adab Menuntut Ilmu",
                shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // badge_count equals the number of pushes handled while signed in.
        assertEquals(2, new TinyDB(app()).getInt("badge_count"));
        waitFor("the drawer badge", () -> MenuSampingActivity.badgeView.getVisibility() == View.VISIBLE
                && MenuSampingActivity.badgeView.getText().toString().equals("2"));

        // tapped: the list opens and clears the count
        shell = launch(MenuSampingActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        // Relaunching with the notification's saved content intent stands in for tapping it.
        waitFor("the list", () -> shell.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                instanceof NotifikasiFragment && !items(shell.findViewById(android.R.id.list)).isEmpty());
        waitFor("the count cleared", () -> notifications().getAllNotifications().isEmpty());
        // Opening the list clears the notifications, sets badge_count to -1 and resets the service
        // count to 0.
        assertEquals(-1, new TinyDB(app()).getInt("badge_count"));
        assertEquals(0, GCMNotificationIntentService.count);
    }

    @Test
    public void guestGetsNoPushCannotTurnPushOffAndIsSentToSignInForNotifications() {
        launch(MainActivity.class);
        click(follow(LoginActivity.class), R.id.skip);
        shell = follow(MenuSampingActivity.class);
        // A guest's push shows nothing and leaves badge_count at -1.
        push("Kajian Subuh", "1", "activities");
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals(-1, new TinyDB(app()).getInt("badge_count"));

        open(R.id.linear_setting, SettingFragment.class);
        click(shell, R.id.setting_push);
        // As a guest, the push switch stays on once the server answers: `right2` is visible and 1
        // is stored.
        waitFor("the server's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, shell.findViewById(R.id.right2).getVisibility());
        assertEquals(1, new TinyDB(app()).getInt("getPushNotification"));

        open(R.id.linear_notifikasi, NotifikasiFragment.class);
        // The notification list sends a guest to sign-in with an "Invalid Token" toast.
        follow(LoginActivity.class);
        assertEquals("Invalid Token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsHideImsakAndTurnPushOffAndOn() throws Exception {
        shell = signIn(member("43"), "rahasia123", MenuSampingActivity.class);
        place(JAKARTA_LAT, JAKARTA_LNG);
        JadwalSholatFragment times = open(R.id.linear_jadwal_sholat, JadwalSholatFragment.class);
        stepUntil("the prayer times", () -> text(times, R.id.jam_imsak).contains(":"));
        // An Imsak alarm is set first, so the test can show that hiding Imsak removes it.
        click(shell, R.id.button_imsak);
        assertNotNull(alarmFor(AlarmReciever.class, SetAlarm.ALARM_IMSAK));

        // imsak hidden: its alarm goes, and its line in the prayer times; then shown again
        open(R.id.linear_setting, SettingFragment.class);
        // Hiding Imsak deletes both its stored alarm and its scheduled one.
        click(shell, R.id.setting_imsak);
        assertEquals("Waktu Imsak tidak ditampilkan!", ShadowToast.getTextOfLatestToast());
        assertNull(SQLite.getInstance(app()).getAlarm(SetAlarm.ALARM_IMSAK));
        assertNull(alarmFor(AlarmReciever.class, SetAlarm.ALARM_IMSAK));
        // The first pass expects Imsak hidden and then switches it back on; the second pass
        // expects it shown.
        for (int visible : new int[]{View.GONE, View.VISIBLE}) {
            Fragment shown = open(R.id.linear_jadwal_sholat, JadwalSholatFragment.class);
            assertEquals(visible, shown.getView().findViewById(R.id.alarm_imsak).getVisibility());
            open(R.id.linear_setting, SettingFragment.class);
            if (visible == View.GONE) click(shell, R.id.setting_imsak);
        }

        // push off on the server: a message is counted but not shown; on again: shown
        click(shell, R.id.setting_push);
        // Push off is confirmed by `left2` becoming visible and 0 being stored.
        stepUntil("push off", () -> shell.findViewById(R.id.left2).getVisibility() == View.VISIBLE);
        assertEquals("Pemberitahuan push notifikasi di non aktifkan!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new TinyDB(app()).getInt("getPushNotification"));
        push("Kajian Subuh", "1", "activities");
        assertTrue(notifications().getAllNotifications().isEmpty());
        // While push is off, a message still raises badge_count to 1 but posts no notification.
        assertEquals(1, new TinyDB(app()).getInt("badge_count"));
        click(shell, R.id.setting_push);
        stepUntil("push on", () -> shell.findViewById(R.id.right2).getVisibility() == View.VISIBLE);
        assertEquals(1, new TinyDB(app()).getInt("getPushNotification"));
        push("Kajian Ahad", "2", "activities");
        assertNotNull(notifications().getNotification(GCMNotificationIntentService.notifyID));
    }

    @Test
    public void aboutOpensMailAndLinksAndTheChangeLog() {
        shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        open(R.id.linear_tentang, TentangFragment.class);
        click(shell, R.id.email);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The mail link wraps an ACTION_SEND intent of type message/rfc822 in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"bantuan@mosqueapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback via MasjidKu Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(shell, R.id.facebook);
        assertEquals("https://artikel.mosqueapp.example/faq.php", shadowOf(app()).getNextStartedActivity().getDataString());
        click(shell, R.id.twitter);
        Intent terms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://artikel.mosqueapp.example/term_of_conditions.php", terms.getDataString());
        click(shell, R.id.versi);
        AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Catatan Perubahan", shadowOf(log).getTitle().toString());
        // The change log dialog opens with the first release's entry.
        assertTrue(shadowOf(log).getMessage().toString().startsWith("Versi 1.0\n\u2022 Rilis pertama."));
    }

    // ------------------------------------------------------------------ helpers

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The device's network position. */
    private static void place(double lat, double lng) {
        // A network fix stamped with the current time, made the provider's last known location.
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
        // Both the fragment's type and its resumed state are checked, so the caller gets a screen
        // that is up and running.
        stepUntil(type.getSimpleName(), () -> {
            Fragment f = shell.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return type.isInstance(f) && f.isResumed();
        });
        return type.cast(shell.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    private static String text(Fragment screen, int id) {
        // Assumes that the view under `id` is a TextView.
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** The five times shown are today's at the position within 3 minutes; imsak is 10 before subuh. */
    private static void assertTimes(Fragment screen, double lat, double lng) {
        // The five reference times follow the same order as `rows`: subuh, dhuhur, ashar, magrib,
        // isya.
        double[] sun = reference(lat, lng);
        int[] rows = {R.id.jam_subuh, R.id.jam_dhuhur, R.id.jam_ashar, R.id.jam_magrib, R.id.jam_isya};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(text(screen, rows[i]) + " vs " + hhmm(sun[i]), near(text(screen, rows[i]), hhmm(sun[i])));
        }
        // Imsak must be exactly 10 minutes before Subuh, e.g. Subuh 04:35 gives Imsak 04:25.
        assertEquals(minutes(text(screen, R.id.jam_subuh)) - 10, minutes(text(screen, R.id.jam_imsak)));
    }

    /** Today's fajr (sun 19.5° down), dhuhr, asr, maghrib (from 50 m) and isha (19°) in hours of UTC+7, by NOAA. */
    private static double[] reference(double lat, double lng) {
        // The fractional year in radians, counted from day 1 as 0.
        double g = 2 * Math.PI / 365 * (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        // The equation of time, in minutes.
        double eq = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        // The sun's declination, in radians.
        double d = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        // Solar noon in UTC+7 hours. For Jakarta, 106.8272 / 15 = 7.122, so noon is about 11.878 h
        // (11:53) before the equation-of-time correction.
        double p = Math.toRadians(lat), noon = 12 + 7 - lng / 15 - eq / 60;
        // The Asr altitude is the one where an object's shadow equals its length plus its noon
        // shadow.
        double asr = Math.toDegrees(Math.atan(1 / (1 + Math.tan(Math.abs(p - d)))));
        // The Maghrib altitude is -0.8333 - 0.0347 * sqrt(50), about -1.08 degrees, for a horizon
        // seen from 50 m.
        double[] altitudes = {-19.5, 0, asr, -0.8333 - 0.0347 * Math.sqrt(50), -19};
        double[] times = new double[5];
        for (int i = 0; i < 5; i++) {
            // The cosine of the hour angle at which the sun reaches that altitude.
            double cos = (Math.sin(Math.toRadians(altitudes[i])) - Math.sin(p) * Math.sin(d)) / (Math.cos(p) * Math.cos(d));
            // Fajr comes that many hours before noon and the rest come after; 15 degrees equal one
            // hour.
            times[i] = i == 1 ? noon : noon + (i == 0 ? -1 : 1) * Math.toDegrees(Math.acos(cos)) / 15;
        }
        return times;
    }

    private static String hhmm(double hours) {
        // Truncates rather than rounds, e.g. 18.2583 h gives 18:15; the three-minute tolerance
        // absorbs the difference.
        return String.format(Locale.US, "%02d:%02d", (int) hours, (int) (hours * 60 % 60));
    }

    private static int minutes(String hhmm) {
        // Needs two-digit "HH:mm", e.g. "07:05" gives 425.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static boolean near(String a, String b) {
        // Two times are near when they differ by at most 3 minutes; the test does not wrap around
        // midnight.
        return Math.abs(minutes(a) - minutes(b)) <= 3;
    }

    /** The alarm AlarmManager holds for a receiver under a request code, or null. */
    private static ScheduledAlarm alarmFor(Class<?> receiver, int code) {
        // Matches on both the request code and the receiver class of the alarm's saved intent.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code && receiver.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Whether the app has asked for a service of this type since the last look; keeps its intent. */
    private boolean startedService(Class<?> type) {
        // Drains every service started since the last call and keeps the last matching intent; an
        // earlier match stays in `started` if none is new.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) started = next;
        }
        return started != null && type.getName().equals(started.getComponent().getClassName());
    }

    /** The angle, in [0, 360), at which the needle's current turn comes to rest. */
    private static double restingAngle(ImageView needle) {
        Animation turn = needle.getAnimation();
        // Initializes the animation with a 100 by 100 view and parent, so its transformation can
        // be computed.
        turn.initialize(100, 100, 100, 100);
        Transformation end = new Transformation();
        // An animation that has not started reports a negative start time; setting it to 0 gives a
        // fixed end time.
        if (turn.getStartTime() < 0) turn.setStartTime(0);
        turn.getTransformation(turn.getStartTime() + turn.getDuration(), end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // The rotation angle is atan2(skewY, scaleX), brought into [0, 360); e.g. -64.85 becomes
        // 295.15.
        return (Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360;
    }

    /** A push message as GCM hands it to the app's receiver, then handled by the service it starts. */
    private void push(String message, String entityId, String domain) {
        // Clears `started`, so an intent from an earlier push is not reused.
        started = null;
        // The GCM RECEIVE action, with the app's package as its category, carries the message,
        // entity id and domain extras.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("message", message).putExtra("entity_id", entityId).putExtra("domain", domain));
        stepUntil("the push service", () -> startedService(GCMNotificationIntentService.class));
        int before = GCMNotificationIntentService.count;
        Robolectric.buildService(GCMNotificationIntentService.class, started).create().startCommand(0, 1);
        // `before` holds the count from before this message, so the wait can tell that this one
        // was handled.
        TinyDB tinyDB = new TinyDB(app());
        // the badge count is written last, and only while signed in
        stepUntil("the push handled", () -> GCMNotificationIntentService.count > before
                && (!tinyDB.getBoolean("login") || tinyDB.getInt("badge_count") == GCMNotificationIntentService.count));
    }

    /** The feed items the list shows, in order. */
    private static List<Item> items(ListView list) {
        List<Item> items = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (list.getAdapter().getItem(row) instanceof Item) items.add((Item) list.getAdapter().getItem(row));
        }
        return items;
    }

    /** A new member of the stand-in server following the given mosques; returns the e-mail. */
    private static String member(String mosqueIds) throws IOException {
        String email = newEmail();
        // The server returns the new member's token in the Authentication header.
        String token = post("/v2/members", "name=Anggota+Baru&password=rahasia123&email=" + URLEncoder.encode(email, "UTF-8"), null);
        // The follow request carries that token, and the ids are sent as one comma-separated
        // field.
        post("/v2/followingmosques", "mosque_ids=" + mosqueIds, token);
        return email;
    }

    /** Posts a form to the stand-in server; returns the token it hands out, if any. */
    private static String post(String path, String form, String token) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://"
                + System.getProperty("standin.address", "127.0.0.1") + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authentication", token);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any response code other than 200 fails the test.
        assertEquals(200, http.getResponseCode());
        return http.getHeaderField("Authentication");
    }
}
