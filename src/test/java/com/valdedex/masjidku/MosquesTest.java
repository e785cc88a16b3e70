/*
 * Drives the app through Robolectric from its launcher into registration, mosque picking, the
 * all-mosques list, the followed list, mosque pages and the two map screens, and checks fixed
 * mosque names, ids and messages from the server the app talks to. Each test first builds its user
 * with the step helpers: `start`, then `register`, then `answerSuggestion` or
 * `memberFollowingSuggestions`. It then reads the screen through the reader helpers. `names`,
 * `item` and `row` find an adapter position by the name its item returns from a reflective
 * `getName` call; items that are null, such as load-more footers, are skipped. The map tests grant
 * location permissions, simulate a position and read the map's private `markers` field by
 * reflection.
 */
package com.valdedex.masjidku;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J11: choosing, following and finding mosques. */
public class MosquesTest extends AppTestBase {

    @Test
    public void newMemberPicksMosquesOfOneCityAndFollowsThem() {
        // `register` ends on the picking screen with a suggestion dialog open; the negative button
        // declines it, so the member picks mosques by hand.
        PilihMasjidActivity pick = register(newEmail());
        answerSuggestion(DialogInterface.BUTTON_NEGATIVE);
        // The first page holds 20 rows and Masjid Salman is not among them; it only arrives with
        // the second page, making 21.
        LoadMoreListView list = filled(pick, 20);
        assertFalse(names(list).contains("Masjid Salman"));
        scrollToTheEnd(list);
        waitFor("the second page", () -> names(list).size() == 21);
        assertTrue(names(list).contains("Masjid Salman"));
        assertFalse("Masjidku is never offered", names(list).contains("Masjidku"));
        assertFalse("every mosque shown, no more pages", list.getLoadMore());
        // Pressing next with nothing ticked must show a toast and must not start any activity.
        click(pick, R.id.next_pilih_masjid);
        assertEquals("Anda harus memilih masjid terlebih dahulu!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Choosing Jakarta replaces the rows with that city's two mosques, in the order asserted.
        select(pick.findViewById(R.id.spinner_pilih_masjid), "Jakarta");
        waitFor("Jakarta's mosques", () -> names(list).equals(Arrays.asList("Masjid Raya Al-Ikhlas", "Masjid Nurul Iman")));
        // An item click toggles the tick on a row, so clicking positions 0 and 1 ticks both
        // Jakarta mosques.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        click(pick, R.id.next_pilih_masjid);
        MenuSampingActivity main = follow(MenuSampingActivity.class);
        // The stored favorit ids are compared as sets, so their order does not matter. The
        // followed list also shows Masjidku next to the two picks, although it was never offered.
        assertEquals(new HashSet<>(Arrays.asList(11, 12, 43)), new HashSet<>(new TinyDB(main).getListInt("favorit", main)));
        assertEquals(Arrays.asList("Masjid Nurul Iman", "Masjid Raya Al-Ikhlas", "Masjidku"), names(followed(main)));
    }

    @Test
    public void untickedMosqueIsLeftOutOfTheFollow() {
        PilihMasjidActivity pick = register(newEmail());
        answerSuggestion(DialogInterface.BUTTON_NEGATIVE);
        LoadMoreListView list = filled(pick, 20);
        // Nurul Iman is clicked twice, which leaves it unticked; only Gedhe Kauman is followed,
        // alongside Masjidku.
        list.performItemClick(null, names(list).indexOf("Masjid Nurul Iman"), 0);
        list.performItemClick(null, names(list).indexOf("Masjid Gedhe Kauman"), 0);
        list.performItemClick(null, names(list).indexOf("Masjid Nurul Iman"), 0);
        click(pick, R.id.next_pilih_masjid);
        MenuSampingActivity main = follow(MenuSampingActivity.class);
        assertEquals(Arrays.asList("Masjid Gedhe Kauman", "Masjidku"), names(followed(main)));
    }

    @Test
    public void allMosquesFollowUnfollowAndCityFilter() {
        // This member follows Bandung's two mosques, so Masjid Salman starts out followed here.
        MenuSampingActivity main = memberFollowingSuggestions();
        click(main, R.id.linear_semua_masjid);
        LoadMoreListView list = filled(main, 20);
        scrollToTheEnd(list);
        // Once paging has run, the all-mosques list holds one more row than the picking screen
        // held.
        waitFor("the second page", () -> names(list).size() == 22);
        assertFalse(list.getLoadMore());
        assertTrue(item(list, "Masjid Salman").getFollowed());
        // The follower count is read before the follow, so that the +1 can be checked afterwards.
        int followers = item(list, "Masjid Nurul Iman").getFollowers();

        // `row` builds a fresh view for the item's position, so the button click acts on that
        // adapter item.
        row(list, "Masjid Nurul Iman").findViewById(R.id.add_favorite).performClick();
        waitFor("the follow", () -> item(list, "Masjid Nurul Iman").getFollowed());
        assertEquals(followers + 1, item(list, "Masjid Nurul Iman").getFollowers());
        row(list, "Masjid Salman").findViewById(R.id.delete_favorite).performClick();
        waitFor("the unfollow", () -> !item(list, "Masjid Salman").getFollowed());
        assertEquals("Berhasil unfollow Masjid Salman", ShadowToast.getTextOfLatestToast());

        select(main.findViewById(R.id.spinner_semua_masjid), "Bandung");
        // The filtered list is compared as a set because its order is not asserted.
        waitFor("Bandung's mosques", () -> new HashSet<>(names(list)).equals(new HashSet<>(Arrays.asList("Masjid Agung Bandung", "Masjid Salman"))));
        MenuMasjidActivity page = open(list, "Masjid Salman");
        // Opening a mosque hands its id to the page as a string extra.
        assertEquals("20", page.getIntent().getStringExtra("id"));
        // The followed list now shows the follow of Nurul Iman and the unfollow of Salman made
        // above.
        assertEquals(Arrays.asList("Masjid Agung Bandung", "Masjid Nurul Iman"), names(followed(main)));
    }

    @Test
    public void allMosquesOpenWhenNoCityListIsStored() {
        MenuSampingActivity main = memberFollowingSuggestions();
        // With the stored city list removed, the screen must still open and its spinner must fill
        // beyond one entry.
        new TinyDB(main).remove("citiesMosque");
        click(main, R.id.linear_semua_masjid);
        filled(main, 20);
        Spinner cities = main.findViewById(R.id.spinner_semua_masjid);
        waitFor("the city list", () -> cities.getCount() > 1);
    }

    @Test
    public void followedMosquesUnfollowAndOpenAPage() {
        MenuSampingActivity main = memberFollowingSuggestions();
        ListView list = followed(main);
        assertEquals(Arrays.asList("Masjid Agung Bandung", "Masjid Salman"), names(list));
        // the footer below the rows opens nothing
        list.performItemClick(null, names(list).size(), 0);
        // The footer sits at the position just past the last named row, because `names` skips
        // footer items.
        assertNull(shadowOf(app()).getNextStartedActivity());
        row(list, "Masjid Salman").findViewById(R.id.delete_favorite).performClick();
        waitFor("the unfollow", () -> names(list).equals(Arrays.asList("Masjid Agung Bandung")));

        // `followed` reopens the followed screen before the page is opened from it.
        MenuMasjidActivity page = open(followed(main), "Masjid Agung Bandung");
        // `campaigns` reads the single ListView under `frame_layout`; it returns an empty list
        // until exactly one is present.
        page.infaq.performClick();
        waitFor("the campaigns", () -> campaigns(page).equals(Arrays.asList("Pembangunan Perpustakaan Masjid")));
    }

    @Test
    public void unfollowingTheLastMosqueLeadsBackToPicking() {
        MenuSampingActivity main = memberFollowingSuggestions();
        ListView list = followed(main);
        // `names(list)` is taken once when the loop starts. Each unfollow waits until its row is
        // gone before the next row is built.
        for (String name : names(list)) {
            row(list, name).findViewById(R.id.delete_favorite).performClick();
            waitFor("the unfollow", () -> !names(list).contains(name));
        }
        click(main, R.id.linear_masjid_favorit);
        // With nothing followed, `followed` would wait forever for a name, so the drawer row is
        // clicked here directly and the `no_follow` view is awaited instead.
        settle(300);
        View none = main.findViewById(R.id.no_follow);
        waitFor("the empty view", none::isShown);
        none.performClick();
        follow(PilihMasjidActivity.class);
    }

    @Test
    public void guestSeesTheAppsChosenMosquesAndIsAskedToSignInToFollow() {
        // A guest skips sign-in; the followed list then shows the app's own choice of four
        // mosques.
        click(start(), R.id.skip);
        MenuSampingActivity main = follow(MenuSampingActivity.class);
        assertEquals(Arrays.asList("Masjid Agung Bandung", "Masjid Gedhe Kauman", "Masjid Raya Al-Ikhlas", "Masjidku"),
                names(followed(main)));
        click(main, R.id.linear_semua_masjid);
        ListView list = filled(main, 20);
        // Following as a guest sends the user to sign-in and leaves the item unfollowed.
        row(list, "Masjid Nurul Iman").findViewById(R.id.add_favorite).performClick();
        follow(LoginActivity.class);
        assertFalse(item(list, "Masjid Nurul Iman").getFollowed());
    }

    @Test
    public void mosquePageFeedStarActivitiesProfileAndDonations() {
        MenuSampingActivity main = memberFollowingSuggestions();
        click(main, R.id.linear_semua_masjid);
        ListView all = filled(main, 20);
        int followers = item(all, "Masjid Raya Al-Ikhlas").getFollowers();
        MenuMasjidActivity page = open(all, "Masjid Raya Al-Ikhlas");
        waitFor("the feed", () -> texts(page).containsAll(Arrays.asList("Keutamaan Sholat Berjamaah", "Suasana Idul Fitri")));
        View star = page.findViewById(R.id.button_favorit);
        // The test waits until the page's own follow check shows the star as not activated before
        // the star is clicked.
        waitFor("the follow check", () -> !star.isActivated() && texts(page).contains("Suasana Idul Fitri"));
        star.performClick();
        waitFor("the follow", star::isActivated);
        assertEquals("Berhasil follow Masjid Raya Al-Ikhlas", ShadowToast.getTextOfLatestToast());

        page.kegiatan.performClick();
        // The view pager holds both activity tabs. Their order is not assumed, so each expected
        // list is checked with `contains`.
        waitFor("both activity tabs", () -> lists(page.findViewById(R.id.view_pager)).size() == 2);
        List<List<String>> tabs = new ArrayList<>();
        for (ListView tab : lists(page.findViewById(R.id.view_pager))) {
            waitFor("a tab's activities", () -> !names(tab).isEmpty());
            tabs.add(names(tab));
        }
        // the weekly study circle is both held and coming up again
        assertTrue(tabs.toString(), tabs.contains(Arrays.asList("Kajian Tafsir Ba'da Maghrib", "Tabligh Akbar")));
        assertTrue(tabs.toString(), tabs.contains(Arrays.asList("Kajian Tafsir Ba'da Maghrib")));

        page.profile.performClick();
        // The profile count is the one read from the list plus the follow made with the star.
        waitFor("the profile", () -> texts(page).contains((followers + 1) + " Followers"));
        page.infaq.performClick();
        waitFor("the campaigns", () -> campaigns(page).size() == 2);

        // A second mosque page is opened from the same list; its infaq screen shows bank accounts
        // instead of campaigns.
        MenuMasjidActivity bank = open(all, "Masjid Nurul Iman");
        bank.infaq.performClick();
        waitFor("the bank accounts", () -> texts(bank).containsAll(Arrays.asList("3010012012", "1230012012")));
        bank.findViewById(R.id.button_sms).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        // The SMS button starts an activity whose type is the platform's SMS one, with the text in
        // `sms_body`.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("Pemilik Rekening : DKM Nurul Iman"));
        // The first back press returns from infaq to the feed without finishing; the second one
        // finishes the page.
        bank.onBackPressed();
        waitFor("back on the feed", () -> bank.findViewById(R.id.button_favorit) != null);
        assertFalse(bank.isFinishing());
        bank.onBackPressed();
        assertTrue(bank.isFinishing());
        // Back on the first page, the star unfollows Raya Al-Ikhlas, which leaves the followed
        // list at Bandung's two mosques.
        page.feed.performClick();
        waitFor("the star", () -> page.findViewById(R.id.button_favorit) != null && page.findViewById(R.id.button_favorit).isActivated());
        page.findViewById(R.id.button_favorit).performClick();
        waitFor("the unfollow", () -> !page.findViewById(R.id.button_favorit).isActivated());
        assertEquals(Arrays.asList("Masjid Agung Bandung", "Masjid Salman"), names(followed(main)));
    }

    @Test
    public void addMosqueMarkerLeadsToARecommendation() {
        MenuSampingActivity main = memberFollowingSuggestions();
        click(main, R.id.linear_tambah_masjid);
        // The add-mosque map opens at the given position; a dialog then appears, and its positive
        // button is pressed after one second of idling.
        GoogleMap map = mapAt(main, -6.1990, 106.8030);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // `marker` finds the marker whose title starts with the name followed by a semicolon.
        map.performMarkerClick(marker(map, "Masjid Nurul Iman"));
        RekomendasiActivity form = follow(RekomendasiActivity.class);
        assertEquals("Masjid Nurul Iman", ((EditText) form.findViewById(R.id.nama_masjid)).getText().toString());
        // The coordinate extra puts longitude first and latitude second.
        assertEquals("106.804, -6.1955", form.getIntent().getStringExtra("koordinat"));

        // Only the phone is filled in, so the empty name gets an error and the form stays open.
        type(form, R.id.telpon_takmir, "081311112222");
        click(form, R.id.rekomendasi);
        assertNotNull(((EditText) form.findViewById(R.id.nama_takmir)).getError());
        assertFalse(form.isFinishing());
        type(form, R.id.nama_takmir, "Pak Darmawan");
        click(form, R.id.rekomendasi);
        // Once the name is filled in, the submission finishes the form and a toast confirms it.
        waitFor("the reply", form::isFinishing);
        assertEquals("Berhasil merekomendasikan Masjid Nurul Iman", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyMarkerShowsTheMosqueAndOwnPositionOffersNoRecommendation() {
        MenuSampingActivity main = memberFollowingSuggestions();
        click(main, R.id.linear_masjid_terdekat);
        GoogleMap map = mapAt(main, -6.1990, 106.8030);
        // Three markers are present. The test's name marks the first one as the device's own
        // position, and tapping it hides `recommended`.
        assertEquals(3, markers(map).size());
        map.performMarkerClick(marker(map, "Masjid Raya Al-Ikhlas"));
        // The first three visible texts of the navigation panel are the name, the address and the
        // distance.
        assertEquals(Arrays.asList("Masjid Raya Al-Ikhlas", "Jl. Kebon Sirih No. 10, Jakarta Pusat, Jakarta, Indonesia", "248m"),
                AppLauncher.visibleTexts(main.findViewById(R.id.layout_navigation)).subList(0, 3));
        assertTrue(main.findViewById(R.id.recommended).isShown());
        assertNull(shadowOf(app()).getNextStartedActivity());
        map.performMarkerClick(markers(map).get(0));
        assertFalse(main.findViewById(R.id.recommended).isShown());
    }

    @Test
    public void mapWithLocationOffAndTheSettingsDeclinedSaysSo() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, opening the map shows the location-off dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MenuSampingActivity main = memberFollowingSuggestions();
        click(main, R.id.linear_masjid_terdekat);
        settle(300);
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lokasi tidak aktif", shadowOf(settings).getTitle().toString());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the settings offer is declined, five seconds of idling pass; the map ends with a
        // toast and no markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Tidak dapat memuat lokasi!", ShadowToast.getTextOfLatestToast());
        assertTrue(markers(((MapView) main.findViewById(R.id.mapView)).getMap()).isEmpty());
    }

    // ---------------------------------------------------------------- steps

    /** The launcher, and the sign-in screen it opens, a moment later (the launcher reads the city lists by then). */
    private static LoginActivity start() {
        // The main looper idles for two seconds so the launcher can reach the sign-in screen.
        launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(LoginActivity.class);
    }

    /** Registers from the app's start, living in Bandung, up to the screen for picking mosques. */
    private static PilihMasjidActivity register(String email) {
        // The new member lives in Bandung, which is the city the suggestion dialog builds on.
        click(start(), R.id.button_daftar);
        RegisterActivity form = follow(RegisterActivity.class);
        Spinner cities = form.findViewById(R.id.spinner);
        // Cities load asynchronously, so `select` would fail if it ran before more than one entry
        // is present.
        waitFor("the city list", () -> cities.getCount() > 1);
        select(cities, "Bandung");
        type(form, R.id.input_email, email);
        type(form, R.id.input_username, "Anggota Baru");
        type(form, R.id.input_phone, "081200001111");
        type(form, R.id.input_password, "rahasia123");
        type(form, R.id.input_password_lagi, "rahasia123");
        click(form, R.id.button_daftar);
        return follow(PilihMasjidActivity.class);
    }

    /**
     * Presses the given button on the most recently shown dialog.
     */
    private static void answerSuggestion(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** A new member in Bandung who takes the suggested mosques (Bandung's two). */
    private static MenuSampingActivity memberFollowingSuggestions() {
        // The positive answer takes the suggested mosques, and the app then moves on to the main
        // menu.
        register(newEmail());
        answerSuggestion(DialogInterface.BUTTON_POSITIVE);
        return follow(MenuSampingActivity.class);
    }

    /**
     * Opens the followed screen from the drawer. It waits for an adapter with at least one named
     * row, so it cannot be used once nothing is followed.
     */
    private static ListView followed(MenuSampingActivity main) {
        click(main, R.id.linear_masjid_favorit);
        settle(300);
        ListView list = main.findViewById(android.R.id.list);
        waitFor("the followed mosques", () -> list.getAdapter() != null && !names(list).isEmpty());
        return list;
    }

    /**
     * The generic return type lets callers take a LoadMoreListView without a cast. The wait needs
     * exactly `rows` named rows, so any other count times out.
     */
    private static <T extends ListView> T filled(Activity activity, int rows) {
        settle(300);
        T list = activity.findViewById(android.R.id.list);
        waitFor("the mosque list", () -> list.getAdapter() != null && names(list).size() == rows);
        return list;
    }

    /** What the list does when it is scrolled to its last row: asks for the next page if it may. */
    private static void scrollToTheEnd(LoadMoreListView list) {
        // Calls `onLoadMore` directly in place of real scrolling, after checking that the list
        // still offers more pages.
        assertTrue("more pages offered", list.getLoadMore());
        list.onLoadMore();
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The label is compared with `equals` to the spinner's item, so the items must be the
            // label strings themselves; a missing label throws.
            if (label.equals(spinner.getItemAtPosition(i))) {
                // `settle` follows the selection so the spinner's listener can start the reload.
                spinner.setSelection(i);
                settle(200);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    private static MenuMasjidActivity open(ListView list, String name) {
        // The position is the index in `names`. It equals the adapter position only while skipped
        // null items come after the named ones.
        list.performItemClick(null, names(list).indexOf(name), 0);
        MenuMasjidActivity page = follow(MenuMasjidActivity.class);
        settle(300);
        return page;
    }

    /** Sets the device's position and opens the map there; returns the map once its markers are in. */
    private static GoogleMap mapAt(Activity main, double latitude, double longitude) {
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Permissions and the GPS provider are set up before a location is simulated, so the app
        // can receive the update.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        settle(300);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(manager).simulateLocation(here);
        GoogleMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        // The wait ends once at least two markers are present.
        waitFor("the mosque markers", () -> markers(map).size() > 1);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        try {
            // The markers are read through GoogleMap's private `markers` field; any reflective
            // failure becomes an AssertionError.
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return (List<Marker>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Marker marker(GoogleMap map, String name) {
        for (Marker marker : markers(map)) {
            // The semicolon after the name stops a shorter name from matching a longer title, e.g.
            // Masjid Agung against Masjid Agung Bandung.
            if (marker.getTitle().startsWith(name + ";")) return marker;
        }
        throw new AssertionError(name + " has no marker");
    }

    // ---------------------------------------------------------------- reading the screen

    private static com.valdedex.masjidku.model.mosque.Item item(ListView list, String name) {
        // The adapter item at the name's position, cast to the mosque model.
        return (com.valdedex.masjidku.model.mosque.Item) list.getAdapter().getItem(names(list).indexOf(name));
    }

    private static View row(ListView list, String name) {
        // Passing a null convertView makes the adapter build a new row view for that position.
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    /** The names of a list's items, in order (a load-more footer has none). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A null adapter ends the loop at once, so a list not yet filled yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item == null) continue;
            try {
                // `getName` is called reflectively, so any item type that has it works here.
                names.add((String) item.getClass().getMethod("getName").invoke(item));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    private static List<String> campaigns(MenuMasjidActivity page) {
        List<ListView> lists = lists(page.findViewById(R.id.frame_layout));
        return lists.size() == 1 ? names(lists.get(0)) : new ArrayList<>();
    }

    /**
     * Collects ListViews depth-first through ViewGroups; it does not look inside a ListView it has
     * found.
     */
    private static List<ListView> lists(View view) {
        List<ListView> lists = new ArrayList<>();
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists.addAll(lists(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lists;
    }

}
