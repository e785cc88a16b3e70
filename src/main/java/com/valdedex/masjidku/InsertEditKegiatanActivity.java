/*
 * Shows a form that creates or edits an activity record for one mosque, made of text fields, a
 * repeat spinner, date and time pickers, a rich text editor fragment and an image upload fragment.
 * onCreate binds the views, fills the spinner, reads the launching intent to pick insert or edit
 * mode and prefill the fields, then attaches both fragments. The pickers write the shared strings
 * getTanggal (yyyy-MM-dd) and getJam (HH:mm), which save later reads beside the current view
 * texts. save validates and, when online, posts a multipart request through ConnectionHelper to
 * the create or update endpoint. The form stays locked until onFinish or onFailed unlocks it.
 */
package com.valdedex.masjidku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.datepicker.DatePickerDialog;
import com.valdedex.masjidku.fragment.TextEditorFragment;
import com.valdedex.masjidku.fragment.UploadGambarFragment;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.timepicker.RadialPickerLayout;
import com.valdedex.masjidku.timepicker.TimePickerDialog;
import com.valdedex.masjidku.validation.Validation;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click handler, its own date and time picker callback, and the listener
 * for request success (onFinish) and failure (onFailed).
 */
public class InsertEditKegiatanActivity extends FragmentActivity implements
		View.OnClickListener, RequestListener, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, OnFailedListener {
	EditText judul, alamat, nomorKontak, kontakPerson;
	TextView header, tanggal, jam, simpan;
	LinearLayout pickTanggal, pickJam, linearLayout;
	ProgressBar progressBar;
	ImageView back;
	Spinner spinner;
	FrameLayout frameLayout, frameGambar;
	TinyDB tinyDB;
	/**
	 * Holds the last request sent so onBackPressed and onDestroy can cancel it; it stays null
	 * until save sends something.
	 */
	ConnectionHelper<FollowMosquesLama> connectionHelper;
	FollowMosquesLama followMosques;
	TextEditorFragment editorFragment;
	UploadGambarFragment gambarFragment;
	ImageLoader imageLoader;
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	Typeface typeface;
	Calendar calendar;

	/**
	 * Set once from the intent; it picks the endpoint, the back-button behaviour, the header text
	 * and how the pickers are seeded.
	 */
	boolean isEdit = false;
	int getId, idMasjid;
	/**
	 * Form state shared across methods; params doubles as the Flurry event name, so onStop ends
	 * the same timed event that setIntent started.
	 */
	String getJudul, getIsi, getHeader, getTanggal, getJam, getAlamat,
			getKontakPerson, getNomorKontak, getGambar, getPerulangan, params;
	
	/**
	 * Starts a Flurry session with verbose logging each time the screen becomes visible; onStop
	 * ends it.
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
    public void onStop()
    {
        super.onStop();
        FlurryAgent.endTimedEvent(params);
        FlurryAgent.onEndSession(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_edit_kegiatan);
		tinyDB = new TinyDB(this);
		calendar = Calendar.getInstance();
		imageLoader = new ImageLoader(this);

		judul = (EditText) findViewById(R.id.inputJudul);
		alamat = (EditText) findViewById(R.id.inputAlamat);
		nomorKontak = (EditText) findViewById(R.id.inputKontak);
		kontakPerson = (EditText) findViewById(R.id.inputNamaKontak);
		tanggal = (TextView) findViewById(R.id.tanggal);
		jam = (TextView) findViewById(R.id.jam);
		pickJam = (LinearLayout) findViewById(R.id.pickJam);
		pickTanggal = (LinearLayout) findViewById(R.id.pickTanggal);
		back = (ImageView) findViewById(R.id.back_button_arrow);
		spinner = (Spinner) findViewById(R.id.spinner);
		header = (TextView) findViewById(R.id.textAdmin);
		simpan = (TextView) findViewById(R.id.simpan);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);	
		frameGambar = (FrameLayout) findViewById(R.id.frameGambar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// populateSpinner must run before setIntent, because setIntent selects a spinner position
		// and needs the adapter in place; the views must be bound first for the same reason.
		populateSpinner();
		setIntent();

		StaticVariable.setCursorDrawableColor(judul, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(alamat, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(nomorKontak, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(kontakPerson, getResources().getColor(R.color.button));

		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Medium.ttf");
		header.setTypeface(typeface);

		editorFragment = new TextEditorFragment();
		// Arguments are attached only when the value is non-null, so in insert mode both fragments
		// start with no arguments.
		putBundle(getIsi, "isi", editorFragment);
		getSupportFragmentManager().beginTransaction()
				.replace(frameLayout.getId(), editorFragment).commit();
		gambarFragment = new UploadGambarFragment();
		putBundle(getGambar, "gambar", gambarFragment);
		getSupportFragmentManager().beginTransaction()
				.replace(frameGambar.getId(), gambarFragment).commit();
		
		back.setOnClickListener(this);
		simpan.setOnClickListener(this);
		pickTanggal.setOnClickListener(this);
		pickJam.setOnClickListener(this);

	}
	
	/**
	 * Locks or unlocks every input, including the controls inside both fragments, so the form
	 * can't be changed or sent again while a request runs.
	 */
	private void setEnable(boolean isEnable) {
		judul.setEnabled(isEnable);
		alamat.setEnabled(isEnable);
		nomorKontak.setEnabled(isEnable);
		kontakPerson.setEnabled(isEnable);
		pickTanggal.setEnabled(isEnable);
		pickJam.setEnabled(isEnable);
		spinner.setEnabled(isEnable);
		editorFragment.richEditor.setEnabled(isEnable);
		gambarFragment.pilihGambar.setEnabled(isEnable);
		gambarFragment.hapusGambar.setEnabled(isEnable);
		simpan.setEnabled(isEnable);
	}

	/**
	 * Each label's position is the value sent as "repeat" and restored from "perulangan", so this
	 * order is part of the data format: 0 for none up to 3 for monthly.
	 */
	private void populateSpinner() {
		List<String> lables = new ArrayList<String>();
		lables.add("Tidak ada perulangan");
		lables.add("Setiap hari");
		lables.add("Setiap minggu");
		lables.add("Setiap bulan");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);

		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

	}

	/**
	 * Edit mode expects "tanggal" of at least 10 characters and "jam" of at least 5, because only
	 * the yyyy-MM-dd part and the HH:mm part are kept; for example a time of "14:30:00" becomes
	 * "14:30".
	 */
	private void setIntent() {
		Intent intent = getIntent();
		isEdit = intent.getBooleanExtra("isEditKegiatan", false);
		idMasjid = intent.getIntExtra("id masjid", 0);

		if (isEdit) {
			params = "UbahKegiatan";
			getId = intent.getIntExtra("id", 0);
			getJudul = intent.getStringExtra("judul");
			getIsi = intent.getStringExtra("isi");
			getGambar = intent.getStringExtra("gambar");
			getAlamat = intent.getStringExtra("alamat");
			getTanggal = intent.getStringExtra("tanggal");
			getJam = intent.getStringExtra("jam");
			getPerulangan = intent.getStringExtra("perulangan");
			getKontakPerson = intent.getStringExtra("contact_person");
			getNomorKontak = intent.getStringExtra("contact_number");
			getHeader = getResources().getString(R.string.ubah_kegiatan);

			getTanggal = getTanggal.substring(0, 10);
			getJam = getJam.substring(0, 5);

			judul.setText(getJudul);
			alamat.setText(getAlamat);
			tanggal.setText(StaticVariable.getDonationDate(getTanggal, this));
			jam.setText(getJam);
			kontakPerson.setText(getKontakPerson);
			nomorKontak.setText(getNomorKontak);
			// "perulangan" must be a numeric string that matches a spinner position.
			spinner.setSelection(Integer.parseInt(getPerulangan));

		} else {
			params = "TambahKegiatan";
			getHeader = getResources().getString(R.string.tambah_kegiatan);
		}
		header.setText(getHeader);
		// Logs a timed event named by params ("UbahKegiatan" or "TambahKegiatan"), which onStop
		// ends.
		FlurryAgent.init(this, "FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.logEvent(params, true);
	}

	/**
	 * A null value leaves the fragment with no arguments at all rather than an empty bundle.
	 */
	private void putBundle(String string, String tag, Fragment fragment) {
		if (string != null) {
			Bundle bundle = new Bundle();
			bundle.putString(tag, string);
			fragment.setArguments(bundle);
		}
	}

	/**
	 * Shown only in insert mode; "Batal" just closes the dialog, and "Hapus" closes the screen and
	 * drops the input. It can't be cancelled, so one button must be pressed.
	 */
	private void saveReminder() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Anda belum melengkapi form tambah kegiatan. " +
				"Apakah anda ingin menghapus kegiatan ini?");
		dialog.setPositiveButton("Batal", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("Hapus", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The text fields and the editor are read fresh here, but the date and time come from
	 * getTanggal and getJam, which only the pickers or the intent set. The TinyDB flag is written
	 * before validation, so it is set even when the form is rejected.
	 */
	private void save() {
		tinyDB.putBoolean("isEditKegiatan", true);
		getJudul = judul.getText().toString();
		getIsi = editorFragment.getIsi();
		getAlamat = alamat.getText().toString();
		getNomorKontak = nomorKontak.getText().toString();
		getKontakPerson = kontakPerson.getText().toString();
		getPerulangan = spinner.getSelectedItemPosition() + "";

		if (validate()) {
			if (Network.isConnectingToInternet(this)) {
				if (isEdit) {
					// send the full-size image path instead of the thumbnail
					getGambar = getGambar.replaceAll("thumbs/", "");
					updateArtikel();
				} else
					tambahArtikel();
			} else {
				Toast.makeText(this, "Tidak ada koneksi internet!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Edit mode leaves at once, while insert mode asks first through saveReminder.
		if (v.getId() == back.getId()) {
			if (isEdit)
				finish();
			else
				saveReminder();
		} else if (v.getId() == simpan.getId()) {
			save();
		} else if (v.getId() == pickTanggal.getId()) {
			int day;
			int month;
			int year;
			// While the placeholder "Tanggal" is still shown in insert mode, the picker opens on
			// today; otherwise it is seeded from getTanggal. The month is reduced by one because
			// the picker counts months from zero like Calendar, so "03" becomes 2.
			if (!isEdit && tanggal.getText().equals("Tanggal")) {
				day = calendar.get(Calendar.DAY_OF_MONTH);
				month = calendar.get(Calendar.MONTH);
				year = calendar.get(Calendar.YEAR);
			} else {
				day = Integer.parseInt(getTanggal.split("-")[2]);
				month = Integer.parseInt(getTanggal.split("-")[1]) - 1;
				year = Integer.parseInt(getTanggal.split("-")[0]);
			}
			
			datePickerDialog = DatePickerDialog.newInstance(this,
					year, month, day, false);
			datePickerDialog.setVibrate(false);
			// Limits the selectable years to 1990 through 2035.
			datePickerDialog.setYearRange(1990, 2035);
			datePickerDialog.setCloseOnSingleTapDay(false);
			datePickerDialog.show(getSupportFragmentManager(),
					"datepicker");

		} else if (v.getId() == pickJam.getId()) {
			int hour;
			int minute;
			
			// Same seeding rule as the date: the current time while the "Jam" placeholder is shown
			// in insert mode, otherwise the hour and minute split from getJam.
			if (!isEdit && jam.getText().equals("Jam")) {
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			} else {
				hour = Integer.parseInt(getJam.split(":")[0]);
				minute = Integer.parseInt(getJam.split(":")[1]);
			}
			
			timePickerDialog = TimePickerDialog.newInstance(this,
					hour, minute,
					true, false);
			timePickerDialog.setVibrate(false);
			timePickerDialog.setCloseOnSingleTapMinute(false);
			timePickerDialog.show(getSupportFragmentManager(),
					"timepicker");
		}
	}
	
	/**
	 * Every check runs with no early return, so a missing date, time and description each raise
	 * their own toast in one pass; the result is false if any check fails.
	 */
	private boolean validate() {
		boolean validate = true;

		if (!Validation.hasText(judul))
			validate = false;

		if (!Validation.hasText(alamat))
			validate = false;

		if (!Validation.hasText(nomorKontak))
			validate = false;

		if (!Validation.hasText(kontakPerson))
			validate = false;

		if (tanggal.getText().toString().equals("Tanggal")) {
			validate = false;
			StaticVariable.showToast(this, "Anda harus mengisi tanggal kegiatan!");
		}

		if (jam.getText().toString().equals("Jam")) {
			validate = false;
			StaticVariable.showToast(this, "Anda harus mengisi jam kegiatan!");
		}

		// getIsi was just read from the editor in save, so null and empty both count as no
		// description.
		if (getIsi == null || getIsi.equals("")) {
			validate = false;
			StaticVariable.showToast(this, "Anda harus mengisi deskripsi!");
		}

		return validate;
	}

	/**
	 * Posts to the update endpoint with the record id in the path and the mosque id in the query.
	 * Besides the fields it sends image_path, the existing image, and image_file. If getFile
	 * throws FileNotFoundException the trace is printed and the request still goes out without
	 * image_file. The stored "header" string from TinyDB is sent as the request header.
	 */
	private void updateArtikel() {
		progressBar.setVisibility(View.VISIBLE);
		connectionHelper = new ConnectionHelper<FollowMosquesLama>(
				this,
				"https://dashboard.example/v1/updateactivity/" + getId
						+ "?mosque_id=" + idMasjid, RequesMode.Post, this,
				new FollowMosquesLama());
		RequestParams params = new RequestParams();
		params.put("name", getJudul);
		params.put("description", getIsi);
		params.put("address", getAlamat);
		params.put("contact_number", getNomorKontak);
		params.put("contact_person", getKontakPerson);
		params.put("date", getTanggal);
		params.put("time", getJam);
		params.put("image_path", getGambar);
		try {
			params.put("image_file", gambarFragment.getFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("repeat", getPerulangan);
		params.put("status", "1");
		connectionHelper.addParams(params);
		connectionHelper.setHeader(tinyDB.getString("header"));
		connectionHelper.setFailedListener(this);
		connectionHelper.execute();
		// The form stays locked until onFinish or onFailed calls setEnable(true).
		setEnable(false);
	}

	/**
	 * Same request as updateArtikel, but sent to the create endpoint with no record id and no
	 * image_path.
	 */
	private void tambahArtikel() {
		progressBar.setVisibility(View.VISIBLE);
		connectionHelper = new ConnectionHelper<FollowMosquesLama>(
				this,
				"https://dashboard.example/v1/createactivity?mosque_id="
						+ idMasjid, RequesMode.Post, this,
				new FollowMosquesLama());
		RequestParams params = new RequestParams();
		params.put("name", getJudul);
		params.put("description", getIsi);
		params.put("address", getAlamat);
		params.put("contact_number", getNomorKontak);
		params.put("contact_person", getKontakPerson);
		params.put("date", getTanggal);
		params.put("time", getJam);
		try {
			params.put("image_file", gambarFragment.getFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("repeat", getPerulangan);
		params.put("status", "1");
		connectionHelper.addParams(params);
		connectionHelper.setHeader(tinyDB.getString("header"));
		connectionHelper.setFailedListener(this);
		connectionHelper.execute();
		setEnable(false);
	}

	/**
	 * On success it shows a toast naming the title and closes the screen; otherwise it shows the
	 * server's message and leaves the form unlocked so the user can retry.
	 */
	@Override
	public void onFinish(Object object) {
		setEnable(true);
		progressBar.setVisibility(View.GONE);
		followMosques = (FollowMosquesLama) object;
		if (followMosques.getSuccess()) {
			if (isEdit)
				StaticVariable.showToast(this, "Berhasil mengubah Kegiatan " + getJudul);
			else
				StaticVariable.showToast(this, "Berhasil menambahkan Kegiatan " + getJudul);
			finish();
		} else
			StaticVariable.showToast(this, followMosques.getMessage());
	}

	/**
	 * Zero-pads both parts, so 9 and 5 become "09:05". getJam holds the value sent as "time" and
	 * used to reseed the picker.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		String hour = "" + hourOfDay;
		String menit = "" + minute;

		if (hour.length() == 1)
			hour = "0" + hour;
		if (menit.length() == 1)
			menit = "0" + menit;

		getJam = hour + ":" + menit;
		jam.setText(getJam);
	}

	/**
	 * The month comes in zero-based, so month 2 and day 7 become "03" and "07", giving a date
	 * ending in "-03-07" in getTanggal.
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		String hari = day + "";
		String bulan = month + 1 + "";

		if (hari.length() == 1) hari = "0" + hari;
		if (bulan.length() == 1) bulan = "0" + bulan;
		
		getTanggal = year + "-" + bulan + "-" + hari;
		tanggal.setText(StaticVariable.getDonationDate(getTanggal, this));
	}

	@Override
	public void onBackPressed() {
		// In edit mode the default back action closes the screen.
		if (isEdit)
			super.onBackPressed();
		else
			saveReminder();
		// The cache is cleared right away, whatever the user later picks in the reminder dialog.
		// In insert mode a running request is only cancelled once the screen is destroyed.
		imageLoader.clearCache();
		if (isEdit && connectionHelper != null)
			connectionHelper.cancelRequest();
	}

	/**
	 * Clears the image cache and cancels any request, in either mode.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearCache();
		if (connectionHelper != null)
			connectionHelper.cancelRequest();
	}

	/**
	 * The form is always unlocked and the spinner hidden, but a toast appears only when statusCode
	 * is 200; any other code unlocks silently.
	 */
	@Override
	public void onFailed(int statusCode) {
		setEnable(true);
		progressBar.setVisibility(View.GONE);
		if (statusCode == 200)
			if (isEdit)
				StaticVariable.showToast(this, "Tidak dapat mengubah kegiatan!");
			else
				StaticVariable.showToast(this, "Tidak dapat menambahkan kegiatan!");
	}

}
