/*
 * Binds a list of activity Items to rows that show name, mosque name, summary, day, month, time
 * and repeat label, and wires each row's buttons: admins get edit and delete, other users get
 * follow and unfollow, and rows that repeat or are not yet past get an alarm button. Each button
 * handler copies its row's id, title and position into shared fields and then starts one network
 * request. The adapter is its own listener, so onFinish reads the tipe field to send the reply to
 * hapusKegiatan, follow or unfollow. Follow and unfollow also start a 40-second timeout runnable,
 * which does nothing once the is_long flag shows a reply has arrived. The alarm button opens a
 * time picker; its onTimeSet reads fields set by that click, schedules the alarm through
 * AlarmHelper and records it in TinyDB.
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
import com.valdedex.masjidku.model.followactivity.FollowActivity;
import com.valdedex.masjidku.model.followactivity.FollowActivityFalse;
import com.valdedex.masjidku.model.youractivity.Item;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One ProgressDialog, one HttpRequest and one ConnectionHelper serve all rows, so only one request
 * of each kind is tracked at a time, and starting a follow or unfollow cancels the previous
 * httpRequest.
 */
public class KegiatanNewAdapter extends ArrayAdapter<Item> implements RequestListener,
        com.valdedex.masjidku.timepicker.TimePickerDialog.OnTimeSetListener,
        OnFailedListener {

    private Context context;
    private FragmentManager fragmentManager;
    private int resource;
    /**
     * This is the same list handed to super: getView reads rows from it by position, while the
     * reply handlers go through getItem and remove.
     */
    private ArrayList<Item> objects;
    LinearLayout button_daftar, button_terdaftar;

    TinyDB tinyDB;
    Handler handler;
    SimpleDateFormat sdf;
    ProgressDialog progressDialog;
    /**
     * jam, menit and tanggal hold the hour, minute and schedule date of the row whose alarm button
     * was last tapped. onTimeSet parses them, so it depends on that click having run first; repeat
     * is scratch space for getView.
     */
    String jam, menit, tanggal, repeat, string;
    /**
     * The get_* fields carry the row of the action in flight into callbacks that get no row
     * argument: position, id and title for the follow, unfollow and delete replies, and alarm id,
     * title, mosque name and repeat label for onTimeSet.
     */
    int get_id;
    String get_judul, get_id_kegiatan, get_nama_masjid, get_repeat;
    AlarmHelper alarmHelper;
    private boolean isRemove = false, isAdmin = false;
    HttpRequest<FollowActivity> httpRequest;
    ConnectionHelper<FollowActivity> connectionHelper;
    /**
     * tipe is 1 for delete, 2 for follow and 3 for unfollow. The method that starts a request sets
     * it and onFinish reads it, so only the type of the last request started is kept.
     */
    int tipe = 0, get_position;

    Item item;
    Typeface typeface;

    /**
     * isAdmin chooses, for every row, between the edit/delete bar and the follow button. The
     * Oswald font is loaded from assets once here and reused by every bind.
     */
    public KegiatanNewAdapter(Context context, int resource, ArrayList<Item> objects,
                               FragmentManager fragmentManager, boolean isAdmin) {
        super(context, resource, objects);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.resource = resource;
        this.objects = objects;
        this.isAdmin = isAdmin;

        tinyDB = new TinyDB(context);
        handler = new Handler();
        alarmHelper = new AlarmHelper(context);
        progressDialog = new ProgressDialog(context);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }

    /**
     * Reuses convertView and its tagged RecordHolder when one is given, so findViewById runs only
     * for newly inflated rows. Every bind sets each visibility again because a recycled row still
     * shows the state of its previous item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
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
            holder.button = (LinearLayout) row.findViewById(R.id.button);
            holder.edit = (LinearLayout) row.findViewById(R.id.edit);
            holder.delete = (LinearLayout) row.findViewById(R.id.delete);
            holder.admin = (RelativeLayout) row.findViewById(R.id.admin);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        holder.nama.setTypeface(typeface);
        holder.tanggal.setTypeface(typeface);

        // item and repeat are fields that every bind overwrites, so the listeners below must use
        // the final copies taken further down rather than these.
        item = objects.get(position);
        holder.id.setText(Integer.toString(item.getId()));
        holder.nama.setText(item.getName());
        holder.masjid.setText(item.getMosqueName());

        // Turns list markup into spaces before the HTML is parsed: "<ul><li>A</li><li>B</li></ul>"
        // becomes " A B ", so the items read inline on one line.
        String summary = item.getSummary().replaceAll("<ul>", "").replaceAll("<li>", " ").replaceAll("</li>", "").replaceAll("</ul>", " ");
        holder.keterangan.setText(Html.fromHtml(summary));

        // Repeat codes map to labels: 0 is none ("-"), 1 daily, 2 weekly, 3 monthly. Any other
        // value is shown as it comes, and it also keeps the repeat views visible.
        repeat = item.getRepeat();
        if ((repeat.equals("0"))) {
            repeat = "-";
        } else if ((repeat.equals("1"))) {
            repeat = "Setiap Hari";
        } else if ((repeat.equals("2"))) {
            repeat = "Setiap Minggu";
        } else if ((repeat.equals("3"))) {
            repeat = "Setiap Bulan";
        }

        if (repeat.equals("-")) {
            holder.ulang_jam.setVisibility(View.GONE);
            holder.perulangan.setVisibility(View.GONE);
        } else {
            holder.ulang_jam.setVisibility(View.VISIBLE);
            holder.perulangan.setVisibility(View.VISIBLE);
        }

        // The schedule date is read as yyyy-MM-dd, the same layout onTimeSet parses, so characters
        // 8–9 are the day of the month. A time of "07:30:00" is shown as "07:30".
        holder.tanggal.setText(item.getDateSchedule().substring(8,10));
        holder.bulan.setText(FormatDate.getBulan(item.getDateSchedule()));
        holder.jam.setText(item.getTime().substring(0,5));
        holder.perulangan.setText(repeat);

        // These two are stored in fields instead of the holder; follow and unfollow toggle the
        // same fields after a reply.
        button_daftar = (LinearLayout) row.findViewById(R.id.button_daftar);
        button_terdaftar = (LinearLayout) row.findViewById(R.id.button_terdaftar);

        // Past one-time activities hide the follow and alarm buttons
        boolean isPast = FormatDate.compareDate(item.getDate().substring(0, 10) + " 23:59:59", false);
        if (!isPast || !repeat.equals("-")) {
            holder.pasang_alarm.setVisibility(View.VISIBLE);

            // getSelected chooses the already-registered button over the register button.
            if (item.getSelected() == true) {
                button_daftar.setVisibility(View.GONE);
                button_terdaftar.setVisibility(View.VISIBLE);
            } else {
                button_daftar.setVisibility(View.VISIBLE);
                button_terdaftar.setVisibility(View.GONE);
            }
        } else {
            button_daftar.setVisibility(View.GONE);
            button_terdaftar.setVisibility(View.GONE);
            holder.pasang_alarm.setVisibility(View.GONE);
        }

        if (isAdmin) {
            holder.button.setVisibility(View.GONE);
            holder.admin.setVisibility(View.VISIBLE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
            holder.admin.setVisibility(View.GONE);
        }

        // Per-row final copies: without them, a click would read the item and repeat label of
        // whichever row was bound last.
        final int id = item.getId();
        final String judul = item.getName();
        final Item rowItem = item;
        final String rowRepeat = repeat;
        // Passes the row's stored fields to InsertEditKegiatanActivity as extras under fixed
        // string keys, with isEditKegiatan set to true.
        holder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Item item = rowItem;
                int idMasjid = item.getMosqueId();
                String isi = item.getDescription();
                String gambar = item.getImagePath();
                String alamat = item.getAddress();
                String tanggal = item.getDate();
                String time = item.getTime();
                String ulang = item.getRepeat();
                String kontakPerson = item.getContactPerson();
                String nomorKontak = item.getContactNumber();

                Intent intent = new Intent(context, InsertEditKegiatanActivity.class);
                intent.putExtra("isEditKegiatan", true);
                intent.putExtra("id masjid", idMasjid);
                intent.putExtra("id", id);
                intent.putExtra("judul", judul);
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

        // Asks for confirmation first; only the positive button starts the delete request.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                dialog.setTitle("Hapus Kegiatan");
                dialog.setMessage("Apakah Anda ingin menghapus Kegiatan \"" + judul + "\"?");
                dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores an isEditKegiatan flag before the delete runs; this adapter never
                        // reads that flag itself.
                        tinyDB.putBoolean("isEditKegiatan", true);

                        progressDialog.setMessage("Loading...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        // Cancelling the spinner cancels the delete request. Delete has no timeout
                        // runnable, unlike follow and unfollow.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (connectionHelper != null) {
                                    connectionHelper.cancelRequest();
                                }
                            }
                        });
                        progressDialog.show();

                        // The row data must be in the get_* fields before deleteKegiatan builds
                        // its URL from get_id and the reply handler removes the item at
                        // get_position.
                        get_position = position;
                        get_id = id;
                        get_judul = judul;
                        deleteKegiatan();
                    }

                });

                dialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

                dialog.setCancelable(true);
                // Backing out of the confirmation also cancels any earlier delete request still
                // held in connectionHelper.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                        if (connectionHelper != null) {
                            connectionHelper.cancelRequest();
                        }
                    }

                });

                dialog.show();
            }

        });

        // Without a connection only a toast is shown and no request starts.
        button_daftar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Network.isConnectingToInternet(context)) {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (httpRequest != null) {
                                httpRequest.cancelRequest();
                            }
                        }
                    });
                    progressDialog.show();

                    get_id = id;
                    get_judul = judul;
                    get_position = position;
                    post_activity();

                    Log.d("is_long", is_long+"");
                    // Removing the callback before posting keeps a single pending timeout, so a
                    // second tap restarts the 40000 ms window instead of adding another one.
                    handler.removeCallbacks(request);
                    handler.postDelayed(request, 40000);
                } else {
                    Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Mirrors the register button, but calls delete_activity to remove the follow.
        button_terdaftar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Network.isConnectingToInternet(context)) {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (httpRequest != null) {
                                httpRequest.cancelRequest();
                            }
                        }
                    });
                    progressDialog.show();

                    get_id = id;
                    get_judul = judul;
                    get_position = position;
                    delete_activity();
                    Log.d("is_long", is_long + "");
                    handler.removeCallbacks(request);
                    handler.postDelayed(request, 40000);
                } else {
                    Toast.makeText(context, "Tidak ada koneksi internet", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The alarm id is the char '1' concatenated with the id string, so id 42 gives "142"; that
        // string keys both AlarmHelper and the TinyDB entries.
        holder.pasang_alarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String nama_masjid = rowItem.getMosqueName();
                final String id_kegiatan = '1' + Integer.toString(id);

                get_judul = judul;
                get_id_kegiatan = id_kegiatan;
                get_nama_masjid = nama_masjid;
                get_repeat = rowRepeat;
                tanggal = rowItem.getDateSchedule();
                // The stored time is "HH:mm:ss": "07:30:00" gives jam "07" and menit "30", which
                // parse to 7 and 30 as the picker's starting time.
                jam = rowItem.getTime().substring(0, 2);
                menit = rowItem.getTime().substring(3, 5);

                // checkAlarm runs before the stored alarm_kegiatan flag is read. If the flag is
                // set, the alarm is armed again with setNewAlarm and no picker opens; otherwise
                // any alarm under this id is deleted and the picker opens.
                alarmHelper.checkAlarm(id_kegiatan);
                if (tinyDB.getBoolean("alarm_kegiatan" + id_kegiatan) == true) {
                    Toast.makeText(context, "Alarm kegiatan " + judul + " sudah terpasang",
                            Toast.LENGTH_SHORT).show();

                    alarmHelper.setNewAlarm(get_repeat, id_kegiatan);
                } else {
                    alarmHelper.deleteAlarm(id_kegiatan);

                    com.valdedex.masjidku.timepicker.TimePickerDialog timePickerDialog =
                            com.valdedex.masjidku.timepicker.TimePickerDialog.newInstance(KegiatanNewAdapter.this,
                                    Integer.parseInt(jam), Integer.parseInt(menit), true, false);
                    timePickerDialog.setVibrate(false);
                    timePickerDialog.setCloseOnSingleTapMinute(false);
                    timePickerDialog.show(fragmentManager, "timepicker");
                }
            }
        });

        return row;
    }

    /**
     * Called by the picker after the alarm click has filled tanggal, jam, menit and the get_*
     * fields. Example: tanggal whose first ten characters are yyyy-MM-dd gives year from 0–3,
     * month from 5–6 and day from 8–9, as integers.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        final String waktu = jam + ":" + menit;
        final int tahun = Integer.parseInt(tanggal.substring(0, 4));
        final int bulan = Integer.parseInt(tanggal.substring(5, 7));
        final int hari = Integer.parseInt(tanggal.substring(8, 10));

        // setCalendar receives the picked hour and minute and also the activity's own hour parsed
        // from jam.
        alarmHelper.setCalendar(tahun, bulan, hari, hourOfDay, minute, Integer.parseInt(jam));
        alarmHelper.setAlarmModel(get_repeat, get_id_kegiatan, get_judul, get_nama_masjid, waktu);
        alarmHelper.setAlarmKegiatan(get_repeat, get_id_kegiatan);

        Log.d("alarm kegiatan", get_id_kegiatan + " - " + get_judul + " - " + get_nama_masjid + " - " + waktu);
        Log.d("calendar", alarmHelper.getCalendar().toString());
        Log.d("jam menit", hourOfDay + ":" + minute);

        // These TinyDB entries record the alarm; the alarm_kegiatan flag is what the alarm button
        // checks on its next tap.
        tinyDB.putString("id_kegiatan" + get_id_kegiatan, get_id_kegiatan);
        tinyDB.addList("list_kegiatan", get_id_kegiatan);
        tinyDB.putBoolean("alarm_kegiatan" + get_id_kegiatan, true);

        Log.d("id Kegiatan", tinyDB.getString("id_kegiatan" + get_id_kegiatan));
        Log.d("judul kegiatan", get_judul + " " + get_nama_masjid);

        Toast.makeText(context, "Berhasil memasang alarm kegiatan " + get_judul, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a POST to the followers endpoint for get_id with the stored header. Setting is_long to
     * false lets the timeout act, and any previous httpRequest is cancelled before the new one
     * replaces it.
     */
    public void post_activity() {
        tipe = 2;
        is_long = false;
        if (httpRequest != null) {
            httpRequest.cancelRequest();
        }
        httpRequest = new HttpRequest<FollowActivity>("https://dashboard.service.example/v1/activities/" + get_id + "/followers",
                RequesMode.Post, this, new FollowActivity());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.setAdditionalT(new FollowActivityFalse());
        httpRequest.execute(context);
    }

    /**
     * Same request as post_activity but with DELETE and tipe 3.
     */
    public void delete_activity() {
        tipe = 3;
        is_long = false;
        if (httpRequest != null) {
            httpRequest.cancelRequest();
        }
        httpRequest = new HttpRequest<FollowActivity>("https://dashboard.service.example/v1/activities/" + get_id + "/followers",
                RequesMode.Delete, this, new FollowActivity());
        httpRequest.setHeader(tinyDB.getString("header"));
        httpRequest.setAdditionalT(new FollowActivityFalse());
        httpRequest.execute(context);
    }

    /**
     * Sends a DELETE for get_id through ConnectionHelper with this adapter as its failure
     * listener. It does not touch is_long, and no timeout is posted for it.
     */
    private void deleteKegiatan() {
        tipe = 1;
        connectionHelper = new ConnectionHelper<FollowActivity>(context,
                "https://dashboard.service.example/v1/deleteactivity/" + get_id, RequesMode.Delete, this,
                new FollowActivity());
        connectionHelper.setHeader(tinyDB.getString("header"));
        connectionHelper.setFailedListener(this);
        connectionHelper.execute();
    }

    /**
     * Setting is_long to true makes a pending timeout run do nothing; the spinner is dismissed
     * before the reply is routed by tipe.
     */
    @Override
    public void onFinish(Object object) {
        is_long = true;
        progressDialog.dismiss();
        switch (tipe){
            case 1:
                hapusKegiatan(object);break;
            case 2:
                follow(object);break;
            case 3:
                unfollow(object);break;
        }
    }

    /**
     * On success, removes the item at get_position through ArrayAdapter.remove, which also
     * refreshes the list; otherwise it shows the server's message.
     */
    private void hapusKegiatan(Object object) {
        progressDialog.dismiss();

        FollowActivity followMosquesLama = (FollowActivity) object;
        if (followMosquesLama.getSuccess()) {
            Item item = getItem(get_position);
            remove(item);
            StaticVariable.showToast((Activity) context, "Berhasil menghapus Kegiatan " + get_judul);
        } else {
            StaticVariable.showToast((Activity) context, followMosquesLama.getMessage());
        }
    }

    /**
     * A null reply gets a failure toast. On success, the item is marked selected, the rows are
     * redrawn and get_id is added to the stored favorit_kegiatan int list.
     */
    private void follow(Object object) {
        if (object == null) {
            StaticVariable.showToast((Activity) context, "Tidak dapat mendaftar kegiatan!");
        } else {
            FollowActivity followActivity = (FollowActivity) object;
            if (followActivity.getSuccess()) {
                Item item = getItem(get_position);
                item.setSelected(true);
                notifyDataSetChanged();

                button_daftar.setVisibility(View.GONE);
                button_terdaftar.setVisibility(View.VISIBLE);
                tinyDB.addListInt("favorit_kegiatan", get_id,  context);
                Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", context).toString());

                StaticVariable.showToast((Activity) context, "Berhasil mendaftar kegiatan "
                        + get_judul);
            } else {
                StaticVariable.showToast((Activity) context, followActivity.getMessage());

                // An "Invalid Token" reply clears the stored login and opens LoginActivity.
                // CLEAR_TASK clears the task beneath it.
                if (followActivity.getMessage().equals("Invalid Token")) {
                    tinyDB.remove("login");

                    Intent i = new Intent(context, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Mirror of follow: on success it clears the selection and removes get_id from
     * favorit_kegiatan. An Invalid Token reply is handled the same way as in follow.
     */
    private void unfollow(Object object) {
        if (object == null) {
            StaticVariable.showToast((Activity) context, "Tidak bisa menghapus kegiatan!");
        } else {
            FollowActivity unfollowActivity = (FollowActivity) object;
            if (unfollowActivity.getSuccess()) {
                Item item = getItem(get_position);
                item.setSelected(false);
                notifyDataSetChanged();

                button_daftar.setVisibility(View.VISIBLE);
                button_terdaftar.setVisibility(View.GONE);
                tinyDB.removeListInt("favorit_kegiatan", get_id, context);

                if (isRemove) {
                    remove((Item) getItem(get_position));
                }
                Log.d("kegiatan follow", tinyDB.getListInt("favorit_kegiatan", context).toString());
                StaticVariable.showToast((Activity) context, "Berhasil menghapus kegiatan "
                        + get_judul);
            } else {
                StaticVariable.showToast((Activity) context, unfollowActivity.getMessage());

                if (unfollowActivity.getMessage().equals("Invalid Token")) {
                    tinyDB.remove("login");

                    Intent i = new Intent(context, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
        }
    }

    /**
     * Only deleteKegiatan registers this listener. It always dismisses the spinner and shows the
     * delete-failure toast only when statusCode is 200.
     */
    @Override
    public void onFailed(int statusCode) {
        progressDialog.dismiss();
        if (statusCode == 200) {
            StaticVariable.showToast((Activity) context, "Tidak dapat menghapus kegiatan!");
        }
    }

    /**
     * Per-row view cache stored with setTag, so recycled rows skip findViewById.
     */
    static class RecordHolder {
        TextView tanggal, bulan, jam, nama, masjid, keterangan, ulang_jam, perulangan, id;
        ImageView alarm;
        LinearLayout pasang_alarm, button, edit, delete;
        RelativeLayout admin;
    }

    /**
     * False from the start of a follow or unfollow until onFinish sets it true; the timeout
     * runnable acts only while it is false.
     */
    boolean is_long = false;
    // Timeout for follow/unfollow requests: cancels the request if no response arrived
    private Runnable request=new Runnable() {
        @Override
        public void run() {
            Log.d("is_long handler", is_long+"");
            // With no reply after 40000 ms, it shows a slow-connection toast, dismisses the
            // spinner and cancels httpRequest. If a reply came first, this run does nothing.
            if (!is_long){
                StaticVariable.showToast((Activity) context, "Koneksi internet lambat!");
                progressDialog.dismiss();
                if (handler!=null){
                    handler.removeCallbacks(request);
                }
                if (httpRequest!=null){
                    httpRequest.cancelRequest();
                }
            }
        }
    };

}
