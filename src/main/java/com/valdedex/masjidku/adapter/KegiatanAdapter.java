/*
 * Binds a list of activity items to row views and handles each row's actions: admin edit and
 * delete, following or unfollowing an activity over HTTP, and setting a local alarm through a time
 * picker. Click handlers in getView copy the clicked row's values into adapter fields (get_id,
 * judul_kegiatan, posisi, tahun and others) before starting a request or opening the picker, and
 * the later callbacks read those fields back. The field tipe records which request was started
 * last (1 delete, 2 follow, 3 unfollow), so the single onFinish callback can route the response to
 * hapusKegiatan, follow or unfollow. A 40-second Handler check cancels follow and unfollow
 * requests unless onFinish has set is_long first.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.InsertEditKegiatanActivity;
import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.alarm.AlarmHelper;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.activity.Item;
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivity;
import com.valdedex.masjidku.model.unfollowactivity.UnfollowActivityFalse;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.OnFailedListener;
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
import java.util.Date;
import java.util.Locale;

/**
 * The adapter is its own request, time-picker and failure listener, so it holds the state of one
 * pending operation at a time; each new click overwrites the fields the previous action left
 * behind.
 */
public class KegiatanAdapter extends ArrayAdapter<Item> implements RequestListener, TimePickerDialog.OnTimeSetListener, OnFailedListener {
    private int resource;
    private ArrayList<Item> objects;
    private Context context;
    /**
     * These hold the follow and unfollow buttons of whichever row getView bound most recently,
     * because they are reassigned on every getView call.
     */
    LinearLayout button_daftar, button_terdaftar;
    TinyDB tinyDB;

    private SimpleDateFormat sdf;
    /**
     * Scratch values copied from the clicked row, so that onTimeSet and the request callbacks can
     * still use them after the click handler has returned.
     */
    String get_id, judul_kegiatan, masjid, kegiatan_id, bulanan_id, waktu;
    boolean isAdmin = false;
    /**
     * Alarm inputs filled by the alarm click handler: ulangan is the repeat interval in days (0,
     * 1, 7 or 30), and the date and time parts are parsed from the item's date and time strings.
     */
    int ulangan, tahun, bulan, hari, jam, menit;
    /**
     * Reassigned to the row being bound on every getView call, so click handlers rely on final
     * local copies rather than on this field.
     */
    private Item item;
    Typeface typeface;
    private AlarmHelper alarmHelper;
    private ProgressDialog progressDialog;
    /**
     * idKegiatan, judulKegiatan and posisi are set when a delete is confirmed and read by
     * deleteKegiatan and hapusKegiatan once the response arrives.
     */
    private int idKegiatan;
    private String judulKegiatan;
    /**
     * Request used only for deleting an activity; both delete dialogs cancel it when they are
     * dismissed by cancel.
     */
    private ConnectionHelper<FollowMosquesLama> connectionHelper;
    private int posisi;
    private FollowMosquesLama followMosquesLama;
    ProgressDialog pDialog;

    /**
     * isAdmin decides whether rows show the edit and delete controls or the follow and alarm
     * controls. The context is later cast to Activity for inflating rows and showing toasts, so it
     * has to be an Activity. The date format parses "yyyy-MM-dd HH:mm:ss" strings for the expiry
     * check in getView.
     */
    public KegiatanAdapter(Context context, FragmentManager fm, int resource, ArrayList<Item> objects, boolean isAdmin) {
        super(context, resource, objects);
        this.context = context;
        fragmentManager = fm;
        this.resource = resource;
        this.objects = objects;
        this.isAdmin = isAdmin;
        http_handler = new Handler();
        tinyDB = new TinyDB(context);
        alarmHelper = new AlarmHelper(context);
        progressDialog = new ProgressDialog(context);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }

    /**
     * Position of the row whose follow or unfollow request is in flight; -1 until the first click.
     * follow and unfollow read it to flag the matching item.
     */
    int selected = -1;

