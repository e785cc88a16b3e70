/*
 * Fetches a list of other articles when the view is created and shows it in a NestedListView. A
 * successful response replaces arrayList. A failure callback shows the refresh icon, and tapping
 * that icon hides it and repeats the request. Tapping an item stores it in TinyDB under
 * "DetailArtikel" and opens DetailArtikelActivity.
 */
package com.valdedex.masjidku.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.ArtikelTerkaitAdapter;
import com.valdedex.masjidku.component.NestedListView;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.article.Articles;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class ArtikelTerkaitFragment extends Fragment implements RequestListener,OnFailedListener,
        AdapterView.OnItemClickListener,View.OnClickListener {

    String getId;
    ConnectionHelper<Articles> connectionHelper;
    NestedListView listView;

    ImageView refresh;
    ProgressBar progressBar;

    TinyDB tinyDB;
    ArtikelTerkaitAdapter adapter;
    ArrayList<Item> arrayList = new ArrayList<>();

    
    public ArtikelTerkaitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getId takes "id_artikel" from the arguments when they are present, and stays null
        // otherwise.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getId = getArguments().getString("id_artikel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_artikel_terkait, container, false);

        tinyDB = new TinyDB(getActivity());
        refresh = (ImageView)view.findViewById(R.id.refresh);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        listView = (NestedListView) view.findViewById(android.R.id.list);
        adapter = new ArtikelTerkaitAdapter(getActivity(),R.layout.item_artikel_terkait,arrayList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        refresh.setOnClickListener(this);

        getData();

        return view;
    }

    /**
     * Each call builds a new ConnectionHelper, sends the stored header, and routes both success
     * and failure back to this fragment.
     */
    private void getData(){
        progressBar.setVisibility(View.VISIBLE);
        connectionHelper = new ConnectionHelper<>(getActivity(), "https://dashboard.app.example/v1/anotherarticles",RequesMode.Get,this, new Articles());
        connectionHelper.setFailedListener(this);
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.execute();
    }

    @Override
    public void onFinish(Object object) {
        progressBar.setVisibility(View.GONE);
        Articles articles = (Articles) object;
        // Success replaces the shown items. Otherwise the server message is shown, and "Invalid
        // Token" clears the login and restarts at LoginActivity in a new task.
        if (articles.getSuccess()) {
            arrayList.clear();
            arrayList.addAll(articles.getData().getItems());
            adapter.notifyDataSetChanged();
        }
        else {
            StaticVariable.showToast(getActivity(), articles.getMessage());
            if(articles.getMessage().equals("Invalid Token")){
                tinyDB.remove("login");
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void onFailed(int statusCode) {
        progressBar.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);

        if(statusCode == 200)
            StaticVariable.showToast(getActivity(),"Tidak dapat memuat artikel lainnya!");
    }



    @Override
    public void onDestroy() {
        // Releases the adapter and cancels any request still running.
        super.onDestroy();
        adapter.releaseMemory();
        if (connectionHelper != null) {
            connectionHelper.cancelRequest();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            tinyDB.putObject("DetailArtikel", arrayList.get(position));
            Intent intent = new Intent(getActivity(), DetailArtikelActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("errorMessage",e.getMessage()+"");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == refresh.getId()){
            refresh.setVisibility(View.GONE);
            getData();
        }
    }
}
