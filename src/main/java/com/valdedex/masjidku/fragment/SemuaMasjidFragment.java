/*
 * Shows a paged list of mosques from a remote API, optionally filtered by city, with
 * pull-to-refresh, infinite scrolling and a button that follows recommended mosques. Each request
 * method sets tipe before it starts, and the single onFinish callback routes the response by
 * whichever tipe was set last to masjid, masjidScroll, kota or autoFollow. A spinner selection
 * sets id_kota, then get_cache shows any cached list and fetches fresh data. A delayed runnable
 * cancels requests still unanswered after 40 seconds. The followed flags on items are recomputed
 * from the stored favourite ids after each list change and on resume.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.SemuaMasjidAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.city.Cities;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class SemuaMasjidFragment extends Fragment implements RequestListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnDetectScrollListener {

	Typeface typeface;
	LoadMoreListView lv;
	LinearLayout linear_masjid, linearLayout, rekomendasi;
	ProgressBar progress_kota;
	Spinner spinner;
	ArrayAdapter<String> spinnerAdapter;
	SemuaMasjidAdapter adapter;
	ImageView menu;
	TextView header_judul, ya;
	ProgressDialog progressDialog;

	Handler handler;
	SwipeRefreshLayout pull_refresh;

	HttpRequest<Mosques> httpRequest;
	HttpRequest<Cities> httpRequest2;
	HttpRequest<FollowMosques> httpRequest3;

	TinyDB tinyDB;
	MasjidFavoritHelper favoritesHelper;

	/**
	 * Host activity cast in onCreateView; the cast throws ClassCastException if the fragment sits
	 * in any other activity.
	 */
	MenuSampingActivity menuSampingFragActivity;

	FollowMosques followMosques;
	Mosques mosques;
	Mosques mosques_baru;
	Cities cities;

	/**
	 * Last page requested for the current list: reset to 1 on a fresh load, incremented before a
	 * scroll request and decremented again when that request fails or times out.
	 */
	int page = 1;
	/**
	 * Item count the server reports for the current filter; compared with list_masjid's size to
	 * decide whether load-more stays on.
	 */
	int total = 0;
	/**
	 * Response route for onFinish: 1 replaces the list, 2 appends a page, 3 loads cities, 4
	 * follows recommended mosques; set to 0 after some failures, which onFinish ignores.
	 */
	int tipe = 0;
	/**
	 * 0 means all cities; any other value is the selected city's id, used in the request URLs and
	 * in the cache key.
	 */
	int id_kota = 0;

	/**
	 * True only after "Semua Kota" is selected, so that masjid() fetches the city list from the
	 * network once the mosque list arrives.
	 */
	boolean is_load = false;
	/**
	 * False while a request is pending and set true by every response handler; the slow-connection
	 * runnable acts only while it is still false.
	 */
	boolean is_long = false;
	/**
	 * False while a request is pending; onRefresh ignores pulls until this is true again.
	 */
	boolean isFinishLoading = true;

	/**
	 * Spinner labels: index 0 is always "Semua Kota", followed by city names in list_kota order.
	 */
	List<String> lables = new ArrayList<String>();
	/**
	 * The list handed to the adapter; the code only changes it in place with clear, add and
	 * addAll.
	 */
	ArrayList<Item> list_masjid = new ArrayList<Item>();
	/**
	 * Items of the most recent response page, replaced by each response's own list.
	 */
	ArrayList<Item> list_masjid_baru = new ArrayList<Item>();
	ArrayList<Item> list_selected = new ArrayList<Item>();
	ArrayList<Item> masjidFavorit = new ArrayList<Item>();
	/**
	 * Cities behind the spinner; entry i matches label i + 1.
	 */
	ArrayList<com.valdedex.masjidku.model.city.Item> list_kota = new ArrayList<com.valdedex.masjidku.model.city.Item>();

	String get_id, get_nama, get_alamat;

	/**
	 * Builds the views and wires the listeners. No request starts here; loading begins in
	 * onItemSelected once the spinner reports its selection.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rooView = inflater.inflate(R.layout.fragment_semua_masjid,
				container, false);

		flurryInit();

		handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		favoritesHelper = new MasjidFavoritHelper(getActivity());
		menuSampingFragActivity = (MenuSampingActivity) getActivity();

		// listview masjid
		lv = (LoadMoreListView) rooView.findViewById(android.R.id.list);

		spinner = (Spinner) rooView.findViewById(R.id.spinner_semua_masjid);

		linear_masjid = (LinearLayout) rooView
				.findViewById(R.id.linear_masjid);
		progress_kota = (ProgressBar) rooView.findViewById(R.id.progress_kota);

		pull_refresh = (SwipeRefreshLayout) rooView
				.findViewById(R.id.pull_refresh);

		menu = (ImageView) rooView.findViewById(R.id.menu);
		header_judul = (TextView) rooView.findViewById(R.id.header_judul);

		linearLayout = (LinearLayout) rooView.findViewById(R.id.no_follow);
		ya = (TextView) rooView.findViewById(R.id.ya);
		rekomendasi = (LinearLayout) rooView
				.findViewById(R.id.rekomendasiMasjid);

		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Medium.ttf");

		header_judul.setTypeface(typeface);

		pull_refresh.setColorSchemeResources(R.color.button);
		// The refresh circle shows at once, but pulling stays disabled until the check below or a
		// finished load enables it.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);

		adapter = new SemuaMasjidAdapter(getActivity(), R.layout.item_masjid,
				list_masjid);
		lv.setOnItemClickListener(this);
		lv.setOnLoadMoreListener(this);
		lv.setOnDetectScrollListener(this);

		// Records "semua masjid" under both keys, removing any old value first.
		tinyDB.remove("posisi");
		tinyDB.putString("posisi", "semua masjid");
		tinyDB.remove("donasi_kegiatan");
		tinyDB.putString("donasi_kegiatan", "semua masjid");

		// spinner
		lables.add("Semua Kota");
		spinnerAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, lables);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(this);

		menu.setOnClickListener(this);
		ya.setOnClickListener(this);

		// Right after inflation the list has no children and isFinishLoading starts true, so this
		// branch normally enables pull-to-refresh.
		if (lv.getChildCount() == 0 && isFinishLoading == true) {
			pull_refresh.setEnabled(true);
		} else {
			pull_refresh.setEnabled(false);
		}
		return rooView;
	}

	// pengambilan data semua masjid
	private void get_data() {
		tipe = 1;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
			progress_kota.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<Mosques>(
				"https://dashboard.app.example/v3/mosques", RequesMode.Get, this,
				new Mosques());
		// The stored "header" value is sent with every mosque request; a rejected token comes back
		// as "Invalid Token".
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// scroll ambil data masjid
	private void get_data_scroll() {
		tipe = 2;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
			progress_kota.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<Mosques>("https://dashboard.app.example/"
				+ "v3/mosques?page=" + page, RequesMode.Get, this,
				new Mosques());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// ambil kota
	public void get_city() {
		tipe = 3;
		isFinishLoading = false;
		progress_kota.setVisibility(View.VISIBLE);
		httpRequest2 = new HttpRequest<Cities>("https://dashboard.app.example/"
				+ "v1/listcitiesmosque", RequesMode.Get, this, new Cities());
		httpRequest2.execute(getActivity());
	}

	// ambil masjid berdasarkan kota tertentu saja
	public void get_masjid_by_city() {
		tipe = 1;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
			progress_kota.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<Mosques>("https://dashboard.app.example/"
				+ "v3/mosques?query=" + id_kota
				+ "&query_criteria=city&sort=name&sort_direction=desc",
				RequesMode.Get, this, new Mosques());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// pengambilan daftar masjid ketika scroll berdasarkan kota tertentu
	public void getMasjidScroll() {
		tipe = 2;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
			progress_kota.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<Mosques>("https://dashboard.app.example/"
				+ "v3/mosques?query=" + id_kota
				+ "&query_criteria=city&sort=name&sort_direction=desc"
				+ "&page=" + page, RequesMode.Get, this, new Mosques());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	/**
	 * Asks for suggested mosques; tipe 4 sends the answer to autoFollow, which stores them all as
	 * favourites.
	 */
	private void getMasjid() {
		tipe = 4;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
			progress_kota.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<Mosques>(
				"https://dashboard.app.example/v2/mosquessuggestion", RequesMode.Get,
				this, new Mosques());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// masjid
	private void masjid(Object object) {
		is_long = true;
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(),
					"Tidak dapat memuat daftar masjid!");
			linear_masjid.setVisibility(View.GONE);
			pull_refresh.setRefreshing(false);
			// After a failed load, load-more is turned back on only when the adapter holds exactly
			// 20 items.
			if (adapter.getCount() == 20) {
				lv.setLoadMore(true);
				lv.mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			mosques = (Mosques) object;
			if (mosques.getSuccess()) {
				// Cache key per filter, e.g. "mosques0" for all cities or "mosques12" for city 12;
				// get_cache reads the same key.
				tinyDB.putObject("mosques" + id_kota, mosques);
				Log.d("id kota", id_kota + "");
				list_masjid.clear();
				list_masjid_baru.clear();
				list_masjid_baru = mosques.getData().getItems();
				list_masjid.addAll(list_masjid_baru);
				refreshFollower();
				Log.d("list_masjid", list_masjid.size() + "");

				page = 1;
				lv.setLoadMore(true);

				total = mosques.getData().getTotal();

				if (list_masjid.size() == 0) {
					linearLayout.setVisibility(View.VISIBLE);
				} else {
					linearLayout.setVisibility(View.GONE);
				}

				Log.d("is_long get_data", is_long + "");
				Log.d("list_feed", list_masjid.size() + " - " + total);

				linear_masjid.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);

				// With total 20 and 20 items, load-more switches off; with total 57 and 20 items
				// it stays on.
				if (list_masjid.size() == total) {
					lv.setLoadMore(false);
				}

				// The city fetch is chained here rather than run beside the mosque request,
				// because the mosque requests cancel httpRequest2 and get_city's tipe 3 would
				// misroute the mosque response.
				if (is_load == true) {
					get_city();
				}
			} else {
				if (mosques.getData() == null) {
					StaticVariable.showToast(getActivity(),
							mosques.getMessage());

					// An "Invalid Token" reply drops the stored login and restarts at
					// LoginActivity with the back stack cleared.
					if (mosques.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(getActivity(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}
	}

	// masjidscroll
	private void masjidScroll(Object object) {
		is_long = true;
		lv.onLoadMoreComplete();
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(),
					"Tidak dapat memuat daftar masjid!");
			linear_masjid.setVisibility(View.GONE);
			pull_refresh.setRefreshing(false);
			// Rolls page back so the next scroll retries the same page; e.g. page 3 fails, page
			// becomes 2, and the next onLoadMore asks for 3 again.
			page--;
			Log.d("page kurang", page + "");
			lv.mImageView.setVisibility(View.VISIBLE);
		} else {
			mosques_baru = (Mosques) object;
			if (mosques_baru.getSuccess()) {
				list_masjid_baru.clear();
				list_masjid_baru = mosques_baru.getData().getItems();
				list_masjid.addAll(list_masjid_baru);
				refreshFollower();
				Log.d("list_artikel_baru", list_masjid_baru.size() + " - "
						+ list_masjid_baru.toString());
				Log.d("list_artikel size ", list_masjid.size() + "");

				// With 40 of 57 loaded, load-more is turned on again; at 57 of 57 this line does
				// not run.
				if (list_masjid.size() < total) {
					lv.setLoadMore(true);
				}
				linear_masjid.setVisibility(View.GONE);
			} else {
				if (mosques_baru.getData() == null) {
					StaticVariable.showToast(getActivity(),
							mosques_baru.getMessage());

					if (mosques_baru.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(getActivity(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}
	}

	// ambil daftar kota
	private void kota(Object object) {
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(),
					"Tidak dapat memuat daftar kota!");
			progress_kota.setVisibility(View.GONE);
			pull_refresh.setRefreshing(false);
			is_long = true;
		} else {
			cities = (Cities) object;
			tinyDB.putObject("citiesMosque", cities);
			list_kota.clear();
			list_kota.addAll(cities.getData().getItems());
			lables.clear();
			lables.add("Semua Kota");
			for (int i = 0; i < list_kota.size(); i++) {
				lables.add(list_kota.get(i).getName());
			}
			spinnerAdapter.notifyDataSetChanged();
			progress_kota.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the suggested-mosque response from the "ya" button. The progress dialog is dismissed
	 * first on every path. A non-empty list is added to the favourites, then refreshFollower
	 * re-reads the favourite ids and marks the items.
	 */
	private void autoFollow(Object object) {
		is_long = true;
		progressDialog.dismiss();
		if (object == null) {
			StaticVariable.showToast(getActivity(),
					"Tidak dapat follow masjid yang direkomendasikan!");
		} else {
			mosques = (Mosques) object;
			if (mosques.getSuccess()) {
				masjidFavorit.clear();
				masjidFavorit.addAll(mosques.getData().getItems());
				if(masjidFavorit.size() == 0 ){
					StaticVariable.showToast(getActivity(), "Mohon maaf pada saat ini tidak ada masjid yang direkomendasikan!");
				}else{
				// add masjidFavorit to DB
				favoritesHelper.addArrayFavorite(masjidFavorit);
				refreshFollower();
				StaticVariable.showToast(getActivity(),
						"Berhasil follow masjid yang direkomendasikan!");
				}
			} else {
				if (mosques.getData() == null) {
					Toast.makeText(getActivity(), mosques.getMessage(),
							Toast.LENGTH_LONG).show();
					if (mosques.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(getActivity(), LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}
	}

	/**
	 * Single callback for all three HttpRequests. It sets the flags and removes the pending
	 * timeout so the slow-connection runnable cannot fire afterwards, then dispatches on tipe. Any
	 * tipe other than 1 to 4 only resets the refresh UI.
	 */
	@Override
	public void onFinish(Object object) {
		is_long = true;
		isFinishLoading = true;
		handler.removeCallbacks(http_request);
		pull_refresh.setEnabled(true);
		pull_refresh.setRefreshing(false);
		switch (tipe) {
		case 1:
			masjid(object);
			break;
		case 2:
			masjidScroll(object);
			break;
		case 3:
			kota(object);
			break;
		case 4:
			autoFollow(object);
			break;
		}
	}

	/**
	 * Posted 40000 ms, that is 40 seconds, after a load starts. If no response handler has run by
	 * then, it restores the UI and cancels all three requests. For a scroll load it also rolls
	 * page back, like a failed masjidScroll.
	 */
	private Runnable http_request = new Runnable() {
		@Override
		public void run() {
			// jika koneksi lambat
			Log.d("is_long handler", is_long + "");
			if (!is_long) {
				isFinishLoading = true;
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				linear_masjid.setVisibility(View.GONE);
				progress_kota.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(),
						"Koneksi internet lambat!");

				if (handler != null) {
					handler.removeCallbacks(http_request);
				}
				if (tipe == 2) {
					page--;
					Log.d("page kurang", page + "");
					lv.mImageView.setVisibility(View.VISIBLE);
					lv.onLoadMoreComplete();
				}
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
				if (httpRequest2 != null) {
					httpRequest2.cancelRequest();
				}
				if (httpRequest3 != null) {
					httpRequest3.cancelRequest();
				}
			}
		}
	};

	/**
	 * Fills the spinner from the cached city list when one exists and goes to the network only
	 * when none does. A fresh list is fetched after the mosque load through masjid's is_load path.
	 */
	private void getKota() {
		// ambil data dari cache
		if (tinyDB.getObject("citiesMosque", Cities.class) != null) {
			Log.d("cache kota", "data dari cache");
			cities = tinyDB.getObject("citiesMosque", Cities.class);
			list_kota.clear();
			list_kota.addAll(cities.getData().getItems());
			lables.clear();
			lables.add("Semua Kota");
			for (int i = 0; i < list_kota.size(); i++) {
				lables.add(list_kota.get(i).getName());
			}
			spinnerAdapter.notifyDataSetChanged();
			progress_kota.setVisibility(View.GONE);
		} else {
			if (Network.isConnectingToInternet(getActivity())) {
				get_city();
			} else {
				StaticVariable.showToast(getActivity(),
						"Tidak ada koneksi internet!");
				progress_kota.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cache-then-network load for the current id_kota. Cached items appear at once and a fresh
	 * request follows when online. Offline with a cache, load-more is unlocked while fewer items
	 * than total are shown, e.g. 20 of 57.
	 */
	private void get_cache() {
		// cache masjid
		if (tinyDB.getObject("mosques" + id_kota, Mosques.class) != null) {
			Log.d("cache masjid", "data dari cache");
			mosques = tinyDB.getObject("mosques" + id_kota, Mosques.class);

			list_masjid.clear();
			list_masjid_baru.clear();
			list_masjid_baru = mosques.getData().getItems();
			for (int j = 0; j < list_masjid_baru.size(); j++) {
				list_masjid.add(list_masjid_baru.get(j));
			}
			refreshFollower();

			total = mosques.getData().getTotal();

			if (list_masjid.size() == 0) {
				linearLayout.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
			}

			// The request result replaces the cached items through masjid(); linear_masjid stays
			// visible until that response or the timeout.
			if (Network.isConnectingToInternet(getActivity())) {
				linear_masjid.setVisibility(View.VISIBLE);
				if(id_kota == 0){
					get_data();
				}else{
					get_masjid_by_city();
				}
			} else {
				linear_masjid.setVisibility(View.GONE);
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);

				// jika tdk ada koneksi, loadmore di-unlock
				if (adapter.getCount() < total && total != 0) {
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (Network.isConnectingToInternet(getActivity())) {
				Log.d("ambil data", "ambil data");
				linear_masjid.setVisibility(View.VISIBLE);
				if(id_kota == 0){
					get_data();
				}else{
					get_masjid_by_city();
				}

				Log.d("is_long", is_long + "");
				handler.removeCallbacks(http_request);
				// Only this no-cache branch arms the 40-second slow-connection timer.
				handler.postDelayed(http_request, 40000);
			} else {
				StaticVariable.showToast(getActivity(),
						"Tidak ada koneksi internet!");
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				linear_masjid.setVisibility(View.GONE);
				progress_kota.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Releases the adapter, cancels every request and removes the timer so that nothing touches
	 * this fragment's views after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.releaseMemory();
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		if (httpRequest3 != null) {
			httpRequest3.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(http_request);
		}
	}

	/**
	 * Starts analytics, logs a page view and opens the timed "SemuaMasjid" event that onStop ends.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");

		// Invoke page view tracking.
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("SemuaMasjid", true);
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
		FlurryAgent.endTimedEvent("SemuaMasjid");
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Re-marks followed mosques so the list shows any change to the stored favourite ids made
	 * while the fragment was hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		menuSampingFragActivity.isHome = false;
		refreshFollower();
	}

	/**
	 * Clears every followed flag, then sets it on each item whose id appears in the stored
	 * "favorit" list. Every id is compared with every item, and a repeated id just marks the same
	 * item again.
	 */
	private void refreshFollower(){
		// tandai masjid yang sudah difollow
		ArrayList<Integer> list =  tinyDB.getListInt("favorit",getActivity());
		// Set all isFollowed to false
		for(int i = 0; i < list_masjid.size();i++){
			list_masjid.get(i).setFollowed(false);
		}
		Log.e("masjidFavorit", list.toString());
		for (int j = 0; j < list.size(); j++) {
			for (int k = 0; k <list_masjid.size(); k++) {
				int idMasjid = list.get(j);
				int id = list_masjid.get(k).getId();
				if (idMasjid==id) {
					list_masjid.get(k).setFollowed(true);
					Log.i("idMasjid",""+idMasjid);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The menu icon opens the host's drawer. "ya" follows the suggested mosques behind a
	 * cancellable dialog whose cancel aborts httpRequest.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == menu.getId()) {
			menuSampingFragActivity.mDrawerLayout
					.openDrawer(menuSampingFragActivity.mLinearLayout);
		} else if (v.getId() == ya.getId()) {
			if (Network.isConnectingToInternet(getActivity())) {
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (httpRequest != null) {
							httpRequest.cancelRequest();
						}	
					}
				});
				progressDialog.show();
				getMasjid();		
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Saves the tapped item under "ProfilMasjid" plus its id, then opens MenuMasjidActivity with
	 * the id as a string, the name and the address. Any exception is logged and the tap is
	 * ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			get_id = Integer.toString(list_masjid.get(position).getId());
			get_nama = list_masjid.get(position).getName();
			get_alamat = list_masjid.get(position).getAddress();

			tinyDB.putObject("ProfilMasjid" + get_id, list_masjid.get(position));

			Intent i = new Intent(getActivity(), MenuMasjidActivity.class);
			i.putExtra("id", get_id);
			i.putExtra("nama", get_nama);
			i.putExtra("alamat", get_alamat);
			startActivity(i);
		} catch (Exception e) {
			Log.e("errorMessage",
					"" + e.getMessage());
		}
	}

	/**
	 * Disables load-more and refresh, then reloads for the chosen filter. Setting the adapter
	 * again resets the list view.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		lv.setLoadMore(false);
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(false);
		Log.d("isFinishLoading", isFinishLoading + "");

		String posisi = spinner.getSelectedItem().toString();
		if (!posisi.equals("Semua Kota")) {
			page = 1;
			is_load = false;

			// Linear search by name: with duplicate names the last match wins, and with no match
			// id_kota keeps its previous value.
			for (int i = 0; i < list_kota.size(); i++) {
				if (posisi.equals(list_kota.get(i).getName())) {
					id_kota = list_kota.get(i).getId();
				}
			}

			lv.setAdapter(adapter);
			get_cache();
		} else {
			page = 1;
			id_kota = 0;
			lv.setAdapter(adapter);
			// getKota runs before get_cache, and is_load is set afterwards, so it is already true
			// when masjid() handles the mosque response.
			getKota();
			get_cache();
			is_load = true;
		}

		Log.d("kota", posisi);
		Log.d("id kota", id_kota + "");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Pulls are ignored while a request is pending. Otherwise it re-fetches the current filter and
	 * arms the timeout, or when offline unlocks load-more as get_cache does.
	 */
	@Override
	public void onRefresh() {
		Log.d("isFinishLoading", isFinishLoading + "");
		if (isFinishLoading) {
			pull_refresh.setRefreshing(true);
			lv.mImageView.setVisibility(View.GONE);
			lv.onLoadMoreComplete();

			if (Network.isConnectingToInternet(getActivity())) {
				if(id_kota == 0){
					get_data();
				}else{
					get_masjid_by_city();
				}

				Log.d("is_long", is_long + "");
				handler.removeCallbacks(http_request);
				handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				linear_masjid.setVisibility(View.GONE);
				progress_kota.setVisibility(View.GONE);

				// jika tidak ada koneksi, loadmore di-unlock
				if (adapter.getCount() < total && total != 0) {
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * page is incremented before the request so the URL names the next page; failures and timeouts
	 * decrement it again. Offline, load-more is switched off until a refresh or reload turns it
	 * back on.
	 */
	@Override
	public void onLoadMore() {
		if (Network.isConnectingToInternet(getActivity())) {
			page++;
			Log.d("page", page + "");
			if(id_kota == 0){
				get_data_scroll();
			}else{
				getMasjidScroll();
			}
			

			Log.d("is_long", is_long + "");
			handler.removeCallbacks(http_request);
			handler.postDelayed(http_request, 40000);
		} else {
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			lv.mImageView.setVisibility(View.VISIBLE);
			lv.onLoadMoreComplete();
			lv.setLoadMore(false);
		}
	}

	/**
	 * Shows the recommendation bar when the list scrolls up; the isShown check keeps the slide-in
	 * from replaying on every scroll event.
	 */
	@Override
	public void onUpScrolling() {
		if (rekomendasi.isShown() == false) {
			rekomendasi.startAnimation(StaticVariable.selectAnimation(
					getActivity(), R.anim.abc_slide_in_bottom));
			rekomendasi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the bar with a slide-out when the list scrolls down, only if it is currently shown.
	 */
	@Override
	public void onDownScrolling() {
		if (rekomendasi.isShown() == true) {
			rekomendasi.startAnimation(StaticVariable.selectAnimation(
					getActivity(), R.anim.abc_slide_out_bottom));
			rekomendasi.setVisibility(View.GONE);
		}
	}
}
