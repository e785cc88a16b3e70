/*
 * Shows one mosque's activities as a paged, pull-to-refresh list: upcoming ones for tab position
 * 0, past ones for any other position. When the view is created, a list cached in TinyDB is shown
 * first, and then page 1 is fetched if the device is online. onFinish either replaces the list and
 * the cache, or appends a scrolled page, depending on is_finish. Every request also posts a 40 s
 * timeout Runnable; it cancels the request and restores the UI unless onFinish has already set
 * is_long. Ids saved as favourites mark the matching items as selected.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.KegiatanAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.activity.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class KegiatanTabFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	private static String TAG = "position", BUNDLE = "bundle";
	/**
	 * is_long becomes true once a response arrives, which the timeout checks. is_finish is true
	 * while a page-scroll request is pending and sends onFinish to its append branch.
	 * isFinishLoading is false while any request is in flight and blocks onRefresh.
	 */
	boolean is_finish = false, is_long = false, is_followed = false, isFinishLoading = true;
	/**
	 * page is the last page requested and total is the server's item count, which decides whether
	 * more pages remain.
	 */
	int page = 1, total = 0, position = 0, selection = 0;
	SwipeRefreshLayout pull_refresh;
	LoadMoreListView lv;
	HttpRequest<Activities> httpRequest;
	KegiatanAdapter adapter;
	ProgressBar progress;
	Activities activities, activities_baru, followedActivities;
	/**
	 * list_kegiatan is the list the adapter displays; list_kegiatan_baru holds the items of the
	 * latest response.
	 */
	ArrayList<Item> list_kegiatan = new ArrayList<Item>(), list_kegiatan_baru = new ArrayList<Item>();
	TinyDB tinyDB;
	TextView no_follow;
	String params, url, get_id_masjid, get_nama_masjid;
	Bundle getBundle;

	Handler http_handler;

	public KegiatanTabFragment() {
		
	}
	
	/**
	 * extra must be non-null and carry "id masjid" and "nama_masjid", because onCreate reads both
	 * without checks.
	 */
	public static KegiatanTabFragment newInstance(int position, Bundle extra) {
		KegiatanTabFragment tabFragment = new KegiatanTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAG, position);
		bundle.putBundle(BUNDLE, extra);
		tabFragment.setArguments(bundle);
	    return tabFragment;
	}
	
	private void flurryInit(){
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> articleParam = new HashMap<String, String>();
		articleParam.put("nama_masjid", get_nama_masjid);
		// Starts a timed event named by params, which onStop ends; params is set in onCreate,
		// which runs before onCreateView calls this.
		FlurryAgent.logEvent(params, articleParam, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getBundle = getArguments().getBundle(BUNDLE);
		get_id_masjid = getBundle.getString("id masjid");
		get_nama_masjid = getBundle.getString("nama_masjid");
		Log.i("bundleIdNama", get_id_masjid+";"+get_nama_masjid);

		position = getArguments().getInt(TAG);

        // params serves as both the analytics event name and the cache key prefix, e.g.
        // "KegiatanAkanDatang" plus the mosque id.
        if(position == 0){
            url = "https://api.example/v1/publicupcomingactivities?mosque_ids=";
            params = "KegiatanAkanDatang";
        }
        else{
            url = "https://api.example/v1/publicpastactivities?mosque_ids=";
            params = "KegiatanTerlaksana";
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kegiatan_terlaksana, container, false);
		flurryInit();

		http_handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		tinyDB.remove("posisi");
		tinyDB.putString("posisi", "kegiatan");

		lv = (LoadMoreListView)view.findViewById(android.R.id.list);
		no_follow = (TextView) view.findViewById(R.id.no_follow);
		progress = (ProgressBar) view.findViewById(R.id.progress_kegiatan);
		pull_refresh = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);
		pull_refresh.setColorSchemeResources(R.color.button);
		// Swipe is switched off, then switched back on below only when the list has no child views
		// and no request is running.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);

        // The adapter keeps list_kegiatan itself, so changing that list and calling
        // notifyDataSetChanged refreshes the screen.
        adapter = new KegiatanAdapter(getActivity(), getFragmentManager(), R.layout.item_kegiatan_baru, list_kegiatan, false);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnLoadMoreListener(this);

		if (lv.getChildCount() == 0 && isFinishLoading) {
	         pull_refresh.setEnabled(true);
	    }
		else{
	  		pull_refresh.setEnabled(false);
	   	}

		getDataFromCache();
		
		return view;
	}
	
	private void getDataFromCache(){
		// Reads the cache entry that onFinish writes after a successful page-1 load.
		if(tinyDB.getObject(params+get_id_masjid, Activities.class) != null){
			activities = (Activities)tinyDB.getObject(params+get_id_masjid, Activities.class);
			list_kegiatan.clear();
			list_kegiatan_baru.clear();
	
			list_kegiatan_baru = activities.getData().getItems();
			list_kegiatan.addAll(list_kegiatan_baru);
			// Favourites are marked after the list is filled, because getKegiatan only walks the
			// items already present.
			getKegiatan();
			adapter.notifyDataSetChanged();
            

            total = activities.getData().getTotal();
			if(list_kegiatan.size() == 0){
				no_follow.setVisibility(View.VISIBLE);
			} else{
				no_follow.setVisibility(View.GONE);
			}
	
			if(Network.isConnectingToInternet(getActivity())){
				progress.setVisibility(View.VISIBLE);
				get_data();
				// The timeout is posted after get_data because get_data removes any pending
				// timeout first; posting it earlier would remove the new one.
				http_handler.postDelayed(http_request, 40000L);
			} else{
				progress.setVisibility(View.GONE);
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				// When offline with cached data showing fewer items than total, e.g. 10 of 25, the
				// load-more footer is turned back on.
				if(adapter.getCount() < total && total != 0){
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		} else{
			if(Network.isConnectingToInternet(getActivity())){
				Log.d("ambil data","ambil data");
				progress.setVisibility(View.VISIBLE);
				get_data();
				Log.d("is_long",is_long+"");
				// The 40000 ms (40 s) timeout is armed here as on the refresh over cached data.
				http_handler.postDelayed(http_request, 40000L);
			} else{
				StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		}
	}
	
	private void get_data(){
		is_long = false;
		isFinishLoading = false;
		// Cancels any earlier timeout and request, so only one page-1 load is active at a time.
		if(http_handler != null){
			http_handler.removeCallbacks(http_request);
		}
		if(httpRequest != null){
			httpRequest.cancelRequest();
		}
		httpRequest = new HttpRequest<Activities>(url+get_id_masjid, RequesMode.Get, this, new Activities());
		httpRequest.execute(getActivity());
	}
	
	/**
	 * Unlike get_data, this leaves any running request alone. It sets is_finish so the response is
	 * appended, and asks for e.g. "&page=2".
	 */
	private void get_data_scroll(){
		is_long = false;
		is_finish = true;
		isFinishLoading = false;
		httpRequest = new HttpRequest<Activities>(url+get_id_masjid+"&page="+page, RequesMode.Get, this, new Activities());
		httpRequest.execute(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// All selected flags are cleared, then getKegiatan re-applies the stored favourites, so
		// favourites removed elsewhere show as unselected.
		for (int k = 0; k < list_kegiatan.size(); k++) {
			list_kegiatan.get(k).setSelected(false);
		}
		past();
		getKegiatan();
		adapter.notifyDataSetChanged();
	}
	
	private void past(){
		for (int k = 0; k < list_kegiatan.size(); k++) {
			// Only position 1 gets repeat set to "0", while onCreate treats every non-zero
			// position as past.
			if(position == 1){
				list_kegiatan.get(k).setRepeat("0");
			}
		}
	}
	
	// Timeout: if no response has arrived yet, cancel the request and restore the UI
	private Runnable http_request = new Runnable() {
		
		@Override
		public void run() {
			Log.d("is_long handler",is_long+"");
			// is_long still false means onFinish has not run for the current request. For a scroll
			// request, page is moved back so the next load-more asks for the same page again, e.g.
			// page 3 times out → 2 → onLoadMore asks for 3.
			if(!is_long){
				isFinishLoading = true;
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				if(http_handler != null){
					http_handler.removeCallbacks(http_request);
				}
				if(httpRequest != null){
					httpRequest.cancelRequest();
				}
				if(is_finish){
					is_finish = false;
					page--;
					Log.d("page kurang",page+"");
					lv.mImageView.setVisibility(View.VISIBLE);
					lv.onLoadMoreComplete();
				}
			}
		}
	};
	
	@Override
	public void onFinish(Object object) {
		is_long = true;
		isFinishLoading = true;
		// Stops the pending timeout so it cannot show the slow-connection toast after data has
		// arrived.
		http_handler.removeCallbacks(http_request);
		progress.setVisibility(View.GONE);
		pull_refresh.setRefreshing(false);
		pull_refresh.setEnabled(true);
		// When is_finish is false, the response is page 1 and replaces the whole list; otherwise
		// it is a scrolled page to append.
		if(!is_finish){
			if(object == null){
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar kegiatan!");
				// On failure, load-more is offered again only when the adapter holds exactly 10
				// items.
				if(adapter.getCount() == 10){
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			} else{
				activities = (Activities)object;
				list_kegiatan.clear();
				list_kegiatan_baru.clear();
	
				list_kegiatan_baru = activities.getData().getItems();
				list_kegiatan.addAll(list_kegiatan_baru);
				past();
				getKegiatan();
				adapter.notifyDataSetChanged();
				tinyDB.putObject(params+get_id_masjid, activities);
	
				// page is reset so the next load-more requests page 2.
				page = 1;
	
				total = activities.getData().getTotal();
				lv.setLoadMore(true);
				Log.d("list_artikel",list_kegiatan.size()+" - "+total);
				// Load-more stays on unless every item is loaded, e.g. 25 of total 25 turns it
				// off.
				if(list_kegiatan.size() == total){
					lv.setLoadMore(false);
				}
				
				if(list_kegiatan.size() == 0){
					no_follow.setVisibility(View.VISIBLE);
				} else{
					no_follow.setVisibility(View.GONE);
				}
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		} else{
			is_finish = false;
			lv.onLoadMoreComplete();
			if(object == null){
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar kegiatan!");
				// A failed scroll page moves page back, so the next load-more retries that same
				// page number.
				page--;
				Log.d("page kurang",page+"");
				lv.mImageView.setVisibility(View.VISIBLE);
				lv.onLoadMoreComplete();
			} else{
				activities_baru = (Activities)object;
				list_kegiatan_baru.clear();
				list_kegiatan_baru = activities_baru.getData().getItems();
				list_kegiatan.addAll(list_kegiatan_baru);
				past();
				getKegiatan();
				adapter.notifyDataSetChanged();
				
				Log.d("list_artikel_baru",list_kegiatan_baru.size()+" - "+list_kegiatan_baru.toString());
				Log.d("list_artikel size ",list_kegiatan.size()+"");
				// More pages are offered only while the loaded count is below the total from the
				// last page-1 response.
				if(list_kegiatan.size() < total){
					lv.setLoadMore(true);
				}
			}
		}
	}
	
	/**
	 * Compares each saved favourite id with each item id and marks matches as selected. It never
	 * clears a flag, so callers needing a fresh state clear the flags first, as onResume does.
	 */
	private void getKegiatan(){
		ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan", getActivity());
		
		for(int j=0; j<list.size(); j++){
			for (int k = 0; k < list_kegiatan.size(); k++) {
				if(list.get(j) == list_kegiatan.get(k).getId()){
					list_kegiatan.get(k).setSelected(true);
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the request and the timeout so neither can call back into a destroyed fragment.
		if(httpRequest != null){
			httpRequest.cancelRequest();
		}
		if(http_handler != null){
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
	public void onStop(){
		super.onStop();
		// Closes the timed event opened in flurryInit under the same params name.
		FlurryAgent.endTimedEvent(params);
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		try{
			// The tapped item is handed to the detail screen through TinyDB under
			// "DetailKegiatan", not as an intent extra. Any exception, such as an index out of
			// range, is only logged.
			tinyDB.putObject("DetailKegiatan", list_kegiatan.get(index));
			Intent intent;
			intent = new Intent(getActivity(), DetailKegiatanActivity.class);
			startActivity(intent);
		} catch(Exception e){
			Log.e("errorMessage", e.getMessage()+"");
		}
	}
	
	@Override
	public void onRefresh() {
		Log.d("isFinishLoading",isFinishLoading+"");
		// A refresh while a request is running is ignored; isFinishLoading turns true again in
		// onFinish or in the timeout.
		if(isFinishLoading){
			pull_refresh.setRefreshing(true);
			// Hides the footer image and ends any load-more state before the list is reloaded from
			// page 1.
			lv.mImageView.setVisibility(View.GONE);
			lv.onLoadMoreComplete();
			if(Network.isConnectingToInternet(getActivity())){
				get_data();
				Log.d("is_long",is_long+"");
				http_handler.postDelayed(http_request, 40000L);
			} else{
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				if(adapter.getCount() < total && total != 0){
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		if(Network.isConnectingToInternet(getActivity())){
			// page is raised before the request; the timeout and the failure branch of onFinish
			// lower it again.
			page++;
			Log.d("page",page+"");
			get_data_scroll();
			Log.d("is_long",is_long+"");
			http_handler.postDelayed(http_request, 40000L);
		} else{
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			lv.mImageView.setVisibility(View.VISIBLE);
			lv.onLoadMoreComplete();
			// Offline load-more is switched off until a refresh turns it back on.
			lv.setLoadMore(false);
		}
	}
}
