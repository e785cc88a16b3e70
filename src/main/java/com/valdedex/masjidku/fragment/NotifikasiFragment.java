/*
 * Shows the signed-in user's notifications in a sticky-header list and pages through them from an
 * HTTP endpoint, with pull-to-refresh, a load-more footer and a 40-second timeout. onCreateView
 * builds the views and calls getDataFromCache, which shows any cached Feeds from TinyDB and then
 * requests the first page when online. Results come back through onFinish, which uses is_finish to
 * tell a first-page reload (get_data) from a next-page request (get_data_scroll). Shared flags
 * coordinate the callbacks: is_load_more blocks scroll paging, isFinishLoading gates
 * pull-to-refresh, and is_long tells the timeout runnable a response has arrived. A successful
 * first page also clears the launcher badge and the shown system notifications.
 */
package com.valdedex.masjidku.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.NotifikasiAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.feed.Feeds;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.pushnotification.GCMNotificationIntentService;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.stickyheader.StickyListHeadersListView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Listens to its own list, header, scroll, refresh and click events; one onClick serves both the
 * menu button and the retry icon.
 */
@SuppressLint("InflateParams")
public class NotifikasiFragment extends Fragment implements RequestListener, StickyListHeadersListView.OnHeaderClickListener, 
StickyListHeadersListView.OnStickyHeaderOffsetChangedListener , StickyListHeadersListView.OnStickyHeaderChangedListener, View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
	
	StickyListHeadersListView lv;
	NotifikasiAdapter adapter;
	
	TinyDB tinyDB;
	
	ImageView imageView, menu, back_button;
	Typeface typeface;
	TextView header_judul;
	
	LinearLayout no_follow;
	
	String get_id, get_judul, get_isi, get_tanggal_ditulis, get_penulis, get_gambar, get_header;
	
	View load_more;
	ProgressBar progressBar;
	
	/**
	 * is_load_more true stops onScroll from requesting another page; is_finish true marks the
	 * running request as a next-page load; is_long true means a response arrived before the
	 * timeout; is_first marks that onScroll has run once; isFinishLoading false blocks
	 * pull-to-refresh.
	 */
	boolean is_load_more = false, is_finish = false,  is_long = false,  is_first = false, is_all = false, isFinishLoading = true;
	/**
	 * page is the last page number requested; total is the server's full item count, compared with
	 * list_feed.size() to decide whether more pages remain.
	 */
	int page = 1, halaman = 1, total = 0;
	String masjid_dipilih;
	
	SwipeRefreshLayout pull_refresh;
	LinearLayout progress;
	
	HttpRequest<Feeds> httpRequest;
	Feeds feeds, feeds_baru;
	/**
	 * list_feed is the adapter's backing list and only grows or is cleared; list_feed_baru is
	 * re-pointed at each fetched page's items.
	 */
	ArrayList<Item> list_feed = new ArrayList<>(), list_feed_baru = new ArrayList<>();
	
	Handler http_handler;
	NotificationManager notificationManager;
	
	MenuSampingActivity menuSampingFragActivity;
	
	private void flurryInit() {
	
		// Starts analytics and opens the timed event "Pemberitahuan" that onStop ends.
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");		
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Pemberitahuan", true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		final View rootView = inflater.inflate(R.layout.fragment_notifikasi, container, false);
		flurryInit();
		
		tinyDB = new TinyDB(getActivity());
		http_handler = new Handler();
		
		lv = (StickyListHeadersListView) rootView.findViewById(android.R.id.list);
		progress = (LinearLayout)rootView.findViewById(R.id.progress_artikel);
		pull_refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pull_refresh);
		header_judul = (TextView)rootView.findViewById(R.id.header_judul);
		no_follow = (LinearLayout)rootView.findViewById(R.id.no_follow);
		menu = (ImageView)rootView.findViewById(R.id.menu);
		// The host activity must be a MenuSampingActivity, or this cast throws ClassCastException.
		menuSampingFragActivity = (MenuSampingActivity)getActivity();
		MenuSampingActivity.reset(getActivity());
		menu.setOnClickListener(this);
		
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);
		
		pull_refresh.setColorSchemeResources(R.color.button);
		// Pull-to-refresh stays disabled while the first load runs; onFinish and the timeout
		// enable it again.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);
		
		// The adapter wraps list_feed itself, so filling that list and calling
		// notifyDataSetChanged updates the screen.
		adapter = new NotifikasiAdapter(getActivity(), R.layout.item_notifikasi, list_feed);
		
		lv.setOnHeaderClickListener(this);
		lv.setOnStickyHeaderChangedListener(this);
		lv.setOnStickyHeaderOffsetChangedListener(this);
		lv.setDrawingListUnderStickyHeader(true);
		lv.setAreHeadersSticky(true);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		
		LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        load_more = linflater.inflate(R.layout.footer_load_more, null, false);
        lv.addFooterView(load_more);
        
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        imageView = (ImageView)rootView.findViewById(R.id.refresh);
        progressBar.setVisibility(View.GONE);
		
        tinyDB.remove("posisi");
		// Records this screen as the current position in shared storage.
		tinyDB.putString("posisi", "notifikasi");
		tinyDB.putBoolean("is_artikel", true);
		
		masjid_dipilih = tinyDB.getString("masjid follow");
		
		get_header = tinyDB.getString("header");
		
		getDataFromCache();
		
		return rootView;
		
	}
	
	/**
	 * Cached data is shown at once so the list is not empty while the network request runs; with
	 * no cache and no connection, only a toast is shown.
	 */
	private void getDataFromCache() {
		
		if(tinyDB.getObject("get_notification", Feeds.class) != null){
			
			feeds = tinyDB.getObject("get_notification", Feeds.class);
			
			list_feed.clear();
			list_feed_baru.clear();
			
			// The clear above empties the old page list before the reference is swapped for the
			// cached items.
			list_feed_baru = feeds.getData().getItems();
			
			for (int i=0; i<list_feed_baru.size(); i++) {
				
				list_feed.add(list_feed_baru.get(i));
				
			}
			
			adapter.notifyDataSetChanged();
			
			total = feeds.getData().getTotal();
			
			page = 1;
			is_load_more = false;
			
			Log.d("list_feed cache", list_feed.size() + " - " + total);
		
			// The footer spinner shows only while more remain; for example, 10 cached of total 25
			// keeps it visible with is_load_more false, so reaching the end loads page 2.
			progressBar.setVisibility(View.VISIBLE);
			
			if(list_feed.size() == total){
				progressBar.setVisibility(View.GONE);
				is_load_more = true;
			}
			
			if(list_feed.size() == 0){
				no_follow.setVisibility(View.VISIBLE);
			}else{
				no_follow.setVisibility(View.GONE);
			}
			
			pull_refresh.setRefreshing(false);
			progress.setVisibility(View.GONE);
			
			if(Network.isConnectingToInternet(getActivity())){
				
				progress.setVisibility(View.VISIBLE);
				
				get_data();
				Log.d("posisi", "disini");
			}else{
				
				progress.setVisibility(View.GONE);
				
			}
			
		}else{
			
			if(Network.isConnectingToInternet(getActivity())){
				
				Log.d("ambil data", "ambil data");
				
				progress.setVisibility(View.VISIBLE);
				get_data();
				Log.d("posisi", "disini");
				
				Log.d("is_long",is_long+"");
				// Arms the timeout; if onFinish has not removed it within 40000 ms, http_request
				// cancels the request.
				http_handler.postDelayed(http_request, 40000);
				
			}else{
				
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				
			}
			
		}
		
	}
	
	/**
	 * Reloads page one. is_finish false routes the reply to the first-page branch of onFinish, and
	 * is_load_more true blocks scroll paging until that reply arrives. Any earlier request is
	 * cancelled first.
	 */
	private void get_data() {
		
		is_long = false;
		is_finish = false;
		is_first = false;
		is_load_more = true;
		isFinishLoading = false;
		
		if(httpRequest != null){
			
			httpRequest.cancelRequest();
			
		}
		
		httpRequest = new HttpRequest<Feeds>("https://dashboard.mosque-app.example/v2/notifications", RequesMode.Get, this, new Feeds());
		Log.d("sukses","private api");
		
		// The auth header saved in TinyDB under "header" goes with each request.
		httpRequest.setHeader(tinyDB.getString("header"));
		
		httpRequest.execute(getActivity());
		
	}
	
	/**
	 * Requests the page held in the page field. is_finish true routes the reply to the append
	 * branch of onFinish.
	 */
	private void get_data_scroll() {
		
		is_long = false;
		is_finish = true;
		isFinishLoading = false;
		
		httpRequest = new HttpRequest<Feeds>("https://dashboard.mosque-app.example/v2/notifications?page="+page, RequesMode.Get, this, new Feeds());
		Log.d("sukses","private api");
		
		httpRequest.setHeader(tinyDB.getString("header"));
		
		httpRequest.execute(getActivity());
		
	}
	
	// Timeout: gives up on the request if no response has arrived in time
	private Runnable http_request = new Runnable() {
		
		@Override
		public void run() {
			
			Log.d("is long handler", is_long+"");
			// Runs only if no response has set is_long, restoring the idle UI and cancelling the
			// request.
			if(!is_long){
				
				isFinishLoading = true;
				pull_refresh.setEnabled(true);
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				if(http_handler != null){
					
					http_handler.removeCallbacks(http_request);
					
				}
				
				// For a timed-out first page, paging reopens only if items remain (10 of 25 gives
				// is_load_more false). For a page request, the retry icon appears and is_load_more
				// stays true, so scrolling alone does not retry.
				if(!is_finish) is_load_more = (list_feed.size() == total);
				if(is_finish){
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(NotifikasiFragment.this);
				}
				
				if(httpRequest != null){
					
					httpRequest.cancelRequest();
					
				}
				
			}
			
		}
	};

	@Override
	public void onFinish(Object object) {

		isFinishLoading = true;
		pull_refresh.setEnabled(true);
		// The response arrived, so the pending timeout is dropped.
		http_handler.removeCallbacks(http_request);
		
		if(is_finish == false){

			is_long = true;
			
			// A null object is treated as a failed request.
			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat pemberitahuan!");
				progressBar.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
				is_load_more = (list_feed.size() == total);
			}else{
				
				progressBar.setVisibility(View.VISIBLE);
				
				feeds = (Feeds)object;
				
				// Status True
				if(feeds.getSuccess()){

					// The whole successful first-page response is cached for the next
					// getDataFromCache.
					tinyDB.putObject("get_notification", feeds);	// Save notifications
					
					list_feed.clear();
					list_feed_baru.clear();
					
					list_feed_baru = feeds.getData().getItems();
					
					// runOnUiThread runs the copy at once when already on the UI thread, and
					// otherwise queues it.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							for (int i=0; i<list_feed_baru.size(); i++) {
								
								list_feed.add(list_feed_baru.get(i));
								
							}
							adapter.notifyDataSetChanged();
							
						}
					});
					
					Log.d("testing", list_feed.toString());
					
					total = feeds.getData().getTotal();
					
					// The list now holds only page one, so page goes back to 1 and the next scroll
					// asks for page 2.
					page = 1;
					is_load_more = false;
					
					Log.d("list_feed", list_feed.size() + " - " + total);
					
					pull_refresh.setRefreshing(false);
					progress.setVisibility(View.GONE);
					
					if(list_feed.size() == total){
						progressBar.setVisibility(View.GONE);
						is_load_more = true;
					}
					
					if(list_feed.size() == 0){
						no_follow.setVisibility(View.VISIBLE);
					}else{
						no_follow.setVisibility(View.GONE);
					}
					
					// Badge Clear
					try {
						// Clears the launcher badge; a failure is only logged.
						ShortcutBadger.setBadge(getActivity(), 0);
					} catch (ShortcutBadgeException e) {
						e.printStackTrace();
						Log.d("error message", e.getMessage()+"");
					}

					// The push service's counter and message list are reset and all shown
					// notifications are cancelled, so new pushes start from zero.
					tinyDB.remove("badge_count");

					GCMNotificationIntentService.count = 0;
					GCMNotificationIntentService.messages = new ArrayList<>();
					notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					
				}else{
					
					progressBar.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					pull_refresh.setRefreshing(false);
					
					// A failure without data shows the server message; "Invalid Token" removes the
					// login entry and opens LoginActivity in a fresh task.
					if(feeds.getData() == null)
					{
						StaticVariable.showToast(getActivity(), feeds.getMessage());
						
						// Token Expired
						if(feeds.getMessage().equals("Invalid Token")){

							tinyDB.remove("login");
							
							Intent i = new Intent(getActivity(), LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}
						
					}
					
				}
				
			}

		}else{

			is_long = true;
			// Resetting is_finish makes the next reply count as a first page unless
			// get_data_scroll sets it again.
			is_finish = false;
			
			if (object == null) {
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat pemberitahuan!");
				progressBar.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				pull_refresh.setRefreshing(false);
				is_long = true;
				// The retry icon lets onClick request the same page again.
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(NotifikasiFragment.this);
				
				return;
			}
			
			feeds_baru = (Feeds)object;
			
			if(feeds_baru.getSuccess()){
				
				list_feed_baru.clear();
				
				// Appends the page; existing items are kept.
				list_feed_baru = feeds_baru.getData().getItems();
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						for (int i=0; i<list_feed_baru.size(); i++) {
							
							list_feed.add(list_feed_baru.get(i));
							
						}
						adapter.notifyDataSetChanged();
						
					}
				});
				
				Log.d("list scroll", "scroll");
				Log.d("list_feed_baru", list_feed_baru.size() +" - "+list_feed_baru.toString());
				
				Log.d("list_feed size ", list_feed.size()+"");
				
				progressBar.setVisibility(View.GONE);
				// With items still missing, paging reopens and the spinner stays; for example,
				// with total 25, 20 loaded reopens it and 25 loaded leaves it hidden with
				// is_load_more true.
				if(list_feed.size() < total){
					is_load_more = false;
					progressBar.setVisibility(View.VISIBLE);
				}
				
				progress.setVisibility(View.GONE);
				
			}else{
				
				// On a failed page the retry icon appears and is_load_more stays true until a
				// retry succeeds.
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(NotifikasiFragment.this);
				
				if(feeds_baru.getData() == null)
				{
					StaticVariable.showToast(getActivity(), feeds_baru.getMessage());
					
					// Token Expired
					if(feeds_baru.getMessage().equals("Invalid Token")){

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
	public void onDestroy() {
		
		super.onDestroy();
		
		// The pending request and timeout are stopped so neither runs against a destroyed
		// fragment.
		adapter.releaseMemory();
		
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
		
		// Starts the analytics session with verbose logging on.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");	        
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
		
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		FlurryAgent.endTimedEvent("Pemberitahuan");
        // Ends the event started in flurryInit and the session started in onStart.
        FlurryAgent.onEndSession(getActivity());
		
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, String headerId) {
		
		header.setAlpha(1.0f);
		
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		
		// Alpha falls as the header is pushed: offset 50 on a header 100 high gives 0.5.
		header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
		
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, String headerId, boolean currentlySticky) {
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Clears the section flags and tells the host this screen is not home.
		tinyDB.putBoolean("is_artikel", false);
		tinyDB.putBoolean("is_kegiatan", false);
		tinyDB.putBoolean("is_donasi", false);
		
		menuSampingFragActivity.isHome = false;
		
	}

	@Override
	public void onClick(View v) {
		
		// Retry keeps page unchanged, so the page that failed is requested again, with a new
		// timeout.
		if(v.getId() == imageView.getId()){
			if(Network.isConnectingToInternet(getActivity())){
				
				imageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				get_data_scroll();
				Log.d("is_long",is_long+"");
				http_handler.postDelayed(http_request, 40000);
				
			}else{
				
				StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
				
			}
		}else if(v.getId() == menu.getId()){
			
			// The menu button opens the host's side drawer.
			menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
			
		}
		
	}

	@Override
	public void onRefresh() {
		
		// Ignored while a request is still running, so reloads do not overlap.
		if(isFinishLoading){
			pull_refresh.setRefreshing(true);
			
			if(Network.isConnectingToInternet(getActivity())){
				
				get_data();
				Log.d("is_long follow",is_long+"");
				http_handler.postDelayed(http_request, 40000);
				
			}else{
				
				Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				pull_refresh.setRefreshing(false);
				progress.setVisibility(View.GONE);
				
			}
			
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Pull-to-refresh works only at the top of the list and when no load is running.
		if (firstVisibleItem == 0 && isFinishLoading) {
			
			pull_refresh.setEnabled(true);
			
		}else{
			
			pull_refresh.setEnabled(false);
			
		}
		
		int lastInScreen = 0;
		
		// The first callback counts one item fewer. After that, firstVisibleItem 5 with 6 visible
		// gives 11, which equals a totalItemCount of 11 (the footer counts too), so the end is
		// reached.
		if(!is_first){
			
			lastInScreen = firstVisibleItem + (visibleItemCount-1);
			is_first = true;
			
		}else{
			
			lastInScreen = firstVisibleItem + visibleItemCount;
			
		}
		
		if((lastInScreen == totalItemCount) && !(is_load_more)){
		
			// Skips the case where the list has nothing in it.
			if(lastInScreen != 0){
				
				// If the "is_detail_artikel" flag is set, page is reset to 1 and the flag removed,
				// so the increment below asks for page 2.
				if(tinyDB.getBoolean("is_detail_artikel")){
					
					page = 1;
					tinyDB.remove("is_detail_artikel");
					
				}
				
				Log.d("last in screen", lastInScreen+"");
				Log.d("first visible", firstVisibleItem+"");
				Log.d("visible item", visibleItemCount+"");
				
				page = page+1;
				
				Log.d("page",page+"");
				
				if(Network.isConnectingToInternet(getActivity())){
					
					get_data_scroll();
					Log.d("is_long",is_long+"");
					http_handler.postDelayed(http_request, 40000);
					
				}else{
					
					Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
					
					progressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setOnClickListener(this);
					
				}
				
				// Set in both branches so further scroll events do not start another request until
				// onFinish reopens paging.
				is_load_more = true;
				Log.d("load more", is_load_more+"");
				Log.d("list_feed scroll", list_feed.size() + " - " + total);
			}
			
		}
		
	}

}
