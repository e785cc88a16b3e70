/*
 * Shows one tab of a paged feed list, with the tab index choosing a label and two endpoint URLs.
 * The URL used depends on the stored "header" value: the public one when it is "0", the other one
 * otherwise. On activity creation the tab first shows any Feeds cached under "feed" + params, then
 * loads page 1 from the network. Pull-to-refresh reloads page 1, and reaching the list end
 * requests the next page. Each request ends in either onFinish or the response runnable posted 40
 * seconds later, and the flags isLong, isFinish and isFinishLoading decide which one acts and
 * whether results replace or extend the list.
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

public class HomeTabFragment extends Fragment implements RequestListener,
		SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener {

	/**
	 * Serves both as the argument key for the tab position and as a log tag.
	 */
	private static String TAG = "position";

	SwipeRefreshLayout layout;
	LoadMoreListView listView;
	TextView textView;
	ProgressBar progress;
	HomeFragment homeFragment;
	Handler handler;

	HomeNewAdapter adapter;
	HttpRequest<Feeds> httpRequest;

	/**
	 * Last page number requested by scrolling. A successful page-1 load resets it to 1, onLoadMore
	 * increments it, and a failed or timed-out scroll request decrements it again.
	 */
	int page = 1;
	/**
	 * Total item count reported by the server, compared with list size to decide whether more
	 * pages remain; 0 means no total is known yet.
	 */
	int halaman = 0;
	/**
	 * Becomes true once onFinish or the timeout has handled the current request; the timeout
	 * runnable acts only while it is false.
	 */
	boolean isLong = false;
	/**
	 * True while the pending request is a next-page request, so onFinish appends the result
	 * instead of replacing the list.
	 */
	boolean isFinish = false;
	/**
	 * False while a request is in flight; onRefresh ignores pulls until it is true again.
	 */
	boolean isFinishLoading = true;

	ArrayList<Item> list = new ArrayList<Item>();

	TinyDB tinyDB;

	Feeds feeds;
	String params;
	String url;
	String urlPublic;

	int position;

	/**
	 * Stores the tab index in the arguments so it survives fragment recreation; onCreate reads it
	 * back.
	 */
	public static HomeTabFragment newInstance(int position) {
		HomeTabFragment tabFragment = new HomeTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TAG, position);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only positions 0 to 3 set params, url and urlPublic; any other value leaves all three
		// null.
		position = getArguments().getInt(TAG);

		if (position == 0) {
			params = "Semua";
			url = "https://dashboard.example/v3/feeds?domain=articles,galleries,activities,campaigns";
			urlPublic = "https://dashboard.example/v3/publicfeeds?domain=articles,galleries,activities,campaigns&mosque_ids=11,38,42,43";
		} else if (position == 1) {
			params = "Artikel";
			url = "https://dashboard.example/v3/feeds?domain=articles,galleries";
			urlPublic = "https://dashboard.example/v3/publicfeeds?domain=articles,galleries&mosque_ids=11,38,42,43";
		} else if (position == 2) {
			params = "Kegiatan";
			url = "https://dashboard.example/v3/feeds?domain=activities";
			urlPublic = "https://dashboard.example/v3/publicfeeds?domain=activities&mosque_ids=11,38,42,43";
		} else if (position == 3) {
			params = "Infaq";
			url = "https://dashboard.example/v3/feeds?domain=campaigns";
			urlPublic = "https://dashboard.example/v3/publicfeeds?domain=campaigns&mosque_ids=11,38,42,43";
		}
	}

	/**
	 * Logs a timed event named after the tab label; onStop ends the same timed event.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Beranda", params);

		FlurryAgent.logEvent("Beranda_" + params, hashMap, true);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_tab, container,
				false);

		flurryInit();

		handler = new Handler();
		tinyDB = new TinyDB(getActivity());

		// The cast requires this fragment to be nested in a HomeFragment; any other parent throws
		// ClassCastException.
		homeFragment = (HomeFragment) getParentFragment();
		textView = (TextView) view.findViewById(R.id.no_follow);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		listView = (LoadMoreListView) view.findViewById(android.R.id.list);
		layout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		layout.setColorSchemeResources(R.color.button);
		// Shows the refresh indicator but disables pulling until the first load finishes or fails.
		layout.setEnabled(false);
		layout.setRefreshing(true);
		layout.setOnRefreshListener(this);

		adapter = new HomeNewAdapter(getActivity(), list, getFragmentManager());
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);

		getDataFromCache(position);

		if (listView.getChildCount() == 0 && isFinishLoading == true) {
			layout.setEnabled(true);
		} else {
			layout.setEnabled(false);
		}
	}

	/**
	 * Cached data is shown at once. When online, a page-1 request then replaces it; when offline,
	 * the cache stays on screen. Without a cache the method falls through to updateData.
	 */
	private void getDataFromCache(int position) {
		Log.e(TAG, position + ";" + params);

		if (tinyDB.getObject("feed" + params, Feeds.class) != null) {
			feeds = (Feeds) tinyDB.getObject("feed" + params, Feeds.class);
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
				getData();
				handler.postDelayed(response, 40000);
			} else {
				progress.setVisibility(View.GONE);
				layout.setEnabled(true);
				layout.setRefreshing(false);

				// Example: a cache of 10 items with total 25 while offline gives 10 < 25, so
				// load-more is offered.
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
			Log.d("is_long", "" + isLong);
			// If onFinish arrives first, it removes this callback.
			handler.postDelayed(response, 40000);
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
		// Clears every mark first, because followedActivity only sets marks and never removes one
		// for an item no longer in the favourites list.
		for(int k = 0; k < list.size(); k++){
			list.get(k).setSelected(false);
		}
		followedActivity();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks an item when its entity id is in the stored favourites list and its domain is
	 * "activities", checking every favourite against every item.
	 */
	private void followedActivity(){
		ArrayList<Integer> integers = tinyDB.getListInt("favorit_kegiatan", getActivity());

		for(int j = 0; j < integers.size(); j++){
			for(int k = 0; k < list.size(); k++){
				int favoriteId = integers.get(j);
				int entityId = list.get(k).getEntityId();
				String domain = list.get(k).getDomain();

				if(favoriteId == entityId && domain.equals("activities")){
					list.get(k).setSelected(true);
				}
			}
		}
	}

	/**
	 * Page-1 request. It cancels any previous request held in httpRequest before replacing it, and
	 * sends the stored header to either URL.
	 */
	private void getData() {
		isLong = false;
		isFinish = false;
		isFinishLoading = false;

		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}

		if(!tinyDB.getString("header").equals("0")) {
			Log.d("sukses", "private api");
			httpRequest = new HttpRequest<Feeds>(url, RequesMode.Get, this, new Feeds());
		}else {
			httpRequest = new HttpRequest<Feeds>(urlPublic, RequesMode.Get, this, new Feeds());
		}
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	/**
	 * Next-page request: with page 2 the URL becomes url + "&page=2". Setting isFinish routes the
	 * response to the append branch of onFinish.
	 */
	public void getDataScroll() {
		isLong = false;
		isFinish = true;
		isFinishLoading = false;

		if(!tinyDB.getString("header").equals("0")) {
			Log.d("sukses scroll", "private api scroll");

			httpRequest = new HttpRequest<Feeds>(url + "&page=" + page,
					RequesMode.Get, this, new Feeds());
		}else{
			httpRequest = new HttpRequest<Feeds>(urlPublic + "&page=" + page,
					RequesMode.Get, this, new Feeds());
		}
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	// Gives up on a request that has not finished within the timeout.
	private Runnable response = new Runnable() {

		@Override
		public void run() {

			Log.d("is_long_handler", "" + isLong);
			
			// Does nothing if onFinish already handled the request and set isLong.
			if (isLong == false) {
				isLong = true;
				isFinishLoading = true;
				layout.setEnabled(true);
				layout.setRefreshing(false);
				progress.setVisibility(View.GONE);
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				if (handler != null) {
					handler.removeCallbacks(response);
				}

				// A timed-out scroll request rolls page back, so after page 3 times out page
				// returns to 2 and the next load-more asks for page 3 again.
				if (isFinish == true) {
					page = page - 1;
					Log.d("page kurang", page + "");
					listView.mImageView.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete();
				}

				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
	};

	/**
	 * Cancels the timeout and resets the loading UI first, then branches on isFinish to either
	 * replace the list or append to it.
	 */
	@Override
	public void onFinish(Object object) {
		if (handler != null) {
			handler.removeCallbacks(response);
		}
		isLong = true;
		isFinishLoading = true;
		layout.setEnabled(true);
		layout.setRefreshing(false);
		progress.setVisibility(View.GONE);

		if (isFinish == false) {
			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
				// After a failed page-1 load, load-more is re-offered only when exactly 10 items
				// are shown.
				if (adapter.getCount() == 10) {
					listView.setLoadMore(true);
					listView.mImageView.setVisibility(View.VISIBLE);
				}

			} else {
				feeds = (Feeds) object;
				if (feeds.getSuccess() == true) {

					list.clear();
					list.addAll(feeds.getData().getItems());
					followedActivity();
					adapter.notifyDataSetChanged();
					// Only page-1 responses are cached, under the key getDataFromCache reads;
					// appended pages are never stored.
					tinyDB.putObject("feed" + params, feeds);

					// The badge count is updated only when "isGetNotification" is false and
					// "login" is true.
					if(tinyDB.getBoolean("isGetNotification") == false && tinyDB.getBoolean("login") == true){
						int notificationCount = feeds.getData().getTotalNotification();
						tinyDB.putInt("badge_count", notificationCount);
						try{
							ShortcutBadger.setBadge(getActivity(), notificationCount);
						} catch (ShortcutBadgeException e) {
							e.printStackTrace();
							Log.d("error message", e.getMessage() + "");
						}
					}

					page = 1;
					listView.setLoadMore(true);
					halaman = feeds.getData().getTotal();

					Log.d("is_long get_data", "" + isLong);
					Log.d("list_feed", list.size() + " - " + halaman);

					// Example: 10 items with total 10 turns load-more off, while 10 with total 25
					// leaves it on.
					if (list.size() == halaman) {
						listView.setLoadMore(false);
					}

					if (list.size() == 0) {
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}

				} else {
					// A response with success false and no data shows the server message. "Invalid
					// Token" also clears login and starts LoginActivity in a cleared task.
					if (feeds.getData() == null) {
						StaticVariable.showToast(getActivity(), feeds.getMessage());
						if(feeds.getMessage().equals("Invalid Token")) {
							tinyDB.remove("login");
							Intent i = new Intent(getActivity(), LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}
				}
			}

		} else {
			// Resets to page-1 mode before handling, so the next refresh replaces the list.
			isFinish = false;
			listView.onLoadMoreComplete();
			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
				page = page - 1;
				Log.d("page kurang", page + "");
				listView.mImageView.setVisibility(View.VISIBLE);

			} else {
				feeds = (Feeds) object;

				Log.d("scroll success", "scroll " + feeds.getSuccess());
				if (feeds.getSuccess() == true) {

					list.addAll(feeds.getData().getItems());
					followedActivity();
					adapter.notifyDataSetChanged();

					Log.d("list_feed size ", list.size() + "");
					Log.d("total item", halaman + "");

					// Example: 20 of 25 items re-enables load-more, while 25 of 25 does not.
					if (list.size() < halaman) {
						listView.setLoadMore(true);
					}

				} else {
					if (feeds.getData() == null) {
						StaticVariable.showToast(getActivity(), feeds.getMessage());
						if(feeds.getMessage().equals("Invalid Token")) {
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

	}

	@Override
	public void onRefresh() {
		
		Log.d("isFinishLoading", "" + isFinishLoading);

		// Pulls made while a request is in flight do nothing, which prevents a second overlapping
		// request.
		if(isFinishLoading){
			layout.setRefreshing(true);
			listView.mImageView.setVisibility(View.GONE);
			listView.onLoadMoreComplete();

			if (Network.isConnectingToInternet(getActivity())) {
				getData();
				Log.d("is_long", "" + isLong);
				handler.postDelayed(response, 40000);

			} else {
				Toast.makeText(getActivity(),"Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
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
	public void onStart() {
		super.onStart();
		// Starts the session that onStop ends.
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

	/**
	 * Removes the pending timeout so the response runnable cannot run after destruction, and
	 * cancels any request still held.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.releaseMemory();
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}

		if (handler != null) {
			handler.removeCallbacks(response);
		}
	}

	@Override
	public void onLoadMore() {
		// When offline, page is not incremented, the spinner is stopped and load-more is disabled.
		if (Network.isConnectingToInternet(getActivity())) {
			page++;
			Log.d("page", page + "");
			getDataScroll();
			Log.d("is_long", "" + isLong);
			// Each load-more posts its own 40-second timeout, just as refreshes do.
			handler.postDelayed(response, 40000);

		} else {
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			listView.mImageView.setVisibility(View.VISIBLE);
			listView.onLoadMoreComplete();
			listView.setLoadMore(false);
		}
	}
}
