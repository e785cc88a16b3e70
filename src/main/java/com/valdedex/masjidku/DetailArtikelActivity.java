/*
 * Shows one mosque article: it fills the header views and a WebView from an Items record, first
 * from the TinyDB cache and then from the public articles endpoint, and hosts an
 * ArtikelTerkaitFragment given the article id. Both network calls report to onFinish, which tells
 * an article load from a follow post by the isLoadDetail flag that get_data or post_follow set
 * just before. A 40-second Handler runnable shows a slow-connection toast and cancels both
 * requests unless onFinish has already set is_long. Scroll callbacks fade in the back bar's
 * background and slide the follow prompt in or out by isFollowed. The report, mosque, email, share
 * and image taps do nothing until isFinish is set by a cached or loaded article.
 */
package com.valdedex.masjidku;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.component.ObservableScrollView;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.fragment.ArtikelTerkaitFragment;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.articledetail.ArticleDetail;
import com.valdedex.masjidku.model.articledetail.Items;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.followmosques.FollowMosquesFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class DetailArtikelActivity extends FragmentActivity implements RequestListener,
		ViewTreeObserver.OnScrollChangedListener, View.OnClickListener, ObservableScrollView.ScrollViewListener {

	private TextView tanggal_ditulis,judul,id, penulis, viewed, nama_masjid,
			text_follow, ya;
	/**
	 * Starts at 1 and keeps its last value when getViewed throws in setData.
	 */
	private int get_viewed = 1;

	private ProgressBar progress;

	private WebView webView;
	private ImageView gambar, laporkan, refresh;
	private ObservableScrollView scroll;
	private RelativeLayout back_button;
	private LinearLayout kembali, kirim_email, bagikan, follow;
	private ImageLoader imageLoader;
	private String get_id, get_nama_masjid, get_masjid, get_judul, get_penulis,
			get_tanggal_ditulis, get_id_masjid, get_isi, get_alamat_masjid, get_domain, get_gambar;

	private HttpRequest<ArticleDetail> httpRequest;
	private HttpRequest<FollowMosques> httpRequest2;
	private Handler http_handler;
	/**
	 * is_long turns true once any response arrives and is read by the timeout runnable; isFinish
	 * gates most taps; isLoadDetail routes onFinish between the two response types.
	 */
	private boolean is_long = false, isFinish = false, isLoadDetail = false;
	/**
	 * Starts true so the follow prompt stays hidden until a loaded article reports
	 * getMosqueFollowed as false.
	 */
	private boolean isFollowed = true;
	private FrameLayout frameLayout;


	private ProgressDialog progressDialog;
	private MasjidFavoritHelper favoritHelper;
	private TinyDB tinyDB;

	private ArticleDetail article;

	/**
	 * Non-null empty record until cached or loaded data replaces it.
	 */
	private Items detail_artikel = new Items();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_artikel);
		http_handler = new Handler();

		imageLoader = new ImageLoader(this);

		progressDialog = new ProgressDialog(this);
		favoritHelper = new MasjidFavoritHelper(this);

		tinyDB = new TinyDB(this);
		// Stores a true "detail_artikel" flag in TinyDB on every creation of this screen.
		tinyDB.putBoolean("detail_artikel", true);

		id = (TextView) findViewById(R.id.detail_id);
		judul = (TextView) findViewById(R.id.detail_judul);
		penulis = (TextView) findViewById(R.id.detail_penulis);
		tanggal_ditulis = (TextView) findViewById(R.id.detail_tanggal);
		gambar = (ImageView) findViewById(R.id.gambar_detail_artikel);
		scroll = (ObservableScrollView) findViewById(R.id.scroll_detail_artikel);
		back_button = (RelativeLayout) findViewById(R.id.include_back);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.detail_isi_web);
		nama_masjid = (TextView) findViewById(R.id.nama_masjid);
		viewed = (TextView) findViewById(R.id.viewed);
		kembali = (LinearLayout) findViewById(R.id.back_arrow);
		kirim_email = (LinearLayout) findViewById(R.id.kirim_email);
		bagikan = (LinearLayout) findViewById(R.id.bagikan);
		laporkan = (ImageView) findViewById(R.id.laporkan);
		refresh = (ImageView) findViewById(R.id.refresh);
		frameLayout = (FrameLayout) findViewById(R.id.frame_artikel);
		follow = (LinearLayout) findViewById(R.id.rekomendasiFollow);
		text_follow = (TextView) findViewById(R.id.text_follow);
		ya = (TextView) findViewById(R.id.ya);

		laporkan.setVisibility(View.VISIBLE);

		// Must run before flurryInit and the cache lookup below, because it sets get_id, and with
		// a cached generic article all other fields, which both of them read.
		getObjectValue();
		flurryInit();

		back_button.setBackgroundColor(getResources().getColor(
				R.color.side_menu));
		// Starts fully transparent; onScrollChanged raises the alpha as the content scrolls.
		back_button.getBackground().setAlpha(0);

		scroll.getViewTreeObserver().addOnScrollChangedListener(this);
		scroll.setScrollViewListener(this);
		nama_masjid.setOnClickListener(this);
		kembali.setOnClickListener(this);
		kirim_email.setOnClickListener(this);
		bagikan.setOnClickListener(this);
		laporkan.setOnClickListener(this);
		refresh.setOnClickListener(this);
		gambar.setOnClickListener(this);
		ya.setOnClickListener(this);

		// Set again by setData once the mosque name is known.
		text_follow.setText("Follow " + get_masjid
				+ ", jika Anda menyukai artikel ini. Tekan \"Ya\" jika Anda setuju.");

		progress.setVisibility(View.GONE);

		// Per-article cache key: id "42" gives "DetailArtikel42". onFinish writes it after a
		// successful load, so a revisit shows the saved article at once.
		if (tinyDB.getObject("DetailArtikel" + get_id, Items.class) != null) {
			detail_artikel = tinyDB.getObject("DetailArtikel" + get_id,
					Items.class);
			setData(detail_artikel);
		}

		if (Network.isConnectingToInternet(this)) {
			// The spinner appears only when nothing is cached; otherwise the cached content stays
			// on screen while the refresh runs.
			if (tinyDB.getObject("DetailArtikel" + get_id, Items.class) == null) {
				progress.setVisibility(View.VISIBLE);
			}
			get_data();
			// The timeout is armed only while the "is_artikel" flag is false.
			if (tinyDB.getBoolean("is_artikel")) {

			} else {
				http_handler.postDelayed(http_request, 40000);
			}
		} else if (tinyDB.getBoolean("is_artikel")) {

		} else {
			Toast.makeText(this, "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			refresh.setVisibility(View.VISIBLE);
		}

		// Added whatever the network state; replace swaps out any fragment already in
		// frame_artikel.
		ArtikelTerkaitFragment fragment = new ArtikelTerkaitFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id_artikel", get_id);
		fragment.setArguments(bundle);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(frameLayout.getId(), fragment);
		transaction.commit();
	}

    /**
     * Starts a timed "DetailArtikel" event carrying domain, title and mosque name; onStop ends it
     * with endTimedEvent. The values are null when no article data was set yet.
     */
    private void flurryInit() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();

        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("domain", get_domain);
        flurryParams.put("judul", get_judul);
        flurryParams.put("nama_masjid", get_masjid);
        FlurryAgent.logEvent("DetailArtikel", flurryParams, true);
    }

	private void setData(Items detail_artikel) {
		// get_id is overwritten with the record's own id, so later cache keys and share links
		// follow the loaded article.
		get_id = Integer.toString(detail_artikel.getId());
		get_judul = detail_artikel.getName();
		get_penulis = detail_artikel.getAuthor();
		get_isi = detail_artikel.getDescription();
		get_masjid = detail_artikel.getMosqueName();
		get_tanggal_ditulis = StaticVariable.getDayDate(
				detail_artikel.getUpdatedAt(), this);
		get_id_masjid = Integer.toString(detail_artikel.getMosqueId());
		get_alamat_masjid = detail_artikel.getMosqueAddress();
		get_gambar = detail_artikel.getImagePath();
		// Fixed domain, sent with the report data and the analytics parameters.
		get_domain = "articles";
		// A failing getViewed is only logged, and the count shown falls back to get_viewed's
		// previous value.
		try {
			get_viewed = detail_artikel.getViewed();
		} catch (Exception e) {
			Log.e("errorMessage", "" + e.getMessage());
		}

		id.setText(get_id);
		judul.setText(get_judul);
		tanggal_ditulis.setText(get_tanggal_ditulis);
		nama_masjid.setText(get_masjid);
		text_follow.setText("Follow " + get_masjid
				+ ", jika Anda menyukai artikel ini. Tekan \"Ya\" jika Anda setuju.");
		penulis.setText("Oleh: " + get_penulis);
		viewed.setText("Telah dibaca " + get_viewed + " kali");

		// Strips non-breaking spaces, CRLF pairs and div tags but keeps their contents: "<div
		// class=\"x\">Salam&nbsp;kita</div>" becomes "Salam kita".
		String isi = get_isi.replaceAll("&nbsp;", " ").replaceAll("\r\n", " ");
		isi = isi.replaceAll("<div.*?>", "");
		isi = isi.replaceAll("</div>", "");

		// No base URL; the body is wrapped in a styled html shell for line height and font size.
		webView.loadDataWithBaseURL(null,
				String.format(
						"<html><body style=\"line-height:23px; font-size:medium;\"> %s </body></Html>",
						isi), "text/html", "UTF-8", null);

		// The image path is appended to the dashboard host; background_detail_artikel shows while
		// loading or on failure.
		imageLoader.DisplayImage(
				"https://dashboard.mosque-app.example/" + get_gambar, gambar,
				R.drawable.background_detail_artikel);
	}

	/**
	 * A record under the plain "DetailArtikel" key takes precedence over the intent: it marks the
	 * screen ready and supplies get_id through setData. Otherwise get_id comes from the "id" extra
	 * and stays null if that extra is absent.
	 */
	private void getObjectValue() {
		if (tinyDB.getObject("DetailArtikel", Items.class) != null) {
			isFinish = true;
			detail_artikel = tinyDB.getObject("DetailArtikel", Items.class);
			setData(detail_artikel);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				get_id = intent.getStringExtra("id");
				Log.e("idArtikel", get_id + "");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the "isHome" flag on each resume.
		tinyDB.putBoolean("isHome", false);
	}

	public void get_data() {
		// Resetting is_long lets the timeout treat this load as pending; isLoadDetail makes
		// onFinish parse the result as an ArticleDetail.
		is_long = false;
		isLoadDetail = true;
		if (tinyDB.getBoolean("is_artikel")) {
			progress.setVisibility(View.GONE);
		}
		httpRequest = new HttpRequest<ArticleDetail>("https://dashboard.mosque-app.example/v1/publicarticles/" + get_id, RequesMode.Get, this,
				new ArticleDetail());
		// The stored "header" value is sent with the request; the activity itself is the listener.
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(this);
		
	}

	public void post_follow() {
		is_long = false;
		// With isLoadDetail false, onFinish treats the next result as a follow reply.
		isLoadDetail = false;
		progress.setVisibility(View.GONE);
		// Posts to the followers path of the mosque whose id setData stored.
		httpRequest2 = new HttpRequest<FollowMosques>("https://dashboard.mosque-app.example/v2/mosques/" + get_id_masjid + "/followers",
				RequesMode.Post, this, new FollowMosques());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.setAdditionalT(new FollowMosquesFalse());
		httpRequest2.execute(this);
		
	}

	// Cancels pending requests when no response arrived within the timeout
	private Runnable http_request = new Runnable() {
		public void run() {
			Log.d("is long handler", is_long + "");
			if (is_long) {
			} else {
				StaticVariable
						.showToast(DetailArtikelActivity.this, "Koneksi internet lambat!");
				progressDialog.dismiss();
				progress.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);

				// Either request may never have been created, so each is checked before
				// cancelling.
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
	public void onFinish(Object result) {
		is_long = true;
		isFinish = true;
		progress.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		if(result == null){
			if (isLoadDetail) {
				refresh.setVisibility(View.VISIBLE);
			} else {
				progressDialog.dismiss();
				StaticVariable.showToast(this,
						"Tidak dapat follow masjid!");
			}
		}else {
			if (isLoadDetail) {
				article = (ArticleDetail) result;
				detail_artikel = article.getData().getItems();
				setData(detail_artikel);
				// Cached under the id setData just took from the response, which the onCreate
				// lookup reads on the next visit.
				tinyDB.putObject("DetailArtikel" + get_id, detail_artikel);
				// The server's follow state decides whether the scroll callbacks show the follow
				// prompt.
				isFollowed = detail_artikel.getMosqueFollowed();
			} else {
				progressDialog.dismiss();
				FollowMosques followMosques = (FollowMosques) result;
				// On success the mosque is also saved as a local favorite; get_id_masjid came from
				// Integer.toString in setData, so parseInt accepts it.
				if (followMosques.getSuccess()) {
					isFollowed = true;
					favoritHelper.addFavorite(Integer.parseInt(get_id_masjid),
							get_masjid);
				} else {
					StaticVariable.showToast(this, followMosques.getMessage());
					// An "Invalid Token" reply drops the stored login and opens LoginActivity with
					// CLEAR_TASK and NEW_TASK.
					if(followMosques.getMessage().equals("Invalid Token")){
						tinyDB.remove("login");
						Intent i = new Intent(this, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both requests and the pending timeout so no callback touches this screen after
		// destruction.
		imageLoader.clearCache();
		if(httpRequest != null)
			httpRequest.cancelRequest();
		if(httpRequest2 != null)
			httpRequest2.cancelRequest();
		if(http_handler != null)
			http_handler.removeCallbacks(http_request); 
	}

	@Override
    public void onBackPressed() {
	    // Same cleanup as onDestroy, done as soon as back is pressed.
	    super.onBackPressed();
	    imageLoader.clearCache();
	    if(httpRequest != null)
			httpRequest.cancelRequest();
	    if(httpRequest2 != null)
			httpRequest2.cancelRequest();
	    if(http_handler != null)
	    	http_handler.removeCallbacks(http_request); 
    }

    @Override
    protected void onStart() {
        // Each start opens an analytics session that onStop closes with onEndSession.
        super.onStart();
        // mulai sesi FLURRY
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // log saat Log Detail diaktifkan
        FlurryAgent.setLogEnabled(true);
        //tampilkan semua log event yang terjadi
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("DetailArtikel");
        FlurryAgent.onEndSession(this);
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onScrollChanged() {
		// setAlpha takes 0 to 255, so 255 is the cutoff. Past it, or below -50, a fresh opaque
		// color is set; in between the alpha follows y, clamped at 0: y = 100 gives alpha 100, y =
		// -20 gives 0.
		int y = scroll.getScrollY();
		if (y < -50 || y >= 255) {
			back_button.setBackgroundColor(getResources().getColor(R.color.side_menu));
		} else {
			back_button.getBackground().setAlpha(y < 0 ? 0 : y);
		}
		// Back at the top the follow prompt is always hidden.
		if (y <= 0 && follow.isShown()) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_bottom));
			follow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The single & still works as a logical AND on booleans here; the tap acts only after
		// isFinish.
		if (v.getId() == laporkan.getId() & isFinish) {
			Intent intent = new Intent(this, LaporkanActivity.class);
			HashMap<String, String> laporkan = new HashMap<String, String>();
			laporkan.put("id_entity", get_id);
			laporkan.put("id masjid", get_id_masjid);
			laporkan.put("domain", get_domain);
			laporkan.put("nama_masjid", get_masjid);
			laporkan.put("judul", get_judul);
			// Report details go through TinyDB under "Laporkan" rather than as intent extras.
			tinyDB.putHashMap("Laporkan", laporkan);
			startActivity(intent);
		} else if (v.getId() == nama_masjid.getId() & isFinish) {
			Intent i = new Intent(getApplicationContext(),
					MenuMasjidActivity.class);
			i.putExtra("id", get_id_masjid);
			i.putExtra("nama", get_masjid);
			i.putExtra("alamat", get_alamat_masjid);
			startActivity(i);
		} else if (v.getId() == kembali.getId()) {
			finish();
		} else if (v.getId() == kirim_email.getId() & isFinish) {
			// The message/rfc822 type narrows the chooser to email apps; the body is the public
			// article link built from get_id.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, get_judul);
			intent.putExtra(Intent.EXTRA_TEXT, "https://articles.mosque-app.example/articles-item.php?id=" + get_id);
			startActivity(Intent.createChooser(intent, "Bagikan via Email"));
		} else if (v.getId() == bagikan.getId() & isFinish) {

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, get_judul);
			intent.putExtra(Intent.EXTRA_TEXT, "https://articles.mosque-app.example/articles-item.php?id=" + get_id);
			startActivity(Intent.createChooser(intent, "Bagikan"));
		} else if (v.getId() == refresh.getId()) {
			if (Network.isConnectingToInternet(this)) {
				progress.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				// Any pending timeout is dropped before reloading, and no new one is posted here.
				http_handler.removeCallbacks(http_request);
				get_data();
			} else {
				Toast.makeText(this, "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == gambar.getId() && isFinish) {
			Intent intent = new Intent(this, LoadGambarActivity.class);
			intent.putExtra("gambar", get_gambar);
			startActivity(intent);
		} else if (v.getId() == ya.getId()) {
			progressDialog.setMessage("Loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Cancelling the dialog also cancels the follow request and its timeout.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(httpRequest2 != null)
						httpRequest2.cancelRequest();
					if(http_handler != null)
						http_handler.removeCallbacks(http_request); 
				}
			});
			progressDialog.show();
			post_follow();
			// Removing first keeps a single timeout pending and restarts the 40-second window for
			// this post.
			http_handler.removeCallbacks(http_request);
			http_handler.postDelayed(http_request, 40000);
		}
	}

	@Override
	public void onScrollEnd() {
		if (follow.isShown() && !isFollowed) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_bottom));
			follow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpScrolling() {
		if (!follow.isShown() && !isFollowed) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_bottom));
			follow.setVisibility(View.VISIBLE);
		} else if (follow.isShown() && isFollowed) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_bottom));
			follow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDownScrolling() {
		if (!follow.isShown() && !isFollowed) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_bottom));
			follow.setVisibility(View.VISIBLE);
		} else if (follow.isShown() && isFollowed) {
			follow.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_bottom));
			follow.setVisibility(View.GONE);
		}
	}
}
