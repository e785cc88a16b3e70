/*
 * Shows activity entries in the home list and handles what can be done from each row: following or
 * unfollowing on the server, setting a local alarm, and opening the detail screen. getView binds a
 * row and attaches click handlers. Those handlers copy the row's data into shared fields, and the
 * later callbacks onFinish and onTimeSet read those fields back. A single instance serves every
 * row, so only one follow request and one alarm setup can be in progress at a time. The context
 * must be an Activity because several paths cast it to one.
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
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.DetailKegiatanActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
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

import java.util.ArrayList;

public class KegiatanListItem implements MenuItemInterface, RequestListener,
		TimePickerDialog.OnTimeSetListener {
	/**
	 * Posts the timeout runnable on the thread that created this object, which is expected to be
	 * the UI thread.
	 */
	Handler handler;
	/**
	 * The get_* and alarm_* fields hold the data of the last tapped row, so the callbacks know
	 * which row to update and which alarm to build.
	 */
	String errorMessage, get_judul, get_id_kegiatan, get_nama_masjid, jam,
			menit, tanggal, repeat, alarm_tanggal, alarm_jam, alarm_menit,
			alarm_repeat;
	ArrayList<Item> items;
	Context context;
	int get_position, get_ids;
	LinearLayout button_daftar, button_terdaftar;
	HttpRequest<FollowActivity> httpRequest;
	TinyDB tinyDB;
	ProgressDialog dialog;
	AlarmHelper alarmHelper;
	Typeface typeface;
	FragmentManager fragmentManager;
	/**
	 * Set to false when a request starts and to true in onFinish, so a timeout that fires after a
	 * reply does nothing.
	 */
	boolean is_long = false;

	// Cancels the pending request when no response has arrived in time
	private Runnable request = new Runnable() {
		@Override
		public void run() {
			Log.d("is_long handler", "" + is_long);
			if (!is_long) {
				StaticVariable.showToast((Activity) context,
						"Koneksi internet lambat!");
				dialog.dismiss();
				if (handler != null) {
					handler.removeCallbacks(request);
				}
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
	};

	public KegiatanListItem(Context context, ArrayList<Item> items,
			FragmentManager fragmentManager) {
		this.context = context;
		this.items = items;
		this.fragmentManager = fragmentManager;
		handler = new Handler();
		tinyDB = new TinyDB(context);
		dialog = new ProgressDialog(context);
		alarmHelper = new AlarmHelper(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Oswald-Medium.ttf");
	}

	@Override
	public int getViewType() {
		return BerandaAdapter.RowType.ACTIVITIES.ordinal();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(LayoutInflater inflater, View convertView, final int position) {
		// A recycled convertView is reused as is, so every view state below is set explicitly for
		// each row rather than left at its layout default.
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_kegiatan_baru, null);
		} else {
			view = convertView;
		}
		TextView id = (TextView) view.findViewById(R.id.id_kegiatan_home);
		TextView judul = (TextView) view.findViewById(R.id.nama_kegiatan_home);
		TextView penulis = (TextView) view
				.findViewById(R.id.penulis_kegiatan_home);
		TextView isi = (TextView) view
				.findViewById(R.id.keterangan_kegiatan_home);
		TextView text_jam = (TextView) view
				.findViewById(R.id.tanggal_kegiatan_home);
		TextView perulangan = (TextView) view.findViewById(R.id.perulangan_home);
		TextView ulang_jam = (TextView) view.findViewById(R.id.ulang_jam);
		LinearLayout pasang_alarm = (LinearLayout) view
				.findViewById(R.id.button_alarm);
		TextView text_tanggal = (TextView) view.findViewById(R.id.tanggal);
		TextView bulan = (TextView) view.findViewById(R.id.bulan);

		final Item item = items.get(position);
		// Only items in the "activities" domain are bound; any other item returns its view without
		// text or listeners being set.
		if (item.getDomain().equals("activities")) {
			id.setText("" + item.getId());
			judul.setText(item.getName());
			judul.setTypeface(typeface);
			penulis.setText(item.getMosqueName());
			isi.setText(Html.fromHtml(ReplaceString.replaceUl(item
					.getSummary())));

			button_daftar = (LinearLayout) view
					.findViewById(R.id.button_daftar);
			button_terdaftar = (LinearLayout) view
					.findViewById(R.id.button_terdaftar);
			// Maps the repeat code from the extra field to a label: "1" becomes daily, "2" weekly,
			// "3" monthly, and "0" becomes "-". Any other value is shown unchanged.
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
			// Per-row copies are needed because repeat, tanggal, jam and menit are fields that are
			// overwritten each time another row is bound.
			final String row_repeat = repeat, row_tanggal = tanggal, row_jam = jam,
					row_menit = menit;
			// Characters 8–9 of the date are taken as the day, so the date must be at least ten
			// characters long.
			text_tanggal.setText(tanggal.substring(8, 10));
			bulan.setText(FormatDate.getBulan(tanggal));
			text_jam.setText(jam + ":" + menit);
			perulangan.setText(repeat);

			// A non-repeating entry hides both the repeat label and its repeat-time view.
			if (repeat.equals("-")) {
				Log.d("isEqual", repeat);
				ulang_jam.setVisibility(View.GONE);
				perulangan.setVisibility(View.GONE);
			} else {
				ulang_jam.setVisibility(View.VISIBLE);
				perulangan.setVisibility(View.VISIBLE);
			}

			// The last second of the scheduled day is appended, so the whole day is compared and
			// not just its start.
			boolean is_past = FormatDate.compareDate(tanggal + " 23:59:59",
					false);

			// A past entry that does not repeat cannot be followed or given an alarm, so all three
			// buttons are hidden.
			if (is_past && repeat.equals("-")) {
				button_daftar.setVisibility(View.GONE);
				button_terdaftar.setVisibility(View.GONE);
				pasang_alarm.setVisibility(View.GONE);
			} else {
				pasang_alarm.setVisibility(View.VISIBLE);
				if (item.getSelected()) {
					button_daftar.setVisibility(View.GONE);
					button_terdaftar.setVisibility(View.VISIBLE);
				} else {
					button_daftar.setVisibility(View.VISIBLE);
					button_terdaftar.setVisibility(View.GONE);
				}
			}
			final int get_id = item.getEntityId();
			final String get_judul_kegiatan = item.getName();
			// button_daftar and button_terdaftar are reassigned whenever any row is bound, so
			// these finals keep this row's buttons for its click handlers.
			final LinearLayout row_daftar = button_daftar, row_terdaftar = button_terdaftar;

			button_daftar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Network.isConnectingToInternet(context)) {
						dialog.setMessage("Loading...");
						dialog.setIndeterminate(false);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (httpRequest != null) {
									httpRequest.cancelRequest();
								}
							}
						});
						dialog.show();

						// The tapped row's id, title, position and buttons are restored into the
						// shared fields before the request, because onFinish reads them to update
						// the correct row.
						get_ids = get_id;
						get_judul = get_judul_kegiatan;
						get_position = position;
						button_daftar = row_daftar;
						button_terdaftar = row_terdaftar;
						post_activity();
						Log.d("is_long", "" + is_long);
						// The 40-second timeout is removed in onFinish when the reply arrives.
						handler.postDelayed(request, 40000L);
					} else {
						Toast.makeText(context,
								"Tidak ada koneksi internet", Toast.LENGTH_LONG)
								.show();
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
							public void onCancel(DialogInterface dialog) {
								if (httpRequest != null) {
									httpRequest.cancelRequest();
								}
							}
						});
						dialog.show();

						get_ids = get_id;
						get_judul = get_judul_kegiatan;
						get_position = position;
						button_daftar = row_daftar;
						button_terdaftar = row_terdaftar;
						delete_activity();
						Log.d("is_long", "" + is_long);
						// Same timeout as for following; onFinish removes it when the reply
						// arrives.
						handler.postDelayed(request, 40000L);
					} else {
						Toast.makeText(context,
								"Tidak ada koneksi internet", Toast.LENGTH_LONG)
								.show();
					}

				}
			});

			pasang_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String nama_masjid = item.getMosqueName();
					// The alarm id is the entity id prefixed with "1", for example 42 becomes
					// "142". This key is used in both AlarmHelper and TinyDB.
					final String id_kegiatan = "1" + get_id;
					get_judul = get_judul_kegiatan;
					get_id_kegiatan = id_kegiatan;
					get_nama_masjid = nama_masjid;
					alarm_tanggal = row_tanggal;
					alarm_jam = row_jam;
					alarm_menit = row_menit;
					alarm_repeat = row_repeat;

					alarmHelper.checkAlarm(id_kegiatan);

					// The TinyDB flag is set by onTimeSet. If it is set, the existing alarm is
					// re-armed with the row's repeat. If not, any old alarm is removed and the
					// picker opens at the scheduled time.
					if (tinyDB.getBoolean("alarm_kegiatan" + id_kegiatan)) {
						Toast.makeText(context,
								"Alarm kegiatan " + get_judul_kegiatan
										+ " sudah terpasang", Toast.LENGTH_SHORT)
								.show();
						alarmHelper.setNewAlarm(row_repeat, id_kegiatan);
					} else {
						alarmHelper.deleteAlarm(id_kegiatan);
						// parseInt throws NumberFormatException if the hour or minute from the
						// extra field is not numeric.
						TimePickerDialog timePickerDialog = TimePickerDialog
								.newInstance(KegiatanListItem.this,
										Integer.parseInt(row_jam),
										Integer.parseInt(row_menit), true, false);
						timePickerDialog.setVibrate(false);
						timePickerDialog.setCloseOnSingleTapMinute(false);
						timePickerDialog.show(fragmentManager, "timepicker");
					}
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String get_masjid = item.getMosqueName();
					final String get_tanggal = item.getUpdatedAt();
					final String get_isi = item.getSummary();
					final String get_gambar = item.getImagePath();
					final int get_id_masjid = item.getMosqueId();
					final String get_alamat = item.getMosqueAddress();
					final String get_perulangan = ReplaceString
							.splitRepeat(item.getExtra());

					// The detail model is built from this list item and saved in TinyDB under
					// "DetailKegiatan" before the detail screen is started.
					com.valdedex.masjidku.model.activity.Item detail_activity = new com.valdedex.masjidku.model.activity.Item();
					detail_activity.setId(get_id);
					detail_activity.setName(get_judul_kegiatan);
					detail_activity.setDescription(get_isi);
					detail_activity.setMosqueName(get_masjid);
					detail_activity.setUpdatedAt(get_tanggal);
					detail_activity.setDateSchedule(row_tanggal);
					detail_activity.setMosqueId(get_id_masjid);
					detail_activity.setMosqueAddress(get_alamat);
					detail_activity.setImagePath(get_gambar);
					detail_activity.setRepeat(get_perulangan);
					detail_activity.setTime(row_jam + ":" + row_menit);
					tinyDB.putObject("DetailKegiatan", detail_activity);

					Intent i = new Intent((Activity) context,
							DetailKegiatanActivity.class);
					context.startActivity(i);
				}
			});
		}
		return view;
	}

	@Override
	public ArrayList<Item> getItem() {
		return items;
	}

	/**
	 * Sends a POST to this activity's followers endpoint using the stored auth header. Any earlier
	 * request is cancelled first, so only the newest reply reaches onFinish.
	 */
	public void post_activity() {
		is_long = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		// The error text is set here so a failed follow shows a message that matches the action.
		errorMessage = "Tidak dapat mendaftar kegiatan!";
		httpRequest = new HttpRequest<FollowActivity>(
				"https://dashboard.mosque-app.example/v1/activities/" + get_ids + "/followers",
				RequesMode.Post, this, new FollowActivity());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.setAdditionalT(new FollowActivityFalse());
		httpRequest.execute(context);
	}

	/**
	 * Same endpoint and setup as post_activity, but it sends a DELETE to unfollow, with its own
	 * error text.
	 */
	public void delete_activity() {
		is_long = false;
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		errorMessage = "Tidak dapat menghapus kegiatan!";
		httpRequest = new HttpRequest<FollowActivity>(
				"https://dashboard.mosque-app.example/v1/activities/" + get_ids + "/followers",
				RequesMode.Delete, this, new FollowActivity());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.setAdditionalT(new FollowActivityFalse());
		httpRequest.execute(context);
	}

	@Override
	public void onFinish(Object object) {
		// Marks the reply as received and clears the pending timeout so the slow-connection toast
		// does not appear.
		is_long = true;
		handler.removeCallbacks(request);
		dialog.dismiss();
		// A null result means the request failed. A success flips the tapped row between followed
		// and not, and swaps its buttons.
		if (object == null) {
			StaticVariable.showToast((Activity) context, errorMessage);
		} else if (((FollowActivity) object).getSuccess()) {
			Item item = items.get(get_position);
			item.setSelected(!item.getSelected());
			button_daftar.setVisibility(item.getSelected() ? View.GONE : View.VISIBLE);
			button_terdaftar.setVisibility(item.getSelected() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// waktu and the last setCalendar argument use the row's scheduled hour, while the picked
		// hour and minute are passed separately.
		final String waktu = alarm_jam + ":" + alarm_menit;
		// The scheduled date is read by position: characters 0–3 as the year, 5–6 as the month and
		// 8–9 as the day, as in a dash-separated year-month-day string.
		final int tahun = Integer.parseInt(alarm_tanggal.substring(0, 4));
		final int bulan = Integer.parseInt(alarm_tanggal.substring(5, 7));
		final int hari = Integer.parseInt(alarm_tanggal.substring(8, 10));
		alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute,
				Integer.parseInt(alarm_jam));
		alarmHelper.setAlarmModel(alarm_repeat, get_id_kegiatan, get_judul,
				get_nama_masjid, waktu);
		alarmHelper.setAlarmKegiatan(alarm_repeat, get_id_kegiatan);

		Log.d("alarm kegiatan", get_id_kegiatan + " - " + get_judul + " - "
				+ get_nama_masjid + " - " + waktu);
		Log.d("calendar", alarmHelper.getCalendar().toString());
		Log.d("jam menit", hourOfDay + ":" + minute);

		// Records the alarm id under three keys. The boolean makes the next tap on this row's
		// alarm button take the already-set branch.
		tinyDB.putString("id_kegiatan" + get_id_kegiatan, get_id_kegiatan);
		tinyDB.addList("list_kegiatan", get_id_kegiatan);
		tinyDB.putBoolean("alarm_kegiatan" + get_id_kegiatan, true);

		Log.d("id Kegiatan", tinyDB.getString("id_kegiatan" + get_id_kegiatan));
		Log.d("judul kegiatan", get_judul + " " + get_nama_masjid);
		Toast.makeText(context, "Berhasil memasang alarm kegiatan " + get_judul,
				Toast.LENGTH_SHORT).show();
	}

}
