/*
 * Shows, in one list, either the activities the user follows or all activities, switched by a
 * two-entry spinner; each list has its own item list, adapter, page counter and known total. A
 * spinner selection, a pull to refresh or a scroll to the end starts an HttpRequest whose result
 * comes back through onFinish, which uses is_artikel and the is_finish/is_finis flags to decide
 * whether the response replaces page one or appends a later page to the matching list. Each
 * successful first-page response is cached in TinyDB and drawn first on the next selection. A
 * Runnable posted 40 seconds after a request acts as a timeout: onFinish sets is_long and removes
 * it, otherwise it cancels the requests and rolls back the page counter. Favourite ids stored in
 * TinyDB decide which items are marked selected, and onResume prunes the followed list after
 * returning from a detail screen.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.KegiatanAdapter;
import com.valdedex.masjidku.adapter.KegiatanAndaAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.youractivity.Item;
import com.valdedex.masjidku.model.youractivity.YourActivity;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KegiatanAndaFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, View.OnClickListener, LoadMoreListView.OnLoadMoreListener{
	/**
	 * Last parsed responses: campaigns and campaigns2 hold a first page, campaigns_baru and
	 * campaigns_baru2 a later page, for the followed list and the all-or-past list.
	 */
	YourActivity campaigns, campaigns_baru;
	Activities campaigns2, campaigns_baru2;
	LinearLayout progress, linearLayout, no_kegiatan;
	TextView header_judul;
	Typeface typeface;
	LoadMoreListView lv;
	KegiatanAndaAdapter adapter;
	KegiatanAdapter donasiAdapter;
	ImageView menu, back_button;
	MenuSampingActivity menuSampingFragActivity;
	Spinner spinner;
	SwipeRefreshLayout pull_refresh;
	/**
	 * is_artikel picks which list a response belongs to (false: followed, true: all or past);
	 * is_finish and is_finis mark a pending later-page request for the followed and the other
	 * list; is_long turns true once a reply arrives so the timeout runnable does nothing; past
	 * chooses the past-activity endpoints and cache key.
	 */
	boolean is_finish = false, is_first = false, is_long = false, is_artikel = false, is_finis = false,
			past = false;
	/**
	 * True while no request is in flight; onRefresh ignores swipes while it is false.
	 */
	boolean isFinishLoading = true;
	/**
	 * page and total track the followed list, halaman and total2 the all-or-past list; a counter
	 * is raised before a later-page request and lowered again if that request fails or times out.
	 */
	int page = 1,total = 0, total2 = 0, halaman = 1;
	ArrayList<Integer> follow = new ArrayList<Integer>(),
			get_id = new ArrayList<Integer>();
	/**
	 * list_donasi is the list given to adapter and list_donasi2 the one given to donasiAdapter;
	 * both are only cleared and refilled in place, never reassigned, while the _baru lists just
	 * hold the items of the latest response.
	 */
	ArrayList<Item> list_donasi = new ArrayList<Item>(), list_donasi_baru = new ArrayList<Item>();
	ArrayList<com.valdedex.masjidku.model.activity.Item> list_donasi2 = new ArrayList<com.valdedex.masjidku.model.activity.Item>(),
			list_donasi_baru2 = new ArrayList<com.valdedex.masjidku.model.activity.Item>();
	HttpRequest<YourActivity> httpRequest;
	HttpRequest<Activities> httpRequest2;
	TinyDB tinyDB;
	Handler http_handler;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_kegiatan_anda, container, false);

		// flurry init
		flurryInit();
		http_handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		// The detail flag is removed so a leftover value cannot make checkActivities prune the
		// followed list on the first onResume.
		tinyDB.remove("posisi");
		tinyDB.remove("is_detail_kegiatan");
		tinyDB.putString("posisi", "kegiatan anda");
		tinyDB.putBoolean("is_kegiatan", true);

		lv = (LoadMoreListView) rootView.findViewById(android.R.id.list);
		progress = (LinearLayout) rootView.findViewById(R.id.progress);
		pull_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh);
		header_judul = (TextView) rootView.findViewById(R.id.header_judul);
		menu = (ImageView) rootView.findViewById(R.id.menu);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.no_follow);
		spinner = (Spinner) rootView.findViewById(R.id.spinner);
		no_kegiatan = (LinearLayout) rootView.findViewById(R.id.no_kegiatan);
		
		// The host activity must be a MenuSampingActivity; its drawer and isHome field are used in
		// onClick and onResume.
		menuSampingFragActivity = (MenuSampingActivity) getActivity();
		
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);
		
		pull_refresh.setColorSchemeResources(R.color.button);
		// The refresh indicator shows while the first load runs; since the list starts empty and
		// isFinishLoading starts true, the check below re-enables the swipe gesture before
		// returning.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);

		// No request is made here; loading starts in onItemSelected once the spinner reports a
		// selection.
		adapter = new KegiatanAndaAdapter(getActivity(), getFragmentManager(), R.layout.item_kegiatan_baru, list_donasi, true);
		donasiAdapter = new KegiatanAdapter(getActivity(), getFragmentManager(), R.layout.item_kegiatan_baru, list_donasi2, false);

		populateSpinner();
		spinner.setOnItemSelectedListener(this);
		lv.setOnItemClickListener(this);
		lv.setOnLoadMoreListener(this);
		menu.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
		if (lv.getChildCount() == 0 && isFinishLoading) {
			pull_refresh.setEnabled(true);
		} else {
			pull_refresh.setEnabled(false);
		}
		return rootView;
	}

	// flurryInit
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}
	
	// list spinner
	public void populateSpinner() {
		List<String> lables = new ArrayList<String>();
		// Spinner Drop down elements
		lables.add("Kegiatan Anda");
		lables.add("Semua Kegiatan");
		// Creating adapter for spinner
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, lables);
		// Drop down layout style - list view with radio button
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	// flurry params
	private void flurryParams(String params){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Kegiatan", params);
		FlurryAgent.logEvent("Kegiatan_" + params, hashMap, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		tinyDB.putBoolean("is_kegiatan", true);
		// Every followed item is first marked selected, as onFinish does; checkActivities
		// recomputes this only when coming back from a detail screen, and followedActivity
		// re-syncs the other list with the stored favourites, which may have changed meanwhile.
		menuSampingFragActivity.isHome = false;
		
		ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan", getActivity());
		for (int k = 0; k < list_donasi.size(); k++) {
			list_donasi.get(k).setSelected(true);
		}
		checkActivities(list);
		adapter.notifyDataSetChanged();
		
		followedActivity(list);
		donasiAdapter.notifyDataSetChanged();
	}

	// check jika ada suatu kegiatan > terlaksana
	private void checkActivities(ArrayList<Integer> list) {
		if (tinyDB.getBoolean("is_detail_kegiatan") == true) {
			for (int k = 0; k < list_donasi.size(); k++) {
				list_donasi.get(k).setSelected(false);
			}
			for (int j = 0; j < list.size(); j++) {
				for (int k = 0; k < list_donasi.size(); k++) {
					int a = list.get(j);
					int b = list_donasi.get(k).getId();
					if (a == b) {
						list_donasi.get(k).setSelected(true);
					}
				}
			}
			ArrayList<Integer> unfollow = new ArrayList<Integer>();
			for (int i = 0; i < list_donasi.size(); i++) {
				if (list_donasi.get(i).getSelected() == false) {
					unfollow.add(list_donasi.get(i).getId());
				}
			}
			for (int i = 0; i < list_donasi.size(); i++) {
				for (int j = 0; j < unfollow.size(); j++) {
					if (list_donasi.get(i).getId() == unfollow.get(j)) {
						adapter.remove(list_donasi.get(i));
					}
				}
			}
			tinyDB.remove("is_detail_kegiatan");
		}
	}
	
	// get data kegiatan anda
	public void get_data(){
		is_long = false;
		is_first = false;
		is_finish = false;
		is_artikel = false;
		isFinishLoading = false;
		// The previous requests are cancelled so a late response cannot overwrite this full reload.
		// is_finish false makes onFinish treat the result as page 1.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		httpRequest = new HttpRequest<YourActivity>("https://api.example/v1/followedupcomingactivities", RequesMode.Get, this, new YourActivity());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}
	
	// get data kegiatan anda scroll
	public void get_data_scroll(){
		is_long = false;
		is_finish = true;
		is_artikel = false;
		isFinishLoading = false;
		httpRequest = new HttpRequest<YourActivity>("https://api.example/v1/followedupcomingactivities?page=" + page, RequesMode.Get, this, new YourActivity());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}
	
	// get all activity
	private void get_artikel() {
		is_long = false;
		is_first = false;
		is_finis = false;
		is_artikel = true;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		httpRequest2 = new HttpRequest<Activities>("https://api.example/v1/allactivities", RequesMode.Get, this, new Activities());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(getActivity());
	}
	
	// get all activity scroll
	private void get_artikel_scroll() {
		is_long = false;
		is_finis = true;
		is_artikel = true;
		isFinishLoading = false;
		httpRequest2 = new HttpRequest<Activities>("https://api.example/v1/allactivities?page=" + halaman, RequesMode.Get, this, new Activities());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(getActivity());
	}
	
	// get past activity
	private void get_kegiatan() {
		is_long = false;
		is_first = false;
		is_finis = false;
		is_artikel = true;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		httpRequest2 = new HttpRequest<Activities>("https://api.example/v1/followedpastactivities", RequesMode.Get, this, new Activities());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(getActivity());
	}
	
	// get past activity scroll
	private void get_kegiatan_scroll() {
		is_long = false;
		is_finis = true;
		is_artikel = true;
		isFinishLoading = false;
		httpRequest2 = new HttpRequest<Activities>("https://api.example/v1/followedpastactivities?page=" + halaman, RequesMode.Get, this, new Activities());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(getActivity());
	}

	@Override
	public void onFinish(Object object) {
		is_long = true;
		isFinishLoading = true;
		http_handler.removeCallbacks(http_request);
		progress.setVisibility(View.GONE);
		pull_refresh.setRefreshing(false);
		pull_refresh.setEnabled(true);
		
		// kegiatan anda
		if (!is_artikel) {
			if (!is_finish) {
				if (object == null) {
					// internet error
					StaticVariable.showToast(getActivity(), "Tidak dapat memuat kegiatan anda!");
					// After a failed first-page reload, load-more is offered again only when
					// exactly 10 items are already shown.
					if (adapter.getCount() == 10) {
						lv.setLoadMore(true);
						lv.mImageView.setVisibility(View.VISIBLE);
					}
				} else {
					campaigns = (YourActivity) object;
					if (campaigns.getSuccess() == true) {
						// success get data
						list_donasi.clear();
						list_donasi_baru.clear();
						list_donasi_baru = campaigns.getData().getItems();
						list_donasi.addAll(list_donasi_baru);
						
						for (int i = 0; i < list_donasi.size(); i++) {
							list_donasi.get(i).setSelected(true);
						}
						adapter.notifyDataSetChanged();
						tinyDB.putObject("kegiatan anda", campaigns);
						
						total = campaigns.getData().getTotal();
						// Paging restarts here; load-more stays on until the list holds the
						// reported total, e.g. 10 of 25 keeps it on, 25 of 25 turns it off.
						page = 1;
						lv.setLoadMore(true);
						
						Log.d("list_feed", list_donasi.size() + " - " + total);
						if (list_donasi.size() == total) {
							lv.setLoadMore(false);
						}
						pull_refresh.setRefreshing(false);
						progress.setVisibility(View.GONE);
						// An empty followed list shows the no_follow panel, whose click switches
						// to all activities (see onClick).
						if (list_donasi.size() == 0) {
							// no kegiatan
							linearLayout.setVisibility(View.VISIBLE);
							no_kegiatan.setVisibility(View.GONE);
						} else {
							linearLayout.setVisibility(View.GONE);
							no_kegiatan.setVisibility(View.GONE);
						}
					} else {
						// Only a response without data is reported; on an Invalid Token message
						// the login entry is dropped and LoginActivity replaces the whole task.
						if (campaigns.getData() == null) {
							StaticVariable.showToast(getActivity(), campaigns.getMessage());
							if (campaigns.getMessage().equals("Invalid Token")) {
								tinyDB.remove("login");
								Intent i = new Intent(getActivity(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
							}
						}
					}
				}
			} else {
				// Later-page reply: the flag is cleared first, so the next reply is read as page
				// one unless another scroll sets it again. A reply with success false but data
				// present changes nothing further.
				is_finish = false;
				lv.onLoadMoreComplete();
				if (object == null) {
					// internet error
					StaticVariable.showToast(getActivity(),
							"Tidak dapat memuat kegiatan anda!");
					// Rolls back the counter raised in onLoadMore so the next scroll asks for the
					// same page: a failed page 3 leaves page at 2, and the next onLoadMore
					// requests 3 again.
					page--;
					Log.d("page kurang", page + "");
					lv.mImageView.setVisibility(View.VISIBLE);
				} else {
					campaigns_baru = (YourActivity) object;
					if (campaigns_baru.getSuccess() == true) {
						// success get data
						list_donasi_baru.clear();
						list_donasi_baru = campaigns_baru.getData().getItems();
						// Appended after the items already held; all are marked selected again,
						// and load-more is turned on only while fewer than total items are held.
						list_donasi.addAll(list_donasi_baru);
						
						for (int i = 0; i < list_donasi.size(); i++) {
							list_donasi.get(i).setSelected(true);
						}
						adapter.notifyDataSetChanged();
						Log.d("list_kegiatan_baru", list_donasi_baru.size()
								+ " - " + list_donasi_baru.toString());
						Log.d("list_kegiatan size ", list_donasi.size() + "");
						Log.d("total item", "" + total);
						if (list_donasi.size() < total) {
							lv.setLoadMore(true);
						}
						progress.setVisibility(View.GONE);
					} else {
						if (campaigns_baru.getData() == null) {
							StaticVariable.showToast(getActivity(), campaigns_baru.getMessage());
							if (campaigns_baru.getMessage().equals("Invalid Token")) {
								tinyDB.remove("login");
								Intent i = new Intent(getActivity(),LoginActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
							}
						}
					}
				}
			}
		} else {
			// kegiatan artikel dan kegiatan lalu
			if (!is_finis) {
				if (object == null) {
					// internet error
					StaticVariable.showToast(getActivity(),
							"Tidak dapat memuat daftar kegiatan!");
					if (donasiAdapter.getCount() == 10) {
						lv.setLoadMore(true);
						lv.mImageView.setVisibility(View.VISIBLE);
					}
				} else {
					campaigns2 = (Activities) object;
					if (campaigns2.getSuccess() == true) {
						list_donasi2.clear();
						list_donasi_baru2.clear();
						list_donasi_baru2 = campaigns2.getData().getItems();
						list_donasi2.addAll(list_donasi_baru2);
						
						// Selection for this list comes from the stored favourite ids rather than
						// being forced true.
						ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan", getActivity());
						followedActivity(list);
						donasiAdapter.notifyDataSetChanged();
						
						if (past == true) {
							// kegiatan lalu
							tinyDB.putObject("kegiatan_past", campaigns2);
						} else {
							// semua kegiatan
							tinyDB.putObject("all_activity", campaigns2);
						}
					
						total2 = campaigns2.getData().getTotal();
						halaman = 1;
						lv.setLoadMore(true);
						
						Log.d("list_feed", list_donasi2.size() + " - " + total2);
						if (list_donasi2.size() == total2) {
							lv.setLoadMore(false);
						}
						pull_refresh.setRefreshing(false);
						progress.setVisibility(View.GONE);
						// With no items, the past view shows the no_follow panel and the
						// all-activities view shows no_kegiatan.
						if (list_donasi2.size() == 0) {
							// no kegiatan
							if (past == true) {
								no_kegiatan.setVisibility(View.GONE);
								linearLayout.setVisibility(View.VISIBLE);
							} else {
								no_kegiatan.setVisibility(View.VISIBLE);
								linearLayout.setVisibility(View.GONE);
							}
						} else {
							no_kegiatan.setVisibility(View.GONE);
							linearLayout.setVisibility(View.GONE);
						}
					}
				}
			} else {
				is_finis = false;
				lv.onLoadMoreComplete();
				if (object == null) {
					// internet error
					StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar kegiatan!");
					// Same rollback as for page, applied to halaman.
					halaman--;
					Log.d("page kurang", page + "");
					lv.mImageView.setVisibility(View.VISIBLE);
				} else {
					campaigns_baru2 = (Activities) object;
					if (campaigns_baru2.getSuccess() == true) {
						// success get data
						list_donasi_baru2.clear();
						list_donasi_baru2 = campaigns_baru2.getData().getItems();
						list_donasi2.addAll(list_donasi_baru2);
						
						ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan", getActivity());
						followedActivity(list);
						donasiAdapter.notifyDataSetChanged();
						
						Log.d("list_kegiatan_baru", list_donasi_baru2.size()
								+ " - " + list_donasi_baru2.toString());
						Log.d("list_kegiatan size ", list_donasi2.size() + "");
						Log.d("total item", "" + total2);
						if (list_donasi2.size() < total2) {
							lv.setLoadMore(true);
						}
						progress.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	// check suatu kegiatan sudah difavoritkan atau belum
	private void followedActivity(ArrayList<Integer> list) {
		for (int k = 0; k < list_donasi2.size(); k++) {
			list_donasi2.get(k).setSelected(false);
		}
		for (int j = 0; j < list.size(); j++) {
			for (int k = 0; k < list_donasi2.size(); k++) {
				int a = list.get(j);
				int b = list_donasi2.get(k).getId();
				if (a == b) {
					list_donasi2.get(k).setSelected(true);
				}
				if (past) {
					list_donasi2.get(k).setRepeat("0");
				}
			}
		}
	}
	
	// handler
	private Runnable http_request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler", is_long + "");
			// no response yet: treat as a slow connection and cancel
			if (is_long == false) {
				isFinishLoading = true;
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				if (http_handler != null) {
					http_handler.removeCallbacks(http_request);
				}
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
				if (httpRequest2 != null) {
					httpRequest2.cancelRequest();
				}
				// Only a later-page request raised a counter; is_artikel tells which one.
				if (is_finish || is_finis) {
					if (is_artikel) {
						halaman--;
						Log.d("halaman kurang", "" + halaman);
					} else {
						page--;
						Log.d("page kurang", "" + page);
					}
					lv.mImageView.setVisibility(View.VISIBLE);
					lv.onLoadMoreComplete();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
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
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Ends the timed events that flurryParams starts with logEvent(..., true).
		FlurryAgent.endTimedEvent("Kegiatan_KegiatanDiikuti");
		FlurryAgent.endTimedEvent("Kegiatan_KegiatanDiikutiTerlaksana");
		FlurryAgent.endTimedEvent("Kegiatan_SemuaKegiatan");
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Log.d("isSemuaKegiatan", "" + is_artikel);
		try {
			if (is_artikel) {
				// kegiatan artikel
				Log.d("itemClick", arg2 + " - " + list_donasi2.get(arg2).getName());
				tinyDB.putObject("DetailKegiatan", list_donasi2.get(arg2));
			} else if (!is_artikel) {
				// kegiatan anda
				Log.d("itemClick", arg2 + " - " + list_donasi.get(arg2).getName());
				tinyDB.putObject("DetailKegiatan", list_donasi.get(arg2));
			}
			// putBoolean detail kegiatan
			tinyDB.putBoolean("is_detail_kegiatan", true);
			Intent intent = new Intent(getActivity(), DetailKegiatanActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			Log.e("errorMessage", e.getMessage()+ "");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		lv.setLoadMore(false);
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(false);
		Log.d("isFinishLoading", isFinishLoading+"");
		// check adapter on spinner
		if (spinner.getSelectedItemPosition() == 0) {
			// kegiatan diikuti
			flurryParams("KegiatanDiikuti");
			Log.d("position", spinner.getSelectedItem().toString());
			past = false;
			is_artikel = false;
			lv.setAdapter(adapter);
			
			// A cached response is shown at once, then replaced online by get_data. The 40 s
			// timeout is posted either way.
			if (tinyDB.getObject("kegiatan anda", YourActivity.class) != null) {
				// kegiatan anda tersimpan
				campaigns = tinyDB.getObject("kegiatan anda", YourActivity.class);
				list_donasi.clear();
				list_donasi_baru.clear();
				list_donasi_baru = campaigns.getData().getItems();
				list_donasi.addAll(list_donasi_baru);
				for (int k = 0; k < list_donasi.size(); k++) {
					list_donasi.get(k).setSelected(true);
				}
				adapter.notifyDataSetChanged();
				page = 1;
				total = campaigns.getData().getTotal();
				
				if (list_donasi.size() == 0) {
					linearLayout.setVisibility(View.VISIBLE);
					no_kegiatan.setVisibility(View.GONE);
				} else {
					linearLayout.setVisibility(View.GONE);
					no_kegiatan.setVisibility(View.GONE);
				}
				
				if (Network.isConnectingToInternet(getActivity())) {
					progress.setVisibility(View.VISIBLE);
					get_data();
					http_handler.postDelayed(http_request, 40000);
				}else{
					progress.setVisibility(View.GONE);
					pull_refresh.setEnabled(true);
					pull_refresh.setRefreshing(false);
					if (adapter.getCount() < total && total != 0) {
						lv.setLoadMore(true);
						lv.mImageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// kegiatan anda tidak tersimpan
				if (Network.isConnectingToInternet(getActivity())) {
					Log.d("ambil data", "ambil data");
					progress.setVisibility(View.VISIBLE);
					get_data();
					Log.d("is_long", is_long+"");
					http_handler.postDelayed(http_request, 40000);
				} else {
					StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
					pull_refresh.setEnabled(true);
					pull_refresh.setRefreshing(false);
					progress.setVisibility(View.GONE);
				}
			}
		} else if (spinner.getSelectedItemPosition() == 1) {
			// kegiatan artikel
			flurryParams("SemuaKegiatan");
			Log.d("position", spinner.getSelectedItem().toString());
			past = false;
			is_artikel = true;
			// donasiAdapter is swapped in; the rest mirrors the followed branch, using the
			// all_activity cache, halaman and total2.
			lv.setAdapter(donasiAdapter);
			
			if (tinyDB.getObject("all_activity", Activities.class) != null) {
				// semua kegiatan tersimpan
				campaigns2 = tinyDB.getObject("all_activity", Activities.class);
				list_donasi2.clear();
				list_donasi_baru2.clear();
				list_donasi_baru2 = campaigns2.getData().getItems();
				list_donasi2.addAll(list_donasi_baru2);
				
				ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan", getActivity());
				followedActivity(list);
				donasiAdapter.notifyDataSetChanged();
				
				halaman = 1;
				total2 = campaigns2.getData().getTotal();
				if (list_donasi2.size() == 0) {
					no_kegiatan.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
				} else {
					no_kegiatan.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
				}
				if (Network.isConnectingToInternet(getActivity())) {
					progress.setVisibility(View.VISIBLE);
					get_artikel();
				} else {
					progress.setVisibility(View.GONE);
					pull_refresh.setEnabled(true);
					pull_refresh.setRefreshing(false);
					if (donasiAdapter.getCount() < total2 && total2 != 0) {
						lv.setLoadMore(true);
						lv.mImageView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// semua kegiatan tidak tersimpan
				if (Network.isConnectingToInternet(getActivity())) {
					Log.d("ambil data donasi", "ambil data donasi");
					progress.setVisibility(View.VISIBLE);
					get_artikel();
					Log.d("is_long", is_long+"");
					http_handler.postDelayed(http_request, 40000);
				} else {
					StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
					pull_refresh.setEnabled(true);
					pull_refresh.setRefreshing(false);
					progress.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == menu.getId()) {
			menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);		
		} else if(v.getId() == linearLayout.getId()){
			spinner.setSelection(1);
		}
	}
	
	@Override
	public void onRefresh() {
		Log.d("isFinishLoading", isFinishLoading+"");
		if (isFinishLoading) {
			pull_refresh.setRefreshing(true);
			lv.mImageView.setVisibility(View.GONE);
			lv.onLoadMoreComplete();
			if (Network.isConnectingToInternet(getActivity())) {
				if (!is_artikel) {
					//kegiatan diikuti
					get_data(); 
					Log.d("is_long follow", is_long+"");
				} else{
					// kegiatan artikel
					if (past) {
						get_kegiatan();
					} else {
						get_artikel();
					}
					Log.d("is_long semua", is_long+"");
				}
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				// Offline, load-more is re-offered if the shown list is short of its known total.
				if ((!is_artikel && adapter.getCount() < total && total != 0) || (is_artikel && donasiAdapter.getCount() < total2 && total2 != 0)) {
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		} 
	}
	
	@Override
	public void onLoadMore() {
		if (Network.isConnectingToInternet(getActivity())) {
			if (is_artikel) {
				// kegiatan artikel scroll
				halaman++;
				Log.d("halaman", halaman+"");
				if (past) {
					get_kegiatan_scroll();
				} else {
					get_artikel_scroll();
				}
			} else {
				// kegiatan diikuti scroll
				page++;
				Log.d("page", page+"");
				get_data_scroll();
			}
			Log.d("is_long", is_long+"");
			http_handler.postDelayed(http_request, 40000);
		} else {
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			lv.mImageView.setVisibility(View.VISIBLE);
			lv.onLoadMoreComplete();
			lv.setLoadMore(false);
		}
	}
}
