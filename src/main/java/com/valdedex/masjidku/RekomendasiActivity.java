/*
 * Lets the user recommend a mosque. The mosque name and a coordinate string arrive as intent
 * extras, and the user adds the takmir's name and phone number. The request is POSTed through
 * HttpRequest, and the result comes back in onFinish. A Handler timeout of 40 seconds runs
 * alongside the request, and the two share the isLong flag: onFinish sets it so the timeout does
 * nothing, and otherwise the timeout cancels the request. If the server answers "Invalid Token",
 * the stored login is cleared and the user is sent back to LoginActivity.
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

/**
 * Listens for its own button clicks and receives the HTTP result as the request's RequestListener.
 */
public class RekomendasiActivity extends Activity implements View.OnClickListener, RequestListener {

    private ImageView backButton;
    private EditText namaMasjid, namaTakmir, phoneTakmir;
    private Button rekomendasi;
    private TextView koordinat, header;
    private Typeface typeface;
    private String getKoordinat, getNamaMasjid;
    private ProgressBar progress;

    private HttpRequest<SendReport> httpRequest;

    private SendReport sendReport;

    /**
     * These are the POST parameter names. The constant lalitude holds the key "latitude".
     */
    private static final String mosque_name = "mosque_name";
    private static final String takmir_name = "takmir_name";
    private static final String phone = "phone";
    private static final String longitude = "longitude";
    private static final String lalitude = "latitude";

    private String getNamaTakmir;
    private String getPhoneTakmir;

    /**
     * Reset to false before each send and set to true in onFinish. The timeout runnable reads it
     * to tell whether a response has arrived.
     */
    private boolean isLong = false;
    private Handler handler;
    private TinyDB tinyDB;

    // Timeout: cancels the request if no response has arrived yet
    private Runnable http_request = new Runnable() {
        @Override
        public void run() {
            Log.d("is_long handler", String.valueOf(isLong));
            // The timeout acts only while no response has come since the last send. It shows a
            // slow-connection toast, hides the progress bar and cancels the request.
            if (isLong == false) {
                StaticVariable.showToast(RekomendasiActivity.this, "Koneksi internet lambat!");
                progress.setVisibility(View.GONE);
                if (httpRequest != null)
                    httpRequest.cancelRequest();
            }
        }
    };

    private void flurryInit() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        // Starts a timed event that onStop ends.
        FlurryAgent.logEvent("Rekomendasi", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rekomendasi);
        flurryInit();

        handler = new Handler();
        tinyDB = new TinyDB(this);

        Intent intent = getIntent();
        // The mosque name only prefills the editable field. The coordinate string is shown as
        // given and is later split in postData.
        getNamaMasjid = intent.getStringExtra("nama_masjid");
        getKoordinat = intent.getStringExtra("koordinat");

        header = (TextView) findViewById(R.id.header_judul);
        koordinat = (TextView) findViewById(R.id.koordinat);
        namaMasjid = (EditText) findViewById(R.id.nama_masjid);
        namaTakmir = (EditText) findViewById(R.id.nama_takmir);
        phoneTakmir = (EditText) findViewById(R.id.telpon_takmir);
        rekomendasi = (Button) findViewById(R.id.rekomendasi);
        backButton = (ImageView) findViewById(R.id.back_button_arrow);
        progress = (ProgressBar) findViewById(R.id.progress);

        StaticVariable.setCursorDrawableColor(namaMasjid, getResources().getColor(R.color.button));
        StaticVariable.setCursorDrawableColor(namaTakmir, getResources().getColor(R.color.button));
        StaticVariable.setCursorDrawableColor(phoneTakmir, getResources().getColor(R.color.button));

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        header.setTypeface(typeface);

        namaMasjid.setText(getNamaMasjid);
        koordinat.setText(getKoordinat);

