package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.HomeFragment;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.Alarm;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J14, J18, J19: home feed, articles, galleries, reporting content, full-screen image. */
@Config(qualifiers = "h2000dp")
public class FeedAndArticlesTest extends AppTestBase {

    /**
     * The signed-in tests use this account; the tests that make a new member reuse PASSWORD for
     * it.
     */
    private static final String ADMIN = "admin@example.com", PASSWORD = "rahasia123";

    /**
     * The first tab shows only the followed mosques' items, and each kind of row opens its own
     * detail screen; the other three tabs each keep to one kind of item.
     */
    @Test
    public void homeTabsShowTheFollowedMosquesFeedsAndOpenEachKindOfRow() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        assertFalse("not followed", texts(all).contains("Sejarah Masjid Agung Bandung"));
        // Clicks the row view itself, not the list's item click; opened then follows the activity
        // the app starts and waits for a text from that screen.
        click(row(all, "Adab Menuntut Ilmu"));
        opened(DetailArtikelActivity.class, "Oleh: Ust. Fikri");
        click(row(all, "Suasana Idul Fitri"));
        opened(DetailGambarActivity.class, "Suasana Idul Fitri");
        click(row(all, "Renovasi Tempat Wudhu"));
        opened(DetailInfaqActivity.class, "Renovasi Tempat Wudhu");
        click(row(all, "Tabligh Akbar"));
        opened(DetailKegiatanActivity.class, "Tabligh Akbar");

