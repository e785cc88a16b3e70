/*
 * Shows a mosque's account number and owner name taken from intent extras. The same details, plus
 * the donation title, can be sent through the SMS app or an email chooser, and both use an
 * identical text body. Analytics is set up with a timed event carrying the owner name, which ends
 * in onPause, while the session is opened in onStart and closed in onStop.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SuksesDonasiArtajasaActivity extends Activity {
    TextView no_rekening, pemilik_rekening;
    String get_no_rekening, get_pemilik_rekening, get_judul;
    TextView header_judul;
    TextView button_sms, button_email;
    Typeface typeface;
    ImageView back_button;

    private void flurryInit() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pemilik_rekening", get_pemilik_rekening);
        // The event is timed and carries the owner name as its one parameter.
        FlurryAgent.logEvent("RekeningArtajasa", params, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sukses_donasi_artajasa);

        Intent i = getIntent();
        get_no_rekening = i.getStringExtra("rekening_masjid");
        // The owner name is read from the "nama_masjid" extra.
        get_pemilik_rekening = i.getStringExtra("nama_masjid");
        get_judul = i.getStringExtra("judul");

        // This call comes after the extras are read because flurryInit puts get_pemilik_rekening
        // into the event parameters. Called earlier, it would log null.
        flurryInit();

        no_rekening = (TextView)findViewById(R.id.no_rekening);
        pemilik_rekening = (TextView)findViewById(R.id.nama_pemilik);
        button_sms = (TextView)findViewById(R.id.button_sms);
        button_email = (TextView)findViewById(R.id.button_email);
        header_judul = (TextView)findViewById(R.id.header_judul);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);

        no_rekening.setText(get_no_rekening);
        pemilik_rekening.setText(get_pemilik_rekening);

        button_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with the SMS directory type opens a messaging app, and the text is
                // passed in the "sms_body" extra.
                sendIntent.setType("vnd.android-dir/mms-sms");
                // The lines are the fixed bank code, then account number, owner and donation
                // title, each separated by a newline.
                sendIntent.putExtra("sms_body"  , "Kode Bank : 987" + "\nNomor Rekening : " + get_no_rekening + "\nPemilik Rekening : " + get_pemilik_rekening + "\nNama Infaq : " + get_judul);
                startActivity(sendIntent);
            }
        });

        button_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The type message/rfc822 limits the choice to apps that handle email messages.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Informasi Pemberian Infaq");
                emailIntent.putExtra(Intent.EXTRA_TEXT  , "Kode Bank : 987" + "\nNomor Rekening : " + get_no_rekening + "\nPemilik Rekening : " + get_pemilik_rekening + "\nNama Infaq : " + get_judul);
                // The chooser lets the user pick an app each time instead of using a default.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });

        back_button = (ImageView)findViewById(R.id.back_button_arrow);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ending the event in onPause stops its timing as soon as the screen leaves the
        // foreground, which is before onStop.
        FlurryAgent.endTimedEvent("RekeningArtajasa");
    }
}
