/*
 * Binds a list of mosques to choose from, each row showing id, name, follower count, address, HTML
 * summary and a lazily loaded thumbnail. An add or a delete label is shown per row from the item's
 * checked flag; the adapter sets no click handlers itself. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class PilihMasjidAdapter extends ArrayAdapter<Item> {

	/** Variabel atau Objek */
	int count;
	private Context context;
	private int resource;
	/**
	 * Replaced by the caller's list in the constructor; getView reads items from it by position,
	 * so it is the same list ArrayAdapter holds.
	 */
	private ArrayList<Item> objects = new ArrayList<Item>();
	
	/** TinyDB */
	TinyDB tinyDB;
	
	/** Imageloader */
	ImageLoader imageLoader;
	
	/** Custom font */
	Typeface typeface;

	/** Constructor */
	public PilihMasjidAdapter(Context context, int resource,
			ArrayList<Item> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.tinyDB = new TinyDB(context);
		this.imageLoader = new ImageLoader(context);
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
	}

	/** Fungsi getView (setiap load satu objek) */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RecordHolder holder;

		// A null convertView means no recycled row, so a new one is inflated and its eight views
		// are found once and cached in the holder; recycled rows reuse that holder.
		if (row == null) {
			// Inisialisasi inflater
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource, parent, false);

			// Inisialisasi holder dan komponen view-nya
			holder = new RecordHolder();
			holder.id = (TextView) row.findViewById(R.id.id_masjid);
			holder.nama = (TextView) row.findViewById(R.id.nama_masjid);
			holder.rating = (TextView) row.findViewById(R.id.rating_masjid);
			holder.alamat = (TextView) row.findViewById(R.id.alamat_masjid);
			holder.gambar = (ImageView) row.findViewById(R.id.gambar_masjid);
			holder.deskripsi = (TextView) row.findViewById(R.id.deskripsi_masjid);
			holder.add = (TextView) row.findViewById(R.id.add_favorite);
			holder.delete = (TextView) row.findViewById(R.id.delete_favorite);

			// Menyimpan holder pada view
			row.setTag(holder);
			
		} else {
			// Mengambil holder pada view
			holder = (RecordHolder) row.getTag();
		}

		// Custom font
		holder.nama.setTypeface(typeface);
		
		// Mengambil objek Item
		Item item = objects.get(position);

		// Mengisi view-nya dengan data object
		holder.id.setText(Integer.toString(item.getId()));
		holder.nama.setText(item.getName());
		holder.rating.setText(StaticVariable.getFollower(item.getFollowers()));
		holder.alamat.setText(item.getAddress());
		// Html.fromHtml renders the summary's markup as styled text instead of showing raw tags.
		holder.deskripsi.setText(Html.fromHtml(item.getSummary()));

		// Load image dengan lazy load
		imageLoader.DisplayImage("https://dashboard.example/thumbs/"
				+ item.getImagePath(), holder.gambar, R.drawable.gambar_masjid);

		// Cek Array is Checked
		if (item.getIsChecked()) {
			holder.add.setVisibility(View.GONE);
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.add.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.GONE);
		}

		return row;
	}

	/** Fungsi releaseMemory */
	public void releaseMemory() {
		imageLoader.clearCache();
	}

	/** RecordHolder */
	static class RecordHolder {
		TextView id;
		TextView nama;
		TextView rating;
		TextView alamat;
		TextView deskripsi;
		ImageView gambar;
		ImageView checked_image;
		TextView add;
		TextView delete;
	}
	
}
