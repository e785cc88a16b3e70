package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.HomeFragment;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.Alarm;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14, J18, J19: home feed, articles, galleries, reporting content, full-screen image. */
@Config(qualifiers = "h2000dp")
public class FeedAndArticlesTest extends AppTestBase {

    @Test
    public void homeTabsShowTheFollowedMosquesFeedsAndOpenEachKindOfRow() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        for (String title : new String[]{"Adab Menuntut Ilmu", "Suasana Idul Fitri", "Renovasi Tempat Wudhu", "Tabligh Akbar"}) {
            assertTrue(title, texts(all).contains(title));
        }
        assertFalse("not followed", texts(all).contains("Sejarah Masjid Agung Bandung"));
        click(row(all, "Adab Menuntut Ilmu"));
        assertTrue(texts(opened(DetailArtikelActivity.class, "Oleh: Ust. Fikri")).contains("Adab Menuntut Ilmu"));
        click(row(all, "Suasana Idul Fitri"));
        opened(DetailGambarActivity.class, "Suasana Idul Fitri");
        click(row(all, "Renovasi Tempat Wudhu"));
        opened(DetailInfaqActivity.class, "Renovasi Tempat Wudhu");
        click(row(all, "Tabligh Akbar"));
        opened(DetailKegiatanActivity.class, "Tabligh Akbar");

