/*
 * Builds an about screen of styled header text, underlined link labels and a version label, all
 * routed through one onClick handler. onCreateView logs a page view, stores "tentang" under
 * "posisi" in TinyDB, applies the fonts and registers this fragment as the click listener for the
 * version, menu, email and three link views. onClick matches the clicked view's id against each
 * field in turn and then opens a change-log dialog, the side drawer, an email chooser or an
 * ACTION_VIEW link. The host activity must be MenuSampingActivity, because the cast and the drawer
 * call depend on it.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.inscription.ChangeLogDialog;
import com.flurry.android.FlurryAgent;

public class TentangFragment extends Fragment implements OnClickListener {

    TextView valdedex,header_judul,ku,masjid,email,versi,facebook,twitter;
    Typeface typeface,typeface2;
    ImageView menu;
    RelativeLayout back_button;
    MenuSampingActivity menuSampingFragActivity;
    TinyDB tinyDB;
    ChangeLogDialog changeLogDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View rootView = inflater.inflate(R.layout.fragment_tentang, container, false);

        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("Tentang");

        tinyDB = new TinyDB(getActivity());
        // This is written on every view creation, so the stored value follows the screen built
        // most recently.
        tinyDB.putString("posisi", "tentang");

        valdedex = (TextView)rootView.findViewById(R.id.valdedex);
        facebook = (TextView)rootView.findViewById(R.id.facebook);
        twitter = (TextView)rootView.findViewById(R.id.twitter);
        menu = (ImageView)rootView.findViewById(R.id.image_drawer);
        masjid = (TextView)rootView.findViewById(R.id.masjid);
        ku = (TextView)rootView.findViewById(R.id.ku);
        header_judul = (TextView)rootView.findViewById(R.id.header_judul);
        versi = (TextView)rootView.findViewById(R.id.versi); 
        email = (TextView)rootView.findViewById(R.id.email);
        versi.setOnClickListener(this);

        // Two faces come from assets: the medium weight for the header and the light weight for
        // the masjid and ku labels.
        typeface2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface2);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Light.ttf");
        masjid.setTypeface(typeface);
        ku.setTypeface(typeface);

        // Throws ClassCastException under any other host activity; onResume and the menu click
        // both use this reference.
        menuSampingFragActivity = (MenuSampingActivity) getActivity();

        menu.setOnClickListener(this);

		
		// An UnderlineSpan from 0 to the string's length underlines the whole label so it reads as
		// a link; the three labels below follow the same pattern.
		SpannableString spanString = new SpannableString("Email");
	    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
	    email.setText(spanString);
	    email.setOnClickListener(this);

        // Field names do not match the text shown: valdedex shows "Website", facebook shows
        // "FAQ" and twitter shows "Term of Condition".
        SpannableString content = new SpannableString("Website");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        valdedex.setText(content);
        valdedex.setOnClickListener(this);

        SpannableString content_facebook = new SpannableString("FAQ");
        content_facebook.setSpan(new UnderlineSpan(), 0, content_facebook.length(), 0);
        facebook.setText(content_facebook);
        facebook.setOnClickListener(this);

        SpannableString content_twitter = new SpannableString("Term of Condition");
        content_twitter.setSpan(new UnderlineSpan(), 0, content_twitter.length(), 0);
        twitter.setText(content_twitter);
        twitter.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host activity that its home screen is not showing while this fragment is
        // resumed.
        menuSampingFragActivity.isHome = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics event named "Tentang" each time the screen pauses.
        FlurryAgent.endTimedEvent("Tentang");

    }

	@Override
	public void onClick(View v) {
		// The id checks run in order and the first match wins, so every listened view needs its
		// own id; a click from any other view does nothing.
		if(v.getId() == versi.getId()){
            changeLogDialog = new ChangeLogDialog(getActivity());
            changeLogDialog.show();
        } else if (v.getId() == menu.getId()) {
            // Opens the host's drawer on its mLinearLayout panel.
            menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
        }else
			if(v.getId() == email.getId()){
			String[] receiver = {"bantuan@mosqueapp.example"};
			Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type steers the chooser toward email apps. The recipient is
			// passed as an array because EXTRA_EMAIL expects a String array.
			emailintent.setType("message/rfc822");
			emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
			emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback via MasjidKu Android");
			startActivity(Intent.createChooser(emailintent, "Kirim Email"));
		}else if (v.getId() == valdedex.getId()){
            // Each link opens in whatever app handles ACTION_VIEW for its URL, normally a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mosqueapp.example/"));
		    startActivity(browserIntent);
        }else if (v.getId() == facebook.getId()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://artikel.mosqueapp.example/faq.php"));
            startActivity(browserIntent);
        }else if (v.getId() == twitter.getId()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://artikel.mosqueapp.example/term_of_conditions.php"));
            startActivity(browserIntent);
        }
	}

}
