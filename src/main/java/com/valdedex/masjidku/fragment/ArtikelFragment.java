/*
 * Shows a paged list of articles that a spinner switches between followed mosques and all mosques.
 * Choosing a spinner entry first shows any copy cached in TinyDB, then requests page one. Reaching
 * the end of the list requests the next page, counted by page for the followed feed and by halaman
 * for the all-mosques feed. Every request reports to onFinish, which uses is_finish to tell a
 * first-page load from a scroll load. A 40-second Runnable on http_handler acts as a timeout, and
 * it does nothing once onFinish has set is_long. isFinishLoading blocks pull-to-refresh while a
 * load is running.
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.ArtikelAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.article.Articles;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtikelFragment extends Fragment implements RequestListener,AdapterView.OnItemClickListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemSelectedListener,
        LoadMoreListView.OnLoadMoreListener{


    LoadMoreListView lv;
    Articles article;
    TinyDB tinyDB;
    ArtikelAdapter adapter;
    HttpRequest<Articles> httpRequest;

    Typeface typeface;
    TextView header_judul,no_follow;
    Spinner spinner;
    String masjid_dipilih,get_header;
    ImageView menu;
    MenuSampingActivity menuSampingFragActivity;
    ProgressBar progress;
    SwipeRefreshLayout pull_refresh;

    /**
     * Page counter for the followed feed. onLoadMore raises it before a scroll request, and a
     * failed or timed-out scroll lowers it again so a retry asks for the same page.
     */
    int page =1;
    /**
     * Page counter for the all-mosques feed, handled the same way as page.
     */
    int halaman = 1;
    /**
     * Item count reported by the server. It is compared with the list size to decide whether more
     * pages exist.
     */
    int total = 0;

    View load_more;
    Handler http_handler;
    /**
     * isFinishLoading is false while a request is out. is_finish marks a scroll (next-page)
     * request. is_artikel is true when "Semua Masjid" is selected. is_long tells the timeout
     * runnable that a response has arrived.
     */
    boolean isFinishLoading = true, is_finish = false,is_artikel = false,is_long = false,is_first = false;

    /**
     * Backing list shared with adapter. A page-one result clears and refills it, and a scroll
     * result appends to it.
     */
    ArrayList<Item> list_artikel = new ArrayList<>();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artikel,container, false);
        flurryInit();
        http_handler = new Handler();

        tinyDB = new TinyDB(getActivity());
        tinyDB.putBoolean("is_artikel",true);

        masjid_dipilih = tinyDB.getString("masjid follow");
        get_header = tinyDB.getString("header");


        lv = (LoadMoreListView)rootView.findViewById(android.R.id.list);
        spinner = (Spinner)rootView.findViewById(R.id.spinner);
        progress = (ProgressBar)rootView.findViewById(R.id.progress_artikel);
        pull_refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pull_refresh);
        header_judul = (TextView)rootView.findViewById(R.id.header_judul);
        no_follow = (TextView)rootView.findViewById(R.id.no_follow);
        menu = (ImageView)rootView.findViewById(R.id.menu);
        menuSampingFragActivity = (MenuSampingActivity) getActivity();

        menu.setOnClickListener(this);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);
        header_judul.setText(getResources().getString(R.string.menu_artikel));
        pull_refresh.setColorSchemeResources(R.color.button);
        // Refresh stays disabled until a load finishes. onFinish, the timeout or the offline
        // branches enable it again.
        pull_refresh.setEnabled(false);
        pull_refresh.setRefreshing(true);
        pull_refresh.setOnRefreshListener(this);

        adapter = new ArtikelAdapter(getActivity(),R.layout.item_admin_artikel,list_artikel,false);

        lv.setOnLoadMoreListener(this);
        lv.setOnItemClickListener(this);

        // The spinner gets its adapter before its listener. Android then reports the initial
        // selection to onItemSelected, which starts the first load.
        populateSpinner();
        spinner.setOnItemSelectedListener(this);

        // On first creation lv has no children and isFinishLoading starts true, so refresh is
        // enabled. A load still running leaves it disabled.
        if(lv.getChildCount() == 0 && isFinishLoading) {
            pull_refresh.setEnabled(true);
        }
        else {
            pull_refresh.setEnabled(false);
        }
        return rootView;
    }

    private void flurryInit() {
        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    /**
     * Logs a timed event named "Artikel_" plus params. onStop ends the two names passed here,
     * "Artikel_ArtikelDiikuti" and "Artikel_SemuaArtikel".
     */
    private void flurryParams(String params){
        // Sending event to Flurry
        HashMap<String, String> articlesParams = new HashMap<String, String>();
        articlesParams.put("Artikel",params);
        FlurryAgent.logEvent("Artikel_" + params, articlesParams, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list when the fragment returns and tells the host activity it is not on the
        // home screen.
        adapter.notifyDataSetChanged();
        menuSampingFragActivity.isHome = false;
        tinyDB.putBoolean("is_artikel",true);
    }

    /**
     * Starts a page-one load of the followed feed. The reset flags make onFinish replace the list
     * rather than append to it. Any earlier request is cancelled so its result cannot overwrite
     * this one.
     */
    private void get_data() {
        is_long = false;
        is_first = false;
        is_finish = false;
        isFinishLoading =  false;

        if(httpRequest != null)
            httpRequest.cancelRequest();


        // A stored header of "0" selects the public endpoint with its fixed mosque_ids list. Any
        // other header selects the followed-articles endpoint. The header is sent in both cases.
        if(!tinyDB.getString("header").equals("0")) {
            httpRequest = new HttpRequest<>("https://dashboard.app.example/v1/followedarticles", RequesMode.Get, this, new Articles());
            Log.d("sukses","private api");
        }
        else {
            httpRequest = new HttpRequest<>("https://www.app.example/v1/publicarticles?mosque_ids=11,38,42,43", RequesMode.Get, this, new Articles());
        }

        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    /**
     * Scroll load of the followed feed. is_finish = true makes onFinish append. The page value was
     * already raised by onLoadMore, so going from page 1 to 2 requests "?page=2".
     */
    private void get_data_scroll(){
        is_long = false;
        is_finish = true;
        isFinishLoading = false;


        if(!tinyDB.getString("header").equals("0")) {
            httpRequest = new HttpRequest<>("https://dashboard.app.example/v1/followedarticles?page="+page, RequesMode.Get, this, new Articles());
            Log.d("sukses","private api");
        }
        else {
            httpRequest = new HttpRequest<>("https://www.app.example/v1/publicarticles?mosque_ids=11,38,42,43&page="+page, RequesMode.Get, this, new Articles());
        }

        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    /**
     * Page-one load of the all-mosques feed. It uses the dashboard endpoint no matter what the
     * header is.
     */
    private void get_artikel(){
        is_long = false;
        is_first = false;
        is_finish = false;
        isFinishLoading =  false;

        if(httpRequest != null)
            httpRequest.cancelRequest();

        httpRequest = new HttpRequest<>("https://dashboard.app.example/v1/allarticles",RequesMode.Get,this, new Articles());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    /**
     * Scroll load of the all-mosques feed, using halaman as onLoadMore just set it.
     */
    private void get_artikel_scroll(){
        is_long = false;
        is_finish = true;
        isFinishLoading = false;
        httpRequest = new HttpRequest<>("https://dashboard.app.example/v1/allarticles?page="+halaman, RequesMode.Get, this, new Articles());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.execute(getActivity());
    }

    @Override
    public void onFinish(Object object) {
        // Setting is_long and removing the callback stop the 40-second timeout from also acting on
        // this request.
        is_long = true;
        http_handler.removeCallbacks(http_request);
        isFinishLoading =  true;

        progress.setVisibility(View.GONE);
        pull_refresh.setRefreshing(false);
        pull_refresh.setEnabled(true);


        // A null object means the request failed.
        if(object == null){
            StaticVariable.showToast(getActivity(), "Tidak dapat memuat artikel!");
            // For a failed scroll, the counter raised by onLoadMore is rolled back. The retry
            // image is shown so the same page can be requested again.
            if(is_finish){
                if(is_artikel){
                    halaman--;
                    Log.d("halaman kurang",halaman+"");
                } else {
                    page--;
                    Log.d("page kurang",page+"");
                }
                lv.mImageView.setVisibility(View.VISIBLE);
                lv.onLoadMoreComplete();
            } else {
                // For a failed page-one load, load-more is turned back on only when the adapter
                // holds exactly 10 items.
                if(adapter.getCount()==10){
                    lv.setLoadMore(true);
                    lv.mImageView.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            if(!is_finish) {
                article = (Articles) object;
                if (article.getSuccess()) {
                    list_artikel.clear();
                    list_artikel.addAll(article.getData().getItems());
                    adapter.notifyDataSetChanged();
                    // A fresh first page resets both counters, so the next scroll asks for page 2
                    // of either feed.
                    page = 1;
                    halaman = 1;
                    lv.setLoadMore(true);
                    total = article.getData().getTotal();
                    Log.d("list_artikel", list_artikel.size()+" - "+total);
                    // If the first page already holds every item, load-more is disabled. For
                    // example, 7 items with a total of 7 leaves no more to fetch.
                    if (list_artikel.size() == total) {
                        lv.setLoadMore(false);
                    }
                    if (list_artikel.size() == 0) {
                        no_follow.setVisibility(View.VISIBLE);
                    } else {
                        no_follow.setVisibility(View.GONE);
                    }

                    // The whole response is cached under a key for each feed. onItemSelected shows
                    // this cached copy next time before refreshing.
                    if(!is_artikel) {
                        tinyDB.putObject("article", article);
                    } else {
                        tinyDB.putObject("all_article", article);
                    }
                } else {
                    if (article.getData() == null) {
                        StaticVariable.showToast(getActivity(), article.getMessage());
                        // An "Invalid Token" message removes the stored login. LoginActivity then
                        // starts in a new, cleared task, so back cannot return here.
                        if(article.getMessage().equals("Invalid Token")){
                            tinyDB.remove("login");
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            } else {
                // A scroll response arrived, so is_finish is cleared and the load-more footer is
                // closed before the items are handled.
                is_finish = false;
                lv.onLoadMoreComplete();

                article = (Articles) object;
                if (article.getSuccess()) {
                    list_artikel.addAll(article.getData().getItems());
                    adapter.notifyDataSetChanged();


                    total = article.getData().getTotal();
                    // Load-more is turned on again only while fewer items than total are shown.
                    // For example, 20 of 25 keeps paging.
                    if(list_artikel.size() < total) {
                        lv.setLoadMore(true);
                    }

                } else {
                    // A rejected scroll page rolls its counter back, as a failed request does.
                    if(is_artikel){
                        halaman--;
                    } else {
                        page--;
                    }
                    if (article.getData() == null) {
                        StaticVariable.showToast(getActivity(), article.getMessage());
                        if(article.getMessage().equals("Invalid Token")){
                            tinyDB.remove("login");
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a cached response without changing the page counters or load-more. An empty list shows
     * the no_follow message.
     */
    private void getArtikel(Articles article){
        list_artikel.clear();
        list_artikel.addAll(article.getData().getItems());
        adapter.notifyDataSetChanged();

        total = article.getData().getTotal();
        if (list_artikel.size() == 0){
            no_follow.setVisibility(View.VISIBLE);
        }
        else{
            no_follow.setVisibility(View.GONE);
        }
    }

    /**
     * onItemSelected matches these label strings exactly, so changing a label means changing the
     * comparison there too.
     */
    public void populateSpinner() {
        List<String> lables = new ArrayList<>();
        lables.add("Masjid yang Diikuti");
        lables.add("Semua Masjid");
        // Drop down layout style - list view with radio button
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lables);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending timeout is removed so it cannot touch views after destruction.
        adapter.releaseMemory();
        // cancel any request
        if(httpRequest != null)
            httpRequest.cancelRequest();
        if(http_handler != null)
            http_handler.removeCallbacks(http_request);
    }

    /**
     * Timeout posted 40 s after a request starts. It acts only if is_long is still false, meaning
     * onFinish has not run. It then restores the UI, rolls back a scroll counter and cancels the
     * request.
     */
    private Runnable http_request = new Runnable() {
        @Override
        public void run() {
            Log.d("is long handler",is_long+"");
            if(!is_long){
                isFinishLoading = true;
                pull_refresh.setEnabled(true);
                StaticVariable.showToast(getActivity(),"Koneksi internet lambat!");
                pull_refresh.setRefreshing(false);
                progress.setVisibility(View.GONE);
                if(http_handler != null){
                    http_handler.removeCallbacks(http_request);
                }
                if(is_finish){
                    if(is_artikel){
                        halaman--;
                        Log.d("halaman kurang",halaman+"");
                    } else {
                        page--;
                        Log.d("page kurang",page+"");
                    }
                    lv.mImageView.setVisibility(View.VISIBLE);
                    lv.onLoadMoreComplete();
                }
                if(httpRequest != null){
                    httpRequest.cancelRequest();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Flurry session with verbose logging for this fragment's visible period.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("Artikel_ArtikelDiikuti");
        FlurryAgent.endTimedEvent("Artikel_SemuaArtikel");
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            tinyDB.putObject("DetailArtikel", list_artikel.get(position));
            Intent intent = new Intent(getActivity(), DetailArtikelActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("errorMessage", e.getMessage() + "");
        }
    }

    @Override
    public void onRefresh() {
        Log.d("isFinishLoading",isFinishLoading+"");
        if(isFinishLoading) {
            Log.d("isFinishLoadingLagi",isFinishLoading+"");
            pull_refresh.setRefreshing(true);

            lv.mImageView.setVisibility(View.GONE);
            lv.onLoadMoreComplete();

            if(Network.isConnectingToInternet(getActivity())) {
                if(!is_artikel){
                    get_data();
                    Log.d("is_long follow",is_long+"");
                } else {
                    get_artikel();
                    Log.d("is_long semua",is_long+"");
                }

                http_handler.postDelayed(http_request, 40000);
            } else {
                Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
                pull_refresh.setEnabled(true);
                pull_refresh.setRefreshing(false);
                progress.setVisibility(View.GONE);
                // When offline with items left on the server, paging is offered again. For
                // example, 10 shown of 30 turns load-more back on.
                if(adapter.getCount() < total && total != 0){
                    lv.setLoadMore(true);
                    lv.mImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == menu.getId()){
            menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
        }
    }

    /**
     * Used after a cached copy is shown. It starts the same page-one load as getData but posts no
     * timeout and shows no offline toast. The parameter shadows the field of the same name.
     */
    private void refreshData(boolean is_artikel) {//berdasarkan is_artikel
        if(Network.isConnectingToInternet(getActivity())) {
            progress.setVisibility(View.VISIBLE);

            if(is_artikel) {
                get_artikel();

            } else {
                get_data();
            }
        } else {
            progress.setVisibility(View.GONE);
            pull_refresh.setEnabled(true);
            pull_refresh.setRefreshing(false);

            if(adapter.getCount() < total && total != 0){
                lv.setLoadMore(true);
                lv.mImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used when no cached copy exists. It loads page one under the 40-second timeout, or shows an
     * offline toast.
     */
    private void getData(boolean is_artikel) {//berdasarkan is_artikel
        if(Network.isConnectingToInternet(getActivity())) {
            progress.setVisibility(View.VISIBLE);

            if(is_artikel) {
                get_artikel();

            } else {
                get_data();
            }

            http_handler.postDelayed(http_request,40000);
        } else {
            Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            pull_refresh.setEnabled(true);
            pull_refresh.setRefreshing(false);
            progress.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        lv.setLoadMore(false);
        pull_refresh.setEnabled(false);
        pull_refresh.setRefreshing(false);
        Log.d("isFinishLoading",isFinishLoading+"");

        if(spinner.getSelectedItem().toString().equals("Masjid yang Diikuti")){
            flurryParams("ArtikelDiikuti");
            Log.d("position",spinner.getSelectedItem().toString());
            is_artikel = false;
            lv.setAdapter(adapter);



            // With a cached copy, the list is filled at once and then refreshed in the background.
            // Without one, a visible load starts.
            if(tinyDB.getObject("article", Articles.class) != null) {
                article = tinyDB.getObject("article", Articles.class);

                getArtikel(article);

                refreshData(is_artikel);
            } else {
                getData(is_artikel);
            }
        }
        else if(spinner.getSelectedItem().equals("Semua Masjid")){
            flurryParams("SemuaArtikel");
            is_artikel = true;
            lv.setAdapter(adapter);

            Log.d("position",spinner.getSelectedItem().toString());

            if(tinyDB.getObject("all_article", Articles.class) != null) {
                article = tinyDB.getObject("all_article", Articles.class);

                getArtikel(article);

                refreshData(is_artikel);
            } else {
                getData(is_artikel);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onLoadMore() {
        if(Network.isConnectingToInternet(getActivity())) {
            if(is_artikel){
                halaman++;
                Log.d("halaman",halaman+"");
                get_artikel_scroll();
            } else {
                page++;
                Log.d("page",page+"");
                get_data_scroll();
            }

            Log.d("is_long",is_long+"");
            // Any earlier timeout is removed first, so only one is pending for the current
            // request.
            http_handler.removeCallbacks(http_request);
            http_handler.postDelayed(http_request, 40000);
        } else {
            // Offline, load-more is switched off and the retry image is shown. No counter was
            // changed.
            Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            lv.mImageView.setVisibility(View.VISIBLE);
            lv.onLoadMoreComplete();
            lv.setLoadMore(false);
        }
    }
}
