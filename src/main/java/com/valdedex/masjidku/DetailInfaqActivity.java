/*
 * Shows one infaq campaign and lets the user start a donation to it. onCreate reads the campaign
 * id (or a whole cached campaign) from TinyDB or the launching intent, shows any cached copy
 * through setData, then calls get_data to fetch fresh details. Tapping beri_donasi calls get_vaid
 * for a donation account number. Both requests report to onFinish, which routes them using the
 * is_donasi flag. A 40-second Handler timeout and the is_long flag together cancel requests that
 * have not answered in time.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.campaigndetail.CampaignDetail;
import com.valdedex.masjidku.model.campaigndetail.Items;
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.popupwindow.ActionItem;
import com.valdedex.masjidku.popupwindow.QuickAction;
import com.valdedex.masjidku.staticvariable.FormatDate;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen for one infaq campaign. Both HTTP requests report to the single onFinish, so the
 * is_donasi flag set just before each request, together with the response type, decides which
 * response is being handled.
 */
public class DetailInfaqActivity extends Activity implements RequestListener, QuickAction.OnActionItemClickListener, View.OnClickListener, ViewTreeObserver.OnScrollChangedListener
{

	/**
	 * Fetches the campaign detail; created anew by each get_data call and cancelled on timeout,
	 * destroy or back press.
	 */
	private HttpRequest<CampaignDetail> httpRequest;
	/**
	 * Fetches the donation account; created by get_vaid and also cancelled when the loading dialog
	 * is cancelled.
	 */
	private HttpRequest<Donations> httpRequest2;
	private CampaignDetail article;
	private Donations donations;
	
	private ImageLoader imageLoader;
	private ImageView gambar;
	private RelativeLayout back_button;
	private LinearLayout kembali, tutorial, beri_donasi;
	
	private ScrollView scroll;
	private WebView webView;
	private Runnable http_request;
	private Handler http_handler;
	/**
	 * Set false when a request starts and true in onFinish, so the timeout runnable acts only if
	 * no response arrived within its 40 seconds.
	 */
	private boolean is_long = false;
	/**
	 * Gates the share, mosque, image and donate clicks until campaign data has been shown, either
	 * from cache in getObjectValue or from a response in onFinish.
	 */
	private boolean isFinish = false;
	/**
	 * True while the detail request is outstanding and false while the donation request is;
	 * onFinish uses it to choose the response branch.
	 */
	private boolean is_donasi = false;
	
	private TextView id, judul, donasi_terkumpul, target_donasi, nama_masjid,
			persentase, tanggal_ditulis, tanggal_akhir, strip;
	private ImageView bagikan;
	
	/**
	 * Latest campaign item, either cached or freshly parsed; setData copies it into the get_
	 * strings below.
	 */
	private Items detail_campaign;
	
	/**
	 * Filled by setData, except get_id, which can come from the intent first; the click handlers
	 * read these strings.
	 */
	private String get_id, get_judul, get_persentase, get_domain,
			get_tanggal_ditulis, get_tanggal_akhir, get_target_donasi,
			get_donasi_terkumpul, get_masjid, get_isi, get_nama_masjid, get_gambar,
					get_id_masjid, get_alamat_masjid;

	private ProgressBar progress;
	private QuickAction quickAction;
	private ActionItem share, laporkan;
	private ProgressDialog pDialog;
	private TinyDB tinyDB;
	private ImageView refresh;

