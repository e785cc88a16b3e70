/*
 * Shows one mosque activity (kegiatan). It first fills the screen from a local TinyDB cache when
 * one exists, then fetches the item from the server. It renders the text fields, an HTML body in a
 * WebView and a header image. From there the user can share or report the activity, open its
 * mosque, set a local alarm, or register and unregister for it. The three request kinds all report
 * to onFinish, which tells them apart by the is_follow and is_unfollow flags set just before each
 * request starts. A 40-second Handler timeout, disarmed through is_long, aborts requests that have
 * not answered, and the share, mosque, image, alarm and register taps are ignored until isFinish
 * is set.
 */
package com.valdedex.masjidku;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.activity.Item;
import com.valdedex.masjidku.model.activitydetail.Activitys;
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivityLama;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.popupwindow.ActionItem;
import com.valdedex.masjidku.popupwindow.QuickAction;
import com.valdedex.masjidku.staticvariable.FormatDate;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.timepicker.RadialPickerLayout;
import com.valdedex.masjidku.timepicker.TimePickerDialog;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own listener for HTTP results, the time picker, the share/report popup, view clicks
 * and scroll changes, so all of these callbacks share the fields below.
 */
public class DetailKegiatanActivity extends FragmentActivity implements RequestListener, TimePickerDialog.OnTimeSetListener, QuickAction.OnActionItemClickListener, View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {
	
	ImageView refresh, bagikan, gambar;
	LinearLayout pasang_alarm, daftar_kegiatan, kembali;
	/**
	 * Display targets; several of them, such as masjid_klik, perulangan and ulang_jam, are reused
	 * for the date, time and repeat text in setData rather than for what their names suggest.
	 */
	TextView id, judul, tanggal_ditulis, isi, tanggal_kegiatan, jam_kegiatan, perulangan,
	masjid, expired, text_daftar, text_terdaftar, nama_masjid, ulang_jam;
	TextView masjid_klik, viewed, masjid_tanggal, penulis, detail_masjid;
	ScrollView scroll;
	RelativeLayout back_button;
	WebView webView;
	Item detail_artikel;
	Activitys detail_activity;
	ProgressDialog pDialog;
	TinyDB tinyDB;
	ImageLoader imageLoader;
	LinearLayout tanggal_jam, text_tanggal_jam;
	QuickAction quickAction;
	ActionItem share, laporkan;
	PopupWindow popupWindow;
	UnfollowActivityLama unfollowActivity;
	FollowActivity followActivity;
	Activities article;
	AlarmHelper alarmHelper;
	/**
	 * One request object per server call: activity detail, follow (register) and unfollow. They
	 * are kept as fields so the timeout, the progress dialog's cancel listener and teardown can
	 * cancel them.
	 */
	HttpRequest <Activities> httpRequest;
	HttpRequest <FollowActivity> httpRequest2;
	HttpRequest <UnfollowActivityLama> httpRequest3;
	Handler http_handler;
	SimpleDateFormat sdf;
	
	ProgressBar progress;
	
	/**
	 * Filled from the activity model by getKegiatan or getDetail. get_jam and get_menit hold the
	 * two-digit hour and minute strings cut from the model's time.
	 */
	String get_id, get_judul, get_isi, get_gambar, get_masjid, get_tanggal, get_tanggal_ditulis, get_id_masjid,
	get_alamat_masjid, get_jam, get_perulangan, get_menit, get_nama_masjid, get_domain, tanggal, id_kegiatan, day, year,
	month, id_bulanan, text_ulang;
	
	/**
	 * tahun, bulan, hari, jam and menit are parsed in tanggal() for the alarm calendar. ulang is
	 * the repeat interval set in setData. get_viewed starts at 1 and is kept if the model's view
	 * count cannot be read.
	 */
	int ulang,  bulan, hari, jam, menit, tahun, get_viewed = 1;
	/**
	 * is_long is false while a request is pending and true once onFinish runs, which disarms the
	 * timeout. is_follow and is_unfollow select the onFinish branch. isFinish unlocks taps once
	 * data has been shown.
	 */
	boolean is_long = false, is_follow = false, is_unfollow = false, isPast = false, isFinish = false;
	
