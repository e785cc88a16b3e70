/*
 * Renders one row type of the home feed: feed items whose domain is "articles", using the
 * item_artikel layout. Each row shows the title, a mosque-and-date line, the summary and an image.
 * Tapping a row copies the feed item's fields into an articledetail Items object, saves it in
 * TinyDB under "DetailArtikel", and opens DetailArtikelActivity without any extras, so the detail
 * data travels only through TinyDB. getItem returns the same list given to the constructor, not a
 * copy.
 */
package com.valdedex.masjidku.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.DetailArtikelActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.articledetail.Items;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.staticvariable.ReplaceString;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class ArtikelListItem implements MenuItemInterface {

    Context context;
    ArrayList<com.valdedex.masjidku.model.feed.Item> items;
    TinyDB tinyDB;
    ImageLoader imageLoader;
    Typeface typeface;

    public ArtikelListItem(Context context, ArrayList<com.valdedex.masjidku.model.feed.Item> items) {
        this.context = context;
        this.items = items;
        tinyDB = new TinyDB(context);
        imageLoader = new ImageLoader(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }

    @Override
    public int getViewType() {
        // The view type is the ordinal of RowType.ARTICLES, so reordering that enum changes the
        // type id.
        return BerandaAdapter.RowType.ARTICLES.ordinal();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view;

        // No holder is used, so findViewById runs on every bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_artikel,null);
        } else {
            view = convertView;
        }


        final TextView id = (TextView) view.findViewById(R.id.id_artikel);
        final TextView judul = (TextView) view.findViewById(R.id.judul_artikel);
        TextView penulis = (TextView) view.findViewById(R.id.penulis_artikel);
        TextView tanggal_mulai = (TextView) view.findViewById(R.id.tanggal_ditulis);
        TextView isi = (TextView) view.findViewById(R.id.isi_artikel);
        ImageView gambar = (ImageView) view.findViewById(R.id.gambar_artikel);


        final com.valdedex.masjidku.model.feed.Item item = items.get(position);

        // Items from any other domain return the view with nothing bound and no new click
        // listener.
        if (item.getDomain().equals("articles")) {

            id.setText(""+item.getId());
            judul.setText(item.getName());
            judul.setTypeface(typeface);
            penulis.setText(StaticVariable.getMosqueDate(context, item.getMosqueName(), item.getUpdatedAt()),
                    TextView.BufferType.SPANNABLE);
            // The date text is still filled in, but the view is hidden for this row type.
            tanggal_mulai.setVisibility(View.GONE);
            tanggal_mulai.setText(StaticVariable.getDayDate(item.getUpdatedAt(), context));
            isi.setText(Html.fromHtml(ReplaceString.replaceUl(item.getSummary())));
            // The image path is appended to the base URL directly, with no "thumbs/" prefix.
            imageLoader.DisplayImage("https://api.example/" + item.getImagePath(), gambar, R.drawable.background_detail_artikel);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The detail record takes getEntityId, while the row's id label shows getId.
                    int get_id = item.getEntityId();
                    String get_judul = item.getName();
                    String get_masjid = item.getMosqueName();
                    String get_tanggal = item.getUpdatedAt();
                    String get_isi = item.getSummary();
                    String get_gambar = item.getImagePath();
                    int get_id_masjid = item.getMosqueId();
                    String get_alamat = item.getMosqueAddress();

                    Items detail_artikel = new Items();
                    detail_artikel.setId(get_id);
                    detail_artikel.setName(get_judul);
                    // The author is set to the fixed label "Penulis", because the feed item
                    // supplies no author here.
                    detail_artikel.setAuthor("Penulis");
                    detail_artikel.setDescription(get_isi);
                    detail_artikel.setMosqueName(get_masjid);
                    detail_artikel.setUpdatedAt(get_tanggal);
                    detail_artikel.setMosqueId(get_id_masjid);
                    detail_artikel.setMosqueAddress(get_alamat);
                    detail_artikel.setImagePath(get_gambar);
                    // This must be written before startActivity so the saved object is in place
                    // when the detail screen opens.
                    tinyDB.putObject("DetailArtikel", detail_artikel);

                    Intent i = new Intent((Activity) context, DetailArtikelActivity.class);
                    context.startActivity(i);

                }
            });

        }

        return view;
    }

    @Override
    public ArrayList<com.valdedex.masjidku.model.feed.Item> getItem() {
        return items;
    }

}
