/*
 * Shows a list of Setting rows, each with a label and a left/right pair of views marking it off or
 * on, and toggles a setting when its row is tapped. Position 0 is handled locally by imsak(),
 * which flips the Item and stores "imsakVisible" in TinyDB. Every other position goes through
 * sendRequest() and postData(), which send an on or off GET and wait for onFinish. The shared
 * status field carries the requested direction from the tap to imsak(), postData() and onFinish().
 * A 40 second Runnable cancels the request if no response has arrived by then.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.Notification;
import com.valdedex.masjidku.model.Setting;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<Setting> implements
		RequestListener {

	private HttpRequest<Notification> httpRequest;
	private ArrayList<Setting> arrayList;
	private ProgressDialog pDialog;
	private Context context;
	private TinyDB tinyDB;
	private Notification notification;
	private TextView left, right;
	/**
	 * 0 before any tap; the click listener sets 1 to request on and 2 to request off.
	 */
	private int status = 0;
	private Handler handler;
	/**
	 * Set to false when a request starts and to true in onFinish, so the timeout can tell whether
	 * a response already arrived.
	 */
	private boolean is_long = false;
	private int resource;

	public SettingAdapter(Context context, int resource,
			ArrayList<Setting> arrayList) {
		super(context, resource, arrayList);
		this.context = context;
		this.resource = resource;
		this.arrayList = arrayList;
		tinyDB = new TinyDB(context);
		handler = new Handler();
	}

	static class ViewHolder {
		TextView textView;
		RelativeLayout linearLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder = null;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) row.findViewById(R.id.item_setting);
			viewHolder.linearLayout = (RelativeLayout) row
					.findViewById(R.id.linearLayout);
			row.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) row.getTag();

		Setting item = arrayList.get(position);
		viewHolder.textView.setText(item.getString());

		// Reassigned on every bind, so they refer to the most recently bound row's views; imsak()
		// and onFinish toggle these.
		left = (TextView) row.findViewById(R.id.left);
		right = (TextView) row.findViewById(R.id.right);

		// A checked setting shows only right and an unchecked one shows only left.
		if (item.getIsChecked()) {
			left.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
		}

		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// status 1 switches the setting on, status 2 switches it off
				if (!getItem(position).getIsChecked()) {
					status = 1;
					// Position 0 is switched locally without any network call; any other position
					// asks the server.
					if (position == 0) {
						imsak();
					} else {
						sendRequest();
					}
				} else if (getItem(position).getIsChecked()) {
					status = 2;
					if (position == 0) {
						imsak();
					} else {
						sendRequest();
					}
				}

			}
		});

		return row;
	}

	private void imsak() {
		if (status == 1) {
			getItem(0).setIsChecked(true);
			left.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			tinyDB.putInt("imsakVisible", 1);
			StaticVariable.showToast((Activity) context,
					"Waktu Imsak ditampilkan!");
			notifyDataSetChanged();
		} else if (status == 2) {
			getItem(0).setIsChecked(false);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
			// Turning it off also removes the "imsak" key, besides writing 0 to "imsakVisible".
			tinyDB.remove("imsak");
			tinyDB.putInt("imsakVisible", 0);
			StaticVariable.showToast((Activity) context,
					"Waktu Imsak tidak ditampilkan!");
			notifyDataSetChanged();
		}
	}

	private void sendRequest() {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);

		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpRequest != null)
					httpRequest.cancelRequest();
			}
		});
		// The dialog is shown before the connectivity check and dismissed straight away when
		// offline.
		pDialog.show();
		if (Network.isConnectingToInternet(context)) {
			Log.d("ambil data", "ambil data");
			postData();
			Log.d("is_long", is_long + "");
			// Removing first leaves only one pending timeout after repeated taps; 40000 ms is 40
			// seconds.
			handler.removeCallbacks(http_request);
			handler.postDelayed(http_request, 40000);
		} else {
			Toast.makeText(context, "Tidak ada koneksi internet!",
					Toast.LENGTH_LONG).show();
			pDialog.dismiss();
		}
	}

	// Gives up on the request if no response has arrived in time
	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", is_long + "");
			if (!is_long) {
				StaticVariable.showToast((Activity) context,
						"Koneksi internet lambat!");
				pDialog.dismiss();
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
	};

	private void postData() {
		is_long = false;
		String setNotification = "";

		// status 1 sends on and status 2 sends off.
		if (status == 1)
			setNotification = "on";
		else if (status == 2)
			setNotification = "off";

		httpRequest = new HttpRequest<Notification>(
				"https://admin.mosques.example/v1/setnotifications?set="
				+ setNotification, RequesMode.Get, this, new Notification());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(context);
	}

	@Override
	public void onFinish(Object object) {

		// Dismissed only while showing; an exception from dismiss is logged rather than thrown, so
		// the result is still handled.
		if (pDialog != null && pDialog.isShowing()) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				Log.e("errorMessage", e.getMessage() + "");
			}
		}
		// The pending timeout is not removed here; this flag is what makes it do nothing when it
		// fires.
		is_long = true;

		if (object == null) {
			StaticVariable
					.showToast((Activity) context,
							"Tidak dapat mengubah status pemberitahuan push notifikasi!");
		} else {
			notification = (Notification) object;
			// When getSuccess is false nothing changes and no toast is shown. On success the
			// result is always written to item 1 and "isGetNotification": status 1 turns it on and
			// any other status turns it off.
			if (notification.getSuccess()) {
				if (status == 1) {
					getItem(1).setIsChecked(true);
					left.setVisibility(View.GONE);
					right.setVisibility(View.VISIBLE);
					tinyDB.putBoolean("isGetNotification", true);
					StaticVariable.showToast((Activity) context,
							"Pemberitahuan push notifikasi diaktifkan!");
					notifyDataSetChanged();
				} else {
					getItem(1).setIsChecked(false);
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.GONE);
					tinyDB.putBoolean("isGetNotification", false);
					StaticVariable.showToast((Activity) context,
							"Pemberitahuan push notifikasi di non aktifkan!");
					notifyDataSetChanged();
				}
			}
		}
	}
}
