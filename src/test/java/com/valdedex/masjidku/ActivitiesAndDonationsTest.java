/*
 * Robolectric tests that drive the app through its screens: registering for activities, activity
 * reminders, and donations. Most steps open a drawer list, choose a spinner entry and wait for a
 * named item, then press buttons on its laid-out row or follow the activity it starts. Reminders
 * are checked through the shadow AlarmManager: alarms finds the ones addressed to AlarmReciever
 * under a request code, and fire delivers one, runs AlarmService by hand and returns the
 * notification it posts. The pick helper sets and confirms the "timepicker" dialog fragment and
 * returns the time it opened with.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdedex.masjidku.alarm.AlarmReciever;
import com.valdedex.masjidku.alarm.AlarmService;
import com.valdedex.masjidku.alarm.DeleteAlarmActivity;
import com.valdedex.masjidku.alarm.OkAlarmActivity;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J17: activities and registering for them, activity reminders, donations. */
public class ActivitiesAndDonationsTest extends AppTestBase {

    /**
     * The account the signIn tests use; newMember registers with the same PASSWORD.
     */
    private static final String ADMIN = "admin@example.com", PASSWORD = "rahasia123";

    @Test
    public void memberRegistersAndUnregistersFromBothListsAndTheDetail() {
        MenuSampingActivity menu = newMember();
        // Spinner entry 1 lists every activity; entry 0 lists only those the member registered
        // for, which empties after unregistering later in this test.
        ListView list = open(menu, R.id.linear_kegiatan, 1, "Tabligh Akbar");
        assertTrue(names(list).containsAll(List.of("Kajian Subuh", "Kajian Tafsir Ba'da Maghrib", "Santunan Anak Yatim", "Pesantren Kilat")));
        // row lays the list out first, so the button clicked belongs to an attached row.
        row(list, "Tabligh Akbar").findViewById(R.id.button_daftar).performClick();
        toast("Berhasil mendaftar kegiatan Tabligh Akbar");
        assertEquals(View.VISIBLE, row(list, "Tabligh Akbar").findViewById(R.id.button_terdaftar).getVisibility());

        // Entry 0 now holds Tabligh Akbar because of the registration just made.
        select(menu, list, 0, "Tabligh Akbar");
        tap(list, "Tabligh Akbar");
        DetailKegiatanActivity detail = follow(DetailKegiatanActivity.class);
        // day(5, ...) formats the activity's date, five days from today, in Indonesian as the
        // screen shows it.
        assertTrue(texts(detail).containsAll(List.of(day(5, "d MMMM yyyy"), "Jam Kegiatan", "08:00", "Terdaftar")));

        click(detail, R.id.bagikan);
        // The share button opens a popup window; the first child of its first child is the share
        // option clicked.
        ViewGroup popup = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.getChildAt(0)).getChildAt(0).performClick();
        // The app starts a chooser, so the share intent itself is read from its EXTRA_INTENT.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://share.example/kegiatan-item.php?id=2", share.getStringExtra(Intent.EXTRA_TEXT));