        List<String> articles = texts(tab(menu, 1));
        assertTrue(articles.contains("Suasana Idul Fitri") && !articles.contains("Tabligh Akbar"));
        ListView activities = tab(menu, 2);
        assertTrue(texts(activities).contains("Kajian Tafsir Ba'da Maghrib") && !texts(activities).contains("Adab Menuntut Ilmu"));
        // Unlike the rows above, this goes through the list's item click, with the row's adapter
        // position.
        clickItem(activities, "Tabligh Akbar");
        opened(DetailKegiatanActivity.class, "Tabligh Akbar");
        List<String> campaigns = texts(tab(menu, 3));
        assertTrue(campaigns.contains("Renovasi Tempat Wudhu") && !campaigns.contains("Suasana Idul Fitri"));
    }

    @Test
    public void feedRowsDonateAndRegisterForAnActivity() throws Exception {
        // member must run before signIn, because it sets the email field that signIn reads.
        String token = member("11");
        MenuSampingActivity menu = signIn(email, PASSWORD, MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        // A finished activity's row hides its donate button, so the row is still found by its
        // title but the button is GONE.
        assertEquals("ended", View.GONE, row(all, "Buka Puasa Bersama").findViewById(R.id.button_donasi_home).getVisibility());
        click(row(all, "Renovasi Tempat Wudhu").findViewById(R.id.button_donasi_home));
        Intent va = next();
        assertEquals(SuksesDonasiArtajasaActivity.class.getName(), va.getComponent().getClassName());
        assertEquals("Renovasi Tempat Wudhu", va.getStringExtra("judul"));
        // The virtual account carried to the next screen must be the value the app stored under
        // that key.
        assertEquals(va.getStringExtra("rekening_masjid"), new TinyDB(app()).getString("vaid1"));

        click(row(all, "Tabligh Akbar").findViewById(R.id.button_daftar));
        // The row is found again on each poll, because after the reply the list may draw a new
        // view for it.
        waitFor("the registration", () -> row(all, "Tabligh Akbar").findViewById(R.id.button_terdaftar).isShown());
        // The registration is checked both in the app's local favourites and in the server's list
        // of followed activities.
        assertTrue(new TinyDB(app()).getListInt("favorit_kegiatan", app()).contains(2));
        assertTrue(call("GET", "/v1/activities/followed", null, token).contains("Tabligh Akbar"));
    }

    @Test
    public void alarmFromAFeedRowTakesThatRowsDateTimeAndRepeat() {
        // The time picker belongs to the chosen row, so its hour must be that row's 08:00 and not
        // the other row's 18:30.
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        // the weekly study circle at 18:30 is drawn too; the one-off tabligh at 08:00 is chosen
        View tabligh = row(tab(menu, 0), "Tabligh Akbar");
        String day = ((TextView) tabligh.findViewById(R.id.tanggal)).getText().toString();
        click(tabligh.findViewById(R.id.button_alarm));
        settle(200);
        // The picker is a DialogFragment shown among the tab fragments; the loops keep the last
        // one found and take its AlertDialog.
        AlertDialog picker = null;
        for (Fragment tab : home(menu).getChildFragmentManager().getFragments()) {
            for (Fragment f : tab.getFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) picker = (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        // A null picker, with no dialog found, fails here with a NullPointerException rather than
        // an assertion.
        assertEquals(8, (int) find(picker.getWindow().getDecorView(), TimePicker.class).getCurrentHour());
        picker.getButton(BUTTON_POSITIVE).performClick();
        settle(200);
        // The time, the repeat and characters 8 to 15 of the due date are joined so that one
        // assertion checks all three.
        Alarm alarm = SQLite.getInstance(app()).getAlarm(12);
        assertEquals("08:00 - " + day + " 08:00", alarm.getTime() + " " + alarm.getRepeat() + " "
                + alarm.getDueDate().substring(8, 16));
        // Only the chosen row's alarm is saved; the other row's key has none.
        assertNull("the study circle keeps no alarm", SQLite.getInstance(app()).getAlarm(11));
    }

    /**
     * A guest skips sign-in, sees the public feed in pages, and can page to the end and refresh
     * without being asked to sign in.
     */
    @Test
    public void guestSeesPublicFeedsPagedToTheEndAndRefreshed() throws Exception {
        launch(MainActivity.class);
        click(follow(LoginActivity.class), R.id.skip);
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        LoadMoreListView all = (LoadMoreListView) tab(menu, 0);
        // The first page holds 10 rows; rows leaves out the list's footer.
        assertEquals(10, rows(all));
        assertTrue(texts(all).contains("Tradisi Sekaten"));
        String reply = call("GET", "/v3/feeds?domain=articles,galleries,activities,campaigns", null, null);
        // The greedy regex keeps only the digits after "total": a reply with ..."total":23,...
        // gives 23; a reply without that field leaves text that parseInt rejects.
        int total = Integer.parseInt(reply.replaceAll(".*\"total\":(\\d+).*", "$1"));
        // Each call of onLoadMore must add rows before the next one; a page that adds none makes
        // waitFor time out after 60 seconds.
        while (all.getLoadMore()) {
            int shown = rows(all);
            all.onLoadMore();
            waitFor("the next page", () -> rows(all) > shown);
        }
        assertEquals("paging stops at the total", total, rows(all));
        assertTrue(texts(all).contains("Kajian Subuh"));
        assertFalse("mosque 12 is not among the guest's", texts(all).contains("Santunan Anak Yatim"));
        ((SwipeRefreshLayout.OnRefreshListener) page(menu, 0)).onRefresh();
        // A refresh brings the list back to its first 10 rows and turns paging on again.
        waitFor("the refresh", () -> rows(all) == 10);
        assertTrue(all.getLoadMore());
        assertTrue(texts(tab(menu, 2)).contains("Tabligh Akbar"));
        // No started activity is left in the queue, so nothing asked the guest to sign in.
        assertNull("no sign-in asked for", shadowOf(app()).getNextStartedActivity());
        // list waits for the row itself, so the drawer's article screen must also work for a
        // guest.
        list(menu, R.id.linear_artikel, "Tradisi Sekaten");
    }

    /**
     * The rate dialog comes only after enough launches; a stored position then fills the prayer
     * header.
     */
    @Test
    public void rateReminderAfterEnoughLaunchesAndPrayerHeaderFromTheStoredPosition() {
        signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        // The sign-in's launch and these four make five launches of MainActivity with no dialog;
        // the sixth, below, brings it.
        for (int i = 0; i < 4; i++) {
            launch(MainActivity.class);
            follow(MenuSampingActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(MainActivity.class);
        MenuSampingActivity menu = follow(MenuSampingActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(BUTTON_POSITIVE).performClick();
        // The positive button opens the app's store page, whose link ends with this package's id.
        assertTrue(next().getData().toString().endsWith("details?id=" + app().getPackageName()));
        assertTrue(new TinyDB(app()).getBoolean("is_rate"));

        // a position an earlier fix stored, in Jakarta's time zone; the header then refreshes
        // itself without pause, so from here the main looper runs task by task
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is set for the whole JVM, so the finally block puts it back for
        // the tests that run after.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            new TinyDB(app()).putString("Longitude", "106.8272");
            new TinyDB(app()).putString("Latitude", "-6.1751");
            click(menu, R.id.linear_home);
            // stepUntil, not waitFor, because the header reposts itself and the looper never goes
            // idle; the time must read like 04:35 WIB.
            stepUntil("the prayer header", () -> text(menu, R.id.jam_sekarang_home).matches("\\d\\d:\\d\\d WIB"));
            assertFalse(text(menu, R.id.sholat_home).isEmpty());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void articlesOfFollowedAndAllMosquesWithDetailShareMailAndZoomableImage() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        // The drawer's article screen first lists the followed mosques' articles only; the
        // spinner's second entry lists all of them.
        ListView list = list(menu, R.id.linear_artikel, "Adab Menuntut Ilmu");
        assertFalse("not followed", texts(list).contains("Tradisi Sekaten"));
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        waitFor("all articles", () -> texts(list).contains("Tradisi Sekaten"));
        clickItem(list, "Tradisi Sekaten");
        DetailArtikelActivity article = opened(DetailArtikelActivity.class, "Oleh: Takmir Kauman");
        // The view count and the related articles come from later replies, so both are waited for
        // together.
        waitFor("the view count and related articles", () -> texts(article).toString().matches(".*Telah dibaca \\d+ kali.*")
                && texts(article.findViewById(R.id.frame_artikel)).contains("Keutamaan Sholat Berjamaah"));
        // The article body is not in a TextView; the WebView shadow keeps the last HTML loaded
        // with a base URL.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.detail_isi_web)).getLastLoadDataWithBaseURL().data.contains("Sekaten diadakan"));
        // Opening a related article starts a second detail screen; article still refers to the
        // first one, which the share and mail clicks below use.
        clickItem(find(article.findViewById(R.id.frame_artikel), ListView.class), "Keutamaan Sholat Berjamaah");
        opened(DetailArtikelActivity.class, "Oleh: Ust. Hasan");
        click(article, R.id.bagikan);
        // The share button starts a chooser, which carries the real share intent in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("articles-item.php?id=4"));
        click(article, R.id.kirim_email);
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822 Tradisi Sekaten", mail.getType() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(article, R.id.gambar_detail_artikel);
        LoadGambarActivity image = follow(LoadGambarActivity.class);
        // The picture has loaded once the progress bar is no longer shown.
        waitFor("the picture", () -> !image.findViewById(R.id.progressBar).isShown());
        ImageView picture = image.findViewById(R.id.gambar);
        assertTrue(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        float before = scale(picture);
        pinch(picture);
        // The x scale of the image matrix must grow by more than half after the pinch below.
        assertTrue("zoomed", scale(picture) > before * 1.5f);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void followBarFollowsTheMosqueOfAnArticleNotFollowed() throws Exception {
        String token = member("11");
        MenuSampingActivity menu = signIn(email, PASSWORD, MenuSampingActivity.class);
        ListView list = list(menu, R.id.linear_artikel, "Adab Menuntut Ilmu");
        ((Spinner) menu.findViewById(R.id.spinner)).setSelection(1);
        waitFor("all articles", () -> texts(list).contains("Sejarah Masjid Agung Bandung"));
        clickItem(list, "Sejarah Masjid Agung Bandung");
        DetailArtikelActivity article = opened(DetailArtikelActivity.class, "Oleh: Tim DKM");
        assertTrue(text(article, R.id.text_follow).startsWith("Follow Masjid Agung Bandung,"));
        View bar = article.findViewById(R.id.rekomendasiFollow), scroll = article.findViewById(R.id.scroll_detail_artikel);
        // scrolled up and down, the bar comes once the article's reply tells the mosque is not followed
        waitFor("the follow bar while scrolling", () -> {
            // Scrolling between 0 and 60 on each poll makes every poll a real scroll change, which
            // the bar reacts to once the reply has arrived.
            scroll.scrollTo(0, scroll.getScrollY() == 60 ? 0 : 60);
            return bar.isShown();
        });
        click(article, R.id.ya);
        // The server, not the screen, confirms that the mosque is now followed.
        waitFor("the follow", () -> call("GET", "/v2/followedmosques", null, token).contains("Masjid Agung Bandung"));
        settle(300);
        scroll.scrollTo(0, scroll.getScrollY() == 60 ? 0 : 60);
        // After the follow, a scroll no longer shows the bar.
        assertFalse("followed now", bar.isShown());
    }

    @Test
    public void galleryPagerSharesSetsAsAndSavesThePictureShown() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        click(row(tab(menu, 0), "Suasana Idul Fitri"));
        DetailGambarActivity gallery = opened(DetailGambarActivity.class, "Suasana Idul Fitri");
        ViewPager pager = gallery.findViewById(R.id.view_pager_gambar);
        // The pager's adapter gets its three pictures from the reply, so its count is polled.
        waitFor("three pictures", () -> pager.getAdapter().getCount() == 3);
        assertTrue(texts(gallery).toString().matches(".*Telah dilihat \\d+ kali.*"));
        pager.setCurrentItem(1);
        settle(200);
        // Tapping the picture shown hides the screen's bars.
        click(find(pager, ImageView.class));
        assertFalse("bars hidden", gallery.findViewById(R.id.include_back).isShown());
        // Popup item 2 saves the picture of the current page, which the path below names.
        popup(gallery, 2);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MasjidKu/images_galleries_idul-fitri-2.jpg");
        // Both the file and the toast are waited for, since the save runs in the background.
        waitFor("the saved picture", () -> saved.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
        // Item 0 shares the picture as a stream; item 1 hands it to set-as through
        // ACTION_ATTACH_DATA.
        popup(gallery, 0);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("MasjidKu/temp_image.png"));
        popup(gallery, 1);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void reportsNameTheirArticleCampaignActivityOrDonationAndNeedADescription() {
        MenuSampingActivity menu = signIn(ADMIN, PASSWORD, MenuSampingActivity.class);
        ListView all = tab(menu, 0);
        click(row(all, "Adab Menuntut Ilmu"));
        click(opened(DetailArtikelActivity.class, "Oleh: Ust. Fikri"), R.id.laporkan);
        LaporkanActivity report = follow(LaporkanActivity.class);
        assertEquals("2 11 articles Artikel: Adab Menuntut Ilmu", target(report));
        // A description of only spaces is refused with an error on the field, and the screen stays
        // open.
        type(report, R.id.laporan, "  ");
        click(report, R.id.laporkan);
        settle(300);
        assertEquals("Harus diisi", ((TextView) report.findViewById(R.id.laporan)).getError());
        assertFalse("blank description refused", report.isFinishing());
        type(report, R.id.laporan, "Isi artikel tidak sesuai");
        click(report, R.id.laporkan);
        // A sent report closes the screen and toasts with the reported title.
        waitFor("the report", report::isFinishing);
        assertEquals("Berhasil melaporkan konten Adab Menuntut Ilmu", ShadowToast.getTextOfLatestToast());

        click(row(all, "Renovasi Tempat Wudhu"));
        popup(opened(DetailInfaqActivity.class, "Renovasi Tempat Wudhu"), 1);
        assertEquals("1 11 campaigns Infaq: Renovasi Tempat Wudhu", target(follow(LaporkanActivity.class)));
        click(row(all, "Tabligh Akbar"));
        popup(opened(DetailKegiatanActivity.class, "Tabligh Akbar"), 1);
        assertEquals("2 11 activities Kegiatan: Tabligh Akbar", target(follow(LaporkanActivity.class)));
        // A campaign reached from the drawer's donation screen opens a different detail screen but
        // reports the same campaign as the feed row does.
        clickItem(list(menu, R.id.linear_donasi, "Renovasi Tempat Wudhu"), "Renovasi Tempat Wudhu");
        popup(opened(DetailInfaqAndaActivity.class, "Renovasi Tempat Wudhu"), 1);
        assertEquals("1 11 campaigns Infaq: Renovasi Tempat Wudhu", target(follow(LaporkanActivity.class)));
    }

    // ---------------------------------------------------------------- helpers

    private String email;

    /** A new member made on the server, following the given mosques; returns its token. */
    private String member(String mosques) throws Exception {
        // Stored in the field for the next signIn; newEmail keeps each member new on the same
        // server run.
        email = newEmail();
        // A POST returns the reply's token, which the follow request then sends.
        String token = call("POST", "/v2/members", "email=" + email + "&name=Anggota&password=" + PASSWORD, null);
        call("POST", "/v2/followingmosques", "mosque_ids=" + mosques, token);
        return token;
    }

    /** A plain HTTP call to the stand-in server: the reply's token for a POST, else its body. */
    private static String call(String method, String path, String form, String token) throws Exception {
        // Plain HTTP to the same address, so these calls need none of the app's TLS setup.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("standin.address") + path).openConnection();
        c.setRequestMethod(method);
        // The server takes the token in an Authentication header, both on requests and on POST
        // replies.
        if (token != null) c.setRequestProperty("Authentication", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the body makes the request and throws on an error status, even for a POST whose
        // body is not returned.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // For a POST with a form the token header is returned, and the body is dropped.
        return form != null ? c.getHeaderField("Authentication") : body;
    }

    private static HomeFragment home(MenuSampingActivity menu) {
        // The home fragment is whatever fills the container now; after a drawer row opens another
        // screen this cast fails.
        return (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The list of a home tab, chosen with its button, once loaded. */
    private static ListView tab(MenuSampingActivity menu, int position) {
        // The button ids are in tab order, so position must be 0 to 3.
        home(menu).getView().findViewById(new int[]{R.id.feed, R.id.artikel, R.id.kegiatan, R.id.donasi}[position]).performClick();
        ListView[] list = new ListView[1];
        // The page fragment may have no view yet; more than one child means more than a lone row
        // or footer has been drawn.
        waitFor("home tab " + position, () -> {
            View page = page(menu, position).getView();
            list[0] = page == null ? null : page.findViewById(android.R.id.list);
            return list[0] != null && list[0].getChildCount() > 1;
        });
        return list[0];
    }

    private static Fragment page(MenuSampingActivity menu, int position) {
        ViewPager pager = home(menu).getView().findViewById(R.id.viewPager);
        // The adapter returns the fragment for that position, which the tab's list and the refresh
        // listener are read from.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The list of the screen a drawer row opens, once it shows the text. */
    private static ListView list(MenuSampingActivity menu, int drawerRow, String text) {
        click(menu, drawerRow);
        ListView[] list = new ListView[1];
        waitFor(text, () -> {
            Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Right after the drawer click the container may still hold the home fragment, which
            // is skipped until the new screen replaces it.
            list[0] = f instanceof HomeFragment || f.getView() == null ? null : f.getView().findViewById(android.R.id.list);
            return list[0] != null && texts(list[0]).contains(text);
        });
        return list[0];
    }

    private static int rows(ListView list) {
        // The footer (the paging row) counts in the adapter but is not an item.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, String text) {
        // Only laid-out child views are searched, so a row scrolled out of sight is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void clickItem(ListView list, String text) {
        View row = row(list, text);
        // The item position is the first visible position plus the row's index among the children.
        list.performItemClick(row, list.getFirstVisiblePosition() + list.indexOfChild(row), 0);
    }

    private static void click(View view) {
        // Clicks a view that is already found, unlike the base class's click by id.
        view.performClick();
    }

    private static List<String> texts(View view) {
        return AppLauncher.visibleTexts(view);
    }

    /** The entity, mosque, domain and title a report screen names. */
    private static String target(LaporkanActivity report) {
        // Joined with spaces, for example an entity, mosque, domain and title give "2 11 articles
        // Artikel: ...".
        return text(report, R.id.id_entity) + " " + text(report, R.id.id_masjid) + " " + text(report, R.id.domain) + " " + text(report, R.id.judul);
    }

    private static Intent next() {
        Intent[] started = new Intent[1];
        // Takes the next started intent from the queue, so each call consumes one.
        waitFor("an intent", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Follows the activity the app starts and waits for it to show the text. */
    private static <T extends Activity> T opened(Class<T> type, String text) {
        T activity = follow(type);
        // The screen is returned only once its reply has filled in the text.
        waitFor(text, () -> texts(activity).contains(text));
        return activity;
    }

    /** Opens the screen's share popup and picks an item. */
    private static void popup(Activity activity, int item) {
        click(activity, R.id.bagikan);
        // The popup's content holds one group whose children are its items in order, which item
        // indexes.
        ViewGroup content = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) content.getChildAt(0)).getChildAt(item).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself first; returns the first match or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Only the x scale is read; the pinch spreads the fingers along x.
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        // Step 0 puts one finger down, step 1 adds a second and steps 2 to 6 move both; at step i
        // the fingers sit 40 times i pixels either side of the center, 480 pixels apart at step 6.
        for (int i = 0; i <= 6; i++) {
            int count = i == 0 ? 1 : 2;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = p;
                at[p] = new MotionEvent.PointerCoords();
                at[p].x = view.getWidth() / 2f + (p == 0 ? -40 : 40) * i;
                at[p].y = view.getHeight() / 2f;
                at[p].pressure = at[p].size = 1;
            }
            // The second finger's pointer index goes into the action's index bits, as pointer-down
            // needs.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The events are stamped 20 milliseconds apart so the gesture sees time pass between
            // them.
            long t = android.os.SystemClock.uptimeMillis() + 20 * i;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
