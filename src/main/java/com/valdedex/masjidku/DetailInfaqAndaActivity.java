/*
 * Shows one donation campaign the user has joined, read from the TinyDB object stored under
 * "DetailInfaqAnda", and lets the user share it, report it, open the mosque or the image, or
 * donate again. getObjectValue turns the stored Item into display strings, and onCreate binds them
 * to views and routes every click to onClick. Donating calls get_vaid, whose reply arrives in
 * onFinish, while a 40-second Handler runnable cancels the request if no reply has come. Both HTTP
 * requests report to this activity, so is_donasi, set before each request, tells onFinish which
 * reply it got, and is_long tells the timeout whether a reply arrived.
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
import android.widget.PopupWindow;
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
import com.valdedex.masjidku.model.yourcampaign.Item;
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

public class DetailInfaqAndaActivity extends Activity implements RequestListener, View.OnClickListener,
		QuickAction.OnActionItemClickListener, ViewTreeObserver.OnScrollChangedListener {

	TinyDB tinyDB;
	TextView id, judul, penulis, tanggal_ditulis, tanggal_akhir, isi, masjid, masjid_klik,
			persentase, expired, strip, target_donasi, amount_masjid, donasi_terkumpul, detail_masjid,
			nama_masjid;
	LinearLayout beri_donasi, back, tutorial, retry;
	ImageView gambar, bagikan;
	ProgressBar progress;
	HttpRequest<CampaignDetail> httpRequest;
	HttpRequest<Donations> httpRequest2;
	CampaignDetail article;
	Item item;
	ScrollView scroll;
	RelativeLayout back_button;
	// WebView
	WebView webView;
	// Gambar
	ImageLoader imageLoader;
	// PopUp
	PopupWindow popupWindow;
	// Action Item
	ActionItem share;
	ActionItem laporkan;
	QuickAction quickAction;
	// Lainnya
	ProgressDialog pDialog;
	/**
	 * Set to false when a request starts and to true in onFinish; the timeout runnable only warns
	 * and cancels while it is still false.
	 */
	boolean is_long = false;
	/**
	 * True for the campaign-detail request of get_data and false for the donations request of
	 * get_vaid; onFinish casts the reply according to it, so it must be set before execute.
	 */
	boolean is_donasi = false;
	String get_id, get_judul, get_tanggal_ditulis, get_tanggal_akhir, get_isi, get_masjid,
			get_jumlah_donasi, get_gambar, get_id_masjid, get_alamat_masjid, get_target_donasi,
			get_donasi_terkumpul, get_persentase, get_domain, get_nama_masjid;
	String email, vaid;
	Donations donations;

	/**
	 * Starts as an empty Items, so it is not null before a detail reply replaces it.
	 */
	Items detail_artikel = new Items();
	/**
	 * Posts the delayed timeout runnable; onDestroy and onBackPressed remove it so it cannot fire
	 * after the screen is gone.
	 */
	Handler http_handler;

	/**
	 * Records a page view and starts a timed "DetailInfaqAnda" event with the domain, title and
	 * mosque name. It reads the get_ fields, so it must run after getObjectValue.
	 */
	private void flurryInit() {
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("domain", get_domain);
		articleParams.put("judul", get_judul);
		articleParams.put("nama_masjid", get_masjid);
		FlurryAgent.logEvent("DetailInfaqAnda", articleParams, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_infaq_anda);
		http_handler = new Handler();

		pDialog = new ProgressDialog(this);
		imageLoader = new ImageLoader(this);

		tinyDB = new TinyDB(this);
		tinyDB.putBoolean("detail_donasi", true);

		// Must run before flurryInit and before the views are filled, because both read the get_
		// strings it sets.
		getObjectValue();

		flurryInit();

		id = (TextView) findViewById(R.id.detail_id);
		judul = (TextView) findViewById(R.id.detail_judul);
		penulis = (TextView) findViewById(R.id.detail_penulis);
		tanggal_ditulis = (TextView) findViewById(R.id.tanggal_mulai_donasi);
		tanggal_akhir = (TextView) findViewById(R.id.tanggal_akhir_donasi);
		gambar = (ImageView) findViewById(R.id.gambar_detail_artikel);
		masjid_klik = (TextView) findViewById(R.id.detail_masjid_klik);
		scroll = (ScrollView) findViewById(R.id.scroll_detail_artikel);
		back_button = (RelativeLayout) findViewById(R.id.include_back);
		webView = (WebView) findViewById(R.id.detail_isi_web);
		progress = (ProgressBar) findViewById(R.id.progress);
		retry = (LinearLayout) findViewById(R.id.retry);
		donasi_terkumpul = (TextView) findViewById(R.id.donasi_terkumpul);
		target_donasi = (TextView) findViewById(R.id.target_donasi);
		persentase = (TextView) findViewById(R.id.persentase);
		strip = (TextView) findViewById(R.id.strip);
		expired = (TextView) findViewById(R.id.expired);
		detail_masjid = (TextView) findViewById(R.id.detail_masjid);
		amount_masjid = (TextView) findViewById(R.id.amount_masjid);
		nama_masjid = (TextView) findViewById(R.id.nama_masjid);
		tutorial = (LinearLayout) findViewById(R.id.tutorial);
		beri_donasi = (LinearLayout) findViewById(R.id.beri_donasi);
		back = (LinearLayout) findViewById(R.id.back_arrow);
		bagikan = (ImageView) findViewById(R.id.bagikan);

		// Item Share dan Laporarkan
		share = new ActionItem(1, "Bagikan", getResources().getDrawable(R.drawable.share_white));
		// The ids 1 and 2 are the values onItemClick compares to choose sharing or reporting.
		laporkan = new ActionItem(2, "Laporkan", getResources()
				.getDrawable(R.drawable.warning_white));
		quickAction = new QuickAction(this);
		quickAction.addActionItem(share);
		quickAction.addActionItem(laporkan);
		quickAction.setOnActionItemClickListener(this);

		// Sembunyikan Strip
		if (get_tanggal_ditulis.equals("Berlaku hingga")) {
			strip.setVisibility(View.GONE);
		}

		back_button.setBackgroundColor(getResources().getColor(R.color.side_menu));
		// The back bar starts fully transparent; onScrollChanged raises its alpha as the content
		// scrolls.
		back_button.getBackground().setAlpha(0);
		scroll.getViewTreeObserver().addOnScrollChangedListener(this);

		Log.d("id artikel", get_id + " - " + tinyDB.getBoolean("is_donasi"));

		progress.setVisibility(View.GONE);
		id.setText(get_id);
		judul.setText(get_judul);
		tanggal_ditulis.setText(get_tanggal_ditulis);
		tanggal_akhir.setText(StaticVariable.getDonationDate(get_tanggal_akhir, this));
		target_donasi.setText(get_target_donasi);
		donasi_terkumpul.setText(get_donasi_terkumpul);
		persentase.setText(get_persentase);

		// replace non-breaking space characters.
		String isi = get_isi;
		// Non-breaking space entities and Windows line breaks become plain spaces, so the
		// description flows as running text in the WebView.
		isi = isi.replaceAll("&nbsp;", " ").replaceAll("\r\n", " ");
		// remove div tag.
		isi = isi.replaceAll("<div.*?>", "");
		// The non-greedy pattern just above removes each opening div tag with its attributes, and
		// this line removes closing ones, so <div class="a">Teks</div> becomes Teks.
		isi = isi.replaceAll("</div>", "");

		// A null base URL loads the HTML string directly, and the body style fixes the line height
		// and font size of the description.
		webView.loadDataWithBaseURL(null, String.format(
				"<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>", isi),
				"text/html", "UTF-8", null);

		Log.d("deskripsi", isi + "");

		// The stored image path is relative, so it is appended to the dashboard host; the drawable
		// is passed as the fallback image.
		imageLoader.DisplayImage("https://dashboard.mosque-app.example/" + get_gambar, gambar,
				R.drawable.background_detail_artikel);

		masjid_klik.setText(get_jumlah_donasi);
		nama_masjid.setText(get_masjid);

		bagikan.setOnClickListener(this);
		nama_masjid.setOnClickListener(this);
		back.setOnClickListener(this);
		beri_donasi.setOnClickListener(this);
		gambar.setOnClickListener(this);
		tutorial.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored item so the get_ fields used by clicks, sharing and reporting follow
		// the latest stored campaign; the views filled in onCreate are not refreshed here.
		getObjectValue();
		tinyDB.putBoolean("isHome", false);
	}

	/**
	 * Changes nothing when no object is stored under "DetailInfaqAnda".
	 */
	private void getObjectValue() {
		if (tinyDB.getObject("DetailInfaqAnda", Item.class) != null) {
			item = tinyDB.getObject("DetailInfaqAnda", Item.class);

			get_id = Integer.toString(item.getId());
			get_judul = item.getName();
			// A fixed label rather than a date; onCreate hides the strip view when it sees this
			// value.
			get_tanggal_ditulis = "Berlaku hingga";
			get_tanggal_akhir = item.getEndDate();
			get_masjid = item.getMosqueName();
			get_isi = item.getDescription();
			get_gambar = item.getImagePath();

			get_id_masjid = Integer.toString(item.getMosqueId());
			get_alamat_masjid = "Alamat";
			// German number formatting groups thousands with dots, so a target of "1000000"
			// becomes "Rp 1.000.000".
			get_target_donasi = "Rp "
					+ NumberFormat.getNumberInstance(Locale.GERMANY).format(
							Double.parseDouble(item.getTargetDonation()));

			get_donasi_terkumpul = "Rp "
					+ NumberFormat.getNumberInstance(Locale.GERMANY).format(item.getDonations());

			// A zero target gives 0 instead of a division.
			// Example: 750000 / 1000000 * 100 = 75, shown as "75 %"; 1 / 3 * 100 is shown as "33.3
			// %".
			Double persentase = Double.parseDouble(item.getTargetDonation()) == 0 ? 0.0 : (item.getDonations() / Double.parseDouble(item.getTargetDonation())) * 100;
			DecimalFormat df = new DecimalFormat("#.#");
			get_persentase = df.format(persentase) + " %";

			get_jumlah_donasi = "Rp "
					+ NumberFormat.getNumberInstance(Locale.GERMANY).format(
							Double.parseDouble(item.getAmount()));

			// Tags the entity as a campaign in the analytics event and in the report map.
			get_domain = "campaigns";
		}
	}

	/**
	 * Loads fresh campaign details for get_id without an auth header; the reply reaches onFinish
	 * with is_donasi true.
	 */
	public void get_data() {

		is_long = false;
		is_donasi = true;
		progress.setVisibility(View.VISIBLE);
		httpRequest = new HttpRequest<CampaignDetail>("https://dashboard.mosque-app.example/v1/publiccampaigns/"
				+ get_id, RequesMode.Get, this, new CampaignDetail());

		httpRequest.execute(this);
	}

	/**
	 * Requests the donation account for this campaign; the reply reaches onFinish with is_donasi
	 * false.
	 */
	public void get_vaid() {

		is_long = false;
		is_donasi = false;
		httpRequest2 = new HttpRequest<Donations>("https://dashboard.mosque-app.example/v1/campaigns/"
				+ get_id + "/donations", RequesMode.Get, this, new Donations());

		// The stored "header" value goes with this request, unlike the public detail request.
		httpRequest2.setHeader(tinyDB.getString("header"));

		httpRequest2.execute(this);
	}

	@Override
	public void onFinish(Object object) {
		// This branch handles the donations reply from get_vaid.
		if (!is_donasi) {
			is_long = true;
			// A null object means no parsed reply came back, so the dialog opened in onClick is
			// dismissed here.
			if (object == null) {
				Toast.makeText(this, "Tidak bisa memberikan donasi!", Toast.LENGTH_LONG).show();
				is_long = true;
				pDialog.dismiss();
			} else {
				donations = (Donations) object;
				vaid = donations.getData().getVaid();
				email = donations.getData().getEmail();

				Log.d("is sukses", donations.getSuccess() + " - " + vaid);

				// On success, the account value, mosque name and title go to the success screen as
				// extras.
				if (donations.getSuccess()) {
					Log.d("sukses", donations.getSuccess() + "");

					Intent i = new Intent(DetailInfaqAndaActivity.this,
							SuksesDonasiArtajasaActivity.class);
					i.putExtra("rekening_masjid", vaid);
					i.putExtra("nama_masjid", get_masjid);
					i.putExtra("judul", get_judul);

					startActivity(i);
				} else {
					Toast.makeText(this, donations.getMessage(), Toast.LENGTH_LONG).show();

					// An "Invalid Token" message clears the stored login and opens LoginActivity
					// in a cleared task, then finishes this screen.
					if (donations.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(this, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
					}
				}

				// Reached after both success and failure, so the loading dialog closes either way.
				pDialog.dismiss();
			}
		} else {
			is_long = true;
			if (object == null) {
				Toast.makeText(this, "Tidak dapat memuat detail donasi!", Toast.LENGTH_LONG).show();
				is_long = true;
				progress.setVisibility(View.GONE);
			} else {
				// This branch handles the campaign-detail reply from get_data.
				article = (CampaignDetail) object;

				detail_artikel = article.getData().getItems();

				Log.d("isi", detail_artikel.getDescription());

				get_isi = detail_artikel.getDescription();
				get_gambar = detail_artikel.getImagePath();

				get_target_donasi = detail_artikel.getTargetDonation();
				// Kept as a plain double string such as "750000.0", which the code below parses
				// back for the percentage and the display.
				get_donasi_terkumpul = Double.toString(detail_artikel.getDonations());

				// The same zero-target guard as getObjectValue, worked from strings: "1000000" and
				// "750000.0" give 75.0, shown as "75 %".
				Double persen = Double.parseDouble(get_target_donasi) == 0 ? 0.0 : (Double.parseDouble(get_donasi_terkumpul) / Double
						.parseDouble(get_target_donasi)) * 100;
				DecimalFormat df = new DecimalFormat("#.#");
				get_persentase = df.format(persen) + " %";

				// Shared Preferences
				tinyDB.putString("isi_donasi" + get_id, get_isi);
				// Each fresh value is cached in TinyDB under a key ending in the campaign id, so
				// campaign 12 uses keys such as isi_donasi12.
				tinyDB.putString("gambar_donasi" + get_id, get_gambar);
				tinyDB.putString("target_donasi" + get_id, get_target_donasi);
				tinyDB.putString("donasi_terkumpul" + get_id, get_donasi_terkumpul);
				tinyDB.putString("persentase" + get_id, get_persentase);

				// Here the get_ fields hold raw numbers, so "Rp " and German grouping are added
				// only on the views.
				target_donasi.setText("Rp "
						+ NumberFormat.getNumberInstance(Locale.GERMANY).format(
								Double.parseDouble(get_target_donasi)));
				donasi_terkumpul.setText("Rp "
						+ NumberFormat.getNumberInstance(Locale.GERMANY).format(
								Double.parseDouble(get_donasi_terkumpul)));
				persentase.setText(get_persentase);

				// replace non-breaking space characters.
				String isi = get_isi;
				// Unlike onCreate, div tags are kept here; only entities and line breaks are
				// replaced.
				isi = isi.replaceAll("&nbsp;", " ").replaceAll("\r\n", " ");

				webView.loadDataWithBaseURL(null,
						String.format(
								"<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>",
								isi), "text/html", "UTF-8", null);

				imageLoader.DisplayImage("https://dashboard.mosque-app.example/" + get_gambar, gambar,
						R.drawable.background_detail_artikel);

				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the image cache, cancels any request that was created and drops a pending timeout, so
	 * no callback works on views of the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matikan Cache
		imageLoader.clearCache();

		// Batalin koneksi
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		// Cancel Handler
		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
	}

	/**
	 * Runs the same cleanup as onDestroy after super.onBackPressed has begun finishing the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Matikan Cache
		imageLoader.clearCache();

		// Batalin koneksi
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		// Cancel Handler
		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session with verbose logging each time the screen becomes visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the timed event begun in flurryInit before closing the session.
		FlurryAgent.endTimedEvent("DetailInfaqAnda");
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view's id with a view registered in onCreate.
		if (v.getId() == gambar.getId()) {
			Intent intent = new Intent(DetailInfaqAndaActivity.this, LoadGambarActivity.class);
			// Passes the relative image path to the full-image screen under "gambar".
			intent.putExtra("gambar", get_gambar);
			startActivity(intent);
		} else if (v.getId() == nama_masjid.getId()) {
			Intent i = new Intent(this, MenuMasjidActivity.class);
			// The mosque screen gets the id, the name and the fixed address label set in
			// getObjectValue.
			i.putExtra("id", get_id_masjid);
			i.putExtra("nama", get_masjid);
			i.putExtra("alamat", get_alamat_masjid);
			startActivity(i);
		} else if (v.getId() == tutorial.getId()) {
			Intent intent = new Intent(DetailInfaqAndaActivity.this, TutorialActivity.class);
			startActivity(intent);
		} else if (v.getId() == back.getId()) {
			finish();
		} else if (v.getId() == bagikan.getId()) {
			quickAction.show(v);
		} else if (v.getId() == beri_donasi.getId()) {
			// No request is sent when the date check reports the campaign end date as past.
			boolean isPast = FormatDate.compareDate(get_tanggal_akhir, true);

			if (isPast) {
				Toast.makeText(this, "Batas infaq " + get_judul + " sudah berakhir!",
						Toast.LENGTH_SHORT).show();
			} else {
				pDialog.setMessage("Loading...");
				pDialog.setIndeterminate(false);
				// The dialog can be cancelled, and cancelling it stops only the donations request.
				pDialog.setCancelable(true);
				pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (httpRequest2 != null) {
							httpRequest2.cancelRequest();
						}
					}
				});
				pDialog.show();

				if (Network.isConnectingToInternet(this)) {
					Log.d("ambil data", "ambil data");
					get_vaid();

					Log.d("is_long", is_long + "");

					// Removing any earlier timeout before posting keeps a single pending check, so
					// the warning comes 40 seconds after the latest tap if onFinish has not run by
					// then.
					http_handler.removeCallbacks(http_request);
					http_handler.postDelayed(http_request, 40000);
				} else {
					Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
					pDialog.dismiss();
				}
			}
		}
	}

	// Batalkan permintaan bila belum ada jawaban saat batas waktu habis
	private Runnable http_request = new Runnable() {

		// When is_long is still false, warns about a slow connection, hides both loading
		// indicators and cancels each request that was created.
		@Override
		public void run() {
			Log.d("is long handler", is_long + "");
			if (!is_long) {
				StaticVariable.showToast(DetailInfaqAndaActivity.this, "Koneksi internet lambat!");
				progress.setVisibility(View.GONE);
				pDialog.dismiss();

				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
				if (httpRequest2 != null) {
					httpRequest2.cancelRequest();
				}
			}
		}
	};

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Shares the title and a public link ending in the campaign id, for example id=12, through
		// the system chooser.
		if (actionId == 1) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, get_judul + " via MasjidKu Android");
			intent.putExtra(Intent.EXTRA_TEXT, "https://articles.mosque-app.example/infaq-item.php?id="
					+ get_id);
			startActivity(Intent.createChooser(intent, "Bagikan"));
		} else if (actionId == 2) {
			Intent intent = new Intent(this, LaporkanActivity.class);
			// The report screen reads its target from the TinyDB map "Laporkan", as the other
			// detail screens write it.
			HashMap<String, String> laporkan = new HashMap<String, String>();
			laporkan.put("id_entity", get_id);
			laporkan.put("id masjid", get_id_masjid);
			laporkan.put("domain", get_domain);
			laporkan.put("nama_masjid", get_masjid);
			laporkan.put("judul", get_judul);
			tinyDB.putHashMap("Laporkan", laporkan);
			startActivity(intent);
		}

		// Closes the popup after either action.
		quickAction.dismiss();
	}

	@Override
	public void onScrollChanged() {
		// The vertical scroll offset drives the back bar's opacity and can go negative during
		// overscroll.
		int x = scroll.getScrollY();

		// Overscroll past -50 or a scroll of 255 px or more sets the bar back to the full
		// side_menu color.
		if (x < -50 || x >= 255) {
			back_button.setBackgroundColor(getResources().getColor(R.color.side_menu));
		} else {
			if (x < 0) {
				x = 0;
			}

			// Between 0 and 254 the offset is used directly as the alpha, so a 100 px scroll gives
			// 100 of 255, about 39% opacity. Small negative overscroll is clamped to fully
			// transparent.
			back_button.getBackground().setAlpha(x);
		}
	}
}
