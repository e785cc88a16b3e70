/*
 * Shows a paged list of activity items from followed mosques, first from a TinyDB cache and then
 * from the network. getData fetches the first page and replaces the list, while getDataScroll
 * fetches page `page` and appends to it. Both answer through onFinish, which uses isFinish to tell
 * the two apart. Each request posts the response Runnable 40 seconds ahead as a timeout, which
 * onFinish removes. isFinishLoading makes pull-to-refresh and load-more wait until the previous
 * request has finished or timed out, and stored favourite ids mark items selected after every
 * change to the list.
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
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.KegiatanAndaAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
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

public class HomeTabKegiatanFragment extends Fragment implements RequestListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Holds the latest request so that getData, the timeout Runnable and onDestroy can cancel it.
     */
    HttpRequest<YourActivity> httpRequest;
    SwipeRefreshLayout layout;
    /**
     * Last parsed response, read from the cache or received from the network.
     */
    YourActivity feeds;
    ProgressBar progress;
    TinyDB tinyDB;
    KegiatanAndaAdapter adapter;
    LoadMoreListView listView;
    TextView textView;
    Handler handler;
    HomeFragment homeFragment;
    /**
     * Suffix for the cache key "Beranda" + params and for the Flurry event names; it must be set
     * before onCreateView, which reads it through flurryInit and getDataFromCache.
     */
    String params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = "Kegiatan";
    }

    private void flurryInit() {
        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();

        HashMap<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Beranda", params);
        // The final true makes this a timed event, which onStop ends under the same "Beranda_" +
        // params name.
        FlurryAgent.logEvent("Beranda_" + params, articleParams, true);
    }

    /**
     * Page number of the latest scroll request; it is reset to 1 after a successful first-page
     * load and stepped back after a failed or timed-out scroll load.
     */
    int page = 1;
    /**
     * Total item count reported by the server, compared with the list size to decide whether more
     * pages remain; 0 means no total is known yet.
     */
    int halaman = 0;
    /**
     * False while a request is pending; the timeout Runnable acts only while it is false, and
     * onFinish sets it to true.
     */
    boolean isLong = false;
    /**
     * True while the pending request is a scroll load, which picks the append branch in onFinish
     * and the page rollback in the timeout.
     */
    boolean isFinish = false;
    /**
     * True when no request is pending; it starts true so the first refresh or load-more is
     * allowed.
     */
    boolean isFinishLoading = true;

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab, container, false);
        flurryInit();

        handler = new Handler();
        tinyDB = new TinyDB(getActivity());
        homeFragment = ((HomeFragment) HomeTabKegiatanFragment.this.getParentFragment());
        textView = (TextView) view.findViewById(R.id.no_follow);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        listView = (LoadMoreListView) view.findViewById(android.R.id.list);
        layout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);
        layout.setColorSchemeResources(R.color.button);
        // Refresh stays disabled with its spinner shown until a load ends; every path that ends
        // loading enables it again.
        layout.setEnabled(false);
        layout.setRefreshing(true);
        layout.setOnRefreshListener(this);

        // list is an instance field, so its initializer has already run and it is non-null here
        // even though it is declared further down.
        adapter = new KegiatanAndaAdapter(getActivity(), getFragmentManager(), R.layout.item_kegiatan_baru, list, false);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        getDataFromCache();

        // When getDataFromCache started a request, isFinishLoading is false and refresh stays off
        // until onFinish or the timeout turns it on.
        if (listView.getChildCount() == 0 && isFinishLoading == true) {
            layout.setEnabled(true);
        } else {
            layout.setEnabled(false);
        }
        return view;
    }

    // Gives up on a request that has not answered within the timeout.
    private Runnable response = new Runnable() {

        @Override
        public void run() {
            Log.d("is_long_handler", isLong + "");
            // Makes the timeout act at most once per request and do nothing once onFinish has run.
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

                // A timed-out scroll load gives back the page that onLoadMore claimed, so if page
                // 3 times out, page returns to 2 and the next load-more asks for page 3 again.
                if (isFinish == true) {
                    --page;
                    Log.d("page kurang", page + "");
                    listView.mImageView.setVisibility(View.VISIBLE);
                    listView.onLoadMoreComplete();
                }

                if (httpRequest != null)
                    httpRequest.cancelRequest();
            }
        }
    };

    private void getDataFromCache() {

        Log.e("position", params);
        // The key for this fragment is "BerandaKegiatan".
        if (tinyDB.getObject("Beranda" + params, YourActivity.class) != null) {
            feeds = tinyDB.getObject("Beranda" + params, YourActivity.class);
            list.clear();
            list.addAll(feeds.getData().getItems());
            followedActivity();
            adapter.notifyDataSetChanged();

            // The total is restored from the cache so that the offline load-more check below has a
            // value to compare.
            halaman = feeds.getData().getTotal();

            if (list.size() == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            // When online, cached items stay visible while a fresh first page is fetched in the
            // background under the same 40 000 ms timeout.
            if (Network.isConnectingToInternet(getActivity())) {
                progress.setVisibility(View.VISIBLE);
                getData();
                handler.postDelayed(response, 40000);
            } else {
                progress.setVisibility(View.GONE);
                layout.setEnabled(true);
                layout.setRefreshing(false);

                // When offline, load-more is offered only if the cache holds fewer items than the
                // total, for example 10 of 25.
                if (adapter.getCount() < (halaman)) {
                    if (halaman != 0) {
                        listView.setLoadMore(true);
                        listView.mImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // With nothing cached, the first page is loaded straight from the network.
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
        // Selections are cleared before being marked again, because followedActivity only ever
        // sets them to true; an item removed from favourites elsewhere would otherwise stay
        // marked.
        for (int k = 0; k < list.size(); k++) {
            list.get(k).setSelected(false);
        }
        followedActivity();
        adapter.notifyDataSetChanged();
    }

    // Marks the items whose ids are stored as favourites.
    private void followedActivity() {
        // Compares every stored id with every item, so duplicate ids only mark the same item
        // twice.
        ArrayList<Integer> integers = tinyDB.getListInt("favorit_kegiatan", getActivity());
        for (int j = 0; j < integers.size(); j++) {
            for (int k = 0; k < list.size(); k++) {
                int a = integers.get(j);
                int b = list.get(k).getId();
                if (a == b) {
                    list.get(k).setSelected(true);
                }
            }
        }
    }

    ArrayList<Item> list = new ArrayList<Item>();

    /**
     * Loads the first page; it cancels any pending request first and clears isFinish so onFinish
     * takes the replace branch.
     */
    private void getData() {
        isLong = false;
        isFinish = false;
        isFinishLoading = false;
        if (httpRequest != null)
            httpRequest.cancelRequest();
        httpRequest = new HttpRequest<YourActivity>("https://dashboard.mosque-app.example/v1/activitiesbymosquesfollowed",
                RequesMode.Get, this, new YourActivity());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    /**
     * Loads page `page` with isFinish set, so onFinish appends the result instead of replacing the
     * list.
     */
    public void getDataScroll() {
        isLong = false;
        isFinish = true;
        isFinishLoading = false;
        httpRequest = new HttpRequest<YourActivity>(
                "https://dashboard.mosque-app.example/v1/activitiesbymosquesfollowed?page=" + page, RequesMode.Get, this,
                new YourActivity());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    @Override
    public void onFinish(Object object) {
        // Marking the request done and removing the callback stops the timeout from also reporting
        // a slow connection.
        isLong = true;
        isFinishLoading = true;
        handler.removeCallbacks(response);

        layout.setEnabled(true);
        layout.setRefreshing(false);
        progress.setVisibility(View.GONE);

        if (isFinish == false) {
            if (object == null) {
                StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
                // After a failed first-page load, load-more is shown again only when the adapter
                // holds exactly 10 items.
                if (adapter.getCount() == 10) {
                    listView.setLoadMore(true);
                    listView.mImageView.setVisibility(View.VISIBLE);
                }
            } else {
                feeds = (YourActivity) object;
                if (feeds.getSuccess() == true) {
                    // A successful first page replaces the whole list, is saved as the cache, and
                    // resets paging to page 1.
                    list.clear();
                    list.addAll(feeds.getData().getItems());
                    followedActivity();
                    adapter.notifyDataSetChanged();
                    tinyDB.putObject("Beranda" + params, feeds);
                    page = 1;
                    listView.setLoadMore(true);
                    halaman = feeds.getData().getTotal();

                    Log.d("is_long get_data", isLong + "");
                    Log.d("list_feed", list.size() + " - " + halaman);

                    // Load-more is turned off when the first page already holds every item, for
                    // example 8 received of a total of 8.
                    if (list.size() == halaman) {
                        listView.setLoadMore(false);
                    }

                    if (list.size() == 0) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    // A failure without data shows the server message; the message "Invalid Token"
                    // clears the stored login and opens LoginActivity.
                    if (feeds.getData() == null) {
                        StaticVariable.showToast(getActivity(), feeds.getMessage());
                        if (feeds.getMessage().equals("Invalid Token")) {
                            tinyDB.remove("login");
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK ends the current task, so Back cannot
                            // return to this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    }
                }
            }
        } else {
            // In the scroll branch the load-more footer is closed whatever the outcome.
            isFinish = false;
            listView.onLoadMoreComplete();
            if (object == null) {
                StaticVariable.showToast(getActivity(), "Tidak dapat memuat berita!");
                // A failed scroll load gives back its page number so the same page is requested on
                // the next attempt.
                --page;
                Log.d("page kurang", page + "");
                listView.mImageView.setVisibility(View.VISIBLE);
            } else {
                feeds = (YourActivity) object;
                Log.d("scroll success", "scroll " + feeds.getSuccess());
                if (feeds.getSuccess() == true) {
                    // Appended pages are not written to the cache, so the cache only ever holds
                    // the first page.
                    list.addAll(feeds.getData().getItems());
                    followedActivity();
                    adapter.notifyDataSetChanged();
                    Log.d("list_feed size ", list.size() + "");
                    Log.d("total item", halaman + "");

                    // Load-more stays available while items remain, for example 20 loaded of a
                    // total of 25.
                    if (list.size() < halaman) {
                        listView.setLoadMore(true);
                    }
                } else {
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
    }

    @Override
    public void onRefresh() {

        Log.d("isFinishLoading", isFinishLoading + "");
        // Pulls made while a request is pending are ignored.
        if (isFinishLoading == true) {
            layout.setRefreshing(true);
            listView.mImageView.setVisibility(View.GONE);
            listView.onLoadMoreComplete();
            if (Network.isConnectingToInternet(getActivity())) {
                getData();
                Log.d("is_long", isLong + "");
                handler.postDelayed(response, 40000);
            } else {
                Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();

                layout.setEnabled(true);
                layout.setRefreshing(false);
                progress.setVisibility(View.GONE);

                // Uses the same offline rule as getDataFromCache: offer more pages only when some
                // are known to remain.
                if (adapter.getCount() < halaman) {
                    if (halaman != 0) {
                        listView.setLoadMore(true);
                        listView.mImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            Log.d("pull to refresh", "pull to refresh");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling both the request and the timeout stops either of them from reaching views
        // after the fragment is destroyed.
        if (httpRequest != null)
            httpRequest.cancelRequest();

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
        // While another request is running, the footer is closed and no page is claimed.
        if (isFinishLoading == false) {
            listView.onLoadMoreComplete();
            return;
        }
        if (Network.isConnectingToInternet(getActivity())) {
            // The page is claimed before the request is sent; the failure paths in onFinish and in
            // the timeout decrement it again.
            ++page;
            Log.d("page", page + "");
            getDataScroll();
            Log.d("is_long", isLong + "");
            handler.postDelayed(response, 40000);
        } else {
            Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            listView.mImageView.setVisibility(View.VISIBLE);
            listView.onLoadMoreComplete();
            // When offline, further load-more is switched off until a refresh turns it back on.
            listView.setLoadMore(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The chosen item is stored in TinyDB under "DetailKegiatan" rather than added to the
            // Intent, and any exception, such as a position outside the list, is only logged.
            tinyDB.putObject("DetailKegiatan", list.get(position));

            Intent intent = new Intent(getActivity(), DetailKegiatanActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("errorMessage", e.getMessage() + "");
        }
    }

}
