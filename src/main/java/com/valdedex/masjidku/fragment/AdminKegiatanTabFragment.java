/*
 * Shows one mosque's list of activities for an admin, either upcoming or past depending on the tab
 * position passed to newInstance, with pull-to-refresh and paged loading. onCreate picks the
 * endpoint and a key string, and onCreateView first shows any cached copy from TinyDB and then
 * requests page 1. Each request sends the mosque id and the current page number; onFinish replaces
 * or appends items, while onFinish and onFailed both roll the page counter back when a request
 * does not succeed. The fields page, refreshPage, total and isFinishLoading are shared state
 * between the request, refresh, load-more and failure paths.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.KegiatanAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.activity.Item;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class AdminKegiatanTabFragment extends Fragment implements RequestListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, OnFailedListener {

    /**
     * Used as the argument key for the tab position, not as a log tag.
     */
    private static String TAG = "position";
    private static String BUNDLE = "bundle";
    /**
     * Number of the last page requested; it starts at 1 and load-more increments it before the
     * request is sent.
     */
    int page = 1;
    // halaman yang sudah dimuat sebelum pull to refresh
    int refreshPage = 0;
    String url;
    /**
     * Total item count reported by the server; load-more stays enabled while the adapter holds
     * fewer items than this.
     */
    int total = 0;
    /**
     * False while a request is in flight, so onRefresh ignores a pull until the current request
     * finishes or fails.
     */
    boolean isFinishLoading = true;
    ConnectionHelper<Activities> connectionHelper;
    Activities activities;
    ArrayList<Item> arrayList = new ArrayList<Item>();
    TinyDB tinyDB;
    LoadMoreListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    KegiatanAdapter adapter;
    ProgressBar progressBar;
    /**
     * Serves both as the analytics event name and as the prefix of the TinyDB cache key, so the
     * two tabs cache separately.
     */
    String params;
    MenuSampingActivity menuSampingActivity;
    public int getPosition;
    Bundle bundle;
    TextView textView;
    int getIdMasjid;
    String getNamaMasjid;

    public AdminKegiatanTabFragment() {
    }


    /**
     * The given bundle must contain "id masjid" and "nama_masjid", because onCreate reads both
     * from it without checking.
     */
    public static AdminKegiatanTabFragment newInstance(int position, Bundle bundle) {
        AdminKegiatanTabFragment fragment = new AdminKegiatanTabFragment();
        Bundle args = new Bundle();
        args.putInt(TAG, position);
        args.putBundle(BUNDLE, bundle);
        fragment.setArguments(args);
        return fragment;
    }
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
        // Closes the timed event that onCreateView starts under the same name.
        FlurryAgent.endTimedEvent(params);
        FlurryAgent.onEndSession(getActivity());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle =  getArguments().getBundle(BUNDLE);
        getIdMasjid = bundle.getInt("id masjid");
        getNamaMasjid = bundle.getString("nama_masjid");
        getPosition = getArguments().getInt(TAG);

        setUrl();
    }

    public void setUrl() {

        // Position 0 selects the upcoming-activities endpoint; any other position selects past
        // activities. The mosque id and page are appended later in request().
        if (getPosition==0){
            url= "https://dashboard.mosque-app.example/v1/listupcomingactivities?queryCriteria=mosque_id&query=";
            params= "AdminKegiatanUpcoming";
        }else{
            url= "https://dashboard.mosque-app.example/v1/listpastactivities?queryCriteria=mosque_id&query=";
            params= "AdminKegiatanPast";

        }
    }

    /**
     * Builds the empty-list message and avoids doubling the word: "Al-Ikhlas" gives "Tidak ada
     * kegiatan di Masjid Al-Ikhlas", while "Masjid Raya" gives "Tidak ada kegiatan di Masjid
     * Raya". It runs before the list loads, so the text is ready whenever onFinish shows it.
     */
    private void setMosqueName(String namaMasjid){
        String string;
        if (!namaMasjid.contains("Masjid")){
            string="Tidak ada kegiatan di Masjid ";
            string+=namaMasjid;
            textView.setText(string);
        }else{
            string="Tidak ada kegiatan di ";
            string+=namaMasjid;
            textView.setText(string);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kegiatan_terlaksana, container, false);

        FlurryAgent.init(getActivity(), "FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent(params, true);

        tinyDB = new TinyDB(getActivity());
        tinyDB.putBoolean("is_kegiatan",true);
        menuSampingActivity = (MenuSampingActivity) getActivity();

        textView= (TextView) view.findViewById(R.id.no_follow);
        listView = (LoadMoreListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_kegiatan);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);

        setMosqueName(getNamaMasjid);
        swipeRefreshLayout.setColorSchemeResources(R.color.button);
        swipeRefreshLayout.setEnabled(false);
        // The spinner stays on until onFinish or onFailed turns it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new KegiatanAdapter(getActivity(), getFragmentManager(), R.layout.item_kegiatan_baru, arrayList, true);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);

        // The list is still empty at this point, so this normally enables the swipe, but the
        // getData call below runs request(), which disables it again until the response arrives.
        if (listView.getChildCount() == 0 && isFinishLoading) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        getData(getIdMasjid);


        return view;
    }

    public void getData(int getIdMasjid) {


        // The cache key is params plus the mosque id, for example "AdminKegiatanUpcoming12" for
        // mosque 12. Cached items are shown at once, and the network request still runs and
        // overwrites them.
        if (tinyDB.getObject(params +getIdMasjid, Activities.class )!= null) {
            activities = tinyDB.getObject(params +getIdMasjid, Activities.class );
            arrayList.clear();
            arrayList.addAll(activities.getData().getItems());
            total = activities.getData().getTotal();
            adapter.notifyDataSetChanged();

        }
        progressBar.setVisibility(View.VISIBLE);
        request();

    }

    private void refreshData() {
        if (Network.isConnectingToInternet(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            request();
        } else {

            Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("getPosition",getPosition+"");

        menuSampingActivity.isHome=false;
        tinyDB.putBoolean("is_kegiatan",true);


        // Another screen sets this flag after an edit. Both tabs reload when they see it, but only
        // the tab at position 1 clears it, so the tab at position 0 reloads only if it resumes
        // while the flag is still set.
        if (tinyDB.getBoolean("isEditKegiatan")) {
            if (getPosition ==1){
                tinyDB.remove("isEditKegiatan");
            }
            setUrl();
            // The current page count is kept so that it can be restored if this reload from page 1
            // fails.
            refreshPage = page;
            page = 1;
            progressBar.setVisibility(View.VISIBLE);
            request();
        }

    }

    private void request() {
        isFinishLoading = false;
        swipeRefreshLayout.setEnabled(false);

        // For mosque 12 on page 3, the query ends in "query=12&page=3". A new helper is created
        // for each call, and onDestroy cancels only the most recent one.
        connectionHelper = new ConnectionHelper<>(getActivity(), url + getIdMasjid + "&page=" + page, RequesMode.Get, AdminKegiatanTabFragment.this, new Activities());
        connectionHelper.setFailedListener(AdminKegiatanTabFragment.this);
        connectionHelper.execute();
    }

    @Override
    public void onFinish(Object object) {

        isFinishLoading = true;
        // The saved page count is read and cleared before any branch, so each refresh can restore
        // it at most once.
        int lastPage = refreshPage;
        refreshPage = 0;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        if (page > 1) {
            listView.onLoadMoreComplete();
            listView.setLoadMore(true);
            listView.mImageView.setVisibility(View.VISIBLE);
        }

        activities = (Activities) object;

        if (activities.getSuccess()) {
            // Page 1 replaces the list and is the only page written to the cache, so the cache
            // never holds appended pages.
            if (page == 1) {
                arrayList.clear();
                arrayList.addAll(activities.getData().getItems());
                tinyDB.putObject(params + getIdMasjid, activities);
                adapter.notifyDataSetChanged();
            } else {
                arrayList.addAll(activities.getData().getItems());
                adapter.notifyDataSetChanged();
            }

            total = activities.getData().getTotal();
            Log.d("totalItem", total + ";" + adapter.getCount());
            // For example, 20 items loaded with a total of 25 keeps load-more on; 25 of 25 turns
            // it off and hides the load-more image.
            if (adapter.getCount() < total) {
                listView.setLoadMore(true);
            } else {
                listView.setLoadMore(false);
                listView.mImageView.setVisibility(View.GONE);
            }
            if (arrayList.size()==0){
                textView.setVisibility(View.VISIBLE);
            }else{
                textView.setVisibility(View.GONE);
            }
        } else {
            StaticVariable.showToast(getActivity(), activities.getMessage());
            // The failed page is not counted, so the next load-more asks for the same page again.
            // A failed refresh restores the earlier page count, which matches the items still in
            // the list.
            if (page > 1) {
                page--;
            } else if (lastPage > 1) {
                page = lastPage;
            }
        }
    }

    @Override
    public void onRefresh() {

        if (isFinishLoading) {
            Log.d("isFinishLoadingLagi", "" + isFinishLoading);
            swipeRefreshLayout.setRefreshing(true);
            listView.mImageView.setVisibility(View.GONE);
            listView.onLoadMoreComplete();
            // The loaded page count is kept so that onFinish or onFailed can restore it if this
            // refresh fails.
            refreshPage = page;
            page = 1;
            request();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; onFinish and onFailed lower it again when
        // the request does not succeed.
        page++;
        Log.d("page", page + "");
        request();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The selected item is passed to the detail screen through TinyDB under
            // "DetailKegiatan" rather than as an intent extra. Any exception, including an
            // out-of-range position, is only logged.
            tinyDB.putObject("DetailKegiatan",arrayList.get(position));
            Intent intent = new Intent(getActivity(), DetailKegiatanActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("errorMessage", e.getMessage() + "");
        }
    }

    @Override
    public void onFailed(int statusCode) {
        isFinishLoading = true;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        // The toast is shown only when the failure reports status 200.
        if (statusCode == 200) {
            StaticVariable.showToast(getActivity(), "Tidak dapat memuat kegiatan!");
        }

        // The rollback is the same as in onFinish. It also completes the load-more footer, so the
        // list can trigger another load-more attempt.
        if (page > 1) {
            page--;
            listView.onLoadMoreComplete();
        } else if (refreshPage > 1) {
            page = refreshPage;
        }
        refreshPage = 0;
        // The load-more image is shown again only when the server reported a nonzero total and not
        // all items are loaded.
        if (adapter.getCount() < total && total != 0) {
            listView.mImageView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connectionHelper is still null if no request was ever made.
        if (connectionHelper != null) {
            connectionHelper.cancelRequest();
        }
    }
}
