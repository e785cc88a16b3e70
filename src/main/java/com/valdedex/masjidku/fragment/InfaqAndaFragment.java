/*
 * Shows one list that a two-entry spinner switches between the user's own donations and all
 * campaigns. Each mode has its own item lists, server total, page counter, adapter and
 * HttpRequest. Choosing an entry installs that mode's adapter, fills it from a response cached in
 * TinyDB if there is one, and then fetches page one. Pull-to-refresh fetches page one again, and
 * the list's load-more callback fetches the next page. Every response lands in onFinish, where
 * is_artikel picks the mode and is_finish or is_finis separates a first page from an appended
 * page; a delayed Runnable serves as a 40-second timeout.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.DetailInfaqAndaActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.adapter.InfaqAdapter;
import com.valdedex.masjidku.adapter.InfaqAndaAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.campaign.Campaigns;
import com.valdedex.masjidku.model.yourcampaign.Item;
import com.valdedex.masjidku.model.yourcampaign.YourCampaign;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfaqAndaFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemSelectedListener
{
	  /**
	   * Shared by both modes; onItemSelected swaps its adapter between InfaqAndaAdapter and
	   * InfaqAdapter.
	   */
	  LoadMoreListView lv;
	  LinearLayout progress;
	  ImageView back_button,menu;
	  Typeface typeface;
	  TinyDB tinyDB;
	  /**
	   * campaigns holds the last first-page response for own donations and campaigns_baru the last
	   * appended page; campaigns2 and campaigns_baru2 below do the same for all campaigns.
	   */
	  YourCampaign campaigns,campaigns_baru;
	  Campaigns campaigns2,campaigns_baru2;
	  InfaqAndaAdapter adapter;
	  InfaqAdapter donasiAdapter;
	  /**
	   * httpRequest serves own donations and httpRequest2 all campaigns; each fetch replaces the
	   * reference, so a later cancelRequest reaches only the newest request of that mode.
	   */
	  HttpRequest<YourCampaign> httpRequest;
	  HttpRequest<Campaigns> httpRequest2;
	  TextView header_judul;
	  SwipeRefreshLayout pull_refresh;
	  /**
	   * Posts and removes the http_request timeout Runnable.
	   */
	  Handler http_handler;
	  LinearLayout linearLayout;
	  Spinner spinner;
	  LinearLayout no_kegiatan;
	  MenuSampingActivity menuSampingFragActivity;
	  /**
	   * is_finish marks a pending own-donation scroll page and is_finis a pending all-campaign
	   * one; is_artikel is true while "Semua Infaq" is selected; is_long is cleared by each fetch
	   * and set by onFinish, so the timeout can tell whether a response arrived.
	   */
	  boolean is_finish = false,is_long=false,is_artikel=false,is_finis=false;
	  /**
	   * onRefresh starts a fetch only while this is true.
	   */
	  boolean isFinishLoading = true;
	  /**
	   * Last requested page of own donations; halaman is the same for all campaigns. Each is reset
	   * to 1 on a first page, raised in onLoadMore and lowered again when a scroll request fails
	   * or times out.
	   */
	  int page=1;
	  int halaman=1;
	  /**
	   * Item counts reported by the server for each mode, compared with list sizes to decide
	   * whether load-more stays on.
	   */
	  int total=0,total2=0;
	  
	  /**
	   * list_donasi is the list the adapter shows; list_donasi_baru holds the latest page and is
	   * reassigned to the response's own item list.
	   */
	  ArrayList<Item> list_donasi = new ArrayList<Item>();
	  ArrayList<Item> list_donasi_baru = new ArrayList<Item>();
	  /**
	   * Same pair for the all-campaign mode, backing donasiAdapter.
	   */
	  ArrayList<com.valdedex.masjidku.model.campaign.Item> list_donasi2 = new ArrayList<com.valdedex.masjidku.model.campaign.Item>();
	  ArrayList<com.valdedex.masjidku.model.campaign.Item> list_donasi_baru2 = new ArrayList<com.valdedex.masjidku.model.campaign.Item>();

	  /**
	   * Starts Flurry with the activity and records one page view; called once from onCreateView.
	   */
	  private void flurryInit()
	  {
		    FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		    FlurryAgent.onPageView();
	  }
	  
	  @SuppressLint("InflateParams")
	  @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)  
      {
	    // Builds the view but starts no request itself; the first fetch comes from onItemSelected,
	    // which a Spinner reports for its initial selection.
	    View rootView = inflater.inflate(R.layout.fragment_infaq_anda, container, false);

	    flurryInit();
	    
	    http_handler = new Handler();
	    
	    tinyDB = new TinyDB(getActivity());
	    // Records in TinyDB that the current screen is the donation list.
	    tinyDB.remove("posisi");
		tinyDB.putString("posisi", "donasi anda");
		tinyDB.putBoolean("is_donasi", true);
		Log.d("donasi anda", tinyDB.getListInt("donasi anda", getActivity()).toString());
		Log.d("donasi", StaticVariable.getFollow(tinyDB.getListInt("donasi anda", getActivity())));
		
		lv = (LoadMoreListView) rootView.findViewById(android.R.id.list); 
		progress = (LinearLayout) rootView.findViewById(R.id.progress_donasi_anda);
		pull_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_refresh);
		header_judul = (TextView) rootView.findViewById(R.id.header_judul);
		menu = (ImageView) rootView.findViewById(R.id.menu);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.no_follow);
		spinner = (Spinner) rootView.findViewById(R.id.spinner);
		no_kegiatan = (LinearLayout) rootView.findViewById(R.id.no_kegiatan);
		
		// The host must be a MenuSampingActivity or this cast throws; onResume and onClick use its
		// fields.
		menuSampingFragActivity = (MenuSampingActivity)getActivity();
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Medium.ttf");
		header_judul.setTypeface(typeface);
		pull_refresh.setColorSchemeResources(R.color.button);
		// Swipe starts disabled, but the spinner indicator shows until the first response arrives.
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);
		
		populateSpinner();
		
		spinner.setOnItemSelectedListener(this);
		
		lv.setOnItemClickListener(this);
		lv.setOnLoadMoreListener(this);
		linearLayout.setOnClickListener(this);
		menu.setOnClickListener(this);
		
		// Right after inflation the list has no laid-out rows and isFinishLoading starts true, so
		// the first branch re-enables swipe.
		if((lv.getChildCount()==0) && isFinishLoading)
		{
			pull_refresh.setEnabled(true);
		}
		else
		{
			pull_refresh.setEnabled(false);
		}
		
		return rootView;
      }
	  
	/**
	 * Position 0 is own donations and position 1 all campaigns; onItemSelected and onClick depend
	 * on this order.
	 */
	public void populateSpinner()
	{
		List<String> lables = new ArrayList<String>();
        lables.add("Infaq Anda");
        lables.add("Semua Infaq");
 
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, lables);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinner.setAdapter(spinnerAdapter);
	}
	
	/**
	 * Logs a timed event named "Infaq_" plus the mode; onStop ends "Infaq_InfaqAnda" and
	 * "Infaq_SemuaInfaq", the two names onItemSelected produces.
	 */
	private void flurryParams(String params)
	{			
		HashMap<String, String> timedEventParamsCoba2 = new HashMap<String, String>();
		timedEventParamsCoba2.put("Infaq", params);
		FlurryAgent.logEvent("Infaq_"+params, timedEventParamsCoba2,true);
	}
	  
	@Override
	public void onResume() 
	{
		super.onResume();
		// Clears the host's isHome flag each time this screen becomes visible.
		menuSampingFragActivity.isHome = false;
	}
	
	/**
	 * Resets both flags so onFinish treats the reply as a fresh first page, and cancels any
	 * request in either mode first. The auth header is read from TinyDB under "header".
	 */
	public void get_data()
	{
	  is_long = false;
	  is_finish = false;
	  if(httpRequest!=null)
	  {
	    httpRequest.cancelRequest();
	  }
	  
	  if(httpRequest2!=null)
	  {
	    httpRequest2.cancelRequest();
	  }
	  httpRequest = new HttpRequest<YourCampaign>("https://api.mosque-app.example/v1/donations", RequesMode.Get, InfaqAndaFragment.this, new YourCampaign());
	  httpRequest.setHeader(tinyDB.getString("header"));
	  httpRequest.execute(getActivity());
	}
	
	/**
	 * Sets is_finish so onFinish appends the reply instead of replacing the list. The page in the
	 * query was already raised by onLoadMore, and no earlier request is cancelled.
	 */
	public void get_data_scroll()
	{
	  is_long = false;
	  is_finish = true;
	  httpRequest = new HttpRequest<YourCampaign>("https://api.mosque-app.example/v1/donations?page="+page, RequesMode.Get, InfaqAndaFragment.this, new YourCampaign());
	  httpRequest.setHeader(tinyDB.getString("header"));
	  httpRequest.execute(getActivity());
	}
	
	/**
	 * First-page fetch for all campaigns; setting is_artikel routes the reply to the Campaigns
	 * branch of onFinish.
	 */
	private void get_artikel()
	{
	  is_long = false;
      is_finis = false;
      is_artikel = true;
		
	  if(httpRequest!=null)
	  {
	    httpRequest.cancelRequest();
	  }
	  
	  if(httpRequest2!=null)
	  {
	    httpRequest2.cancelRequest();
	  }
	  httpRequest2 = new HttpRequest<Campaigns>("https://api.mosque-app.example/v1/allcampaigns", RequesMode.Get, InfaqAndaFragment.this, new Campaigns());
	  Log.d("header artikel", tinyDB.getString("header"));
	  httpRequest2.setHeader(tinyDB.getString("header"));
	  httpRequest2.execute(getActivity());
	}
	
	/**
	 * Scroll fetch for all campaigns using halaman, which onLoadMore has already raised.
	 */
	private void get_artikel_scroll()
	{
	  is_long = false;
      is_finis = true;
      is_artikel = true;
		
	  httpRequest2 = new HttpRequest<Campaigns>("https://api.mosque-app.example/v1/allcampaigns?page="+halaman, RequesMode.Get, InfaqAndaFragment.this, new Campaigns());
	  Log.d("header artikel", tinyDB.getString("header"));
	  httpRequest2.setHeader(tinyDB.getString("header"));
	  httpRequest2.execute(getActivity());
	}
	
	@Override
	public void onFinish(Object response) 
	{
		// Setting is_long and removing the timeout first means a slow reply can no longer trigger
		// the timeout's rollback.
		is_long = true;
		http_handler.removeCallbacks(http_request);
	    isFinishLoading = true;
	    pull_refresh.setRefreshing(false);
	    pull_refresh.setEnabled(true);
	    
	  // The branch depends on is_artikel at the moment the reply arrives, not when the request was
	  // made.
	  if(!is_artikel)
	  {	
	    if(!is_finish)
	    {
	      is_long = true;
	    
	      if(response==null)
	      {
	    	StaticVariable.showToast(getActivity(), "Tidak dapat memuat infaq anda!");
	        progress.setVisibility(View.GONE);
		    pull_refresh.setRefreshing(false);
		    is_long = true;
		    // After a failed first page, the footer comes back only if the adapter holds exactly
		    // 10 rows.
		    if(adapter.getCount()==10)
		    {
		      lv.setLoadMore(true);
		      lv.mImageView.setVisibility(View.VISIBLE);
		    }
	      }
	      else
	      {
            campaigns = (YourCampaign)response;
        
            if(campaigns.getSuccess())
            {
              list_donasi.clear();
              list_donasi_baru.clear();
              // The previous page's items are dropped, and the new page is copied into list_donasi
              // on the UI thread before notifying the adapter.
              list_donasi_baru = campaigns.getData().getItems();
            
              getActivity().runOnUiThread(new Runnable()
              {
                @Override
                public void run() 
                {
                  for(int i=0;i<list_donasi_baru.size();i++)
                  {
                    list_donasi.add(list_donasi_baru.get(i));
                  }
                
                  adapter.notifyDataSetChanged();
                }
              });
            
              // Caches the whole reply so the next onItemSelected for this mode can show it before
              // fetching.
              tinyDB.putObject("beri donasi", campaigns);
              total = campaigns.getData().getTotal();
              page=1;
              // Load-more is turned on and then off again if the list already holds everything.
              // With total 25 and 10 items it stays on; with total 10 and 10 items it goes off.
              lv.setLoadMore(true);
            
              Log.d("list_feed", list_donasi.size()+" - "+total);
            
              if(list_donasi.size()==total)
              {
                lv.setLoadMore(false);
              }
            
              pull_refresh.setRefreshing(false);
              progress.setVisibility(View.GONE);
              // An empty own-donation list shows the no_follow view, and tapping it switches the
              // spinner to all campaigns in onClick.
              if(list_donasi.size()==0)
              {
                linearLayout.setVisibility(View.VISIBLE);
                no_kegiatan.setVisibility(View.GONE);
              }
              else
              {
                linearLayout.setVisibility(View.GONE);
                no_kegiatan.setVisibility(View.GONE);
              }
            }
            else if(campaigns.getData()==null)
            {
            	StaticVariable.showToast(getActivity(), campaigns.getMessage());
            	// On this message the stored login is dropped and the user is sent to
            	// LoginActivity. CLEAR_TASK clears the task beneath it.
            	if(campaigns.getMessage().equals("Invalid Token"))
            	{
            		tinyDB.remove("login");
	            	Intent i = new Intent(getActivity(),LoginActivity.class);
	            	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
	            	startActivity(i);
            	}
            }
	      }
	    }
	    else
	    {
        is_long = true;
        is_finish = false;
        // Ends the list's loading state, whether the scroll page succeeded or not.
        lv.onLoadMoreComplete();
      
        if(response==null)
        {
          StaticVariable.showToast(getActivity(), "Tidak dapat memuat infaq anda!");
          progress.setVisibility(View.GONE);
          pull_refresh.setRefreshing(false);
          is_long = true;
          // Rolls the counter back so the next load-more asks for the same page again. If page 3
          // fails, page becomes 2 and the next onLoadMore requests 3.
          page = page - 1;
          Log.d("page kurang", page+"");
          lv.mImageView.setVisibility(View.VISIBLE);
        }
        else
        {
          campaigns_baru = (YourCampaign)response;
          if(campaigns_baru.getSuccess())
          {
            list_donasi_baru.clear();
            list_donasi_baru = campaigns_baru.getData().getItems();
            
            getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run() 
              {
                for(int i=0;i<list_donasi_baru.size();i++)
                {
                  list_donasi.add(list_donasi_baru.get(i));
                }
                adapter.notifyDataSetChanged();
              }
            });

            Log.d("list_masjid_baru", list_donasi_baru.size()+" - "+list_donasi_baru.toString());
            Log.d("list_masjid size ", list_donasi.size()+"");
            Log.d("total item",""+total);
            
            // Load-more is re-enabled only while fewer items than the total are held. With total
            // 25 and 20 items after page 2 it turns on; it is not switched off in this branch.
            if(list_donasi.size()<total)
            {
              lv.setLoadMore(true);
            }
            progress.setVisibility(View.GONE);
          }
          else if(campaigns_baru.getData()==null)
          {
          	StaticVariable.showToast(getActivity(), campaigns_baru.getMessage());
          	if(campaigns_baru.getMessage().equals("Invalid Token"))
          	{
          		tinyDB.remove("login");
	          	Intent i = new Intent(getActivity(),LoginActivity.class);
	          	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
	          	startActivity(i);
          	}
          }
        }
      }
	  }
	  else
	  {
	    // Mirrors the own-donation handling for all campaigns, using is_finis, halaman and total2.
	    if(!is_finis)
	    {
	      is_long = true;
	    
	      if(response==null)
	      {
	    	StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar infaq!");
	        progress.setVisibility(View.GONE);
		    pull_refresh.setRefreshing(false);
		    is_long = true;
		    // Same rule as the own-donation branch: after a failed first page, the footer returns
		    // only when donasiAdapter holds exactly 10 rows.
		    if(donasiAdapter.getCount()==10)
		    {
		      lv.setLoadMore(true);
		      lv.mImageView.setVisibility(View.VISIBLE);
		    }
	      }
	      else
	      {
            campaigns2 = (Campaigns)response;
        
            if(campaigns2.getSuccess())
            {
              list_donasi2.clear();
              list_donasi_baru2.clear();
              list_donasi_baru2 = campaigns2.getData().getItems();
            
              getActivity().runOnUiThread(new Runnable()
              {
                @Override
                public void run() 
                {
                  for(int i=0;i<list_donasi_baru2.size();i++)
                  {
                    list_donasi2.add(list_donasi_baru2.get(i));
                  }
                
                  donasiAdapter.notifyDataSetChanged();
                }
              });
            
              // Cached under "all_campaign" for onItemSelected to show before the next fetch.
              tinyDB.putObject("all_campaign", campaigns2);
              total2 = campaigns2.getData().getTotal();
              halaman=1;
              lv.setLoadMore(true);
            
              Log.d("list_feed", list_donasi2.size()+" - "+total2);
            
              if(list_donasi2.size()==total2)
              {
                lv.setLoadMore(false);
              }
            
              pull_refresh.setRefreshing(false);
              progress.setVisibility(View.GONE);
              // An empty all-campaign list shows no_kegiatan instead of the no_follow view.
              if(list_donasi2.size()==0)
              {
                no_kegiatan.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
              }
              else
              {
                no_kegiatan.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
              }
            }
	      }
	    }
	    else
	    {
        is_long = true;
        is_finis = false;
        lv.onLoadMoreComplete();
      
        if(response==null)
        {
          StaticVariable.showToast(getActivity(), "Tidak dapat memuat daftar infaq!");
          progress.setVisibility(View.GONE);
          pull_refresh.setRefreshing(false);
          is_long = true;
          // Rolls halaman back so the next load-more asks for the same all-campaign page again.
          halaman = halaman - 1;
          Log.d("page kurang", page+"");
          lv.mImageView.setVisibility(View.VISIBLE);
        }
        else
        {
          campaigns_baru2 = (Campaigns)response;
          if(campaigns_baru2.getSuccess())
          {
            list_donasi_baru2.clear();
            list_donasi_baru2 = campaigns_baru2.getData().getItems();
            
            getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run() 
              {
                for(int i=0;i<list_donasi_baru2.size();i++)
                {
                  list_donasi2.add(list_donasi_baru2.get(i));
                }
                donasiAdapter.notifyDataSetChanged();
              }
            });

            Log.d("list_masjid_baru", list_donasi_baru2.size()+" - "+list_donasi_baru2.toString());
            Log.d("list_masjid size ", list_donasi2.size()+"");
            Log.d("total item",""+total2);
            
            // With total2 30 and 20 items held, load-more is turned on again.
            if(list_donasi2.size()<total2)
            {
              lv.setLoadMore(true);
            }
            progress.setVisibility(View.GONE);
          }
        }
      }
	  }
	}
	
	@Override
    public void onDestroy()
    {
      // Cancels both requests and any pending timeout, so neither can touch this fragment's views
      // after it is destroyed.
      super.onDestroy();
      if(httpRequest!=null)
	  {
	    httpRequest.cancelRequest();
	  }
      if(httpRequest2!=null)
	  {
	    httpRequest2.cancelRequest();
	  }
      if(http_handler!=null)
	  {
	    http_handler.removeCallbacks(http_request);
	  }
    }
	 
	@Override
	public void onStart() 
	{
	     super.onStart();
	     // Opens the Flurry session with verbose logging; onStop ends it with onEndSession.
	     FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	     FlurryAgent.setLogEnabled(true);
	     FlurryAgent.setLogEvents(true);
	     FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    // Closes both timed events that flurryParams may have started, whichever mode was used.
	    FlurryAgent.endTimedEvent("Infaq_InfaqAnda");
		FlurryAgent.endTimedEvent("Infaq_SemuaInfaq");
	    FlurryAgent.onEndSession(getActivity()); 
	}
	  
	// Timeout: if no response arrived yet, reset the UI, roll back the page counter and cancel pending requests
	private Runnable http_request = new Runnable() 
    {
      @Override
      public void run() 
      {
    	Log.d("is_long handler", is_long+"");
        // Each fetch clears is_long, so it stays false only if no reply reached onFinish in the 40
        // seconds after posting.
        if(!is_long)
        {
          isFinishLoading = true;
          pull_refresh.setEnabled(true);
          pull_refresh.setRefreshing(false);
          progress.setVisibility(View.GONE);
          StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
          if(http_handler!=null)
      	  {
      	    http_handler.removeCallbacks(http_request);
      	  }
          // Only a pending scroll page is rolled back; a first-page fetch has no counter to undo.
          // is_artikel decides whether halaman or page drops, e.g. page 4 becomes 3.
          if(is_finish||is_finis)
          {
        	if(is_artikel)
        	{
        	  halaman = halaman - 1;
        	  Log.d("halaman kurang", halaman+"");
        	}
        	else
        	{
          	  page = page - 1;
          	  Log.d("page kurang", page+"");
        	}
            lv.mImageView.setVisibility(View.VISIBLE);
            lv.onLoadMoreComplete();
          }
          // Both requests are cancelled so a reply arriving after the timeout is not processed.
          if(httpRequest!=null)
      	  {
      	    httpRequest.cancelRequest();
      	  }
          if(httpRequest2!=null)
      	  {
      	    httpRequest2.cancelRequest();
      	  }
        }
      }
    };
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
	  // The tapped item is passed to the detail screen through TinyDB rather than the Intent.
	  // position indexes the list of the current mode, and any exception is logged while the tap
	  // is ignored.
	  try
	  {
		if(is_artikel)
		{
		  tinyDB.putObject("DetailInfaq",list_donasi2.get(position));
		  Intent intent = new Intent(getActivity(), DetailInfaqActivity.class);
		  startActivity(intent);
		}
		else
		{
	      tinyDB.putObject("DetailInfaqAnda",list_donasi.get(position));
		  Intent intent = new Intent(getActivity(), DetailInfaqAndaActivity.class);
		  startActivity(intent);
		}
   	  }
	  catch(Exception e)
	  {
	    Log.e("errorMessage", e.getMessage()+"");  
	  }	
	}

	@Override
	public void onClick(View v) 
	{	
	  // The menu icon opens the host's drawer.
	  if(v.getId()==menu.getId())
	  {
		menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
	  }
	  else if(v.getId()==linearLayout.getId())
	  {
	    // Selecting position 1 makes the spinner call onItemSelected, which loads all campaigns.
	    spinner.setSelection(1);
	  }
	}

	@Override
	public void onRefresh()
	{
	  Log.d("isFinishLoading", isFinishLoading+"");
	  // Clearing both scroll flags makes onFinish handle the reply as page one, replacing the list
	  // and resetting the counter.
	  if(isFinishLoading)
	  {  
	    pull_refresh.setRefreshing(true);
	    lv.mImageView.setVisibility(View.GONE);
	    lv.onLoadMoreComplete();
	    is_finish = false;
	    is_finis = false;
	    if(Network.isConnectingToInternet(getActivity()))
	    {
	      if(!is_artikel)
	      {
	        get_data();
		    Log.d("is_long follow", is_long+"");
          }
          else
          {
        	get_artikel();
            Log.d("is_long semua", is_long+"");
          }
	      // Arms the 40-second timeout for whichever first-page request was just started.
	      http_handler.postDelayed(http_request,40*1000);
	    }
	    else
	    {
	      Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
	      pull_refresh.setEnabled(true);
	      pull_refresh.setRefreshing(false);
	      progress.setVisibility(View.GONE);
	      // While offline, load-more is offered only if a known, non-zero total exceeds what the
	      // active adapter holds. For example, with total 25 and 10 shown, the footer is re-enabled.
	      if((!is_artikel&&adapter!=null&&adapter.getCount()<total&&total!=0)||(is_artikel&&donasiAdapter!=null&&donasiAdapter.getCount()<total2&&total2!=0))
	      {
	        lv.setLoadMore(true);
	        lv.mImageView.setVisibility(View.VISIBLE);
	      }
	    }
	  }
	}
	  
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
	{
	  // Load-more and swipe are turned off while the mode switches; onFinish or the offline
	  // branches turn them back on.
	  lv.setLoadMore(false);
	  pull_refresh.setEnabled(false);
	  pull_refresh.setRefreshing(false);
	  Log.d("isFinishLoading", isFinishLoading+"");
	  if(spinner.getSelectedItemPosition()==0)
	  {
		flurryParams("InfaqAnda");
		Log.d("position", spinner.getSelectedItem().toString());
		is_artikel = false;
	    // A new adapter is built on every selection, but always over the same list_donasi, so
	    // cached or fetched items carry over.
	    adapter = new InfaqAndaAdapter(getActivity(), R.layout.item_donasi_anda, list_donasi);
	    lv.setAdapter(adapter);
	    // When a cached reply exists it is shown at once, with page and total restored from it,
	    // and then page one is fetched again.
	    if(tinyDB.getObject("beri donasi", YourCampaign.class)!=null)
	    {
	      campaigns = tinyDB.getObject("beri donasi", YourCampaign.class);
	      list_donasi.clear();
		  list_donasi_baru.clear();
		  list_donasi_baru = campaigns.getData().getItems();
		  list_donasi.addAll(list_donasi_baru);
	      adapter.notifyDataSetChanged();
	      page = 1;
	      total = campaigns.getData().getTotal();
	      if(list_donasi.size()==0)
	      {
	        linearLayout.setVisibility(View.VISIBLE);
	        no_kegiatan.setVisibility(View.GONE);
	      }
	      else
	      {
	        linearLayout.setVisibility(View.GONE);
	        no_kegiatan.setVisibility(View.GONE);
	      }
		  if(Network.isConnectingToInternet(getActivity()))
	      {
		    progress.setVisibility(View.VISIBLE);
			get_data();
	      }
		  else 
		  {
			progress.setVisibility(View.GONE);
			pull_refresh.setEnabled(true);
		    pull_refresh.setRefreshing(false);
		    // Offline with a cache, the footer is offered if the cached total exceeds what is
		    // shown. For example, total 25 with 10 shown enables it.
		    if((adapter.getCount()<total)&&total!=0)
	        {
	          lv.setLoadMore(true);
	          lv.mImageView.setVisibility(View.VISIBLE);
	        }
		  }
	    }
	    else
	    {
	      if(Network.isConnectingToInternet(getActivity()))
	      {
	    	Log.d("ambil data", "ambil data");
	        progress.setVisibility(View.VISIBLE);
		    get_data();
		    Log.d("is_long", is_long+"");
		    // Without a cache, the first fetch also arms the 40-second timeout.
		    http_handler.postDelayed(http_request,40*1000);
		  }
		  else
		  {
		    StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
		    pull_refresh.setEnabled(true);
			pull_refresh.setRefreshing(false);
		    progress.setVisibility(View.GONE);
		  }
	    }
	  }
	  else
	  {
		flurryParams("SemuaInfaq");
		Log.d("position", spinner.getSelectedItem().toString());
		is_artikel = true;
	    // All-campaign mode uses its own adapter over list_donasi2, with halaman and total2 taken
	    // from the "all_campaign" cache.
	    donasiAdapter = new InfaqAdapter(getActivity(), R.layout.item_semua_donasi, list_donasi2);
	    lv.setAdapter(donasiAdapter);
	    if(tinyDB.getObject("all_campaign", Campaigns.class)!=null)
	    {
	      campaigns2 = tinyDB.getObject("all_campaign", Campaigns.class);
	      list_donasi2.clear();
		  list_donasi_baru2.clear();
		  list_donasi_baru2 = campaigns2.getData().getItems();
		  list_donasi2.addAll(list_donasi_baru2);
		  donasiAdapter.notifyDataSetChanged();
		  halaman = 1;
		  total2 = campaigns2.getData().getTotal();
		  if(list_donasi2.size()==0)
		  {
		    no_kegiatan.setVisibility(View.VISIBLE);
		    linearLayout.setVisibility(View.GONE);
		  }
		  else 
		  {
		    no_kegiatan.setVisibility(View.GONE);
		    linearLayout.setVisibility(View.GONE);
		  }
		  if(Network.isConnectingToInternet(getActivity()))
	      {
		    progress.setVisibility(View.VISIBLE);
		    get_artikel();
	      }
		  else 
		  {
			progress.setVisibility(View.GONE);
		    pull_refresh.setEnabled(true);
		    pull_refresh.setRefreshing(false);
		    // Same offline rule using total2. For example, total2 18 with 10 shown enables the
		    // footer.
		    if((donasiAdapter.getCount()<total2)&&total2!=0)
		    {
		      lv.setLoadMore(true);
		      lv.mImageView.setVisibility(View.VISIBLE);
		    }
		  }
	    }
	    else
	    {
	      if(Network.isConnectingToInternet(getActivity()))
	      {
	    	Log.d("ambil data donasi", "ambil data donasi");
	        progress.setVisibility(View.VISIBLE);
		    get_artikel();
		    Log.d("is_long", is_long+"");
		    http_handler.postDelayed(http_request,40*1000);
		  }
		  else
		  {
		    StaticVariable.showToast(getActivity(), "Tidak ada koneksi internet!");
		    pull_refresh.setEnabled(true);
			pull_refresh.setRefreshing(false);
		    progress.setVisibility(View.GONE);
		  }
	    }
	  }
	}

	/**
	 * Nothing to do; the current mode and its lists stay as they are.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}

	@Override
	public void onLoadMore() 
	{
	  // The counter is raised before the request so the scroll URL carries the next page; onFinish
	  // or the timeout lower it again on failure.
	  if(Network.isConnectingToInternet(getActivity()))
	  {
		if(is_artikel)
		{
		  halaman = halaman + 1;
	      Log.d("halaman", halaman+"");
		  get_artikel_scroll();
		}
		else
		{
	      page = page + 1;
		  Log.d("page", page+"");
		  get_data_scroll();
		}    
	    Log.d("is_long", is_long+"");
	    // Removing before re-posting keeps a single pending timeout, measured from this request.
	    http_handler.removeCallbacks(http_request);
	    http_handler.postDelayed(http_request,40*1000);
      }
	  else
	  {
	    // Offline, the footer image is shown but load-more is disabled until a refresh or mode
	    // switch re-enables it.
	    Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
	    lv.mImageView.setVisibility(View.VISIBLE);
	    lv.onLoadMoreComplete();
	    lv.setLoadMore(false);
	  }
	}
}