        List<String> articles = texts(tab(menu, 1));
        assertTrue(articles.contains("Suasana Idul Fitri"));
        assertFalse(articles.contains("Tabligh Akbar"));
        ListView activities = tab(menu, 2);
        assertTrue(texts(activities).contains("Kajian Tafsir Ba'da Maghrib"));
        assertFalse(texts(activities).contains("Adab Menuntut Ilmu"));
        activities.performItemClick(row(activities, "Tabligh Akbar"), activities.indexOfChild(row(activities, "Tabligh Akbar")), 0);
        opened(DetailKegiatanActivity.class, "Tabligh Akbar");
        List<String> campaigns = texts(tab(menu, 3));
        assertTrue(campaigns.contains("Renovasi Tempat Wudhu"));
        assertFalse(campaigns.contains("Suasana Idul Fitri"));
    }

    @Test
    public void feedRowsDonateAndRegisterForAnActivity() throws Exception {
        String email = member("11");
        MenuSampingActivity menu = signIn(email, "rahasia123", MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        assertEquals(View.GONE, row(all, "Buka Puasa Bersama").findViewById(R.id.button_donasi_home).getVisibility());
        click(row(all, "Renovasi Tempat Wudhu").findViewById(R.id.button_donasi_home));
        Intent va = next();
        assertEquals(SuksesDonasiArtajasaActivity.class.getName(), va.getComponent().getClassName());
        assertEquals("Renovasi Tempat Wudhu", va.getStringExtra("judul"));
        assertNotNull(va.getStringExtra("rekening_masjid"));

        click(row(all, "Tabligh Akbar").findViewById(R.id.button_daftar));
        waitFor("the registration", () -> row(all, "Tabligh Akbar").findViewById(R.id.button_terdaftar).getVisibility() == View.VISIBLE);
        assertTrue(new TinyDB(app()).getListInt("favorit_kegiatan", app()).contains(2));
        assertTrue(get("/v1/activities/followed", email).contains("Tabligh Akbar"));
    }

    @Test
    public void alarmFromAFeedRowTakesThatRowsDateTimeAndRepeat() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        HomeFragment home = home(menu);
        // the weekly study circle sits above the one-off tabligh; the tabligh's alarm is set
        View tabligh = row(all, "Tabligh Akbar");
        String day = ((android.widget.TextView) tabligh.findViewById(R.id.tanggal)).getText().toString();
        click(tabligh.findViewById(R.id.button_alarm));
        settle(200);
        DialogFragment picker = null;
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            for (Fragment f : tab.getFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) picker = (DialogFragment) f;
            }
        }
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        assertEquals(8, (int) time.getCurrentHour());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        Alarm alarm = SQLite.getInstance(app()).getAlarm(12);
        assertEquals("08:00", alarm.getTime());
        assertEquals(Alarm.NO_REPEATING, alarm.getRepeat());
        assertEquals(day, alarm.getDueDate().substring(8, 10));
        assertTrue(alarm.getDueDate().substring(11).startsWith("08:00"));
        assertNull("the study circle keeps no alarm", SQLite.getInstance(app()).getAlarm(11));
    }

    @Test
    public void guestSeesPublicFeedsPagedToTheEndAndRefreshed() {
        launch(MainActivity.class);
        click(follow(LoginActivity.class), R.id.skip);
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        LoadMoreListView all = (LoadMoreListView) tab(menu, 0);
        assertEquals(10, rows(all));
        assertTrue(texts(all).contains("Tradisi Sekaten"));
        all.onLoadMore();
        waitFor("page 2", () -> rows(all) == 14);
        assertTrue(texts(all).contains("Kajian Subuh"));
        assertFalse("mosque 12 is not among the guest's", texts(all).contains("Santunan Anak Yatim"));
        assertFalse("paging stops at the total", all.getLoadMore());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) fragmentOf(menu, all)).onRefresh();
        waitFor("the refresh", () -> rows(all) == 10);
        assertTrue(all.getLoadMore());
    }

    @Test
    public void rateReminderAfterFiveLaunchesAndPrayerHeaderFromTheStoredPosition() {
        signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        for (int i = 0; i < 4; i++) {
            launch(MainActivity.class);
            follow(MenuSampingActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(MainActivity.class);
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next().getData().toString().endsWith("details?id=" + app().getPackageName()));
        assertTrue(new TinyDB(app()).getBoolean("is_rate"));

        // a position stored by an earlier fix, in Jakarta's time zone; the header then refreshes
        // itself without pause, so the main looper is stepped task by task from here on
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            new TinyDB(app()).putString("Longitude", "106.8272");
            new TinyDB(app()).putString("Latitude", "-6.1751");
            click(menu, R.id.linear_home);
            step(() -> text(menu, R.id.jam_sekarang_home).endsWith(" WIB"));
            System.out.println("HEADER " + text(menu, R.id.sholat_home) + " | " + text(menu, R.id.jam_sekarang_home));
            assertTrue(text(menu, R.id.jam_sekarang_home).matches("\\d\\d:\\d\\d WIB"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void articlesOfFollowedAndAllMosquesWithDetailShareMailAndImage() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        click(menu, R.id.linear_artikel);
        ListView list = list(menu, "Adab Menuntut Ilmu");
        assertEquals(3, rows(list));
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        waitFor("all articles", () -> rows(list) == 5);
        View sekaten = row(list, "Tradisi Sekaten");
        list.performItemClick(sekaten, list.indexOfChild(sekaten), 0);
        DetailArtikelActivity article = opened(DetailArtikelActivity.class, "Oleh: Takmir Kauman");
        waitFor("the view count and related articles", () -> texts(article).toString().matches(".*Telah dibaca \\d+ kali.*")
                && texts(article.findViewById(R.id.frame_artikel)).contains("Keutamaan Sholat Berjamaah"));
        click(article, R.id.bagikan);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("articles-item.php?id=4"));
        click(article, R.id.kirim_email);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Tradisi Sekaten", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(article, R.id.gambar_detail_artikel);
        LoadGambarActivity image = follow(LoadGambarActivity.class);
        waitFor("the picture", () -> image.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        View picture = image.findViewById(R.id.gambar);
        assertTrue(((android.widget.ImageView) picture).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        float before = scale(picture);
        pinch(picture);
        assertTrue("zoomed", scale(picture) > before);
    }

    @Test
    public void followBarFollowsTheMosqueOfAnArticleNotFollowed() throws Exception {
        String email = member("11");
        MenuSampingActivity menu = signIn(email, "rahasia123", MenuSampingActivity.class);
        click(menu, R.id.linear_artikel);
        ListView list = list(menu, "Adab Menuntut Ilmu");
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        waitFor("all articles", () -> rows(list) == 5);
        View agung = row(list, "Sejarah Masjid Agung Bandung");
        list.performItemClick(agung, list.indexOfChild(agung), 0);
        DetailArtikelActivity article = opened(DetailArtikelActivity.class, "Oleh: Tim DKM");
        System.out.println("FOLLOW " + ((android.widget.TextView) article.findViewById(R.id.text_follow)).getText());
        click(article, R.id.ya);
        waitFor("the follow", () -> get("/v2/followedmosques", email).contains("Masjid Agung Bandung"));
    }

    @Test
    public void galleryPagerSharesSetsAsAndSavesThePictureShown() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        click(row(tab(menu, 0), "Suasana Idul Fitri"));
        DetailGambarActivity gallery = opened(DetailGambarActivity.class, "Suasana Idul Fitri");
        ViewPager pager = gallery.findViewById(R.id.view_pager_gambar);
        waitFor("three pictures", () -> pager.getAdapter().getCount() == 3);
        assertTrue(texts(gallery).toString(), texts(gallery).toString().matches(".*Telah dilihat \\d+ kali.*"));
        pager.setCurrentItem(1);
        settle(200);
        popup(gallery, 2);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MasjidKu/images_galleries_idul-fitri-2.jpg");
        waitFor("the saved picture", () -> saved.length() > 0);
        waitFor("the toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Berhasil menyimpan gambar"));
        popup(gallery, 0);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("temp_image.png"));
        popup(gallery, 1);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void reportOnAnArticleRefusesAnEmptyDescriptionThenSends() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        click(row(tab(menu, 0), "Adab Menuntut Ilmu"));
        DetailArtikelActivity article = opened(DetailArtikelActivity.class, "Oleh: Ust. Fikri");
        click(article, R.id.laporkan);
        LaporkanActivity report = follow(LaporkanActivity.class);
        assertEquals("2 11 articles Artikel: Adab Menuntut Ilmu", target(report));
        click(report, R.id.laporkan);
        settle(300);
        assertFalse(report.isFinishing());
        type(report, R.id.laporan, "Isi artikel tidak sesuai");
        click(report, R.id.laporkan);
        waitFor("the report", report::isFinishing);
        assertEquals("Berhasil melaporkan konten Adab Menuntut Ilmu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportFromYourDonationNamesThatCampaign() {
        MenuSampingActivity menu = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        click(menu, R.id.linear_donasi);
        ListView list = list(menu, "Renovasi Tempat Wudhu");
        View row = row(list, "Renovasi Tempat Wudhu");
        list.performItemClick(row, list.indexOfChild(row), 0);
        DetailInfaqAndaActivity donation = opened(DetailInfaqAndaActivity.class, "Renovasi Tempat Wudhu");
        popup(donation, 1);
        LaporkanActivity report = follow(LaporkanActivity.class);
        assertEquals("1 11 campaigns Infaq: Renovasi Tempat Wudhu", target(report));
        type(report, R.id.laporan, "Target dana tidak jelas");
        click(report, R.id.laporkan);
        waitFor("the report", report::isFinishing);
    }

    // ---------------------------------------------------------------- helpers

    private static HomeFragment home(MenuSampingActivity menu) {
        return (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The list of a home tab, chosen with its button, once loaded. */
    private static ListView tab(MenuSampingActivity menu, int position) {
        int[] buttons = {R.id.feed, R.id.artikel, R.id.kegiatan, R.id.donasi};
        HomeFragment home = home(menu);
        home.getView().findViewById(buttons[position]).performClick();
        ViewPager pager = home.getView().findViewById(R.id.viewPager);
        final ListView[] list = new ListView[1];
        waitFor("home tab " + position, () -> {
            settle(100);
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
            list[0] = f.getView() == null ? null : f.getView().findViewById(android.R.id.list);
            return list[0] != null && list[0].getChildCount() > 1;
        });
        return list[0];
    }

    private static Fragment fragmentOf(MenuSampingActivity menu, View list) {
        for (Fragment f : home(menu).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(android.R.id.list) == list) return f;
        }
        throw new AssertionError("no fragment");
    }

    /** The list of the screen the drawer opened, once it shows the text. */
    private static ListView list(MenuSampingActivity menu, String text) {
        final ListView[] list = new ListView[1];
        waitFor(text, () -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            list[0] = f instanceof HomeFragment || f.getView() == null ? null : f.getView().findViewById(android.R.id.list);
            return list[0] != null && texts(list[0]).contains(text);
        });
        return list[0];
    }

    /** The entity, mosque, domain and title a report screen names. */
    private static String target(LaporkanActivity report) {
        return text(report, R.id.id_entity) + " " + text(report, R.id.id_masjid) + " " + text(report, R.id.domain) + " " + text(report, R.id.judul);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static List<String> texts(View view) {
        return AppLauncher.visibleTexts(view);
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void click(View view) {
        view.performClick();
    }

    /** Runs the main looper's due tasks one at a time until the condition holds. */
    private static void step(Callable<Boolean> condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Intent next() {
        final Intent[] started = new Intent[1];
        waitFor("an intent", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Follows the activity the app starts and waits for it to show the text. */
    private static <T extends Activity> T opened(Class<T> type, String text) {
        T activity = follow(type);
        waitFor(text, () -> texts(activity).contains(text));
        return activity;
    }

    /** Opens the screen's share popup and picks an item. */
    private static void popup(Activity activity, int item) {
        click(activity, R.id.bagikan);
        ViewGroup content = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) content.getChildAt(0)).getChildAt(item).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static float scale(View image) {
        float[] values = new float[9];
        ((android.widget.ImageView) image).getImageMatrix().getValues(values);
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_DOWN, cx - 50, cy, cx - 50, cy, 1));
        view.dispatchTouchEvent(touch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy, 2));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(t + 20 * i, android.view.MotionEvent.ACTION_MOVE, cx - 50 - 30 * i, cy, cx + 50 + 30 * i, cy, 2));
        }
    }

    private static android.view.MotionEvent touch(long t, int action, float x0, float y0, float x1, float y1, int count) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A new member with password rahasia123 following the given mosques, made on the server. */
    private static String member(String mosques) throws Exception {
        String email = newEmail();
        String token = post("/v2/members", "email=" + email + "&name=Anggota+Baru&password=rahasia123", null);
        post("/v2/followingmosques", "mosque_ids=" + mosques, token);
        return email;
    }

    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = connect(path, token);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return c.getHeaderField("Authentication");
    }

    /** The server's reply to a signed-in member's GET. */
    private static String get(String path, String email) throws Exception {
        String token = post("/v2/login", "email=" + email + "&password=rahasia123", null);
        HttpURLConnection c = connect(path, token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection connect(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("standin.address", "127.0.0.1") + path).openConnection();
        if (token != null) c.setRequestProperty("Authentication", token);
        return c;
    }
}
