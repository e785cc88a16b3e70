/*
 * Binds article items to list rows, showing the title, a mosque-and-date line, the summary with
 * list tags flattened, and an image loaded through ImageLoader; admin rows also show edit and
 * delete controls. Edit opens InsertEditArtikelActivity and passes the article fields as intent
 * extras. Delete first asks for confirmation, then stores the row position, id and title in
 * fields, and deleteArtikel sends a DELETE request through ConnectionHelper with the header saved
 * in TinyDB. onFinish or onFailed later closes the shared progress dialog, and on success onFinish
 * removes the stored row. Each confirmation overwrites these fields, so they always describe the
 * latest delete.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdedex.masjidku.InsertEditArtikelActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.model.followmosques.FollowMosquesLama;
import com.valdedex.masjidku.parser.ConnectionHelper;
import com.valdedex.masjidku.parser.OnFailedListener;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

/**
 * The adapter is also the request listener and failure listener for its own delete calls, so
 * results come back to onFinish and onFailed here.
 */
public class ArtikelAdapter extends ArrayAdapter<Item> implements
		RequestListener, OnFailedListener {
    
    private Context context;
    /**
     * posisi, id and judul carry the row position, article id and title from the delete
     * confirmation through to deleteArtikel and onFinish.
     */
    private int resource, id, posisi;
    private ArrayList<Item> objects;
    private boolean isAdmin;
    private String judul;
    
    private TinyDB tinyDB;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private Typeface typeface;
    /**
     * This stays null until the first delete, which is why both cancel listeners check it before
     * calling cancelRequest.
     */
    private ConnectionHelper<FollowMosquesLama> connectionHelper;
    private FollowMosquesLama followMosquesLama;
    
    public ArtikelAdapter(Context context, int layoutResourceId,
            ArrayList<Item> objects, boolean isAdmin) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.resource = layoutResourceId;
        this.objects = objects;
        this.isAdmin = isAdmin;
        tinyDB = new TinyDB(context);
        imageLoader = new ImageLoader(context);
        progressDialog = new ProgressDialog(context);
        // The font is loaded from assets once and reused for every row title.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RecordHolder holder = null;
        
        // A fresh row is inflated and its views are cached in a RecordHolder stored as the tag. A
        // recycled row reuses that tag, so recycled views must come from this adapter's own
        // layout.
        if (view == null) {
            // Casting context to Activity throws ClassCastException if the adapter was built with
            // a non-Activity context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(resource, parent, false);
            holder = new RecordHolder();
            holder.id = (TextView) view.findViewById(R.id.id_artikel);
            holder.judul = (TextView) view.findViewById(R.id.judul_artikel);
            holder.penulis = (TextView) view.findViewById(R.id.penulis_artikel);
            holder.isi = (TextView) view.findViewById(R.id.isi_artikel);
            holder.gambar = (ImageView) view.findViewById(R.id.gambar_artikel);
            holder.line = view.findViewById(R.id.line);
            holder.edit = (LinearLayout) view.findViewById(R.id.edit);
            holder.delete = (LinearLayout) view.findViewById(R.id.delete);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.admin);
            view.setTag(holder);
        } else {
            holder = (RecordHolder) view.getTag();
        }
        
        holder.judul.setTypeface(typeface);
        final Item item = objects.get(position);
        holder.id.setText(Integer.toString((int) item.getId()));
        holder.judul.setText(item.getName());
        holder.penulis.setText(StaticVariable.getMosqueDate(context,
                item.getMosqueName(), item.getUpdatedAt()), TextView.BufferType.SPANNABLE);
        
        // The summary's list markup is flattened before HTML rendering. For example,
        // "<ul><li>A</li><li>B</li></ul>" becomes " A B ", so the items run together as one line
        // of text.
        String isi = item.getSummary().replaceAll("<ul>", "").replaceAll("<li>", " ")
                .replaceAll("</li>", "").replaceAll("</ul>", " ");
        holder.isi.setText(Html.fromHtml(isi));

	    // paths that already point to a thumbnail get no extra "thumbs/" prefix
	    String url;
        if (item.getImagePath().contains("thumbs")) {
            url = "https://api.example/";
        } else {
            url = "https://api.example/thumbs/";
        }
        
        // The drawable is shown as the placeholder while the image loads.
        imageLoader.DisplayImage(url + item.getImagePath(), holder.gambar,
                R.drawable.background_detail_artikel);
        
        // Both branches are needed because a recycled row may still carry the visibility set for
        // an earlier item.
        if (isAdmin) {
            holder.relativeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.relativeLayout.setVisibility(View.GONE);
        }
        
        // Listeners are set again on every bind so each one captures the item now at this position
        // rather than a recycled row's old item.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int idArtikel = (int) item.getId();
                int idMasjid = (int) item.getMosqueId();
                String judulArtikel = item.getName();
                String penulis = item.getAuthor();
                String isi = item.getDescription();
                String gambar = item.getImagePath();
                
                Intent intent = new Intent(context, InsertEditArtikelActivity.class);
                // The receiving activity must read these exact keys, including "id masjid" with
                // its space.
                intent.putExtra("isEdit", true);
                intent.putExtra("id masjid", idMasjid);
                intent.putExtra("id", idArtikel);
                intent.putExtra("judul", judulArtikel);
                intent.putExtra("penulis", penulis);
                intent.putExtra("isi", isi);
                intent.putExtra("gambar", gambar);
                context.startActivity(intent);
            }
        });
        
        holder.delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final int idArtikel = (int) item.getId();
                final String judulArtikel = item.getName();
                
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Hapus Artikel");
                dialog.setMessage("Apakah Anda ingin menghapus Artikel \"" + judulArtikel + "\"?");
                dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // One progress dialog is shared by all rows. Cancelling it aborts the
                        // request currently held in connectionHelper.
                        progressDialog.setMessage("Loading...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface progressInterface) {
                                if (connectionHelper != null) {
                                    connectionHelper.cancelRequest();
                                }
                            }
                        });
                        progressDialog.show();
                        
                        // These fields are set before deleteArtikel because the request URL reads
                        // id, and the later onFinish reads posisi and judul.
                        posisi = position;
                        id = idArtikel;
                        judul = judulArtikel;
                        deleteArtikel();
                    }
                });
                dialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                // Cancelling the confirmation also cancels any request still running from an
                // earlier delete.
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
        
        return view;
    }
    
    /**
     * Clears the ImageLoader cache that this adapter created.
     */
    public void releaseMemory() {
        imageLoader.clearCache();
    }
    
    // connect ke API
    private void deleteArtikel() {
        // The article id is appended to the delete endpoint, so id must already hold the chosen
        // article.
        String queryURL = "https://api.example/v1/deletearticle/" + id;
        connectionHelper = new ConnectionHelper<FollowMosquesLama>(context, queryURL,
                RequesMode.Delete, this, new FollowMosquesLama());
        //untuk memasukkan token
        connectionHelper.setHeader(tinyDB.getString("header"));
        // inisialisasi failed listener
        connectionHelper.setFailedListener(this);
        // menjalankan connection helper
        connectionHelper.execute();
    }
    
    // mendapatkan object yang ada di finish dan masukkan kedalam followMosque
    @Override
    public void onFinish(Object object) {
        
        // The dialog is dismissed first so it closes whether the server reports success or
        // failure.
        progressDialog.dismiss();
        followMosquesLama = (FollowMosquesLama) object;
        if (followMosquesLama.getSuccess()) {
            // posisi is used to find the item, and ArrayAdapter.remove drops that object from the
            // backing list and refreshes the list.
            this.remove(getItem(posisi));
            StaticVariable.showToast((Activity) context, "Berhasil menghapus Artikel " + judul);
        } else {
            // On a failed delete the server's own message is shown unchanged.
            StaticVariable.showToast((Activity) context, followMosquesLama.getMessage());
        }
        
    }
    
    @Override
    public void onFailed(int statuscode) {
        // A toast appears only when the status code is 200. Any other code just closes the dialog
        // without a message.
        progressDialog.dismiss();
        if (statuscode == 200) {
            StaticVariable.showToast((Activity) context, "Tidak dapat menghapus artikel!");
        }
    }
    
    /**
     * Caches the row's child views so getView does not look them up again on recycled rows.
     */
    static class RecordHolder {
        TextView id;
        TextView judul;
        TextView penulis;
        TextView isi;
        ImageView gambar;
        View line;
        LinearLayout edit, delete;
        RelativeLayout relativeLayout;
    }
    
}
