/*
 * Builds list rows for articles from an ArrayList of Item. Each row shows the title in a font
 * loaded from assets, a spannable line made from the mosque name and update time, and a picture
 * that ImageLoader fetches from a URL built from the item's image path. Rows are recycled through
 * a holder kept in the view's tag, and releaseMemory clears the loader's cache.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.article.Item;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

/**
 * Rows of the other articles shown under an article: picture, title, mosque and date.
 */
public class ArtikelTerkaitAdapter extends ArrayAdapter<Item> {

    private Context context;
    private int resource;
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads each row's item from it
     * by position.
     */
    private ArrayList<Item> objects;
    private ImageLoader imageLoader;
    /**
     * Loaded once here so getView does not read the font file again for every row.
     */
    private Typeface typeface;

    public ArtikelTerkaitAdapter(Context context, int layoutResourceId, ArrayList<Item> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.resource = layoutResourceId;
        this.objects = objects;
        imageLoader = new ImageLoader(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RecordHolder holder;

        if (view == null) {
            // The context must be an Activity, because the inflater is taken from it; any other
            // Context type fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with false gives the row the parent's layout params without adding
            // it, since the ListView attaches the row itself.
            view = inflater.inflate(resource, parent, false);
            holder = new RecordHolder();
            holder.judul = (TextView) view.findViewById(R.id.judul_artikel);
            holder.penulis = (TextView) view.findViewById(R.id.penulis_artikel);
            holder.gambar = (ImageView) view.findViewById(R.id.gambar_artikel);
            // The holder travels with the recycled view, so later calls skip the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (RecordHolder) view.getTag();
        }

        Item item = objects.get(position);
        holder.judul.setTypeface(typeface);
        holder.judul.setText(item.getName());
        holder.penulis.setText(StaticVariable.getMosqueDate(context,
                item.getMosqueName(), item.getUpdatedAt()), TextView.BufferType.SPANNABLE);

        // paths that already point to a thumbnail get no extra "thumbs/" prefix
        String url;
        // Example: the path "abc.jpg" becomes the base plus "thumbs/abc.jpg", while
        // "thumbs/abc.jpg" is appended to the base unchanged; the match may fall anywhere in the
        // path.
        if (item.getImagePath().contains("thumbs")) {
            url = "https://api.example/";
        } else {
            url = "https://api.example/thumbs/";
        }
        imageLoader.DisplayImage(url + item.getImagePath(), holder.gambar,
                R.drawable.background_detail_artikel);

        return view;
    }

    /**
     * Clears the image loader's cache.
     */
    public void releaseMemory() {
        imageLoader.clearCache();
    }

    static class RecordHolder {
        TextView judul;
        TextView penulis;
        ImageView gambar;
    }

}
