/*
 * Shows one mosque's profile inside MenuMasjidActivity. It reads the mosque id, name and address
 * from the fragment arguments and shows any profile cached in TinyDB under "ProfilMasjid" plus the
 * id. When the device is online it also fetches a fresh copy over HTTP. The reply arrives in
 * onFinish, which fills the views through setData and caches the Mosque again, so a later visit
 * can render before any network reply. is_long records that a reply has come back, and the
 * http_request runnable reads it to decide whether to cancel a slow request.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoadGambarActivity;
import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.mosquedetail.Mosque;
import com.valdedex.masjidku.model.mosquedetail.MosqueDetail;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.OnClick;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class ProfilMasjidFragment extends android.support.v4.app.Fragment implements RequestListener, View.OnClickListener {

	RelativeLayout relativeLayout;
	ScrollView scrollView;	
	
	TextView nama_masjid;
	TextView kota;
	TextView follower;
	TextView alamat;
	TextView telepon;
	TextView deskripsi;
	TextView text_kontak_masjid;
	TextView text_deskripsi;
	TextView id;
	
	ImageView gambar;
	ImageView laporkan;
	
	ProgressBar progressBar;
	LinearLayout infaq;
	LinearLayout kegiatan;
	LinearLayout kembali;
	LinearLayout retry;
	
	Typeface typeface;
	TinyDB tinyDB;
	MosqueDetail mosques;
	ImageLoader imageLoader;
	HttpRequest<MosqueDetail> httpRequest;
	
	/**
	 * Set to true by onFinish on every reply, null or not, and never set back to false in this
	 * class, so the timeout only acts while the first request is still pending.
	 */
	boolean is_long = false;
	Handler handler;
	/**
	 * Starts as an empty Mosque and is replaced by the cached or downloaded one; setData takes
	 * every displayed value from it.
	 */
	Mosque detail_masjid = new Mosque();	
	MenuMasjidActivity menuMasjidActivity;
	
	/**
	 * Filled from the arguments in initialize, then overwritten by setData with the loaded
	 * Mosque's id; it forms both the cache key and the request path.
	 */
	String get_id_masjid;
	String get_nama_masjid;
	String get_kota;
	String get_follower;
	String get_alamat;
	String get_telepon;
	String get_deskripsi;
	String get_donation;
	String get_nama_bank;
	String get_rekening;
	String get_gambar;
	
	/**
	 * Sends the mosque name as an event parameter, so it must run after initialize has read
	 * get_nama_masjid; the timed event is closed in onStop.
	 */
	private void flurryInit()
	{
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nama_masjid", get_nama_masjid);
		FlurryAgent.logEvent("ProfilMasjid", params, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profil_masjid, container, false);	
		// initialize must run before the cache lookup below, because it creates tinyDB and handler
		// and sets get_id_masjid.
		initialize(view);
		flurryInit();
		// Cached path: the stored profile is shown at once and refreshed in the background when
		// online. No timeout is posted here, so the cached data stays on screen while the refresh
		// runs. For example, id "7" is stored under "ProfilMasjid7".
		if(tinyDB.getObject("ProfilMasjid" + get_id_masjid, Mosque.class)!= null)
		{
			detail_masjid = tinyDB.getObject("ProfilMasjid" + get_id_masjid, Mosque.class);
			setData(detail_masjid);		
			
			if(Network.isConnectingToInternet(getActivity()))
				get_data();
			else
				progressBar.setVisibility(View.GONE);				
			
		} else {
			
			if(Network.isConnectingToInternet(getActivity()))
			{
				get_data();
				Log.d("is_long", Boolean.toString(is_long));
				// No cache but online: fetch, and arm the 40000 ms (40 s) timeout that
				// http_request checks.
				handler.postDelayed(http_request, 40000);
			}	
			else
			{
				// No cache and offline: hide the spinner and show the retry row. A tap on it
				// starts the fetch and timeout only if a connection exists by then; otherwise the
				// tap does nothing.
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Network.isConnectingToInternet(getActivity()))
						{
							retry.setVisibility(View.GONE);
							get_data();
							Log.d("is_long", Boolean.toString(is_long));
							handler.postDelayed(http_request, 40000);
						}
					}
				});
				
			}
		}
		OnClick.getScroll(getActivity(), relativeLayout, scrollView);
		gambar.setOnClickListener(this);
		kembali.setOnClickListener(this); 
		
		return view;
	}
	
	private void initialize(View view)
	{
		tinyDB = new TinyDB(getActivity());		
		handler = new Handler();
		imageLoader = new ImageLoader(getActivity());
		// The cast requires the host to be MenuMasjidActivity; onResume and the back button write
		// its isMasjid flag and colour through this reference.
		menuMasjidActivity = (MenuMasjidActivity) getActivity();
		
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		
		id = (TextView) view.findViewById(R.id.detail_id);
		nama_masjid = (TextView) view.findViewById(R.id.detail_nama);
		kota = (TextView) view.findViewById(R.id.detail_kota);
		follower = (TextView) view.findViewById(R.id.detail_follower);		
		alamat = (TextView) view.findViewById(R.id.alamat_masjid);
		telepon = (TextView) view.findViewById(R.id.telepon);
		deskripsi = (TextView) view.findViewById(R.id.deskripsi);
		
		text_kontak_masjid = (TextView) view.findViewById(R.id.text_kontak_masjid);
		text_deskripsi = (TextView) view.findViewById(R.id.text_deskripsi);
		
		infaq = (LinearLayout) view.findViewById(R.id.donasi);
		kegiatan = (LinearLayout) view.findViewById(R.id.kegiatan);
		kembali = (LinearLayout) view.findViewById(R.id.back_arrow);
		retry = (LinearLayout) view.findViewById(R.id.retry);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_masjid);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.include_back);
		gambar = (ImageView) view.findViewById(R.id.gambar_masjid);
		laporkan = (ImageView) view.findViewById(R.id.laporkan);
		laporkan.setVisibility(View.GONE);
		
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");		
		nama_masjid.setTypeface(typeface);
		text_kontak_masjid.setTypeface(typeface);
		text_deskripsi.setTypeface(typeface);
        
        // The arguments must hold "id", "nama" and "alamat"; the back button passes these same
        // three keys on to DetailMasjidFragment.
        get_id_masjid = getArguments().getString("id");
        get_nama_masjid = getArguments().getString("nama");
        get_alamat = getArguments().getString("alamat");
	}
	
	/**
	 * Copies each Mosque field into the get_ strings, which the back button and image tap reuse,
	 * then writes them into the views.
	 */
	private void setData(Mosque detail_masjid)
	{
		get_id_masjid = Integer.toString(detail_masjid.getId());
		get_nama_masjid = detail_masjid.getName();
		get_kota = detail_masjid.getCityName();
		get_follower = Integer.toString(detail_masjid.getFollowers());
		get_alamat = detail_masjid.getAddress();
		get_telepon = detail_masjid.getPhone();
		get_deskripsi = detail_masjid.getDescription();
		get_donation = detail_masjid.getDonationType();
		get_nama_bank = detail_masjid.getBankName();
		get_rekening = detail_masjid.getBankAccountNumber();
		get_gambar = detail_masjid.getImagePath();
		
		// German grouping uses a period as the thousands separator, so 12345 followers is shown as
		// "12.345 Followers".
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMANY);
		String followers = numberFormat.format(detail_masjid.getFollowers());
		
		id.setText(get_id_masjid);
		nama_masjid.setText(get_nama_masjid); 
		kota.setText(get_kota);
		follower.setText(followers + " Followers");
		alamat.setText(get_alamat); 
		telepon.setText(get_telepon);
		// The description is treated as HTML and shown with its markup rendered.
		deskripsi.setText(Html.fromHtml(get_deskripsi));
		
		// The Mosque holds a relative image path that is appended to the server base address; the
		// placeholder drawable is passed for use while loading.
		imageLoader.DisplayImage("https://dashboard.example/"+get_gambar, gambar, R.drawable.placeholder_mosque);
	}
	
	private void get_data()
	{
		// Shows the spinner and starts an asynchronous GET for this id. The reply is parsed into a
		// MosqueDetail and delivered to onFinish, because this fragment is the RequestListener.
		progressBar.setVisibility(View.VISIBLE);
		httpRequest = new HttpRequest<MosqueDetail>("https://dashboard.example/v1/publicmosques/"+get_id_masjid, RequesMode.Get, this, new MosqueDetail());		
		httpRequest.execute(getActivity());
	}
	
	@Override
	public void onFinish(Object object) {
		// A null result leaves the current, possibly cached, data on screen and only shows an
		// error toast.
		if(object==null)
		{
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat profil masjid!");
			progressBar.setVisibility(View.GONE);
			is_long = true;
		} else {			
			Log.d("get data", "get nama bank");
			is_long = true;
			mosques = (MosqueDetail) object;									
			// Only a successful reply replaces the shown data and the cache; otherwise the
			// server's message is shown as a toast.
			if(mosques.getSuccess())
			{
				is_long = true;
				detail_masjid = mosques.getData().getMosque();
				setData(detail_masjid);
				// The cache key uses get_id_masjid as just updated by setData.
				tinyDB.putObject("ProfilMasjid"+get_id_masjid, detail_masjid);
			}
			else
				StaticVariable.showToast(getActivity(), mosques.getMessage());
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Besides clearing the image cache, this cancels any pending request and removes the
		// pending timeout runnable from the handler.
		imageLoader.clearCache();
		if(httpRequest!=null)
			httpRequest.cancelRequest();
		if(handler!=null)
			handler.removeCallbacks(http_request);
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
		FlurryAgent.endTimedEvent("ProfilMasjid");
	    FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment becomes visible it clears isMasjid and selects this screen's
		// colour scheme; the back button sets isMasjid to true and selects "feed" before leaving.
		menuMasjidActivity.isMasjid = false;
		menuMasjidActivity.setWarna("ProfilMasjid");
	}
	
	@Override
	public void onClick(View v) {
		// Back goes to DetailMasjidFragment in frame_layout, passing the current id, name and
		// address so it can load the same mosque.
		if(v.getId()==kembali.getId())
		{
			menuMasjidActivity.isMasjid = true;
			Fragment fragment;		        
			fragment = new DetailMasjidFragment();						
			Bundle bundle = new Bundle();
	        bundle.putString("id", get_id_masjid);
	        bundle.putString("nama", get_nama_masjid);
	        bundle.putString("alamat", get_alamat);
	        fragment.setArguments(bundle);
	        
			menuMasjidActivity.setWarna("feed");
			getFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
			
		}else if(v.getId() == gambar.getId())
		{
			// A tap on the image opens LoadGambarActivity with the relative image path from
			// setData.
			Intent intent = new Intent(getActivity(), LoadGambarActivity.class);
			intent.putExtra("gambar", get_gambar);
			startActivity(intent);
		}
	}
	
	// Timeout: cancels the request if no answer has arrived yet
	private Runnable http_request = new Runnable() {
		
		@Override
		public void run() {
			// Runs 40 seconds after posting. If onFinish has not yet set is_long, it hides the
			// spinner, warns of a slow connection and cancels the request.
			Log.d("is_long handler", Boolean.toString(is_long));
			if(!is_long)
			{
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				progressBar.setVisibility(View.GONE);
				if(httpRequest!=null)
					httpRequest.cancelRequest();
			}
		}
	};
}
