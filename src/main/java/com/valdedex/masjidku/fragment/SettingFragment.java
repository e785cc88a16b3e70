/*
 * Settings screen with two on/off rows, one for showing the Imsak time and one for push
 * notifications. Each row is drawn as a left/right pair of TextViews, and which one is visible
 * marks its state. The Imsak row switches locally and stores its state in TinyDB. The push row
 * instead asks the server through sendRequest and postData, and only onFinish flips the views and
 * stores the new state after a successful reply. status carries the requested direction from the
 * click to the reply, and http_request together with is_long cancels a request that is still
 * unanswered after 40 seconds.
 */
package com.valdedex.masjidku.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.SetAlarm;
import com.valdedex.masjidku.database.SQLite;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.Notification;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

public class SettingFragment extends Fragment implements View.OnClickListener, RequestListener {

	private MenuSampingActivity menuSampingActivity;
	
	private TextView header_judul;
	private TextView left;
	private TextView left2;
	private TextView right;
	private TextView right2;
	
	private ImageView menu;
	
	private RelativeLayout imsak;
	private RelativeLayout pemberitahuan;
	
	private Typeface typeface;
	private TinyDB tinyDB;
	
	private Handler handler;
	
	private ProgressDialog pDialog;
	private HttpRequest<Notification> httpRequest;
	/**
	 * 0 before any tap, 1 while asking to turn pushes on, 2 while asking to turn them off;
	 * onFinish treats every value other than 1 as off.
	 */
	private int status = 0;
	/**
	 * Reset to false by postData for each request and set to true by onFinish, so the timeout only
	 * acts on an unanswered request.
	 */
	private boolean is_long = false;
	private Notification notification;
	
	private SetAlarm setAlarm;
	
	private SQLite sqLite;
	
