/*
 * Shows a mosque's donation bank accounts as swipeable pages, filled first from a per-mosque cache
 * and refreshed from the server when the device is online. onCreateView reads the mosque details
 * from the arguments and fills the pager from a cached Vaid if one exists. It then starts getData,
 * whose HttpRequest calls back into onFinish with the parsed response. onFinish writes a
 * successful response back to the cache and refills the item list the adapter was built with. A
 * delayed runnable acts as a slow-connection timeout, is_long (set in onFinish) stops it from
 * acting, and onDestroy cancels both the request and the pending timeout.
 */
package com.valdedex.masjidku.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.ViewPagerRekeningAdapter;
import com.valdedex.masjidku.component.PagerContainer;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.vaid.Item;
import com.valdedex.masjidku.model.vaid.Vaid;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SuksesDonasiFragment extends Fragment implements RequestListener {
	
	TextView header_judul;
	ImageView back_button;
	PagerContainer pagerContainer;
	ViewPager viewPager;
	ViewPagerRekeningAdapter viewAdapter;
	MenuMasjidActivity menuMasjidActivity;
	Typeface typeface;
	String get_no_rekening, get_pemilik_rekening, get_nama_bank, get_id_masjid;
	String get_nama_masjid, get_alamat_masjid;
	Vaid vaid;
	TinyDB tinyDB;
	HttpRequest<Vaid> httpRequest;
	/**
	 * Item list given to the adapter; both load paths clear and refill it in place and then call
	 * notifyDataSetChanged, so the adapter is never rebuilt.
	 */
	ArrayList<Item> arrayList = new ArrayList<>();
	ProgressBar progressBar;
	Handler handler;
	/**
	 * Becomes true once onFinish runs, with or without data; the timeout runnable reads it to tell
	 * whether a response arrived in time.
	 */
	boolean is_long = false;

	/**
	 * Runs 40000 ms (40 seconds) after a request starts; if no response has arrived by then, it
	 * warns the user, hides the spinner and cancels the request still in flight.
	 */
	private Runnable http_request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler", is_long+"");
			if (!is_long) {
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				progressBar.setVisibility(View.GONE);
				if(httpRequest != null){
					httpRequest.cancelRequest();
				}
			}
		}
	};

	/**
	 * Opens a timed analytics event tagged with the mosque name, so it must run after
	 * get_nama_masjid is read from the arguments; onStop ends the same event by name.
	 */
	private void flurryInit(){
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> stringHashMap = new HashMap<>();
		stringHashMap.put("nama_masjid", get_nama_masjid);
		FlurryAgent.logEvent("RekeningMasjid", stringHashMap, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sukses_donasi_baru, container, false);

		handler = new Handler();
		tinyDB = new TinyDB(getActivity());

		header_judul = (TextView) view.findViewById(R.id.header_judul);
		pagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);

		// The fragment must be created with an arguments Bundle; a key missing from it simply
		// yields null.
		get_no_rekening = getArguments().getString("no_rekening");
		get_pemilik_rekening = getArguments().getString("pemilik_rekening");
		get_nama_bank = getArguments().getString("nama_bank");
		get_id_masjid = getArguments().getString("id");
		get_nama_masjid = getArguments().getString("nama");
		get_alamat_masjid = getArguments().getString("alamat");

		flurryInit();

		viewAdapter = new ViewPagerRekeningAdapter(getChildFragmentManager(), getActivity(), arrayList);
		viewPager = pagerContainer.getViewPager();
		viewPager.setAdapter(viewAdapter);
		viewPager.setPageMargin(25);

		// The cache key is "list_rekening" plus the mosque id, so id "12" gives "list_rekening12"
		// and each mosque keeps its own list. On a cache hit the pages show at once and a refresh
		// runs only when online, and no timeout is posted on this path.
		if(tinyDB.getObject("list_rekening"+get_id_masjid, Vaid.class) != null){
			vaid = tinyDB.getObject("list_rekening"+get_id_masjid, Vaid.class);
			arrayList.clear();
			arrayList.addAll(vaid.getData().getItems());
			viewAdapter.notifyDataSetChanged();
			// Setting the off-screen limit to the item count keeps every page alive, so 4 accounts
			// give a limit of 4. setClipChildren(false) lets neighbouring pages draw outside the
			// pager's bounds.
			viewPager.setOffscreenPageLimit(viewAdapter.getCount());
			viewPager.setClipChildren(false);
			if(Network.isConnectingToInternet(getActivity())) {
				// Update data
				getData();
			} else {
				// Tanpa update
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// With no cache the screen stays empty until the response arrives, so the
			// slow-connection timeout is armed only here, after the request starts.
			if(Network.isConnectingToInternet(getActivity())) {
				getData();
				Log.d("is_long", is_long+"");
				handler.postDelayed(http_request, 40000);
			} else {
				progressBar.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");

			}
		}

		menuMasjidActivity = (MenuMasjidActivity) getActivity();
		back_button = (ImageView) view.findViewById(R.id.back_button_arrow);

		// Goes back by replacing frame_layout with the mosque detail screen and hands back the
		// same id, nama and alamat this fragment received; isMasjid is set true before the switch.
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuMasjidActivity.isMasjid = true;
				Fragment fragment = new DetailMasjidFragment();
				Bundle bundleDetailMasjid = new Bundle();
				bundleDetailMasjid.putString("id", get_id_masjid);
				bundleDetailMasjid.putString("nama", get_nama_masjid);
				bundleDetailMasjid.putString("alamat", get_alamat_masjid);
				fragment.setArguments(bundleDetailMasjid);
				menuMasjidActivity.setWarna("feed");
				getFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment)
						.commit();
			}
		});

		return  view;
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
		FlurryAgent.endTimedEvent("RekeningMasjid");
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Shows the spinner and starts a GET for this mosque's accounts. The result arrives later in
	 * onFinish, because this fragment is passed as the listener. The request is kept in
	 * httpRequest so the timeout and onDestroy can cancel it.
	 */
	private void getData(){
		progressBar.setVisibility(View.VISIBLE);
		httpRequest = new HttpRequest<>("https://dashboard.mosqueapp.example/v1/publicbankaccount?mosque_ids="+ get_id_masjid, RequesMode.Get, this, new Vaid());
		httpRequest.execute(getActivity());
	}

	@Override
	public void onFinish(Object object) {
		// Even when nothing usable came back, is_long is set so the timeout will not show a second
		// message.
		if(object == null){
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar rekening!");
			is_long = true;
			progressBar.setVisibility(View.GONE);
		} else {
			is_long = true;
			vaid = ((Vaid) object);
			// Only a response whose success flag is true replaces the cache and the pages;
			// otherwise the server's message is shown and the old pages stay.
			if(vaid.getSuccess()){
				tinyDB.putObject("list_rekening"+get_id_masjid, vaid);
				arrayList.clear();
				arrayList.addAll(vaid.getData().getItems());
				viewAdapter.notifyDataSetChanged();
				viewPager.setOffscreenPageLimit(viewAdapter.getCount());
				viewPager.setClipChildren(false);
			} else {
				StaticVariable.showToast(getActivity(), vaid.getMessage());
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Drops the in-flight request and any pending timeout so neither touches the views after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if(handler != null){
			handler.removeCallbacks(http_request);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the activity's isMasjid flag while this screen is showing; the back button sets
		// it true again before leaving.
		menuMasjidActivity.isMasjid = false;
	}

}