    /**
     * Stores the position and calls notifyDataSetChanged, so every visible row is bound again.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final RecordHolder holder;
        final int no, idMasjid;
        final String name, isi, gambar, alamat, tanggal, time, ulang, kontakPerson, nomorKontak;
        View view = row;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
            holder = new RecordHolder();
            holder.id = (TextView) view.findViewById(R.id.id_kegiatan_home);
            holder.nama = (TextView) view.findViewById(R.id.nama_kegiatan_home);
            holder.masjid = (TextView) view.findViewById(R.id.penulis_kegiatan_home);
            holder.keterangan = (TextView) view.findViewById(R.id.keterangan_kegiatan_home);
            holder.jam = (TextView) view.findViewById(R.id.tanggal_kegiatan_home);
            holder.perulangan = (TextView) view.findViewById(R.id.perulangan_home);
            holder.ulang_jam = (TextView) view.findViewById(R.id.ulang_jam);
            holder.pasang_alarm = (LinearLayout) view.findViewById(R.id.button_alarm);
            holder.tanggal = (TextView) view.findViewById(R.id.tanggal);
            holder.bulan = (TextView) view.findViewById(R.id.bulan);
            holder.button = (LinearLayout) view.findViewById(R.id.button);
            holder.edit = (LinearLayout) view.findViewById(R.id.edit);
            holder.delete = (LinearLayout) view.findViewById(R.id.delete);
            holder.admin = (RelativeLayout) view.findViewById(R.id.admin);
            view.setTag(holder);
        } else {
            holder = (RecordHolder) view.getTag();
        }
        holder.nama.setTypeface(typeface);
        holder.tanggal.setTypeface(typeface);
        item = objects.get(position);
        holder.id.setText(Integer.toString(item.getId()));
        holder.nama.setText(item.getName());
        holder.masjid.setText(item.getMosqueName());
        // Strips list tags before Html.fromHtml, turning each <li> into a space so list entries
        // run together on one line; "<ul><li>A</li><li>B</li></ul>" becomes " A B ".
        String summary = item.getSummary().replaceAll("<ul>", "");
        summary = summary.replaceAll("<li>", " ");
        summary = summary.replaceAll("</li>", "");
        summary = summary.replaceAll("</ul>", " ");
        holder.keterangan.setText(Html.fromHtml(summary));

        // Maps the repeat code to a label: "0" none, "1" daily, "2" weekly, "3" monthly. Any other
        // code leaves repeat empty, which is not "-", so the repeat views stay visible with blank
        // text.
        String perulangan = item.getRepeat();
        String repeat = "";
        if (perulangan.equals("0")) {
            repeat = "-";
        } else if (perulangan.equals("1")) {
            repeat = "Setiap Hari";
        } else if (perulangan.equals("2")) {
            repeat = "Setiap Minggu";
        } else if (perulangan.equals("3")) {
            repeat = "Setiap Bulan";
        }

        // Takes characters 8 and 9 of a yyyy-MM-dd schedule date as the day of month; the string
        // must be at least 10 characters long or substring throws.
        holder.tanggal.setText(item.getDateSchedule().substring(8, 10));
        holder.bulan.setText(FormatDate.getBulan(item.getDateSchedule()));
        // Shows only the HH:mm part of the time, so the time string needs at least five
        // characters.
        holder.jam.setText(item.getTime().substring(0, 5));
        holder.perulangan.setText(repeat);
        if (repeat.equals("-")) {
            holder.ulang_jam.setVisibility(View.GONE);
            holder.perulangan.setVisibility(View.GONE);
        } else {
            holder.ulang_jam.setVisibility(View.VISIBLE);
            holder.perulangan.setVisibility(View.VISIBLE);
        }

        // Builds the alarm keys by prefixing the id: item 42 gives "142" for the activity alarm
        // and "342" for the monthly alarm, and both are used as suffixes of TinyDB keys.
        String id = Integer.toString(item.getId());
        final String id_kegiatan = "1" + id;
        final String id_bulanan = "3" + id;


        final String nama = item.getMosqueName();
        final String judul = item.getName();
        final String tgl = item.getDate();
        final String jams = item.getTime();
        final String tgl_jam = jams.substring(0, 5);
        // These two buttons are looked up from the view on each call instead of being kept in the
        // holder, and are stored in the shared fields that follow and unfollow also change.
        button_daftar = (LinearLayout) view.findViewById(R.id.button_daftar);
        button_terdaftar = (LinearLayout) view.findViewById(R.id.button_terdaftar);
        holder.pasang_alarm = (LinearLayout) view.findViewById(R.id.button_alarm);

        // The activity counts as past once the end of its date, 23:59:59, is earlier than now.
        // Only one-off activities (repeat "0") lose their follow and alarm buttons when past;
        // repeating ones keep them.
        Calendar calJam = Calendar.getInstance();
        try {
            Date date = sdf.parse(item.getDate().substring(0, 10) + " 23:59:59");
            calJam.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if (calJam.getTimeInMillis() < calendar.getTimeInMillis() && item.getRepeat().equals("0")) {
            button_daftar.setVisibility(View.GONE);
            button_terdaftar.setVisibility(View.GONE);
            holder.pasang_alarm.setVisibility(View.GONE);
        } else {
            holder.pasang_alarm.setVisibility(View.VISIBLE);
            // The item's selected flag marks an activity the user already follows, which chooses
            // between the register and registered buttons.
            if (item.getSelected() == true) {
                button_daftar.setVisibility(View.GONE);
                button_terdaftar.setVisibility(View.VISIBLE);
            } else {
                button_daftar.setVisibility(View.VISIBLE);
                button_terdaftar.setVisibility(View.GONE);
            }
        }

        // Admins get the edit and delete block instead of the follow and alarm block; the two are
        // never visible together.
        if (isAdmin) {
            holder.button.setVisibility(View.GONE);
            holder.admin.setVisibility(View.VISIBLE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
            holder.admin.setVisibility(View.GONE);
        }

        // Copied into final locals so the edit and delete listeners keep this row's values even
        // after the shared item field moves to another row.
        no = item.getId();
        idMasjid = item.getMosqueId();
        name = item.getName();
        isi = item.getDescription();
        gambar = item.getImagePath();
        alamat = item.getAddress();
        tanggal = item.getDate();
        time = item.getTime();
        ulang = item.getRepeat();
        kontakPerson = item.getContactPerson();
        nomorKontak = item.getContactNumber();
        // Sends every editable value of this row as extras, with isEditKegiatan set to true, to
        // InsertEditKegiatanActivity.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InsertEditKegiatanActivity.class);
                intent.putExtra("isEditKegiatan", true);
                intent.putExtra("id masjid", idMasjid);
                intent.putExtra("id", no);
                intent.putExtra("judul", name);
                intent.putExtra("isi", isi);
                intent.putExtra("gambar", gambar);
                intent.putExtra("alamat", alamat);
                intent.putExtra("tanggal", tanggal);
                intent.putExtra("jam", time);
                intent.putExtra("perulangan", ulang);
                intent.putExtra("contact_person", kontakPerson);
                intent.putExtra("contact_number", nomorKontak);
                context.startActivity(intent);

            }
        });

        // Asks for confirmation first. On Ya it stores isEditKegiatan in TinyDB, shows the
        // progress dialog, saves position, id and title in fields and then calls deleteKegiatan,
        // which reads those fields.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Hapus Kegiatan");
                builder.setMessage("Apakah Anda ingin menghapus Kegiatan \"" + name + "\"?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tinyDB.putBoolean("isEditKegiatan", true);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        // Cancelling the progress dialog stops the delete request; the null check
                        // covers a cancel before any request object exists.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (connectionHelper != null) {
                                    connectionHelper.cancelRequest();
                                }
                            }
                        });
                        progressDialog.show();
                        // Saved because hapusKegiatan runs later from the response callback and
                        // removes getItem(posisi).
                        posisi = position;
                        idKegiatan = no;
                        judulKegiatan = name;
                        deleteKegiatan();
                    }
                });
                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if (connectionHelper != null) {
                            connectionHelper.cancelRequest();
                        }
                    }
                });
                builder.show();
            }
        });

        // Runs only while a connection is available, otherwise shows a toast. get_id and
        // judul_kegiatan must be set before post_activity builds the URL, and setSelected records
        // the row that follow will mark. Any earlier timeout is removed before a new 40-second one
        // is posted, so only one check is pending.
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
                    get_id = id;
                    judul_kegiatan = judul;
                    setSelected(position);
                    post_activity();
                    Log.d("is_long", is_long + "");
                    http_handler.removeCallbacks(http_request);
                    http_handler.postDelayed(http_request, 40000L);
                } else {
                    Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Counterpart of the register button for unfollowing: cancel on the dialog stops
        // httpRequest2 and the request comes from delete_activity, under the same 40-second check.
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
                    setSelected(position);
                    delete_activity();
                    Log.d("is_long", is_long + "");
                    http_handler.removeCallbacks(http_request);
                    http_handler.postDelayed(http_request, 40000L);
                } else {
                    Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        // ulang turns the repeat code into days between alarms; an unknown code stays 0, the same
        // as a one-off activity.
        holder.pasang_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judul_kegiatan = judul;
                int ulang = 0;
                if (perulangan.equals("0")) {//tanpa perulangan
                    ulang = 0;
                } else if (perulangan.equals("1")) {//perulangan setiap hari
                    ulang = 1;
                } else if (perulangan.equals("2")) {//perulangan setiap minggu
                    ulang = 7;
                } else if (perulangan.equals("3")) {//perulangan setiap bulan
                    ulang = 30;
                }

                // checkAlarm runs before the TinyDB flags are read. When neither the activity flag
                // nor the monthly flag is set, any old alarm under this id is deleted and the
                // picker opens so a time can be chosen.
                alarmHelper.checkAlarm(id_kegiatan);
                if (!tinyDB.getBoolean("alarm_kegiatan" + id_kegiatan) && !tinyDB.getBoolean("alarm_bulanan" + id_bulanan)) {
                    alarmHelper.deleteAlarm(id_kegiatan);

                    waktu = tgl_jam;
                    masjid = nama;
                    kegiatan_id = id_kegiatan;
                    bulanan_id = id_bulanan;
                    ulangan = ulang;
                    // Parses yyyy-MM-dd from tgl and HH:mm from jams by fixed positions; jams
                    // "07:30:00" gives jam 7 and menit 30. A shorter string throws from substring,
                    // and a non-digit part throws from parseInt.
                    String tgl_y = tgl.substring(0, 4);//ambil tanggal tahun dari string date
                    String tgl_m = tgl.substring(5, 7);
                    String tgl_d = tgl.substring(8, 10);
                    String j = jams.substring(0, 2);//ambil jam
                    String m = jams.substring(3, 5);//ambil menit

                    tahun = Integer.parseInt(tgl_y);
                    bulan = Integer.parseInt(tgl_m);
                    hari = Integer.parseInt(tgl_d);
                    jam = Integer.parseInt(j);
                    menit = Integer.parseInt(m);

                    // The picker starts at the activity's own hour and minute, and the chosen time
                    // comes back through onTimeSet on this adapter.
                    timePickerDialog = TimePickerDialog.newInstance(KegiatanAdapter.this, jam, menit, true, false);
                    timePickerDialog.setVibrate(false);
                    timePickerDialog.setCloseOnSingleTapMinute(false);
                    timePickerDialog.show(fragmentManager, "timepicker");

                } else {
                    Toast.makeText(context, "Alarm kegiatan " + judul_kegiatan + " sudah terpasang", Toast.LENGTH_SHORT).show();
                    alarmHelper.setNewAlarm(ulang, id_kegiatan);
                }


            }
        });
        return view;
    }

    /**
     * Relies on the fields the alarm click handler filled just before opening the picker. The
     * picked hour and minute go to setCalendar together with the activity's own hour jam, then the
     * alarm model is saved and scheduled. Afterwards the id is written under id_kegiatan<id>,
     * appended to list_kegiatan, and alarm_kegiatan<id> is set, which is the flag that makes the
     * click handler skip the picker next time.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute, jam);
        alarmHelper.setAlarmModel(ulangan, kegiatan_id, judul_kegiatan, masjid, waktu);
        alarmHelper.setAlarmKegiatan(ulangan, kegiatan_id);

        Log.d("tanggal", alarmHelper.getCalendar().toString());
        tinyDB.putString("id_kegiatan" + kegiatan_id, kegiatan_id);
        tinyDB.addList("list_kegiatan", kegiatan_id);
        tinyDB.putBoolean("alarm_kegiatan" + kegiatan_id, true);
        Log.d("id Kegiatan", tinyDB.getString("id_kegiatan" + kegiatan_id));
        Log.d("judul kegiatan", judul_kegiatan + " " + masjid);

        Toast.makeText(context, "Berhasil memasang alarm kegiatan " + judul_kegiatan, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    static class RecordHolder {
        TextView id;
        TextView nama;
        TextView masjid;
        TextView keterangan;
        TextView jam;
        TextView tanggal;
        TextView bulan;
        TextView perulangan, ulang_jam;
        ImageView alarm;
        LinearLayout pasang_alarm, button, edit, delete;
        RelativeLayout admin;
    }

    //follow
    Handler http_handler;
    /**
     * Set true by onFinish and by the null-response branches, and reset to false when each follow
     * or unfollow request starts; the timeout runnable reads it to know whether a response already
     * arrived.
     */
    boolean is_long = false;
    private FragmentManager fragmentManager;
    TimePickerDialog timePickerDialog;
    HttpRequest<FollowActivity> httpRequest;
    FollowActivity followActivity;
    boolean success_follow = false;

