/*
 * Finishes sign-up for an account whose email and name arrive as intent extras by asking only for
 * a password. The three values are then posted to an external-account registration endpoint. A
 * cancelable progress dialog stays up while the ConnectionHelper request runs, and cancelling the
 * dialog cancels the request. On success the code stores the login flags and opens
 * PilihMasjidActivity in a fresh task. On failure it shows the server's message. GoogleLogin
 * connects in onStart, disconnects in onStop and signs out when Back is pressed.
 */
package com.valdedex.masjidku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.helper.GoogleLogin;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.pushnotification.PushHandler;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.validation.Validation;
import com.loopj.android.http.RequestParams;

public class RegisterGoogleActivity extends Activity implements View.OnClickListener,RequestListener, OnFailedListener, View.OnTouchListener{
	
	EditText password;
	TextView submit,judul,ku,masjid;
	ImageView back;
	/**
	 * getEmail and getName come from the intent in onCreate. getPassword is read only when a valid
	 * password is submitted.
	 */
	String getEmail,getName,getPassword;
	ConnectionHelper<FollowMosquesLama> connectionHelper;
	TinyDB tinyDB;
	Typeface typeface,typeface2;
	ProgressBar progressBar;
	ProgressDialog progressDialog;
	GoogleLogin googleLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_google_dialog);

		tinyDB = new TinyDB(this);
		googleLogin = new GoogleLogin(this);
		progressDialog = new ProgressDialog(this);
		
		Intent intent = getIntent();
		getEmail = intent.getStringExtra("email");
		getName = intent.getStringExtra("name");
		
		judul = (TextView)findViewById(R.id.judul);
		submit = (TextView)findViewById(R.id.submit);
		password = (EditText)findViewById(R.id.input_password);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Medium.ttf");
		
		judul.setTypeface(typeface);
		
		submit.setOnClickListener(this);
		
		StaticVariable.setCursorDrawableColor(password, getResources().getColor(R.color.button));
		password.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == submit.getId()){
			// Only the password is checked here. Email and name are sent as they arrived in the
			// intent.
			if(Validation.isPassword(password, true)){
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				// Because the dialog is cancelable, dismissing it with Back also cancels the
				// running request.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(connectionHelper!=null)connectionHelper.cancelRequest();
					}
				});
				progressDialog.show();
				getPassword = password.getText().toString();
				register();
			}
		}		
	}
	
	private void register(){
		RequestParams params = new RequestParams();
		params.put("email", getEmail);
		params.put("name", getName);
		params.put("password", getPassword);
		connectionHelper = new ConnectionHelper<FollowMosquesLama>(this, "https://api.mosque-app.example/v2/registerexternalaccount", RequesMode.Post, this, new FollowMosquesLama());
		// Registering this activity as the failed listener lets onFailed close the progress
		// dialog.
		connectionHelper.setFailedListener(this);
		connectionHelper.addParams(params);
		connectionHelper.execute();
	}

	@Override
	public void onFinish(Object object) {
		// The dialog is dismissed first so that it closes on both the success and the failure
		// path.
		progressDialog.dismiss();
		FollowMosquesLama json = (FollowMosquesLama)object;
		
		if(json.getSuccess()){
			
			// Writes the same login, push_token and email_user keys as the password sign-up, then
			// clears the task stack when it opens the mosque picker.
			tinyDB.putBoolean("login", true);
			PushHandler pushHandler = new PushHandler(this);
			pushHandler.login(getEmail);
			tinyDB.putBoolean("push_token", true);
			tinyDB.putString("email_user", getEmail);
			Log.d("email register",getEmail);
			Log.d("email register cache",tinyDB.getString("email_user"));
			
			Intent intent = new Intent(this, PilihMasjidActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			
		}else{
			StaticVariable.showToast(this, json.getMessage());
		}
	}

	@Override
	public void onFailed(int statusCode) {
		progressDialog.dismiss();
		// Every failure closes the dialog, but a toast appears only when the status code is 200.
		// Other codes close the dialog without a message.
		if(statusCode == 200){
			StaticVariable.showToast(this, "Tidak dapat mendaftarkan pengguna!");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Signing out before leaving means backing out of this screen does not keep the Google
		// session.
		googleLogin.signOutFromGplus();
		super.onBackPressed();
		if(connectionHelper!=null)connectionHelper.cancelRequest();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(connectionHelper!=null)connectionHelper.cancelRequest();
	}

	@Override
	protected void onStart() {
		super.onStart();
		googleLogin.connect();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		googleLogin.disconnect();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the password field switches the window to adjust-resize so the layout shrinks
		// above the keyboard. Returning false lets the EditText handle the touch normally.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return false;
	}

}
