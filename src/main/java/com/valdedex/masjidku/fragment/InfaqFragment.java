/*
 * Shows a mosque's donation campaigns in a list. The list is filled first from a copy stored in
 * TinyDB, then from the network. onCreateView reads the mosque id, name and address from the
 * arguments, builds the views and calls getDataFromCache. That method shows any cached list and
 * starts get_data for a full reload. Scrolling to the footer starts get_data_scroll for the next
 * page. Both requests answer through onFinish, which tells them apart by is_finish: false replaces
 * the list and refreshes the cache, while true appends a page. The http_request Runnable cancels a
 * request still unanswered after 40 seconds, and is_long tells it whether an answer has come.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.InfaqAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.campaign.Campaigns;
import com.valdedex.masjidku.model.campaign.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class InfaqFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	ImageView back_button;
	TextView header_judul, id, nama, alamat;
	ListView lv;
	SwipeRefreshLayout pull_refresh;
	LinearLayout no_follow, progress;
	Typeface typeface;
	String get_id_masjid, get_nama_masjid, get_alamat_masjid;
	View load_more;

	/**
	 * is_finish is true only while a page request is in flight. is_load_more stops onScroll from
	 * asking for another page while true, and stays true once every item is shown. is_first makes
	 * the first onScroll after a full reload count one row fewer. is_long turns true once onFinish
	 * runs, so the timeout then does nothing.
	 */
	boolean is_finish = false, is_load_more = false, is_first = false,
			is_long = false;
	/**
	 * page is the last page asked for by scrolling and goes back to 1 after each full load. total
	 * is the server's item count, compared with list_donasi.size() to decide whether more pages
	 * exist.
	 */
	int page = 1, total = 0;

	Handler http_handler;
	Campaigns campaigns, campaigns_baru;
	/**
	 * The adapter is built over this same list object, so it is cleared and refilled in place and
	 * never reassigned.
	 */
	ArrayList<Item> list_donasi = new ArrayList<Item>();
	ArrayList<Item> list_donasi_baru = new ArrayList<Item>();
	InfaqAdapter adapter;
	/**
	 * The latest request is kept so the timeout, get_data and onDestroy can cancel it.
	 */
	HttpRequest<Campaigns> httpRequest;
	TinyDB tinyDB;
	MenuMasjidActivity menuMasjidActivity;

	// batalkan request jika belum selesai dalam batas waktu
	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", is_long + "");
			// Acts only when onFinish has not run since the request began. Resetting is_finish
			// lets pull-to-refresh work again after a page request times out.
			if (!is_long) {
				is_finish = false;
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				load_more.setVisibility(View.GONE);

				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}

		}
	};

	/**
	 * Starts Flurry and opens a timed "InfaqMasjid" event carrying the mosque name; onStop ends
	 * that event.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		Map<String, String> params = new HashMap<String, String>();
		params.put("nama_masjid", get_nama_masjid);

		FlurryAgent.logEvent("InfaqMasjid", params, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_infaq, container, false);

		// init data
		http_handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		menuMasjidActivity = (MenuMasjidActivity) getActivity();
		// Stores "donasi" as the current position and sets is_donasi in the shared TinyDB store.
		tinyDB.remove("posisi");
		tinyDB.putString("posisi", "donasi");
		tinyDB.putBoolean("is_donasi", true);

		// The arguments must hold "id", "nama" and "alamat". "id" must be numeric text, because
		// Integer.parseInt below throws on anything else.
		get_id_masjid = getArguments().getString("id");
		get_nama_masjid = getArguments().getString("nama");
		get_alamat_masjid = getArguments().getString("alamat");

		tinyDB.putInt("id_masjid_donasi", Integer.parseInt(get_id_masjid));
		tinyDB.putString("nama_masjid_donasi", get_nama_masjid);

		// init flurry
		flurryInit();

		// init komponen view
		lv = (ListView) view.findViewById(android.R.id.list);
		progress = (LinearLayout) view.findViewById(R.id.progress_donasi);
		pull_refresh = (SwipeRefreshLayout) view
				.findViewById(R.id.pull_refresh);
		header_judul = (TextView) view.findViewById(R.id.header_judul);
		no_follow = (LinearLayout) view.findViewById(R.id.no_follow);
		id = (TextView) view.findViewById(R.id.id_donasi_masjid);
		nama = (TextView) view.findViewById(R.id.nama_masjid_donasi);
		alamat = (TextView) view.findViewById(R.id.alamat_masjid_donasi);
		back_button = (ImageView) view.findViewById(R.id.back_button_arrow);

		// mengubah font-type
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);

		// mengatur pull refresh
		pull_refresh.setColorSchemeResources(R.color.button);
		// Swipe refresh starts off and onScroll turns it on only while the first row is at index
		// 0. The spinner shows at once for the initial load.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);

		// init loadmore view
		LayoutInflater inflate = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer row shown while more pages may come; it starts hidden.
		load_more = inflate.inflate(R.layout.footer_load_more, null, false);
		lv.addFooterView(load_more);
		load_more.setVisibility(View.GONE);

		// mengatur adapter & isi komponen
		adapter = new InfaqAdapter(getActivity(), R.layout.item_donasi, list_donasi);
		// The adapter is attached 300 ms later through the handler, not at once.
		http_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv.setAdapter(adapter);
			}
		}, 300);

		id.setText(get_id_masjid);
		nama.setText(get_nama_masjid);
		alamat.setText(get_alamat_masjid);

		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		back_button.setOnClickListener(this);

		// ambil data dari cache terlebih dahulu, kemudian dari internet
		getDataFromCache();

		return view;
	}

	/**
	 * If a copy is stored under "donasi" plus the mosque id, it is shown at once and then reloaded
	 * from the network when online. With no copy, the network is used with a 40-second timeout, or
	 * a no-connection toast is shown.
	 */
	private void getDataFromCache() {
		// ambil data dari cache terlebih dahulu
		if (tinyDB.getObject("donasi" + get_id_masjid, Campaigns.class) != null) {
			campaigns = tinyDB.getObject("donasi" + get_id_masjid, Campaigns.class);

			list_donasi.clear();
			list_donasi_baru.clear();
			list_donasi_baru = campaigns.getData().getItems();
			for (int j = 0; j < list_donasi_baru.size(); j++) {
				list_donasi.add(list_donasi_baru.get(j));
			}
			adapter.notifyDataSetChanged();
			total = campaigns.getData().getTotal();
			page = 1;
			is_load_more = false;
			Log.d("list_feed cache", list_donasi.size() + " - " + total);

			// The footer shows unless the cached list already holds every item. For example, 10
			// cached of a total of 10 hides it and sets is_load_more, so scrolling fetches
			// nothing.
			load_more.setVisibility(View.VISIBLE);
			if (list_donasi.size() == total) {
				load_more.setVisibility(View.GONE);
				is_load_more = true;
			}

			// The empty-state view appears only when the list has no items.
			if (list_donasi.size() == 0) {
				no_follow.setVisibility(View.VISIBLE);
			} else {
				no_follow.setVisibility(View.GONE);
			}

			pull_refresh.setRefreshing(false);
			progress.setVisibility(View.GONE);

			// ada koneksi internet
			if (Network.isConnectingToInternet(getActivity())) {
				progress.setVisibility(View.VISIBLE);
				get_data();
			} else {
				progress.setVisibility(View.GONE);
			}
		} else {
			// ada koneksi internet
			if (Network.isConnectingToInternet(getActivity())) {

				Log.d("ambil data", "ambil data");
				progress.setVisibility(View.VISIBLE);
				get_data();
				Log.d("is_long", is_long + "");
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();

				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Full reload: is_long and is_first are reset, and is_load_more blocks scroll paging until the
	 * answer comes. Any earlier request and pending timeout are cancelled, then the list is
	 * requested with no page parameter.
	 */
	public void get_data() {
		is_long = false;
		is_first = false;
		is_load_more = true;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		http_handler.removeCallbacks(http_request);
		httpRequest = new HttpRequest<Campaigns>(
				"https://dashboard.mosque-app.example/v1/publiccampaigns?mosque_ids=" + get_id_masjid, RequesMode.Get,
				this, new Campaigns());
		httpRequest.execute(getActivity());
	}

	/**
	 * Page request: is_finish makes onFinish append instead of replace. The current page is sent,
	 * and the caller posts the timeout.
	 */
	public void get_data_scroll() {
		is_long = false;

		is_finish = true;
		httpRequest = new HttpRequest<Campaigns>("https://dashboard.mosque-app.example/v1/publiccampaigns?mosque_ids="
				+ get_id_masjid + "&page=" + page, RequesMode.Get, this,
				new Campaigns());
		httpRequest.execute(getActivity());
	}

	@Override
	public void onFinish(Object object) {
		// The timeout is removed first so it cannot fire after an answer.
		http_handler.removeCallbacks(http_request);
		// load data pull refresh
		if (!is_finish) {
			is_long = true;

			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar infaq!");
				load_more.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
				// After a failed reload, paging stays allowed only if the list is still short of
				// the last known total. With nothing loaded yet, both are 0 and paging stays
				// blocked.
				is_load_more = list_donasi.size() >= total;
			} else {

				load_more.setVisibility(View.VISIBLE);
				campaigns = (Campaigns) object;
				list_donasi.clear();
				list_donasi_baru.clear();
				list_donasi_baru = campaigns.getData().getItems();

				// Items are copied into the adapter's list on the UI thread and the adapter is
				// then told to redraw.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < list_donasi_baru.size(); i++) {
							list_donasi.add(list_donasi_baru.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				});

				// The fresh answer becomes the copy that getDataFromCache shows next time.
				tinyDB.putObject("donasi" + get_id_masjid, campaigns);

				total = campaigns.getData().getTotal();
				page = 1;
				is_load_more = false;
				Log.d("list_feed cache", list_donasi.size() + " - " + total);

				if (list_donasi.size() == total) {
					load_more.setVisibility(View.GONE);
					is_load_more = true;
				}

				if (list_donasi.size() == 0) {
					no_follow.setVisibility(View.VISIBLE);
				} else {
					no_follow.setVisibility(View.GONE);
				}

				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		} else { // pagination
			is_long = true;
			// Clearing is_finish makes the next answer count as a full reload and lets
			// pull-to-refresh through again.
			is_finish = false;

			// On failure, is_load_more stays true as set in onScroll, so no further page is asked
			// for until a later full reload clears it.
			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar donasi!");
				load_more.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
			} else {
				campaigns_baru = (Campaigns) object;
				list_donasi_baru.clear();
				list_donasi_baru = campaigns_baru.getData().getItems();

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < list_donasi_baru.size(); i++) {
							list_donasi.add(list_donasi_baru.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				});

				load_more.setVisibility(View.GONE);

				Log.d("list_masjid_baru", list_donasi_baru.size() + " - " + list_donasi_baru.toString());
				Log.d("list_masjid size ", list_donasi.size() + "");
				Log.d("total item", "" + total);

				// Example: with a total of 25 and 20 items after page 2, paging is reopened and
				// the footer shown. At 25 the footer stays hidden and paging stays blocked.
				if (list_donasi.size() < total) {
					is_load_more = false;
					load_more.setVisibility(View.VISIBLE);
				}

				progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The request and timeout are cancelled so neither acts on this fragment's views after it
		// is destroyed.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session opens here and closes in onStop.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("InfaqMasjid");
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tells the host activity that this donation screen is showing.
		menuMasjidActivity.isMasjid = false;
		menuMasjidActivity.setWarna("donasi");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A tap on the footer row (position equal to the list size) is ignored. Otherwise the
		// chosen Item is stored in TinyDB under "DetailInfaq" and DetailInfaqActivity is started
		// with no extras.
		if (arg2 >= list_donasi.size()) {
			return;
		}
		tinyDB.putObject("DetailInfaq", list_donasi.get(arg2));
		Intent intent = new Intent(getActivity(), DetailInfaqActivity.class);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			pull_refresh.setEnabled(true);
		} else {
			pull_refresh.setEnabled(false);
		}
		int lastInScreen = 0;

		// lastInScreen counts rows up to the last visible one. With 10 items plus the footer,
		// totalItemCount is 11; firstVisibleItem 5 and visibleItemCount 6 give 11 and start a page
		// load. The first call after get_data subtracts one, so a list that fits on one screen (0
		// + 11 - 1 = 10) does not trigger on that call.
		if (!is_first) {
			lastInScreen = firstVisibleItem + (visibleItemCount - 1);
			is_first = true;
		} else {
			lastInScreen = firstVisibleItem + visibleItemCount;
		}

		// lastInScreen != 0 skips calls made when nothing is laid out, where both counts are 0.
		if ((lastInScreen == totalItemCount) && !(is_load_more)
				&& lastInScreen != 0) {

			// The is_donasi_anda flag in TinyDB restarts paging so the next request asks for page
			// 2. The flag is removed so it applies once.
			if (tinyDB.getBoolean("is_donasi_anda")) {
				page = 1;
				tinyDB.remove("is_donasi_anda");
			}

			Log.d("last in screen", lastInScreen + "");
			Log.d("first visible", firstVisibleItem + "");
			Log.d("visible item", visibleItemCount + "");

			// page moves on before the request, so after a full load (page 1) the first scroll
			// asks for page 2.
			page++;
			Log.d("page", page + "");

			// ada koneksi internet
			if (Network.isConnectingToInternet(getActivity())) {

				get_data_scroll();
				Log.d("is_long", is_long + "");
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				load_more.setVisibility(View.GONE);
			}

			// Set whether or not a request started. No further page is asked for until onFinish
			// clears it, and when offline paging stays blocked.
			is_load_more = true;
			Log.d("load more", is_load_more + "");
			Log.d("list_feed scroll", list_donasi.size() + " - " + total);

		}

	}

	@Override
	public void onRefresh() {
		// A refresh is refused while a page request is in flight, and the spinner is dropped at
		// once.
		if (!is_finish) {
			pull_refresh.setRefreshing(true);

			// ada koneksi internet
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
	public void onClick(View v) {
		// The back button replaces this fragment in R.id.frame_layout with DetailMasjidFragment.
		// It passes id, nama and alamat under the same keys this fragment reads, and sets isMasjid
		// on the host activity.
		if (v.getId() == back_button.getId()) {
			menuMasjidActivity.isMasjid = true;
			Fragment fragment = new DetailMasjidFragment();
			Bundle bundle = new Bundle();
			bundle.putString("id", get_id_masjid);
			bundle.putString("nama", get_nama_masjid);
			bundle.putString("alamat", get_alamat_masjid);
			fragment.setArguments(bundle);
			menuMasjidActivity.setWarna("feed");
			getFragmentManager().beginTransaction()
					.replace(R.id.frame_layout, fragment).commit();
		}
	}
}
