/*
 * Runs a sign-up screen that fills a city spinner, checks the form and posts the member's details.
 * The city list comes from a cached Cities object, from a GET request, or from both. Both requests
 * report to the single onFinish callback. The is_register flag, set just before each request
 * starts, tells onFinish which response it is handling. A shared Handler posts a 40-second timeout
 * Runnable that cancels both requests and hides the progress views unless a response has already
 * set is_long to true. onDestroy and onBackPressed cancel any pending request and remove the
 * timeout.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.city.Cities;
import com.valdedex.masjidku.model.city.Item;
import com.valdedex.masjidku.model.register.Register;
import com.valdedex.masjidku.model.register.RegisterFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.pushnotification.PushHandler;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.validation.Validation;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends Activity implements RequestListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

	Button button_daftar;
	TextView header_judul,toc;
	EditText input_email,input_nama,input_telpon,input_password,input_password_lagi;
	/**
	 * The get_ fields hold the form values read when the form is submitted. get_email first holds
	 * the "email" intent extra, and onFinish later uses it to store the logged-in user.
	 */
	String get_email,get_nama,get_telpon,get_password,get_password_lagi;
	Spinner spinner;

	HttpRequest<Cities> httpRequest;
	HttpRequest<Register> httpRequest2;
	Register register;

	Typeface typeface;
	ImageView back_button;

	ArrayAdapter<String> adapter;
	/**
	 * Spinner labels. Index 0 is always the "Pilih Kota" placeholder, and city names follow in
	 * list_kota order, so label i+1 names list_kota item i.
	 */
	List<String> lables = new ArrayList<String>();
	ArrayList<Item> list_kota = new ArrayList<Item>();
	/**
	 * City id sent as city_id. It stays 0 until a selected label matches a city name.
	 */
	int get_kota = 0;
	LinearLayout progress;
	ProgressBar progress_kota;
	TinyDB tinyDB;
	PushHandler pushHandler;
	Cities cities;
	/**
	 * True means onFinish treats the response as the city list; false means it treats it as the
	 * registration result.
	 */
	boolean is_register;
	/**
	 * Reset to false when a request starts and set to true once onFinish runs, which tells the
	 * timeout Runnable that the request finished in time.
	 */
	boolean is_long;
	Handler handler;

	// Cancels pending requests if they have not finished after the timeout
	private Runnable http_request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler",is_long+"");
			// Only acts when no response has arrived since the latest request started.
			if(!is_long) {
				StaticVariable.showToast(RegisterActivity.this, "Koneksi internet lambat!");
				progress.setVisibility(View.GONE);
				progress_kota.setVisibility(View.GONE);

				// Cancels whichever requests exist, because the Runnable cannot tell which one is
				// still pending.
				if(httpRequest != null)httpRequest.cancelRequest();
				if(httpRequest2 != null)httpRequest2.cancelRequest();
			}
		};
	};

	private void flurryInit() {
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Pendaftaran", true);
	}
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_register);
		flurryInit();
		
		handler = new Handler();
		tinyDB = new TinyDB(this);
		pushHandler = new PushHandler(this);

		get_email = getIntent().getStringExtra("email");

		input_email = (EditText)findViewById(R.id.input_email);
		input_nama = (EditText)findViewById(R.id.input_username);
		input_telpon = (EditText)findViewById(R.id.input_phone);
		input_password = (EditText)findViewById(R.id.input_password);
		input_password_lagi = (EditText)findViewById(R.id.input_password_lagi);
		button_daftar = (Button)findViewById(R.id.button_daftar);
		spinner = (Spinner)findViewById(R.id.spinner);
		progress = (LinearLayout)findViewById(R.id.progress);
		progress_kota = (ProgressBar)findViewById(R.id.progress_kota);
		header_judul = (TextView)findViewById(R.id.header_judul);
		toc = (TextView)findViewById(R.id.toc);

		back_button = (ImageView)findViewById(R.id.back_button_arrow);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");

		header_judul.setTypeface(typeface);

		input_email.setText(get_email);

		SpannableStringBuilder builder = new SpannableStringBuilder();

		// The trailing space separates the layout's text from the appended underlined link text.
		// The whole toc view is clickable and opens the terms page in onClick.
		SpannableString string_content = new SpannableString(toc.getText().toString()+" ");
		string_content.setSpan(new ForegroundColorSpan(Color.BLACK), 0, string_content.length(), 0);
		builder.append(string_content);

		SpannableString content_twitter = new SpannableString("Term of Condition");
		content_twitter.setSpan(new UnderlineSpan(), 0, content_twitter.length(), 0);

		builder.append(content_twitter);

		toc.setText(builder, TextView.BufferType.SPANNABLE);
		toc.setOnClickListener(this);

		back_button.setOnClickListener(this);

		button_daftar.setOnClickListener(this);
		spinner.setOnItemSelectedListener(this);

		StaticVariable.setCursorDrawableColor(input_email, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(input_nama, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(input_telpon, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(input_password, getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(input_password_lagi, getResources().getColor(R.color.button));
		
		// The placeholder gives the spinner an entry before any cities load. validate rejects
		// position 0 so it can never be submitted as a city.
		lables.add("Pilih Kota");

		adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, lables);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// A cached list is shown at once and refreshed in the background when online. This branch
		// posts no timeout, so a slow refresh leaves the cached list in place.
		if(tinyDB.getObject("cities", Cities.class) != null){

			Log.d("cache kota","data dari cache");

			cities = tinyDB.getObject("cities", Cities.class);

			list_kota.clear();
			list_kota.addAll(cities.getData().getItems());

			lables.clear();
			lables.add("Pilih Kota");
			for(int i=0;i<list_kota.size();i++){
				lables.add(list_kota.get(i).getName());
			}
			adapter.notifyDataSetChanged();

			progress_kota.setVisibility(View.GONE);

			if(Network.isConnectingToInternet(this)){
				get_city();

			}else{

				progress_kota.setVisibility(View.GONE);

			}

		}else{

			if(Network.isConnectingToInternet(this)){

				Log.d("ambil data","ambil data");

				get_city();
				Log.d("is_long",is_long+"");
				// 40*1000 ms is a 40-second timeout, posted only when there is no cached list to
				// fall back on.
				handler.postDelayed(http_request, 40*1000);

			}else{

				Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
				progress_kota.setVisibility(View.GONE);

			}
		}

	}

	public void get_city(){
		// Both flags must be set before execute so that onFinish routes the reply to the city
		// branch.
		is_long = false;
		is_register = true;
		progress_kota.setVisibility(View.VISIBLE);
		httpRequest = new HttpRequest<Cities>
		("https://api.mosque-app.example/v1/cities", RequesMode.Get, this, new Cities());
		httpRequest.execute(this);
	}

	public void register(){
		is_long = false;
		is_register = false;
		progress.setVisibility(View.VISIBLE);
		// Setting is_register to false means a late city result reaching onFinish would be cast to
		// Register, so any city request is cancelled first.
		if(httpRequest != null) httpRequest.cancelRequest();
		get_email = input_email.getText().toString();
		get_nama = input_nama.getText().toString();
		get_telpon = input_telpon.getText().toString();
		get_password = input_password.getText().toString();
		get_password_lagi = input_password_lagi.getText().toString();
		httpRequest2 = new HttpRequest<Register>
		("https://api.mosque-app.example/v2/members", RequesMode.Post, this,new Register());
		httpRequest2.addParameter("email", get_email);
		httpRequest2.addParameter("name", get_nama);
		httpRequest2.addParameter("phone", get_telpon);
		// The id is sent as text, for example "0" when no city name has matched.
		httpRequest2.addParameter("city_id", Integer.toString(get_kota));
		httpRequest2.addParameter("password", get_password);
		httpRequest2.addParameter("password_confirmation", get_password_lagi);
		httpRequest2.setAdditionalT(new RegisterFalse());
		httpRequest2.execute(this);
	}

	@Override
	public void onFinish(Object object) {
		// Registration branch. Setting is_long first disarms the pending timeout whatever the
		// outcome.
		if(!is_register){

			is_long = true;

			if(object != null){

				register = (Register)object;

				// On success the code stores the login flag, push_token and email_user, and
				// registers the email with the push handler. It then opens PilihMasjidActivity.
				if(register.getSuccess()){
					tinyDB.putBoolean("login", true);
					pushHandler.login(get_email);
					tinyDB.putBoolean("push_token", true);
					tinyDB.putString("email_user", get_email);

					Log.d("email register",get_email);
					Log.d("email register cache",tinyDB.getString("email_user"));
					// The stored badge count is reapplied to the launcher icon only when it is
					// positive.
					if(tinyDB.getInt("badge_count") > 0) {
						try {
							ShortcutBadger.setBadge(this, tinyDB.getInt("badge_count"));
						} catch (ShortcutBadgeException e) {
							e.printStackTrace();
							Log.d("error message", e.getMessage()+"");
						}
					}

					Intent intent = new Intent(this, PilihMasjidActivity.class);
					// NEW_TASK with CLEAR_TASK starts a fresh task, so Back cannot return to the
					// sign-up screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}else{
					StaticVariable.showToast(this, register.getMessage());
					progress.setVisibility(View.GONE);
				}
			}else{
				StaticVariable.showToast(this, "Tidak dapat mendaftarkan pengguna!");
				progress.setVisibility(View.GONE);
				is_long = true;
			}

		}else{

			is_long = true;

			if(object != null){

				cities = (Cities)object;
				// The response is cached under "cities", so the next onCreate takes the cached
				// branch.
				tinyDB.putObject("cities", cities);	

				list_kota.clear();
				list_kota.addAll(cities.getData().getItems());

				// Labels are rebuilt exactly as in onCreate so that index i+1 keeps pointing at
				// list_kota item i.
				lables.clear();
				lables.add("Pilih Kota");
				for(int i=0;i<list_kota.size();i++){
					lables.add(list_kota.get(i).getName());
				}

				adapter.notifyDataSetChanged();
				progress_kota.setVisibility(View.GONE);
			}else{
				StaticVariable.showToast(this, "Tidak dapat memuat daftar kota!");	
				progress_kota.setVisibility(View.GONE);
				is_long = true;
			}
		}
	}

	/**
	 * Every check runs instead of returning at the first failure, so one press evaluates all
	 * fields and the city choice.
	 */
	private boolean validate(){
		boolean result = true;
		if(!Validation.isEmailAddress(input_email, true)) result = false;
		if(!Validation.hasText(input_nama)) result = false;
		if(!Validation.hasText(input_telpon)) result = false;
		if(!Validation.isPassword(input_password, true)) result = false;
		if(!Validation.isMatchPassword(input_password, input_password_lagi, true)) result = false;
		// Position 0 is the placeholder label, meaning no city has been chosen.
		if(spinner.getSelectedItemPosition() == 0){
			result = false;
			StaticVariable.showToast(this, "Anda harus memilih kota!");
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(httpRequest != null) httpRequest.cancelRequest();
		if(httpRequest2!=null)httpRequest2.cancelRequest();
		if(handler!=null)handler.removeCallbacks(http_request);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity. The cancels after it still run in the same
		// call.
		super.onBackPressed();
		if(httpRequest != null) httpRequest.cancelRequest();
		if(httpRequest2!=null)httpRequest2.cancelRequest();
		if(handler!=null)handler.removeCallbacks(http_request);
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
		FlurryAgent.endTimedEvent("Pendaftaran");
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Matches the selected label against city names. With duplicate names the last match wins.
		// A label that matches no city leaves get_kota at its previous value.
		String posisi = spinner.getSelectedItem().toString();
		if(posisi.equals("Semua Kota")){
			get_kota = 0;
		}else{
			for(int i=0;i<list_kota.size();i++){
				if(posisi.equals(list_kota.get(i).getName())){
					get_kota = list_kota.get(i).getId();
				} 
			}
		}
		Log.d("kota",posisi);
		Log.d("id kota",get_kota+"");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {

		// All three clickable views share this listener and are told apart by view id.
		if(v.getId() == toc.getId()){

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.mosque-app.example/term_of_conditions.php"));
			startActivity(browserIntent);

		}else if(v.getId() == button_daftar.getId()){
			if(validate()){
				if(Network.isConnectingToInternet(this)){
					// Removing the earlier timeout before posting a new one leaves only one
					// pending. Without this, a repeated press could let an older timeout cancel
					// the newer request early.
					handler.removeCallbacks(http_request);
					register();
					Log.d("is_long",is_long+"");
					handler.postDelayed(http_request, 40*1000);
				}else{
					Toast.makeText(this, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
					progress.setVisibility(View.GONE);
				}
			}
		}else if(v.getId() == back_button.getId()){

			finish();

		}
	}
}
