/*
 * Robolectric tests that walk the app's start, routing, main drawer shell, e-mail sign-in,
 * registration, Google and Facebook sign-in and sign-out. Most tests launch MainActivity and then
 * follow the activity it routes to, driving screens with the base class's helpers. Between steps
 * they read the app's stored values through a TinyDB on the application context. The signed-in or
 * signed-out session persists in TinyDB and decides where the next launch goes. The After hook
 * clears the system properties the outside sign-in tests set and signs out of Facebook and Google.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.valdedex.masjidku.alarm.AlarmReciever;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.AdminArtikelFragment;
import com.valdedex.masjidku.fragment.AdminKegiatanFragment;
import com.valdedex.masjidku.fragment.ArtikelFragment;
import com.valdedex.masjidku.fragment.HomeFragment;
import com.valdedex.masjidku.fragment.InfaqAndaFragment;
import com.valdedex.masjidku.fragment.JadwalSholatFragment;
import com.valdedex.masjidku.fragment.KegiatanAndaFragment;
import com.valdedex.masjidku.fragment.KiblatFragment;
import com.valdedex.masjidku.fragment.MasjidFavoritFragment;
import com.valdedex.masjidku.fragment.MasjidTerdekatFragment;
import com.valdedex.masjidku.fragment.NotifikasiFragment;
import com.valdedex.masjidku.fragment.SemuaMasjidFragment;
import com.valdedex.masjidku.fragment.SettingFragment;
import com.valdedex.masjidku.fragment.TentangFragment;
import com.valdedex.masjidku.helper.GoogleLogin;
import com.valdedex.masjidku.model.Alarm;
import com.valdedex.masjidku.model.city.Cities;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.pushnotification.ApplicationConstants;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1-J6: start and routing, main shell, sign-in, registration, sign-out. */
public class StartAndSignInTest extends AppTestBase {

    private static final String PASSWORD = "rahasia123";

    /** The outside sign-ins keep their account for the process, as a device does: end it. */
    @After
    public void signOutOutsideAccounts() {
        // Without clearing these, a later test's Google or Facebook sign-in would see the e-mail
        // and name an earlier test set.
        System.clearProperty("standin.account.email");
        System.clearProperty("standin.account.name");
        LoginManager.getInstance().logOut();
        new GoogleLogin(null).signOutFromGplus();
    }

    /**
     * Each call builds a TinyDB on the application context, so the test reads the same stored
     * values the app writes.
     */
    private static TinyDB tinyDB() {
        return new TinyDB(app());
    }

