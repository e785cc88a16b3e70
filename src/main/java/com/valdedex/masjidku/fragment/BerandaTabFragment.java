/*
 * Shows one tab of a paged feed list, choosing its endpoint and cache key from the tab position
 * passed to newInstance. setData first shows the feed cached under "feed"+params and then asks the
 * server for the current page. Pull to refresh restarts at page 1, and load more asks for the next
 * page. Each request is guarded by a 40-second timeout Runnable that undoes the page change and
 * cancels the request. onFinish merges the results into list, caches page 1, marks favourite
 * activities, updates the badge and turns load more on or off.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.HomeNewAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.feed.Feeds;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BerandaTabFragment extends BaseFragment implements RequestListener, 
	SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.OnLoadMoreListener{
	
	TextView textView;
	ProgressBar progress;
	
	SwipeRefreshLayout layout;
	LoadMoreListView listView;
	
	Handler handler;
	/**
	 * page is the 1-based page appended to url on the next request. halaman is the total from the
	 * feed data, compared with the adapter count to decide whether load more stays on. position is
	 * the tab index read from the arguments.
	 */
	int page = 1,halaman = 0,position;
	// halaman yang sudah dimuat sebelum pull to refresh
	int refreshPage = 0;
	
	Feeds feeds;
	TinyDB tinyDB;
	String url,params;
	
	private static String TAG = "position";
	
	HomeFragment homeFragment;
	HomeNewAdapter adapter;
	
	HttpRequest<Feeds> httpRequest;
	
	/**
	 * isLong is false only while a request is waiting, so the timeout acts at most once per
	 * request. isFinishLoading is false during a request and blocks onRefresh.
	 */
	boolean isLong = false,isFinishLoading = true;
	
	// daftar item feed yang ditampilkan
	ArrayList<Item> list = new ArrayList<Item>();
	
	// batas waktu request: dijalankan bila koneksi terlalu lambat
	private Runnable response = new Runnable(){
		// Runs 40000 ms after a request starts if nothing has set isLong by then. A load more at
		// page 3 steps back to 2 so the same page is asked for again. A refresh that started from
		// page 3 restores page to 3, since getData had reset it to 1.
		public void run(){
			Log.d("is_long_handler", String.valueOf(isLong));
			if(!isLong){
				isLong = true;
				isFinishLoading = true;
				
				layout.setEnabled(true);
				layout.setRefreshing(false);
		    	progress.setVisibility(View.GONE);
				
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				
				if(handler != null){
					handler.removeCallbacks(response);
				}
				
				if(page > 1){
					page--;
					Log.d("page kurang", String.valueOf(page));
					listView.mImageView.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete();
				}else if(refreshPage > 1){
					page = refreshPage;
				}
				refreshPage = 0;
				
	            if(httpRequest != null){httpRequest.cancelRequest();}
			}
        }
	};
	
	/**
	 * The position travels in the arguments Bundle so onCreate can read it again after the system
	 * recreates the fragment.
	 */
	public static BerandaTabFragment newInstance(int position) {
		BerandaTabFragment tabFragment = new BerandaTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAG, position);
		tabFragment.setArguments(bundle);

		Log.e("newInstance","newInstance");

		return tabFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Positions 0 to 3 each pick a label and a base URL. params becomes part of the cache key
		// and the analytics event name, so each tab caches its own feed.
		position = getArguments().getInt(TAG);

		Log.e("onCreated","onCreated");

		if(position == 0){
			params = "Semua"; 
			url = "https://api.mosque-app.example/v3/feeds?domain=articles,galleries,activities,campaigns&page=";
		}else if(position == 1){
			params = "Artikel"; 
			url = "https://api.mosque-app.example/v3/feeds?domain=articles,galleries&page=";
		}else if(position == 2){
			params = "Kegiatan"; 
			url = "https://api.mosque-app.example/v3/feeds?domain=activities&page=";
		}else if(position == 3){
			params = "Infaq"; 
			url = "https://api.mosque-app.example/v3/feeds?domain=campaigns&page=";
		}
	}

	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Beranda", params);

		// The event is timed (last argument true) and is closed by endTimedEvent in onStop under
		// the same name.
		FlurryAgent.logEvent("Beranda_"+params, articleParams, true);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("onCreateView","onCreateView");
		View view =  inflater.inflate(R.layout.fragment_home_tab, container, false);
		
		textView = (TextView)view.findViewById(R.id.no_follow);
		progress = (ProgressBar)view.findViewById(R.id.progress);
		listView = (LoadMoreListView)view.findViewById(android.R.id.list);
		layout = (SwipeRefreshLayout)view.findViewById(R.id.pull_refresh);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("onActivityCreated","onActivityCreated");

		flurryInit();

		// inisiasi objek handler
		handler = new Handler();
		tinyDB = new TinyDB(getActivity());

		// inisiasi parent fragment
		homeFragment = (HomeFragment)getParentFragment();

		layout.setColorSchemeResources(R.color.button);
		// The refresh gesture stays disabled here so it cannot start a request before setData has
		// run.
		layout.setEnabled(false);
		layout.setRefreshing(true);
		layout.setOnRefreshListener(this);

		adapter = new HomeNewAdapter(getActivity(), list,getFragmentManager());
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);

		if(listView.getChildCount() == 0 && isFinishLoading){
			layout.setEnabled(true);
		}else{
			layout.setEnabled(false);
		}
	}

	@Override
	public void setData() {
		getDataFromCache(position);
	}

	// ambil data dari cache
	private void getDataFromCache(int position){
		Log.e(TAG,position+";"+params);

		// With no cached feed, updateData falls back to a plain network load.
		if(tinyDB.getObject("feed"+params, Feeds.class) != null){
			feeds = tinyDB.getObject("feed"+params, Feeds.class);

			list.clear();
			list.addAll(feeds.getData().getItems());

			followedActivity();

			adapter.notifyDataSetChanged();

			// Restoring halaman from the cache lets the offline branch below decide whether load
			// more can be shown without a network response.
			halaman = feeds.getData().getTotal();
			if(list.size()==0){textView.setVisibility(View.VISIBLE);} else {textView.setVisibility(View.GONE);}

			if(Network.isConnectingToInternet(getActivity())){
				progress.setVisibility(View.VISIBLE); 	
				getData();
				// The timeout is posted after getData, because getData removes any pending timeout
				// first.
				handler.postDelayed(response, 40000L);
			}else{
				progress.setVisibility(View.GONE);

				layout.setEnabled(true);
				layout.setRefreshing(false);

				// Offline with, for example, 20 cached items of a total of 35, load more is
				// offered so the user can retry later.
				if(adapter.getCount() < halaman && halaman !=0){
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}
			}
		}else{
			updateData();
		}
	}

	// ambil status terbaru dari server
	private void updateData(){
		if(Network.isConnectingToInternet(getActivity())){
			Log.d("ambil data", "ambil data");

			layout.setRefreshing(true);
			progress.setVisibility(View.VISIBLE);			
			getData();
			Log.d("is_long", String.valueOf(isLong));
			handler.postDelayed(response, 40000L);
		}else{
			StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
			layout.setEnabled(true);
			layout.setRefreshing(false);
			progress.setVisibility(View.GONE);
		}
	}	

	@Override
	public void onResume() {
		super.onResume();

		// Clears every mark first, because followedActivity only sets marks and never clears them,
		// so items removed from favourites elsewhere are unmarked.
		for(int k=0; k<list.size(); k++){
			list.get(k).setSelected(false);
		}
		followedActivity();
		adapter.notifyDataSetChanged();
	}

	// tandai kegiatan yang ada di daftar favorit
	private void followedActivity() {
		ArrayList<Integer> integers = tinyDB.getListInt("favorit_kegiatan", getActivity());

		for(int j=0; j<integers.size(); j++){
			for(int k=0; k<list.size(); k++){

				int favoriteId = integers.get(j);
				int itemId = list.get(k).getEntityId();
				String domain = list.get(k).getDomain();

				if((favoriteId == itemId) && (domain.equals("activities"))){
					list.get(k).setSelected(true);
				}
			}
		}
	}

	// ambil data dari server
	private void getData() {
		// Resetting the flags before sending lets the timeout and onRefresh know a request is in
		// flight.
		isLong = false;
		isFinishLoading = false;

		if(httpRequest != null){httpRequest.cancelRequest();}
		handler.removeCallbacks(response);
		
		// For page 2 the request URL is the tab's base URL followed by "2".
		httpRequest = new HttpRequest<Feeds>(url+page, RequesMode.Get, this, new Feeds());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// callback pengambilan data dari server
	@Override
	public void onFinish(Object object) {
		// Setting isLong here and removing the pending timeout keeps it from acting on a later request.
		isLong = true;
		isFinishLoading = true;
		if(handler != null){
			handler.removeCallbacks(response);
		}
		// Captured before it is reset, so a failed refresh can still restore the page it started
		// from.
		int lastPage = refreshPage;
		refreshPage = 0;

		layout.setEnabled(true);
		layout.setRefreshing(false);
		progress.setVisibility(View.GONE);

		if(page > 1){
			listView.onLoadMoreComplete();
		}

		if(object == null){
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");

			// After a failure with exactly 10 items shown, load more is turned back on so the user
			// can try again.
			if(adapter.getCount() == 10){
				listView.setLoadMore(true);
				listView.mImageView.setVisibility(View.VISIBLE);
			}

			if(page > 1){
				page--;
				Log.d("page kurang", String.valueOf(page));
				listView.mImageView.setVisibility(View.VISIBLE);
			}else if(lastPage > 1){
				page = lastPage;
			}
		}else{
			feeds = (Feeds)object;

			if(feeds.getSuccess()){

				// Page 1 replaces the list and is the only page written to the cache, so the cache
				// always holds a fresh first page.
				if(page == 1){
					list.clear();
					list.addAll(feeds.getData().getItems());
					tinyDB.putObject("feed"+params, feeds);
				}else{
					list.addAll(feeds.getData().getItems());
				}

				followedActivity();  adapter.notifyDataSetChanged();

				// The launcher badge is set from the feed only for a logged-in user whose
				// isGetNotification flag is false, and the count is kept under badge_count.
				if((!tinyDB.getBoolean("isGetNotification")) && (tinyDB.getBoolean("login"))){
					int notificationCount = feeds.getData().getTotalNotification();
					tinyDB.putInt("badge_count", notificationCount);
					
					try{
						ShortcutBadger.setBadge(getActivity(), notificationCount);
					}catch(ShortcutBadgeException e){
						e.printStackTrace();
						Log.d("error message", String.valueOf(e.getMessage()));
					}
				}

				halaman = feeds.getData().getTotal();

				Log.d("is_long get_data", String.valueOf(isLong));
				Log.d("list_feed", String.valueOf(list.size())+" - "+halaman);

				// If the server reports 35 in total and 30 are shown, load more stays on. At 35 or
				// more it is turned off and its indicator is hidden.
				if(adapter.getCount() < halaman){
					listView.setLoadMore(true);
				}else{
					listView.setLoadMore(false);
					listView.mImageView.setVisibility(View.GONE);
				}
				if(list.size()==0){textView.setVisibility(View.VISIBLE);} else {textView.setVisibility(View.GONE);}
			}else if(feeds.getData() == null){
				StaticVariable.showToast(getActivity(), feeds.getMessage());
				if(page > 1){
					page--;
				}

				if(feeds.getMessage().equals("Invalid Token")){
					tinyDB.remove("login");
					// redirect ke login activity
					Intent i = new Intent(getActivity(), LoginActivity.class);
					// Clearing the task removes this screen from the back stack, so the user
					// cannot go back to the feed without logging in again.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}

    }

	// pull to refresh
	@Override
	public void onRefresh() {
		Log.d("isFinishLoading", String.valueOf(isFinishLoading));
		// Ignored while a request is running, so a second pull cannot cancel and restart the
		// current one.
		if(isFinishLoading){
			layout.setRefreshing(true);
			listView.mImageView.setVisibility(View.GONE);
			listView.onLoadMoreComplete();

			if(Network.isConnectingToInternet(getActivity())){
				// Saves the deepest page loaded so the timeout or a failure can restore it if the
				// refresh does not complete.
				refreshPage = page;
				page = 1; getData();
				Log.d("is_long", String.valueOf(isLong));
				handler.postDelayed(response, 40000L);
			}else{
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				layout.setEnabled(true);
				layout.setRefreshing(false);
				progress.setVisibility(View.GONE);

				if(adapter.getCount() < halaman && halaman !=0){
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}
			}
			Log.d("pull to refresh", "pull to refresh");
		}
	}

	// load more
	@Override
	public void onLoadMore() {
		if(Network.isConnectingToInternet(getActivity())){
			// page moves forward before the request; the timeout or a failed response moves it
			// back.
			page++;
			Log.d("page", String.valueOf(page));
			getData();
			Log.d("is_long", String.valueOf(isLong));
			handler.postDelayed(response, 40000L);
		}else{
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			listView.mImageView.setVisibility(View.VISIBLE);
			listView.onLoadMoreComplete();
			// Offline, load more is switched off so scrolling does not keep firing it.
			listView.setLoadMore(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Cancels the request and the pending timeout so neither touches views after the fragment
	    // is gone.
	    if(httpRequest != null){httpRequest.cancelRequest();}
		if(handler!=null){
			handler.removeCallbacks(response);
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);

	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.endTimedEvent("Beranda_"+params);
		FlurryAgent.onEndSession(getActivity());
	}

}