	/**
	 * Timeout body posted 40 seconds after a request starts. If no response has set is_long by
	 * then, it cancels every outstanding request, hides the spinner, offers the refresh button and
	 * closes the progress dialog.
	 */
	private Runnable http_request = new Runnable(){
		public void run(){
			Log.d("is long handler", is_long + ""); 
			
			if(!is_long){
				StaticVariable.showToast(DetailKegiatanActivity.this, "Koneksi internet lambat!");
				progress.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				
				if(httpRequest!=null){
					httpRequest.cancelRequest();
				}
				if(httpRequest2!=null){
					httpRequest2.cancelRequest();
				}
				if(httpRequest3!=null){
					httpRequest3.cancelRequest();
				}
				if(pDialog!=null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			}			
		} 
	};
	
	private void flurryInit() {
		// Configure Flurry
	    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	    FlurryAgent.onPageView();
	    
	    // These parameters are taken from get_* fields, so they hold values only if cached data
	    // was already loaded before this runs in onCreate.
	    HashMap<String, String> articleParams = new HashMap<String, String>();
	    articleParams.put("domain", get_domain);
	    articleParams.put("judul", get_judul);
	    articleParams.put("nama_masjid", get_masjid);

	    // The final true makes this a timed event; onStop closes it with endTimedEvent under the
	    // same name.
	    FlurryAgent.logEvent("DetailKegiatan", articleParams, true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_kegiatan);
		
		http_handler = new Handler();
		imageLoader=new ImageLoader(this);
		alarmHelper = new AlarmHelper(this);
		
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		tinyDB = new TinyDB(this);
		
		// Marks in shared storage that the detail screen has been opened.
		tinyDB.putBoolean("detail_kegiatan", true);
		
		id = (TextView) findViewById(R.id.detail_id);
		judul = (TextView) findViewById(R.id.detail_judul);
		tanggal_ditulis = (TextView) findViewById(R.id.detail_tanggal);
		gambar = (ImageView) findViewById(R.id.gambar_detail_artikel);
		tanggal_kegiatan = (TextView) findViewById(R.id.tanggal_kegiatan);
		jam_kegiatan = (TextView) findViewById(R.id.jam_kegiatan);
		perulangan = (TextView) findViewById(R.id.perulangan);
		masjid_klik = (TextView) findViewById(R.id.detail_masjid_klik);
		scroll = (ScrollView) findViewById(R.id.scroll_detail_artikel);
		back_button = (RelativeLayout) findViewById(R.id.include_back);
		progress = (ProgressBar) findViewById(R.id.progress);
		daftar_kegiatan = (LinearLayout) findViewById(R.id.daftar_kegiatan);
		pasang_alarm = (LinearLayout) findViewById(R.id.pasang_alarm);
		text_daftar = (TextView) findViewById(R.id.text_daftar);
		text_terdaftar = (TextView) findViewById(R.id.text_terdaftar);
		webView = (WebView) findViewById(R.id.detail_isi_web);
		expired = (TextView) findViewById(R.id.expired);
		detail_masjid = (TextView) findViewById(R.id.to_detail_masjid);
		masjid_tanggal = (TextView) findViewById(R.id.masjid_tanggal);
		text_tanggal_jam = (LinearLayout) findViewById(R.id.text_tanggal_jam);
		tanggal_jam = (LinearLayout) findViewById(R.id.tanggal_jam);
		nama_masjid = (TextView) findViewById(R.id.nama_masjid);
		ulang_jam = (TextView) findViewById(R.id.ulang_jam);
		viewed = (TextView) findViewById(R.id.viewed);
		refresh = (ImageView) findViewById(R.id.refresh);
		kembali = (LinearLayout) findViewById(R.id.back_arrow);
		bagikan = (ImageView) findViewById(R.id.bagikan);
		
		// Must run before the cache lookup below, because it either loads data or sets get_id from
		// the launching intent, and that lookup key is built from get_id.
		getHashMapValue();
		
		share = new ActionItem(1, "Bagikan", getResources().getDrawable(R.drawable.share_white));
		laporkan = new ActionItem(2, "Laporkan", getResources().getDrawable(R.drawable.warning_white));
		quickAction = new QuickAction(this);
		quickAction.addActionItem(share);
		quickAction.addActionItem(laporkan);
		quickAction.setOnActionItemClickListener(this);
		
		// Gives the header a solid colour and then makes it fully transparent; onScrollChanged
		// raises the alpha as the user scrolls.
		back_button.setBackgroundColor(getResources().getColor(R.color.side_menu)); 
		back_button.getBackground().setAlpha(0);	
		scroll.getViewTreeObserver().addOnScrollChangedListener(this);
		
		progress.setVisibility(View.GONE);
		
		bagikan.setOnClickListener(this);
		kembali.setOnClickListener(this);
		refresh.setOnClickListener(this);
		nama_masjid.setOnClickListener(this);
		gambar.setOnClickListener(this);
		pasang_alarm.setOnClickListener(this);
		daftar_kegiatan.setOnClickListener(this);
		
		// A cached copy stored under "DetailKegiatan"+id by an earlier successful fetch is shown
		// immediately, before the network result arrives.
		if(tinyDB.getObject("DetailKegiatan"+get_id, Activitys.class)!=null){
			detail_activity = tinyDB.getObject("DetailKegiatan"+get_id, Activitys.class);
			getKegiatan(detail_activity);			
			setData();
		}
		flurryInit();
		
		// The spinner is only shown when nothing is cached. The timeout is armed only when the
		// stored "is_kegiatan" flag is false, and that same flag also suppresses the offline toast
		// and refresh button.
		if (Network.isConnectingToInternet(this)) {
			if(tinyDB.getObject("DetailKegiatan"+get_id, Activitys.class)==null){
				progress.setVisibility(View.VISIBLE);
			}
			get_data();	

			if(!tinyDB.getBoolean("is_kegiatan")){
				http_handler.postDelayed(http_request, 40000);
			}
		}else{
			if(!tinyDB.getBoolean("is_kegiatan")){
				Toast.makeText(this, "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
				refresh.setVisibility(View.VISIBLE);			
			}
		}
	}
	
	/**
	 * Works out whether a one-off activity is over and, if not, parses the schedule into alarm
	 * fields. It expects get_tanggal as yyyy-MM-dd and get_jam/get_menit as numeric strings.
	 */
	private void tanggal(){
		{//set tanggal kegiatan
			// Appending the last second of the day makes the comparison use the end of the
			// scheduled date, not its start.
			String tgl = get_tanggal+" 23:59:59";
			isPast = FormatDate.compareDate(tgl, false);
			
			// Repeat code "0" means no repetition, so only a non-repeating past activity is
			// treated as finished; repeating ones always fall through to alarm setup.
			if (isPast&&get_perulangan.equals("0")){
				masjid_klik.setText("Sudah terlaksana");
				text_tanggal_jam.setVisibility(View.GONE);
				tanggal_jam.setVisibility(View.GONE);
			}else{
				// Prefixes keep the two alarm keys apart for the same activity. For id "42",
				// id_kegiatan is "142" and id_bulanan is "342", used in the "alarm_kegiatan" and
				// "alarm_bulanan" storage keys.
				id_kegiatan = "1"+get_id;
				id_bulanan = "3"+get_id;

				year = get_tanggal.substring(0, 4);
				month = get_tanggal.substring(5, 7);
				day = get_tanggal.substring(8, 10);

				tahun = Integer.parseInt(year);
				bulan = Integer.parseInt(month);
				hari = Integer.parseInt(day);

				jam = Integer.parseInt(get_jam);
				menit = Integer.parseInt(get_menit);

				// Integer.parseInt already reads "03" as 3, so bulan and hari do not change here.
				// Only the month and day strings lose their leading zero.
				if(month.startsWith("0")){
					month = month.substring(1);
					bulan = Integer.parseInt(month);
				}
				if(day.startsWith("0")){
					day = day.substring(1);
					hari = Integer.parseInt(day);
				}			
			}
		}
	}
	
	/**
	 * Copies a cached or stored Activitys model into the get_* fields and then derives the date
	 * fields via tanggal(). The time is split by position, so "19:30:00" gives hour "19" and
	 * minute "30".
	 */
	private void getKegiatan(Activitys detail_activity){
		get_id = Integer.toString(detail_activity.getId());
		get_judul = detail_activity.getName();
		get_isi = detail_activity.getDescription();
		get_masjid = detail_activity.getMosqueName();
		get_tanggal_ditulis = StaticVariable.getFormatDate(detail_activity.getUpdatedAt(), this);
		get_tanggal = detail_activity.getDateSchedule();
		get_id_masjid = Integer.toString(detail_activity.getMosqueId());
		get_alamat_masjid = detail_activity.getMosqueAddress();
		get_gambar = detail_activity.getImagePath();
		get_perulangan = detail_activity.getRepeat();
		get_jam = detail_activity.getTime().substring(0, 2);
		get_menit = detail_activity.getTime().substring(3, 5);
		get_domain = "activities";
		
		tanggal();
		
		// The view count is read last and inside a try, so a failure here only logs and leaves
		// get_viewed at its previous value after everything else is set.
		try {
			get_viewed = detail_activity.getViewed();
		} catch (Exception e) {
			Log.e("errorMessage", ""+e.getMessage());
		}
	}
	
	/**
	 * Same mapping as getKegiatan, but for the Item type that the server list response contains.
	 */
	private void getDetail(Item detail_activity){
		get_id = Integer.toString(detail_activity.getId());
		get_judul = detail_activity.getName();
		get_isi = detail_activity.getDescription();
		get_masjid = detail_activity.getMosqueName();
		get_tanggal_ditulis = StaticVariable.getFormatDate(detail_activity.getUpdatedAt(), this);
		get_tanggal = detail_activity.getDateSchedule();
		get_id_masjid = Integer.toString(detail_activity.getMosqueId());
		get_alamat_masjid = detail_activity.getMosqueAddress();
		get_gambar = detail_activity.getImagePath();
		get_perulangan = detail_activity.getRepeat();
		get_jam = detail_activity.getTime().substring(0, 2);
		get_menit = detail_activity.getTime().substring(3, 5);
		get_domain = "activities";
		
		tanggal();
		
		try {
			get_viewed = detail_activity.getViewed();
		} catch (Exception e) {
			Log.e("errorMessage", ""+e.getMessage());
		}
	}
	
	/**
	 * Pushes the get_* fields into the views. It must run after getKegiatan or getDetail, because
	 * it reads every get_* field and text_ulang depends on get_perulangan.
	 */
	private void setData(){
		{//set data
			id.setText(get_id);
			judul.setText(get_judul);
			nama_masjid.setText(get_masjid);
			tanggal_ditulis.setText(get_tanggal_ditulis);
			viewed.setText("Telah dibaca " + get_viewed + " kali");
			tanggal = StaticVariable.getDonationDate(get_tanggal, this);
			//ulang alarm			
			if(get_perulangan.equals("0")){
				ulang = 0;
				text_ulang = "-";
			}else if(get_perulangan.equals("1")){
				ulang = 1;
				text_ulang = "Setiap Hari";
			}else if(get_perulangan.equals("2")){
				ulang = 7;
				text_ulang = "Setiap Minggu";
			}else if(get_perulangan.equals("3")){
				ulang = 30;
				text_ulang = "Setiap Bulan";
			}
			
			// A one-off activity shows the date alone and moves the time into the repeat row,
			// relabelled as activity time. A repeating one shows date and time together and the
			// repeat label below.
			if(text_ulang.equals("-")){
				masjid_klik.setText(tanggal);
				ulang_jam.setText("Jam Kegiatan");
				perulangan.setText(get_jam+":"+get_menit);
			}else{
				masjid_klik.setText(tanggal+"  "+get_jam+":"+get_menit);
				perulangan.setText(text_ulang);
			}			
			// Cleans the server HTML before display: non-breaking-space entities and CRLF pairs
			// become spaces, and every opening and closing div tag is dropped. The non-greedy
			// pattern removes each opening tag on its own instead of everything between the first
			// and last.
			String isi = get_isi.replaceAll("&nbsp;"," ").replaceAll("\r\n", " ").replaceAll("<div.*?>", "").replaceAll("</div>", "");
			webView.loadDataWithBaseURL(null, String.format("<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>",isi), "text/html", "UTF-8", null);
			imageLoader.DisplayImage(
					"https://dashboard.example/"+get_gambar, gambar,
					R.drawable.background_detail_artikel);
		}
	}
	
	/**
	 * When a model is stored under the bare "DetailKegiatan" key, it is shown at once and isFinish
	 * unlocks the buttons. Otherwise only the activity id is read from the intent's "id" extra.
	 */
	private void getHashMapValue(){
		if (tinyDB.getObject("DetailKegiatan", Activitys.class) != null) {
			isFinish = true;
					
			detail_activity = tinyDB.getObject("DetailKegiatan", Activitys.class);
			getKegiatan(detail_activity);
			setData();

		}else{
			Intent intent = getIntent();
			if(intent!=null){
				get_id = intent.getStringExtra("id");

				Log.e("idArtikel", "" + get_id);
			}
		}
	}	
	
	/**
	 * Syncs the register label with the locally stored list of followed activity ids each time the
	 * screen returns to the foreground.
	 */
	@Override
	protected void onResume()
	{		
		super.onResume();
		Log.d("kegiatan", tinyDB.getListInt("favorit_kegiatan", this).toString());
		
		ArrayList<Integer> list2 = tinyDB.getListInt("favorit_kegiatan", this);
		if(list2.size()==0){
			text_daftar.setVisibility(View.VISIBLE);
			text_terdaftar.setVisibility(View.GONE);
			
			
		}else{
			// A match hides "register" and shows "registered". If the list is non-empty but lacks
			// this id, both labels keep the visibility they already had.
			for (int i=0; i<list2.size(); i++){
				if (Integer.parseInt(get_id)==list2.get(i)){
					Log.d("kegiatan", list2.get(i)+" - "+get_id);
					text_daftar.setVisibility(View.GONE);
					text_terdaftar.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	
	/**
	 * Starts the detail fetch. Setting is_follow to true routes its result to the detail branch of
	 * onFinish, and clearing is_long re-arms the timeout check.
	 */
	public void get_data() {
		is_long = false;
		is_follow = true;
		
		if (tinyDB.getBoolean("is_kegiatan")){
			progress.setVisibility(View.GONE);
		}

		httpRequest = new HttpRequest<Activities>("https://dashboard.example/v1/publicactivities/"+get_id, RequesMode.Get, this,
				new Activities());
		httpRequest.execute(this);	
	}
	
	/**
	 * Registers the user for this activity with the stored auth header. is_unfollow true with
	 * is_follow false sends the response to the follow branch of onFinish, and any pending detail
	 * fetch is cancelled first.
	 */
	public void post_activity(){
		is_long = false;
		is_follow = false;
		is_unfollow = true;
		
		if(httpRequest!=null){
			httpRequest.cancelRequest();
		}
		
		httpRequest2 = new HttpRequest<FollowActivity>("https://dashboard.example/v1/activities/"+get_id+"/followers", RequesMode.Post, this, new FollowActivity());
		httpRequest2.setHeader(tinyDB.getString("header"));	
		Log.d("is_token", tinyDB.getString("header"));
		// The extra model object is handed to the request as an alternate type for the response,
		// so it can be parsed when it does not match FollowActivity.
		httpRequest2.setAdditionalT(new FollowActivityFalse());
		httpRequest2.execute(this);	
	}
	
	/**
	 * Unregisters the user. Both flags false send the response to the unfollow branch of onFinish,
	 * and the pending detail fetch is cancelled as in post_activity.
	 */
	public void delete_activity(){
		is_long = false;
		is_unfollow = false;
		is_follow = false;
		
		if(httpRequest!=null){
			httpRequest.cancelRequest();
		}
		httpRequest3 = new HttpRequest<UnfollowActivityLama>("https://dashboard.example/v1/activities/"+get_id+"/followers", RequesMode.Delete, this, new UnfollowActivityLama());
		httpRequest3.setHeader(tinyDB.getString("header"));
		httpRequest3.execute(this);	
	}
	
	/**
	 * Single result callback for all three requests. A null object means the request produced no
	 * usable result, and each branch then shows its own error state.
	 */
	@Override
	public void onFinish(Object object) {
		if(!is_follow){
			if(!is_unfollow){
				is_long = true;
				if(object==null){
					Toast.makeText(this, "Tidak bisa menghapus kegiatan!", Toast.LENGTH_LONG).show();
					pDialog.dismiss();
					is_long = true;
					progress.setVisibility(View.GONE);
				}else{
					unfollowActivity = (UnfollowActivityLama) object;
					
	   				if(unfollowActivity.getSuccess()){
	   					text_daftar.setVisibility(View.VISIBLE);
	   					text_terdaftar.setVisibility(View.GONE);
	   					tinyDB.removeListInt("favorit_kegiatan", Integer.parseInt(get_id), this);
	   					
	   					Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", this).toString());
	   					
		   				Toast.makeText(this, "Berhasil menghapus kegiatan "+get_judul, Toast.LENGTH_LONG).show();
		   			}else{
		   				Toast.makeText(this, unfollowActivity.getMessage(), Toast.LENGTH_LONG).show();
		   				
		   				// An "Invalid Token" message clears the saved login and starts
		   				// LoginActivity in a fresh task, so the user cannot return here without
		   				// signing in again.
		   				if(unfollowActivity.getMessage().equals("Invalid Token")){
		   					tinyDB.remove("login");
							Intent i = new Intent(this, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();
		   				}
		   			}					
					
					pDialog.dismiss();
					progress.setVisibility(View.GONE);
				}
			}else{
				is_long = true;
				if(object==null){
					Toast.makeText(this, "Tidak bisa mendaftar kegiatan!", Toast.LENGTH_LONG).show();
					pDialog.dismiss();
					is_long = true;
					progress.setVisibility(View.GONE);
				}else{
					followActivity = (FollowActivity) object;
					
	   				if(followActivity.getSuccess()){
	   					text_daftar.setVisibility(View.GONE);
	   					text_terdaftar.setVisibility(View.VISIBLE);
	   					tinyDB.addListInt("favorit_kegiatan", Integer.parseInt(get_id), this);
	   					
	   					Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", this).toString());
	   					
		   				Toast.makeText(this, "Berhasil mendaftar kegiatan "+get_judul, Toast.LENGTH_LONG).show();
		   			}else{
		   				Toast.makeText(this, followActivity.getMessage(), Toast.LENGTH_LONG).show();
		   				
		   				if(followActivity.getMessage().equals("Invalid Token")){
		   					tinyDB.remove("login");
							Intent i = new Intent(this, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();
		   				}
		   			}					
					
					pDialog.dismiss();
					progress.setVisibility(View.GONE);
				}
			}
		}else{
			// Detail result: is_long disarms the timeout and isFinish unlocks the buttons even
			// when the fetch failed, in which case only the refresh button is offered.
			is_long = true;
			isFinish = true;
			
			progress.setVisibility(View.GONE);
			refresh.setVisibility(View.GONE);
			
			if(object==null){
				refresh.setVisibility(View.VISIBLE);			
			}else{			
				article = (Activities) object;
				// Only the first item of the response list is used. It is cached under
				// "DetailKegiatan"+id, the key onCreate reads on the next visit.
				detail_artikel = article.getData().getItems().get(0);		
				getDetail(detail_artikel);
				
				setData();
				
				tinyDB.putObject("DetailKegiatan"+get_id, detail_artikel);
			}
		}
		
	}
	
	/**
	 * Cancels outstanding requests and removes the pending timeout, so neither can touch views
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpRequest3!=null){
			httpRequest3.cancelRequest();
		}

		imageLoader.clearCache();
		if(httpRequest!=null){
			httpRequest.cancelRequest();			
		}		
		if(httpRequest2!=null){
			httpRequest2.cancelRequest();
		}
		if(http_handler!=null){
			http_handler.removeCallbacks(http_request);
		}
	}
	
	/**
	 * Runs the same teardown as onDestroy when the user leaves with the back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		imageLoader.clearCache();
		if(httpRequest!=null){
			httpRequest.cancelRequest();			
		}		
		if(httpRequest2!=null){
			httpRequest2.cancelRequest();
		}
		if(http_handler!=null){
			http_handler.removeCallbacks(http_request);
		}
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  FlurryAgent.setLogEnabled(true);
	  FlurryAgent.setLogEvents(true);
	  FlurryAgent.setLogLevel(Log.VERBOSE);
	}
	
	 @Override
	 protected void onStop() {
	   super.onStop();       
	   FlurryAgent.endTimedEvent("DetailKegiatan");
	   FlurryAgent.onEndSession(this);
	 }
	
	/**
	 * Called with the hour and minute the user picked. The alarm calendar combines the parsed
	 * event date with that time and also receives the event's own hour.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		String tgl_jam = get_jam+ ":"+get_menit;
		
		alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute, jam);
		alarmHelper.setAlarmModel(ulang, id_kegiatan, get_judul, get_masjid, tgl_jam);
		alarmHelper.setAlarmKegiatan(ulang, id_kegiatan);
		
		Log.d("tanggal", alarmHelper.getCalendar().toString());		

		// Records the alarm in storage. The "alarm_kegiatan"+id flag is what the alarm button
		// checks later to report an alarm as already set.
		tinyDB.putString("id_kegiatan"+id_kegiatan, id_kegiatan);
		tinyDB.addList("list_kegiatan", id_kegiatan);
		tinyDB.putBoolean("alarm_kegiatan"+id_kegiatan, true);
		
		Log.d("id Kegiatan", tinyDB.getString("id_kegiatan"+id_kegiatan));
		Log.d("judul kegiatan", get_judul + " " + get_masjid);

		Toast.makeText(this,
				"Berhasil pasang alarm "+get_judul,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Action ids 1 and 2 match the share and report items built in onCreate.
		if(actionId==1){
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);             
			intent.setType("text/plain");             
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, get_judul +" via MasjidKu Android");       
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://share.example/kegiatan-item.php?id="+get_id);
			startActivity(Intent.createChooser(intent, "Bagikan"));
		}else if (actionId==2){
			Intent intent = new Intent(this, LaporkanActivity.class);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("id_entity", get_id);
			hashMap.put("id masjid", get_id_masjid);
			hashMap.put("domain", get_domain);
			hashMap.put("nama_masjid", get_masjid);
			hashMap.put("judul", get_judul);
			// Report details go through TinyDB under "Laporkan" rather than as intent extras, so
			// LaporkanActivity is started with an empty intent.
			tinyDB.putHashMap("Laporkan", hashMap);
			startActivity(intent);
		}
		
		quickAction.dismiss();
	}


	@Override
	public void onClick(View v) {
		// The share, mosque, image, alarm and register taps need isFinish, so they do nothing
		// until data has loaded. Back and refresh always work.
		if (v.getId() == bagikan.getId() && isFinish){
			quickAction.show(v);			
		}else if (v.getId() == nama_masjid.getId() && isFinish){
			Intent i = new Intent(getApplicationContext(), MenuMasjidActivity.class);
			i.putExtra("id", get_id_masjid);
			i.putExtra("nama", get_masjid);
			i.putExtra("alamat", get_alamat_masjid);
			startActivity(i);
		}else if (v.getId() == kembali.getId()){
			finish();
		}else if (v.getId() == refresh.getId()){
			if(Network.isConnectingToInternet(this)){
				progress.setVisibility(View.VISIBLE);
	    		refresh.setVisibility(View.GONE);
	    		// Drops any pending timeout before get_data re-arms is_long, but it does not post
	    		// a new timeout for this manual refresh.
	    		http_handler.removeCallbacks(http_request);
	    		get_data();
			}else{
	    		Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();			
			}
		}else if (v.getId() == gambar.getId() && isFinish){
			Intent intent = new Intent(this, LoadGambarActivity.class);
			intent.putExtra("gambar", get_gambar);
			startActivity(intent);
		}else if (v.getId() == pasang_alarm.getId() && isFinish) {
			if (isPast&&get_perulangan.equals("0")){
				Toast.makeText(this, "Kegiatan "+get_judul+" sudah terlaksana!",
						Toast.LENGTH_SHORT).show();
			}else{
				// If either the single or the monthly alarm flag is already set, the alarm is only
				// re-registered and the picker is skipped. Otherwise any old alarm for this id is
				// deleted and the picker opens preset to the event's hour and minute.
				alarmHelper.checkAlarm(id_kegiatan);
				if(tinyDB.getBoolean("alarm_kegiatan"+id_kegiatan)||tinyDB.getBoolean("alarm_bulanan"+id_bulanan)){
					Toast.makeText(this,
							"Alarm kegiatan "+get_judul+" sudah terpasang",
							Toast.LENGTH_SHORT).show();
					
					alarmHelper.setNewAlarm(ulang,id_kegiatan);
					return;
				}
	
				alarmHelper.deleteAlarm(id_kegiatan);
	
				TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
						this, jam, menit, true, false);
	
				timePickerDialog.setVibrate(false);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog.show(getSupportFragmentManager(), "timepicker");
			}
			
		}else if (v.getId() == daftar_kegiatan.getId() && isFinish) {
			if (isPast&&get_perulangan.equals("0")){
				Toast.makeText(this, "Kegiatan "+get_judul+" sudah terlaksana!",
						Toast.LENGTH_SHORT).show();
			}else{
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
					@Override
					public void onCancel(DialogInterface dialog) {
						if(httpRequest2!=null){
							httpRequest2.cancelRequest();
						}		
						if (httpRequest3!=null){
							httpRequest3.cancelRequest();
						}
					}
				});
	
				pDialog.show();
	
				if (Network.isConnectingToInternet(this)) {
					// The visibility of the "register" label stands for the follow state: if it is
					// visible the user is not yet registered, so a follow is sent, otherwise an
					// unfollow.
					if(text_daftar.isShown()){
						post_activity();
					}else{
						delete_activity();
					}				
	
					Log.d("is_long", is_long + "");
					// Replaces any earlier timeout so that only one 40-second check runs for the
					// new request.
					http_handler.removeCallbacks(http_request);
					http_handler.postDelayed(http_request, 40000);
				} else {
					Toast.makeText(this, "Tidak ada koneksi internet!",
							Toast.LENGTH_LONG).show();
					progress.setVisibility(View.GONE);
					pDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onScrollChanged() {
		// Fade in the header background while scrolling down, fully opaque past 255
		int x = scroll.getScrollY();
		// Scroll positions from -50 up to 254 set the alpha directly, with overscroll below 0
		// clamped to 0, so a scroll of 120 gives alpha 120. At 255 and beyond, the header colour
		// is reset to fully opaque.
		if(x>=-50 && x<255){
			if(x<0){
				x=0;
			}
			back_button.getBackground().setAlpha(x);	
		}else{
			back_button.setBackgroundColor(getResources().getColor(R.color.side_menu)); 
		}
	}

}
