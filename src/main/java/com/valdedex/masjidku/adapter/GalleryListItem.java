/*
 * Renders the gallery row type of the home feed for items whose domain is "galleries", using the
 * item_gambar layout. Each row shows the title, a mosque-and-date line and an image. A tap saves a
 * gallery Data object holding the entity id, name and summary in TinyDB under "galleries", then
 * opens DetailGambarActivity without any extras.
 */
package com.valdedex.masjidku.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.DetailGambarActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.feed.Item;
import com.valdedex.masjidku.model.gallery.Data;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class GalleryListItem implements MenuItemInterface {

    Context context;
    ArrayList<com.valdedex.masjidku.model.feed.Item> items;
    TinyDB tinyDB;
    ImageLoader imageLoader;
    Typeface typeface;

    public GalleryListItem(Context context, ArrayList<com.valdedex.masjidku.model.feed.Item> items) {
        this.context = context;
        this.items = items;
        tinyDB = new TinyDB(context);
        imageLoader = new ImageLoader(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }

    @Override
    public int getViewType() {
        // The view type comes from the ordinal of RowType.GALLERIES in BerandaAdapter.
        return BerandaAdapter.RowType.GALLERIES.ordinal();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(LayoutInflater inflater, View convertView, int position) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gambar,null);
        } else {
            view = convertView;
        }



        final TextView id = (TextView) view.findViewById(R.id.id_gambar);
        final TextView judul = (TextView) view.findViewById(R.id.judul_gambar);
        TextView penulis = (TextView) view.findViewById(R.id.masjid_gambar);
        ImageView gambar = (ImageView) view.findViewById(R.id.gambar);


        final com.valdedex.masjidku.model.feed.Item item = items.get(position);

        // Items from any other domain return the view with nothing bound.
        if (item.getDomain().equals("galleries")) {

            id.setText(""+item.getId());
            judul.setText(item.getName());
            judul.setTypeface(typeface);
            // The text reads as the mosque name, " - ", then the formatted day and date of
            // getUpdatedAt.
            penulis.setText(item.getMosqueName() + " - " + StaticVariable.getDayDate(item.getUpdatedAt(), context));
            imageLoader.DisplayImage("https://api.example/" + item.getImagePath(), gambar, R.drawable.background_detail_artikel);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The Data object takes getEntityId, not the getId shown in the row's id
                    // label.
                    int get_id = item.getEntityId();
                    String get_judul = item.getName();
                    String get_isi = item.getSummary();
                    Data data = new Data();
                    data.setId(get_id);
                    data.setName(get_judul);
                    data.setDescription(get_isi);
                    // Only id, name and description are saved, so the detail screen gets no image
                    // path or mosque data from here.
                    tinyDB.putObject("galleries", data);

                    Intent intent = new Intent(context, DetailGambarActivity.class);
                    context.startActivity(intent);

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