        // The button toggles: this click unregisters, removing id 2 from the favorit_kegiatan
        // list, and the next one registers again.
        click(detail, R.id.daftar_kegiatan);
        toast("Berhasil menghapus kegiatan Tabligh Akbar");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.text_daftar).getVisibility());
        assertFalse(new TinyDB(app()).getListInt("favorit_kegiatan", app()).contains(2));
        click(detail, R.id.daftar_kegiatan);
        // The second registration completes later, so the test polls for the registered label.
        waitFor("the registration", () -> detail.findViewById(R.id.text_terdaftar).getVisibility() == View.VISIBLE);
        detail.finish();

        ListView mine = open(menu, R.id.linear_kegiatan, 0, "Tabligh Akbar");
        // In the member's own list the registered button unregisters, and the row disappears from
        // that list.
        row(mine, "Tabligh Akbar").findViewById(R.id.button_terdaftar).performClick();
        waitFor("the emptied list", () -> names(mine).isEmpty());
        assertEquals("Berhasil menghapus kegiatan Tabligh Akbar", ShadowToast.getTextOfLatestToast());
        ListView again = open(menu, R.id.linear_kegiatan, 1, "Tabligh Akbar");
        assertEquals(View.VISIBLE, row(again, "Tabligh Akbar").findViewById(R.id.button_daftar).getVisibility());
    }

    @Test
    public void pastOneOffActivityShowsAsHeldWhileAPastStartedRepeatingOneStaysOpen() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView list = open(menu, R.id.linear_kegiatan, 1, "Pesantren Kilat");
        View held = row(list, "Pesantren Kilat");
        // A one-off activity whose date has passed hides the register, registered and alarm
        // buttons.
        for (int id : new int[] {R.id.button_daftar, R.id.button_terdaftar, R.id.button_alarm}) {
            assertEquals(View.GONE, held.findViewById(id).getVisibility());
        }
        // A repeating activity that started in the past keeps its register and alarm buttons.
        for (int id : new int[] {R.id.button_daftar, R.id.button_alarm}) {
            assertEquals(View.VISIBLE, row(list, "Kajian Subuh").findViewById(id).getVisibility());
        }

        tap(list, "Pesantren Kilat");
        DetailKegiatanActivity detail = follow(DetailKegiatanActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.tanggal_jam).getVisibility());
        click(detail, R.id.daftar_kegiatan);
        assertEquals("Kegiatan Pesantren Kilat sudah terlaksana!", ShadowToast.getTextOfLatestToast());
        // Counting toasts shows that the alarm tap raised exactly one new toast, and the null
        // fragment shows no picker opened.
        int toasts = ShadowToast.shownToastCount();
        click(detail, R.id.pasang_alarm);
        settle(300);
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("timepicker"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Kegiatan Pesantren Kilat sudah terlaksana!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weeklyReminderSetInTheDetailFiresOnceAndIsDeletedFromItsNotification() throws Exception {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView list = open(menu, R.id.linear_kegiatan, 0, "Kajian Tafsir Ba'da Maghrib");
        tap(list, "Kajian Tafsir Ba'da Maghrib");
        DetailKegiatanActivity detail = follow(DetailKegiatanActivity.class);
        // The weekly activity shows today's date with its time and the weekly repeat label.
        assertTrue(texts(detail).containsAll(List.of(day(0, "d MMMM yyyy") + "  18:30", "Setiap Minggu")));
        click(detail, R.id.pasang_alarm);
        // The picker opens at the activity's own time, 18:30; 17:45 is chosen instead.
        assertEquals("18:30", pick(detail, 17, 45));
        assertEquals("Berhasil pasang alarm Kajian Tafsir Ba'da Maghrib", ShadowToast.getTextOfLatestToast());

        ScheduledAlarm alarm = alarm(11);
        // A weekly repeat: the interval is seven days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        // The first trigger falls on today's weekday at the picked time, and the wait check puts
        // it in the future and no more than a week away.
        assertEquals(day(0, "EEE") + " 17:45", at(alarm.getTriggerAtMs(), "EEE HH:mm"));
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY * 7);
        assertEquals("week", SQLite.getInstance(app()).getAlarm(11).getRepeat());

        // A second tap on the alarm button only reports that the alarm is already set.
        click(detail, R.id.pasang_alarm);
        assertEquals("Alarm kegiatan Kajian Tafsir Ba'da Maghrib sudah terpasang", ShadowToast.getTextOfLatestToast());

        Notification notification = fire(11);
        // The notification text joins the activity name, the mosque and the activity's start time,
        // not the reminder time.
        assertEquals("Kajian Tafsir Ba'da Maghrib Masjid Raya Al-Ikhlas 18:30", shadowOf(notification).getContentText());
        // A repeating alarm stays scheduled after it fires.
        assertEquals(1, alarms(11).size());
        // actions[1] is Hapus; its intent starts DeleteAlarmActivity, launched here by hand, which
        // must remove the alarm, the notification, the database row and the flag.
        notification.actions[1].actionIntent.send();
        launch(DeleteAlarmActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(alarms(11).isEmpty());
        assertNull(shadowOf(notifications()).getNotification(11));
        assertNull(SQLite.getInstance(app()).getAlarm(11));
        assertFalse(new TinyDB(app()).getBoolean("alarm_kegiatan11"));
    }

    @Test
    public void oneOffReminderFromARowFiresOnItsDayAndOkClearsIt() throws Exception {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView list = open(menu, R.id.linear_kegiatan, 1, "Tabligh Akbar");
        row(list, "Tabligh Akbar").findViewById(R.id.button_alarm).performClick();
        // The row button opens the same picker from the menu activity, preset to 08:00; 07:15 is
        // chosen.
        assertEquals("08:00", pick(menu, 7, 15));
        assertEquals("Berhasil memasang alarm kegiatan Tabligh Akbar", ShadowToast.getTextOfLatestToast());

        ScheduledAlarm alarm = alarm(12);
        // An interval of 0 means a one-off alarm, set on the activity's day five days ahead.
        assertEquals(0, alarm.getIntervalMs());
        assertEquals(day(5, "yyyy-MM-dd") + " 07:15", at(alarm.getTriggerAtMs(), "yyyy-MM-dd HH:mm"));

        Notification notification = fire(12);
        assertEquals("Tabligh Akbar Masjid Raya Al-Ikhlas 08:00", shadowOf(notification).getContentText());
        // actions[0] is OK, which clears the notification, the database row and the flag, as
        // asserted next.
        notification.actions[0].actionIntent.send();
        launch(OkAlarmActivity.class, shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(notifications()).getNotification(12));
        assertNull(SQLite.getInstance(app()).getAlarm(12));
        assertFalse(new TinyDB(app()).getBoolean("alarm_kegiatan12"));

        // Once OK has cleared the reminder, the alarm button opens the picker again instead of
        // reporting an existing alarm.
        row(list, "Tabligh Akbar").findViewById(R.id.button_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("timepicker"));
    }

    @Test
    public void memberDonatesToACampaignAndFindsItsAccountAmongTheirDonations() {
        MenuSampingActivity menu = newMember();
        // No name is passed because the member's own donation list starts empty.
        ListView list = open(menu, R.id.linear_donasi, 0, null);
        waitFor("the empty list", () -> menu.findViewById(R.id.no_follow).getVisibility() == View.VISIBLE);
        // The empty-list button loads every campaign, four in all.
        click(menu, R.id.no_follow);
        waitFor("all campaigns", () -> names(list).size() == 4);
        tap(list, "Pembangunan Perpustakaan Masjid");
        DetailInfaqActivity detail = follow(DetailInfaqActivity.class);
        // Target, amount raised and share: 35.000.000 of 100.000.000 is 35 %.
        assertTrue(texts(detail).containsAll(List.of("Masjid Agung Bandung", "Rp 100.000.000", "Rp 35.000.000", "35 %")));

        // the campaign's mosque, whose details the device has not kept: its donation tab asks for them
        click(detail, R.id.nama_masjid);
        MenuMasjidActivity mosque = follow(MenuMasjidActivity.class);
        // Tapping the donation tab starts the request for the mosque's details.
        mosque.infaq.performClick();
        // the answer comes while the app is in the background, after it has saved its state
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, save state and stop send the activity to the background before the answer comes;
        // the dialog closing shows the answer was handled there.
        instrumentation.callActivityOnPause(mosque);
        instrumentation.callActivityOnSaveInstanceState(mosque, new Bundle());
        instrumentation.callActivityOnStop(mosque);
        waitFor("the answer", () -> !mosque.pDialog.isShowing());
        instrumentation.callActivityOnRestart(mosque);
        instrumentation.callActivityOnStart(mosque);
        instrumentation.callActivityOnResume(mosque);
        // After the activity comes back, the campaigns from that answer must be on screen.
        waitFor("the campaigns", () -> texts(mosque).contains("Pembangunan Perpustakaan Masjid"));
        // 20 s on, so that the first opening's 40 s timeout falls due within the next 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Switching to the feed tab and back opens the donation tab a second time.
        mosque.feed.performClick();
        // opened again within 40 s: the first opening's timeout leaves the second request alone
        mosque.infaq.performClick();
        // 20 s plus these 30 s passes the 40 s mark of the first opening, so a slow-connection
        // toast here would come from that stale timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotEquals("Koneksi internet lambat!", ShadowToast.getTextOfLatestToast());
        waitFor("the second answer", () -> !mosque.pDialog.isShowing());
        // the campaign list gets its adapter 300 ms after the tab is made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the campaigns again", () -> texts(mosque).contains("Pembangunan Perpustakaan Masjid"));

        // The tutorial pager has eight pages.
        click(detail, R.id.tutorial);
        TutorialActivity tutorial = follow(TutorialActivity.class);
        assertEquals(8, ((android.support.v4.view.ViewPager) tutorial.findViewById(R.id.view_pager_tutorial)).getAdapter().getCount());

        click(detail, R.id.beri_donasi);
        SuksesDonasiArtajasaActivity account = follow(SuksesDonasiArtajasaActivity.class);
        String vaid = text(account, R.id.no_rekening);
        // The account number shown must match this fixed prefix followed by six digits.
        assertTrue(vaid, vaid.matches("70380002\\d{6}"));
        click(account, R.id.button_sms);
        Intent sms = shadowOf(app()).getNextStartedActivity();
        // The SMS intent carries the bank code, account number, owner and campaign name in its
        // body.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Kode Bank : 987\nNomor Rekening : " + vaid + "\nPemilik Rekening : Masjid Agung Bandung"
                + "\nNama Infaq : Pembangunan Perpustakaan Masjid", sms.getStringExtra("sms_body"));
        click(account, R.id.button_email);
        // The email goes through a chooser as well, and its inner intent carries the same text as
        // the SMS.
        Intent email = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(sms.getStringExtra("sms_body"), email.getStringExtra(Intent.EXTRA_TEXT));

        ListView mine = open(menu, R.id.linear_donasi, 0, "Pembangunan Perpustakaan Masjid");
        View row = row(mine, "Pembangunan Perpustakaan Masjid");
        // The member's own donation row shows the account number just issued.
        assertEquals(vaid, ((TextView) row.findViewById(R.id.rekening_donasi_anda)).getText().toString());
        row.findViewById(R.id.button_donasi_anda).performClick();
        // The row's donation button reopens the account screen with the same number.
        assertEquals(vaid, text(follow(SuksesDonasiArtajasaActivity.class), R.id.no_rekening));
        ListView reopened = open(menu, R.id.linear_donasi, 0, "Pembangunan Perpustakaan Masjid");

        tap(reopened, "Pembangunan Perpustakaan Masjid");
        DetailInfaqAndaActivity yours = follow(DetailInfaqAndaActivity.class);
        // The member's own detail shows a donation of Rp 0 next to the campaign's target and
        // share.
        assertTrue(texts(yours).containsAll(List.of("Donasi Anda", "Rp 0", "Rp 100.000.000", "35 %")));
    }

    @Test
    public void campaignPastItsEndDateRefusesEveryDonation() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView list = open(menu, R.id.linear_donasi, 0, "Wakaf Karpet Masjid");
        // On the member's own list the campaign past its end date refuses at once with a toast.
        row(list, "Wakaf Karpet Masjid").findViewById(R.id.button_donasi_anda).performClick();
        toast("Batas infaq Wakaf Karpet Masjid sudah berakhir!");
        tap(list, "Wakaf Karpet Masjid");
        DetailInfaqAndaActivity yours = follow(DetailInfaqAndaActivity.class);
        assertTrue(texts(yours).containsAll(List.of("Rp 250.000", "Rp 20.000.000", "75 %")));
        // Exactly one new toast from beri_donasi shows it is refused here as well.
        int toasts = ShadowToast.shownToastCount();
        click(yours, R.id.beri_donasi);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Batas infaq Wakaf Karpet Masjid sudah berakhir!", ShadowToast.getTextOfLatestToast());

        // On the list of every campaign, the ended one hides its donate button while an open one
        // shows it.
        select(menu, list, 1, "Wakaf Karpet Masjid");
        assertEquals(View.GONE, row(list, "Wakaf Karpet Masjid").findViewById(R.id.button_donasi).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Renovasi Tempat Wudhu").findViewById(R.id.button_donasi).getVisibility());
        tap(list, "Wakaf Karpet Masjid");
        DetailInfaqActivity detail = follow(DetailInfaqActivity.class);
        click(detail, R.id.beri_donasi);
        assertEquals("Batas infaq Wakaf Karpet Masjid sudah berakhir!", ShadowToast.getTextOfLatestToast());
        // Waits long enough for a screen to open, then checks that none was started.
        settle(500);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void donatingWithAnExpiredSignInSendsTheMemberToSignIn() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView list = open(menu, R.id.linear_donasi, 0, "Renovasi Tempat Wudhu");
        // Replacing the stored header value makes the next request fail, which must show the
        // toast, clear the login flag and open LoginActivity.
        new TinyDB(app()).putString("header", "expired");
        row(list, "Renovasi Tempat Wudhu").findViewById(R.id.button_donasi_anda).performClick();
        follow(LoginActivity.class);
        assertEquals("Invalid Token", ShadowToast.getTextOfLatestToast());
        assertFalse(new TinyDB(app()).getBoolean("login"));
    }

    /** Registers a new member through the app, who follows the mosques it suggests. */
    private static MenuSampingActivity newMember() {
        launch(MainActivity.class);
        click(follow(LoginActivity.class), R.id.button_daftar);
        RegisterActivity register = follow(RegisterActivity.class);
        Spinner city = register.findViewById(R.id.spinner);
        // Waits until the city spinner has more than one entry, so that entry 1 exists for
        // setSelection.
        waitFor("the city list", () -> city.getCount() > 1);
        type(register, R.id.input_email, newEmail());
        type(register, R.id.input_username, "Anggota Baru");
        type(register, R.id.input_phone, "081200000099");
        type(register, R.id.input_password, PASSWORD);
        type(register, R.id.input_password_lagi, PASSWORD);
        city.setSelection(1);
        click(register, R.id.button_daftar);
        follow(PilihMasjidActivity.class);
        // Accepts the dialog on the mosque-choice screen to follow the suggested mosques.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return follow(MenuSampingActivity.class);
    }

    /** Opens a drawer row's list, picks a spinner entry and waits for a named item. */
    private static ListView open(MenuSampingActivity menu, int drawerRow, int spinner, String name) {
        click(menu, drawerRow);
        // The pause lets the list screen appear before android.R.id.list is looked up.
        settle(300);
        ListView list = menu.findViewById(android.R.id.list);
        select(menu, list, spinner, name);
        return list;
    }

    private static void select(MenuSampingActivity menu, ListView list, int position, String name) {
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(position);
        // A null name skips the wait.
        if (name != null) {
            waitFor(name, () -> names(list).contains(name));
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass; each item's getName is called by reflection, and
        // an item without that method fails the test.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            try {
                if (item != null) names.add((String) item.getClass().getMethod("getName").invoke(item));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // Clicks with the laid-out row and the item's adapter position as the list's click
        // listener expects, with id 0.
        list.performItemClick(row(list, name), names(list).indexOf(name), 0);
    }

    private static void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls the list to the named item and returns its row as laid out. */
    private static View row(ListView list, String name) {
        // setSelection scrolls to the item, and a forced 480x800 measure and layout makes its row
        // a child; the child index is the position minus the first visible position.
        int position = names(list).indexOf(name);
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A day counted from today, formatted in Indonesian. */
    private static String day(int fromToday, String pattern) {
        // Adds whole days of milliseconds: fromToday 5 is 5 × 86,400,000 ms from now.
        return at(System.currentTimeMillis() + fromToday * AlarmManager.INTERVAL_DAY, pattern);
    }

    private static String at(long millis, String pattern) {
        // The Indonesian locale makes month and weekday names match the app's texts.
        return new SimpleDateFormat(pattern, new Locale("id")).format(millis);
    }

    /** Sets and confirms the open time picker; returns the time it was preset to. */
    private static String pick(FragmentActivity activity, int hour, int minute) {
        // Idling runs the pending fragment transaction, so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timepicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The picker is the first child of the AlertDialog's custom view container.
        TimePicker time = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Two-digit fields, so 8:00 becomes "08:00" as the screens show it.
        String preset = String.format(Locale.ENGLISH, "%02d:%02d", time.getCurrentHour(), time.getCurrentMinute());
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        // OK delivers the time through the dialog's callback, and the idle lets the app's response
        // run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preset;
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarms scheduled for the reminder receiver under a code. */
    private static List<ScheduledAlarm> alarms(int code) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Keeps alarms whose PendingIntent has this request code and targets AlarmReciever;
            // each one must be RTC_WAKEUP and carry the code as its id extra.
            if (shadowOf(alarm.operation).getRequestCode() == code
                    && AlarmReciever.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                assertEquals(code, intent.getIntExtra("id", 0));
                found.add(alarm);
            }
        }
        return found;
    }

    private static ScheduledAlarm alarm(int code) {
        // The reminder must be scheduled exactly once under its code.
        assertEquals(1, alarms(code).size());
        return alarms(code).get(0);
    }

    /** Delivers the alarm's broadcast, runs the service it starts and returns the notification. */
    private static Notification fire(int code) {
        // Firing sends the broadcast; the receiver starts AlarmService, which is built and run by
        // hand here.
        alarmManager().fireAlarm(alarm(code));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        // The pause gives the service time to post its notification.
        settle(500);
        Notification notification = shadowOf(notifications()).getNotification(code);
        // Checks the title and the order of the actions; callers rely on actions[0] being OK and
        // actions[1] being Hapus.
        assertEquals("Masjidku", shadowOf(notification).getContentTitle());
        assertEquals("OK", notification.actions[0].title);
        assertEquals("Hapus", notification.actions[1].title);
        return notification;
    }
}