        backButton.setOnClickListener(this);
        rekomendasi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == rekomendasi.getId()) {
            // If any field is empty, nothing is sent and no message is shown.
            if (validate()) {
                // The name is read back from the field, so a name the user edited replaces the one
                // from the intent.
                getNamaMasjid = namaMasjid.getText().toString();
                getNamaTakmir = namaTakmir.getText().toString();
                getPhoneTakmir = phoneTakmir.getText().toString();

                if (Network.isConnectingToInternet(this)) {
                    // Any pending timeout is removed before the new send. Without this, a timer
                    // left from an earlier send could cancel the new request. The new timer fires
                    // 40000 ms, or 40 seconds, after the send starts.
                    isLong = false;
                    handler.removeCallbacks(http_request);
                    postData();
                    Log.d("isLong", String.valueOf(isLong));
                    handler.postDelayed(http_request, 40000);
                } else {
                    Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
                    progress.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean validate() {
        // Every field is checked even after one fails, and the result is true only when all three
        // have text.
        boolean hasil = true;
        if (!Validation.hasText(namaMasjid)) {
            hasil = false;
        }
        if (!Validation.hasText(namaTakmir)) {
            hasil = false;
        }
        if (!Validation.hasText(phoneTakmir)) {
            hasil = false;
        }
        return hasil;
    }

    private void postData() {
        progress.setVisibility(View.VISIBLE);
        // The string is split on a comma followed by a space, with the first part used as
        // longitude and the second as latitude. For example, "110.36, -7.79" gives longitude
        // "110.36" and latitude "-7.79".
        String[] longLat = getKoordinat.split(", ");

        httpRequest = new HttpRequest<SendReport>("https://api.service.example/v1/sendmosquerecomendations", RequesMode.Post,
                RekomendasiActivity.this, new SendReport());
        httpRequest.addParameter(mosque_name, getNamaMasjid);
        httpRequest.addParameter(takmir_name, getNamaTakmir);
        httpRequest.addParameter(phone, getPhoneTakmir);
        httpRequest.addParameter(longitude, longLat[0]);
        httpRequest.addParameter(lalitude, longLat[1]);
        // The value stored under the TinyDB key "header" is attached to the request.
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.setAdditionalT(new SendReportFalse());
        // This activity is the listener, so the parsed result or null arrives in onFinish.
        httpRequest.execute(RekomendasiActivity.this);
    }

    @Override
    public void onFinish(final Object object) {
        // Marks that a response arrived, so a timeout still pending does nothing.
        isLong = true;
        progress.setVisibility(View.GONE);

        // A null result shows a generic failure toast and keeps the form open for another try.
        if (object == null) {
            StaticVariable.showToast(RekomendasiActivity.this, "Tidak dapat merekomendasikan masjid!");
        } else {
            sendReport = (SendReport) object;

            // On success, a toast names the mosque and the screen closes. On failure, the server's
            // message is shown.
            if (sendReport.getSuccess()) {
                StaticVariable.showToast(RekomendasiActivity.this, "Berhasil merekomendasikan " + getNamaMasjid);
                finish();
            } else {
                StaticVariable.showToast(RekomendasiActivity.this, sendReport.getMessage());
                // Exact, case-sensitive match. The stored login is dropped and LoginActivity opens
                // with NEW_TASK and CLEAR_TASK.
                if (sendReport.getMessage().equals("Invalid Token")) {
                    tinyDB.remove("login");
                    Intent i = new Intent(RekomendasiActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is cancelled and the timeout removed, so neither acts after the activity is
        // gone.
        if (httpRequest != null)
            httpRequest.cancelRequest();
        if (handler != null)
            handler.removeCallbacks(http_request);
    }

    @Override
    public void onBackPressed() {
        // Does the same cleanup as onDestroy when the user leaves with the back key.
        super.onBackPressed();
        if (httpRequest != null)
            httpRequest.cancelRequest();
        if (handler != null)
            handler.removeCallbacks(http_request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Ends the timed event started in flurryInit before the session closes.
        FlurryAgent.endTimedEvent("Rekomendasi");
        FlurryAgent.onEndSession(this);
    }
}
