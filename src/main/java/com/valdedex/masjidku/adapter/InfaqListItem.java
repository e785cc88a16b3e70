/*
 * Renders fundraising-campaign rows in the home list and starts the fetch of a donation account
 * when a row's donate button is tapped. getView fills the row from an Item, and each row's click
 * stores a detail object in TinyDB before opening the detail screen. The donate click copies the
 * campaign fields into shared fields, shows a progress dialog, calls get_data and schedules the
 * request runnable for 40 seconds later. onFinish and that runnable share the is_long flag.
 * Whichever runs first decides whether the user sees the result or a slow-connection toast.
 */
package com.valdedex.masjidku.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.SuksesDonasiArtajasaActivity;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.campaigndetail.Items;
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.FormatDate;
import com.valdedex.masjidku.staticvariable.ReplaceString;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InfaqListItem implements MenuItemInterface, RequestListener {

	Context context;
	ArrayList<Item> items;
	Handler handler;
	TinyDB tinyDB;
	ProgressDialog dialog;
	
	/**
	 * Set by the donate click just before get_data runs, then read by get_data for the URL and by
	 * onFinish for the extras passed to the success screen.
	 */
	int get_ids;
	String get_nama_masjid, get_judul;
	HttpRequest<Donations> httpRequest;
	/**
	 * Reset to false when a request starts and set to true in onFinish. The delayed runnable
	 * cancels the request only while it is still false.
	 */
	boolean is_long = false;
	Typeface typeface;
	
	public InfaqListItem(Context context, ArrayList<Item> items) {
		this.context = context;
		this.items = items;
		
		handler = new Handler();
		tinyDB = new TinyDB(context);
		dialog = new ProgressDialog(context);
		
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
	}
	
	@Override
	public int getViewType() {
		// unique based on the layout and data
		return BerandaAdapter.RowType.CAMPAIGNS.ordinal();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(LayoutInflater inflater, View convertView, final int position) {
		final View row;
		
		// A recycled row is reused as is, so every visible field is set again below.
		if(convertView == null)
			row = inflater.inflate(R.layout.item_donasi_home, null);
		else
			row = convertView;

		TextView id = (TextView)row.findViewById(R.id.id_donasi_home);
		TextView judul = (TextView)row.findViewById(R.id.nama_donasi_home);
		TextView penulis = (TextView)row.findViewById(R.id.penulis_donasi_home);
		TextView isi = (TextView)row.findViewById(R.id.keterangan_donasi_home);
		TextView target =(TextView)row.findViewById(R.id.target_donasi_home);
		LinearLayout button_donasi = (LinearLayout)row.findViewById(R.id.button_donasi_home);
		View view = (View)row.findViewById(R.id.view);
		
		final Item item = items.get(position);
			
			// Rows whose domain is not "campaigns" are returned without text or listeners being
			// set here.
			if(item.getDomain().equals("campaigns")) {

				id.setText(""+item.getId());
				judul.setText(item.getName());
				judul.setTypeface(typeface);
				isi.setText(Html.fromHtml(ReplaceString.replaceUl(item.getSummary())));
				
				final String tgl_akhir = ReplaceString.splitEndDate(item.getExtra());
				penulis.setText(StaticVariable.getMosque2Date(context, item.getMosqueName(), item.getCreatedAt(), tgl_akhir), TextView.BufferType.SPANNABLE);

				final String target_donasi = ReplaceString.splitTargetDonasi(item.getExtra());
				// A target string containing "ull" (for example "null") shows as zero instead of
				// reaching parseDouble, which would throw on it.
				if(target_donasi.contains("ull")) target.setText("Rp 0");
				else target.setText("Rp "+NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(target_donasi)));
	
				// Characters 13 through 30 of the extra string are handed to compareDate. This
				// needs extra to be at least 31 characters long, or substring throws.
				boolean isPast = FormatDate.compareDate(item.getExtra().substring(13, 31), true);
				// When compareDate reports the date as past, the donate button and its view are
				// hidden.
				if(isPast) {
					button_donasi.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				} else {
					button_donasi.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}

				button_donasi.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						final int id_donasi = item.getEntityId();
						final String nama_masjid = item.getMosqueName();
						final String judul_donasi = item.getName();

						dialog.setMessage("Loading...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
							@Override
							public void onCancel(DialogInterface dialog) {
								if(httpRequest != null)
									httpRequest.cancelRequest();
							}
						});
						dialog.show();
						
						// These must be stored before get_data is called, because get_data builds
						// its URL from get_ids.
						get_ids = id_donasi;
						get_nama_masjid = nama_masjid;
						get_judul = judul_donasi;
						
						if (Network.isConnectingToInternet(context)) {
							// Request Get VA
							get_data();
							// Removing any pending check first keeps a single delayed check per
							// request when the button is tapped again.
							handler.removeCallbacks(request);
							handler.postDelayed(request, 40000);
						}
						else {
							Toast.makeText(context, "Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					}
				});

				row.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						final int get_id = item.getEntityId();
						final String get_judul = item.getName();
						final String get_masjid = item.getMosqueName();
						final String get_tanggal = item.getCreatedAt();
						final String get_tanggal_akhir = tgl_akhir;
						final String get_isi = item.getSummary();
						final String get_gambar = item.getImagePath();
						final int get_id_masjid = item.getMosqueId();
						final String get_alamat = item.getMosqueAddress();
						final String get_target_donasi = target_donasi;
						
						// Only the donation total is fixed at 0.0 here; every other field comes
						// from the tapped item.
						Items detail_campaign = new Items();
						detail_campaign.setId(get_id);
						detail_campaign.setName(get_judul);
						detail_campaign.setDescription(get_isi);
						detail_campaign.setMosqueName(get_masjid);
						detail_campaign.setCreatedAt(get_tanggal);
						detail_campaign.setEndDate(get_tanggal_akhir);
						detail_campaign.setMosqueId(get_id_masjid);
						detail_campaign.setMosqueAddress(get_alamat);
						detail_campaign.setImagePath(get_gambar);
						detail_campaign.setTargetDonation(get_target_donasi);
						detail_campaign.setDonations(0.0);
						
						// The detail is passed through TinyDB under the key "DetailInfaq" rather
						// than as an intent extra.
						tinyDB.putObject("DetailInfaq", detail_campaign);

						Intent i = new Intent(context, DetailInfaqActivity.class);
						context.startActivity(i);						
					}
				});
		}

		return row;		
	}

	@Override
	public ArrayList<Item> getItem() {
		return items;
	}

	/**
	 * get_ids must already hold the campaign's entity id. The stored "header" string is sent as
	 * the request header.
	 */
	public void get_data() {
		is_long = false;
		
		// Request Get VA
		httpRequest = new HttpRequest<Donations>("https://dashboard.donation-service.example/v1/campaigns/"+get_ids+"/donations", RequesMode.Get, this, new Donations());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(context);
	}

	@Override
	public void onFinish(Object object) {
		// Marking completion before anything else stops the delayed runnable from later reporting
		// a slow connection.
		is_long = true;
		dialog.dismiss();
		
		// A null result means the account could not be loaded. The cast needs context to be an
		// Activity, or a ClassCastException is thrown.
		if(object == null)
			StaticVariable.showToast((Activity)context, "Tidak dapat memuat rekening!");
		else {
			Donations donations = (Donations)object;
			if(donations.getSuccess()) {
				Intent i = new Intent(context, SuksesDonasiArtajasaActivity.class);
				i.putExtra("rekening_masjid", donations.getData().getVaid());
				i.putExtra("judul", get_judul);
				i.putExtra("nama_masjid", get_nama_masjid);
				context.startActivity(i);
			}
			else { 
				StaticVariable.showToast((Activity)context, donations.getMessage());
				
				// An "Invalid Token" message clears the stored login and sends the user to the
				// login screen.
				if(donations.getMessage().equals("Invalid Token")) {
					tinyDB.remove("login");
					
					Intent i = new Intent(context, LoginActivity.class);
					// CLEAR_TASK together with NEW_TASK starts login in a fresh task, so Back
					// cannot return to this list.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);				
				}
			}
		}		
	}
	
	/**
	 * Runs 40 seconds after a donate tap. If onFinish has not run by then, it dismisses the
	 * dialog, shows a slow-connection toast and cancels the request.
	 */
	private Runnable request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler", ""+is_long);
			if(!is_long) {
				StaticVariable.showToast((Activity)context, "Koneksi internet lambat!");	
				dialog.dismiss();
				
				if(handler != null) handler.removeCallbacks(request);
				if(httpRequest != null) httpRequest.cancelRequest();
			}
		}
	};
}
