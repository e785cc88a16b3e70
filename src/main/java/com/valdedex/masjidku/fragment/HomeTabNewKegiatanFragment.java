/*
 * Shows one tab of a paged feed list whose address and label depend on the tab position in the
 * arguments. Cached items stored in TinyDB fill the list first, and a network load of page 1
 * follows when a connection exists. Pull to refresh reloads page 1, and load-more appends the next
 * page. Each request is paired with a 40-second timeout Runnable that ends the spinner and rolls
 * the page number back. The fields page, refreshPage, isLong and isFinishLoading carry the paging
 * and timeout state between these paths.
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

public class HomeTabNewKegiatanFragment extends Fragment implements
		RequestListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {
	LoadMoreListView listView;
	int position;
	String params, url;
	SwipeRefreshLayout layout;
	/**
	 * page is the page number appended to url for the next request and starts at 1; halaman is the
	 * server's total item count, which is compared with the adapter count to decide whether
	 * load-more stays on.
	 */
	int page = 1, halaman = 0;
	// halaman yang sudah dimuat sebelum pull to refresh
	int refreshPage = 0;
	/**
	 * isLong becomes true once a request has either finished or timed out, so the pending timeout
	 * does nothing after a reply; isFinishLoading is false while a request is in flight and blocks
	 * onRefresh.
	 */
	boolean isLong = false, isFinishLoading = true;
	HomeNewAdapter adapter;
	ArrayList<Item> list = new ArrayList<>();
	Feeds feeds;
	ProgressBar progress;
	private static String TAG = "position";
	TextView textView;
	TinyDB tinyDB;
	Handler handler;
	HttpRequest<Feeds> httpRequest;
	HomeFragment homeFragment;
	/**
	 * Builds a HomeTabNewFragment rather than this class, storing the tab position under the
	 * "position" key that onCreate reads back.
	 */
	public static HomeTabNewFragment newInstance(int position) {
		HomeTabNewFragment tabFragment = new HomeTabNewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAG, position);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(TAG);

		// Positions 0 to 3 pick the label used for cache keys and analytics, plus the feed address
		// that page numbers are appended to; any other position leaves params and url null.
		if (position == 0) {
			params = "Semua";
			url = "https://api.example/v3/feeds?domain=articles,galleries,activities,campaigns&page=";
		} else if (position == 1) {
			params = "Artikel";
			url = "https://api.example/v3/feeds?domain=articles,galleries&page=";
		} else if (position == 2) {
			params = "Kegiatan";
			url = "https://api.example/v3/feeds?domain=activities&page=";
		}else if(position==3){
			params="Infaq";
			url="https://api.example/v3/feeds?domain=campaigns&page=";
		}
	}
	/**
	 * Starts a timed Flurry event named after the tab label; onStop ends the event under the same
	 * name.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("Beranda", params);
		FlurryAgent.logEvent("Beranda_" + params, hashMap, true);
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home_tab, container, false);
		flurryInit();
		handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		homeFragment = (HomeFragment) getParentFragment();
		textView=(TextView)view.findViewById(R.id.no_follow);
		progress=(ProgressBar)view.findViewById(R.id.progress);
		listView = (LoadMoreListView) view.findViewById(android.R.id.list);
		layout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);
		layout.setColorSchemeResources(R.color.button);
		// Refresh starts disabled and spinning so no pull can begin before the cache or first load
		// has settled the state.
		layout.setEnabled(false);
		layout.setRefreshing(true);
		layout.setOnRefreshListener(this);
		adapter = new HomeNewAdapter(getActivity(), list, getFragmentManager());
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		getDataFromCache(position);
		// Pull to refresh is enabled only when the list has no child views and no request is in
		// flight; otherwise it stays off until onFinish or the timeout enables it.
		if (listView.getChildCount() == 0 && isFinishLoading) {
			layout.setEnabled(true);
		}else{
			layout.setEnabled(false);
		}
		return view;
	}
	private void getDataFromCache(int position) {
		Log.e(TAG,position+";"+params);
		// The cache key is "feed" plus the tab label, the same key onFinish writes after a
		// successful page-1 load.
		if(tinyDB.getObject("feed"+params, Feeds.class)!=null){
			feeds = tinyDB.getObject("feed"+params, Feeds.class);
			list.clear();
			list.addAll(feeds.getData().getItems());
			followedActivity();
			adapter.notifyDataSetChanged();
			halaman = feeds.getData().getTotal();
			if(list.size()==0){
				textView.setVisibility(View.VISIBLE);
			}else{
				textView.setVisibility(View.GONE);
			}
			// When offline, the cached items remain on screen; load-more is offered if, for
			// example, 20 cached items are fewer than a total of 25.
			if (!Network.isConnectingToInternet(getActivity())) {
				progress.setVisibility(View.GONE);
				layout.setEnabled(true);
				layout.setRefreshing(false);
				if (adapter.getCount() < halaman && halaman != 0) {
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}
			}else{
				// When online, cached items stay visible while page 1 is fetched again under the
				// 40-second timeout.
				progress.setVisibility(View.VISIBLE);
				getData();
				handler.postDelayed(response, 40000);
			}
		}else{
			updateData();
		}
	}
	// Runs when a request takes too long: ends the loading state and cancels the request
	private Runnable response = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long_handler", isLong + "");
			if (!isLong) {
				isLong = true;
				isFinishLoading = true;
				layout.setEnabled(true);
				layout.setRefreshing(false);
				progress.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(),
						"Koneksi internet lambat!");
				if (handler != null) {
					handler.removeCallbacks(response);
				}
				// A load-more that times out on page 3 sets page back to 2, so the next scroll
				// asks for page 3 again; a refresh started from page 3 set page to 1, so page is
				// restored from refreshPage to 3.
				if (page > 1) {
					page--;
					Log.d("page kurang", page + "");
					listView.mImageView.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete();
				} else if (refreshPage > 1) {
					page = refreshPage;
				}
				refreshPage = 0;
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
	};
		/**
		 * Used when nothing is cached; unlike the cached path, it shows a toast when offline.
		 */
		private void updateData() {
		if (Network.isConnectingToInternet(getActivity())) {
			Log.d("ambil data", "ambil data");
			layout.setRefreshing(true);
			progress.setVisibility(View.VISIBLE);
			getData();
			Log.d("is_long", isLong + "");
			handler.postDelayed(response, 40000);
		} else {
			StaticVariable.showToast(getActivity(),
					"Tidak ada koneksi internet!");
			layout.setEnabled(true);
			layout.setRefreshing(false);
			progress.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears every selection before reapplying favorites, so items removed from the favorites
		// elsewhere lose their mark.
		for (int k = 0; k < list.size(); k++) {
			list.get(k).setSelected(false);
		}
		followedActivity();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Marks an item only when its entity id appears in the "favorit_kegiatan" list and its domain
	 * is "activities"; it compares every favorite with every item.
	 */
	private void followedActivity() {
		ArrayList<Integer> integers = tinyDB.getListInt("favorit_kegiatan",
				getActivity());
		for (int j = 0; j < integers.size(); j++) {
			for (int k = 0; k < list.size(); k++) {
				int favoriteId = integers.get(j);
				int entityId = list.get(k).getEntityId();
				String domain = list.get(k).getDomain();
				if (favoriteId == entityId && domain.equals("activities")) {
					list.get(k).setSelected(true);
				}
			}
		}
	}
	/**
	 * Removes any pending timeout and cancels the previous request before starting a new one, so
	 * only one request is active; callers post the new timeout after this returns.
	 */
	private void getData() {
		isLong=false;
		isFinishLoading = false;
		if (handler != null) {
			handler.removeCallbacks(response);
		}
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		httpRequest = new HttpRequest<>(
				url+page, RequesMode.Get, this,
				new Feeds());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}
	@Override
	public void onFinish(Object object) {
		// Setting isLong here turns the still-pending timeout Runnable into a no-op when it fires.
		isLong = true;
		isFinishLoading = true;
		// refreshPage is copied and then cleared so that a failed refresh can restore the page
		// that was loaded before the pull.
		int lastPage = refreshPage;
		refreshPage = 0;
		layout.setEnabled(true);
		layout.setRefreshing(false);
		progress.setVisibility(View.GONE);
		if (page > 1) {
			listView.onLoadMoreComplete();
		}
		if (object == null) {
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
			// After a failure, load-more is turned back on only when the adapter holds exactly 10
			// items.
			if(adapter.getCount()==10){
				listView.setLoadMore(true);
				listView.mImageView.setVisibility(View.VISIBLE);
			}
			if (page > 1) {
				page--;
				Log.d("page kurang", page + "");
				listView.mImageView.setVisibility(View.VISIBLE);
			} else if (lastPage > 1) {
				page = lastPage;
			}
		} else {
			feeds = (Feeds) object;
			if(feeds.getSuccess()){
				// Page 1 replaces the list and overwrites the cache; later pages only append and
				// are never cached.
				if (page == 1) {
					list.clear();
					list.addAll(feeds.getData().getItems());
					tinyDB.putObject("feed"+params, feeds);
				} else {
					list.addAll(feeds.getData().getItems());
				}
				followedActivity();
				adapter.notifyDataSetChanged();
				// The launcher badge and the stored badge_count are updated only when
				// isGetNotification is false and the user is logged in.
				if(!tinyDB.getBoolean("isGetNotification")){
					if(tinyDB.getBoolean("login")){
						int notificationCount=feeds.getData().getTotalNotification();
						tinyDB.putInt("badge_count", notificationCount);
						try {
							ShortcutBadger.setBadge(getActivity(), notificationCount);
						} catch (ShortcutBadgeException e) {
							e.printStackTrace();
							Log.d("error message", e.getMessage()+"");
						}
					}
				}
				halaman = feeds.getData().getTotal();
				Log.d("is_long get_data", isLong + "");
				Log.d("list_feed", list.size() + " - " + halaman);
				// Load-more stays on while fewer items are shown than the server total, for
				// example 10 of 25, and its indicator is hidden once the count reaches the total.
				if (adapter.getCount() < halaman) {
					listView.setLoadMore(true);
				} else {
					listView.setLoadMore(false);
					listView.mImageView.setVisibility(View.GONE);
				}
				if(list.size()==0){
					textView.setVisibility(View.VISIBLE);
				}else{
					textView.setVisibility(View.GONE);
				}
			}else{
				// An "Invalid Token" message drops the login flag and starts LoginActivity in a
				// cleared task.
				if(feeds.getData()==null){
					StaticVariable.showToast(getActivity(), feeds.getMessage());
					if(feeds.getMessage().equals("Invalid Token")){
						tinyDB.remove("login");
						Intent i=new Intent(getActivity(),LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
					}
				}
			}
		}
	}
	@Override
	public void onRefresh() {
		Log.d("isFinishLoading", isFinishLoading + "");
		// Pulls made while a request is in flight are ignored.
		if (isFinishLoading) {
			layout.setRefreshing(true);
			listView.mImageView.setVisibility(View.GONE);
			listView.onLoadMoreComplete();
			if (Network.isConnectingToInternet(getActivity())) {
				// Remembers the current page so a failed or timed-out refresh can restore it,
				// while page 1 is fetched.
				refreshPage = page;
				page = 1;
				getData();
				Log.d("is_long", isLong + "");
				handler.postDelayed(response, 40000);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
				layout.setEnabled(true);
				layout.setRefreshing(false);
				progress.setVisibility(View.GONE);
				if (adapter.getCount() < halaman && halaman != 0) {
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}
			}
			Log.d("pull to refresh", "pull to refresh");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the request and the timeout so neither one touches the views after the fragment
		// is destroyed.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(response);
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
		FlurryAgent.endTimedEvent("Beranda_" + params);
		FlurryAgent.onEndSession(getActivity());
	}
	@Override
	public void onLoadMore() {

		// page is raised before the request; onFinish or the timeout lowers it again if the
		// request fails.
		if (Network.isConnectingToInternet(getActivity())) {
			page++;
			Log.d("page", page + "");
			getData();
			Log.d("is_long", isLong + "");
			handler.postDelayed(response, 40000);
		} else {
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			listView.mImageView.setVisibility(View.VISIBLE);
			listView.onLoadMoreComplete();
			// When offline, load-more is switched off.
			listView.setLoadMore(false);
		}
	}
}
