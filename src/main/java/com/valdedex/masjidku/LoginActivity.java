/*
 * Signs a user in with an email and password, a Google account or a Facebook account, then loads
 * the user's followed mosques and followed activities into TinyDB and opens either the mosque
 * picker or the main menu. Every network call goes through the shared field tipe, which each
 * request method sets before sending so that onFinish and onFailed send the response to the right
 * handler. A Handler runnable acts as a 40-second timeout that cancels the HttpRequest calls
 * unless onFinish has already set is_long. Google and Facebook sign-ins go to the usercheck
 * endpoint; an unregistered account is asked for a password in a dialog and then registered before
 * moving on.
 */
package com.valdedex.masjidku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.helper.GoogleLogin;
import com.valdedex.masjidku.model.activity.Activities;
import com.valdedex.masjidku.model.checkuser.CheckUser;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.model.login.Login;
import com.valdedex.masjidku.model.login.LoginFalse;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.pushnotification.PushHandler;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.validation.Validation;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is the listener for every source of results: HttpRequest and ConnectionHelper
 * responses, clicks, touches, Google connection events, Facebook login results and the Facebook
 * profile graph request.
 */
public class LoginActivity extends Activity implements RequestListener,
		View.OnClickListener, View.OnTouchListener, OnFailedListener,
		GoogleLogin.OnConnectListener, FacebookCallback<LoginResult>,
		GraphRequest.GraphJSONObjectCallback {
	private static final String TAG = "FacebookLogin";
	EditText input_username, input_password;
	TextView button_login, button_daftar, masjid, ku, lupa_password, skip,
			logout, textView;
	/**
	 * httpRequest sends the password login and httpRequest2 fetches the followed mosques; both are
	 * kept as fields so the timeout runnable, onDestroy and onBackPressed can cancel them.
	 */
	HttpRequest<Login> httpRequest;
	HttpRequest<Mosques> httpRequest2;
	ProgressBar progress;
	TinyDB tinyDB;
	Typeface typeface;
	CallbackManager callbackManager;
	LinearLayout layout, signInButton, loginButton;
	View view;
	/**
	 * Holds the credentials of the current attempt, taken from the input fields or from the Google
	 * or Facebook profile, and read later by flurryParams, register_, masjidFavorit and
	 * registerGoogle.
	 */
	String getEmail, getPassword, getName;
	/**
	 * tipe selects the response handler: 1 is the password login, 2 the followed mosques, 3 the
	 * user check and 4 the external-account registration.
	 */
	int hal = 1, tipe = 0;
	Handler http_handler;
	/**
	 * is_long becomes true when onFinish runs, which disarms a pending timeout; isLogin stays true
	 * while the registration dialog is in use so that onConnect does not start another user check.
	 */
	boolean is_long = false, isLogin = false;
	ArrayList<Item> masjidFavorit = new ArrayList<>();
	ArrayList<Integer> follow_masjid = new ArrayList<>();
	ConnectionHelper<CheckUser> connectionHelper;
	ConnectionHelper<FollowMosquesLama> connectionHelper2;
	GoogleLogin googleLogin;

	/**
	 * Timeout posted 40000 ms after a request starts; it only cancels the two HttpRequest fields,
	 * so the ConnectionHelper calls for tipe 3 and 4 are not stopped by it.
	 */
	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", "" + is_long);
			// When a response has already arrived, onFinish has set is_long to true and the late
			// timeout does nothing.
			if (!is_long) {
				StaticVariable.showToast(LoginActivity.this,
						"Koneksi internet lambat!");
				progress.setVisibility(View.GONE);
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
				if (httpRequest2 != null) {
					httpRequest2.cancelRequest();
				}
			}
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize Facebook SDK and set log
		FacebookSdk.sdkInitialize(this);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

		// initialize facebook callback manager
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_login);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

		http_handler = new Handler();

		tinyDB = new TinyDB(this);
		// Drops any stored header at startup; get_feed and GetFollowedActivity read "header" back
		// from TinyDB, so they depend on it being stored again after this point.
		tinyDB.remove("header");

		// get google login instance
		googleLogin = new GoogleLogin(this);
		// A successful Google connection is reported to onConnect with the account name and email.
		googleLogin.setConnectListener(this);

		// findview by id
		lupa_password = (TextView) findViewById(R.id.lupa_password);
		skip = (TextView) findViewById(R.id.skip);
		input_username = (EditText) findViewById(R.id.input_username);
		input_password = (EditText) findViewById(R.id.input_password);
		button_login = (TextView) findViewById(R.id.button_login);
		button_daftar = (TextView) findViewById(R.id.button_daftar);
		progress = (ProgressBar) findViewById(R.id.progress);
		masjid = (TextView) findViewById(R.id.masjid);
		ku = (TextView) findViewById(R.id.ku);
		signInButton = (LinearLayout) findViewById(R.id.login_google);
		logout = (TextView) findViewById(R.id.logout);
		layout = (LinearLayout) findViewById(R.id.layout);
		view = (View) findViewById(R.id.view);
		textView = (TextView) findViewById(R.id.text_selamat);
		loginButton = (LinearLayout) findViewById(R.id.login_facebook);
		// Facebook results reach onSuccess, onCancel or onError only when onActivityResult passes
		// the activity result into callbackManager.
		LoginManager.getInstance()
				.registerCallback(callbackManager, LoginActivity.this);

		// color of cursor
		StaticVariable.setCursorDrawableColor(input_username,
				this.getResources().getColor(R.color.button));
		StaticVariable.setCursorDrawableColor(input_password,
				this.getResources().getColor(R.color.button));

		// set font oswald
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Light.ttf");
		masjid.setTypeface(typeface);
		ku.setTypeface(typeface);
		textView.setTypeface(typeface);

		// add underline on skip and lupa password
		SpannableString text_lupa_password = new SpannableString(
				"Lupa password Anda?");
		// The span covers the whole text, from 0 to length, which is 19 characters for "Lupa
		// password Anda?".
		text_lupa_password.setSpan(new UnderlineSpan(), 0,
				text_lupa_password.length(), 0);
		lupa_password.setText(text_lupa_password);

		SpannableString text_skip = new SpannableString("Skip");
		text_skip.setSpan(new UnderlineSpan(), 0, text_skip.length(), 0);
		skip.setText(text_skip);

		// set onclick listener for all button
		button_login.setOnClickListener(this);
		button_daftar.setOnClickListener(this);
		lupa_password.setOnClickListener(this);
		skip.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		logout.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// set onTouch listener for all edit text
		input_username.setOnTouchListener(this);
		input_password.setOnTouchListener(this);
	}

	/**
	 * Starts a timed "Login" event tagged with the email; onStop ends it with endTimedEvent.
	 */
	private void flurryParams() {
		HashMap<String, String> articleParams = new HashMap<>();
		articleParams.put("email", getEmail);
		FlurryAgent.logEvent("Login", articleParams, true);
	}

	/**
	 * Sends the typed email and password as a POST; tipe 1 sends the response to loginUser, and
	 * resetting is_long lets the timeout that login() arms cancel this request.
	 */
	public void get_data() {
		tipe = 1;
		is_long = false;
		progress.setVisibility(View.VISIBLE);
		getEmail = input_username.getText().toString();
		getPassword = input_password.getText().toString();
		httpRequest = new HttpRequest<>("https://dashboard.mosque-app.example/v2/login", RequesMode.Post, this,
				new Login());
		httpRequest.addParameter("email", getEmail);
		httpRequest.addParameter("password", getPassword);
		httpRequest.setAdditionalT(new LoginFalse());
		httpRequest.execute(this);
	}

	/**
	 * Fetches the followed mosques with the stored header; tipe 2 sends the result to
	 * masjidFavorit. Resetting is_long matters because the caller posts a fresh timeout right
	 * after.
	 */
	public void get_feed() {
		tipe = 2;
		is_long = false;
		progress.setVisibility(View.VISIBLE);
		Log.d("sukses", "private api");
		httpRequest2 = new HttpRequest<>("https://dashboard.mosque-app.example/v2/followedmosques", RequesMode.Get, this,
				new Mosques());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.execute(this);
	}

	/**
	 * Asks the server whether getEmail already has an account; tipe 3 sends the answer to
	 * checkUser. It neither resets is_long nor arms the timeout.
	 */
	private void getUser_2() {
		tipe = 3;
		progress.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("email", getEmail);

		connectionHelper = new ConnectionHelper<>(this, "https://dashboard.mosque-app.example/v2/usercheck", RequesMode.Post, this,
				new CheckUser());
		connectionHelper.setFailedListener(this);
		connectionHelper.addParams(params);
		connectionHelper.execute();
	}

	/**
	 * Registers the Google or Facebook account with its name and email and the password entered in
	 * the dialog; tipe 4 sends the result to registerGoogle.
	 */
	private void register_(){
		RequestParams params = new RequestParams();
		params.put("email",getEmail);
		params.put("name",getName);
		params.put("password",getPassword);

		tipe = 4;
		progress.setVisibility(View.VISIBLE);
		connectionHelper2 = new ConnectionHelper<>(this, "https://dashboard.mosque-app.example/v2/registerexternalaccount", RequesMode.Post, this,
				new FollowMosquesLama());
		connectionHelper2.setFailedListener(this);
		connectionHelper2.addParams(params);
		connectionHelper2.execute();
	}

	/**
	 * A null object means the response could not be turned into a Login. On success, the login
	 * timeout is replaced by one for get_feed, and GetFollowedActivity runs alongside it. That
	 * task does not touch tipe, so its result never reaches onFinish.
	 */
	private void loginUser(Object object) {
		if (object == null) {
			StaticVariable.showToast(LoginActivity.this,
					"Tidak dapat memproses login!");
		} else {
			Login login = (Login) object;
			if (login.getSuccess()) {
				// Removing the pending login timeout before posting the new one keeps only one
				// timeout queued.
				if (http_handler != null) {
					http_handler.removeCallbacks(http_request);
				}
				flurryParams();

				get_feed();
				// set timed out time to request
				http_handler.postDelayed(http_request, 40000);
				new GetFollowedActivity().execute();
			} else {
				StaticVariable.showToast(LoginActivity.this,
						login.getMessage());
			}
		}
	}

	/**
	 * Runs after a successful login or user check. The "login" flag is stored only when this feed
	 * succeeds. A response with success false shows nothing, because onFinish has already hidden
	 * the progress bar.
	 */
	private void masjidFavorit(Object object) {
		if (object == null) {
			StaticVariable.showToast(LoginActivity.this,
					"Tidak dapat memuat masjid favorit!");
		} else {
			Mosques feeds = (Mosques) object;
			if (feeds.getSuccess()) {
				tinyDB.putBoolean("login", true);
				masjidFavorit.clear();
				masjidFavorit.addAll(feeds.getData().getItems());
				tinyDB.putObject("masjidFavoritTemp", masjidFavorit);
				tinyDB.putObject("MasjidFavorit", feeds);

				// set List Masjid Favorit into Shared Preference
				follow_masjid.clear();
				// Extracts the mosque ids in order, for example items with ids 5 and 9 give
				// follow_masjid [5, 9], which is stored as "favorit" and as the string form from
				// getFollow.
				for (int i = 0; i < masjidFavorit.size(); i++) {
					follow_masjid.add(masjidFavorit.get(i).getId());
				}
				tinyDB.putListInt("favorit", follow_masjid, LoginActivity.this);
				tinyDB.putString("masjid follow",
						StaticVariable.getFollow(follow_masjid));
				Log.d("favorit masjid", follow_masjid.toString() + " total: "
						+ feeds.getData().getTotal() + " size: "
						+ follow_masjid.size());
				Log.d("email", getEmail);
				//login push notification
				new PushHandler(LoginActivity.this).login(getEmail);
				tinyDB.putBoolean("push_token", true);
				tinyDB.putString("email_user", getEmail);
				//set push notification badge icon
				if(tinyDB.getInt("badge_count")>0){
					try {
						ShortcutBadger.setBadge(LoginActivity.this,tinyDB.getInt("badge_count"));
					} catch (ShortcutBadgeException e) {
						e.printStackTrace();
						Log.d("error message", ""+e.getMessage());
					}
				}
				// With no followed mosques the user goes to the mosque picker; otherwise
				// is_pilih_masjid is set to 1 and the main menu opens. Both clear the task so Back
				// does not return here.
				if (feeds.getData().getTotal() == 0) {
					Intent i = new Intent(LoginActivity.this,
							PilihMasjidActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					tinyDB.putInt("is_pilih_masjid", 1);
					Intent i = new Intent(LoginActivity.this,
							MenuSampingActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		}
	}

	/**
	 * A registered account takes the same feed path as the password login, but without the Flurry
	 * event; an unregistered one gets the password dialog.
	 */
	private void checkUser(Object object){
		CheckUser user = (CheckUser) object;

		if(user.getSuccess()){
			boolean isRegistered = user.getData().getRegistered();
			if(isRegistered){
				get_feed();
				// set timed out time to request
				http_handler.postDelayed(http_request, 40000);
				new GetFollowedActivity().execute();
			} else {
				showDialog();
			}
		} else {
			StaticVariable.showToast(LoginActivity.this, user.getMessage());
		}
	}

	@SuppressLint("InflateParams")
	private void showDialog() {
    	// Set before the dialog appears so that later Google connections, such as the one onStart
    	// triggers, do not re-run the user check while registration is pending.
    	isLogin = true;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_register_google_dialog);

		final EditText editText = (EditText) dialog.findViewById(R.id.input_password);
		TextView textView = (TextView) dialog.findViewById(R.id.submit);
		TextView judul = (TextView) dialog.findViewById(R.id.judul);

		StaticVariable.setCursorDrawableColor(editText, this.getResources().getColor(R.color.button));

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
		judul.setTypeface(typeface);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a password that passes Validation.isPassword is kept; the dialog then
				// closes and registration starts.
				if (Validation.isPassword(editText, true)) {
					getPassword = editText.getText().toString();
					dialog.dismiss();

					register_();
				}
			}
		});

		dialog.setCancelable(true);
		// Cancelling backs out of the social sign-in completely: isLogin is reset, both providers
		// are signed out and any registration in flight is cancelled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isLogin = false;
				facebookLogout();
				googleLogin.revokeGplusAccess();

				if (connectionHelper2 != null)
					connectionHelper2.cancelRequest();

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * A successful registration marks the user as logged in and registers push for the email, then
	 * always opens the mosque picker without fetching followed mosques.
	 */
	private void registerGoogle(Object object){
		FollowMosquesLama json = (FollowMosquesLama) object;
		if(json.getSuccess()){
			tinyDB.putBoolean("login", true);
			//login push notification
			new PushHandler(LoginActivity.this).login(getEmail);
			tinyDB.putBoolean("push_token", true);
			tinyDB.putString("email_user", getEmail);
			Log.d("email register", getEmail);
			Log.d("email register cache", tinyDB.getString("email_user"));
			//move activity
			Intent intent = new Intent(LoginActivity.this, PilihMasjidActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			StaticVariable.showToast(this, json.getMessage());
		}
	}

	@Override
	public void onFinish(Object object) {
		// Set first so that a timeout firing after this point leaves the finished request alone.
		is_long = true;
		progress.setVisibility(View.GONE);

		switch (tipe){
			case 1:
				loginUser(object);
				break;
			case 2:
				masjidFavorit(object);
				break;
			case 3:
				checkUser(object);
				break;
			case 4:
				registerGoogle(object);
				break;
		}
	}

	/**
	 * Both fields are checked, and the result is false if either one has no text.
	 */
	private boolean validate() {
		boolean valid = true;
		if (!Validation.hasText(input_username)) {
			valid = false;
		}

		if (!Validation.hasText(input_password)) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Cancelling every request and the pending timeout stops callbacks from touching the views of
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}

		if(connectionHelper != null) connectionHelper.cancelRequest();

		if(connectionHelper2 != null) connectionHelper2.cancelRequest();
	}

	/**
	 * Leaving this screen also signs out of Facebook and Google, so the next visit starts without
	 * a cached social session.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		facebookLogout();
		googleLogin.signOutFromGplus();

		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}

		if (http_handler != null) {
			http_handler.removeCallbacks(http_request);
		}

		if(connectionHelper != null) connectionHelper.cancelRequest();

		if(connectionHelper2 != null) connectionHelper2.cancelRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// Connecting here may call onConnect straight away when a Google account is already signed
		// in.
		googleLogin.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Login");
		// Closes the timed event that flurryParams opened.
		FlurryAgent.onEndSession(this);
		googleLogin.disconnect();
	}

	/**
	 * Nothing is sent when either field is empty; without a connection only a toast is shown.
	 * Otherwise the request starts and a single 40-second timeout is armed for it.
	 */
	private void login() {
		if (validate()) {
			if (Network.isConnectingToInternet(this)) {
				Log.d("ambil data", "ambil data");
				get_data();

				Log.d("is_long", "" + is_long);
				http_handler.removeCallbacks(http_request);
				http_handler.postDelayed(http_request, 40000);
			} else {
				Toast.makeText(LoginActivity.this,
						"Tidak ada koneksi internet!", Toast.LENGTH_LONG)
						.show();
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Passes whatever was typed in the username field as the "email" extra and closes this screen;
	 * it is also the fallback when Facebook does not return a required field.
	 */
	private void intent_register() {
		// Intent for next activity
		String string = input_username.getText().toString();
		Log.d("String", string);
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		intent.putExtra("email", string);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Check button click
		case R.id.button_login:
			login();
			break;
		case R.id.button_daftar:
			intent_register();
			break;
		case R.id.lupa_password:
			Uri uri = Uri.parse("https://dashboard.mosque-app.example/forgotpassword");
			Intent intentPassword = new Intent(Intent.ACTION_VIEW);
			intentPassword.setData(uri);
			startActivity(intentPassword);
			break;
		case R.id.login_google:
			googleLogin.signInWithGplus();
			break;
		case R.id.login_facebook:
			// Logging out first makes the Facebook login start from a fresh session rather than a
			// token left from an earlier attempt.
			facebookLogout();
			LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
					Arrays.asList("public_profile, email"));
			break;
		case R.id.skip:
			// Records that the user skipped login, then opens the main menu without any account
			// data.
			tinyDB.putBoolean("is_skip", true);
			Intent i = new Intent(getApplicationContext(),
					MenuSampingActivity.class);
			startActivity(i);
			finish();
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Resizing the window keeps the fields visible above the keyboard; returning false lets
		// the touch go on to normal focus and cursor handling.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return false;
	}

	/**
	 * Fetches the followed activities with the stored header through Apache HttpClient and stores
	 * their unique ids as "favorit_kegiatan". It runs at the same time as get_feed and leaves tipe
	 * and the progress bar alone.
	 */
	private class GetFollowedActivity extends AsyncTask<Void, Void, String> {
		HttpClient httpClient;
		HttpContext localContext;
		HttpGet httpGet;
		Object object;
		Activities yourActivity;
		ArrayList<Integer> follow = new ArrayList<>();
		ArrayList<Integer> masjid_follow;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("loadKegiatanFavorit", "loadKegiatanFavorit");
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// default socket factory, verifying certificates against the system trust store
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

				HttpParams params2 = new BasicHttpParams();
				HttpProtocolParams.setVersion(params2, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params2, HTTP.UTF_8);

				SchemeRegistry registry = new SchemeRegistry();
				// Plain http is mapped to port 80 and https to port 443 through the SSL factory.
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));

				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						params2, registry);

				httpClient = new DefaultHttpClient(ccm, params2);
			} catch (Exception e) {
				// If building the configured client fails, a default client is used, so the
				// request is still attempted.
				httpClient = new DefaultHttpClient();
			}

			localContext = new BasicHttpContext();
			httpGet = new HttpGet("https://dashboard.mosque-app.example/v1/activities/followed");
			// The stored login header is sent under the name "Authentication".
			httpGet.addHeader("Authentication",
					tinyDB.getString("header"));

			// If the request throws an IOException, text stays empty and that empty string is what
			// onPostExecute parses.
			String text = "";
			try {
				HttpResponse response = httpClient.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				text = EntityUtils.toString(entity);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or failed,
				// because each task builds its own client.
				httpClient.getConnectionManager().shutdown();
			}
			return text;

		}

		@Override
		protected void onPostExecute(String s) {
			Log.d("s", s);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();

			try {
				object = gson.fromJson(s, new Activities().getClass());
			} catch (Exception e) {
				// an empty "data" array cannot be parsed, retry with null data
				if (s.contains("\"data\":[]")) {
					// For example {"success":true,"data":[]} becomes {"success":true,"data":null},
					// and a null getData() then stores nothing.
					String data = s.replaceAll("\"data\":\\[\\]",
							"\"data\":null");
					Log.d("data", data);
					object = gson.fromJson(data, new Activities().getClass());
				} else {
					object = null;
					Log.d("message e2", "" + e.getMessage());
				}
			}

			if (object != null) {
				yourActivity = (Activities) object;
				if (yourActivity.getSuccess() && yourActivity.getData() != null) {
					for (int i = 0; i < yourActivity.getData().getItems()
							.size(); i++) {
						follow.add(yourActivity.getData().getItems().get(i)
								.getId());
					}
					// The LinkedHashSet drops duplicates but keeps first-seen order, so [3, 7, 3]
					// is stored as [3, 7].
					masjid_follow = new ArrayList<>(new LinkedHashSet<>(follow));
					tinyDB.putListInt("favorit_kegiatan", masjid_follow,
							LoginActivity.this);
					Log.d("favorit kegiatan", masjid_follow.toString());
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both sign-in flows get every result, since either may have started the activity that
		// returned.
		googleLogin.setOnActivityResult(requestCode, resultCode);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFailed(int statusCode) {
		progress.setVisibility(View.GONE);
		if(statusCode == 200){
			if(tipe == 3) StaticVariable.showToast(this, "Tidak dapat melakukan pengecekan pengguna!");
			else if(tipe == 4) StaticVariable.showToast(this, "Tidak dapat melakukan pendaftaran pengguna!");
		}
	}

	@Override
	public void onConnect(String nama, String email) {
		// While the registration dialog is active, later connection events are ignored so the user
		// check does not run twice.
		if(!isLogin){
			getName = nama;
			getEmail = email;
			getUser_2();
		}
	}

	// Facebook callback
	@Override
	public void onSuccess(LoginResult loginResult) {
		// Asks the Graph API for only the name and email of the logged-in profile; the answer
		// arrives in onCompleted.
		AccessToken accessToken = loginResult.getAccessToken();
		Log.e(TAG,
				accessToken.getUserId() + "\n" + accessToken.getExpires()
		);

		GraphRequest request = GraphRequest.newMeRequest(accessToken, this);
		Bundle parameter = new Bundle();
		parameter.putString("fields", "name,email");
		request.setParameters(parameter);
		request.executeAsync();
	}

	private void facebookLogout(){
		// Logging out only when a current token exists leaves Facebook alone if no session is
		// open.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null) {
			Log.e(TAG,
					"Logout");
			LoginManager.getInstance().logOut();
		}
	}

	@Override
	public void onCancel() {
		// A cancelled Facebook login also clears any token so the next attempt starts fresh.
		facebookLogout();
		Toast.makeText(this, "Login dengan Facebook dibatalkan!",
				Toast.LENGTH_LONG).show();
		Log.e(TAG, "cancelLoginWithFacebook");
	}

	@Override
	public void onError(FacebookException e) {
		facebookLogout();
		Toast.makeText(this, e.getMessage(),
				Toast.LENGTH_LONG).show();
		Log.e(TAG, e.getMessage());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Activation here and deactivation in onPause bracket the time the screen is in the
		// foreground for Facebook app events.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onCompleted(JSONObject object, GraphResponse response) {
		// A Graph error is shown as a toast, but reading the name and email is still attempted
		// afterwards.
		FacebookRequestError requestError = response.getError();

		if (requestError != null) {
			Toast.makeText(this, requestError.getErrorMessage(),
					Toast.LENGTH_LONG).show();
		}

		try {
			getName = object.getString("name");
			getEmail = object.getString("email");

			getUser_2();
		} catch (JSONException e) {
			e.printStackTrace();
			String message = e.getMessage();
			// A missing field is named in the toast: "No value for email" becomes "email". The
			// user is then sent to the registration screen.
			if (message.contains("No value for")) {
				message = message.replaceAll("No value for ", "");
				Toast.makeText(
						this,
						"Mohon maaf kami tidak dapat menemukan "
								+ message
								+ "  dari akun Facebook Anda\nAnda dapat melakukan registrasi dengan mendaftar ke mosque-app.example",
						Toast.LENGTH_LONG).show();
				intent_register();
			} else {
				Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
