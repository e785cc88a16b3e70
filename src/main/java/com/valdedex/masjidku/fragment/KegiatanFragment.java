/*
 * Shows a mosque's activities as tabs in a ViewPager tied to a PagerSlidingTab strip. onCreateView
 * reads "id", "nama" and "alamat" from the arguments. It hands the id and name to TabAdapter in a
 * bundle under "id masjid" and "nama_masjid". The back button brings back DetailMasjidFragment
 * with the three original values. The Flurry session follows onStart and onStop, and onResume
 * updates the host activity and TinyDB.
 */
package com.valdedex.masjidku.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.TabAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.pager.PagerSlidingTab;
import com.flurry.android.FlurryAgent;

public class KegiatanFragment extends Fragment implements View.OnClickListener {

	ImageView back_button;
	TextView header_judul, id;
	ViewPager viewPager;
	PagerSlidingTab pagerSlidingTab;
	TabAdapter tabAdapter;
	Typeface typeface;
	String get_id_masjid, get_nama_masjid, get_alamat_masjid;
	MenuMasjidActivity menuMasjidActivity;
	
	TinyDB tinyDB;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kegiatan, container, false);

		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		
		tinyDB = new TinyDB(getActivity());
		// is_kegiatan is stored in TinyDB here and again on every onResume.
		tinyDB.putBoolean("is_kegiatan", true);
		
		header_judul = (TextView) view.findViewById(R.id.header_judul);
		id = (TextView) view.findViewById(R.id.id_kegiatan_masjid);
		back_button = (ImageView) view.findViewById(R.id.back_button_arrow);
		pagerSlidingTab = (PagerSlidingTab) view.findViewById(R.id.pager_tab);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);

		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Medium.ttf");
		
		// The arguments must hold these three keys; the id is only shown as text here, never
		// parsed.
		get_id_masjid = getArguments().getString("id");
		get_nama_masjid = getArguments().getString("nama");
		get_alamat_masjid = getArguments().getString("alamat");
		
		// set text
		header_judul.setTypeface(typeface);
		id.setText(get_id_masjid);
		menuMasjidActivity = (MenuMasjidActivity) getActivity();
		
		Bundle bundle = new Bundle();
		bundle.putString("id masjid", get_id_masjid);
		bundle.putString("nama_masjid", get_nama_masjid);
		
		// The tab pages are nested fragments, so they go through the child fragment manager.
		tabAdapter = new TabAdapter(getChildFragmentManager(), bundle, false);
		viewPager.setAdapter(tabAdapter);
		
		pagerSlidingTab.setViewPager(viewPager);
		
		// set listener
		back_button.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Same back navigation as the donation screen: the three values are passed on and the host
		// is told the mosque detail is showing.
		if (v.getId() == back_button.getId()) {
			menuMasjidActivity.isMasjid = true;
			Fragment fragment = new DetailMasjidFragment();
			Bundle bundle = new Bundle();
			bundle.putString("id", get_id_masjid);
			bundle.putString("nama", get_nama_masjid);
			bundle.putString("alamat", get_alamat_masjid);
			fragment.setArguments(bundle);
			menuMasjidActivity.setWarna("feed");
			getFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
		}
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
		
		// Marks this screen as current on the host activity with the "Kegiatan" tag and stores
		// is_kegiatan again.
		menuMasjidActivity.isMasjid = false;
		menuMasjidActivity.setWarna("Kegiatan");
		
		tinyDB.putBoolean("is_kegiatan", true);
	}
}