	/**
	 * Account number from the last successful donation response; passed on to the success screen.
	 */
	private String vaid;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_infaq);

		// timeout: cancel pending requests when the connection is too slow
		http_request = new Runnable()
		{

			@Override
			public void run()
			{
				Log.d("is long handler", is_long + "");
				// A response already set is_long to true, so a late timeout leaves the screen
				// alone.
				if (is_long == false)
				{
					StaticVariable.showToast(
							DetailInfaqActivity.this,
							"Koneksi internet lambat!");
					progress.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					if (pDialog != null && pDialog.isShowing())
					{
						pDialog.dismiss();
					}
					if (httpRequest != null)
					{
						httpRequest.cancelRequest();
					}
					if(httpRequest2 !=null){
						httpRequest2.cancelRequest();
					}
				}
			}
		};
		http_handler = new Handler();

		imageLoader = new ImageLoader(DetailInfaqActivity.this);
		tinyDB = new TinyDB(this);
		// Sets a TinyDB flag when this screen opens; nothing in this class reads it back.
		tinyDB.putBoolean("detail_donasi", true);
		
		id = (TextView) findViewById(R.id.detail_id);
		judul = (TextView) findViewById(R.id.detail_judul);
		 tanggal_ditulis = (TextView)
		 findViewById(R.id.tanggal_mulai_donasi);
		 tanggal_akhir = (TextView) findViewById(R.id.tanggal_akhir_donasi);
		gambar = (ImageView) findViewById(R.id.gambar_detail_artikel);
		scroll = (ScrollView) findViewById(R.id.scroll_detail_artikel);
		back_button = (RelativeLayout) findViewById(R.id.include_back);
		webView = (WebView) findViewById(R.id.detail_isi_web);
		progress = (ProgressBar) findViewById(R.id.progress);
		donasi_terkumpul = (TextView) findViewById(R.id.donasi_terkumpul);
		target_donasi = (TextView) findViewById(R.id.target_donasi);
		persentase = (TextView) findViewById(R.id.persentase);
		strip = (TextView) findViewById(R.id.strip);
		nama_masjid = (TextView) findViewById(R.id.nama_masjid);
		tutorial = (LinearLayout) findViewById(R.id.tutorial);
		refresh = (ImageView) findViewById(R.id.refresh);
		beri_donasi = (LinearLayout) findViewById(R.id.beri_donasi);
		kembali = (LinearLayout) findViewById(R.id.back_arrow);
		bagikan = (ImageView) findViewById(R.id.bagikan);

		// Must run before the cache lookup below, since it sets get_id from either the cached item
		// or the intent extra "id".
		getObjectValue();

		share = new ActionItem(1, "Bagikan", getResources().getDrawable(
				R.drawable.share_white));
		laporkan = new ActionItem(2, "Laporkan", getResources().getDrawable(
				R.drawable.warning_white));

		quickAction = new QuickAction(this);
		quickAction.addActionItem(share);
		quickAction.addActionItem(laporkan);

		quickAction.setOnActionItemClickListener(this);

		nama_masjid.setOnClickListener(this);
		tutorial.setOnClickListener(this);
		kembali.setOnClickListener(this);
		bagikan.setOnClickListener(this);
		gambar.setOnClickListener(this);
		beri_donasi.setOnClickListener(this);

		

		scroll.getViewTreeObserver().addOnScrollChangedListener(this);
		back_button.setBackgroundColor(getResources().getColor(
				R.color.side_menu));
		back_button.getBackground().setAlpha(0);

		progress.setVisibility(View.GONE);
		
		// The per-campaign cache key joins the prefix with the id, e.g. id "42" gives
		// "DetailInfaq42"; onFinish writes the same key.
		if (tinyDB.getObject("DetailInfaq" + get_id, Items.class) != null)
		{
			detail_campaign = tinyDB.getObject("DetailInfaq" + get_id,
					Items.class);
			setData(detail_campaign);
		}
		flurryInit();
		if (Network.isConnectingToInternet(DetailInfaqActivity.this))
		{
			// The spinner shows only when there is no cached copy to look at while loading.
			if (tinyDB.getObject("DetailInfaq" + get_id, Items.class) == null)
			{
				progress.setVisibility(View.VISIBLE);
			}
			get_data();
			// The timeout and the no-connection message are skipped when the stored "is_donasi"
			// preference is true.
			if (!tinyDB.getBoolean("is_donasi"))
			{

				http_handler.postDelayed(http_request, 40000);
			}
		}
		else if (!tinyDB.getBoolean("is_donasi"))
		{
			Toast.makeText(this, "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			refresh.setVisibility(View.VISIBLE);
		}

	
	}

	/**
	 * Logs a timed "DetailInfaq" event that onStop ends. The domain, title and mosque values are
	 * filled only if setData has already run from cache; otherwise they are null at this point.
	 */
	private void flurryInit(){
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("domain", get_domain);
		hash.put("judul", get_judul);
		hash.put("nama_masjid", get_masjid);
		FlurryAgent.logEvent("DetailInfaq", hash, true);
	}
	
	/**
	 * Copies the item into the string fields and the views. For example, a target of "1000000" and
	 * donations of 250000 become "Rp 1.000.000" and "Rp 250.000", because German number formatting
	 * groups digits with dots, and the percentage is 250000 / 1000000 × 100 = 25, shown as "25 %"
	 * since "#.#" drops the zero decimal.
	 */
	private void setData(Items detail_campaign)
	{
		get_id = Integer.toString(detail_campaign.getId());
		get_judul = detail_campaign.getName();
		get_isi = detail_campaign.getDescription();
		get_masjid = detail_campaign.getMosqueName();
		get_tanggal_ditulis = StaticVariable.getDonationDate(detail_campaign.getCreatedAt(), this);
		get_tanggal_akhir = detail_campaign.getEndDate();
		get_id_masjid = Integer.toString(detail_campaign.getMosqueId());
		get_alamat_masjid = detail_campaign.getMosqueAddress();
		get_gambar = detail_campaign.getImagePath();
		get_domain = "campaigns";
		
		String targetDonasi = NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(detail_campaign.getTargetDonation()));
		get_target_donasi = "Rp "+targetDonasi;
		String donasiTerkumpul = NumberFormat.getNumberInstance(Locale.GERMANY).format(detail_campaign.getDonations());
		get_donasi_terkumpul = "Rp "+donasiTerkumpul;
		// A zero target gives 0 % instead of dividing by zero; an unparsable target string throws
		// from parseDouble.
		Double persen = Double.parseDouble(detail_campaign.getTargetDonation()) == 0 ? 0.0 : (detail_campaign.getDonations()/Double.parseDouble(detail_campaign.getTargetDonation())) *100;
		DecimalFormat df = new DecimalFormat("#.#");
		get_persentase = df.format(persen)+ " %";
		
		// Hides the separator between the two dates when the formatted start date is exactly
		// "Berlaku hingga".
		if (get_tanggal_ditulis.equals("Berlaku hingga"))
		{
			strip.setVisibility(View.GONE);
		}
		
		id.setText(get_id);
		judul.setText(get_judul);
		tanggal_ditulis.setText(get_tanggal_ditulis);
		tanggal_akhir.setText(StaticVariable.getDonationDate(get_tanggal_akhir, this));
		nama_masjid.setText(get_masjid);
		target_donasi.setText(get_target_donasi);
		donasi_terkumpul.setText(get_donasi_terkumpul);
		persentase.setText(get_persentase);

		// Removes non-breaking-space entities, CRLF line breaks and div tags before wrapping the
		// text in a styled HTML body for the WebView.
		String isi = get_isi.replaceAll("&nbsp;", " ")
				.replaceAll("\r\n", " ").replaceAll("<div.*?>", "")
				.replaceAll("</div>", "");
		webView.loadDataWithBaseURL(null, String.format("<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>", isi),
				"text/html", "UTF-8", null);

	

		// The image path from the API is relative and is joined to the API host; the drawable is
		// the placeholder.
		imageLoader.DisplayImage("https://api.example/"+get_gambar, gambar,
				R.drawable.background_detail_artikel);
	}

	private void getObjectValue()
	{
		// A campaign stored under the bare "DetailInfaq" key takes priority over the intent; it
		// enables the clicks at once, and setData takes get_id from it.
		if (tinyDB.getObject("DetailInfaq", Items.class) != null)
		{
			isFinish = true;
			
			detail_campaign = tinyDB.getObject("DetailInfaq", Items.class);
			setData(detail_campaign);

		}
		else
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				get_id = intent.getStringExtra("id");
				Log.e("idArtikel", get_id + "");
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		tinyDB.putBoolean("isHome", false);
	}

	// load campaign detail
	public void get_data()
	{
		is_long = false;
		is_donasi = true;
		if (tinyDB.getBoolean("is_donasi"))
		{
			progress.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<CampaignDetail>(
				"https://api.example/v1/publiccampaigns/" + get_id, RequesMode.Get,
				DetailInfaqActivity.this, new CampaignDetail());
		httpRequest.execute(DetailInfaqActivity.this);
	}

	/**
	 * Starts the authenticated donation request, using the "header" string stored in TinyDB.
	 * Setting is_donasi to false sends the response to the donation branch.
	 */
	public void get_vaid()
	{
		is_long = false;
		is_donasi = false;
		httpRequest2 = new HttpRequest<Donations>(
				"https://api.example/v1/campaigns/" + get_id + "/donations",
				RequesMode.Get, DetailInfaqActivity.this, new Donations());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(DetailInfaqActivity.this);
	}

	@Override
	public void onFinish(Object object)
	{
		// A donation response, including a null one from a failed donation request, lands here. A
		// detail response always goes to the else branch, because is_donasi is true or the object
		// is a CampaignDetail.
		if (!is_donasi && !(object instanceof CampaignDetail))
		{
			is_long = true;
			if (object == null)
			{
				Toast.makeText(this,
						"Tidak bisa memberikan donasi!", Toast.LENGTH_LONG).show();
				is_long = true;
				pDialog.dismiss();
			}
			else
			{
				donations = (Donations) object;
				vaid = donations.getData().getVaid();
				Log.d("is sukses",
						donations.getSuccess() + " - " + vaid);
				if (donations.getSuccess())
				{
					Log.d("sukses", donations.getSuccess() + "");
					Intent i = new Intent(DetailInfaqActivity.this,
							SuksesDonasiArtajasaActivity.class);
					i.putExtra("rekening_masjid", vaid);
					i.putExtra("nama_masjid", get_masjid);
					i.putExtra("judul", get_judul);
					// Saves the account number per campaign under "vaid" plus the id before the
					// success screen opens.
					tinyDB.putString("vaid" + get_id, vaid);
					startActivity(i);
				}
				else
				{
					Toast.makeText(this,
							donations.getMessage(), Toast.LENGTH_LONG).show();
					// An "Invalid Token" message logs the user out: the "login" entry is removed
					// and the login screen replaces the whole task.
					if(donations.getMessage().equals("Invalid Token")){
						tinyDB.remove("login");
						Intent intent = new Intent(DetailInfaqActivity.this,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						
					}
				
				}
				pDialog.dismiss();
			}
		}
		else
		{
			is_long = true;
			isFinish = true;
			
			progress.setVisibility(View.GONE);
			refresh.setVisibility(View.GONE);
			// A null detail response brings back the refresh icon and keeps whatever was already
			// displayed.
			if (object == null)
			{
				refresh.setVisibility(View.VISIBLE);
			}
			else
			{
				
				article = (CampaignDetail) object;
				detail_campaign = article.getData().getItems();
				
				setData(detail_campaign);
				// Caches the fresh item under the per-campaign key that onCreate looks up on the
				// next visit.
				tinyDB.putObject("DetailInfaq" + get_id, detail_campaign);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageLoader.clearCache();
		if (httpRequest != null)
		{
			httpRequest.cancelRequest();
		}
		if (httpRequest2 !=null){
			httpRequest2.cancelRequest();
		}

		// berhentikan handler timeout jika ada
		if (http_handler != null)
		{
			http_handler.removeCallbacks(http_request);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		imageLoader.clearCache();
		if (httpRequest != null)
		{
			httpRequest.cancelRequest();
		}
		if(httpRequest2 !=null){
			httpRequest2.cancelRequest();
		}

		// berhentikan handler timeout jika ada
		if (http_handler != null)
		{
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
	  protected void onStop()
	  {
	    super.onStop();
	    FlurryAgent.endTimedEvent("DetailInfaq");
	    FlurryAgent.onEndSession(this);
	  }

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId)
	{

		// The ids match the ones given to the two ActionItems in onCreate: 1 shares a link, 2
		// opens the report screen.
		if (actionId == 1)
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, get_judul + " via MasjidKu Android");
			sharingIntent
					.putExtra(
							android.content.Intent.EXTRA_TEXT,"https://share.example/infaq-item.php?id="+get_id);
			startActivity(Intent.createChooser(sharingIntent, "Bagikan"));
			
		}
		else if (actionId == 2)
		{
			Intent tolap;
			tolap = new Intent(DetailInfaqActivity.this, LaporkanActivity.class);
			
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("id_entity",get_id);
			map.put("id masjid",get_id_masjid);
			map.put("domain",get_domain);
			map.put("nama_masjid",get_masjid);
			map.put("judul",get_judul);
			
			
			// The report details go to LaporkanActivity through TinyDB under "Laporkan", not as
			// intent extras.
			tinyDB.putHashMap("Laporkan", map);
			
			startActivity(tolap);
			
		}

		quickAction.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		// The non-short-circuit & gives the same result as && here; both operands are plain
		// booleans.
		if ((v.getId() == bagikan.getId())&isFinish)
		{
			quickAction.show(v);
		}
		else if ((v.getId() == nama_masjid.getId())&isFinish)
		{
			
			Intent i = new Intent(DetailInfaqActivity.this, MenuMasjidActivity.class);
			i.putExtra("id",get_id_masjid);
			i.putExtra("nama",get_masjid);
			i.putExtra("alamat",get_alamat_masjid);
			startActivity(i);
			
		}
		else if (v.getId() == kembali.getId())
		{
			
			finish();
			
		}
		else if (v.getId() == tutorial.getId())
		{
			Intent i = new Intent(DetailInfaqActivity.this, TutorialActivity.class);
			startActivity(i);
		}
		else if (v.getId() == refresh.getId())
		{
			// Manual reload: it removes any pending timeout and requests the detail again with the
			// spinner shown.
			if (Network.isConnectingToInternet(DetailInfaqActivity.this))
			{
				progress.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				http_handler.removeCallbacks(http_request);
				get_data();
			}
			else
			{
				Toast.makeText(this,
						"Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			}
		}
		else if((v.getId() == gambar.getId())&isFinish){
			Intent i = new Intent(DetailInfaqActivity.this, LoadGambarActivity.class);
			i.putExtra("gambar", get_gambar);
			startActivity(i);
		}
		else if((v.getId() == beri_donasi.getId())&isFinish){
			// When compareDate returns true for the end date, only the toast shows and no donation
			// request is made.
			boolean isPast = FormatDate.compareDate(get_tanggal_akhir,true);
			if(isPast){
				Toast.makeText(this, "Batas infaq "+get_judul+" sudah berakhir!", Toast.LENGTH_SHORT).show();
			}else{
				
			
				pDialog = new ProgressDialog(DetailInfaqActivity.this);
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
	            // Cancelling the dialog also cancels the donation request, so its response never
	            // reaches onFinish.
	            pDialog.setCancelable(true);
	            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	            {
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                    if (httpRequest2 != null)
	                    {
	                        httpRequest2.cancelRequest();
	                    }
	                }
	            });
				pDialog.show();
				if (Network.isConnectingToInternet(DetailInfaqActivity.this))
				{
					Log.d("ambil data", "ambil data");
					get_vaid();
					Log.d("is_long", is_long+"");
					// Removing any earlier callback first means only one 40-second timeout is
					// pending, and it covers this donation request.
					http_handler.removeCallbacks(http_request);
					http_handler.postDelayed(http_request, 40000);
				}
				else
				{
					Toast.makeText(this,
							"Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
					pDialog.dismiss();
				}
			}
		}

	}

	/**
	 * Fades the back bar in as the page scrolls. A scroll of y = 100 gives alpha 100 out of 255,
	 * and negative values down to -50 clamp to 0. At 255 or beyond, setting the color again
	 * replaces the background drawable, so the bar is drawn with the color's own alpha.
	 */
	@Override
	public void onScrollChanged()
	{
		int y = scroll.getScrollY();

		if ((y < 255) && (y >= -50))
		{
			if (y < 0)
			{
				y = 0;
			}
			back_button.getBackground().setAlpha(y);
		}
		else
		{
			back_button.setBackgroundColor(getResources().getColor(
					R.color.side_menu));
		}
	}

}
