/*
 * Backs a mixed home-feed list in which each Item's domain string picks one of four row layouts:
 * article, donation campaign, activity or gallery picture. getView inflates and caches a
 * ViewHolder for each layout, binds the row, and wires taps that either save a detail model in
 * TinyDB and open a detail screen or start a network call. The donate and follow buttons record
 * the pending row in shared fields, show one shared ProgressDialog, fire an HttpRequest and post a
 * 40-second watchdog; onFinish then dispatches on the type code to vaid or follow. The activity
 * alarm button reuses the same shared fields to carry the row's date and time into onTimeSet once
 * the time picker closes.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.DetailGambarActivity;
import com.valdedex.masjidku.DetailInfaqActivity;
import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.SuksesDonasiArtajasaActivity;
import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.donation.Donations;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.FormatDate;
import com.valdedex.masjidku.staticvariable.ReplaceString;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.timepicker.RadialPickerLayout;
import com.valdedex.masjidku.timepicker.TimePickerDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter is also the request callback and the time-picker callback, so only one pending
 * request or alarm context can be tracked at a time.
 */
public class HomeNewAdapter extends BaseAdapter implements RequestListener, TimePickerDialog.OnTimeSetListener{

	
	Context context;
	ProgressDialog dialog;
	FragmentManager fragmentManager;
	Typeface typeface;
	Handler handler;
	AlarmHelper alarmHelper;
	ImageLoader imageLoader;
	TinyDB tinyDB;
	/**
	 * Reassigned on every bind of an activity row, so these point at the views of whichever
	 * activity row was bound most recently.
	 */
	LinearLayout button_daftar, button_terdaftar;
	/**
	 * Donation lookup request, kept so the dialog's cancel listener and the watchdog can cancel
	 * it.
	 */
	HttpRequest<Donations> httpRequest;
	/**
	 * Follow and unfollow request; post_activity and delete_activity cancel any earlier one before
	 * replacing it.
	 */
	HttpRequest<FollowActivity> httpRequest2;
	SimpleDateFormat format;
	ArrayList<Item> objects;
	/**
	 * Context of the pending action, written by click listeners before a request or time picker
	 * starts and read later by vaid, follow and onTimeSet; string holds the toast shown when a
	 * request returns null.
	 */
	String get_judul, get_nama_masjid, string, get_id_kegiatan;
	/**
	 * Activity schedule parsed from Item.extra; overwritten on every activity bind and restored
	 * from the tapped row's captured copies inside its listeners.
	 */
	String repeat, tanggal, jam, menit;
	/**
	 * type is 1 for the donation lookup, 2 for follow and 3 for unfollow, and selects the branch
	 * in onFinish; get_position is the row whose selected flag follow() flips.
	 */
	int get_ids, type=0, get_position, itemType;
	/**
	 * Set to false when a request starts and to true in onFinish, so the watchdog only acts on
	 * requests that have not answered yet.
	 */
	boolean is_long=false;

	public HomeNewAdapter(Context context, ArrayList<Item> objects, FragmentManager fragmentManager) {
		this.context = context;
		this.objects = objects;
		this.fragmentManager = fragmentManager;
		this.handler = new Handler();
		this.tinyDB = new TinyDB(context);
		this.dialog = new ProgressDialog(context);
		this.imageLoader = new ImageLoader(context);
		this.alarmHelper = new AlarmHelper(context);
		this.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
	}

	public int getCount() {
		return objects.size();
	}

	public Item getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the four codes returned by getItemViewType so ListView only recycles a view
		// into a row of the same layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Requires a non-null domain. Any value other than the four known ones falls back to code
		// 0 and so is drawn with the article layout.
		String type = objects.get(position).getDomain();