    private static Fragment shown(MenuSampingActivity menu) {
        // The fragment in frame_container is the screen the last drawer row opened. The drawer
        // tests compare its class.
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the clock run on, for what the app posts with a delay. */
    private static void later(long millis) {
        // idleFor moves the main looper's clock forward and runs every runnable due within that
        // time. For example, later(1000) lets the start screen's delayed write of citiesMosque
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean reminderSet(int id) {
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent for
        // AlarmReciever with this request code still exists. This is true while a reminder with
        // that id is registered and false once it is cancelled.
        return PendingIntent.getBroadcast(app(), id, new Intent(app(), AlarmReciever.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** The admin's shell; once the home feed has stored the server's count, a push stores another. */
    private static MenuSampingActivity adminShellWithBadge(int count) {
        MenuSampingActivity menu = signIn("admin@example.com", PASSWORD, MenuSampingActivity.class);
        // Sign-out stores -1 here, so a value of zero or more shows the home feed has written the
        // server's count.
        waitFor("the home feed's count", () -> tinyDB().getInt("badge_count") >= 0);
        // Gives the feed's own work time to finish, so its write does not replace the count the
        // test stores next.
        settle(2000);
        // Writing the count directly plays the part of a push arriving. badgeView is static on
        // MenuSampingActivity, so it is read without the activity instance.
        tinyDB().putInt("badge_count", count);
        waitFor("the badge", () -> MenuSampingActivity.badgeView.getVisibility() == View.VISIBLE);
        return menu;
    }

    private static List<Integer> idsOf(Mosques mosques) {
        List<Integer> ids = new ArrayList<>();
        // Keeps the server's order, so a single followed mosque gives a one-element list such as
        // [20].
        for (Item item : mosques.getData().getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static void waitForToast(String text) {
        // Only the latest toast is checked, so a toast replaced by another before the wait
        // succeeds is never seen.
        waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // J1 start and routing

    @Test
    public void launcherWithNothingStoredRoutesToSignInAndStoresTheCityLists() {
        launch(MainActivity.class);
        follow(LoginActivity.class);
        // The city list is stored at once when nothing is stored yet, and this server list has
        // five cities.
        assertEquals(5, tinyDB().getObject("cities", Cities.class).getData().getItems().size());
        // citiesMosque is written after a delay, so right after routing it is still absent. The
        // later(1000) below makes it appear.
        assertNull(tinyDB().getObject("citiesMosque", Cities.class));
        later(1000);
        // The third stored city, index 2, is Yogyakarta.
        assertEquals("Yogyakarta", tinyDB().getObject("citiesMosque", Cities.class).getData().getItems().get(2).getName());
    }

    @Test
    public void memberWithFollowedMosquesSignsInToTheMainShell() {
        signIn("admin@example.com", PASSWORD, MenuSampingActivity.class);
        TinyDB db = tinyDB();
        assertTrue(db.getBoolean("login"));
        // The sign-out test checks that "0" is the value of header when signed out, so anything
        // else means a session header was stored.
        assertFalse(db.getString("header").equals("0"));
        // The admin account follows mosques 11 and 43, and sign-in stores their ids in that order.
        assertEquals(Arrays.asList(11, 43), db.getListInt("favorit", app()));
        assertEquals("admin@example.com", db.getString("email_user"));
        // The followed activities and the push registration id arrive after the shell opens, so
        // they are waited for rather than asserted at once.
        waitFor("the followed activities", () -> !db.getListInt("favorit_kegiatan", app()).isEmpty());
        waitFor("the push sign-in", () -> !db.getString(ApplicationConstants.REG_ID).equals("0"));
    }

    @Test
    public void signedInStartFetchesTheFollowedMosquesThenOpensTheShell() {
        signIn("admin@example.com", PASSWORD, MenuSampingActivity.class);
        // Removing the list forces the next launch to fetch it again from the server.
        tinyDB().remove("favorit");
        launch(MainActivity.class);
        follow(MenuSampingActivity.class);
        // Two ids, matching the admin's 11 and 43, show the signed-in start refetched the followed
        // mosques.
        waitFor("the followed mosques", () -> tinyDB().getListInt("favorit", app()).size() == 2);
    }

    @Test
    public void signedInWithoutChosenMosquesStartsAtPickingThem() {
        signIn("jamaah@example.com", PASSWORD, PilihMasjidActivity.class);
        launch(MainActivity.class);
        follow(PilihMasjidActivity.class);
    }

    @Test
    public void sharedLinksOpenTheirDetail() {
        // The first link has a different host from the other two, so routing here goes by the page
        // name in the path.
        String[] links = {"https://articles.mosque-portal.example/articles-item.php?id=1",
                "https://share.example/kegiatan-item.php?id=2", "https://share.example/infaq-item.php?id=3"};
        Class<?>[] details = {DetailArtikelActivity.class, DetailKegiatanActivity.class, DetailInfaqActivity.class};
        for (int i = 0; i < links.length; i++) {
            // Android runs no more of an activity that finishes in onCreate
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(links[i]))).create().get();
            assertTrue(main.isFinishing());
            Intent started = shadowOf(app()).getNextStartedActivity();
            // The i-th link must open the i-th detail activity. The id query value is passed on as
            // the string extra "id", giving "1", "2" and "3".
            assertEquals(details[i].getName(), started.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), started.getStringExtra("id"));
            // Runs the detail activity with the intent it was given, so it is checked that it
            // opens. settle lets its loading finish before the next link.
            Robolectric.buildActivity(details[i].asSubclass(Activity.class), started).setup();
            settle(500);
        }
    }

    @Test
    public void referralLinkFollowsItsMosqueOnceSignedIn() {
        // Leaves the new member signed in, so the link is handled at once rather than held until
        // sign-in.
        String email = registerNewMember();
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/?id=20")));
        // The stored referral id goes back to "0" once the follow request has been answered.
        waitFor("the referral follow", () -> tinyDB().getString("referral_mosque_id").equals("0"));
        // A brand-new member follows only the referred mosque, 20.
        assertEquals(Arrays.asList(20), idsOf(tinyDB().getObject("MasjidFavorit", Mosques.class)));
        // the same link again: the server says it is followed already, and the id is dropped
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/?id=20")));
        waitForToast("Pengguna sudah mengikuti masjid ini sebelumnya.");
        // The id is reset even though the server refused the follow, so the link is not retried on
        // the next start.
        assertEquals("0", tinyDB().getString("referral_mosque_id"));
    }

    @Test
    public void referralLinkWithoutANumberIsPassedOver() {
        // Neither "abc" nor an empty id is a number, yet each is stored as it came and the start
        // still routes to sign-in.
        for (String id : new String[]{"abc", ""}) {
            launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/?id=" + id)));
            follow(LoginActivity.class);
            assertEquals(id, tinyDB().getString("referral_mosque_id"));
        }
        // The unusable stored id must not stop a later sign-in from reaching the shell with its
        // admin rows.
        MenuSampingActivity menu = signIn("admin@example.com", PASSWORD, MenuSampingActivity.class);
        waitFor("the admin rows", () -> menu.adminMenu.getVisibility() == View.VISIBLE);
    }

    // J2 main shell

    @Test
    public void drawerRowsOpenTheirScreensAndAdminRowsShowForAnAdmin() {
        MenuSampingActivity menu = signIn("admin@example.com", PASSWORD, MenuSampingActivity.class);
        assertTrue(shown(menu) instanceof HomeFragment);
        waitFor("the admin rows", () -> menu.adminMenu.getVisibility() == View.VISIBLE);
        // The admin's mosque id, 11, is also the first of the mosques this account follows.
        assertEquals(11, tinyDB().getInt("idMasjidAdmin"));
        // rows and screens are parallel arrays, so row i must open screens[i]. Home comes last so
        // the loop ends back on the home screen.
        int[] rows = {R.id.linear_notifikasi, R.id.linear_semua_masjid, R.id.linear_artikel, R.id.linear_kegiatan,
                R.id.linear_donasi, R.id.linear_masjid_favorit, R.id.linear_kiblat, R.id.linear_jadwal_sholat,
                R.id.linear_tentang, R.id.linear_masjid_terdekat, R.id.linear_setting, R.id.linear_admin_artikel,
                R.id.linear_admin_kegiatan, R.id.linear_home};
        Class<?>[] screens = {NotifikasiFragment.class, SemuaMasjidFragment.class, ArtikelFragment.class,
                KegiatanAndaFragment.class, InfaqAndaFragment.class, MasjidFavoritFragment.class, KiblatFragment.class,
                JadwalSholatFragment.class, TentangFragment.class, MasjidTerdekatFragment.class, SettingFragment.class,
                AdminArtikelFragment.class, AdminKegiatanFragment.class, HomeFragment.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            settle(300);
            assertEquals(screens[i], shown(menu).getClass());
            // isHome is true only while the home fragment is shown, and every other row clears it.
            assertEquals(screens[i] == HomeFragment.class, tinyDB().getBoolean("isHome"));
        }
        click(menu, R.id.linear_tambah_masjid);
        // The add-mosque row shows its screen after a delay, so the clock is run on 600 ms.
        later(600);
        assertFalse(tinyDB().getBoolean("isMasjidTerdekat"));
        assertTrue(shown(menu) instanceof MasjidTerdekatFragment);
        // Back from that screen returns to home rather than closing the shell.
        menu.onBackPressed();
        settle(300);
        assertTrue(shown(menu) instanceof HomeFragment);
    }

    @Test
    public void memberWhoIsNoAdminSeesNoAdminRowsAndAReferralFromBeforeSignInIsFollowed() {
        String email = registerNewMember();
        // Registration ends on PilihMasjidActivity with a dialog, and its positive button goes on
        // to the shell.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        // the suggestions come from the city chosen at registration, Bandung
        assertEquals(Arrays.asList(38, 20), tinyDB().getListInt("favorit", app()));
        // Waits as long as the skip test does, so admin rows that were going to appear would have
        // appeared.
        settle(1500);
        assertEquals(View.GONE, menu.adminMenu.getVisibility());
        click(menu, R.id.relative_login_logout);
        follow(LoginActivity.class);

        // Opened while signed out: the referral id 42 is stored and the launch routes to sign-in.
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/?id=42")));
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("42", tinyDB().getString("referral_mosque_id"));
        type(login, R.id.input_username, email);
        // The password chosen in registerNewMember.
        type(login, R.id.input_password, "sandi456");
        click(login, R.id.button_login);
        MenuSampingActivity again = follow(MenuSampingActivity.class);
        // After an e-mail sign-in, the stored referral is followed and then reset to "0".
        waitFor("the referral follow", () -> tinyDB().getString("referral_mosque_id").equals("0"));
        assertEquals(View.GONE, again.adminMenu.getVisibility());
        assertTrue(idsOf(tinyDB().getObject("MasjidFavorit", Mosques.class)).contains(42));
    }

    @Test
    public void badgeShowsTheStoredNotificationCount() {
        adminShellWithBadge(3);
        // The badge shows the stored count as text, here "3".
        assertEquals("3", MenuSampingActivity.badgeView.getText().toString());
        tinyDB().putInt("badge_count", 0);
        // A count of 0 hides the badge.
        waitFor("the badge to hide", () -> MenuSampingActivity.badgeView.getVisibility() == View.GONE);
    }

    // J3 e-mail sign-in

    @Test
    public void wrongPasswordEmptyFieldsAndNoConnectionAreRefused() {
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        // Both empty fields get the error "Harus diisi", and no request is made, so httpRequest
        // stays null.
        click(login, R.id.button_login);
        assertEquals("Harus diisi", ((EditText) login.findViewById(R.id.input_username)).getError().toString());
        assertEquals("Harus diisi", ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        assertNull(login.httpRequest);
        type(login, R.id.input_username, "admin@example.com");
        type(login, R.id.input_password, "salah123");
        click(login, R.id.button_login);
        waitForToast("Email atau password salah");
        assertFalse(tinyDB().getBoolean("login"));
        // A refused sign-in starts no activity and leaves login false.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // With no active network, the connection check runs before any request. The toast is
        // therefore read at once rather than waited for.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.input_password, PASSWORD);
        click(login, R.id.button_login);
        assertEquals("Tidak ada koneksi internet!", ShadowToast.getTextOfLatestToast());
        assertFalse(tinyDB().getBoolean("login"));
    }

    // J4 registration

    /** Registers a new member from the sign-in screen and returns its e-mail address. */
    private String registerNewMember() {
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        // A fresh address each time, so registration is not refused as already taken.
        String email = newEmail();
        type(login, R.id.input_username, email);
        click(login, R.id.button_daftar);
        RegisterActivity register = follow(RegisterActivity.class);
        // The e-mail typed on the sign-in screen is carried over into the registration form.
        assertEquals(email, ((EditText) register.findViewById(R.id.input_email)).getText().toString());
        Spinner spinner = register.findViewById(R.id.spinner);
        // The spinner waits for the server's cities and must hold 7 entries before one is chosen.
        waitFor("the cities from the server", () -> spinner.getCount() == 7);
        // Position 1 is Bandung. The other test shows that leaving the first entry selected counts
        // as no city chosen.
        spinner.setSelection(1);
        settle(200);
        assertEquals("Bandung", spinner.getSelectedItem());
        type(register, R.id.input_username, "Fatimah Zahra");
        type(register, R.id.input_phone, "081234567890");
        type(register, R.id.input_password, "sandi456");
        // "sandi465" differs from "sandi456", so the first attempt must fail on the repeated
        // password.
        type(register, R.id.input_password_lagi, "sandi465");
        click(register, R.id.button_daftar);
        assertEquals("Password tidak sama", ((EditText) register.findViewById(R.id.input_password_lagi)).getError().toString());
        type(register, R.id.input_password_lagi, "sandi456");
        click(register, R.id.button_daftar);
        // A successful registration signs in and goes to picking mosques, as tested by the test
        // below.
        follow(PilihMasjidActivity.class);
        return email;
    }

    @Test
    public void newMemberRegistersWithACityAndGoesOnToPickMosques() {
        String email = registerNewMember();
        TinyDB db = tinyDB();
        assertTrue(db.getBoolean("login"));
        assertEquals(email, db.getString("email_user"));
        assertFalse(db.getString("header").equals("0"));
    }

    @Test
    public void registrationRefusesNoCityAndATakenEmail() {
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.input_username, "jamaah@example.com");
        click(login, R.id.button_daftar);
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.input_username, "Jamaah Lagi");
        type(register, R.id.input_phone, "0811111111");
        type(register, R.id.input_password, PASSWORD);
        type(register, R.id.input_password_lagi, PASSWORD);
        // No city was chosen, since the spinner is left at its first entry, so the toast comes
        // before any request.
        click(register, R.id.button_daftar);
        assertEquals("Anda harus memilih kota!", ShadowToast.getTextOfLatestToast());
        Spinner spinner = register.findViewById(R.id.spinner);
        spinner.setSelection(2);
        settle(200);
        click(register, R.id.button_daftar);
        waitForToast("Email sudah terdaftar");
        // A refused registration starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // J5 Google and Facebook

    @Test
    public void newGoogleAccountIsAskedForAPasswordAndRegistered() {
        String email = newEmail();
        // These properties give the e-mail and name the Google sign-in reports. The After hook
        // clears them.
        System.setProperty("standin.account.email", email);
        System.setProperty("standin.account.name", "Umar Faruq");
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.login_google);
        waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.input_password);
        // "123" is under six characters, so the dialog refuses it with an error and stays open.
        password.setText("123");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("Password minimal 6 karakter", password.getError().toString());
        // Eight characters pass, and the new account is registered and signed in.
        password.setText("sandi789");
        dialog.findViewById(R.id.submit).performClick();
        follow(PilihMasjidActivity.class);
        assertTrue(tinyDB().getBoolean("login"));
        assertEquals(email, tinyDB().getString("email_user"));
        assertFalse(tinyDB().getString("header").equals("0"));
    }

    @Test
    public void registeredFacebookAccountSignsStraightIn() {
        // An e-mail the server already knows signs straight in to the shell.
        System.setProperty("standin.account.email", "admin@example.com");
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.login_facebook);
        follow(MenuSampingActivity.class);
        // The same followed mosques, 11 and 43, as the admin's e-mail sign-in stores.
        assertEquals(Arrays.asList(11, 43), tinyDB().getListInt("favorit", app()));
    }

    @Test
    public void facebookAccountWithoutEmailIsSentToRegistration() {
        // An empty e-mail sends the account to the registration form with an explanatory toast.
        System.setProperty("standin.account.email", "");
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.login_facebook);
        follow(RegisterActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mohon maaf kami tidak dapat menemukan email"));
    }

    // J6 forgot password, skip, sign out

    @Test
    public void forgotPasswordOpensTheBrowserAndSkipOpensTheShellSignedOut() {
        launch(MainActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.lupa_password);
        // The forgot-password link opens a browser view of the password page and does not leave
        // the sign-in screen.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://dashboard.mosque-app.example/forgotpassword", browser.getDataString());
        click(login, R.id.skip);
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        // Skipping opens the shell with is_skip set. The login row then reads "Login", and tapping
        // it goes back to sign-in.
        assertTrue(tinyDB().getBoolean("is_skip"));
        assertEquals("Login", ((TextView) menu.findViewById(R.id.teks_login_logout)).getText().toString());
        settle(1500);
        assertEquals(View.GONE, menu.adminMenu.getVisibility());
        click(menu, R.id.relative_login_logout);
        follow(LoginActivity.class);
    }

    @Test
    public void signOutClearsTheSessionAlarmsAndBadge() {
        MenuSampingActivity menu = adminShellWithBadge(2);
        TinyDB db = tinyDB();
        SQLite sqLite = SQLite.getInstance(app());
        // A prayer alarm, which repeats as SHOLAT, and a one-time activity reminder with id 7.
        // Only the second belongs to the account.
        sqLite.addAlarm(new Alarm(SetAlarm.ALARM_SUBUH, "Subuh", "", "04:30", Alarm.SHOLAT, "2030-01-01 04:30:00"));
        sqLite.addAlarm(new Alarm(7, "Kajian", "Masjid Raya Al-Ikhlas", "19:00", Alarm.NO_REPEATING, "2030-01-01 19:00:00"));
        // Registers the broadcast for id 7, so reminderSet(7) is true before sign-out.
        new SetAlarm().setOneTimeAlarm(app(), 7);
        // Marks 7 as a followed activity with its reminder on, the state that sign-out must undo.
        db.addList(StaticVariable.list_kegiatan, "7");
        db.putBoolean(StaticVariable.alarm_kegiatan + "7", true);
        assertTrue(reminderSet(7));

        click(menu, R.id.relative_login_logout);
        follow(LoginActivity.class);
        assertFalse(db.getBoolean("login"));
        // Sign-out stores the signed-out values: header "0", badge_count and is_pilih_masjid -1,
        // and REG_ID "0".
        assertEquals("0", db.getString("header"));
        assertEquals(-1, db.getInt("badge_count"));
        assertEquals(-1, db.getInt("is_pilih_masjid"));
        assertEquals("0", db.getString(ApplicationConstants.REG_ID));
        assertEquals(View.GONE, MenuSampingActivity.badgeView.getVisibility());
        // The reminder flag is cleared and its PendingIntent is gone, so no reminder fires after
        // sign-out.
        assertFalse(db.getBoolean(StaticVariable.alarm_kegiatan + "7"));
        assertFalse(reminderSet(7));
        // the activity reminder goes with the account; the prayer alarm stays with the device
        assertNull(sqLite.getAlarm(7));
        assertEquals(Alarm.SHOLAT, sqLite.getAlarm(SetAlarm.ALARM_SUBUH).getRepeat());
        // the next start goes to the sign-in screen
        launch(MainActivity.class);
        follow(LoginActivity.class);
    }
}