	private void flurryInit()
	{
		FlurryAgent.init(getActivity(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
		FlurryAgent.logEvent("Pengaturan", true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		
		flurryInit();
		
		handler = new Handler();
		setAlarm = new SetAlarm();
		tinyDB = new TinyDB(getActivity());
		sqLite = SQLite.getInstance(getActivity());
		
		header_judul = (TextView) view.findViewById(R.id.header_judul);
		menu = (ImageView) view.findViewById(R.id.menu);
		
		left= (TextView) view.findViewById(R.id.left);
		left2 = (TextView) view.findViewById(R.id.left2);
		
		right = (TextView) view.findViewById(R.id.right);
		right2 = (TextView) view.findViewById(R.id.right2);
		
		imsak = (RelativeLayout) view.findViewById(R.id.setting_imsak);
		pemberitahuan = (RelativeLayout) view.findViewById(R.id.setting_push);
		
		menuSampingActivity = (MenuSampingActivity) getActivity();
		menu.setOnClickListener(this);
		
		// A stored 1 shows the right view, meaning on; any other value shows the left view.
		if(tinyDB.getInt("imsakVisible")==1)
		{
			left.setVisibility(View.GONE);
			
			right.setVisibility(View.VISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
			
			right.setVisibility(View.GONE);
		}
		
		if(tinyDB.getInt("getPushNotification")==1)
		{
			left2.setVisibility(View.GONE);
			
			right2.setVisibility(View.VISIBLE);
		} else {
			
			left2.setVisibility(View.VISIBLE);
			
			right2.setVisibility(View.GONE);
		}
		
		imsak.setOnClickListener(this);
		pemberitahuan.setOnClickListener(this);
		
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Medium.ttf");		
		header_judul.setTypeface(typeface);
		header_judul.setText(getResources().getString(R.string.menu_pengaturan));
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()== menu.getId())
		{
			menuSampingActivity.mDrawerLayout.openDrawer(menuSampingActivity.mLinearLayout);
		} else if(v.getId()== imsak.getId()){
			
			// A tap acts only when the pair is in one of the two consistent states; the on-to-off
			// branch below also clears the stored Imsak data.
			if(right.getVisibility() == View.GONE && left.getVisibility() == View.VISIBLE)
			{
				left.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
				
				tinyDB.putInt("imsakVisible", 1);
				
				StaticVariable.showToast(getActivity(), "Waktu Imsak ditampilkan!");
			}
			else if(right.getVisibility() == View.VISIBLE && left.getVisibility() == View.GONE)
			{
				left.setVisibility(View.VISIBLE);
				right.setVisibility(View.GONE);
				
				// Turning Imsak off removes the stored "imsak" value, the ALARM_IMSAK row in
				// SQLite and the scheduled alarm, in that order.
				tinyDB.remove("imsak");
				sqLite.deleteAlarm(SetAlarm.ALARM_IMSAK);
				tinyDB.putInt("imsakVisible", 0);
				setAlarm.CancelAlarm(getActivity(), SetAlarm.ALARM_IMSAK);
				
				StaticVariable.showToast(getActivity(), "Waktu Imsak tidak ditampilkan!");
			}
		}else if(v.getId() == pemberitahuan.getId()){ 
			
			if(right2.getVisibility()==View.GONE && left2.getVisibility()==View.VISIBLE)
			{				
				// The views are not changed here; they flip in onFinish once the server confirms.
				status = 1;
				sendRequest();
				
			} else if(right2.getVisibility()==View.VISIBLE && left2.getVisibility()==View.GONE)
			{				
				status = 2;
				sendRequest();
			}
		}
	}
	
	private void sendRequest()
	{
		// A new dialog is made for each request; because it can be cancelled, dismissing it by the
		// user also cancels the HTTP request.
		pDialog = new ProgressDialog(getActivity());
		// Set progress dialog message
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(httpRequest!=null)
					httpRequest.cancelRequest();
			}
		});
        pDialog.show();
        
        if(Network.isConnectingToInternet(getActivity()))
		{
        	Log.d("ambil data", "ambil data");
        	postData();
        	Log.d("is_long", Boolean.toString(is_long));
			// Any earlier timeout is removed first, so repeated taps leave one pending timeout,
			// measured from the latest request.
			handler.removeCallbacks(http_request);
			handler.postDelayed(http_request, 40000);
		}
		else
		{
			Toast.makeText(getActivity(), "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			// Offline: the dialog closes and no request is sent, so the views and stored state
			// stay as they were.
			pDialog.dismiss();
		}
	}
	
	private void postData()
	{
		is_long = false;
		// Empty unless status is 1 or 2; the click handler sets one of these before every call.
		String set_notification = "";
 		
		if(status == 1)
		{
			set_notification = "on";
		} else if (status == 2)
		{
			set_notification = "off";
		}
		
		httpRequest = new HttpRequest<Notification>("https://dashboard.example/v1/setnotifications?set="+set_notification, RequesMode.Get, this, new Notification());
		// Sends the "header" string stored in TinyDB along with the request.
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(getActivity());
	}
	
	@Override
	public void onFinish(Object object) {
		// The dismiss is guarded and any exception is only logged, so the reply is still handled.
		if (pDialog!=null && pDialog.isShowing()) {
            try
            {
            	pDialog.dismiss();
            }catch(Exception e)
            {
            	Log.e("errorMessage", String.valueOf(e.getMessage()));
            }
        }
		
		// Marks the request as answered before any branch, so a timeout running after this does
		// nothing.
		is_long = true;
		if(object==null)
		{
			StaticVariable.showToast(getActivity(), "Tidak dapat mengubah status pemberitahuan push notifikasi!");
		} else {
			notification = (Notification) object;						
			// On a reply whose success flag is false, the views and stored state stay unchanged
			// and no message is shown.
			if(notification.getSuccess())
			{				
				// Example: status 1 hides left2, shows right2 and stores 1, and onCreateView later
				// reads that 1 to show the row as on.
				if(status == 1){					
					left2.setVisibility(View.GONE);
					right2.setVisibility(View.VISIBLE);
							
					tinyDB.putInt("getPushNotification", 1);

					StaticVariable.showToast(getActivity(), "Pemberitahuan push notifikasi diaktifkan!");
				}
				else 
				{			
					left2.setVisibility(View.VISIBLE);
					right2.setVisibility(View.GONE);
							
					tinyDB.putInt("getPushNotification", 0);

					StaticVariable.showToast(getActivity(), "Pemberitahuan push notifikasi di non aktifkan!");
				}
			}
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	// Timeout: cancels the request if no answer has arrived yet
	private Runnable http_request = new Runnable() {
		
		@Override
		public void run() {
			// Runs 40 seconds after sendRequest posted it; pDialog is set by then because
			// sendRequest creates it before posting.
			Log.d("is_long handler", Boolean.toString(is_long));
			if(!is_long)
			{
				StaticVariable.showToast(getActivity(), "Koneksi internet lambat!");
				pDialog.dismiss();
				if(httpRequest!=null)
					httpRequest.cancelRequest();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Cancels any pending request and removes the pending timeout runnable from the handler.
		super.onDestroy();
		if(httpRequest!=null)
			httpRequest.cancelRequest();	
		if(handler!=null)
			handler.removeCallbacks(http_request);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the timed "Pengaturan" event started in flurryInit, then ends the analytics
		// session opened in onStart.
		FlurryAgent.endTimedEvent("Pengaturan");
	    FlurryAgent.onEndSession(getActivity());
	}
}
