/*
 * Shows a map of mosques around the user's position: stored or freshly reported coordinates get a
 * user marker, then a Foursquare venue search around that point supplies mosque markers. The
 * search result is cached in TinyDB under "MasjidTerdekat", so later views redraw it without a
 * request. Tapping a mosque marker fills the info labels from fields packed into the marker title,
 * then either slides in the navigation and recommend buttons or opens RekomendasiActivity,
 * depending on the "isMasjidTerdekat" flag. Position arrives through finishGetLongLat and results
 * through onFinish or onFailed, with one shared ProgressDialog covering both waits.
 */
package com.valdedex.masjidku.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.RekomendasiActivity;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.floatingbutton.FloatingActionButton;
import com.valdedex.masjidku.location.GetLocation;
import com.valdedex.masjidku.model.foursquare.Forsquare;
import com.valdedex.masjidku.model.foursquare.Venue;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MasjidTerdekatFragment extends Fragment implements View.OnClickListener, GetLocation.OnFinishGetLongLat, RequestListener, GoogleMap.OnMarkerClickListener, DialogInterface.OnCancelListener, GoogleMap.OnMapClickListener, Animation.AnimationListener, OnFailedListener{
	Typeface typeface;
	TextView header, namaMasjid, alamatMasjid, jarak;
	ImageView menu;
	MenuSampingActivity menuSampingFragActivity;
	GetLocation getLocation;
	FloatingActionButton position, navigation, recommended;
	RelativeLayout layoutNavigation;
	
	GoogleMap googleMap;
	/**
	 * markerOptions builds each mosque pin, while markerOptions2 builds the user's own position
	 * marker.
	 */
	MarkerOptions markerOptions, markerOptions2;
	/**
	 * Name and "lng, lat" text of the last tapped mosque, passed as extras to RekomendasiActivity.
	 */
	String masjid, longLat;
	double longitude, latitude;
	
	MapView mapView;
	/**
	 * marker is whichever marker was added last; marker2 is the last tapped marker, the one
	 * navigate uses.
	 */
	Marker marker, marker2;
	ConnectionHelper<Forsquare> connectionHelper;
	Forsquare forsquare;
    ProgressDialog progressDialog;
    
    Animation anim;
    
    TinyDB tinyDB;
    
    /**
     * Starts analytics and opens the timed "MasjidTerdekat" event that onStop ends.
     */
    private void flurryInit()
    {
    	FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
    	FlurryAgent.onPageView();
    	FlurryAgent.logEvent("MasjidTerdekat", true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_masjid_terdekat, container, false);
		flurryInit();
		// The handler must exist before the delayed reminder is posted below.
		handler = new Handler();
		tinyDB = new TinyDB(getActivity());
		// These helpers are created before the map because getLongLat and the callbacks use
		// tinyDB, getLocation and connectionHelper.
		getLocation = new GetLocation(getActivity(), this);
		connectionHelper = new ConnectionHelper<Forsquare>(getActivity(), "https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&categoryId=4bf58dd8d48988d138941735&radius=1000", RequesMode.Get, this, new Forsquare());
		menuSampingFragActivity = (MenuSampingActivity) getActivity();
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");
		menu = (ImageView) view.findViewById(R.id.menu);
		header = (TextView) view.findViewById(R.id.header_judul);
		namaMasjid = (TextView) view.findViewById(R.id.nama_masjid);
		alamatMasjid = (TextView) view.findViewById(R.id.alamat_masjid);
		jarak = (TextView) view.findViewById(R.id.jarak);
		mapView = (MapView) view.findViewById(R.id.mapView);
		position = (FloatingActionButton) view.findViewById(R.id.position);
		navigation = (FloatingActionButton) view.findViewById(R.id.navigate);
		recommended = (FloatingActionButton) view.findViewById(R.id.recommended);
		layoutNavigation = (RelativeLayout) view.findViewById(R.id.layout_navigation);
		// The flag picks the mode: nearest-mosque mode wires the navigate and recommend buttons,
		// while add-mosque mode changes the header and shows a hint after 500 ms.
		if(tinyDB.getBoolean("isMasjidTerdekat"))
		{
			header.setText(getResources().getString(R.string.masjid_terdekat));
			navigation.setIcon(R.drawable.navigation);
			navigation.setTitle("Navigasi");
			navigation.setOnClickListener(this);
			
			recommended.setIcon(R.drawable.plus);
			recommended.setTitle("Rekomendasikan Masjid");
			recommended.setOnClickListener(this);
			
		}
		else
		{
			header.setText(getResources().getString(R.string.tambah_masjid));
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					reminder();
				}
			}, 500);
		}
		header.setTypeface(typeface);
		menu.setOnClickListener(this);
		// MapView must receive onCreate before initializeMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		
		position.setIcon(R.drawable.gps_indicator);
		position.setTitle("Posisi Saya");
		position.setOnClickListener(this);
		
		// The dialog is shown before loading starts and is closed by onFinish, onFailed,
		// checkLocation or the cached path in getLongLat.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Harap tunggu...");
		progressDialog.show();
		initializeMap();
		getLongLat();
		
		// One slide-out animation is shared by onMapClick, and its end callback hides the panels.
		anim = selectAnimation(R.anim.abc_slide_out_bottom);
		anim.setAnimationListener(this);
		return view;
	}
	
	/**
	 * Shown until OK is pressed once, which stores "reminder"; cancelling only closes it, so it
	 * appears again on the next visit.
	 */
	private void reminder()
	{
		if(!tinyDB.getBoolean("reminder"))
		{
			AlertDialog.Builder dialog  = new AlertDialog.Builder(getActivity());
			dialog.setMessage("Silahkan tap \"marker\" untuk menambahkan masjid");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tinyDB.putBoolean("reminder", true);
				}
			});
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	Handler handler;
		
	/**
	 * Loads a new Animation instance on each call.
	 */
	private Animation selectAnimation(int anim)
	{
		AnimationUtils util = new AnimationUtils();
		return util.loadAnimation(getActivity(), anim);
	}
	
	/**
	 * Returns true only when neither stored coordinate is the string "0". It then centres at zoom
	 * 17, adds the user marker titled with the stored address, and either redraws the cached
	 * mosque list or starts a new search.
	 */
	private boolean getLongLat()
	{
		boolean result = false;
		if(!tinyDB.getString("Longitude").equals("0") && !tinyDB.getString("Latitude").equals("0"))
		{
			result = true;
			longitude = Double.parseDouble(tinyDB.getString("Longitude"));
			latitude = Double.parseDouble(tinyDB.getString("Latitude"));
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17);
			// googleMap is still null until initializeMap succeeds; the try block below also
			// absorbs a null map on addMarker.
			if(googleMap!=null)
				googleMap.moveCamera(cameraUpdate);
			
			markerOptions2 = new MarkerOptions();
			markerOptions2.position(new LatLng(latitude, longitude));
			
			if(!tinyDB.getString("Address").equals("0"))
			{
				markerOptions2.title(tinyDB.getString("Address"));
			}
			else
			{
				markerOptions2.title("");
			}
			
			try
			{
				marker = googleMap.addMarker(markerOptions2);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			}
			catch(Exception ex)
			{
				
			}
			
			// A cached result needs no network, so the dialog is closed here because no callback
			// will close it.
			if(tinyDB.getObject("MasjidTerdekat", Forsquare.class)!=null)
			{
				try
				{
					if(progressDialog!=null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
				catch(Exception ex)
				{
					
				}
				forsquare = tinyDB.getObject("MasjidTerdekat", Forsquare.class);
				getMasjidTerdekat(forsquare);
			}
			else
			{
				getMosques(longitude, latitude);
			}
		}
		
		return result;
	}
	
	private void getCameraPosition(double longitude, double latitude)
	{
		// The parameters come as longitude, latitude, but LatLng takes latitude first.
		final CameraPosition cameraPosition = new CameraPosition.Builder().target((new LatLng
				(latitude, longitude))).zoom(17).build();
		// Skipped when the fragment is detached; the animation is posted to the UI thread.
		if(getActivity()!=null)
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try
				{
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
				catch(Exception ex)
				{
					Log.d("eror", ex.getMessage()+"");
				}
			}
		});
	}
	
	/**
	 * Acts only while googleMap is null; getMap can return null, which leads to the toast instead
	 * of listener setup.
	 */
	private void initializeMap()
	{
		try
		{
			if(googleMap==null)
			{
				MapsInitializer.initialize(getActivity());
				googleMap = mapView.getMap();
				if(googleMap==null)
				{
					Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
				}
				else
				{
					googleMap.setOnMarkerClickListener(this);
					googleMap.setOnMapClickListener(this);
					getLongLat();
				}
			}
		}
		catch(Exception ex)
		{
			Log.d("errorMessage", ex.getMessage()+"");
		}
	}
	
	public void getMosques(double longitude, double latitude)
	{
		// "v" is today's date as eight digits, year then month then day, formatted with a US
		// locale so the digits are always ASCII.
		DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date today = Calendar.getInstance().getTime();
		String vDate = df.format(today);
		RequestParams params = new RequestParams();
		params.put("v", vDate);
		// Foursquare's "ll" takes latitude first, then longitude.
		params.put("ll", latitude+","+longitude);
		Log.d("vDate", vDate);
		Log.d("Longitude Latitude", longitude+","+latitude);
		if(getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.setMessage("Memuat masjid terdekat...");
					progressDialog.setCancelable(true);
					// Cancelling the wait dialog aborts both the venue request and the location
					// request.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {
							if(connectionHelper!=null)
								connectionHelper.cancelRequest();
							if(getLocation!=null)
								getLocation.cancelRequest();
						}
					});
					progressDialog.show();
				}
			});
			
			// The listener is attached on every search because onResume replaces connectionHelper
			// with a new instance.
			connectionHelper.setFailedListener(this);
			connectionHelper.addParams(params);
			connectionHelper.execute();
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; navigate receives marker2, which stays null until a marker has
		// been tapped.
		if(view.getId()==menu.getId())
		{
			menuSampingFragActivity.mDrawerLayout.openDrawer(menuSampingFragActivity.mLinearLayout);
		}
		else if(view.getId()==position.getId())
		{
			getCameraPosition(longitude, latitude);
		}
		else if(view.getId()==navigation.getId())
		{
			navigate(marker2);
		}
		else if(view.getId()==recommended.getId())
		{
			Intent intent = new Intent(getActivity(), RekomendasiActivity.class);
			intent.putExtra("nama_masjid", masjid);
			intent.putExtra("koordinat", longLat);
			startActivity(intent);
		}
	}

	@Override
	public void finishGetLongLat(double longitude, double latitude, double altitude) {
		// A zero in either coordinate is treated as no fix, and the call is ignored.
		if(longitude!=0 && latitude!=0)
		{
			this.longitude = longitude;
			this.latitude = latitude;
			Log.d("LongLat", longitude+";"+latitude);
			if(markerOptions2==null)
			markerOptions2 = new MarkerOptions();
			markerOptions2.position(new LatLng(latitude, longitude));
			if(!tinyDB.getString("Address").equals("0"))
			{
				markerOptions2.title(tinyDB.getString("Address"));
			}
			else
			{
				markerOptions2.title("");
			}
			try
			{
				// When a user marker already exists, clear removes every marker, mosque pins
				// included. Only the user marker is re-added here, and the pins return after
				// getMosques answers.
				if(marker==null)
					marker = googleMap.addMarker(markerOptions2);
				else
				{
					googleMap.clear();
					marker = googleMap.addMarker(markerOptions2);
				}
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
			}
			catch(Exception ex)
			{
				
			}
			getCameraPosition(longitude, latitude);
			getMosques(longitude, latitude);
		}
	}

	@Override
	public void onFinish(Object object) {
		// Results arriving after the fragment is detached are dropped. Otherwise the new result
		// overwrites the cached one before being drawn.
		if(getActivity()!=null)
		{
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			forsquare = (Forsquare) object;
			tinyDB.putObject("MasjidTerdekat", forsquare);
			getMasjidTerdekat(forsquare);
		}
	}
	
	/**
	 * Adds one map_pin marker per returned venue; afterwards the marker field points to the last
	 * pin added.
	 */
	private void getMasjidTerdekat(Forsquare forsquare)
	{
		List<Venue> venues = new ArrayList<Venue>();
		for(Venue venue : forsquare.getResponse().getVenues())
		{
			markerOptions = new MarkerOptions().position(new LatLng(venue.getLocation().getLat(), venue.getLocation().getLng()));
			markerOptions.position(new LatLng(venue.getLocation().getLat(), venue.getLocation().getLng()));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
			// Title holds name;address;distance;lng;lat and is split again in onMarkerClick
			markerOptions.title(venue.getName()+";"+getAlamat(venue)+";"+getJarak(venue)+";"+venue.getLocation().getLng()+";"+venue.getLocation().getLat());
			try
			{
				marker = googleMap.addMarker(markerOptions);
			}
			catch(Exception ex)
			{
				Log.e("FailedAddMarker", ex.getMessage()+"");
			}
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		marker2 = marker;
		// A user marker title of "" or an address splits into one token, so only the name line
		// shows. A mosque title gives five tokens; for example, tokens 3 and 4 become "lng, lat"
		// in longLat.
		String[] tokens = marker.getTitle().split(";");
		Log.d("splitLength", tokens.length+"");
		if(tokens.length <=1)
		{
			namaMasjid.setText(tokens[0]+"");
			alamatMasjid.setVisibility(View.GONE);
			jarak.setVisibility(View.GONE);
			recommended.setVisibility(View.GONE);
		}
		else
		{
			masjid = tokens[0];
			longLat = tokens[3]+", "+tokens[4];
			namaMasjid.setText(tokens[0]);
			alamatMasjid.setText(tokens[1]);
			jarak.setText(tokens[2]);
			alamatMasjid.setVisibility(View.VISIBLE);
			jarak.setVisibility(View.VISIBLE);
		}
		// Slides in the navigate panel and position button, plus the recommend button for mosque
		// markers, when in nearest-mosque mode.
		if(tinyDB.getBoolean("isMasjidTerdekat"))
		{
			layoutNavigation.setVisibility(View.VISIBLE);
			position.startAnimation(selectAnimation(R.anim.abc_slide_in_bottom));
			layoutNavigation.startAnimation(selectAnimation(R.anim.abc_slide_in_bottom));
			if(tokens.length>1)
			{
				recommended.setVisibility(View.VISIBLE);
				recommended.startAnimation(selectAnimation(R.anim.abc_slide_in_bottom));
			}
		}
		else
		{
			// In add-mosque mode, tapping a mosque opens the recommendation screen at once with
			// its name and coordinates.
			if(!tinyDB.getBoolean("isMasjidTerdekat") && tokens.length>1)
			{
				Intent intent = new Intent(getActivity(), RekomendasiActivity.class);
				intent.putExtra("nama_masjid", masjid);
				intent.putExtra("koordinat", longLat);
				startActivity(intent);
			}
		}
		// Returning true consumes the tap, so the map does not run its default info-window and
		// camera move.
		return true;
	}
	
	/**
	 * Distances of 1000 m or more become kilometres with at most one decimal, so 1340 gives
	 * "1.3km"; below that, whole metres are used, so 850 gives "850m".
	 */
	private String getJarak(Venue venue)
	{
		int distance = venue.getLocation().getDistance();
		String jarak = "";
		if(distance>=1000)
		{
			double hasil = distance/1000.0;
			DecimalFormat format = new DecimalFormat("#.#");
			jarak = format.format(hasil)+"km";
		}
		else
		{
			jarak = distance+"m";
		}
		return jarak;
	}
	
	/**
	 * Joins the formatted address lines with ", " and no trailing separator; for example, ["Jl.
	 * A", "Kota B"] gives "Jl. A, Kota B". An empty list gives "".
	 */
	private String getAlamat(Venue venue)
	{
		String alamat = "";
		List<String> data = venue.getLocation().getFormattedAddress();
		for(int i=0;i<data.size();i++)
		{
			if(i==data.size()-1)
			{
				alamat = alamat+venue.getLocation().getFormattedAddress().get(i);
			}
			else
			{
				alamat = alamat+venue.getLocation().getFormattedAddress().get(i)+", ";
			}
		}
		return alamat;
	}

	private void navigate(Marker marker)
	{
		try {
	        // Builds a geo: URI centred on the marker with a query label taken from the title; for
	        // a mosque marker, that is the whole semicolon-packed title.
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + marker.getPosition().latitude + "," + 
	        marker.getPosition().longitude + "?q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "(" + marker.getTitle() + ")"));
	        // Forces the Google Maps activity. If it is not installed, the Play Store listing is
	        // opened instead, and if the store app is absent, the web listing.
	        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
	        startActivity(intent);
	    } catch (ActivityNotFoundException innerEx) {
	        try {
	            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.google.android.apps.maps"));
	            startActivity(intent);
	        } catch (ActivityNotFoundException ex) {
	            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
	            startActivity(intent);
	        }
	        innerEx.printStackTrace();
	    }
	}

	/**
	 * No action is taken here; cancelling the progress dialog is handled by the listener attached
	 * in getMosques.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
	}
	
	/**
	 * When no stored coordinates exist, closes the wait dialog and tells the user the location
	 * could not be loaded.
	 */
	private void checkLocation()
	{
		boolean isLoaded = getLongLat();
		if(!isLoaded)
		{
			if(getActivity()!=null)
			{
				if(progressDialog!=null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				StaticVariable.showToast(getActivity(), "Tidak dapat memuat lokasi!");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		menuSampingFragActivity.isHome = false;
		// GetLocation and ConnectionHelper are rebuilt on each resume, so listeners are
		// re-attached to fresh instances.
		getLocation = new GetLocation(getActivity(), this);
		connectionHelper = new ConnectionHelper<Forsquare>(getActivity(), "https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&categoryId=4bf58dd8d48988d138941735&radius=1000", RequesMode.Get, this, new Forsquare());
		// With no stored position and no location source available, shows the settings alert. Five
		// seconds later, if the user has cancelled it, checkLocation reports the failure.
		if(tinyDB.getString("Longitude").equals("0") && tinyDB.getString("Latitude").equals("0") && !getLocation.isGetLocation())
		{
			getLocation.showSettingsAlert();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(getLocation.isCancel())
					{
						checkLocation();
					}
				}
			}, 5000);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mapView!=null)
			mapView.onPause();
	}
	
	/**
	 * Cancels pending work so location and network callbacks stop after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		if(mapView!=null)
			mapView.onDestroy();
		super.onDestroy();
		if(connectionHelper!=null)
			connectionHelper.cancelRequest();
		if(getLocation!=null)
			getLocation.cancelRequest();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * A tap on empty map slides all three controls out. onAnimationEnd then hides the recommend
	 * button and navigation panel, while the position button stays visible.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		layoutNavigation.startAnimation(anim);
		recommended.startAnimation(anim);
		position.startAnimation(anim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		recommended.setVisibility(View.GONE);
		layoutNavigation.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Opens the analytics session that onStop closes, together with the timed event started in
		// flurryInit.
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("MasjidTerdekat");
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onFailed(int errorCode) {
		// The wait dialog is closed for every code; only error code 200 shows a message.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(errorCode==200)
		StaticVariable.showToast(getActivity(), "Tidak dapat memuat masjid terdekat!");
	}
}
