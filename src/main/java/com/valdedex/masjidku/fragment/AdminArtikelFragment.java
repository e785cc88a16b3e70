/*
 * Lists the articles of a chosen mosque, with pull-to-refresh, paged loading, an add button and a
 * popup to switch mosque. onCreateView picks the first mosque from PopupHelper and calls getData,
 * which shows the TinyDB-cached first page at once and then requests the current page through
 * ConnectionHelper. onFinish and onFailed handle the outcome. page counts the pages loaded, and
 * refreshPage remembers that count during a reload so a failure can restore it. isFinishLoading is
 * false while a request is running and gates pull-to-refresh.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.InsertEditArtikelActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.ArtikelAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.floatingbutton.FloatingActionButton;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.article.Articles;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.model.checkadmin.Mosque;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.popupwindow.PopupHelper;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class AdminArtikelFragment extends Fragment implements RequestListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, PopupHelper.OnActionItemClickListener, OnFailedListener
{
    LoadMoreListView listView;
    TinyDB tinyDB;
    ProgressBar progressBar;
    TextView textView, judul, masjid;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView menu, select;
    FloatingActionButton add;
    MenuSampingActivity menuSampingActivity;
    ArtikelAdapter adapter;
    int idMasjid;
    /**
     * Number of pages loaded, and the page the next request asks for; onLoadMore raises it before
     * requesting and failures lower it again.
     */
    int page = 1;
    // halaman yang sudah dimuat sebelum pull to refresh
    int refreshPage = 0;
    String namaMasjid;
    /**
     * Item count reported by the server, compared with the adapter's count to decide whether more
     * pages exist.
     */
    int total = 0;
    Articles articles;
    Typeface typeface;
    PopupHelper popupHelper;
    ArrayList<Item> arrayList = new ArrayList<>();
    ArrayList<Mosque> mosques = new ArrayList<>();
    ConnectionHelper<Articles> connectionHelper;
    /**
     * True when no request is running; request clears it and onFinish and onFailed set it again.
     */
    boolean isFinishLoading = true;

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.endTimedEvent("AdminArtikel");
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_admin_artikel, container, false);
        FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("AdminArtikel", true);
        tinyDB = new TinyDB(getActivity());
        popupHelper = new PopupHelper(getActivity());
        tinyDB.putBoolean("is_artikel", true);
        menuSampingActivity = (MenuSampingActivity) getActivity();
        listView = (LoadMoreListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_artikel);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh);
        judul = (TextView) view.findViewById(R.id.judul);
        textView = (TextView) view.findViewById(R.id.no_follow);
        menu = (ImageView) view.findViewById(R.id.menu);
        select = (ImageView) view.findViewById(R.id.select);
        masjid = (TextView) view.findViewById(R.id.nama_masjid);
        add = (FloatingActionButton) view.findViewById(R.id.add);

        mosques = popupHelper.getMasjid();
        // Assumes PopupHelper returns at least one mosque; the first one is the initial selection.
        idMasjid = mosques.get(0).getId();
        namaMasjid = mosques.get(0).getName();
        setMosqueName(namaMasjid);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
        judul.setTypeface(typeface);
        judul.setText(getResources().getString(R.string.menu_artikel));
        masjid.setText(namaMasjid);

        swipeRefreshLayout.setColorSchemeResources(R.color.button);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ArtikelAdapter(getActivity(), R.layout.item_admin_artikel, arrayList, true);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        popupHelper.setOnActionItemClickListener(this);

        add.setIcon(R.drawable.plus);
        add.setOnClickListener(this);
        menu.setOnClickListener(this);
        select.setOnClickListener(this);

        // On the first pass the list is empty and nothing is loading, so refresh is enabled here,
        // but getData then calls request, which disables it again until the first response
        // arrives.
        if(listView.getChildCount() == 0 && isFinishLoading)
        {
            swipeRefreshLayout.setEnabled(true);
        }
        else
        {
            swipeRefreshLayout.setEnabled(false);
        }

        getData(idMasjid);

        return view;
    }

    private void setMosqueName(String name)
    {
        String mosque = "Tidak ada artikel di ";
        // The empty-state text gets "Masjid " prefixed only when the name lacks that word:
        // "Al-Ikhlas" gives "Tidak ada artikel di Masjid Al-Ikhlas", while "Masjid Raya" is used
        // as is; the check is case-sensitive.
        if(name.contains("Masjid"))
        {
            mosque = mosque+name;
            textView.setText(mosque);
        }
        else
        {
            mosque = mosque+"Masjid "+name;
            textView.setText(mosque);
        }
    }

    private void getData(int idMasjid)
    {
        // The cached first page for this mosque, which onFinish saved, is shown immediately; with
        // no cache the list is cleared so the previous mosque's articles disappear. Either way a
        // server request follows.
        if(tinyDB.getObject("AdminArtikel"+idMasjid, Articles.class) != null)
        {
            articles = tinyDB.getObject("AdminArtikel"+idMasjid, Articles.class);
            arrayList.clear();
            arrayList.addAll(articles.getData().getItems());
            total = articles.getData().getTotal();
            adapter.notifyDataSetChanged();
        }
        else
        {
            arrayList.clear();
            total = 0;
            adapter.notifyDataSetChanged();
        }

        refreshData();
    }

    private void refreshData()
    {
        // The progress bar shows and the empty text hides until the response decides which to
        // show.
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);

        request();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        menuSampingActivity.isHome = false;
        tinyDB.putBoolean("is_artikel", true);

        // A set "isEdit" flag triggers a full reload from page 1: the flag is removed so this runs
        // once, any running request is cancelled, and the old page count goes into refreshPage in
        // case the reload fails.
        if(tinyDB.getBoolean("isEdit"))
        {
            tinyDB.remove("isEdit");
            if(connectionHelper != null)
            {
                connectionHelper.cancelRequest();
            }
            listView.onLoadMoreComplete();
            refreshPage = page;
            page = 1;
            refreshData();
        }
    }

    private void request()
    {
        // Marks a request as running and disables pull-to-refresh so no second request starts
        // before onFinish or onFailed.
        isFinishLoading = false;
        swipeRefreshLayout.setEnabled(false);
        // Asks for the current page of this mosque's articles; this fragment receives the result
        // in onFinish or onFailed.
        connectionHelper = new ConnectionHelper<>(getActivity(),"https://dashboard.example/v1/listarticles?queryCriteria=mosque_id&query="+idMasjid+"&page="+page, RequesMode.Get, this, new Articles());
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
    }

    @Override
    public void onFinish(Object object)
    {
        isFinishLoading = true;
        // The page count from before a reload is read and cleared first, so it applies to this
        // response only.
        int lastPage = refreshPage;
        refreshPage = 0;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        // A load-more response ends the list's loading state; the load-more flag and indicator are
        // set again below once the new total is known.
        if(page > 1)
        {
            listView.onLoadMoreComplete();
            listView.setLoadMore(true);
            listView.mImageView.setVisibility(View.VISIBLE);
        }

        articles = (Articles) object;

        if(articles.getSuccess())
        {
            // Page 1 replaces the list and is the only page cached, under one key per mosque;
            // later pages are appended.
            if(page == 1)
            {
                arrayList.clear();
                arrayList.addAll(articles.getData().getItems());
                tinyDB.putObject("AdminArtikel"+idMasjid, articles);
                adapter.notifyDataSetChanged();
            }
            else
            {
                arrayList.addAll(articles.getData().getItems());
                adapter.notifyDataSetChanged();
            }

            total = articles.getData().getTotal();
            Log.d("totalItem", total+";"+adapter.getCount());
            // Paging stays on while fewer items are shown than the server total: with total 25 and
            // 20 shown, load-more remains enabled; at 25 it stops and the indicator hides.
            if(adapter.getCount() < total)
            {
                listView.setLoadMore(true);
            }
            else
            {
                listView.setLoadMore(false);
                listView.mImageView.setVisibility(View.GONE);
            }

            if(arrayList.size() == 0)
            {
                textView.setVisibility(View.VISIBLE);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
        }
        else
        {
            StaticVariable.showToast(getActivity(), articles.getMessage());
            // Rolls the page count back: a failed load-more undoes onLoadMore's increment, and a
            // failed reload restores the earlier count. Example: with pages 1 to 3 loaded, a
            // refresh sets refreshPage 3 and page 1; on failure page returns to 3, so the next
            // load-more asks for page 4 while the list still shows three pages.
            if(page > 1)
            {
                page--;
            }
            else if(lastPage > 1)
            {
                page = lastPage;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == menu.getId())
        {
            menuSampingActivity.mDrawerLayout.openDrawer(menuSampingActivity.mLinearLayout);
        }
        else if(view.getId() == add.getId())
        {
            Intent intent = new Intent(getActivity(), InsertEditArtikelActivity.class);
            intent.putExtra("isEdit", false);
            intent.putExtra("id masjid", idMasjid);
            startActivity(intent);
        }
        else if(view.getId() == select.getId())
        {
            popupHelper.showPopup(view);
        }
    }

    @Override
    public void onRefresh()
    {
        // Ignored while a request is running, so repeated pulls cannot stack requests.
        if(isFinishLoading)
        {
            Log.d("isFinishLoadingLagi", "" + isFinishLoading);
            swipeRefreshLayout.setRefreshing(true);
            listView.mImageView.setVisibility(View.GONE);
            listView.onLoadMoreComplete();
            // The current page count is kept so onFinish or onFailed can restore it if the reload
            // fails.
            refreshPage = page;
            page = 1;
            request();
        }
    }

    @Override
    public void onLoadMore()
    {
        // page is raised before the request; onFinish and onFailed lower it again on failure.
        page += 1;
        Log.d("page", page + "");
        request();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        // The chosen article reaches the detail screen through TinyDB under "DetailArtikel"; any
        // exception, such as a position outside arrayList, is only logged.
        try
        {
            tinyDB.putObject("DetailArtikel", arrayList.get(position));
            Intent intent = new Intent(getActivity(), DetailArtikelActivity.class);
            startActivity(intent);

        }
        catch (Exception e)
        {
            Log.e("errorMessage", e.getMessage()+"");
        }
    }

    @Override
    public void onItemClick(int pos)
    {
        // Switching mosque cancels any running request, resets paging to page 1 and reloads
        // through getData, which first shows the new mosque's cache; pos must index the mosques
        // list.
        idMasjid = mosques.get(pos).getId();
        namaMasjid = mosques.get(pos).getName();
        masjid.setText(namaMasjid);
        setMosqueName(namaMasjid);
        Log.d("idMasjid", ""+idMasjid);
        if(connectionHelper != null)
        {
            connectionHelper.cancelRequest();
        }
        listView.onLoadMoreComplete();
        page = 1;
        getData(idMasjid);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adapter.releaseMemory();
        if(connectionHelper != null)
        {
            connectionHelper.cancelRequest();
        }
    }

    @Override
    public void onFailed(int errorCode)
    {
        isFinishLoading = true;
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

        // The toast appears only for error code 200; other codes get only the rollback below.
        if(errorCode == 200)
        {
            StaticVariable.showToast(getActivity(), "Tidak dapat memuat artikel!");
        }

        // Same rollback as in onFinish, reading refreshPage directly because it is still set here;
        // it is cleared right after.
        if(page > 1)
        {
            page--;
            listView.onLoadMoreComplete();
        }
        else if(refreshPage > 1)
        {
            page = refreshPage;
        }
        refreshPage = 0;

        // The load-more indicator returns when the server total is known and exceeds the items
        // shown.
        if(adapter.getCount() < total && total != 0)
        {
            listView.mImageView.setVisibility(View.VISIBLE);
        }
    }
}
