/*
 * Shows the title and ids of one item the user is reporting, read from the TinyDB map stored under
 * "Laporkan", and posts the typed report text to the sendreports endpoint. The send button calls
 * post_laporan and schedules a 40-second timeout Runnable. onFinish sets is_long to true so that
 * Runnable does nothing when it later runs; if no response came first, the Runnable cancels the
 * request and hides the progress bar. A success response closes the screen, a failure shows the
 * server message, and an "Invalid Token" message clears the stored login and restarts at
 * LoginActivity.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.sendreport.SendReport;
import com.valdedex.masjidku.model.sendreport.SendReportFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.validation.Validation;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class LaporkanActivity extends Activity implements RequestListener{

    TextView header_judul, id_entity, id_masjid, domain, nama_masjid, judul;
    EditText input_laporan;
    HttpRequest<SendReport> httpRequest;
    Button laporkan;
    ImageView back_button;
    Typeface typeface;

    TinyDB tinyDB;
    String tipe;
    String
            get_id_masjid,
            get_id_entity,
            get_domain,
            get_nama_masjid,
            get_judul,
            get_laporan;

    ProgressBar progress;

    Handler handler;
    /**
     * Cleared before each request and set only in onFinish; the timeout Runnable reads it to tell
     * whether a response already came back.
     */
    boolean is_long = false;
    SendReport sendReport;
    // Cancels the report request if no response has arrived before the timeout
    private Runnable http_request = ()->{
        Log.d("is_long handler", is_long+"");
        // onFinish never removes this callback, so when a response arrives first the Runnable
        // still runs at 40 s and simply falls through this check.
        if (!is_long){
            StaticVariable.showToast(LaporkanActivity.this, "Koneksi internet lambat!");
            progress.setVisibility(View.GONE);
            if (httpRequest != null)
                httpRequest.cancelRequest();
        }
    };

    private void flurryInit()
    {
        // The "Laporkan" event is logged as a timed event and is ended in onStop.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("Laporkan", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporkan);
        flurryInit();

        handler = new Handler();
        tinyDB = new TinyDB(this);
        // Reads the item to report from the map stored under "Laporkan", whose keys must match
        // these strings exactly.
        HashMap<String, String> hashMap = new HashMap<>(), h = tinyDB.getHashmap("Laporkan");
        get_id_masjid = h.get("id masjid");
        get_id_entity = h.get("id_entity");
        get_domain = h.get("domain");
        get_nama_masjid = h.get("nama_masjid");
        get_judul = h.get("judul");

        header_judul = findViewById(R.id.header_judul);
        id_entity = findViewById(R.id.id_entity);
        id_masjid = findViewById(R.id.id_masjid);
        domain = findViewById(R.id.domain);
        nama_masjid = findViewById(R.id.nama_masjid);
        judul = findViewById(R.id.judul);
        input_laporan = findViewById(R.id.laporan);
        laporkan = findViewById(R.id.laporkan);
        back_button = findViewById(R.id.back_button_arrow);
        progress = findViewById(R.id.progress);

        StaticVariable.setCursorDrawableColor(input_laporan, getResources().getColor(R.color.button));
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);

        id_entity.setText(get_id_entity);
        id_masjid.setText(get_id_masjid);
        domain.setText(get_domain);
        nama_masjid.setText(get_nama_masjid);
        // Maps the domain to a label shown before the title, e.g. "articles" with title "Kajian"
        // shows "Artikel: Kajian"; any other domain leaves tipe null.
        if (get_domain.equals("activities"))
            tipe = "Kegiatan: ";
        else
        if (get_domain.equals("articles"))
            tipe = "Artikel: ";
        else
        if (get_domain.equals("campaigns"))
            tipe = "Infaq: ";

        judul.setText(tipe+get_judul);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        laporkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent when the report field has no text.
                if (Validation.hasText(input_laporan)){
                    if (Network.isConnectingToInternet(LaporkanActivity.this)) {
                        post_laporan();
                        Log.d("is_long", is_long+"");
                        // Removing first keeps a single pending timeout, so with repeated taps the
                        // 40000 ms (40 s) count restarts from the last tap.
                        handler.removeCallbacks(http_request);
                        handler.postDelayed(http_request, 40000);
                    }else
                    {
                        Toast.makeText(LaporkanActivity.this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
                        progress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void post_laporan(){

        // Reset per send so the timeout treats only this request's response as having arrived.
        is_long = false;
        progress.setVisibility(View.VISIBLE);
        get_laporan = input_laporan.getText().toString();
        // Each send builds a new HttpRequest that replaces the previous reference, so later
        // cancelRequest calls reach only the latest one; this activity is passed as the
        // RequestListener whose onFinish receives the parsed SendReport.
        httpRequest = new HttpRequest<SendReport>("https://dashboard.app.example/public/v1/sendreports", RequesMode.Post, LaporkanActivity.this, new SendReport());
        httpRequest.addParameter("mosque_id", get_id_masjid);
        httpRequest.addParameter("entity_id", get_id_entity);
        httpRequest.addParameter("domain", get_domain);
        httpRequest.addParameter("description", get_laporan);
        // Sends the header value stored in TinyDB under the key "header".
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.setAdditionalT(new SendReportFalse());
        httpRequest.execute(LaporkanActivity.this);

    }

    @Override
    public void onFinish(Object object) {
        // Set first on every outcome so the pending timeout Runnable becomes a no-op; a null
        // object means no parsed result came back.
        is_long = true;
        if (object == null){
            StaticVariable.showToast(LaporkanActivity.this, "Tidak dapat melaporkan konten!");
            progress.setVisibility(View.GONE);
            is_long = true;
        }else
        {

            sendReport = (SendReport) object;
            // On success the progress bar is left as is because finish() closes the screen.
            if (sendReport.getSuccess()){
                StaticVariable.showToast(LaporkanActivity.this, "Berhasil melaporkan konten "+get_judul);
                finish();
            }else
            {
                StaticVariable.showToast(LaporkanActivity.this, sendReport.getMessage());

                // This needs an exact message match. It drops the stored login and restarts at
                // LoginActivity with NEW_TASK and CLEAR_TASK, closing this screen.
                if (sendReport.getMessage().equals("Invalid Token")){
                    tinyDB.remove("login");
                    Intent i = new Intent(LaporkanActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
            // Runs for every non-null failure, including the Invalid Token path after finish() was
            // called.
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the running request and removes the pending timeout so the Runnable's toast and
        // view changes do not run after the activity is destroyed.
        if (httpRequest != null)
            httpRequest.cancelRequest();

        if (handler != null)
            handler.removeCallbacks(http_request);
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as onDestroy, done as soon as back is pressed; the null checks skip the
        // cancel when no report was ever sent.
        super.onBackPressed();
        if (httpRequest != null)
            httpRequest.cancelRequest();

        if (handler != null)
            handler.removeCallbacks(http_request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the Flurry session that onStop ends with onEndSession, with verbose Flurry logging
        // turned on.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("Laporkan");
        FlurryAgent.onEndSession(this);
    }
}
