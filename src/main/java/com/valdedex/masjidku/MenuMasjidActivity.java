/*
 * Shows one mosque's screens as four bottom tabs, swapping a fragment into a single frame and
 * passing each the mosque id, name and address taken from the launching intent. Every tab switch
 * sets the isMasjid flag in the field and in TinyDB, recolours the tabs and replaces the fragment.
 * The donation tab first needs the mosque's bank details: it uses a TinyDB-cached Mosque when one
 * exists, otherwise it fetches one over HTTP behind a progress dialog. A 40-second watchdog
 * runnable, sharing the is_long flag with onFinish, drops a fetch that takes too long.
 */
package com.valdedex.masjidku;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.fragment.DetailMasjidFragment;
import com.valdedex.masjidku.fragment.InfaqFragment;
import com.valdedex.masjidku.fragment.KegiatanFragment;
import com.valdedex.masjidku.fragment.ProfilMasjidFragment;
import com.valdedex.masjidku.fragment.SuksesDonasiFragment;
import com.valdedex.masjidku.model.mosquedetail.Mosque;
import com.valdedex.masjidku.model.mosquedetail.MosqueDetail;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

public class MenuMasjidActivity extends FragmentActivity implements
		View.OnClickListener, RequestListener {

	/**
	 * Initialize View
	 */
	FrameLayout frameLayout;
	RelativeLayout feed, infaq, kegiatan, profile;
	View garis_feed, garis_kegiatan, garis_infaq, garis_profile;
	/**
	 * Always the fragment most recently created for the frame; putArguments and setData fill in
	 * its arguments.
	 */
	Fragment fragment;
	TinyDB tinyDB;
	HttpRequest<MosqueDetail> httpRequest;
	ProgressDialog pDialog;
	MosqueDetail mosques;
	/**
	 * True only while the feed tab is shown; onBackPressed exits when this or the copy stored in
	 * TinyDB is true.
	 */
	public boolean isMasjid = true;

	/*
	 * Untuk handle request lambat
	 */
	boolean is_long = false;
	Handler handler;

	/*
	 * variabel yang akan dikirim ke masjid fragment
	 */
	String get_id; // id masjid
	String get_nama; // nama masjid
	String get_alamat; // alamat masjid

	/**
	 * Starts as an empty Mosque, so it is never null before the first cached or fetched detail
	 * replaces it.
	 */
	Mosque detail_masjid = new Mosque();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_masjid);
		initialize();

		/*
		 * Dapatkan id, nama dan alamat masjid dari intent
		 */
		Intent intent = getIntent();
		get_id = intent.getStringExtra("id");
		get_nama = intent.getStringExtra("nama");
		get_alamat = intent.getStringExtra("alamat");

		// On recreation the fragment manager restores the fragment that was showing, so a new feed
		// fragment is added only on first launch; the fragment field stays null in that case.
		if (savedInstanceState == null) {
			isMasjid = true;
			tinyDB.putBoolean("isMasjid", true);
			fragment = new DetailMasjidFragment();
			putArguments();
			setWarna("feed");

			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commit();

		}

	}

	/**
	 * Must run right after setContentView, because every findViewById here needs the inflated
	 * layout.
	 */
	private void initialize() {
		handler = new Handler();
		tinyDB = new TinyDB(this);
		pDialog = new ProgressDialog(this);

		FlurryAgent.init(this, "FLURRY_API_KEY");

		// Initialize
		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		feed = (RelativeLayout) findViewById(R.id.feed);
		infaq = (RelativeLayout) findViewById(R.id.donasi);
		kegiatan = (RelativeLayout) findViewById(R.id.kegiatan);
		profile = (RelativeLayout) findViewById(R.id.profile);

		garis_feed = findViewById(R.id.garis_feed);
		garis_infaq = findViewById(R.id.garis_donasi);
		garis_kegiatan = findViewById(R.id.garis_kegiatan);
		garis_profile = findViewById(R.id.garis_profile);

		feed.setOnClickListener(this);
		infaq.setOnClickListener(this);
		kegiatan.setOnClickListener(this);
		profile.setOnClickListener(this);
	}

	/**
	 * Reads the fragment field, so callers must assign the new fragment before calling this; the
	 * three values may be null if the intent lacked those extras.
	 */
	private void putArguments() {
		/*
		 * Put Arguments untuk dikirim ke masjid fragment
		 */
		Bundle bundle = new Bundle();
		bundle.putString("id", get_id);
		bundle.putString("nama", get_nama);
		bundle.putString("alamat", get_alamat);
		fragment.setArguments(bundle);

	}

	/*
	 * ------------------------------------------------ Menu Pojok Bawah
	 * -------------------------------------------------
	 */

	/**
	 * Mengatur background menu pojok bawah sesuai menu yang aktif
	 */
	public void setWarna(String tab) {
		if (tab.equals("feed")) {
			feed.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			profile.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		} else if (tab.equals("donasi")) {
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			profile.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		} else if (tab.equals("Kegiatan")) {
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kanan);
			profile.setBackgroundResource(R.drawable.background_button_bawah_kiri);
		} else if (tab.equals("ProfilMasjid")) {
			feed.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			infaq.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			kegiatan.setBackgroundResource(R.drawable.background_button_bawah_kiri);
			profile.setBackgroundResource(R.drawable.background_button_bawah_kanan);
		}
	}

	/**
	 * Fungsi klik pada menu pojok
	 */
	@Override
	public void onClick(View v) {

		// Views are matched by id; the feed, activity and profile tabs switch at once, while the
		// donation tab may first wait on a network fetch.
		if (v.getId() == feed.getId()) {
			isMasjid = true;
			tinyDB.putBoolean("isMasjid", true);
			fragment = new DetailMasjidFragment();
			putArguments();
			setWarna("feed");
			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commit();

		} else if (v.getId() == infaq.getId()) {
			isMasjid = false;
			tinyDB.putBoolean("isMasjid", false);
			getDetailMasjid();

		} else if (v.getId() == kegiatan.getId()) {
			isMasjid = false;
			tinyDB.putBoolean("isMasjid", false);
			fragment = new KegiatanFragment();
			putArguments();
			setWarna("Kegiatan");
			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commit();

		} else if (v.getId() == profile.getId()) {
			isMasjid = false;
			tinyDB.putBoolean("isMasjid", false);
			fragment = new ProfilMasjidFragment();
			putArguments();
			setWarna("ProfilMasjid");
			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commit();

		}
	}

	/*
	 * Medapatkan detail masjid untuk infaq
	 */
	private void getDetailMasjid() {
		if (tinyDB.getObject("ProfilMasjid" + get_id, Mosque.class) != null) {
			detail_masjid = tinyDB.getObject("ProfilMasjid" + get_id, Mosque.class);
			setData(detail_masjid);
		} else {
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);

			// Cancelling the dialog with back marks the screen as the feed again and stops the
			// request, so its reply should not later swap in the donation fragment.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isMasjid = true;
					if (httpRequest != null) {
						httpRequest.cancelRequest();
					}

				}
			});

			pDialog.show();

			get_detail_masjid();

			Log.d("is_long", String.valueOf(is_long));
			// Cek apakah request lebih dari 40 Detik
			handler.removeCallbacks(http_request);
			handler.postDelayed(http_request, 40000L);
		}
	}

	private void setData(Mosque detail_masjid) {
		// The bank fields are kept on the activity so the SuksesDonasiFragment bundle below can
		// carry them.
		get_nama_bank = detail_masjid.getBankName();
		get_no_rekening = detail_masjid.getBankAccountNumber();
		get_pemilik_rekening = detail_masjid.getBankAccountHolder();
		Log.d("nama bank", String.valueOf(get_nama_bank));
		Log.d("pemilik rekening", String.valueOf(get_pemilik_rekening));
		Log.d("no rekening", String.valueOf(get_no_rekening));

		// The reply may come after the activity has saved its state, hence commitAllowingStateLoss.
		// Donation type "0" shows the bank-transfer screen, which also needs the bank fields; any
		// other type opens InfaqFragment with only id, name and address.
		if (detail_masjid.getDonationType().equals("0")) {
			fragment = new SuksesDonasiFragment();
			// put arguments
			Bundle bundle = new Bundle();
			bundle.putString("id", get_id);
			bundle.putString("nama", get_nama);
			bundle.putString("alamat", get_alamat);
			bundle.putString("nama_bank", get_nama_bank);
			bundle.putString("pemilik_rekening", get_pemilik_rekening);
			bundle.putString("no_rekening", get_no_rekening);
			fragment.setArguments(bundle);

			setWarna("donasi");

			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commitAllowingStateLoss();

		} else {
			fragment = new InfaqFragment();
			putArguments();
			setWarna("donasi");
			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commitAllowingStateLoss();
		}
	}

	/*
	 * Ketika back pressed
	 */
	@Override
	public void onBackPressed() {
		// Either flag being true finishes the activity; from any other tab back returns to the
		// feed instead of leaving.
		if (isMasjid == true || tinyDB.getBoolean("isMasjid") == true) {
			super.onBackPressed();
		} else {
			isMasjid = true;
			tinyDB.putBoolean("isMasjid", true);
			fragment = new DetailMasjidFragment();
			putArguments();
			setWarna("feed");
			getSupportFragmentManager().beginTransaction()
					.replace(frameLayout.getId(), fragment)
					.commit();

		}
		// Whichever branch ran, any fetch in progress and its watchdog are stopped so a late reply
		// or timeout does not act on the new screen.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(http_request);
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------- http request untuk mendapatkan detail masjid
	 * -----------------------------------
	 * -------------------------------------------------------------------------
	 * ---------
	 */
	String get_nama_bank;
	String get_no_rekening;
	String get_pemilik_rekening;

	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", String.valueOf(is_long));
			// Still false means onFinish has not run in 40 s, so the user is told the connection
			// is slow and the request is cancelled; if a reply came, this does nothing.
			if (is_long == false) {
				StaticVariable.showToast(MenuMasjidActivity.this, "Koneksi internet lambat!");
				pDialog.dismiss();
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}

		}
	};

	/**
	 * Untuk mendapatkan detail masjid
	 */
	public void get_detail_masjid() {

		// Cleared before the request starts so a flag left true by an earlier reply cannot hide a
		// new timeout.
		is_long = false;
		// The mosque id is appended to the endpoint path; the reply comes back through onFinish on
		// this activity as the RequestListener.
		httpRequest = new HttpRequest<MosqueDetail>("https://dashboard.example/v1/publicmosques/"
				+ get_id, RequesMode.Get, this,
				new MosqueDetail());

		httpRequest.execute(MenuMasjidActivity.this);
	}

	@Override
	public void onFinish(Object object) {
		// Set before any check, so even a failed reply keeps the watchdog from showing a second
		// toast.
		is_long = true;
		// A null reply means the request produced nothing usable; the dialog is dismissed and no
		// fragment changes.
		if (object == null) {
			StaticVariable.showToast(MenuMasjidActivity.this,
					"Tidak dapat memuat halaman donasi!");
			pDialog.dismiss();
			return;
		}
		Log.d("get data", "get nama bank");

		mosques = (MosqueDetail) object;
		// Only a successful reply changes the screen; otherwise the server's message is shown and
		// the current fragment stays.
		if (mosques.getSuccess()) {
			detail_masjid = mosques.getData().getMosque();
			setData(detail_masjid);
		} else {
			StaticVariable.showToast(this, mosques.getMessage());
		}
		// Reached on both the success and the failure branch, so the dialog never outlives a
		// reply.
		pDialog.dismiss();
	}

	/**
	 * On Destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the request and the watchdog here keeps them from touching the dialog or
		// fragments of a destroyed activity.
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(http_request);
		}
	}

	/**
	 * ANALYTIC
	 */

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
