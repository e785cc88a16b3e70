package com.valdedex.masjidku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.datepicker.DatePickerDialog;
import com.valdedex.masjidku.fragment.AdminArtikelFragment;
import com.valdedex.masjidku.fragment.AdminKegiatanFragment;
import com.valdedex.masjidku.fragment.AdminKegiatanTabFragment;
import com.valdedex.masjidku.fragment.ArtikelFragment;
import com.valdedex.masjidku.model.article.Articles;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.richeditor.RichEditor;
import com.valdedex.masjidku.timepicker.TimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25-J26: a mosque admin's articles and activities. */
public class AdminTest extends AppTestBase {

    /**
     * Full article round trip: the list opens on mosque 11, switches to mosque 38, adds an article
     * with bold text and a picture, edits it, finds it in the public list, then deletes it after
     * confirming.
     */
    @Test
    public void adminAddsEditsAndDeletesAnArticleOfTheChosenMosque() throws Exception {
        MenuSampingActivity shell = adminShell();
        AdminArtikelFragment admin = (AdminArtikelFragment) open(shell, R.id.linear_admin_artikel);
        ListView list = list(admin);
        // Checking the first item's mosque id, not just a non-empty list, makes sure the mosque 11
        // load has landed before the mosque is switched.
        waitFor("mosque 11's articles", () -> !titles(list).isEmpty()
                && ((Item) list.getAdapter().getItem(0)).getMosqueId() == 11);

        chooseMosque(admin, "Masjid Agung Bandung");
        waitFor("mosque 38's articles", () -> titles(list).contains("Sejarah Masjid Agung Bandung"));

        // The nanoTime suffix keeps the title unique across runs, so contains and indexOf match
        // only this article.
        String title = "Kajian Fiqih " + System.nanoTime();
        admin.getView().findViewById(R.id.add).performClick();
        InsertEditArtikelActivity form = follow(InsertEditArtikelActivity.class);
        type(form, R.id.inputJudul, title);
        type(form, R.id.inputPenulis, "Ust. Salim");
        RichEditor editor = (RichEditor) form.findViewById(R.id.editor);
        editor.setText("Bab thaharah");
        // Selecting characters 0 to 3 ("Bab") before the bold action is what makes the saved
        // description contain <b>Bab</b>, checked further down.
        editor.setSelection(0, 3);
        click(form, R.id.action_bold);
        pickPicture(form);
        click(form, R.id.simpan);
        waitFor("the article saved", form::isFinishing);
        // The expected toast is a fixed prefix followed by the exact title.
        assertEquals("Berhasil menambahkan Artikel " + title, ShadowToast.getTextOfLatestToast());

        // The form finished on top of the shell, so the shell is paused and resumed as it would be
        // on return.
        returnTo(shell);
        waitFor("the new article listed", () -> titles(list).contains(title));
        Item added = at(list, title);
        // The picked picture must come back from the server as an upload path.
        assertTrue(added.getImagePath(), added.getImagePath().startsWith("images/uploads/"));
        assertTrue(added.getDescription(), added.getDescription().contains("<b>Bab</b>"));

        String edited = title + " (revisi)";
        row(list, title).findViewById(R.id.edit).performClick();
        InsertEditArtikelActivity edit = follow(InsertEditArtikelActivity.class);
        assertEquals("Ust. Salim", ((TextView) edit.findViewById(R.id.inputPenulis)).getText().toString());
        type(edit, R.id.inputJudul, edited);
        click(edit, R.id.simpan);
        waitFor("the article changed", edit::isFinishing);
        returnTo(shell);
        waitFor("the changed title listed", () -> titles(list).contains(edited));
        // The edit picked no new picture, so the image path must stay the one from the add.
        assertEquals(added.getImagePath(), ((Item) at(list, edited)).getImagePath());

        ArtikelFragment pub = (ArtikelFragment) open(shell, R.id.linear_artikel);
        ListView all = list(pub);
        ((Spinner) pub.getView().findViewById(R.id.spinner)).setSelection(1);
        // The spinner was moved to position 1 just above; the edited article must appear in that
        // public list.
        waitFor("the article in the public list", () -> titles(all).contains(edited));

        // Opening the fragment again resets it to mosque 11, so the test waits for its progress
        // view to be GONE before choosing mosque 38 again.
        AdminArtikelFragment reopened = (AdminArtikelFragment) open(shell, R.id.linear_admin_artikel);
        ListView again = list(reopened);
        waitFor("mosque 11's articles again", () -> reopened.getView().findViewById(R.id.progress_artikel).getVisibility() == View.GONE);
        chooseMosque(reopened, "Masjid Agung Bandung");
        waitFor("mosque 38's articles", () -> titles(again).contains(edited));
        row(again, edited).findViewById(R.id.delete).performClick();
        // Confirms the delete with the positive button of the latest alert dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the article deleted", () -> !titles(again).contains(edited));
        assertEquals("Berhasil menghapus Artikel " + edited, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Full activity round trip: tab 0 holds the chosen mosque's upcoming activities and tab 1 its
     * past ones, checked before and after add, edit and delete.
     */
    @Test
    public void adminAddsEditsAndDeletesAnActivityOfTheChosenMosque() throws Exception {
        MenuSampingActivity shell = adminShell();
        AdminKegiatanFragment admin = (AdminKegiatanFragment) open(shell, R.id.linear_admin_kegiatan);
        waitFor("mosque 11's upcoming and past activities", () -> titles(tab(admin, 0)).contains("Tabligh Akbar")
                && titles(tab(admin, 1)).contains("Kajian Tafsir Ba'da Maghrib"));
        // The upcoming activity must appear only in tab 0, which shows that the two tabs split the
        // data.
        assertTrue(!titles(tab(admin, 1)).contains("Tabligh Akbar"));

        chooseMosque(admin, "Masjid Agung Bandung");
        // Lets both tab fragments reload for mosque 38 before tab 1 is awaited and tab 0 is
        // asserted empty.
        settle(200);
        waitFor("mosque 38's past activity", () -> titles(tab(admin, 1)).contains("Pesantren Kilat"));
        assertTrue(titles(tab(admin, 0)).isEmpty());

        String title = "Kerja Bakti " + System.nanoTime();
        admin.getView().findViewById(R.id.add).performClick();
        InsertEditKegiatanActivity form = follow(InsertEditKegiatanActivity.class);
        type(form, R.id.inputJudul, title);
        type(form, R.id.inputAlamat, "Halaman Masjid Agung Bandung");
        type(form, R.id.inputNamaKontak, "Pak Ujang");
        type(form, R.id.inputKontak, "081200000099");
        // Month 2 is passed to the picker, and the saved date reads 2030-03-07, so the picker's
        // month is zero-based.
        pickDate(form, 2030, 2, 7);
        pickTime(form, 9, 5);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        // Fills the rich editor, the description field, directly instead of typing into it.
        write(form, "Membersihkan halaman masjid");
        pickPicture(form);
        click(form, R.id.simpan);
        waitFor("the activity saved", form::isFinishing);
        assertEquals("Berhasil menambahkan Kegiatan " + title, ShadowToast.getTextOfLatestToast());

        returnTo(shell);
        waitFor("the new activity upcoming", () -> titles(tab(admin, 0)).contains(title));
        // Fully qualified because the imported Item is the article model.
        com.valdedex.masjidku.model.activity.Item added = at(tab(admin, 0), title);
        // Only the first 10 characters (yyyy-MM-dd) and the first 5 of the time (HH:mm) are
        // compared, so any time or seconds suffix the server adds does not matter.
        assertEquals("2030-03-07", added.getDate().substring(0, 10));
        assertEquals("09:05", added.getTime().substring(0, 5));
        // Spinner position 2 chosen in the form is stored as repeat "2".
        assertEquals("2", added.getRepeat());
        assertTrue(added.getImagePath(), added.getImagePath().startsWith("images/uploads/"));

        String edited = title + " (revisi)";
        row(tab(admin, 0), title).findViewById(R.id.edit).performClick();
        InsertEditKegiatanActivity edit = follow(InsertEditKegiatanActivity.class);
        // The edit form must restore the saved time and repeat position before anything is
        // changed.
        assertEquals("09:05", ((TextView) edit.findViewById(R.id.jam)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItemPosition());
        type(edit, R.id.inputJudul, edited);
        // The new time 20:15 is verified in the list after the save, and the image path must be
        // unchanged.
        pickTime(edit, 20, 15);
        click(edit, R.id.simpan);
        waitFor("the activity changed", edit::isFinishing);
        returnTo(shell);
        waitFor("the changed activity listed", () -> titles(tab(admin, 0)).contains(edited));
        assertEquals("20:15", ((com.valdedex.masjidku.model.activity.Item) at(tab(admin, 0), edited)).getTime().substring(0, 5));
        assertEquals(added.getImagePath(), ((com.valdedex.masjidku.model.activity.Item) at(tab(admin, 0), edited)).getImagePath());

        // The edited activity is still upcoming, so it is deleted from tab 0.
        row(tab(admin, 0), edited).findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the activity deleted", () -> !titles(tab(admin, 0)).contains(edited));
        assertEquals("Berhasil menghapus Kegiatan " + edited, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Validation of the article form: the back dialog, an empty title, an empty description, then
     * a save without a picture that must still succeed.
     */
    @Test
    public void articleFormRefusesAnEmptyTitleOrTextAndSavesWithoutAPicture() {
        MenuSampingActivity shell = adminShell();
        AdminArtikelFragment admin = (AdminArtikelFragment) open(shell, R.id.linear_admin_artikel);
        ListView list = list(admin);
        waitFor("mosque 11's articles", () -> !titles(list).isEmpty());
        admin.getView().findViewById(R.id.add).performClick();
        InsertEditArtikelActivity form = follow(InsertEditArtikelActivity.class);
        // The positive button of the back dialog leaves the form open; the next assert depends on
        // that.
        click(form, R.id.back_button_arrow);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!form.isFinishing());

        type(form, R.id.inputPenulis, "Ust. Salim");
        write(form, "Isi tanpa judul");
        click(form, R.id.simpan);
        settle(300);
        // An empty title is refused with an error set on the title field, and the form stays open.
        assertEquals("Harus diisi", String.valueOf(((TextView) form.findViewById(R.id.inputJudul)).getError()));
        assertTrue(!form.isFinishing());

        String title = "Tanpa Gambar " + System.nanoTime();
        type(form, R.id.inputJudul, title);
        // Clearing the editor triggers the description toast instead of a save.
        write(form, "");
        click(form, R.id.simpan);
        settle(300);
        assertEquals("Anda harus mengisi deskripsi!", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());

        write(form, "Isi tanpa gambar");
        click(form, R.id.simpan);
        // Back, then "Batal", while the save runs: the save goes on
        form.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the article saved", form::isFinishing);
        returnTo(shell);
        waitFor("the article listed", () -> titles(list).contains(title));
        // Exactly one copy must exist: the refused attempts and the back press during the save
        // added no duplicate.
        assertEquals(1, Collections.frequency(titles(list), title));
        row(list, title).findViewById(R.id.edit).performClick();
        InsertEditArtikelActivity edit = follow(InsertEditArtikelActivity.class);
        type(edit, R.id.inputPenulis, "Ust. Salim Hasan");
        click(edit, R.id.simpan);
        waitFor("the article changed", edit::isFinishing);
        // An edit ends with a different toast prefix from an add, again followed by the title.
        assertEquals("Berhasil mengubah Artikel " + title, ShadowToast.getTextOfLatestToast());
    }

    /**
     * An activity without a date is refused with a toast; then the negative button of the back
     * dialog closes the form without saving.
     */
    @Test
    public void activityFormRefusesAMissingDateAndBackDiscardsIt() {
        MenuSampingActivity shell = adminShell();
        AdminKegiatanFragment admin = (AdminKegiatanFragment) open(shell, R.id.linear_admin_kegiatan);
        waitFor("mosque 11's upcoming activities", () -> titles(tab(admin, 0)).contains("Tabligh Akbar"));
        admin.getView().findViewById(R.id.add).performClick();
        InsertEditKegiatanActivity form = follow(InsertEditKegiatanActivity.class);
        String title = "Tanpa Tanggal " + System.nanoTime();
        type(form, R.id.inputJudul, title);
        type(form, R.id.inputAlamat, "Aula");
        type(form, R.id.inputNamaKontak, "Pak Ujang");
        type(form, R.id.inputKontak, "0812");
        pickTime(form, 19, 30);
        write(form, "Rapat pengurus");
        click(form, R.id.simpan);
        settle(300);
        assertEquals("Anda harus mengisi tanggal kegiatan!", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());

        form.onBackPressed();
        // Unlike the positive button at the article form, the negative one here finishes the form.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle(100);
        assertTrue(form.isFinishing());
        returnTo(shell);
        settle(500);
        // After half a second the unsaved title must still be missing from the upcoming tab.
        assertTrue(!titles(tab(admin, 0)).contains(title));
    }

    /**
     * Paging of the admin article list: pages of 10 load on scroll up to the server's total, an
     * edit starts again from the first page, and a mosque switch shows only that mosque's rows.
     */
    @Test
    public void adminArticlesPageOnScrollStopAtTheTotalAndRestartForAnotherMosque() throws Exception {
        MenuSampingActivity shell = adminShell();
        List<String> seeded = new ArrayList<>();
        try {
            // Eleven extra articles for mosque 11 ensure that the total is more than one page of
            // 10.
            for (int i = 0; i < 11; i++) {
                seeded.add(seedArticle("Seri " + i + " " + System.nanoTime()));
            }
            AdminArtikelFragment admin = (AdminArtikelFragment) open(shell, R.id.linear_admin_artikel);
            ListView list = list(admin);
            waitFor("the first page", () -> titles(list).size() == 10);
            // The total comes from the Articles object stored in TinyDB under AdminArtikel11, so
            // the test follows what the fragment saved rather than a fixed count.
            int total = new TinyDB(app()).getObject("AdminArtikel11", Articles.class).getData().getTotal();
            assertTrue(total > 10);

            // Each scroll must bring the count to min(total, page*10): with a total of 23, page 2
            // expects 20 and page 3 expects 23, and then the loop stops.
            for (int page = 2; titles(list).size() < total; page++) {
                int shown = Math.min(total, page * 10);
                scrollToEnd(list);
                waitFor("page " + page, () -> titles(list).size() == shown);
            }
            // The same size as a set means no row was repeated across pages.
            assertEquals(total, new HashSet<>(titles(list)).size());
            // A further scroll at the end must load nothing more.
            scrollToEnd(list);
            settle(500);
            assertEquals(total, titles(list).size());

            String edited = titles(list).get(0) + " (revisi)";
            editTitle(shell, row(list, titles(list).get(0)), InsertEditArtikelActivity.class, edited);
            // After the edit the list is back to a first page of 10, with the edited article at
            // its head.
            waitFor("the first page again", () -> titles(list).size() == 10 && titles(list).get(0).equals(edited));

            chooseMosque(admin, "Masjid Agung Bandung");
            waitFor("mosque 38's articles", () -> titles(list).contains("Sejarah Masjid Agung Bandung"));
            settle(300);
            // Every row after the switch must belong to mosque 38, so no mosque 11 page is left
            // behind.
            for (int i = 0; i < titles(list).size(); i++) {
                assertEquals(38, ((Item) list.getAdapter().getItem(i)).getMosqueId());
            }
        } finally {
            // Runs even when an assertion fails, so the seeded articles never stay on the server.
            deleteAll("deletearticle/", seeded);
        }
    }

    /**
     * Paging of the admin activity tab: mosque 38 gets 11 upcoming activities, the second page
     * adds the eleventh, and an edit restarts from the first page.
     */
    @Test
    public void adminActivitiesPageOnScrollAndStartAgainAfterAnEdit() throws Exception {
        MenuSampingActivity shell = adminShell();
        List<String> seeded = new ArrayList<>();
        try {
            // Dates run from 2031-01-11 to 2031-01-21, and the form-encoded name "Seri+i" is
            // stored as "Seri i"; mosque 38 otherwise has no upcoming activity, so tab 0 holds
            // exactly these 11.
            for (int i = 1; i <= 11; i++) {
                seeded.add(id(post("createactivity?mosque_id=38", "description=Isi&address=Aula&contact_person=Pak+Ujang"
                        + "&contact_number=0812&time=08:00&date=2031-01-" + (10 + i) + "&name=Seri+" + i)));
            }
            AdminKegiatanFragment admin = (AdminKegiatanFragment) open(shell, R.id.linear_admin_kegiatan);
            waitFor("mosque 11's upcoming activities", () -> titles(tab(admin, 0)).contains("Tabligh Akbar"));
            chooseMosque(admin, "Masjid Agung Bandung");
            waitFor("the first page", () -> titles(tab(admin, 0)).size() == 10);
            scrollToEnd(tab(admin, 0));
            waitFor("page 2", () -> titles(tab(admin, 0)).size() == 11);

            // "Seri 1" has the earliest date; after its edit the tab must be back to 10 rows with
            // it first.
            editTitle(shell, row(tab(admin, 0), "Seri 1"), InsertEditKegiatanActivity.class, "Seri 1 (revisi)");
            waitFor("the first page again", () -> titles(tab(admin, 0)).size() == 10 && titles(tab(admin, 0)).get(0).equals("Seri 1 (revisi)"));
        } finally {
            deleteAll("deleteactivity/", seeded);
        }
    }

    /**
     * An article deleted behind the app's back: both the delete and the save must show the
     * server's not-found message and leave the screen as it was.
     */
    @Test
    public void anArticleGoneFromTheServerGetsItsMessageOnDeleteAndOnSave() throws Exception {
        MenuSampingActivity shell = adminShell();
        String title = "Sudah Dihapus " + System.nanoTime();
        seedArticle(title);
        ListView list = list(open(shell, R.id.linear_admin_artikel));
        waitFor("the article listed", () -> titles(list).contains(title));
        // Deletes the article directly on the server while the list still shows it.
        post("deletearticle/" + ((Item) at(list, title)).getId(), "");

        row(list, title).findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the server's answer", () -> "Artikel tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete must keep the row in the list.
        assertTrue(titles(list).contains(title));

        row(list, title).findViewById(R.id.edit).performClick();
        InsertEditArtikelActivity edit = follow(InsertEditArtikelActivity.class);
        // Clears the earlier identical toast, so that the second wait can only pass on a new one.
        ShadowToast.reset();
        click(edit, R.id.simpan);
        waitFor("the server's answer", () -> "Artikel tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save keeps the form open and the save button usable again.
        assertTrue(!edit.isFinishing() && edit.findViewById(R.id.simpan).isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    private static MenuSampingActivity adminShell() {
        // The drawer's admin rows are used only once adminMenu is visible, so the test waits for
        // that before returning the shell.
        MenuSampingActivity shell = signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
        waitFor("the admin check", () -> shell.adminMenu.getVisibility() == View.VISIBLE);
        return shell;
    }

    private static Fragment open(MenuSampingActivity shell, int drawerRow) {
        shell.findViewById(drawerRow).performClick();
        // Runs the drawer's fragment transaction at once, so frame_container holds the new
        // fragment when it is read.
        shell.getSupportFragmentManager().executePendingTransactions();
        settle(100);
        return shell.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Back from a screen the app opened on top: the shell pauses and resumes. */
    private static void returnTo(Activity activity) {
        // Pause followed by resume imitates the shell returning to the front once the form on top
        // finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle(100);
    }

    /** "Ubah" on a row, a new title saved in the form, then back to the list. */
    private static void editTitle(MenuSampingActivity shell, View row, Class<? extends Activity> form, String title) {
        // Taps the row's edit button, replaces the title, saves, waits for the form to finish and
        // returns to the shell; callers then await the reloaded list.
        row.findViewById(R.id.edit).performClick();
        Activity edit = follow(form);
        type(edit, R.id.inputJudul, title);
        click(edit, R.id.simpan);
        waitFor("the change saved", edit::isFinishing);
        returnTo(shell);
    }

    private static ListView list(Fragment fragment) {
        // Both admin fragments and the tab fragments put their ListView under the framework id
        // android.R.id.list.
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private static void write(Activity form, String text) {
        ((RichEditor) form.findViewById(R.id.editor)).setText(text);
    }

    private static void answer(int button) {
        // Acts only on the most recently shown alert dialog, so it must be called right after the
        // action that opens one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** The mosque picker above an admin list: its popup, then a tap on a mosque's name. */
    private static void chooseMosque(Fragment admin, String text) {
        // Opens the mosque popup; the newest popup window of the application is taken as its
        // content.
        admin.getView().findViewById(R.id.select).performClick();
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may carry the mosque's name, otherwise the tap could hit the wrong
        // entry.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A null list, such as a tab not created yet, gives an empty result, so waitFor conditions
        // stay false instead of throwing.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Article and activity items have separate Item types; any other adapter object is
            // skipped.
            if (o instanceof Item) {
                titles.add(((Item) o).getName());
            } else if (o instanceof com.valdedex.masjidku.model.activity.Item) {
                titles.add(((com.valdedex.masjidku.model.activity.Item) o).getName());
            }
        }
        return titles;
    }

    /** The list of the admin's activity tab at a position, as the pager now shows it. */
    private static ListView tab(AdminKegiatanFragment admin, int position) {
        // The pager's child manager can hold several tab fragments, so only one that is added, has
        // a view and matches getPosition counts.
        for (Fragment f : admin.getChildFragmentManager().getFragments()) {
            if (f instanceof AdminKegiatanTabFragment && f.isAdded() && f.getView() != null
                    && ((AdminKegiatanTabFragment) f).getPosition == position) {
                return list(f);
            }
        }
        // Null when that tab is not in the pager yet; titles treats it as empty.
        return null;
    }

    /** Taps the date row, chooses a day in the picker and confirms it. */
    private static void pickDate(InsertEditKegiatanActivity form, int year, int month, int day) {
        click(form, R.id.pickTanggal);
        form.getSupportFragmentManager().executePendingTransactions();
        // The form is expected to show the date picker under the tag "datepicker" once the pending
        // transaction has run.
        DatePickerDialog picker = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag("datepicker");
        // Year, month and day are passed straight through, so the month stays zero-based as the
        // caller gives it.
        picker.onDayOfMonthSelected(year, month, day);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
    }

    private static void pickTime(InsertEditKegiatanActivity form, int hour, int minute) {
        click(form, R.id.pickJam);
        form.getSupportFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("timepicker");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The TimePicker is the first child of the dialog's custom container.
        TimePicker clock = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        clock.setHour(hour);
        clock.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
    }

    /** What the admin does elsewhere (another device), sent straight to the server. */
    private static String post(String path, String form) throws Exception {
        // Builds a POST to the server path with a form-encoded body and the stored "header" value
        // sent as the Authentication property, and returns the reply as text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authentication", new TinyDB(app()).getString("header"));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes());
        // HttpURLConnection throws an IOException here on an error status, which fails the test.
        return new String(c.getInputStream().readAllBytes());
    }

    /** An article made elsewhere; returns its id. */
    private static String seedArticle(String title) throws Exception {
        // Only spaces are form-encoded as '+', so titles passed here must use letters, digits and
        // spaces alone.
        return id(post("createarticle?mosque_id=11", "author=Tim&description=Isi&name=" + title.replace(' ', '+')));
    }

    /** Removes what a test made elsewhere, so that the other tests see the seed data alone. */
    private static void deleteAll(String path, List<String> ids) throws Exception {
        // Deletes each id in turn; a failing post stops the loop and leaves the rest.
        for (String id : ids) {
            post(path + id, "");
        }
    }

    /** The id of what a successful reply made. */
    private static String id(String reply) {
        // The reply must report success, with the reply as the failure message; the id is then
        // read from data.id as a string.
        assertTrue(reply, reply.contains("\"success\":true"));
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
    }

    /** From the top, a finger drags the list up until its end shows. */
    private static void scrollToEnd(ListView list) {
        // Starting from the top makes every drag sequence begin from the same place.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Each drag runs from 10 px above the bottom to y=10 in five 100 ms moves; a list 500 px
        // high starts at 490 and moves 96 px per step.
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 10;
        // At most 30 drags, stopping as soon as the last item is visible.
        for (int drag = 0; drag < 30 && list.getLastVisiblePosition() < list.getCount() - 1; drag++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 5; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * (bottom - 10) / 5, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Scrolls the list to a title's row and returns the row as shown. */
    private static View row(ListView list, String title) {
        // A missing title fails with the title as the message.
        int position = titles(list).indexOf(title);
        assertTrue(title, position >= 0);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Only visible children exist, so the index is the position minus the first visible
        // position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The item a list holds under a title. */
    @SuppressWarnings("unchecked")
    private static <T> T at(ListView list, String title) {
        assertTrue(title, titles(list).contains(title));
        return (T) list.getAdapter().getItem(titles(list).indexOf(title));
    }

    /** The gallery hands back a picture: a small PNG the media store knows by a content Uri. */
    private static void pickPicture(Activity form) throws Exception {
        // An 8x6 RGB image with one coloured pixel, written as a uniquely named PNG in the cache
        // directory.
        File png = new File(app().getCacheDir(), "picked" + System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0x2E7D32);
        ImageIO.write(image, "png", png);
        // Gallery.query reads this static path, so it must be set before the form asks for the
        // picture.
        Gallery.path = png.getPath();
        // Registers Gallery under the authority "media", so the content Uri handed back below
        // resolves to it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(form, R.id.pilihGambar);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The form must start its picture request with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TextView path = (TextView) form.findViewById(R.id.path);
        // The form shows a .jpg path once it has prepared the picture, even though a PNG was
        // picked.
        waitFor("the picture prepared", () -> path.getText().toString().endsWith(".jpg"));
    }

    /** The device's media store: answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with a single "_data" column holding the path, whatever the Uri,
            // projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