    /**
     * Runs 40 seconds after a follow or unfollow click. If no response has set is_long, it reports
     * a slow connection, closes pDialog and cancels both follow requests, since it does not track
     * which one was sent.
     */
    private Runnable http_request = new Runnable() {
        @Override
        public void run() {
            Log.d("is_long handler", is_long + "");
            if (is_long == false) {
                StaticVariable.showToast((Activity) context, "Koneksi internet lambat!");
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

    boolean success_unfollow = false;
    HttpRequest<UnfollowActivity> httpRequest2;
    UnfollowActivity unfollowActivity;

    /**
     * Sets tipe to 2 so onFinish routes the response to follow, and clears is_long so the timeout
     * can still fire. Posts to the followers endpoint of get_id with the stored header, and sets a
     * FollowActivityFalse as the request's additional type.
     */
    public void post_activity() {
        tipe = 2;
        is_long = false;

        httpRequest = new HttpRequest<>("https://dashboard.service.example/v1/activities/" + get_id + "/followers", RequesMode.Post, this, new FollowActivity());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.setAdditionalT(new FollowActivityFalse());
        httpRequest.execute(context);
    }

    /**
     * Same as post_activity but with tipe 3, routing the response to unfollow, and a Delete
     * request that uses UnfollowActivity and UnfollowActivityFalse.
     */
    public void delete_activity() {
        tipe = 3;
        is_long = false;

        httpRequest2 = new HttpRequest<>("https://dashboard.service.example/v1/activities/" + get_id + "/followers", RequesMode.Delete, this, new UnfollowActivity());
        httpRequest2.setHeader(tinyDB.getString("header"));
        httpRequest2.setAdditionalT(new UnfollowActivityFalse());
        httpRequest2.execute(context);
    }

    /**
     * 0 until the first request; onFinish does nothing while tipe is 0. Each request method sets
     * it just before starting.
     */
    private int tipe = 0;

    /**
     * tipe 1 routes the response to hapusKegiatan, and failures reach onFailed because this
     * adapter is registered as the failed listener. This path does not post the timeout runnable.
     */
    private void deleteKegiatan() {
        tipe = 1;
        connectionHelper = new ConnectionHelper<>(context, "https://dashboard.service.example/v1/deleteactivity/" + idKegiatan, RequesMode.Delete, this, new FollowMosquesLama());
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
    }

    /**
     * Casts the response without a null check. On success it removes the item at the saved
     * position through ArrayAdapter.remove, which also refreshes the list.
     */
    private void hapusKegiatan(Object object) {
        progressDialog.dismiss();
        followMosquesLama = (FollowMosquesLama) object;
        if (followMosquesLama.getSuccess()) {
            remove(getItem(posisi));
            StaticVariable.showToast((Activity) context, "Berhasil menghapus Kegiatan " + judulKegiatan);
        } else {
            StaticVariable.showToast((Activity) context, followMosquesLama.getMessage());
        }
    }

    /**
     * A null response shows an error, sets is_long so the pending timeout does nothing, and closes
     * the dialog. On success the item at getSelected() is flagged as followed, the list is
     * redrawn, and the id is added to favorit_kegiatan; get_id comes from Integer.toString, so
     * parseInt gets a valid number.
     */
    private void follow(Object object) {
        if (object == null) {
            StaticVariable.showToast((Activity) context, "Tidak dapat mendaftar kegiatan!");
            is_long = true;
            pDialog.dismiss();
        } else {
            followActivity = (FollowActivity) object;
            if (followActivity.getSuccess()) {
                success_follow = true;
                getItem(getSelected()).setSelected(true);
                notifyDataSetChanged();

                button_daftar.setVisibility(View.GONE);
                button_terdaftar.setVisibility(View.VISIBLE);
                tinyDB.addListInt("favorit_kegiatan", Integer.parseInt(get_id) ,context);
                Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan",context).toString());
                StaticVariable.showToast((Activity) context, "Berhasil mendaftar kegiatan " + judul_kegiatan);
            } else {
                StaticVariable.showToast((Activity) context, followActivity.getMessage());
                // An "Invalid Token" message removes the stored login entry and opens
                // LoginActivity with CLEAR_TASK.
                if (followActivity.getMessage().equals("Invalid Token")) {
                    tinyDB.remove("login");
                    Intent i = new Intent(context, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
            pDialog.dismiss();
        }
    }

    /**
     * Mirror of follow: clears the item's flag, swaps the buttons back and removes the id from
     * favorit_kegiatan, with the same null, failure and Invalid Token branches.
     */
    private void unfollow(Object object) {
        if (object == null) {
            StaticVariable.showToast((Activity) context, "Tidak bisa menghapus kegiatan!");
            is_long = true;
            pDialog.dismiss();
        } else {
            unfollowActivity = (UnfollowActivity) object;
            if (unfollowActivity.getSuccess()) {
                success_unfollow = true;
                getItem(getSelected()).setSelected(false);
                notifyDataSetChanged();

                button_daftar.setVisibility(View.VISIBLE);
                button_terdaftar.setVisibility(View.GONE);
                tinyDB.removeListInt("favorit_kegiatan", Integer.parseInt(get_id) ,context);
                Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan",context).toString());
                StaticVariable.showToast((Activity) context, "Berhasil menghapus kegiatan " + judul_kegiatan);
            } else {
                StaticVariable.showToast((Activity) context, unfollowActivity.getMessage());
                if (unfollowActivity.getMessage().equals("Invalid Token")){
                    tinyDB.remove("login");
                    Intent i = new Intent(context, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
            pDialog.dismiss();
        }
    }

    /**
     * Sets is_long first so a pending timeout no longer cancels anything, then dispatches by tipe.
     * Because tipe is one field, the request started last decides where any response goes.
     */
    @Override
    public void onFinish(Object responseObject) {
        is_long = true;
        switch (tipe) {
            case 1:
                hapusKegiatan(responseObject);
                break;
            case 2:
                follow(responseObject);
                break;
            case 3:
                unfollow(responseObject);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int errorCode) {
        progressDialog.dismiss();
        // Only code 200 produces a message. Other codes show nothing.
        if (errorCode == 200) {
            StaticVariable.showToast((Activity) context, "Tidak dapat menghapus kegiatan!");
        }
    }
}
