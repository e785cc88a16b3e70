/*
 * Shows the list of mosques the user follows. It fills the list first from a Mosques object cached
 * in TinyDB, then from a network request, and fetches further pages as the user scrolls onto the
 * footer. onCreateView wires the views, loads the cache and calls refreshData, which starts
 * get_data and arms a 40-second watchdog Runnable. onFinish disarms the watchdog and either
 * replaces the list with a first page or appends a scroll page, chosen by is_finish. The flags
 * is_long, is_finish and is_load_more are shared by the request methods, the watchdog, onFinish
 * and onScroll, and decide which response path runs, whether the timeout acts and whether another
 * page may be requested.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.PilihMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.MasjidFavoritAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosque;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for request results, pull-to-refresh, taps on the menu icon and
 * the empty-state view, row taps and scroll-driven paging, so all of them read and write the same
 * fields.
 */
public class MasjidFavoritFragment extends Fragment implements RequestListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	ListView lv;
	View load_more;
	MasjidFavoritAdapter adapter;
	Typeface typeface;
	TextView header_judul;
	LinearLayout progress, no_follow;
	SwipeRefreshLayout pull_refresh;
	Spinner spinner;
	ImageView menu, back_button;
	HttpRequest<Mosques> httpRequest;
	HttpRequest<UnfollowMosque> httpRequest2;
	private Runnable http_request;
	Handler http_handler;
	String masjid_dipilih, get_header, get_id, get_nama, get_alamat;
	/**
	 * is_long is false from the start of a request until onFinish runs, and the watchdog acts only
	 * while it is false. is_first is reset by get_data so the next onScroll uses its one-off
	 * formula. is_finish is true while a scroll page is outstanding. isFirstLoad is true only when
	 * there was no cache.
	 */
	boolean is_long = false, is_first = false, is_finish = false, isFirstLoad = false;
	/**
	 * While true, onScroll requests no further page; it is true while a request runs or once the
	 * list holds total rows.
	 */
	public boolean is_load_more = false;
	MenuSampingActivity menuSampingFragActivity;
	Item itemToDelete;
	TinyDB tinyDB;

	Mosques mosques, mosques_baru;
	UnfollowMosque unfollowMosque;
	MasjidFavoritHelper favoritesHelper;
	/**
	 * page is the last page asked for; onScroll increments it before get_data_scroll puts it in
	 * the query, and a first-page response resets it to 1. total is the server's count, compared
	 * with list_masjid.size().
	 */
	int page = 1, total = 0;
	/**
	 * Receives the id of each item appended in onFinish; nothing in this class clears it, so a
	 * refresh appends the same ids again.
	 */
	ArrayList<Integer> follow = new ArrayList<Integer>();

	public MasjidFavoritFragment() {
		// The watchdog is built in the constructor so it exists before any postDelayed call. If it
		// runs before a response has arrived, it reports a slow connection, hides every loading
		// indicator, cancels both requests and resets is_finish so pull-to-refresh works again.
		http_request = new Runnable() {
			@Override
			public void run() {
				Log.d("is_long handler", is_long + "");
				if (is_long == false) {
					is_finish = false;
					StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
					pull_refresh.setRefreshing(false);
					progress.setVisibility(View.GONE);
					load_more.setVisibility(View.GONE);

					// Clears any further copies of this Runnable still queued by earlier refreshes
					// or scroll pages.
					if (http_handler != null) {
						http_handler.removeCallbacks(http_request);
					}

					if (httpRequest != null) {
						httpRequest.cancelRequest();
					}

					if (httpRequest2 != null) {
						httpRequest2.cancelRequest();
					}
				}
			}
		};
	}

	/**
	 * Starts a timed analytics event that onStop ends under the same name.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("MasjidFavorit", true);
	}

	/**
	 * list_masjid is the adapter's backing list, so it must be changed in place and followed by
	 * notifyDataSetChanged. list_masjid_baru is reassigned to the items list of the latest
	 * response.
	 */
	ArrayList<Item> list_masjid = new ArrayList<Item>(), list_masjid_baru = new ArrayList<Item>();

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_masjid_favorit, container, false);
		flurryInit();

		// Created on the main thread here, so the watchdog runs on the UI thread and may touch
		// views.
		http_handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		favoritesHelper = new MasjidFavoritHelper(getActivity());
		menuSampingFragActivity = (MenuSampingActivity) getActivity();

		// onResume runs after onCreateView, so removing is_detail_masjid here stops a stale flag
		// from reloading the list on first display. This screen is also recorded under the posisi
		// and donasi_kegiatan keys.
		tinyDB.remove("is_detail_masjid");
		tinyDB.remove("posisi");
		tinyDB.putString("posisi", "masjid favorit");
		tinyDB.remove("donasi_kegiatan");
		tinyDB.putString("donasi_kegiatan", "masjid favorit");

		masjid_dipilih = tinyDB.getString("masjid follow");
		get_header = tinyDB.getString("header");

		lv = (ListView) rootView.findViewById(android.R.id.list);
		spinner = (Spinner) rootView.findViewById(R.id.spinner_masjid_favorit);
		progress = (LinearLayout) rootView.findViewById(R.id.progress_favorit);
		no_follow = (LinearLayout) rootView.findViewById(R.id.no_follow);
		menu = (ImageView) rootView.findViewById(R.id.menu);
		pull_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh);
		header_judul = (TextView) rootView.findViewById(R.id.header_judul);
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);

		pull_refresh.setColorSchemeResources(R.color.button);
		// Pull-to-refresh starts disabled and is enabled by onScroll only when the top row is
		// showing. The indicator shows while the first load runs.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);

		adapter = new MasjidFavoritAdapter(getActivity(), R.layout.item_masjid, list_masjid, this);
		lv.setAdapter(adapter);

		LayoutInflater inflater_footer = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added to the list, so it counts in totalItemCount in onScroll and takes
		// position list_masjid.size() in onItemClick.
		load_more = inflater_footer.inflate(R.layout.footer_load_more, null, false);
		lv.addFooterView(load_more);
		load_more.setVisibility(View.GONE);

		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		menu.setOnClickListener(this);
		no_follow.setOnClickListener(this);
		// The adapter is set before getDataFromCache notifies it, and the cached rows stay on
		// screen while refreshData's request runs.
		populateSpinner();
		getDataFromCache();

		refreshData();

		return rootView;
	}

	/**
	 * When online, shows progress, starts the first-page request and arms the watchdog. When
	 * offline, stops both indicators, and the toast appears only when there was no cache to show.
	 */
	private void refreshData() {
		if (Network.isConnectingToInternet(getActivity())) {
			Log.d("ambil data", "ambil data");
			progress.setVisibility(View.VISIBLE);
			get_data();

			// The watchdog is armed whether or not a cached list is on screen.
			Log.d("is_long", is_long + "");
			// The watchdog fires after 40000 ms, that is 40 seconds, unless onFinish removes it
			// first.
			http_handler.postDelayed(http_request, 40000);
		} else {
			progress.setVisibility(View.GONE);
			if (isFirstLoad) {
				StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
			}
			pull_refresh.setRefreshing(false);
		}
	}

	/**
	 * Copies the cached first page into the adapter's list. The cache stores no page number, and
	 * total stays unchanged until a response or onResume sets it.
	 */
	private void getDataFromCache() {
		if (tinyDB.getObject("MasjidFavorit", Mosques.class) != null) {
			mosques = tinyDB.getObject("MasjidFavorit", Mosques.class);

			list_masjid.clear();
			list_masjid_baru.clear();
			list_masjid_baru = mosques.getData().getItems();
			list_masjid.addAll(list_masjid_baru);
			adapter.notifyDataSetChanged();
		} else {
			isFirstLoad = true;
		}
	}

	/**
	 * Only the two labels are set; no selection listener is attached here, so picking one does not
	 * reorder the list.
	 */
	public void populateSpinner() {

		List<String> lables = new ArrayList<String>();

		lables.add("Waktu Update");
		lables.add("Nama");

		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lables);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		menuSampingFragActivity.isHome = false;

		Log.d("masjid follow", tinyDB.getString("masjid follow"));
		// is_detail_masjid is set by onItemClick, so this reload runs once after returning from a
		// mosque's detail screen. For example, a cache with total 25 and 10 items gives
		// is_load_more false and a visible footer, and page 1 makes the next scroll ask for page
		// 2.
		if (tinyDB.getBoolean("is_detail_masjid") == true && tinyDB.getObject("MasjidFavorit", Mosques.class) != null) {
			mosques = tinyDB.getObject("MasjidFavorit", Mosques.class);

			list_masjid.clear();
			list_masjid.addAll(mosques.getData().getItems());
			adapter.notifyDataSetChanged();
			page = 1;
			total = mosques.getData().getTotal();
			is_load_more = list_masjid.size() >= total;
			load_more.setVisibility(is_load_more ? View.GONE : View.VISIBLE);
			tinyDB.remove("is_detail_masjid");
		}
	}

	/**
	 * Loads the first page. is_load_more is true so scrolling cannot start a page request before
	 * the response. Any header value other than "0" selects the followed-mosques endpoint, and "0"
	 * selects the public one with its fixed id list. The header is sent either way.
	 */
	public void get_data() {
		is_long = false;
		is_first = false;
		is_load_more = true;

		if (!tinyDB.getString("header").equals("0")) {
			httpRequest = new HttpRequest<Mosques>("https://dashboard.mosqueapp.example/v2/followedmosques", RequesMode.Get, this, new Mosques());
			Log.d("sukses", "private api");
		} else {
			httpRequest = new HttpRequest<Mosques>("https://www.mosqueapp.example/v1/publicmosques?mosque_ids=11,38,42,43", RequesMode.Get, this, new Mosques());
		}

		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	/**
	 * onScroll has already incremented page. is_finish is true so onFinish takes the append branch
	 * and onRefresh ignores pulls meanwhile.
	 */
	public void get_data_scroll() {
		is_long = false;
		is_finish = true;

		if (!tinyDB.getString("header").equals("0")) {
			httpRequest = new HttpRequest<Mosques>("https://dashboard.mosqueapp.example/v2/followedmosques?page=" + page, RequesMode.Get, this, new Mosques());
			Log.d("sukses", "private api");
		} else {
			httpRequest = new HttpRequest<Mosques>("https://www.mosqueapp.example/v1/publicmosques?mosque_ids=11,38,42,43&page=" + page, RequesMode.Get, this, new Mosques());
		}

		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	@Override
	public void onFinish(Object object) {
		// Removing the watchdog first keeps it from firing after a response has arrived.
		http_handler.removeCallbacks(http_request);
		// false means this response answers get_data, which replaces the list; true means it
		// answers get_data_scroll, which appends.
		if (!is_finish) {
			is_long = true;

			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat masjid favorit!");
				load_more.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
				// After a failure, paging may resume when fewer rows are shown than total.
				is_load_more = list_masjid.size() >= total;
			} else {
				mosques = (Mosques) object;

				if (mosques.getSuccess()) {
					// Only successful first pages are cached, so the cache always holds page one
					// and the server's total.
					tinyDB.putObject("MasjidFavorit", mosques);

					list_masjid.clear();
					list_masjid_baru.clear();

					list_masjid_baru = mosques.getData().getItems();

					// Rows are added and the adapter notified on the UI thread, since the list
					// backs the ListView.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < list_masjid_baru.size(); i++) {
								list_masjid.add(list_masjid_baru.get(i));
								follow.add(list_masjid_baru.get(i).getId());
							}

							adapter.notifyDataSetChanged();
						}
					});

					page = 1;
					total = mosques.getData().getTotal();
					// Paging is enabled and the footer shown, then both are undone when the list
					// already holds every row, e.g. 3 of total 3.
					is_load_more = false;

					Log.d("list_masjid", String.valueOf(list_masjid.size()) + " - " + total);

					load_more.setVisibility(View.VISIBLE);
					pull_refresh.setRefreshing(false);
					progress.setVisibility(View.GONE);

					if (list_masjid.size() == total) {
						load_more.setVisibility(View.GONE);
						is_load_more = true;
					}

					// The empty-state view is clickable and opens PilihMasjidActivity through
					// onClick.
					if (list_masjid.size() == 0) {
						no_follow.setVisibility(View.VISIBLE);
					} else {
						no_follow.setVisibility(View.GONE);
					}
				} else {
					progress.setVisibility(View.GONE);
					pull_refresh.setRefreshing(false);
					// Only a failure with no data shows the server message. An "Invalid Token"
					// message removes the login key and starts LoginActivity as the root of a
					// fresh task, so Back cannot return here.
					is_load_more = false;
					if (mosques.getData() == null) {
						StaticVariable.showToast(getActivity(), mosques.getMessage());

						if (mosques.getMessage().equals("Invalid Token")) {
							tinyDB.remove("login");
							Intent i = new Intent(getActivity(), LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}
				}
			}
		} else {
			// Resetting is_finish re-enables pull-to-refresh and routes the next first-page
			// response to the replace branch.
			is_long = true;
			is_finish = false;

			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat masjid favorit!");
				load_more.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
			} else {
				mosques_baru = (Mosques) object;

				if (mosques_baru.getSuccess()) {
					list_masjid_baru.clear();
					list_masjid_baru = mosques_baru.getData().getItems();

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < list_masjid_baru.size(); i++) {
								list_masjid.add(list_masjid_baru.get(i));
								follow.add(list_masjid_baru.get(i).getId());
							}

							adapter.notifyDataSetChanged();
						}
					});

					load_more.setVisibility(View.GONE);

					Log.d("list_masjid_baru", String.valueOf(list_masjid_baru.size()) + " - " + list_masjid_baru.toString());

					Log.d("list_masjid size ", String.valueOf(list_masjid.size()));
					ArrayList<Item> arrayList = favoritesHelper.getArrayList();

					Log.d("total item", total + " - " + arrayList.size());

					// is_load_more stays true from onScroll unless rows remain. With total 25,
					// reaching 20 rows allows page 3, and reaching 25 stops paging.
					if (list_masjid.size() < total) {
						is_load_more = false;
						load_more.setVisibility(View.VISIBLE);
					}

					progress.setVisibility(View.GONE);
				} else {
					if (mosques_baru.getData() == null) {
						StaticVariable.showToast(getActivity(), mosques_baru.getMessage());
						if (mosques_baru.getMessage().equals("Invalid Token")) {
							tinyDB.remove("login");
							Intent i = new Intent(getActivity(), LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The adapter's resources are released, and both requests and the watchdog are cancelled,
		// so no callback reaches this fragment after it is destroyed.
		adapter.releaseMemory();

		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}

		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session that onStop ends.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("MasjidFavorit");
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onRefresh() {
		// Ignored while a scroll page is outstanding, so a refresh cannot overlap an append.
		// Otherwise it behaves like refreshData, except the offline toast always shows.
		if (!is_finish) {
			pull_refresh.setRefreshing(true);

			if (Network.isConnectingToInternet(getActivity())) {
				get_data();

				Log.d("is_long", is_long + "");
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		} else {
			pull_refresh.setRefreshing(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh works only with the top row visible, so dragging down mid-list scrolls
		// instead.
		if (firstVisibleItem == 0) {
			pull_refresh.setEnabled(true);
		} else {
			pull_refresh.setEnabled(false);
		}

		int lastInScreen;
		// The first call after get_data gives the index of the last visible row; later calls give
		// one past it. For example, with 10 rows plus the footer all visible, totalItemCount is
		// 11: the first call gives 10, so the layout pass itself triggers no paging, and a later
		// call gives 11, which does.
		if (!is_first) {
			lastInScreen = firstVisibleItem + (visibleItemCount - 1);    // Hanya sekali setelah data dimuat ulang
			is_first = true;
		} else {
			lastInScreen = firstVisibleItem + visibleItemCount;        // Ini berkerja setiap saat
		}

		// A page is requested when the footer is reached, paging is not blocked and the list is
		// not empty.
		if ((lastInScreen == totalItemCount) && !(is_load_more) && (lastInScreen != 0)) {
			Log.d("last in screen", String.valueOf(lastInScreen));
			Log.d("first visible", String.valueOf(firstVisibleItem));
			Log.d("visible item", String.valueOf(visibleItemCount));

			// page is incremented even when offline. Paging then stays blocked until a response or
			// onResume resets is_load_more.
			page++;
			Log.d("page", String.valueOf(page));

			if (Network.isConnectingToInternet(getActivity())) {
				get_data_scroll();

				Log.d("is_long", is_long + "");
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				load_more.setVisibility(View.GONE);
			}

			is_load_more = true;

			Log.d("load more", "" + is_load_more);
			Log.d("list_feed scroll", String.valueOf(list_masjid.size()) + " - " + total);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps on the footer row, whose position equals the list size.
		if (position >= list_masjid.size()) {
			return;
		}
		get_id = Integer.toString(list_masjid.get(position).getId());
		get_nama = list_masjid.get(position).getName();
		get_alamat = list_masjid.get(position).getAddress();

		// The tapped item is cached under its id for the detail screen. The flag set after
		// startActivity makes onResume reload the list on return.
		tinyDB.putObject("ProfilMasjid" + get_id, list_masjid.get(position));

		Intent i = new Intent(getActivity(), MenuMasjidActivity.class);
		i.putExtra("id", "" + get_id);
		i.putExtra("nama", get_nama);
		i.putExtra("alamat", get_alamat);

		startActivity(i);

		tinyDB.putBoolean("is_detail_masjid", true);
	}

	@Override
	public void onClick(View v) {
		// Opens the host activity's drawer; this relies on the cast to MenuSampingActivity made in
		// onCreateView.
		if (v.getId() == menu.getId()) {
			menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
		} else if (v.getId() == no_follow.getId()) {
			Intent i = new Intent(getActivity(), PilihMasjidActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
}