		if(type.equals("articles")){
			return 0;
		}else if (type.equals("campaigns")){
			return 1;
		}else if (type.equals("activities")){
			return 2;
		}else if (type.equals("galleries")){
			return 3;
		}else{
			return 0;
		}
	}

	/**
	 * A recycled convertView always has the same view type as this row, so its tagged holder has
	 * the fields this layout needs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Views are inflated and looked up only when none can be recycled; later binds reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			// view pertama
			case 0:
				convertView = inflater.inflate(R.layout.item_artikel, parent, false);
				holder = new ViewHolder();

				holder.id = (TextView) convertView.findViewById(R.id.id_artikel);
				holder.judul = (TextView) convertView.findViewById(R.id.judul_artikel);
				holder.penulis = (TextView) convertView.findViewById(R.id.penulis_artikel);
				holder.tanggal_mulai = (TextView) convertView.findViewById(R.id.tanggal_ditulis);
				holder.isi = (TextView) convertView.findViewById(R.id.isi_artikel);
				holder.gambar = (ImageView) convertView.findViewById(R.id.gambar_artikel);

				convertView.setTag(holder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_donasi_home, parent, false);
				holder = new ViewHolder();

				holder.id = (TextView) convertView.findViewById(R.id.id_donasi_home);
				holder.judul = (TextView) convertView.findViewById(R.id.nama_donasi_home);
				holder.penulis = (TextView) convertView.findViewById(R.id.penulis_donasi_home);
				holder.tanggal_mulai = (TextView) convertView.findViewById(R.id.tanggal_mulai_donasi_home);
				holder.tanggal_akhir = (TextView) convertView.findViewById(R.id.tanggal_akhir_donasi_home);
				holder.isi = (TextView) convertView.findViewById(R.id.keterangan_donasi_home);
				holder.target = (TextView) convertView.findViewById(R.id.target_donasi_home);
				holder.button_donasi = (LinearLayout) convertView.findViewById(R.id.button_donasi_home);
				holder.view = (View) convertView.findViewById(R.id.view);

				convertView.setTag(holder);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.item_kegiatan_baru,parent, false);
				holder = new ViewHolder();
				
				holder.id = (TextView) convertView.findViewById(R.id.id_kegiatan_home);
				holder.judul = (TextView) convertView.findViewById(R.id.nama_kegiatan_home);
				holder.penulis = (TextView) convertView.findViewById(R.id.penulis_kegiatan_home);
				holder.tanggal_mulai = (TextView) convertView.findViewById(R.id.tanggal_diposting_kegiatan_home);
				holder.isi = (TextView) convertView.findViewById(R.id.keterangan_kegiatan_home);
				holder.jam = (TextView) convertView.findViewById(R.id.tanggal_kegiatan_home);
				holder.perulangan = (TextView) convertView.findViewById(R.id.perulangan_home);
				holder.ulang_jam = (TextView) convertView.findViewById(R.id.ulang_jam);
				holder.pasang_alarm = (LinearLayout) convertView.findViewById(R.id.button_alarm);
				holder.tanggal = (TextView) convertView.findViewById(R.id.tanggal);
				holder.bulan = (TextView) convertView.findViewById(R.id.bulan);
				
				convertView.setTag(holder);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.item_gambar, parent,false);
				holder = new ViewHolder();

				holder.id = (TextView) convertView.findViewById(R.id.id_gambar);
				holder.judul = (TextView) convertView.findViewById(R.id.judul_gambar);
				holder.penulis = (TextView) convertView.findViewById(R.id.masjid_gambar);
				holder.gambar = (ImageView) convertView.findViewById(R.id.gambar);

				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Item item = objects.get(position);

		// Every listener is set again on each bind, so a recycled view never keeps a listener that
		// points at an earlier row's item.
		switch (getItemViewType(position)) {
		case 0:
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			holder.judul.setTypeface(typeface);
			holder.penulis.setText(StaticVariable.getMosqueDate(context, item.getMosqueName(), item.getUpdatedAt()), TextView.BufferType.SPANNABLE);
			holder.tanggal_mulai.setVisibility(View.GONE);
			holder.tanggal_mulai.setText(StaticVariable.getDayDate(item.getUpdatedAt(), context));
			holder.isi.setText(Html.fromHtml(ReplaceString.replaceUl(item.getSummary())));
			// The image path is appended to the fixed dashboard host, and the background drawable
			// is the placeholder used while it loads.
			imageLoader.DisplayImage("https://dashboard.example/"+item.getImagePath(), holder.gambar, R.drawable.background_detail_artikel);
			
			// The detail model goes to TinyDB under "DetailArtikel" before the activity starts,
			// rather than travelling as an intent extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int get_id = item.getEntityId();
					String get_judul = item.getName();
					String get_masjid = item.getMosqueName();
					String get_tanggal = item.getUpdatedAt();
					String get_isi = item.getSummary();
					String get_gambar = item.getImagePath();
					int get_id_masjid = item.getMosqueId();
					String get_alamat = item.getMosqueAddress();
					
					// The detail id is the feed item's entity id, not the feed row id shown in
					// holder.id.
					com.valdedex.masjidku.model.articledetail.Items detail_artikel = new com.valdedex.masjidku.model.articledetail.Items();
					detail_artikel.setId(get_id);
					detail_artikel.setName(get_judul);
					detail_artikel.setAuthor("Penulis");
					detail_artikel.setDescription(get_isi);
					detail_artikel.setMosqueName(get_masjid);
					detail_artikel.setUpdatedAt(get_tanggal);
					detail_artikel.setMosqueId(get_id_masjid);
					detail_artikel.setMosqueAddress(get_alamat);
					detail_artikel.setImagePath(get_gambar);
					detail_artikel.setMosqueFollowed(true);
					tinyDB.putObject("DetailArtikel", detail_artikel);

					Intent i = new Intent((Activity) context, DetailArtikelActivity.class);
					context.startActivity(i);
				}
			});
			break;
		case 1:
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			holder.judul.setTypeface(typeface);
			holder.isi.setText(Html.fromHtml(ReplaceString.replaceUl(item.getSummary())));
			
			// The campaign end date is parsed out of the free-form extra string and captured for
			// the row-tap listener below.
			final String tgl_akhir = ReplaceString.splitEndDate(item.getExtra());
			holder.penulis.setText(StaticVariable.getMosque2Date(context, item.getMosqueName(), item.getCreatedAt(), tgl_akhir), TextView.BufferType.SPANNABLE);
			
			final String target_donasi = ReplaceString.splitTargetDonasi(item.getExtra());
			// Text containing "ull", such as a literal "null", shows Rp 0. Otherwise the value is
			// parsed as a double and grouped the German way, so 1500000 becomes "Rp 1.500.000".
			if (target_donasi.contains("ull")) {
				holder.target.setText("Rp 0");
			} else {
				holder.target.setText("Rp " + NumberFormat.getNumberInstance(Locale.GERMANY).format(Double.parseDouble(target_donasi)));
			}
			
			// Both branches set visibility because the row may be a recycled view whose button was
			// hidden for an earlier campaign.
			boolean isPast = FormatDate.compareDate(item.getExtra().substring(13, 31),true);
			if (isPast) {
				holder.button_donasi.setVisibility(View.GONE);
				holder.view.setVisibility(View.GONE);
			} else {
				holder.button_donasi.setVisibility(View.VISIBLE);
				holder.view.setVisibility(View.VISIBLE);
			}										

			// Tapping donate loads the campaign's donation data before the success screen opens.
			holder.button_donasi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id_donasi = item.getEntityId();
					String nama_masjid = item.getMosqueName();
					String judul_donasi = item.getName();
					
					dialog.setMessage("Loading...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);
					// Cancelling the dialog also cancels the donation request that may still be in
					// flight.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if (httpRequest != null) {
								httpRequest.cancelRequest();
							}
						}
					});
					dialog.show();

					// get_data reads get_ids when it builds the URL, and vaid later reads the
					// title and mosque name, so these must be set first.
					get_ids = id_donasi;
					get_nama_masjid = nama_masjid;
					get_judul = judul_donasi;

					if (Network.isConnectingToInternet(context)) {
						get_data();
						Log.d("is_long",is_long+"");
						// If onFinish has not run within 40000 ms, the request runnable dismisses
						// the dialog and cancels the calls.
						handler.postDelayed(request, 40000);
					} else {
						Toast.makeText(context, "Tidak ada koneksi internet!",Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}
			});
			
			// The campaign detail is stored under "DetailInfaq" with a donations total of 0.0 and
			// the target string parsed for this row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int get_id = item.getEntityId();
					String get_judul = item.getName();
					String get_masjid = item.getMosqueName();
					String get_tanggal = item.getCreatedAt();
					String get_tanggal_akhir = tgl_akhir;
					String get_isi = item.getSummary();
					String get_gambar = item.getImagePath();
					int get_id_masjid = item.getMosqueId();
					String get_alamat = item.getMosqueAddress();
					String get_target_donasi = target_donasi;

					com.valdedex.masjidku.model.campaigndetail.Items detail_campaign = new com.valdedex.masjidku.model.campaigndetail.Items();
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
					tinyDB.putObject("DetailInfaq", detail_campaign);

					Intent i = new Intent(context, DetailInfaqActivity.class);
					context.startActivity(i);
				}
			});
			break;
		case 2:
			holder.id.setText(item.getId()+"");
			holder.judul.setText(item.getName());
			holder.judul.setTypeface(typeface);
			holder.penulis.setText(item.getMosqueName());
			holder.isi.setText(Html.fromHtml(ReplaceString.replaceUl(item.getSummary())));
			
			// Looked up on every bind instead of through the holder, so the shared fields always
			// refer to this row's buttons at that moment.
			button_daftar = (LinearLayout) convertView.findViewById(R.id.button_daftar);
			button_terdaftar = (LinearLayout) convertView.findViewById(R.id.button_terdaftar);

			// Codes 0 to 3 become display labels; any other value is kept as it is and counts as
			// repeating, since only "-" hides the repeat views.
			repeat = ReplaceString.splitRepeat(item.getExtra());
			if (repeat.equals("0")) {
				repeat = "-";
			} else if (repeat.equals("1")) {
				repeat = "Setiap Hari";
			} else if (repeat.equals("2")) {
				repeat = "Setiap Minggu";
			} else if (repeat.equals("3")) {
				repeat = "Setiap Bulan";
			}

			tanggal = ReplaceString.splitTanggal(item.getExtra());
			jam = ReplaceString.splitJam(item.getExtra());
			menit = ReplaceString.splitMenit(item.getExtra());
			// The fields above hold the last row bound; a tap puts this row's values back first.
			final String rowRepeat = repeat, rowTanggal = tanggal, rowJam = jam, rowMenit = menit;

			holder.tanggal.setTypeface(typeface);
			// The date is read by position as yyyy-MM-dd: characters 8 and 9 give the day, and
			// FormatDate.getBulan turns the same string into the month label.
			holder.tanggal.setText(tanggal.substring(8, 10));
			holder.bulan.setText(FormatDate.getBulan(tanggal));
			holder.jam.setText(jam+":"+menit);
			holder.perulangan.setText(repeat);
			if (repeat.equals("-")) {
				Log.d("isEqual", repeat);
				holder.ulang_jam.setVisibility(View.GONE);
				holder.perulangan.setVisibility(View.GONE);
			} else {
				holder.ulang_jam.setVisibility(View.VISIBLE);
				holder.perulangan.setVisibility(View.VISIBLE);
			}

			// The date is compared at its last second, so an activity counts as past only after
			// its whole day has gone. Buttons are hidden only for past activities that do not
			// repeat.
			boolean is_past = FormatDate.compareDate(tanggal+" 23:59:59", false);
			if (is_past && repeat.equals("-")) {
				button_daftar.setVisibility(View.GONE);
				button_terdaftar.setVisibility(View.GONE);
				holder.pasang_alarm.setVisibility(View.GONE);
			} else {
				holder.pasang_alarm.setVisibility(View.VISIBLE);
				// The item's selected flag, which follow() flips, decides whether the register or
				// the registered button shows.
				if (item.getSelected()) {
					button_daftar.setVisibility(View.GONE);
					button_terdaftar.setVisibility(View.VISIBLE);
				} else {
					button_daftar.setVisibility(View.VISIBLE);
					button_terdaftar.setVisibility(View.GONE);
				}
			}

			// Final copies let the listeners below use this row's id and title whatever row is
			// bound afterwards.
			final int id = item.getEntityId();
			final String judul = item.getName();

			// When offline, only a toast is shown and the dialog is never opened.
			button_daftar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Network.isConnectingToInternet(context)) {
						dialog.setMessage("Loading...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								if (httpRequest2 != null) {
									httpRequest2.cancelRequest();
								}
							}
						});
						dialog.show();
						
						get_ids = id;
						get_judul = judul;
						// follow() uses this position to mark the row as followed or unfollowed
						// once the server answers.
						get_position = position;
						
						post_activity();
						Log.d("is_long",is_long+"");
						handler.postDelayed(request, 40000);
					} else {
						Toast.makeText(context, "Tidak ada koneksi internet",Toast.LENGTH_LONG).show();
					}
				}
			});

			button_terdaftar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Network.isConnectingToInternet(context)) {
						dialog.setMessage("Loading...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								if (httpRequest2 != null) {
									httpRequest2.cancelRequest();
								}
							}
						});
						dialog.show();
						
						get_ids = id;
						get_judul = judul;
						get_position = position;
						
						delete_activity();
						Log.d("is_long",is_long+"");
						handler.postDelayed(request, 40000);
					} else {
						Toast.makeText(context, "Tidak ada koneksi internet",Toast.LENGTH_LONG).show();
					}
				}
			});

			// Alarm ids put a leading "1" in front of the entity id, so activity 42 becomes "142".
			// The TinyDB flag decides between keeping an existing alarm and opening the picker.
			holder.pasang_alarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String nama_masjid = item.getMosqueName();
					repeat = rowRepeat; tanggal = rowTanggal; jam = rowJam; menit = rowMenit;
					String id_kegiatan = 1+""+id;
					get_judul = judul;
					get_id_kegiatan = id_kegiatan;
					get_nama_masjid = nama_masjid;
					
					alarmHelper.checkAlarm(id_kegiatan);
					if (tinyDB.getBoolean("alarm_kegiatan"+id_kegiatan)) {
						Toast.makeText(context, "Alarm kegiatan "+judul+" sudah terpasang",Toast.LENGTH_SHORT).show();
						// Once the alarm flag is set, a tap only shows that the alarm exists and
						// schedules the alarm again through setNewAlarm.
						alarmHelper.setNewAlarm(repeat, id_kegiatan);
					} else {
						alarmHelper.deleteAlarm(id_kegiatan);
						// The picker starts at the row's own hour and minute, so jam and menit
						// must be numeric strings. The chosen time comes back through onTimeSet on
						// this adapter.
						TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(HomeNewAdapter.this,Integer.parseInt(jam), Integer.parseInt(menit), true, false);
						timePickerDialog.setVibrate(false);
						timePickerDialog.setCloseOnSingleTapMinute(false);
						timePickerDialog.show(fragmentManager, "timepicker");
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String get_masjid = item.getMosqueName();
					String get_tanggal = item.getUpdatedAt();
					String get_isi = item.getSummary();
					String get_gambar = item.getImagePath();
					int get_id_masjid = item.getMosqueId();
					String get_alamat = item.getMosqueAddress();
					repeat = rowRepeat; tanggal = rowTanggal; jam = rowJam; menit = rowMenit;
					// The detail stores the raw repeat code from extra, not the display label
					// shown in the row.
					String get_perulangan = ReplaceString.splitRepeat(item.getExtra());

					com.valdedex.masjidku.model.activity.Item detail_activity = new com.valdedex.masjidku.model.activity.Item();
					detail_activity.setId(id);
					detail_activity.setName(judul);
					detail_activity.setDescription(get_isi);
					detail_activity.setMosqueName(get_masjid);
					detail_activity.setUpdatedAt(get_tanggal);
					detail_activity.setDateSchedule(tanggal);
					detail_activity.setMosqueId(get_id_masjid);
					detail_activity.setMosqueAddress(get_alamat);
					detail_activity.setImagePath(get_gambar);
					detail_activity.setRepeat(get_perulangan);
					detail_activity.setTime(jam+":"+menit);
					tinyDB.putObject("DetailKegiatan", detail_activity);

					Intent i = new Intent((Activity) context, DetailKegiatanActivity.class);
					context.startActivity(i);
				}
			});
			break;
		case 3:
			holder.id.setText(item.getId()+"");
			holder.judul.setTypeface(typeface);
			holder.judul.setText(item.getName());
			holder.penulis.setText(item.getMosqueName()+" - "+ StaticVariable.getDayDate(item.getUpdatedAt(), context));
			imageLoader.DisplayImage("https://dashboard.example/"+item.getImagePath(), holder.gambar, R.drawable.background_detail_artikel);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int get_id = item.getEntityId();
					String get_judul = item.getName();
					String get_isi = item.getSummary();

					com.valdedex.masjidku.model.gallery.Data data = new com.valdedex.masjidku.model.gallery.Data();
					data.setId(get_id);
					data.setName(get_judul);
					data.setDescription(get_isi);
					// Gallery rows store only the id, name and summary, under the "galleries" key.
					tinyDB.putObject("galleries", data);

					Intent intent = new Intent(context,DetailGambarActivity.class);
					context.startActivity(intent);
				}
			});
			break;
		}

		return convertView;
	}
	
	/**
	 * Clears the image loader's cache; the items and views are left alone.
	 */
	public void releaseMemory() {
		imageLoader.clearCache();
	}

	/**
	 * Donation lookup: a GET on the campaign's donations URL, sent with the header string saved in
	 * TinyDB.
	 */
	public void get_data() {
		type = 1;
		is_long = false;
		String url = "https://dashboard.example/v1/campaigns/" + get_ids + "/donations";
		// If the response comes back null, onFinish shows this message.
		string = "Tidak dapat memuat rekening!";
		httpRequest = new HttpRequest<Donations>(url, RequesMode.Get, this,
				new Donations());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.execute(context);
	}

	/**
	 * Follow request: a POST to the activity's followers URL, with type 2 sending the result to
	 * the follow branch.
	 */
	public void post_activity() {
		type = 2;
		is_long = false;
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		String url = "https://dashboard.example/v1/activities/" + get_ids + "/followers";
		string = "Tidak dapat mendaftar kegiatan!";
		httpRequest2 = new HttpRequest<FollowActivity>(url, RequesMode.Post,this, new FollowActivity());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.setAdditionalT(new FollowActivityFalse());
		httpRequest2.execute(context);
	}

	/**
	 * Unfollow request: a DELETE on the same followers URL as post_activity, with type 3 sending
	 * the result to the removal branch.
	 */
	public void delete_activity() {
		type = 3;
		is_long = false;
		if (httpRequest2 != null) {
			httpRequest2.cancelRequest();
		}

		String url = "https://dashboard.example/v1/activities/" + get_ids + "/followers";
		string = "Tidak dapat menghapus kegiatan!";
		httpRequest2 = new HttpRequest<FollowActivity>(url, RequesMode.Delete,this, new FollowActivity());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.setAdditionalT(new FollowActivityFalse());
		httpRequest2.execute(context);
	}
	
	@Override
	public void onFinish(Object object) {
		is_long = true;
		handler.removeCallbacks(request);
		dialog.dismiss();
		if (object == null) {
			StaticVariable.showToast((Activity) context, string);
		} else {
			if (type == 1) {
				vaid(object);
			} else if (type == 2 || type == 3) {
				follow(object);
			}
		}
	}
	
	/**
	 * On success, opens the payment result screen with the returned vaid, title and mosque name,
	 * and caches the vaid under "vaid" plus the campaign id.
	 */
	private void vaid(Object object) {
		Donations donations = (Donations) object;
		if (donations.getSuccess()) {
			Intent i = new Intent(context, SuksesDonasiArtajasaActivity.class);
			i.putExtra("rekening_masjid", donations.getData().getVaid());
			i.putExtra("judul", get_judul);
			i.putExtra("nama_masjid", get_nama_masjid);
			tinyDB.putString("vaid" + get_ids, donations.getData().getVaid());
			context.startActivity(i);
		} else {
			StaticVariable.showToast((Activity) context,donations.getMessage());
			// An "Invalid Token" reply removes the stored login and opens the login screen with
			// the task cleared, so the user cannot go back to this list.
			if (donations.getMessage().equals("Invalid Token")) {
				tinyDB.remove("login");
				Intent i = new Intent(context, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(i);
			}
		}
	}

	/**
	 * On success, the row's selected flag is flipped and the list redrawn, and the activity id is
	 * added to or removed from the "favorit_kegiatan" int list. Failures follow the same token
	 * handling as vaid.
	 */
	private void follow(Object object) {
		FollowActivity followActivity = (FollowActivity) object;
		
		if (followActivity.getSuccess()) {
			if (type == 2) {
				getItem(get_position).setSelected(true);
				notifyDataSetChanged();
				
				button_daftar.setVisibility(View.GONE);
				button_terdaftar.setVisibility(View.VISIBLE);
				
				tinyDB.addListInt("favorit_kegiatan", get_ids, context);
				Log.d("kegiatan follow",tinyDB.getListInt("favorit_kegiatan", context).toString());
				StaticVariable.showToast((Activity) context,"Berhasil mendaftar kegiatan "+ get_judul);
			} else if (type == 3) {
				getItem(get_position).setSelected(false);
				notifyDataSetChanged();
				
				button_daftar.setVisibility(View.VISIBLE);
				button_terdaftar.setVisibility(View.GONE);
				
				tinyDB.removeListInt("favorit_kegiatan", get_ids, context);
				Log.d("kegiatan follow",tinyDB.getListInt("favorit_kegiatan", context).toString());
				StaticVariable.showToast((Activity) context,"Berhasil menghapus kegiatan "+ get_judul);
			}
		} else {
			StaticVariable.showToast((Activity) context, followActivity.getMessage());
			if (followActivity.getMessage().equals("Invalid Token")) {
				tinyDB.remove("login");
				Intent i = new Intent(context, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(i);
			}
		}
	}
	
	/**
	 * Watchdog posted by every request button. If no response came in time, it shows a
	 * slow-connection toast, dismisses the dialog and cancels both requests, whichever one is
	 * pending.
	 */
	private Runnable request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler",is_long+"");
			if(!is_long){
				StaticVariable.showToast((Activity)context, "Koneksi internet lambat!");
				dialog.dismiss();
				if (handler!=null) {
					handler.removeCallbacks(request);
				}
				if (httpRequest!=null) {
					httpRequest.cancelRequest();
				}
				if (httpRequest2!=null) {
					httpRequest2.cancelRequest();
				}
			}
		}
	};
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		String waktu = jam+":"+menit;
		
		// The date string is split by position as year, month and day, so it must be in yyyy-MM-dd
		// form.
		int tahun = Integer.parseInt(tanggal.substring(0, 4));
		int bulan = Integer.parseInt(tanggal.substring(5, 7));
		int hari = Integer.parseInt(tanggal.substring(8, 10));

		alarmHelper.setCalendar(tahun,bulan,hari,hourOfDay,minute,Integer.parseInt(jam));
		alarmHelper.setAlarmModel(repeat,get_id_kegiatan,get_judul,get_nama_masjid,waktu);
		alarmHelper.setAlarmKegiatan(repeat, get_id_kegiatan);

		Log.d("alarm kegiatan",get_id_kegiatan+" - " +get_judul+" - "+get_nama_masjid+" - "+waktu);
		Log.d("calendar", alarmHelper.getCalendar().toString());
		Log.d("jam menit", hourOfDay+":"+minute);
		tinyDB.putString("id_kegiatan" + get_id_kegiatan, get_id_kegiatan);
		tinyDB.addList("list_kegiatan",get_id_kegiatan);
		// Setting this flag sends the next alarm tap for this activity into the already-set branch
		// instead of opening the picker again.
		tinyDB.putBoolean("alarm_kegiatan" + get_id_kegiatan, true);
		Log.d("id Kegiatan", tinyDB.getString("id_kegiatan" + get_id_kegiatan));
		Log.d("judul kegiatan",get_judul + " " + get_nama_masjid);

		Toast.makeText(context, "Berhasil memasang alarm kegiatan " + get_judul,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Holds the views for all four layouts in one class; each layout fills only its own subset,
	 * and the fields it does not use stay null.
	 */
	static class ViewHolder {
		TextView id, judul, penulis, tanggal_mulai, tanggal_akhir, isi, target, jam, perulangan, ulang_jam, tanggal, bulan;
		ImageView gambar;
		LinearLayout button_donasi, pasang_alarm;
		View view;
	}
}
