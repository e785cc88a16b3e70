/*
 * Lets the user pick mosques to follow from a server list, one page at a time and optionally
 * filtered by a city chosen in a spinner, then posts the chosen ids and opens MenuSampingActivity.
 * On start, a dialog offers to auto-follow suggested mosques; declining it or failing shows a
 * two-step tutorial overlay instead. Each request goes through HttpRequest with this activity as
 * listener, and onFinish routes every response by the shared tipe field, which each request
 * starter sets just before executing. Mosque pages and the city list are cached in TinyDB and
 * shown before a network refresh. A Handler runnable posted 40 seconds after many requests cancels
 * whatever has not answered, judged by the is_long flag.
 */
package com.valdedex.masjidku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.adapter.PilihMasjidAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.loadmore.LoadMoreListView;
import com.valdedex.masjidku.model.city.Cities;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.followmosques.FollowMosquesFalse;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Serves as the listener for its own HTTP requests, the city spinner, row clicks, pull-to-refresh
 * and load-more, so all these callbacks read and write the same fields declared below.
 */
public class PilihMasjidActivity extends Activity implements RequestListener, View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, 
AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
	
	TinyDB tinyDB;
	MasjidFavoritHelper favoritesHelper;
	LoadMoreListView lv;
	ProgressBar progress_bar;
	ImageView arrow_down;
	LinearLayout linear_progress, linearLayout, tutorial1, tutorial2;
	Fragment fragment = null;
	FragmentManager fragmentManager;
	SwipeRefreshLayout pull_refresh;
	Typeface typeface;
	Spinner spinner;
	TextView header_judul;
	ImageView next_button;
	ImageView back_button;
	String nama_kota;
	/**
	 * Carries the mosque-list and suggestion requests; each starter cancels the previous one
	 * first, so only one of these is in flight at a time.
	 */
	HttpRequest<Mosques> httpRequest;
	/**
	 * Carries the city-list request; its progress is shown by progress_bar, which is why
	 * cancelling it also hides that bar.
	 */
	HttpRequest<Cities> httpRequest2;
	/**
	 * Carries the follow POST; it is cancelled on destroy, back and timeout, but not by the other
	 * starters.
	 */
	HttpRequest<FollowMosques> httpRequest3;
	Handler http_handler;
	ProgressDialog progressDialog;
	/**
	 * Holds the last follow response, read in postMasjid to decide between moving on and showing
	 * the server message.
	 */
	FollowMosques followMosques;
	/**
	 * Request value sent as mosque_ids: either the output of StaticVariable.getFollow for the
	 * whole selection, or a lone referral id in the auto-follow path.
	 */
	String selectedMosque;
	Mosques mosques, mosques_baru;
	Cities cities;
	PilihMasjidAdapter adapter;
	ArrayAdapter<String> spinnerAdapter;
	ArrayAdapter<String> spinner_adapter;
	/**
	 * id_masjid is the id of the row last clicked; referalMosqueId is the parsed referral id, 0
	 * when none could be parsed.
	 */
	int id_masjid, referalMosqueId;
	int count;
	
	/**
	 * is_long is false from the moment a request starts until a response or failure handler runs;
	 * the timeout runnable acts only while it is still false.
	 */
	boolean is_long = false, is_scroll = false, is_finish = false, is_load_more = false, is_selected = false;
	boolean is_load = false, is_follow = false;
	/**
	 * Starts true, goes false whenever a request starts and true again in onFinish or on timeout;
	 * onRefresh ignores pulls while it is false.
	 */
	boolean isFinishLoading = true;
	/**
	 * page is the last list page requested (1 after a fresh load), total is the server's item
	 * count, and tipe selects the onFinish branch: 1 list, 2 next page, 3 cities, 4 follow, 5
	 * suggestions, 0 after a failure.
	 */
	int page = 1, total = 0, tipe = 0;

	/**
	 * Ids that will be sent to follow; row clicks, the suggestion result, the referral id and the
	 * fixed id 43 all add to it.
	 */
	ArrayList<Integer> masjid = new ArrayList<Integer>();
	/**
	 * Backs spinnerAdapter directly, so it is cleared and refilled in place; index 0 is always
	 * "Semua Kota", meaning all cities.
	 */
	List<String> lables = new ArrayList<String>();
	/**
	 * Item objects matching the ids in masjid, saved through MasjidFavoritHelper once the follow
	 * succeeds.
	 */
	ArrayList<Item> masjidFavorit = new ArrayList<Item>();
	/**
	 * Backs the list adapter, so every load clears and refills this same instance rather than
	 * assigning a new list.
	 */
	ArrayList<Item> list_masjid = new ArrayList<Item>();
	ArrayList<Item> list_masjid_baru = new ArrayList<Item>();
	ArrayList<com.valdedex.masjidku.model.city.Item> list_kota = new ArrayList<com.valdedex.masjidku.model.city.Item>();
	/**
	 * id_kota 0 means all cities. jumlah is the number of rows expected once every page is loaded:
	 * total, or total-1 when the Masjidku row is filtered out.
	 */
	int id_kota = 0, jumlah = 0;
	
	/**
	 * Starts the analytics session for this screen and opens a timed event that onStop closes with
	 * endTimedEvent.
	 */
	private void flurryInit()
	{
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY"); // context, apikey
		FlurryAgent.onPageView(); // tambahkan ini untuk mencatat berapa kali user membuka aplikasi
		FlurryAgent.logEvent("PilihMasjid", true); // logEvent("Event Name", true)
	}
    
    /**
     * Binds the views, shows the auto-follow dialog, and wires the spinner and list listeners.
     * Setting the spinner adapter leads to onItemSelected, which triggers the first cache or
     * network load.
     */
    @SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_masjid);
        flurryInit();
        
        tinyDB = new TinyDB(this); // inisialisasi TinyDB untuk menyimpan data ke local sementara
        
        http_handler = new Handler(); // inisialisasi http_handler
        
        progressDialog = new ProgressDialog(this);
        
        favoritesHelper = new MasjidFavoritHelper(this);
        
        lv= (LoadMoreListView) findViewById(android.R.id.list); // mapping list masjid
        spinner = (Spinner) findViewById(R.id.spinner_pilih_masjid); // mapping spinnerkota
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar); // mapping progress_bar
        arrow_down = (ImageView) findViewById(R.id.arrow_down);
        linear_progress = (LinearLayout) findViewById(R.id.linear_progress); // mapping linearprogress
        pull_refresh = (SwipeRefreshLayout) findViewById(R.id.pull_refresh);
        header_judul = (TextView) findViewById(R.id.header_judul);
        linearLayout = (LinearLayout) findViewById(R.id.no_follow);
        tutorial1 = (LinearLayout) findViewById(R.id.tutorial1);
        tutorial2 = (LinearLayout) findViewById(R.id.tutorial2);
        next_button = (ImageView) findViewById(R.id.next_pilih_masjid);
        back_button = (ImageView) findViewById(R.id.back_pilih_masjid);
  
        tutorial1.setVisibility(View.GONE);
        tutorial2.setVisibility(View.GONE);
        
        // Shows the non-cancelable suggestion dialog; the rest of setup keeps running behind it.
        followSuggestion(); // masjid auto follow
        
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
        header_judul.setTypeface(typeface);
        
        pull_refresh.setColorSchemeResources(R.color.button);
        // Pull-to-refresh starts disabled but spinning as a loading indicator; onFinish re-enables
        // it when a response arrives.
        pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(true);
		pull_refresh.setOnRefreshListener(this);
        
		adapter = new PilihMasjidAdapter(this, R.layout.item_masjid, list_masjid); // inisialisasi adapter yang akan digunakan untuk list
		
		// Records the current screen under the "posisi" key, replacing any earlier value.
		tinyDB.remove("posisi"); // hapus data "posisi" dari local 
		tinyDB.putString("posisi", "pilih masjid"); // menyimpan data "posisi" ke local
		
        // Inserted before the adapter is built so position 0 exists and means all cities, matching
        // id_kota 0 in onItemSelected.
        lables.add("Semua Kota"); // tambahkan value "Semua Kota" pertama kali ke spinner (spinner selected = 0)
        
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(this);
		
		lv.setOnItemClickListener(this);
		
		lv.setOnLoadMoreListener(this);
		
		tutorial1.setOnClickListener(this);
		tutorial2.setOnClickListener(this);
		next_button.setOnClickListener(this);
		back_button.setOnClickListener(this);
		
		// At this point isFinishLoading is still true and the list is empty, so pull-to-refresh is
		// enabled here.
		if(lv.getChildCount() == 0 && isFinishLoading)
			pull_refresh.setEnabled(true);
		else
			pull_refresh.setEnabled(false);
    }
    
    /**
     * Builds the Masjidku account row locally, with no request, so the next button can add it to
     * the favorites under the given id. Its city id, 17, is why city 0 and city 17 both expect one
     * row fewer once removeMasjidKu filters the row out.
     */
    private Item getMasjidKu(int id)
    {
    	Item mosque = new Item();

		mosque.setId(id);
		mosque.setName("Masjidku");
		mosque.setAddress("Akun Resmi Pengembang dan Pengelola Masjidku");
		mosque.setCityId(17);
		mosque.setPhone("Contact person: Rahmat - 081200000000 ");
		mosque.setDescription("<p>Assalamu&#39;alaikum Wr. Wb.</p>\r\n\r\n<p>Kami adalah Tim Masjidku. Ini adalah akun tim pengembang dan pengelola Masjidku. Masjidku adalah inisiatif untuk menyediakan media komunikasi antara umat dan masjid. Media yang dimaksud adalah berupa aplikasi mobile berbasis android dan IOS. Aplikasi Masjidku ini dapat digunakan oleh seluruh masjid di Indonesia dan untuk pendaftaran serta penggunaannya tidak dipungut biaya apapun. Aplikasi ini dapat digunakan untuk mendekatkan masjid dengan umat melalui penyediaan update informasi masjid seperti kegiatan masjid, artikel Islami, juga infaq masjid secara online yang langsung disalurkan ke rekening masjid 100% (untuk fitur ini kami bekerjasama dengan Artajasa melalui skema CSR perusahaan tersebut). Aplikasi ini juga memiliki fitur lain seperti jadwal sholat 5 waktu, kompas kiblat dan peta pencari masjid terdekat.</p>\r\n\r\n<p><span style=\"color:rgb(35, 35, 35); font-family:trebuchet ms; font-size:12px\">Kami selaku Tim Masjidku ingin mengoptimalkan pemanfaatan teknologi informasi dan komunikasi (TIK) untuk memperluas syiar Islam ke berbagai penjuru. Masjidku adalah aplikasi independen yang tidak terafiliasi dengan aliran tertentu dan partai politik. Tim kami berada di Malang dan Jakarta. Saya sendiri tinggal di Jakarta. Kami berkomitmen untuk melakukan empowerment terhadap masjid dan umat melalui pemanfaatan TIK.</span></p>\r\n\r\n<p><span style=\"color:rgb(35, 35, 35); font-family:trebuchet ms; font-size:12px\">Sejak diluncurkan pada akhir April lalu, belasan Masjid telah bergabung dan berasal dari berbagai provinsi seperti Banten, DKI Jakarta, Jawa Barat, Jawa Tengah dan Jawa Timur. Kami dalam upaya untuk bisa mensosialisasikan keberadaan Masjidku kepada masyarakat luas, dengan menjalin kerjasama dengan berbagai pihak yang memiliki visi dan misi yang sama/ serupa dengan kami. Besar harapan kami jika nantinya kami bisa berkolaborasi dengan siapapun termasuk Bapak/ Ibu, untuk kebaikan kita semua.</span></p>\r\n\r\n<p> </p>\r\n\r\n<p><strong>Pendaftaran Masjid</strong></p>\r\n\r\n<p>Untuk pendaftaran masjid, silahkan untuk mengakses www.dashboard.mosque-app.example. Untuk info lebih lanjut, silahkan menghubungi info@mosque-app.example atau contact person kami yakni Rahmat Hidayat di 0812 00000000. Pendaftaran masjid ini:</p>\r\n\r\n<p>- terbuka untuk semua masjid yang legal keberadaannya</p>\r\n\r\n<p>- tidak dipungut biaya apapun</p>\r\n\r\n<p> </p>\r\n\r\n<p>Tim Masjidku akan memberikan dukungan baik teknis maupun non teknis kepada masjid-masjid tersebut.</p>\r\n\r\n<p>Semoga kita semua dalam lindungan Allah SWT. Amiin.</p>\r\n");
		mosque.setSummary("Assalamu&#39;alaikum Wr. Wb.\r\n\r\nKami adalah Tim Masjidku. Ini adalah akun tim pengembang dan pengelola Masjidku. Masjidku adalah inisiatif untuk menyediakan media komunikasi antara umat dan masjid. Me...");
		mosque.setLongitude(null);
		mosque.setLatitude(null);
		mosque.setImagePath("images/mosques/7ef0b0de5d39327823209846027a700911f13e41.jpg");
		mosque.setAdminId(3);
		mosque.setStatus("1");
		mosque.setCreatedAt("2015-05-12 11:30:55");
		mosque.setUpdatedAt("2015-06-17 21:40:50");
		mosque.setDonationType("0");
		mosque.setBankName(null);
		mosque.setBankAccountHolder(null);
		mosque.setBankAccountNumber(null);
		mosque.setAdminName("Hamba Allah");
		mosque.setCityName("Kota Administrasi Jakarta Selatan");
		mosque.setFollowers(3655);

		return mosque;
	    }

	
	/**
	 * Reads the stored referral id. Any value Integer.parseInt rejects yields 0, which the
	 * callers' "> 1" checks treat as no referral.
	 */
	private int getReferralMosqueId()
	{
		try {
			return Integer.parseInt(tinyDB.getString("referral_mosque_id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Asks whether to auto-follow suggested mosques. "Ya" starts the suggestion request under a
	 * progress dialog whose cancel aborts httpRequest. "Tidak", or having no connection, shows the
	 * first tutorial panel.
	 */
	private void followSuggestion()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Rekomendasi Masjid");
		dialog.setMessage("Apakah Anda ingin otomatis follow masjid yang direkomendasikan untuk Anda?");
		dialog.setPositiveButton("Ya", new AlertDialog.OnClickListener() {
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (Network.isConnectingToInternet(PilihMasjidActivity.this)) { // mengecek koneksi internet
            		progressDialog.setMessage("Loading...");
        			progressDialog.setIndeterminate(false);
        			progressDialog.setCancelable(true);
        			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
        					if(httpRequest != null){
	        		    		httpRequest.cancelRequest();
	        		    	}
        				}
        			});
        			
        			progressDialog.show();
            		getMasjid();
            	}else
            	{
            		Toast.makeText(PilihMasjidActivity.this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
            		dialog.dismiss();
            		tutorial1.setVisibility(View.VISIBLE);
            		tutorial2.setVisibility(View.GONE);
				}
            }
        });
		
		dialog.setNegativeButton("Tidak", new AlertDialog.OnClickListener() {
			
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	tutorial1.setVisibility(View.VISIBLE);
        		tutorial2.setVisibility(View.GONE);
            }
        });
		
		dialog.setCancelable(false);
        dialog.show();
	}

	/**
	 * Starts the suggestion request with the stored auth header and tipe 5, so onFinish hands the
	 * result to autoFollow.
	 */
	private void getMasjid() {
		tipe = 5;
		is_long = false;
		isFinishLoading = false;
    	if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
    	
    	if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    	}
    	
		httpRequest = new HttpRequest<Mosques>("https://dashboard.mosque-app.example/v2/mosquessuggestion", RequesMode.Get,
				this, new Mosques()); // inisialisasi kelas HttpRequest yang berfungsi sebagai kelas yang membantu untuk mendownload JSON
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(PilihMasjidActivity.this);
	}

	/**
	 * Loads the first page for all cities with tipe 1, after cancelling any list or city request
	 * in flight.
	 */
	private void get_data() {
		tipe = 1;
		is_long = false;
		isFinishLoading = false;
    	if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
    	
    	if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    		progress_bar.setVisibility(View.GONE);
    	}
    	
		httpRequest = new HttpRequest<Mosques>("https://dashboard.mosque-app.example/v2/mosques", RequesMode.Get,
				this, new Mosques()); // inisialisasi kelas HttpRequest yang berfungsi sebagai kelas yang membantu untuk mendownload JSON
		httpRequest.execute(PilihMasjidActivity.this);
	}
	/**
	 * Requests the page number already advanced by onLoadMore, for all cities, with tipe 2 so
	 * masjidScroll appends it.
	 */
	private void get_data_scroll() {
		tipe = 2;
		is_long = false;
		isFinishLoading = false;
    	if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
    	
    	if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    		progress_bar.setVisibility(View.GONE);
    	}
    	
		httpRequest = new HttpRequest<Mosques>("https://dashboard.mosque-app.example/v2/mosques"+"?page="+page, RequesMode.Get,
				this, new Mosques()); // inisialisasi kelas HttpRequest yang berfungsi sebagai kelas yang membantu untuk mendownload JSON
		httpRequest.execute(PilihMasjidActivity.this);
	}
	
	/**
	 * Fetches the city list with tipe 3 but does not cancel httpRequest. A mosque response that is
	 * still pending can therefore arrive under tipe 3, which onFinish handles with its instanceof
	 * check.
	 */
	public void get_city() 
	{   
		tipe = 3;
		isFinishLoading = false;
		progress_bar.setVisibility(View.VISIBLE);
		httpRequest2 = new HttpRequest<Cities>("https://dashboard.mosque-app.example/v1/listcitiesmosque", RequesMode.Get,
				this, new Cities()); // inisialisasi kelas HttpRequest yang berfungsi sebagai kelas yang membantu untuk mendownload JSON
		httpRequest2.execute(PilihMasjidActivity.this);
	}
	
	/**
	 * First page filtered by id_kota and sorted by name, with tipe 1, so masjid() replaces the
	 * list.
	 */
	public void get_masjid_by_city() 
	{   
		tipe = 1;
		is_long = false;
		isFinishLoading = false;
    	if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
    	if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    		progress_bar.setVisibility(View.GONE);
    	}
		httpRequest = new HttpRequest<Mosques>("https://dashboard.mosque-app.example/v2/mosques"+"?query="+id_kota+"&query_criteria=city"+"&sort=name&sort_direction=desc", RequesMode.Get,
				this, new Mosques()); // inisialisasi kelas HttpRequest yang berfungsi sebagai kelas yang membantu untuk mendownload JSON
		httpRequest.execute(PilihMasjidActivity.this);
	}
	
	/**
	 * Same filter and sort as get_masjid_by_city plus the page number, with tipe 2, so the rows
	 * are appended.
	 */
	public void getMasjidScroll()
	{
		tipe = 2;
		is_long = false;
		isFinishLoading = false;
		if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
    	if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    		progress_bar.setVisibility(View.GONE);
    	}
    	
		httpRequest = new HttpRequest<Mosques>("https://dashboard.mosque-app.example/v2/mosques"+"?query="+id_kota+"&query_criteria=city"+"&sort=name&sort_direction=desc"+"&page="+page, RequesMode.Get,
				this, new Mosques());
		httpRequest.execute(PilihMasjidActivity.this);
	}
	
	/**
	 * Posts selectedMosque as mosque_ids with the stored header. Its response reaches postMasjid
	 * through tipe 4, and linear_progress stays visible until then.
	 */
	public void post_masjid()
	{
		tipe = 4;
		is_long = false;
		isFinishLoading = false;
		if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
		
		if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    	}

		linear_progress.setVisibility(View.VISIBLE);

		httpRequest3 = new HttpRequest<FollowMosques>("https://dashboard.mosque-app.example/v2/followingmosques", RequesMode.Post, this, // ini alamat url dari json
				new FollowMosques());
		httpRequest3.addParameter("mosque_ids", selectedMosque); // param name, param value
		Log.d("parameter follow", tinyDB.getString("masjid follow")+"");
		httpRequest3.setHeader(tinyDB.getString("header"));
		httpRequest3.setAdditionalT(new FollowMosquesFalse());
		httpRequest3.execute(PilihMasjidActivity.this);
	}
	
	/**
	 * Drops the row whose id is 43 and whose name is "Masjidku" from the visible list, since the
	 * next button adds that account on its own. Any exception raised inside the removal is logged
	 * and not passed on.
	 */
	private void removeMasjidKu()
	{
		for (int i = 0; i < list_masjid.size(); i++){
		    if (list_masjid.get(i).getId() == 43 && list_masjid.get(i).getName().equalsIgnoreCase("Masjidku")){
		        try {
		            int newIndex = list_masjid.indexOf(list_masjid.get(i));
		            list_masjid.remove(newIndex);
		            Log.i("hapus masjidku", list_masjid.indexOf(list_masjid.get(i))+"");
		        } catch (Exception e) {
		            Log.e("error message", e.getMessage());
		        }
		    }
		}
	}
	
	/**
	 * Re-marks every loaded row whose id is already in masjid, so choices survive reloads, cache
	 * loads and appended pages. The cost is rows times selected ids.
	 */
	private void getSelectedMasjid()
	{
		for(int i = 0; i < list_masjid.size(); i++){
            for(int j = 0; j < masjid.size(); j++){
                Log.d("masjidChecked",masjid.size()+"");
                Log.d("masjidChecked", masjid.toString());
            	if(list_masjid.get(i).getId() != null && list_masjid.get(i).getId().equals(masjid.get(j)))
                    list_masjid.get(i).setIsChecked(true);
            }
        }
	}
	
	/**
	 * Handles a first-page response. On success it caches the page under "mosques"+id_kota,
	 * replaces the rows, filters and re-marks them, resets page to 1, and toggles the empty-state
	 * layout. Example: total 40 with id_kota 0 gives jumlah 39; if 39 rows are shown, load-more is
	 * switched off.
	 */
	private void masjid(Object response)
	{
		is_long = true;
		if(response == null)
		{
			tipe = 0;
			StaticVariable.showToast(PilihMasjidActivity.this, "Tidak dapat memuat daftar masjid!");
			linear_progress.setVisibility(View.GONE); 
			pull_refresh.setRefreshing(false);
			
			// On failure, load-more comes back only if the adapter holds exactly this count, which
			// is one lower for all cities or city 17, in line with the row removeMasjidKu drops.
			int count;
			if(id_kota != 17 && id_kota != 0)
				count = 20;
			else
				count = 19;
			
			if(adapter.getCount() == count){
				lv.setLoadMore(true); // mengaktifkan load more
				lv.mImageView.setVisibility(View.VISIBLE); // menampilkan gambar load more
			}
		}else
		{
			mosques = (Mosques) response; // mengambil objek response berupa kelas Mosques dan disimpan di objek mosques
			tinyDB.putObject("mosques"+id_kota, mosques); // objek mosques disimpan di local
			
			Log.d("id kota", id_kota+"");
			list_masjid.clear();
			list_masjid_baru.clear();
			
			list_masjid_baru = mosques.getData().getItems(); // menyimpan data yang didownload ke array list agar bisa digunakan
			for (int j=0;j<list_masjid_baru.size();j++) {
				list_masjid.add(list_masjid_baru.get(j)); // memasukkan data dari arraylist yang didownload untuk disimpan di array list
			}
			
			removeMasjidKu();
			
			getSelectedMasjid();
			
			adapter.notifyDataSetChanged();
			
			Log.d("list_masjid", list_masjid.size()+"");
			
			// A fresh first page restarts paging, so the next onLoadMore asks for page 2.
			page = 1;
			lv.setLoadMore(true);
			total = mosques.getData().getTotal();
			
			if(list_masjid.size() == 0) // cek apakah data dari list masjid terisi
				linearLayout.setVisibility(View.VISIBLE); // jika kosong maka form no follow akan ditampilkan
			else
				linearLayout.setVisibility(View.GONE); // jika tidak kosong maka form no follow akan di hilangkan
			
			Log.d("is_long get_data", is_long+"");
			Log.d("list_feed", list_masjid.size()+" - "+total);
			linear_progress.setVisibility(View.GONE); 
			pull_refresh.setRefreshing(false);
			
			if(id_kota != 17 && id_kota != 0)
				jumlah = total;
			else
				jumlah = total-1;
			
				if(list_masjid.size() == jumlah)
				{
					// list habis
					lv.setLoadMore(false);
				}
			
			// is_load is set when "Semua Kota" is chosen, so a successful all-city load also
			// refreshes the city list from the network.
			if(is_load)
				get_city();
		}   
	}
	
	/**
	 * Handles a next-page response by appending its rows. On failure it steps page back so the
	 * next load-more asks for the same page again, and shows the load-more image as a retry cue.
	 * Example: 20 rows shown, jumlah 39, and a page of 19 gives 39 rows, so load-more is not
	 * re-enabled.
	 */
	private void masjidScroll(Object response)
	{
		is_long = true;
		lv.onLoadMoreComplete(); // menghilangkan tanda load more
		if(response == null)
		{   
			tipe = 0;
			StaticVariable.showToast(PilihMasjidActivity.this, "Tidak dapat memuat daftar masjid!");
			linear_progress.setVisibility(View.GONE); 
			pull_refresh.setRefreshing(false);
			
			page--;
			Log.d("page kurang",page+"");
			lv.mImageView.setVisibility(View.VISIBLE);
		}else
		{
			mosques_baru = (Mosques) response; // mengambil objek response berupa kelas Mosques dan disimpan di objek mosques_baru
		
			list_masjid_baru.clear();
			list_masjid_baru = mosques_baru.getData().getItems(); // menyimpan data yang didownload ke array list agar bisa digunakan
			for (int j=0;j<list_masjid_baru.size();j++) {
				list_masjid.add(list_masjid_baru.get(j)); // memasukkan data dari arraylist yang didownload untuk disimpan di array list
			}
			
			removeMasjidKu();
			
			getSelectedMasjid();
			
			adapter.notifyDataSetChanged();
			
			Log.d("list_artikel_baru", list_masjid_baru.size()+" - "+list_masjid_baru.toString());
			Log.d("list_artikel size ", list_masjid.size()+""); // mengecek jumlah
			
			if(id_kota != 17 && id_kota != 0)
				jumlah = total;
			else
				jumlah = total-1;
	
			if(list_masjid.size()<jumlah) 
				lv.setLoadMore(true);
			
			linear_progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On success, caches the city list under "citiesMosque" and rebuilds the spinner labels,
	 * keeping "Semua Kota" at index 0 so spinner positions map onto list_kota shifted by one.
	 */
	private void kota(Object response)
	{
		if(response != null)
		{
			is_finish = false;
			
			cities = (Cities) response;  // mengambil objek response berupa kelas kota dan disimpan di objek cities
			tinyDB.putObject("citiesMosque", cities);
			list_kota.clear();
			list_kota = cities.getData().getItems(); // menyimpan data yang didownload ke array list agar bisa digunakan
			
			lables.clear(); // hapus list spinner lama
			lables.add("Semua Kota"); // menambahkan semua kota untuk penanda di spinner
			
	        for (int i = 0; i < list_kota.size(); i++) { 
	        	lables.add(list_kota.get(i).getName()); // memasukkan data dari arraylist yang didownload untuk disimpan di array list
			}
	        
	        spinnerAdapter.notifyDataSetChanged(); // menyebabkan spinner array list di refresh (update)
	        progress_bar.setVisibility(View.GONE);
		}else{
			tipe = 0;
			StaticVariable.showToast(PilihMasjidActivity.this, "Tidak dapat memuat daftar kota!");
			progress_bar.setVisibility(View.GONE);
			pull_refresh.setRefreshing(false);
			is_long = true;
		}
	}
	
	/**
	 * Handles the follow POST. On success it saves masjidFavorit locally, marks selection as done,
	 * clears the referral id so a later visit does not add it again, and opens the main menu. An
	 * "Invalid Token" message clears the login and restarts at LoginActivity with the task
	 * cleared.
	 */
	private void postMasjid(Object response)
	{
		is_long = true;
		linear_progress.setVisibility(View.GONE); 
		if(response == null)
		{	
			tipe = 0;
			StaticVariable.showToast(PilihMasjidActivity.this, "Tidak dapat menambah masjid favorit!");
			Log.d("sukses pilih masjid", " - "+tinyDB.getInt("is_pilih_masjid"));
		}else
		{	
			followMosques = (FollowMosques) response;
			
			if (followMosques.getSuccess())
			{
				favoritesHelper.addArrayFavorite(masjidFavorit);

				tinyDB.putInt("is_pilih_masjid", 1);
				
				tinyDB.remove("referral_mosque_id"); // agar tidak terjadi duplikasi setelah user kembali ke pilihmasjid maka harus dihapus
				
				Log.d("sukses", followMosques.getSuccess()+" - "+tinyDB.getInt("is_pilih_masjid"));
				linear_progress.setVisibility(View.GONE); 
				
				Intent intent = new Intent(PilihMasjidActivity.this, MenuSampingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	            finish();
			}else
			{
				StaticVariable.showToast(PilihMasjidActivity.this, followMosques.getMessage());
				
				if(followMosques.getMessage().equals("Invalid Token"))
				{
					tinyDB.remove("login");
					Intent i = new Intent(this, LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(i);
			        finish();
				}
			}
		}
	}
	
	/**
	 * Handles the suggestion response. Suggested items become favorites and selected ids. A
	 * referral id above 1 that is not among them is then followed through post_masjid, with
	 * selectedMosque holding only that id. Otherwise the screen jumps to the menu. An empty
	 * suggestion list falls back to the tutorial.
	 */
	private void autoFollow(Object response)
	{
		is_long = true;
		progressDialog.dismiss();
		
		if(response == null)
		{
			Toast.makeText(this, "Tidak dapat follow masjid yang direkomendasikan!", Toast.LENGTH_LONG).show();
		}else
		{
			mosques = (Mosques) response;
			
			if (mosques.getSuccess())
			{
				masjidFavorit.addAll(mosques.getData().getItems());
				if(masjidFavorit.size()!=0)
				{
					Collections.sort(masjidFavorit, Item.COMPARE_BY_NAME);
					
					for(Item it : mosques.getData().getItems()){
						masjid.add(it.getId());
					}
					
					// Saves the favorites before the referral item is added; postMasjid saves the
					// list again, with the referral entry, once the follow succeeds.
					favoritesHelper.addArrayFavorite(masjidFavorit);
					
					referalMosqueId = getReferralMosqueId();
					Log.e("referralMosqueId", referalMosqueId+"");
					if(referalMosqueId > 1 && !masjid.contains(referalMosqueId))
					{
						
						masjid.add(referalMosqueId);
						// setMasjid builds an Item for the referral id, so the favorite list has
						// an entry for it.
						masjidFavorit.add(favoritesHelper.setMasjid(referalMosqueId, "Masjid"));
						selectedMosque = Integer.toString(referalMosqueId);
						Log.e("referral_mosque_id", referalMosqueId+"\n"+selectedMosque);
						if(http_handler != null)
				            http_handler.removeCallbacks(http_request);
						post_masjid();
						Log.d("is_long", is_long+"");
						// Arms the timeout for the follow POST; the removeCallbacks just before it
						// keeps only one pending run.
						http_handler.postDelayed(http_request, 40000L);
					}else
					{
						tinyDB.putInt("is_pilih_masjid", 1);
						
						Intent intent = new Intent(this, MenuSampingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(intent);
			            finish();
					}
					
				}else
				{
					Toast.makeText(this, "Mohon maaf pada saat ini tidak ada masjid yang direkomendasikan!", Toast.LENGTH_LONG).show();
					tutorial1.setVisibility(View.VISIBLE);
					tutorial2.setVisibility(View.GONE);
				}
			}else if(mosques.getData() == null)
			{
				Toast.makeText(this, mosques.getMessage(), Toast.LENGTH_LONG).show();
				
				if(mosques.getMessage().equals("Invalid Token"))
				{
					tinyDB.remove("login");
					Intent i = new Intent(this, LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(i);
			        finish();
				}
			}
		}
	}
	
	/**
	 * Shared entry point for every response. It first marks the response as arrived and disarms
	 * the timeout, then routes by tipe. Because tipe is overwritten by whichever request started
	 * last, routing depends on that order.
	 */
	@Override
	public void onFinish(Object response) { // mengecek data yang didownload
		is_long = true;
		isFinishLoading = true;
		http_handler.removeCallbacks(http_request);
		pull_refresh.setEnabled(true);
		pull_refresh.setRefreshing(false);
		switch (tipe) {
		case 1:
			masjid(response);
			break;
		case 2:
			masjidScroll(response);
			break;
		case 3:
			// A mosque-list response that lands after get_city set tipe 3 is still treated as a
			// list, so it is not misread as cities.
			if(response instanceof Mosques)
				masjid(response);
			else
				kota(response);
			break;
		case 4:
			postMasjid(response);
			break;
		case 5:
			autoFollow(response);
			break;

		default:
			break;
		} 
	}
	
	/**
	 * Fills the spinner from the cached city list when there is one; otherwise fetches the list if
	 * online, or shows a no-connection toast.
	 */
	private void getKota()
	{
		if(tinyDB.getObject("citiesMosque", Cities.class) != null){
			Log.d("cache kota", "data dari cache");
			cities = tinyDB.getObject("citiesMosque", Cities.class);
			list_kota.clear();
			list_kota.addAll(cities.getData().getItems()); // menyimpan data dari cache ke array list agar bisa digunakan
			
			lables.clear(); // hapus list spinner lama
			lables.add("Semua Kota"); // menambahkan semua kota untuk penanda di spinner
			
	        for (int i = 0; i < list_kota.size(); i++) { 
	        	lables.add(list_kota.get(i).getName()); // memasukkan data dari arraylist yang didownload untuk disimpan di array list
			}
	        
	        spinnerAdapter.notifyDataSetChanged(); // menyebabkan spinner array list di refresh (update)
	        progress_bar.setVisibility(View.GONE);
		}else
		{
			if(Network.isConnectingToInternet(this))
			{
				get_city();
			}else
			{
				StaticVariable.showToast(PilihMasjidActivity.this, "Tidak ada koneksi internet!");
				progress_bar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the cached page for id_kota at once, then refreshes it from the network if online.
	 * Offline, it keeps the cached rows and allows load-more while fewer than jumlah are shown.
	 * With no cache and no connection, only the toast and reset indicators remain.
	 */
	private void get_cache()
	{
		if(tinyDB.getObject("mosques"+id_kota, Mosques.class) != null) // cek data pada cache
		{
			Log.d("cache masjid", "data dari cache");
			mosques = tinyDB.getObject("mosques"+id_kota, Mosques.class); // mengambil data masjid dari cache
			
			list_masjid.clear();
			list_masjid_baru.clear();
			list_masjid_baru = mosques.getData().getItems(); // menyimpan data yang didownload ke array list agar bisa digunakan
			for (int j=0;j<list_masjid_baru.size();j++) {
				list_masjid.add(list_masjid_baru.get(j)); // memasukkan data dari arraylist yang didownload untuk disimpan di array list
			}

			removeMasjidKu();
			
			getSelectedMasjid();
			
			adapter.notifyDataSetChanged();
			total = mosques.getData().getTotal();
			
			// Example: total 25 cached for all cities gives jumlah 24, because the Masjidku row
			// was removed from the 25.
			if(id_kota == 17 || id_kota == 0) // 17 adalah id kota dari Masjidku
				jumlah = total-1;
			else
				jumlah = total;
			
			if(list_masjid.size() == 0) // jika masjid pada cache 0, maka tampilkan deskripsi jika tidak ada follow masjid
				linearLayout.setVisibility(View.VISIBLE);
			else
				linearLayout.setVisibility(View.GONE);
			
			if(Network.isConnectingToInternet(this))
			{
				linear_progress.setVisibility(View.VISIBLE);
				if(id_kota == 0) // jika id 0 berarti semua kota
					get_data(); 
				else
					get_masjid_by_city();
			}else
			{
				linear_progress.setVisibility(View.GONE);
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				if(adapter.getCount()<jumlah && jumlah != 0) // adapter.getCount() untuk menghitung jumlah masjid yang terdownload, jika kurang dari total yang tersedia, maka load more bisa digunakan
				{
				lv.setLoadMore(true);
				lv.mImageView.setVisibility(View.VISIBLE);
				}
			}
			
			
		}else // cek data tidak ada di cache
		{
			if(Network.isConnectingToInternet(this))
			{
				Log.d("ambil data", "ambil data");
				linear_progress.setVisibility(View.VISIBLE); // progres berputar ditampilkan
				if(id_kota == 0)
					get_data(); // ambil data
				else
					get_masjid_by_city();
				
				Log.d("is_long", is_long+"");
				// Only the no-cache path arms the timeout here; a slow reply then resets the
				// indicators and cancels the requests.
				http_handler.postDelayed(http_request, 40000L); // batas waktu request

			}else
			{
				StaticVariable.showToast(PilihMasjidActivity.this, "Tidak ada koneksi internet!");
				pull_refresh.setEnabled(true);
				pull_refresh.setRefreshing(false);
				linear_progress.setVisibility(View.GONE); // progres berputar dihilangkan
				progress_bar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Frees the adapter, cancels all three requests and removes the pending timeout, so no
	 * callback or runnable acts on the finished activity.
	 */
	@Override
    protected void onDestroy() 
	{
        super.onDestroy();
        adapter.releaseMemory();
        Log.e("destroy", "onDestroy");
		if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
		
		if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    	}
		
		if(httpRequest3 != null){
    		httpRequest3.cancelRequest();
    	}
		
		if(http_handler != null)
            http_handler.removeCallbacks(http_request);
     }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		adapter.releaseMemory();
		if(httpRequest != null){
    		httpRequest.cancelRequest();
    	}
		
		if(httpRequest2 != null){
    		httpRequest2.cancelRequest();
    	}
		
		if(httpRequest3 != null){
    		httpRequest3.cancelRequest();
    	}
		
		if(http_handler != null)
            http_handler.removeCallbacks(http_request);
	}

	// dijalankan jika request belum selesai setelah batas waktu
	private Runnable http_request = new Runnable() {
        @Override
        public void run() {
        	Log.d("is_long handler", is_long+"");
            if(is_long == false)
            {
            	isFinishLoading = true;
            	pull_refresh.setEnabled(true);
        		pull_refresh.setRefreshing(false);
            	linear_progress.setVisibility(View.GONE); // hilangkan linearprogress
            	progress_bar.setVisibility(View.GONE);
            	StaticVariable.showToast(PilihMasjidActivity.this, "Koneksi internet lambat!"); // pesan toast muncul
            	if(http_handler != null)
    	            http_handler.removeCallbacks(http_request);
            	
            	if(tipe == 2)
            	{
            		page--;
            		Log.d("page kurang",page+"");
            		lv.mImageView.setVisibility(View.VISIBLE);
            		lv.onLoadMoreComplete(); // hilangkan load more
            	}
            	
            	if(httpRequest != null){
            		httpRequest.cancelRequest();
            	}
            	
            	if(httpRequest2 != null){
            		httpRequest2.cancelRequest();
            	}
            	
            	if(httpRequest3 != null){
            		httpRequest3.cancelRequest();
            	}
            }
        }
    };
	
	/**
	 * Opens the analytics session with verbose logging while the activity is visible.
	 */
	@Override
	protected void onStart() { // untuk Flurry
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); // context, apikey
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    /**
     * Closes the timed "PilihMasjid" event opened in flurryInit and ends the session.
     */
    @Override
    protected void onStop() { // untuk Flurry
        super.onStop();
        FlurryAgent.endTimedEvent("PilihMasjid");
        FlurryAgent.onEndSession(this);
    }
    
	/**
	 * Advances the tutorial overlay from panel 1 to panel 2 and then hides it, submits the
	 * selection on next, and closes on back.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==tutorial1.getId())
		{
			tutorial1.setVisibility(View.GONE);
			tutorial2.setVisibility(View.VISIBLE);
		}else if(v.getId()==tutorial2.getId())
		{
			tutorial1.setVisibility(View.GONE);
			tutorial2.setVisibility(View.GONE);
		}else if(v.getId()==next_button.getId())
		{
			// Only checks that at least one row is checked; the break after the first hit means
			// the submission runs once per click, sending everything in masjid.
			for(int i=0;i<list_masjid.size();i++){     
	            if(list_masjid.get(i).getIsChecked()){           
	            	is_selected = true;
	            	if(Network.isConnectingToInternet(this))
	            	{
	            		// Id 43 and its locally built Item are always added, so the Masjidku
	            		// account is followed alongside whatever the user chose.
	            		masjid.add(43);
	            		masjidFavorit.add(getMasjidKu(43));
	            		referalMosqueId = getReferralMosqueId();
	            		Log.e("referralMosqueId", referalMosqueId+"");
	            		if(referalMosqueId > 1)
						{
							Log.e("referral_mosque_id", referalMosqueId+"");
							masjid.add(referalMosqueId);
							masjidFavorit.add(favoritesHelper.setMasjid(referalMosqueId, "Masjid"));
						}
						
		            	// LinkedHashSet drops repeats while keeping first-insertion order; for
		            	// masjidFavorit this relies on whatever equality Item defines.
		            	masjid = new ArrayList<Integer>(new LinkedHashSet<Integer>(masjid)); // hapus data duplikasi didalam masjid
		            	masjidFavorit = new ArrayList<Item>(new LinkedHashSet<Item>(masjidFavorit)); // hapus data duplikasi di dalam favorite
		            	
		            	Collections.sort(masjidFavorit, Item.COMPARE_BY_NAME);
		            	
	            		selectedMosque = StaticVariable.getFollow(masjid);
	            		post_masjid();
	            		Log.d("is_long", is_long+"");
	            	}else
	            	{
	            		Toast.makeText(PilihMasjidActivity.this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
	            		pull_refresh.setRefreshing(false);
	            		progress_bar.setVisibility(View.GONE);
						linear_progress.setVisibility(View.GONE);
					}
	            	break;
	            }
		    }
			if(!is_selected)
			{
				Toast.makeText(PilihMasjidActivity.this, "Anda harus memilih masjid terlebih dahulu!", Toast.LENGTH_LONG).show();
			}
			Log.d("masjid dipilih", StaticVariable.getFollow(tinyDB.getListInt("favorit", this)));
		}else if(v.getId()==back_button.getId())
		{
			finish();
		}
	}

	/**
	 * Reloads the list for the chosen city. The city id is found by matching the label text
	 * against list_kota, so if no name matches, id_kota keeps its previous value. Load-more and
	 * pull-to-refresh are switched off until a load finishes.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		lv.setLoadMore(false);
		pull_refresh.setEnabled(false);
		pull_refresh.setRefreshing(false);
		
		Log.d("isFinishLoading", isFinishLoading+"");
			String posisi = spinner.getSelectedItem().toString();
			
			if(!posisi.equals("Semua Kota")) // melakukan looping untuk mencocoki kata kota
			{
				
				page = 1;
				is_load = false;
				
				for (int i=0; i<list_kota.size();i++){
					if(posisi.equals(list_kota.get(i).getName())) // mencari id kota
					{
						id_kota = list_kota.get(i).getId();
					}
				}
				
				// Re-attaching the adapter returns the list to the top for the new filter.
				lv.setAdapter(adapter);
				
				get_cache(); // menjalankan fungsi untuk mengambil cache berdasar id kota
			}else
			{
				page = 1;
				id_kota = 0;
				lv.setAdapter(adapter);
				get_cache(); // menjalankan fungsi untuk mengambil cache berdasar id kota
				
				// For all cities, the city list is also loaded, from cache or network, so the
				// spinner has entries to choose from.
				getKota();
				
				// Set after the list request has started; it is read when that response arrives in
				// masjid(), which then refreshes the cities.
				is_load = true;
			}
			Log.d("kota", posisi);
			Log.d("id kota", id_kota+"");
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Ignored while a request is pending, as tracked by isFinishLoading. Online, it reloads the
     * first page for the current filter with the timeout armed. Offline, it re-allows load-more
     * while fewer than jumlah rows are shown.
     */
    @Override
    public void onRefresh() {
    	Log.d("isFinishLoading", isFinishLoading+"");
    	if(isFinishLoading)
    	{
    		pull_refresh.setRefreshing(true);
    		lv.mImageView.setVisibility(View.GONE);
    		lv.onLoadMoreComplete(); // hilangkan load more
    		
    		if(Network.isConnectingToInternet(this))
    		{
	    		if(id_kota == 0) // ambil data default
					get_data();
				else // ambil data berdasarkan id kota
					get_masjid_by_city();
				
				Log.d("is_long", is_long+"");
				http_handler.postDelayed(http_request, 40000L);
				Log.d("refresh", "true");
    		}else{
    			Toast.makeText(PilihMasjidActivity.this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
    			pull_refresh.setEnabled(true);
    			pull_refresh.setRefreshing(false);
    			linear_progress.setVisibility(View.GONE); // progres berputar dihilangkan
    			progress_bar.setVisibility(View.GONE);
    			
    			if(adapter.getCount()<jumlah && jumlah != 0) // adapter.getCount() untuk menghitung jumlah masjid yang terdownload, jika kurang dari total yang tersedia, maka load more bisa digunakan
    			{
    			lv.setLoadMore(true);
    			lv.mImageView.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    }
    
    /**
     * Toggles the clicked row's check and keeps masjid and masjidFavorit in step with it.
     * Unchecking an id missing from masjid gives indexOf -1, and the resulting
     * IndexOutOfBoundsException is caught and logged.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	try
    	{
    		id_masjid = list_masjid.get(position).getId();
        	
        	if(list_masjid.get(position).getIsChecked()){
        		list_masjid.get(position).setIsChecked(false);
        		try{
        			// indexOf takes the boxed id and remove then takes an int index, so this
        			// removes the first occurrence of that id rather than the element at position
        			// id_masjid.
        			masjid.remove(masjid.indexOf(id_masjid)); // Hapus data berdasarkan nilai id_masjid, karena data dihapus, otomatis list akan terupdate
        			
        			for(Item it : list_masjid){
    					if(it.getId() == id_masjid){
    						masjidFavorit.remove(it);
    						break;
    					}
    				}
        			
        		}catch(IndexOutOfBoundsException e)
        		{
        			Log.d("Error",e.getMessage());
        		}
        		
        		Log.d("masjid kurang", masjid.toString());
        		Log.d("masjid kurang", masjidFavorit.toString());
        	}else{
        		list_masjid.get(position).setIsChecked(true);
        		masjid.add(id_masjid);
        		masjidFavorit.add(list_masjid.get(position));
        		
        		Log.d("tambahmasjidId", id_masjid+"");
        		Log.d("masjid tambah", masjid.toString());
        	}
        	
        	
			adapter.notifyDataSetChanged();
			
    	}catch (Exception e) {
    		Log.e("errorMessage", e.getMessage()+"");
		}
	}

	/**
	 * Online, it advances page before the request, and the failure and timeout paths step it back.
	 * Offline, it ends the spinner, shows the retry image and turns load-more off.
	 */
	@Override
	public void onLoadMore() {
		if(Network.isConnectingToInternet(this))
		{
			page++;
			Log.d("page", page+"");
			if(id_kota == 0)
				get_data_scroll();
			else
				getMasjidScroll();
			Log.d("is_long", is_long+"");
			http_handler.postDelayed(http_request, 40000L);
		}else
		{
			Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			lv.mImageView.setVisibility(View.VISIBLE);
			lv.onLoadMoreComplete(); // hilangkan load more
			lv.setLoadMore(false);
		}
	}
	
}
