/*
 * Shows one tab of a paged news feed, chosen by the position argument, which fixes both a cache
 * key suffix and a request URL. Startup first shows any feed cached in TinyDB, then fetches page 1
 * when online. Swipe-to-refresh restarts at page 1, and scrolling to the end fetches the next
 * page. Each fetch goes through getData, which arms a 40-second timeout Runnable, and ends in
 * either onFinish or that Runnable. The isLong flag makes sure only the first of these two acts,
 * and both roll the page counter back when a page fails.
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

public class HomeTabNewFragment extends Fragment implements RequestListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {

	/**
	 * Used both as the argument key for the tab position and as the log tag.
	 */
	private static String TAG = "position";
	Handler handler;
	SwipeRefreshLayout layout;
	LoadMoreListView listView;
	ProgressBar progress;
	HomeNewAdapter adapter;
	TinyDB tinyDB;
	Feeds feeds;
	/**
	 * Tab index from the arguments: 0 to 3 select a feed, and any other value leaves params and
	 * url null.
	 */
	int position;
	/**
	 * page is the next or last requested page (1-based). halaman holds the server's total item
	 * count, compared against the adapter count to decide whether load-more stays on.
	 */
	int page = 1, halaman = 0;
	// halaman yang sudah dimuat sebelum pull to refresh
	int refreshPage = 0;
	String params;
	String url;
	TextView textView;
	/**
	 * Becomes true once the current request has been settled, by onFinish or by the timeout, so
	 * the other path does nothing.
	 */
	boolean isLong = false;
	/**
	 * False while a request is in flight, and onRefresh ignores pulls until it is true again.
	 */
	boolean isFinishLoading = true;
	HttpRequest<Feeds> httpRequest;
	ArrayList<Item> list = new ArrayList<Item>();
	HomeFragment homeFragment;

	/**
	 * Wraps the position in the arguments Bundle so onCreate can read it back after the fragment
	 * is recreated.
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
		// getArguments() is only non-null when the fragment was built through newInstance.
		position = getArguments().getInt(TAG);
		if (position == 0) {
			params = "Semua";
			url = "https://dashboard.feeds.example/v3/feeds?domain=articles,galleries,activities,campaigns&page=";
		} else if (position == 1) {
			params = "Artikel";
			url = "https://dashboard.feeds.example/v3/feeds?domain=articles,galleries&page=";
		} else if (position == 2) {
			params = "Kegiatan";
			url = "https://dashboard.feeds.example/v3/feeds?domain=activities&page=";
		} else if (position == 3) {
			params = "Infaq";
			url = "https://dashboard.feeds.example/v3/feeds?domain=campaigns&page=";
		}
	}

	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("Beranda", params);
		// Timed event, closed in onStop by endTimedEvent with the same name.
		FlurryAgent.logEvent("Beranda_" + params, hashMap, true);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_tab, container, false);

		flurryInit();
		handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		homeFragment = (HomeFragment) getParentFragment();
		textView = (TextView) view.findViewById(R.id.no_follow);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		listView = (LoadMoreListView) view.findViewById(android.R.id.list);
		layout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);
		layout.setColorSchemeResources(R.color.button);
		// Swipe stays disabled until the first load settles, so a pull cannot start a second
		// request during startup.
		layout.setEnabled(false);
		layout.setRefreshing(true);
		layout.setOnRefreshListener(this);

		adapter = new HomeNewAdapter(getActivity(), list, getFragmentManager());
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);

		getDataFromCache(position);
		// Swipe is re-enabled here only if nothing is displayed and no request is pending.
		// Otherwise onFinish or the timeout enables it later.
		if (listView.getChildCount() == 0 && isFinishLoading) {
			layout.setEnabled(true);
		} else {
			layout.setEnabled(false);
		}

		return view;
	}

	private void getDataFromCache(int position) {
		Log.e(TAG, position + ";" + params);
		// Cache key is "feed" plus the tab label. onFinish only writes it for page 1, so the cache
		// always holds just the first page.
		if (tinyDB.getObject("feed" + params, Feeds.class) != null) {
			feeds = tinyDB.getObject("feed" + params, Feeds.class);
			list.clear();
			list.addAll(feeds.getData().getItems());
			followedActivity();
			adapter.notifyDataSetChanged();

			halaman = feeds.getData().getTotal();
			if (list.size() == 0) {
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}

			if (Network.isConnectingToInternet(getActivity())) {
				progress.setVisibility(View.VISIBLE);
				// Fetches with the current page value, normally 1, so fresh data replaces the
				// cached list in onFinish.
				getData();
				handler.postDelayed(response, 40000L);
			} else {
				progress.setVisibility(View.GONE);
				layout.setEnabled(true);
				layout.setRefreshing(false);
				// Offline with a partial cache, for example 10 cached items of 35 total, so
				// load-more is offered for a later retry.
				if (adapter.getCount() < halaman && halaman != 0) {
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			updateData();
		}
	}

	private void updateData() {
		if (Network.isConnectingToInternet(getActivity())) {

			Log.d("ambil data", "ambil data");
			layout.setRefreshing(true);
			progress.setVisibility(View.VISIBLE);
			getData();
			Log.d("is_long", isLong + "");
			handler.postDelayed(response, 40000L);

		} else {

			StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
			layout.setEnabled(true);
			layout.setRefreshing(false);
			progress.setVisibility(View.GONE);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears every highlight before followedActivity reapplies the stored ids, so items
		// unfollowed on another screen lose their mark.
		for (int k = 0; k < list.size(); k++) {
			list.get(k).setSelected(false);
		}
		followedActivity();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks list items whose entity id appears in the stored followed-activity ids, but only for
	 * domain "activities". Matching ids from other domains stay unmarked.
	 */
	private void followedActivity() {
		ArrayList<Integer> integers = tinyDB.getListInt("favorit_kegiatan", getActivity());
		for (int j = 0; j < integers.size(); j++) {
			for (int k = 0; k < list.size(); k++) {
				int a = integers.get(j);
				int b = list.get(k).getEntityId();
				String domain = list.get(k).getDomain();
				if (a == b && domain.equals("activities")) {
					list.get(k).setSelected(true);

				}
			}
		}
	}

	private void getData() {
		isLong = false;
		isFinishLoading = false;
		// Only one request exists at a time. A newer fetch cancels the older one, and its pending
		// timeout is dropped so the caller can post a fresh one.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		handler.removeCallbacks(response);

		// Page number is appended to the URL, which ends in "page=".
		httpRequest = new HttpRequest<Feeds>(url + page, RequesMode.Get, this, new Feeds());
		Log.d("header feed", tinyDB.getString("header"));
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	@Override
	public void onFinish(Object object) {
		isLong = true;
		isFinishLoading = true;
		// Snapshot of the pre-refresh page, cleared at once so a later failure cannot restore it
		// twice.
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

			// After a failure, load-more is re-offered only when exactly 10 items are shown.
			if (adapter.getCount() == 10) {
				listView.setLoadMore(true);
				listView.mImageView.setVisibility(View.VISIBLE);
			}

			// A failed load-more does not count. For example, page 3 drops back to 2, so the next
			// load-more asks for 3 again.
			if (page > 1) {
				page--;
				Log.d("page kurang", page + "");
				listView.mImageView.setVisibility(View.VISIBLE);
			} else if (lastPage > 1) {
				page = lastPage;
			}
		} else {
			feeds = (Feeds) object;
			if (feeds.getSuccess()) {
				// Page 1 replaces the list and refreshes the cache, and later pages are appended.
				if (page == 1) {
					list.clear();
					list.addAll(feeds.getData().getItems());
					tinyDB.putObject("feed" + params, feeds);
				} else {
					list.addAll(feeds.getData().getItems());
				}
				followedActivity();
				adapter.notifyDataSetChanged();

				// The badge is set from this feed only when notifications are not fetched
				// elsewhere and the user is logged in.
				if (!tinyDB.getBoolean("isGetNotification") && tinyDB.getBoolean("login")) {
					int notificationCount = feeds.getData().getTotalNotification();

					tinyDB.putInt("badge_count", notificationCount);
					try {
						ShortcutBadger.setBadge(getActivity(), notificationCount);
					} catch (ShortcutBadgeException e) {
						e.printStackTrace();
						Log.d("error message", e.getMessage() + "");
					}
				}

				halaman = feeds.getData().getTotal();

				Log.d("is_long get_data", isLong + "");
				Log.d("list_feed", list.size() + " - " + halaman);
				// Load-more stays on while fewer items are shown than the total, for example 20
				// shown of 35.
				if (adapter.getCount() < halaman) {
					listView.setLoadMore(true);
				} else {
					listView.setLoadMore(false);
					listView.mImageView.setVisibility(View.GONE);
				}

				if (list.size() == 0) {
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			} else {
				// An unsuccessful response with no data carries a message. "Invalid Token" clears
				// the login flag and restarts at LoginActivity in a new task.
				if (feeds.getData() == null) {
					StaticVariable.showToast(getActivity(), feeds.getMessage());
					if (feeds.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						
						Intent i = new Intent(getActivity(), LoginActivity.class);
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
		if (isFinishLoading) {
			layout.setRefreshing(true);
			listView.mImageView.setVisibility(View.GONE);
			listView.onLoadMoreComplete();

			if (Network.isConnectingToInternet(getActivity())) {
				// Remembers how far the list had paged so onFinish or the timeout can restore it
				// if page 1 fails.
				refreshPage = page;
				page = 1;
				getData();
				Log.d("is_long", isLong + "");
				handler.postDelayed(response, 40000L);
			} else {
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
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
		// Cancels the request and the timeout so neither calls back into a destroyed fragment.
		adapter.releaseMemory();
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
		if (Network.isConnectingToInternet(getActivity())) {
			// Page is advanced before the request. onFinish or the timeout decrements it again on
			// failure.
			page++;
			Log.d("page", page + "");
			getData();
			Log.d("is_long", isLong + "");
			handler.postDelayed(response, 40000L);
		} else {
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			listView.mImageView.setVisibility(View.VISIBLE);
			listView.onLoadMoreComplete();
			// Offline, load-more is switched off and the image view is shown instead.
			listView.setLoadMore(false);
		}
	}

	// Timeout: if the request has not finished yet, stop waiting and cancel it
	private Runnable response = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long_handler", isLong + "");
			// Does nothing if onFinish already ran. Setting isLong here also makes a late onFinish
			// skip nothing but still update the UI.
			if (!isLong) {
				isLong = true;
				isFinishLoading = true;
				layout.setEnabled(true);
				layout.setRefreshing(false);
				progress.setVisibility(View.GONE);

				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				if (handler != null) {
					handler.removeCallbacks(response);
				}

				// Same page rollback as a failed onFinish: a load-more page is undone, and a
				// timed-out refresh restores the pre-refresh page.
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
}
