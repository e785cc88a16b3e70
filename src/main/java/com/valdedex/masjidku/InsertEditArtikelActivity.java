/*
 * Runs a form for creating or editing a mosque article. The launching Intent sets the mode and any
 * existing values; the title and author go into the text fields, and the body text and image go to
 * two child fragments as argument bundles. Saving collects the fields and the editor text,
 * validates them, checks connectivity, and posts a multipart request through ConnectionHelper to
 * the update or the create endpoint. The form stays disabled while a request runs, and onFinish or
 * onFailed re-enables it. The params string is also the Flurry timed-event name that setIntent
 * starts and onStop ends.
 */
package com.valdedex.masjidku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.TextEditorFragment;
import com.valdedex.masjidku.fragment.UploadGambarFragment;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.validation.Validation;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

/**
 * ConnectionHelper reports back through two callbacks: RequestListener sends the parsed result to
 * onFinish, and OnFailedListener sends a status code to onFailed.
 */
public class InsertEditArtikelActivity extends FragmentActivity implements View.OnClickListener, RequestListener, OnFailedListener {

    EditText judul, penulis;
    ImageView back;
    TextView header, simpan;
    Typeface typeface;
    TinyDB tinyDB;
    ProgressBar progressBar;
    /**
     * The get* fields hold the article values. In edit mode they start from the Intent, and save
     * overwrites them from the form before any request is built.
     */
    String getJudul, getPenulis, getGambar, params, getIsi, getHeader;
    ImageLoader imageLoader;
    ConnectionHelper<FollowMosquesLama> connectionHelper;
    FollowMosquesLama followMosques;
    /**
     * Chooses the endpoint, the header text, the toast wording and what the back button does.
     */
    boolean isEdit = false;
    /**
     * getId goes into the update URL path. idMasjid is the mosque_id query value for both
     * endpoints and is 0 when the extra is missing.
     */
    int getId, idMasjid;
    UploadGambarFragment gambarFragment;
    TextEditorFragment editorFragment;
    LinearLayout linearLayout;
    FrameLayout frameLayout, frameGambar;

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the event that setIntent logged as timed under the same params name.
        FlurryAgent.endTimedEvent(params);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_edit_artikel);

        tinyDB = new TinyDB(this);
        imageLoader = new ImageLoader(this);
        judul = findViewById(R.id.inputJudul);
        penulis = findViewById(R.id.inputPenulis);
        back = findViewById(R.id.back_button_arrow);
        header = findViewById(R.id.textAdmin);
        simpan = findViewById(R.id.simpan);
        linearLayout = findViewById(R.id.linearLayout);
        frameLayout = findViewById(R.id.frame_layout);
        frameGambar = findViewById(R.id.frameGambar);
        progressBar = findViewById(R.id.progressBar);

        // Must run after the views are bound, because it writes into judul, penulis and header. It
        // must also run before the fragments are built, because it sets getIsi and getGambar,
        // which they receive.
        setIntent();

        StaticVariable.setCursorDrawableColor(judul, getResources().getColor(R.color.button));
        StaticVariable.setCursorDrawableColor(penulis, getResources().getColor(R.color.button));

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        header.setTypeface(typeface);

        editorFragment = new TextEditorFragment();
        // In add mode getIsi is null, so no arguments are set and the editor starts empty.
        putBundle(getIsi, "isi", editorFragment);
        getSupportFragmentManager().beginTransaction().replace(frameLayout.getId(), editorFragment).commit();

        gambarFragment = new UploadGambarFragment();
        putBundle(getGambar, "gambar", gambarFragment);
        getSupportFragmentManager().beginTransaction().replace(frameGambar.getId(), gambarFragment).commit();

        back.setOnClickListener(this);
        simpan.setOnClickListener(this);
    }

    /**
     * Reaches into the fragments' richEditor, pilihGambar and hapusGambar fields, so it needs
     * their views to exist. That holds here because it only runs after a save click or a request
     * callback.
     */
    private void setEnable(boolean isEnable) {
        judul.setEnabled(isEnable);
        penulis.setEnabled(isEnable);
        editorFragment.richEditor.setEnabled(isEnable);
        gambarFragment.pilihGambar.setEnabled(isEnable);
        gambarFragment.hapusGambar.setEnabled(isEnable);
        simpan.setEnabled(isEnable);
    }

    private void setIntent() {
        Intent intent = getIntent();
        // The caller must use these exact extra keys, including "id masjid" with its space.
        isEdit = intent.getBooleanExtra("isEdit", false);
        idMasjid = intent.getIntExtra("id masjid", 0);
        if (isEdit) {
            params = "UbahArtikel";
            getId = intent.getIntExtra("id", 0);
            getJudul = intent.getStringExtra("judul");
            getPenulis = intent.getStringExtra("penulis");
            getIsi = intent.getStringExtra("isi");
            getGambar = intent.getStringExtra("gambar");

            getHeader = getResources().getString(R.string.ubah_artikel);
            judul.setText(getJudul);
            penulis.setText(getPenulis);
        } else {
            params = "TambahArtikel";
            getHeader = getResources().getString(R.string.tambah_artikel);
        }
        header.setText(getHeader);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        // The true flag starts a timed event, which endTimedEvent(params) closes in onStop.
        FlurryAgent.logEvent(params, true);
    }

    /**
     * A null value leaves the fragment with no arguments at all rather than an empty bundle.
     */
    private void putBundle(String string, String tag, Fragment fragment) {
        if (string != null) {
            Bundle bundle = new Bundle();
            bundle.putString(tag, string);
            fragment.setArguments(bundle);
        }
    }

    /**
     * Only add mode shows this dialog on back. "Batal" just closes the dialog; "Hapus" finishes
     * the activity and discards what was typed. Because it is not cancelable, touching outside
     * does not close it.
     */
    private void saveReminder() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Anda belum melengkapi form tambah artikel. Apakah anda ingin menghapus artikel ini?");
        dialog.setPositiveButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Hapus", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void save() {
        // This is written on every save attempt, even one that then fails validation or has no
        // connection.
        tinyDB.putBoolean("isEdit", true);
        getJudul = judul.getText().toString();
        getPenulis = penulis.getText().toString();
        getIsi = editorFragment.getIsi();

        if (validate()) {
            if (Network.isConnectingToInternet(this)) {
                if (isEdit) {
                    // send the full-size image path instead of the thumbnail path
                    getGambar = getGambar.replaceAll("thumbs/", "");
                    updateArtikel();
                } else {
                    tambahArtikel();
                }
            } else {
                Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matching on view ids lets one listener serve both the back arrow and the save button.
        if (v.getId() == back.getId()) {
            if (isEdit) {
                finish();
            } else {
                saveReminder();
            }
        } else if (v.getId() == simpan.getId()) {
            save();
        }
    }

    private boolean validate() {
        // Every check runs before the method returns, so a bad title does not skip the description
        // check and its toast.
        boolean validate = true;
        if (!Validation.hasText(judul)) {
            validate = false;
        }
        if (!Validation.hasText(penulis)) {
            validate = false;
        }
        // Fails on null or an empty string. Whitespace-only text such as " " still passes.
        if (getIsi == null || getIsi.equals("")) {
            validate = false;
            StaticVariable.showToast(this, "Anda harus mengisi deskripsi!");
        }
        return validate;
    }

    private void updateArtikel() {
        progressBar.setVisibility(View.VISIBLE);
        // For example, getId 12 and idMasjid 5 give .../updatearticle/12?mosque_id=5.
        connectionHelper = new ConnectionHelper<>(this, "https://api.mosque-portal.example/v1/updatearticle/" + getId + "?mosque_id=" + idMasjid, RequesMode.Post, this, new FollowMosquesLama());
        RequestParams params = new RequestParams();
        params.put("name", getJudul);
        params.put("author", getPenulis);
        params.put("description", getIsi);
        params.put("image_path", getGambar);
        // If getFile throws, the stack trace is printed and the request is still sent, just
        // without image_file.
        try {
            params.put("image_file", gambarFragment.getFile());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("status", "1");
        connectionHelper.addParams(params);
        // The request header string comes from TinyDB under the key "header".
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
        // The form stays locked until onFinish or onFailed calls setEnable(true).
        setEnable(false);
    }

    private void tambahArtikel() {
        progressBar.setVisibility(View.VISIBLE);
        // Unlike an update, this sends no article id in the URL and no image_path field, only the
        // uploaded image_file.
        connectionHelper = new ConnectionHelper<>(this, "https://api.mosque-portal.example/v1/createarticle?mosque_id=" + idMasjid, RequesMode.Post, this, new FollowMosquesLama());
        RequestParams params = new RequestParams();
        params.put("name", getJudul);
        params.put("author", getPenulis);
        params.put("description", getIsi);
        try {
            params.put("image_file", gambarFragment.getFile());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("status", "1");
        connectionHelper.addParams(params);
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
        setEnable(false);
    }

    @Override
    public void onFinish(Object object) {
        setEnable(true);
        progressBar.setVisibility(View.GONE);
        // The cast relies on ConnectionHelper returning the FollowMosquesLama type it was built
        // with.
        followMosques = (FollowMosquesLama) object;
        if (followMosques.getSuccess()) {
            if (isEdit) {
                StaticVariable.showToast(this, "Berhasil mengubah Artikel " + getJudul);
            } else {
                StaticVariable.showToast(this, "Berhasil menambahkan Artikel " + getJudul);
            }
            // The screen closes only on success. On failure it stays open with the input intact so
            // the user can retry.
            finish();
        } else {
            StaticVariable.showToast(this, followMosques.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // In add mode the cache and request are left alone here; onDestroy releases them if the
        // user picks "Hapus", and "Batal" keeps any request running.
        if (isEdit) {
            super.onBackPressed();
            imageLoader.clearCache();
            // The helper is still null if no save request has been sent yet.
            if (connectionHelper != null) {
                connectionHelper.cancelRequest();
            }
        } else {
            saveReminder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every way out, including the dialog's "Hapus" and a successful save, so the
        // cache is cleared and any pending request is cancelled.
        imageLoader.clearCache();
        if (connectionHelper != null) {
            connectionHelper.cancelRequest();
        }
    }

    @Override
    public void onFailed(int statusCode) {
        // Every status code re-enables the form and hides the progress bar, including codes that
        // show no message.
        setEnable(true);
        progressBar.setVisibility(View.GONE);
        // Only a 200 status shows a message. Any other code shows none.
        if (statusCode == 200) {
            if (isEdit) {
                StaticVariable.showToast(this, "Tidak dapat mengubah artikel!");
            } else {
                StaticVariable.showToast(this, "Tidak dapat menambahkan artikel!");
            }
        }
    }
}
