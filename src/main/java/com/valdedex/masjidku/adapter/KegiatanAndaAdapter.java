/*
 * Shows the user's followed activities in a list and lets each row follow or unfollow the activity
 * and set a reminder alarm. getView binds one Item per row and attaches click listeners. Those
 * listeners copy the clicked row's values into shared fields, because the later callbacks have no
 * other way to know the row. The follow and unfollow buttons call post_activity or delete_activity
 * with this adapter as the request listener, and onFinish applies the result to the row at
 * selected. A delayed Runnable cancels the request after 40 seconds unless onFinish has already
 * set is_long. The alarm button stores the date parts and opens a time picker, and onTimeSet
 * builds the alarm from them.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivity;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivityFalse;
import com.valdedex.masjidku.model.youractivity.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.FormatDate;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.valdedex.masjidku.timepicker.RadialPickerLayout;
import com.valdedex.masjidku.timepicker.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The adapter is also the network listener and the time-picker listener, so each pending action
 * depends on the fields below, which the most recent click overwrites.
 */
public class KegiatanAndaAdapter extends ArrayAdapter<Item> implements RequestListener,
		com.valdedex.masjidku.timepicker.TimePickerDialog.OnTimeSetListener {

	private Context context;
	private FragmentManager fragmentManager;
	private int resource;
	private ArrayList<Item> objects;
	Item item;
	LinearLayout button_daftar;
	LinearLayout button_terdaftar;
	/**
	 * When true, a successful unfollow also removes the item from this adapter's list, not just
	 * its registered state.
	 */
	private boolean isRemove = false;
	FollowActivity followActivity;
	UnfollowActivity unfollowActivity;
	HttpRequest<FollowActivity> httpRequest;
	HttpRequest<UnfollowActivity> httpRequest2;
	TinyDB tinyDB;
	ProgressDialog pDialog;
	String get_id;
	String judul_kegiatan;
	/**
	 * Position of the row whose follow or unfollow button was clicked last; onFinish looks up the
	 * item through getItem(selected).
	 */
	int selected = -1;
	/**
	 * Cleared when a request starts and set by onFinish; the delayed http_request Runnable only
	 * cancels and warns while it is still false.
	 */
	boolean is_long = false;
	Handler http_handler;
	AlarmHelper alarmHelper;
	TimePickerDialog timePickerDialog;
	SimpleDateFormat sdf;
	/**
	 * tahun, bulan, hari, jam and menit hold the scheduled date and time parsed on the alarm
	 * click; onTimeSet reads them after the picker closes.
	 */
	int tahun;
	int bulan;
	int hari;
	int jam;
	int menit;
	String waktu;
	String masjid;
	String kegiatan_id;
	String bulanan_id;
	int ulangan;
	/**
	 * Set true by post_activity and false by delete_activity; onFinish uses it to choose the
	 * follow or unfollow branch.
	 */
	boolean is_unfollow = false;
	Typeface typeface;

	public KegiatanAndaAdapter(Context context,
			FragmentManager fragmentManager, int resource,
			ArrayList<Item> objects, boolean isRemove) {
		super(context, resource, objects);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.resource = resource;
		this.objects = objects;
		this.isRemove = isRemove;
		tinyDB = new TinyDB(context);
		http_handler = new Handler();
		alarmHelper = new AlarmHelper(context);
		// Used to parse the schedule date with " 23:59:59" appended, which gives the end of that
		// day.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		// A new row is inflated only when no recycled view is offered; its views are looked up
		// once, stored in the tag, and reused on later calls.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource, parent, false);

			holder = new RecordHolder();
			holder.id = (TextView) row.findViewById(R.id.id_kegiatan_home);
			holder.nama = (TextView) row.findViewById(R.id.nama_kegiatan_home);
			holder.masjid = (TextView) row.findViewById(R.id.penulis_kegiatan_home);
			holder.keterangan = (TextView) row.findViewById(R.id.keterangan_kegiatan_home);
			holder.jam = (TextView) row.findViewById(R.id.tanggal_kegiatan_home);
			holder.perulangan = (TextView) row.findViewById(R.id.perulangan_home);
			holder.ulang_jam = (TextView) row.findViewById(R.id.ulang_jam);
			holder.pasang_alarm = (LinearLayout) row.findViewById(R.id.button_alarm);

			holder.tanggal = (TextView) row.findViewById(R.id.tanggal);
			holder.bulan = (TextView) row.findViewById(R.id.bulan);

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		holder.nama.setTypeface(typeface);

		holder.tanggal.setTypeface(typeface);

		item = objects.get(position);
		holder.id.setText(Integer.toString(item.getId()));
		holder.nama.setText(item.getName());
		holder.masjid.setText(item.getMosqueName());
		// Strips list tags before HTML rendering so the items appear inline:
		// "<ul><li>A</li><li>B</li></ul>" becomes " A B ".
		String summary = item.getSummary().replaceAll("<ul>", "");
		summary = summary.replaceAll("<li>", " ");
		summary = summary.replaceAll("</li>", "");
		summary = summary.replaceAll("</ul>", " ");
		holder.keterangan.setText(Html.fromHtml(summary));

		final String perulangan = item.getRepeat();
		String repeat = "";
		// Repeat codes "0" to "3" map to labels; any other code leaves repeat empty, and because
		// "" is not "-" the repeat views stay visible with no text.
		if (perulangan.equals("0")) {
			repeat = "-";
		} else if (perulangan.equals("1")) {
			repeat = "Setiap Hari";
		} else if (perulangan.equals("2")) {
			repeat = "Setiap Minggu";
		} else if (perulangan.equals("3")) {
			repeat = "Setiap Bulan";
		}

		if (repeat.equals("-")) {
			holder.ulang_jam.setVisibility(View.GONE);
			holder.perulangan.setVisibility(View.GONE);
		} else {
			holder.ulang_jam.setVisibility(View.VISIBLE);
			holder.perulangan.setVisibility(View.VISIBLE);
		}

		// Takes characters 8–9 of a yyyy-MM-dd value, which is the day; a shorter string throws
		// StringIndexOutOfBoundsException.
		holder.tanggal.setText(item.getDateSchedule().substring(8, 10));
		holder.bulan.setText(FormatDate.getBulan(item.getDateSchedule()));
		// The first five characters of an HH:mm:ss time give HH:mm.
		holder.jam.setText(item.getTime().substring(0, 5));
		holder.perulangan.setText(repeat);

		final String id = Integer.toString(item.getId());
		// Alarm keys are the item id with a prefix: id 42 gives "142" for the activity alarm and
		// "342" for the monthly one.
		final String id_kegiatan = "1" + id;
		final String id_bulanan = "3" + id;
		final String nama = item.getMosqueName();
		final String judul = item.getName();
		final String tgl = item.getDate();
		final String jams = item.getTime();
		final String tgl_jam = jams.substring(0, 5);

		button_daftar = (LinearLayout) row.findViewById(R.id.button_daftar);
		button_terdaftar = (LinearLayout) row
				.findViewById(R.id.button_terdaftar);

		// If parsing fails, calendar keeps the time it was created with, which is not later than
		// now.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(item.getDate().substring(0, 10)
					+ " 23:59:59"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar now = Calendar.getInstance();
		// Only a non-repeating item whose day has fully passed hides every action; repeating items
		// always keep their buttons.
		if (calendar.getTimeInMillis() < now.getTimeInMillis()
				&& item.getRepeat().equals("0")) {
			button_daftar.setVisibility(View.GONE);
			button_terdaftar.setVisibility(View.GONE);
			holder.pasang_alarm.setVisibility(View.GONE);
		} else {
			holder.pasang_alarm.setVisibility(View.VISIBLE);

			if (item.getSelected()) {
				button_daftar.setVisibility(View.GONE);
				button_terdaftar.setVisibility(View.VISIBLE);
			} else {
				button_daftar.setVisibility(View.VISIBLE);
				button_terdaftar.setVisibility(View.GONE);
			}
		}

		button_daftar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Network.isConnectingToInternet(context)) {
					pDialog = new ProgressDialog(context);
					pDialog.setMessage("Loading...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);

					pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest != null) {
								httpRequest.cancelRequest();
							}
						}
					});

					pDialog.show();

					// The callbacks run later and have no row context, so the clicked row's id,
					// title and position are copied into shared fields first.
					get_id = id;
					judul_kegiatan = judul;

					selected = position;
					post_activity();
					Log.d("is_long", is_long + "");
					// Removing any pending watchdog first means only one is ever queued; it fires
					// after 40 000 ms (40 s).
					http_handler.removeCallbacks(http_request);
					http_handler.postDelayed(http_request, 40000);
				} else {
					Toast.makeText(context, "Tidak ada koneksi internet",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		button_terdaftar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Network.isConnectingToInternet(context)) {
					pDialog = new ProgressDialog(context);
					pDialog.setMessage("Loading...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);

					pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest2 != null) {
								httpRequest2.cancelRequest();
							}
						}
					});

					pDialog.show();

					get_id = id;
					judul_kegiatan = judul;

					selected = position;

					delete_activity();
					Log.d("is_long", is_long + "");
					http_handler.removeCallbacks(http_request);
					http_handler.postDelayed(http_request, 40000);
				} else {
					Toast.makeText(context, "Tidak ada koneksi internet",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		holder.pasang_alarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				judul_kegiatan = judul;

				int ulang = 0;
				// Converts the repeat code to the interval passed to the alarm helper: daily 1,
				// weekly 7, monthly 30, none 0.
				if (perulangan.equals("0")) {
					ulang = 0;
				} else if (perulangan.equals("1")) {
					ulang = 1;
				} else if (perulangan.equals("2")) {
					ulang = 7;
				} else if (perulangan.equals("3")) {
					ulang = 30;
				}

				alarmHelper.checkAlarm(id_kegiatan);

				// The picker opens only when neither the activity flag nor the monthly flag is
				// stored. Otherwise the user is told the alarm exists and setNewAlarm is called
				// with the interval.
				if (!tinyDB.getBoolean("alarm_kegiatan" + id_kegiatan)
						&& !tinyDB.getBoolean("alarm_bulanan" + id_bulanan)) {
					alarmHelper.deleteAlarm(id_kegiatan);
					waktu = tgl_jam;
					masjid = nama;
					kegiatan_id = id_kegiatan;
					bulanan_id = id_bulanan;
					ulangan = ulang;
					// Splits a yyyy-MM-dd date and an HH:mm time by fixed positions; for example
					// "2030-04-09" gives 2030, 4 and 9.
					String year = tgl.substring(0, 4);
					String month = tgl.substring(5, 7);
					String day = tgl.substring(8, 10);

					String hour = jams.substring(0, 2);
					String minute = jams.substring(3, 5);
					tahun = Integer.parseInt(year);
					bulan = Integer.parseInt(month);
					hari = Integer.parseInt(day);
					jam = Integer.parseInt(hour);
					menit = Integer.parseInt(minute);

					// The picker starts at the scheduled hour and minute, so accepting it
					// unchanged keeps the activity's own time.
					timePickerDialog = TimePickerDialog.newInstance(
							KegiatanAndaAdapter.this, jam, menit, true, false);
					timePickerDialog.setVibrate(false);
					timePickerDialog.setCloseOnSingleTapMinute(false);
					timePickerDialog.show(fragmentManager, "timepicker");
				} else {
					Toast.makeText(
							context,
							"Alarm kegiatan " + judul_kegiatan
									+ " sudah terpasang", Toast.LENGTH_SHORT)
							.show();
					alarmHelper.setNewAlarm(ulang, id_kegiatan);
				}
			}
		});
		return row;
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute, jam);
		alarmHelper.setAlarmModel(ulangan, kegiatan_id, judul_kegiatan, masjid,
				waktu);
		alarmHelper.setAlarmKegiatan(ulangan, kegiatan_id);
		Log.d("tanggal", alarmHelper.getCalendar().toString());
		// Records the id and sets alarm_kegiatan for it, so the next alarm click on this item
		// takes the "already set" branch instead of reopening the picker.
		tinyDB.putString("id_kegiatan" + kegiatan_id, kegiatan_id);
		tinyDB.addList("list_kegiatan", kegiatan_id);
		tinyDB.putBoolean("alarm_kegiatan" + kegiatan_id, true);
		Log.d("id Kegiatan", tinyDB.getString("id_kegiatan" + kegiatan_id));
		Log.d("judul kegiatan", judul_kegiatan + " " + masjid);

		Toast.makeText(context, "Berhasil memasang alarm kegiatan " + judul_kegiatan, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends a POST to the activity's followers endpoint, using the stored header value from
	 * TinyDB. It clears is_long to arm the watchdog and sets is_unfollow so onFinish takes the
	 * follow branch.
	 */
	public void post_activity() {
		is_long = false;
		is_unfollow = true;
		String baseUrl = "https://api.mosque-app.example/v1/activities/" + get_id
				+ "/followers";
		httpRequest = new HttpRequest<FollowActivity>(baseUrl, RequesMode.Post,
				this, new FollowActivity());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.setAdditionalT(new FollowActivityFalse());
		httpRequest.execute(context);
	}

	/**
	 * Sends a DELETE to the same followers endpoint; clearing is_unfollow routes the result to the
	 * unfollow branch of onFinish.
	 */
	public void delete_activity() {
		is_long = false;
		is_unfollow = false;
		String baseUrl = "https://api.mosque-app.example/v1/activities/" + get_id
				+ "/followers";
		httpRequest2 = new HttpRequest<UnfollowActivity>(baseUrl,
				RequesMode.Delete, this, new UnfollowActivity());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.setAdditionalT(new UnfollowActivityFalse());
		httpRequest2.execute(context);
	}

	/**
	 * Watchdog posted by the button clicks: if no result has arrived by the time it runs, it
	 * closes the dialog and cancels both requests.
	 */
	private Runnable http_request = new Runnable() {

		@Override
		public void run() {
			Log.d("is_long handler", is_long + "");
			if (is_long == false) {
				StaticVariable.showToast((Activity) context,
						"Koneksi internet lambat!");
				// pDialog is always created by a click before this Runnable is posted, so it is
				// set whenever the Runnable runs.
				pDialog.dismiss();
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}

				if (httpRequest2 != null) {
					httpRequest2.cancelRequest();
				}
			}

		}

	};

	/**
	 * Both branches set is_long first so the pending watchdog does nothing; a null object is
	 * treated as a failed request.
	 */
	@Override
	public void onFinish(Object object) {
		if (is_unfollow) {
			/* Mendaftar Kegiatan */
			is_long = true;
			if (object == null) {
				StaticVariable.showToast((Activity) context,
						"Tidak bisa mendaftar kegiatan!");
				is_long = true;
				pDialog.dismiss();

			} else {
				followActivity = (FollowActivity) object;
				if (followActivity.getSuccess()) {
					// Marking the item selected makes later getView calls show the registered
					// button; notifyDataSetChanged triggers that redraw.
					getItem(selected).setSelected(true);
					button_daftar.setVisibility(View.GONE);
					button_terdaftar.setVisibility(View.VISIBLE);
					// The followed id is also kept as an integer in the "favorit_kegiatan" list,
					// and a successful unfollow removes it again.
					tinyDB.addListInt("favorit_kegiatan",
							Integer.parseInt(get_id), context);
					notifyDataSetChanged();
					Log.d("kegiatan follow",
							tinyDB.getListInt("favorit_kegiatan", context)
									.toString());
					Log.d("login status", "sudah login");
					StaticVariable.showToast((Activity) context,
							"Berhasil mendaftar kegiatan " + judul_kegiatan);
				} else {
					StaticVariable.showToast((Activity) context,
							followActivity.getMessage());
					// An expired token clears the stored login and sends the user to
					// LoginActivity. NEW_TASK allows the start from a plain Context, and CLEAR_TASK
					// clears the task beneath it.
					if (followActivity.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(context, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}

				pDialog.dismiss();
			}
		} else {
			/* Membatalkan Kegiatan */
			is_long = true;
			if (object == null) {
				StaticVariable.showToast((Activity) context,
						"Tidak bisa menghapus kegiatan!");
				is_long = true;
				pDialog.dismiss();
			} else {
				unfollowActivity = (UnfollowActivity) object;
				if (unfollowActivity.getSuccess()) {
					getItem(selected).setSelected(false);
					button_daftar.setVisibility(View.VISIBLE);
					button_terdaftar.setVisibility(View.GONE);
					tinyDB.removeListInt("favorit_kegiatan",
							Integer.parseInt(get_id), context);
					// Removal happens before notifyDataSetChanged so the list redraws without the
					// row.
					if (isRemove) {
						this.remove(getItem(selected));
					}
					this.notifyDataSetChanged();
					Log.d("kegiatan follow",
							tinyDB.getListInt("favorit_kegiatan", context)
									.toString());
					StaticVariable.showToast((Activity) context,
							"Berhasil menghapus kegiatan " + judul_kegiatan);

				} else {
					StaticVariable.showToast((Activity) context,
							unfollowActivity.getMessage());
					if (unfollowActivity.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent(context, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}

				pDialog.dismiss();
			}
		}
	}

	/**
	 * Caches a row's views in its tag; alarm and daftar are never assigned by getView.
	 */
	static class RecordHolder {
		TextView id;
		TextView nama;
		TextView masjid;
		TextView keterangan;
		TextView jam;
		TextView perulangan;
		TextView ulang_jam;
		ImageView alarm;
		TextView tanggal;
		TextView bulan;
		LinearLayout pasang_alarm;
		LinearLayout daftar;
	}

}
