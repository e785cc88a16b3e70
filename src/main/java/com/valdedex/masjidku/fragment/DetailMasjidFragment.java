/*
 * Shows one mosque's header and its paged public feed of articles and galleries, and lets the user
 * follow or unfollow that mosque. On creation it reads the id, name and address from the arguments
 * and shows any cached feed. If online, it first asks the server whether the user follows the
 * mosque (unless the stored header is "0") and then loads the first page. Each request method sets
 * tipe before executing, and onFinish passes the result to feed, feedScroll, isFollowMasjid,
 * follow or unfollow based on that shared value. A 40-second Runnable on http_handler acts as a
 * watchdog: if no result has set is_long by then, it cancels every request and restores the UI.
 * Follow state is mirrored locally in the "favorit" int list, the "masjid follow" string and the
 * favorites helper.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuMasjidActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.HomeNewAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.IsFollowing;
import com.valdedex.masjidku.model.feed.Feeds;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.followmosques.FollowMosquesFalse;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosque;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosqueFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

@SuppressLint("InflateParams")
public class DetailMasjidFragment extends Fragment implements
		RequestListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener {

	private TinyDB tinyDB;
	private LoadMoreListView lv;
	private SwipeRefreshLayout pull_refresh;
	private TextView id_masjid, nama_masjid, alamat_masjid;
	private String get_id_masjid, get_nama_masjid, get_alamat_masjid;
	private LinearLayout progress, no_follow;
	private Typeface typeface;
	private ProgressDialog progressDialog;
	private ImageView back_button, favorit;
	/**
	 * is_long is set true only in onFinish and reset to false by every request method, and the
	 * watchdog acts only while it is false. isFinishLoading gates onRefresh and the initial
	 * enabling of swipe-to-refresh.
	 */
	private boolean is_long = false, isFinishLoading = true;
	/**
	 * feeds holds the latest first-page response, either from the server or from the cache;
	 * feeds_baru holds the latest page appended by scrolling.
	 */
	private Feeds feeds, feeds_baru;
	private Handler http_handler;
	/**
	 * There is one request slot per endpoint (feed pages, follow check, follow, unfollow), so
	 * later requests, the watchdog and onDestroy can cancel them.
	 */
	private HttpRequest<Feeds> httpRequest;
	private HttpRequest<IsFollowing> httpRequest2;
	private HttpRequest<FollowMosques> httpRequest3;
	private HttpRequest<UnfollowMosque> httpRequest4;
	private IsFollowing isFollowing;
	/**
	 * page is the last page requested by scrolling and is reset to 1 after a fresh first page.
	 * total is the server's item count used to stop load-more. tipe chooses which handler onFinish
	 * calls, and 0 calls none.
	 */
	private int page = 1, total = 0, tipe = 0;
	/**
	 * Accumulates article entity ids across every saveId call; duplicates are dropped only in the
	 * copy written to TinyDB.
	 */
	private ArrayList<Integer> follow = new ArrayList<Integer>();
	private FollowMosques followMosques;
	private UnfollowMosque unfollowMosque;
	private MasjidFavoritHelper favoritesHelper;
	private MenuMasjidActivity menuMasjidActivity;
	/**
	 * The adapter is built over list_feed, so every update clears and refills this list in place.
	 * list_feed_baru is instead reassigned to each response's item list.
	 */
	private ArrayList<Item> list_feed = new ArrayList<Item>();
	private ArrayList<Item> list_feed_baru = new ArrayList<Item>();
	private HomeNewAdapter adapter;

	/**
	 * Logs a page view and starts the timed "BerandaMasjid" event tagged with the mosque name. It
	 * is called after the arguments are read so get_nama_masjid is set, and onStop ends the same
	 * timed event.
	 */
	private void flurryInit() {
		FlurryAgent.init(getActivity(), "FLURRY_API_KEY");
		FlurryAgent.onPageView();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nama_masjid", get_nama_masjid);
		FlurryAgent.logEvent("BerandaMasjid", params, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_masjid, container,
				false);

		http_handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		favoritesHelper = new MasjidFavoritHelper(getActivity());
		menuMasjidActivity = (MenuMasjidActivity) getActivity();

		// The "id" argument is later passed to Integer.parseInt in setFavorit, isFollowMasjid,
		// follow and unfollow, so it must be a numeric string.
		get_id_masjid = getArguments().getString("id");
		get_nama_masjid = getArguments().getString("nama");
		get_alamat_masjid = getArguments().getString("alamat");

		// These keys are overwritten each time a detail screen for any mosque is created.
		tinyDB.putString("id masjid", get_id_masjid);
		tinyDB.putString("nama_masjid", get_nama_masjid);
		tinyDB.putString("alamat masjid", get_alamat_masjid);

		flurryInit();

		lv = (LoadMoreListView) view.findViewById(android.R.id.list);
		pull_refresh = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);

		id_masjid = (TextView) view.findViewById(R.id.id_detail_masjid);
		nama_masjid = (TextView) view.findViewById(R.id.nama_detail_masjid);
		alamat_masjid = (TextView) view.findViewById(R.id.alamat_detail_masjid);

		progress = (LinearLayout) view.findViewById(R.id.progress_detail_masjid);
		no_follow = (LinearLayout) view.findViewById(R.id.no_follow);

		back_button = (ImageView) view.findViewById(R.id.back_button_arrow);
		favorit = (ImageView) view.findViewById(R.id.button_favorit);

		pull_refresh.setColorSchemeResources(R.color.button);
		// disable pull refresh
		pull_refresh.setEnabled(false);
		// setting pull refresh
		pull_refresh.setRefreshing(true);
		// Swipe starts disabled but showing the spinner. onFinish, the watchdog and the offline
		// branches later stop the spinner and enable swipe.
		pull_refresh.setOnRefreshListener(this);

		adapter = new HomeNewAdapter(getActivity(), list_feed, getFragmentManager());
		lv.setAdapter(adapter);
		
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Oswald-Medium.ttf");
		nama_masjid.setTypeface(typeface);

		id_masjid.setText(get_id_masjid);
		nama_masjid.setText(get_nama_masjid);
		alamat_masjid.setText(get_alamat_masjid);

		favorit.setOnClickListener(this);
		back_button.setOnClickListener(this);

		lv.setOnLoadMoreListener(this);

		// The star is first set from local data only; if a follow check runs, isFollowMasjid later
		// corrects it from the server's answer.
		setFavorit();

		getDataFromCache();

		// isFinishLoading is false here whenever getDataFromCache started a request, so swipe
		// stays disabled during that first load until onFinish or the watchdog enables it.
		if (lv.getChildCount() == 0 && isFinishLoading) {
			pull_refresh.setEnabled(true);
		} else {
			pull_refresh.setEnabled(false);
		}

		return view;
	}

	/**
	 * In skip mode the star is activated only for a fixed set of ids. Otherwise it is activated
	 * when the id appears in the stored "favorit" list. This method only ever turns the star on,
	 * never off.
	 */
	private void setFavorit() {
		if (tinyDB.getBoolean("is_skip")) {
			if (get_id_masjid.equals("11") || get_id_masjid.equals("38")
					|| get_id_masjid.equals("42") || get_id_masjid.equals("43")) {
				favorit.setActivated(true);
			}
		} else {
			ArrayList<Integer> list = tinyDB.getListInt("favorit", getActivity());
			int fav;
			for (int j = 0; j < list.size(); j++) {
				fav = (Integer) list.get(j);
				if (Integer.parseInt(get_id_masjid) == fav) {
					favorit.setActivated(true);
				}
			}
		}
	}

	/**
	 * The cache key is "detail_masjid" plus the id, written by feed(). With a cache, the cached
	 * items are shown at once and then refreshed if online. Without a cache, the request is sent
	 * directly, or a toast is shown when offline.
	 */
	private void getDataFromCache() {
		if (tinyDB.getObject("detail_masjid" + get_id_masjid, Feeds.class) != null) {
			feeds = tinyDB.getObject(
					"detail_masjid" + get_id_masjid, Feeds.class);

			list_feed.clear();
			list_feed_baru.clear();

			list_feed_baru = feeds.getData().getItems();
			list_feed.addAll(list_feed_baru);
			adapter.notifyDataSetChanged();
			total = feeds.getData().getTotal();
			if (list_feed.size() == 0) {
				no_follow.setVisibility(View.VISIBLE);
			} else {
				no_follow.setVisibility(View.GONE);
			}

			if (Network.isConnectingToInternet(getActivity())) {
				progress.setVisibility(View.VISIBLE);
				// A stored header of "0" skips the follow check and loads the feed directly.
				// Otherwise getIsFollowing runs first, and its handler calls get_data afterwards.
				if (!tinyDB.getString("header").equals("0")) {
					getIsFollowing();
				} else {
					get_data();
				}
			} else {
				progress.setVisibility(View.GONE);
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				// Example: with 10 cached items and a total of 25, the load-more footer is shown
				// while offline so paging can be retried. When total is 0, nothing is shown.
				if (adapter.getCount() < total && total != 0) {
					lv.setLoadMore(true);
					lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (Network.isConnectingToInternet(getActivity())) {
				Log.d("ambil data", "ambil data");
				progress.setVisibility(View.VISIBLE);
				if (!tinyDB.getString("header").equals("0")) {
					getIsFollowing();
				} else {
					get_data();
				}
				Log.d("is_long", "" + is_long);
				http_handler.postDelayed(http_request, 40000);
			} else {
				StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds the entity id of each "articles" item to follow, then stores a de-duplicated copy under
	 * "list_id" in first-seen order. For example, follow [5, 7, 5] is stored as [5, 7].
	 */
	private void saveId() {
		for (int k = 0; k < list_feed.size(); k++) {
			if ((list_feed.get(k).getDomain()).equals("articles")) {
				follow.add(list_feed.get(k).getEntityId());
			}
		}
		ArrayList<Integer> masjid_follow = new ArrayList<Integer>(
				new LinkedHashSet<Integer>(follow));
		tinyDB.putListInt("list_id", masjid_follow, getActivity());
	}

	/**
	 * Selection is rebuilt from the stored "favorit_kegiatan" list on every resume: all flags are
	 * cleared first, because checkKegiatan only sets them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		for (int k = 0; k < list_feed.size(); k++) {
			list_feed.get(k).setSelected(false);
		}
		checkKegiatan();
		adapter.notifyDataSetChanged();
		menuMasjidActivity.setWarna("feed");
	}

	/**
	 * The feed and follow-check requests are cancelled first because onFinish routes any result by
	 * the current tipe; a late response from them would otherwise be handled as a follow result.
	 */
	public void post_follow() {
		tipe = 4;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		progress.setVisibility(View.GONE);
		String url = "https://api.example/v2/mosques/"
				+ get_id_masjid + "/followers";
		// FollowMosquesFalse is passed as the alternate response type for this POST, mirroring the
		// unfollow request.
		httpRequest3 = new HttpRequest<FollowMosques>(url, RequesMode.Post, this,
				new FollowMosques());
		httpRequest3.setHeader(tinyDB.getString("header"));
		httpRequest3.setAdditionalT(new FollowMosquesFalse());
		httpRequest3.execute(getActivity());
	}

	/**
	 * Works like post_follow but sends a DELETE, so its result goes to unfollow() through tipe 5.
	 */
	public void delete_follow() {
		tipe = 5;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}
		progress.setVisibility(View.GONE);
		String url = "https://api.example/v2/mosques/"
				+ get_id_masjid + "/followers/4";
		httpRequest4 = new HttpRequest<UnfollowMosque>(url, RequesMode.Delete, this,
				new UnfollowMosque());
		httpRequest4.setHeader(tinyDB.getString("header"));
		httpRequest4.setAdditionalT(new UnfollowMosqueFalse());
		httpRequest4.execute(getActivity());
	}

	/**
	 * Requests the first page with no page parameter, and feed() resets page to 1 when the result
	 * arrives.
	 */
	public void get_data() {
		tipe = 1;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		Log.d("posisi", "getFeed");
		String linkurl = "https://api.example/v3/publicfeeds?domain=articles,galleries&mosque_ids="
				+ get_id_masjid;
		httpRequest = new HttpRequest<Feeds>(linkurl, RequesMode.Get, this,
				new Feeds());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	/**
	 * Uses the page value that onLoadMore has already incremented; failure paths decrement it
	 * again.
	 */
	public void get_data_scroll() {
		tipe = 2;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		String linkurl = "https://api.example/v3/publicfeeds?domain=articles,galleries&mosque_ids="
				+ get_id_masjid + "&page=" + page;
		httpRequest = new HttpRequest<Feeds>(linkurl, RequesMode.Get, this,
				new Feeds());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}

	/**
	 * Only httpRequest is cancelled here. The result goes to isFollowMasjid, which always chains
	 * into get_data.
	 */
	public void getIsFollowing() {
		tipe = 3;
		is_long = false;
		isFinishLoading = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		Log.d("posisi", "isFollowingMosque");
		String url = "https://api.example/v2/isfollowingmosque?mosque_ids="
				+ get_id_masjid;
		httpRequest2 = new HttpRequest<IsFollowing>(url, RequesMode.Get, this,
				new IsFollowing());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(getActivity());
	}

	/**
	 * Runs 40 seconds after being posted. If onFinish has not set is_long by then, it treats the
	 * load as timed out: it shows a toast, re-enables swipe and hides progress. For a scroll
	 * request it undoes the page increment (for example 3 back to 2) so a retry asks for the same
	 * page. It then dismisses the dialog and cancels all four requests.
	 */
	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", "" + is_long);
			if (!is_long) {
				isFinishLoading = true;
				pull_refresh.setEnabled(true);
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				if (http_handler != null) {
					http_handler.removeCallbacks(http_request);
				}
				if (tipe == 2) {
					page--;
					Log.d("page kurang", "" + page);
					lv.mImageView.setVisibility(View.VISIBLE);
					lv.onLoadMoreComplete();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (http_handler != null) {
					http_handler.removeCallbacks(http_request);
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
				if (httpRequest4 != null) {
					httpRequest4.cancelRequest();
				}
			}
		}
	};

	/**
	 * Compares every stored id with every item and marks those whose domain is "activities" and
	 * whose entity id matches. Items are only ever set to selected here, never cleared.
	 */
	private void checkKegiatan() {
		ArrayList<Integer> list = tinyDB.getListInt("favorit_kegiatan",
				getActivity());
		int fav;
		for (int j = 0; j < list.size(); j++) {
			for (int k = 0; k < list_feed.size(); k++) {
				fav = (Integer) list.get(j);
				int id = list_feed.get(k).getEntityId();
				String domain = list_feed.get(k).getDomain();
				if (fav == id && domain.equals("activities")) {
					list_feed.get(k).setSelected(true);
				}
			}
		}
	}

	/**
	 * A null object means the request failed, and the current list is kept. On success the list is
	 * replaced, the whole response is cached for getDataFromCache, and paging restarts at page 1.
	 */
	private void feed(Object object) {
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
			// Load-more is re-offered after a failed refresh only when the adapter holds exactly
			// 10 items.
			if (adapter.getCount() == 10) {
				lv.setLoadMore(true);
				lv.mImageView.setVisibility(View.VISIBLE);
			}
		} else {
			feeds = (Feeds) object;
			list_feed.clear();
			list_feed_baru.clear();
			list_feed_baru = feeds.getData().getItems();
			list_feed.addAll(list_feed_baru);
			adapter.notifyDataSetChanged();
			tinyDB.putObject("detail_masjid" + get_id_masjid, feeds);
			saveId();
			checkKegiatan();
			page = 1;
			lv.setLoadMore(true);
			total = feeds.getData().getTotal();
			Log.d("list_feed", "" + list_feed.size() + " - " + total);
			// For example, 10 items with a total of 10 turns load-more off, while 10 items with a
			// total of 25 leaves it on.
			if (list_feed.size() == total) {
				lv.setLoadMore(false);
				Log.d("stopLoadMore", "stopLoadMore");
			}
			if (list_feed.size() == 0) {
				no_follow.setVisibility(View.VISIBLE);
			} else {
				no_follow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The footer is completed first so a new load-more can fire. On failure page is decremented so
	 * the next onLoadMore asks for the same page again. On success the new items are appended, and
	 * load-more is turned back on only while the list is shorter than total: 20 of 25 stays on,
	 * while 25 of 25 is not re-enabled.
	 */
	private void feedScroll(Object object) {
		lv.onLoadMoreComplete();
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
			page--;
			Log.d("page kurang", "" + page);
			lv.mImageView.setVisibility(View.VISIBLE);
		} else {
			feeds_baru = (Feeds) object;
			list_feed_baru.clear();
			list_feed_baru = feeds_baru.getData().getItems();
			list_feed.addAll(list_feed_baru);
			adapter.notifyDataSetChanged();
			saveId();
			checkKegiatan();
			Log.d("list_feed_baru",
					"" + list_feed_baru.size() + " - " + list_feed_baru);
			Log.d("list_feed size ", "" + list_feed.size());
			Log.d("total item", "" + total);
			if (list_feed.size() < total) {
				lv.setLoadMore(true);
			}
		}
	}

	/**
	 * Counts how often the mosque id appears in the comma-joined string built from the "favorit"
	 * list. For example, "3,7" with id "7" gives 1, and 0 means the mosque is not stored locally.
	 */
	private int isSameId() {
		int jum = 0;

		String masjid = StaticVariable.getFollow(tinyDB.getListInt(
				"favorit", getActivity()));
		String[] split = masjid.split(",");
		for (int i = 0; i < split.length; i++) {
			if (get_id_masjid.equals(split[i])) {
				jum++;
			}
		}

		return jum;
	}

	/**
	 * The result, even a null one, never stops the feed load: every path ends by calling get_data
	 * and re-arming the watchdog. A true result adds the mosque locally if it is missing, and a
	 * false result removes it if present.
	 */
	private void isFollowMasjid(Object object) {
		if (object == null) {
			tipe = 0;
			if (http_handler != null) {
				http_handler.removeCallbacks(http_request);
			}
			get_data();
			Log.d("is_long", "" + is_long);
			http_handler.postDelayed(http_request, 40000);
			return;
		}

		isFollowing = (IsFollowing) object;
		if (isFollowing.getSuccess() == true) {
			favorit.setActivated(true);
			int jum = isSameId();
			if (jum == 0) {
				tinyDB.addListInt("favorit", Integer.parseInt(get_id_masjid),
						getActivity());
				tinyDB.putString(
						"masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt("favorit",
								getActivity())));
				tinyDB.putBoolean("follow", true);
			}
		} else {
			favorit.setActivated(false);
			int jum = isSameId();
			if (jum > 0) {
				// This key is built from the old "masjid follow" string, so it must be removed
				// before that string is rewritten below.
				tinyDB.remove("MasjidFavorit" + tinyDB.getString("masjid follow"));
				tinyDB.removeListInt("favorit",
						Integer.parseInt(get_id_masjid), getActivity());
				tinyDB.remove("masjid follow");
				tinyDB.putString(
						"masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt("favorit",
								getActivity())));
				tinyDB.putBoolean("unfollow", true);
			}
		}

		Log.d("masjid", tinyDB.getListInt("favorit", getActivity()).toString());

		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
		get_data();
		Log.d("is_long", "" + is_long);
		http_handler.postDelayed(http_request, 40000);
	}

	/**
	 * On success the mosque is added to the favorites helper, using the cached "ProfilMasjid"
	 * profile when present or else just the id and name. It is also added to the "favorit" list,
	 * and the "follow" flag is set. If the feed is still empty, it is reloaded.
	 */
	private void follow(Object object) {
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(), "Tidak bisa follow masjid!");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			progress.setVisibility(View.GONE);
			progressDialog.dismiss();
			followMosques = (FollowMosques) object;
			if (followMosques.getSuccess() == true) {
				Log.d("sukses", "" + followMosques.getSuccess());
				favorit.setActivated(true);
				com.valdedex.masjidku.model.mosque.Item item = tinyDB.getObject("ProfilMasjid"
						+ get_id_masjid, com.valdedex.masjidku.model.mosque.Item.class);
				if (item != null) {
					favoritesHelper.addFavorite(item);
				} else {
					favoritesHelper.addFavorite(Integer.parseInt(get_id_masjid),
							get_nama_masjid);
				}
				tinyDB.addListInt("favorit", Integer.parseInt(get_id_masjid),
						getActivity());
				tinyDB.putString(
						"masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt("favorit",
								getActivity())));
				tinyDB.putBoolean("follow", true);
				Log.d("masjid",
						tinyDB.getListInt("favorit", getActivity()).toString());
				if (list_feed.size() == 0) {
					if (http_handler != null) {
						http_handler.removeCallbacks(http_request);
					}
					progress.setVisibility(View.VISIBLE);
					get_data();
					Log.d("is_long", "" + is_long);
					http_handler.postDelayed(http_request, 40000);
				}
			} else {
				StaticVariable.showToast(getActivity(), followMosques.getMessage());
				// An "Invalid Token" reply clears the stored login and opens LoginActivity in a
				// fresh task; CLEAR_TASK together with NEW_TASK removes the existing back stack.
				if (followMosques.getMessage().equals("Invalid Token")) {
					tinyDB.remove("login");
					Intent i = new Intent(getActivity(), LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}
	}

	/**
	 * Mirrors follow(): on success it removes the mosque from the favorites helper, the "favorit"
	 * list and the "masjid follow" string, then sets the "unfollow" flag.
	 */
	private void unfollow(Object object) {
		if (object == null) {
			tipe = 0;
			StaticVariable.showToast(getActivity(), "Tidak bisa unfollow masjid!");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} else {
			progress.setVisibility(View.GONE);
			progressDialog.dismiss();
			unfollowMosque = (UnfollowMosque) object;
			if (unfollowMosque.getSuccess() == true) {
				Log.d("sukses", "" + unfollowMosque.getSuccess());
				favorit.setActivated(false);
				favoritesHelper.removeFavoriteId(Integer.parseInt(get_id_masjid),
						get_nama_masjid);
				tinyDB.remove("MasjidFavorit" + tinyDB.getString("masjid follow"));
				tinyDB.removeListInt("favorit",
						Integer.parseInt(get_id_masjid), getActivity());
				tinyDB.remove("masjid follow");
				tinyDB.putString(
						"masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt("favorit",
								getActivity())));
				tinyDB.putBoolean("unfollow", true);
				Log.d("masjid",
						tinyDB.getListInt("favorit", getActivity()).toString());
				Log.d("masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt(
								"favorit", getActivity())));
				if (list_feed.size() == 0) {
					if (http_handler != null) {
						http_handler.removeCallbacks(http_request);
					}
					progress.setVisibility(View.VISIBLE);
					get_data();
					Log.d("is_long", "" + is_long);
					http_handler.postDelayed(http_request, 40000);
				}
			} else {
				StaticVariable.showToast(getActivity(), unfollowMosque.getMessage());
				if (unfollowMosque.getMessage().equals("Invalid Token")) {
					tinyDB.remove("login");
					Intent i = new Intent(getActivity(), LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}
		}
	}

	/**
	 * Any result, including a failed null one, first sets is_long and removes the watchdog so it
	 * cannot also fire. Then the shared UI is restored and the result is passed on by the tipe of
	 * the last request started.
	 */
	@Override
	public void onFinish(Object object) {
		is_long = true;
		isFinishLoading = true;
		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
		pull_refresh.setEnabled(true);
		pull_refresh.setRefreshing(false);
		progress.setVisibility(View.GONE);
		switch (tipe) {
		case 1:
			feed(object);
			break;
		case 2:
			feedScroll(object);
			break;
		case 3:
			isFollowMasjid(object);
			break;
		case 4:
			follow(object);
			break;
		case 5:
			unfollow(object);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels every request and removes the pending watchdog so neither runs against views after
	 * the fragment is destroyed.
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
		if (httpRequest4 != null) {
			httpRequest4.cancelRequest();
		}
		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
	}



	/**
	 * Starts the analytics session with verbose logging; onStop ends it together with the timed
	 * event begun in flurryInit.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("BerandaMasjid");
		FlurryAgent.onEndSession(getActivity());
	}

    /**
     * An activated star means unfollow and an inactive star means follow. Cancelling the dialog
     * cancels only the matching request. The watchdog is removed before it is posted again so only
     * one stays pending.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == favorit.getId()) {
            if (favorit.isActivated()) {
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (httpRequest4 != null) {
                            httpRequest4.cancelRequest();
                        }
                    }
                });
                progressDialog.show();
                if (Network.isConnectingToInternet(getActivity())) {
                    delete_follow();
                    Log.d("is_long", "" + is_long);
                    http_handler.removeCallbacks(http_request);
                    http_handler.postDelayed(http_request, 40000);
                } else {
                    Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
                            Toast.LENGTH_LONG).show();
                    pull_refresh.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (httpRequest3 != null) {
                            httpRequest3.cancelRequest();
                        }
                    }
                });
                progressDialog.show();
                if (Network.isConnectingToInternet(getActivity())) {
                    post_follow();
                    Log.d("is_long", "" + is_long);
                    http_handler.removeCallbacks(http_request);
                    http_handler.postDelayed(http_request, 40000);
                } else {
                    Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
                            Toast.LENGTH_LONG).show();
                    pull_refresh.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }
        }else if(v.getId()==back_button.getId()){
            getActivity().finish();
        }
    }

    /**
     * Ignored while a request is in flight (isFinishLoading is false). Otherwise it hides the
     * footer and reloads the first page.
     */
    @Override
    public void onRefresh() {
        if (isFinishLoading) {
            pull_refresh.setRefreshing(true);
            lv.mImageView.setVisibility(View.GONE);
            lv.onLoadMoreComplete();
            if (Network.isConnectingToInternet(getActivity())) {
                get_data();
                Log.d("is_long", "" + is_long);
                http_handler.postDelayed(http_request, 40000);
            } else {
                Toast.makeText(getActivity(), "Tidak ada koneksi internet!",
                        Toast.LENGTH_LONG).show();
                pull_refresh.setEnabled(true);
                pull_refresh.setRefreshing(false);
                progress.setVisibility(View.GONE);
                if (adapter.getCount() < total && total != 0) {
                    lv.setLoadMore(true);
                    lv.mImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * page is incremented before the request. The offline branch leaves page unchanged and turns
     * load-more off, so only a refresh or a later feed result turns it back on.
     */
    @Override
    public void onLoadMore() {
        if (Network.isConnectingToInternet(getActivity())) {
            page++;
            Log.d("page", "" + page);
            get_data_scroll();
            Log.d("is_long", "" + is_long);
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
