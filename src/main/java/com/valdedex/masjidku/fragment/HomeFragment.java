/*
 * Home screen fragment that shows the next prayer name and time in a footer, a four-tab pager with
 * matching highlight buttons, a drawer button and a one-off rating prompt. On each resume it
 * creates a GetLocation and calls getCache: stored coordinates start a GetJadwalSholat task
 * directly, otherwise the schedule waits for the finishGetLongLat callback or fails after a
 * settings alert. The task computes the schedule into StaticVariable off the main thread, then
 * starts the update_footer loop, which copies StaticVariable fields into the footer. The
 * longitude/latitude fields and the is_cache/is_location flags are the state shared between these
 * paths.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.HomeTabAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.location.GetLocation;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves as the location callback, the click listener for every button and the
 * pager's page listener.
 */
public class HomeFragment extends Fragment implements GetLocation.OnFinishGetLongLat
, View.OnClickListener, ViewPager.OnPageChangeListener{

	TextView sholat,jam,masjid,ku;
	ProgressBar progress_footer;
	Handler my_handler;
	LinearLayout relativeLayout;
	
	TinyDB tinyDB;

	RelativeLayout layoutHeader;
	RelativeLayout feed,artikel,kegiatan,infaq;
	
	//variabel data
	String jam_adzan, menit_adzan, detik_adzan, nama_sholat, jam_sholat, kota;
	String hour_isya,minute_isya,second_isya;
	String hour_dhuhur,minute_dhuhur,second_dhuhur;
	String hour_magrib,minute_magrib,second_magrib;
	String hour_ashar,minute_ashar,second_ashar;
	String hour_subuh,minute_subuh,second_subuh;
	double jam_subuh,jam_dhuhur,jam_ashar,jam_magrib,jam_isya;
	int gmt;
	
	ProgressDialog pDialog;
	
	/**
	 * Set by getCache or finishGetLongLat, read by the background schedule calculation and by
	 * update_footer, where both being 0 means no location.
	 */
	double latitude,longitude,altitude;
	
	GetJadwalSholat getJadwalSholat;
	GetLocation getLocation;
	MenuSampingActivity menu_samping;
	
	ViewPager viewPager;
	HomeTabAdapter adapter;

	ImageView tombol_menu;

	Typeface typeface,typeface2;
	/**
	 * Gates opening the full prayer schedule in onClick; set once a schedule task has finished.
	 */
	boolean is_location=false;
	/**
	 * True while the schedule comes from stored coordinates; every finished task clears it.
	 */
	boolean is_cache=false;
	/**
	 * Starts the timed "Beranda" analytics event that onStop ends.
	 */
	private void flurryInit() {
		// Setup flurry
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Beranda", true);
	}
	/**
	 * Wires views and fonts, routes every clickable view to this fragment's onClick, and
	 * highlights the first button to match the pager's starting page.
	 */
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_baru, container, false);

		flurryInit();

		my_handler = new Handler();
		
		tinyDB=new TinyDB(getActivity());
		getJadwalSholat = new GetJadwalSholat();
		

		// The host activity must be a MenuSampingActivity or this cast throws ClassCastException;
		// onClick uses its drawer and isHome field.
		menu_samping = (MenuSampingActivity) getActivity();
		tombol_menu = (ImageView) rootView.findViewById(R.id.image_drawer);

		sholat = (TextView) rootView.findViewById(R.id.sholat_home);
		jam = (TextView) rootView.findViewById(R.id.jam_sekarang_home);
		
		progress_footer = (ProgressBar)rootView.findViewById(R.id.progress_footer);
		
		masjid=(TextView)rootView.findViewById(R.id.masjid);
		ku=(TextView)rootView.findViewById(R.id.ku);
		relativeLayout=(LinearLayout)rootView.findViewById(R.id.jadwal_sholat);

		viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
		layoutHeader = (RelativeLayout)rootView.findViewById(R.id.header);
		feed=(RelativeLayout) rootView.findViewById(R.id.feed);
		infaq=(RelativeLayout) rootView.findViewById(R.id.donasi);
		kegiatan=(RelativeLayout) rootView.findViewById(R.id.kegiatan);
		artikel=(RelativeLayout) rootView.findViewById(R.id.artikel);

		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Medium.ttf");
		masjid.setTypeface(typeface);
		ku.setTypeface(typeface);
		
		typeface2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Light.ttf");
		sholat.setTypeface(typeface2);
		jam.setTypeface(typeface2);
		
		adapter = new HomeTabAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(this);
		tombol_menu.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);

		feed.setOnClickListener(this);
		artikel.setOnClickListener(this);
		kegiatan.setOnClickListener(this);
		infaq.setOnClickListener(this);

		setPosition(0);

		// While "is_skip" is set, every view creation rewrites the followed list with the same
		// four ids, stored both as a string and as an int list, replacing any existing "favorit".
		if(tinyDB.getBoolean("is_skip")){
			tinyDB.putString("masjid follow","11,38,42,43");
			Integer [] masjid_follow = {11,38,42,43};
			tinyDB.putListInt("favorit",new ArrayList<Integer>(Arrays.asList(masjid_follow)),getActivity());
			// Logs the first stored id, 11 for the list just written.
			android.util.Log.d("masjid follow", ""+tinyDB.getListInt("favorit", getActivity()).get(0));

		}
		
		android.util.Log.d("launch_time", tinyDB.getInt("launch_time")+" - "+tinyDB.getBoolean("is_rate"));
		ratingReminder();

		return rootView;
	}
	/**
	 * Builds one tab fragment per pager position, indexes 0 to 3.
	 */
	public ArrayList<BaseFragment> getFragment(){
		ArrayList<BaseFragment> fragmentsList = new ArrayList<BaseFragment>();
		// one fragment per home tab
		for (int i = 0; i < 4; i++) {
			fragmentsList.add(BerandaTabFragment.newInstance(i));
		}
		Log.e("arrayListSize", String.valueOf(fragmentsList.size()));
		return fragmentsList;
	}

	/**
	 * Exactly one button gets the kanan background and the rest kiri; positions map 0 feed, 1
	 * artikel, 2 kegiatan, 3 infaq, the same mapping onClick uses. Any other position leaves
	 * backgrounds unchanged.
	 */
	public void setPosition(int position){
		if(position == 0){
			feed.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			artikel.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		}else if(position == 3){
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			artikel.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		}else if(position == 2){
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			artikel.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		}else if(position == 1){
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			artikel.setBackgroundResource(R.drawable.background_button_bawah_kanan);
		}
	}

	/**
	 * Shown when launch_time is at least 5 and is_rate is false, for example launch_time 5 with no
	 * earlier answer. Either button sets is_rate so the prompt never returns, but cancelling it
	 * leaves is_rate false, so it appears again the next time the view is created.
	 */
	private void ratingReminder(){
		if(tinyDB.getInt("launch_time") >= 5 && tinyDB.getBoolean("is_rate") == false) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("Berikan Rating");
			dialog.setMessage("Jika Anda menyukai aplikasi MasjidKu, luangkanlah waktu sejenak untuk memberikan rating. Terima kasih telah menggunakan Aplikasi MasjidKu.");
			dialog.setPositiveButton("Berikan rating", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing for this app's own package name.
					i.setData(Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
					startActivity(i);
					tinyDB.putBoolean("is_rate", true);
				}
			});
			dialog.setNegativeButton("Jangan Ingatkan", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tinyDB.putBoolean("is_rate", true);
				}
			});
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * A fresh GetLocation is made on every resume with this fragment as its callback, before
	 * getCache needs it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLocation=new GetLocation(getActivity(), this);
		getCache();
		tinyDB.putBoolean("is_artikel", false);
		tinyDB.putBoolean("is_kegiatan", false);
		tinyDB.putBoolean("is_donasi", false);
	}

	/**
	 * Stored coordinates are strings and "0" means none; both must differ from "0", so Longitude
	 * "106.8" with Latitude "0" falls to the else branch. Non-numeric stored text would make
	 * parseDouble throw NumberFormatException. If location is available but nothing is stored, no
	 * task starts here and the schedule comes from finishGetLongLat.
	 */
	public void getCache(){
		if(!tinyDB.getString("Longitude").equals("0") && !tinyDB.getString("Latitude").equals("0")){
			Log.i("Longitude", tinyDB.getString("Longitude"));
			Log.i("Latitude", tinyDB.getString("Latitude"));
			is_cache = true;
			longitude = Double.parseDouble(tinyDB.getString("Longitude"));	
			latitude = Double.parseDouble(tinyDB.getString("Latitude"));	
			getJadwalSholat = new GetJadwalSholat();
			getJadwalSholat.execute();
		}else if(!getLocation.isGetLocation()){
		   getLocation.showSettingsAlert();
		   Handler handler = new Handler();
		   // After 5000 ms, fails the load only if the settings alert was cancelled.
		   handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getLocation.isCancel()) failedLoadLocation();
			}
		  }, 5000);
		}
	}

	/**
	 * Posted to the UI thread because it runs from a handler and from the location callback; it is
	 * skipped when the fragment is detached, and any exception is only logged.
	 */
	private void failedLoadLocation(){
		try{
			if(getActivity() != null)getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progress_footer.setVisibility(View.GONE);
					sholat.setText("");
					jam.setText("");
					Toast.makeText(getActivity(), "Tidak dapat memuat jadwal sholat!", Toast.LENGTH_LONG).show();
				}
			});
		}catch (Exception e){
			Log.d("cancel location", "cancel get location");
		}
	}

	/**
	 * Cancels a running schedule task and any pending location request so neither reports back
	 * after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getJadwalSholat != null) {
			getJadwalSholat.cancel(true);
			Log.d("jadwal sholat", "cancel jadwal sholat");
		}
		if(getLocation != null){
			getLocation.cancelRequest();
		}
	}

	/**
	 * Reposts itself with no delay on the main thread, so the footer is recalculated continually;
	 * it stops reposting only once getActivity() returns null.
	 */
	private Runnable update_footer = new Runnable() {
		public void run() {
			if(getActivity() != null) {
				StaticVariable.waktu_adzan(getActivity());
				my_handler.postDelayed(this, 0);
				jam_adzan = StaticVariable.jam_adzan;
				menit_adzan = StaticVariable.menit_adzan;
				detik_adzan = StaticVariable.detik_adzan;
				nama_sholat = StaticVariable.nama_sholat;
				jam_sholat = StaticVariable.jam_sholat;
				gmt = StaticVariable.gmt;
				// Both coordinates zero is treated as no location, so the footer stays blank.
				if (longitude == 0 && latitude == 0) {
					sholat.setText("");
					jam.setText("");
				} else {
					sholat.setText(nama_sholat);
					// Offsets 7, 8 and 9 map to WIB, WITA and WIT; any other offset leaves the
					// time text unchanged.
					if (gmt == 7) {
						jam.setText(jam_sholat + " WIB");
					} else if (gmt == 8) {
						jam.setText(jam_sholat + " WITA");
					} else if (gmt == 9) {
						jam.setText(jam_sholat + " WIT");
					}
					// A cached schedule marks the location ready; otherwise the spinner is hidden.
					if (is_cache) {
						is_location = true;
					} else {
						progress_footer.setVisibility(View.GONE);
					}
				}
			}
		}
	};


	@Override
	public void onStart() {
		super.onStart();
		// Verbose analytics logging per session; onEndSession in onStop closes it.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Beranda");
		FlurryAgent.onEndSession(getActivity());
	}
	/**
	 * A zero in either coordinate counts as failure. Otherwise the coordinates replace the fields
	 * and a new task is started, since an AsyncTask instance can execute only once.
	 */
	@Override
	public void finishGetLongLat(double longitude, double latitude,
			double altitude) {
		Log.d("Longitude baru lagi",longitude+"");
		Log.d("Latitude baru lagi",latitude+"");
		Log.d("Altitude baru lagi",altitude+"");
		if(longitude!=0&&latitude!=0){
		this.longitude=longitude;
		this.latitude=latitude;
		try{
		getJadwalSholat = new GetJadwalSholat();
		getJadwalSholat.execute();
		Log.d("Longitude baru",longitude+"");
		Log.d("Latitude baru",latitude+"");
		}catch(Exception e){
			Log.d("error",e.getMessage()+"");
		}
		}else{
			failedLoadLocation();
		}
	}
	/**
	 * Params and result are unused; the background step writes its results into StaticVariable's
	 * static fields.
	 */
	public class GetJadwalSholat extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute already runs on the main thread, and the null check skips the spinner
			// when detached.
			if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress_footer.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			StaticVariable.jadwal_sholat(longitude, latitude, altitude);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			is_cache = false;
			is_location=true;
			// Removing any pending copy first keeps a single update_footer loop running when tasks
			// finish more than once.
			my_handler.removeCallbacks(update_footer);
			my_handler.postDelayed(update_footer, 0);
			progress_footer.setVisibility(View.GONE);
		}
	}
	/**
	 * Dispatches by view id; the pager buttons only move the pager, and the resulting
	 * onPageSelected updates the highlight.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==tombol_menu.getId()){
			menu_samping.mDrawerLayout.openDrawer(menu_samping.mLinearLayout);
		}else if(v.getId()==relativeLayout.getId()){
			// The full schedule opens only after a schedule task has finished, and the activity's
			// home flag is cleared both in memory and in TinyDB before replacing the container.
			if(is_location){
				menu_samping.isHome = false;
				tinyDB.putBoolean("isHome", false);
				getFragmentManager().beginTransaction().replace(R.id.frame_container, new JadwalSholatFragment()).commit();
			}
		}else if(v.getId()==feed.getId()){
			viewPager.setCurrentItem(0);
		}else if(v.getId()==artikel.getId()){
			viewPager.setCurrentItem(1);
		}else if(v.getId()==kegiatan.getId()){
			viewPager.setCurrentItem(2);
		}else if(v.getId()==infaq.getId()){
			viewPager.setCurrentItem(3);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Keeps the button highlight in step with swipes as well as button taps.
	 */
	@Override
	public void onPageSelected(int position) {
		setPosition(position);
		Log.d("onPageSelected", String.valueOf(position));
	}
}
