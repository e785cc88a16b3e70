/*
 * Lists the user's favorite mosques and lets each row unfollow its mosque on the server. A delete
 * tap shows a cancelable progress dialog, stores the row's position, id and name in fields, sends
 * the request through delete(), and arms a 40-second timeout runnable. onFinish and the timeout
 * each stop the other, and both dismiss the dialog. On success the mosque leaves the local
 * favorite store, the TinyDB lists and this adapter. The pending-request fields hold one value
 * each, so only one unfollow can be tracked at a time.
 */
package com.valdedex.masjidku.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.LoginActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.favorite.MasjidFavoritHelper;
import com.valdedex.masjidku.fragment.MasjidFavoritFragment;
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosque;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosqueFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class MasjidFavoritAdapter extends ArrayAdapter<Item> implements RequestListener {

	/** Variable atau Objek */
	private Context context;
	private int resource;
	/**
	 * The empty list is replaced in the constructor by the caller's list, which ArrayAdapter also
	 * works on, so remove() in onFinish shrinks the same list getView reads by position.
	 */
	private ArrayList<Item> objects = new ArrayList<Item>();

	/** ProgressDialog dan Handler */
	ProgressDialog dialog;
	/**
	 * Stays false from delete() until onFinish runs; the timeout runnable only acts while it is
	 * still false, so a response that arrives within 40 seconds suppresses the slow-connection
	 * toast.
	 */
	boolean isLong = false;
	Handler handler;
	
	/** TinyDB */
	TinyDB tinyDB;
	
	/** Imageloader */
	ImageLoader imageLoader;
	
	/** Helper database lokal (favorit) */
	MasjidFavoritHelper favoritesHelper;

	/** Page fragment yang memanggil adapter */
	MasjidFavoritFragment fragment;
	
	/** Request Server */
	HttpRequest<UnfollowMosque> httpRequest;
	UnfollowMosque unfollowMosque;
	/**
	 * Id and name of the mosque being unfollowed, copied from the tapped row just before delete()
	 * builds the request URL from the id.
	 */
	int getIdMasjid;
	String getNamaMasjid;
	/**
	 * Position of the row whose delete was tapped; onFinish uses it to find the item to remove, so
	 * it must still point at that row when the response comes.
	 */
	int selected;
	
	/** Custom Font */
	Typeface typeface;
	
	/** Fungsi setSelected */
	public void setSelected(int selec) {
		selected = selec;
		notifyDataSetChanged();
	}
	
	/** Fungsi getSelected */
	public int getSelected() {
		return selected;
	}

	/** Getter array objects */
	public ArrayList<Item> getObjects() {
		return objects;
	}

	/** Runnable Response */
	private Runnable response = new Runnable() {

		// Runs 40 seconds after a delete tap; if no response has been recorded it warns of a slow
		// connection, closes the dialog and cancels the request.
		@Override
		public void run() {
			Log.d("isLong handler", Boolean.toString(isLong));
			if (!isLong) {
				StaticVariable.showToast((Activity) context,
						"Koneksi internet lambat!");
				dialog.dismiss();
				if (response != null) {
					handler.removeCallbacks(response);
				}
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
		
	};

	/** Constructor */
	public MasjidFavoritAdapter(Context context, int resource,
			ArrayList<Item> objects, MasjidFavoritFragment fragment) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		this.fragment = fragment;
		this.handler = new Handler();
		this.tinyDB = new TinyDB(context);
		this.imageLoader = new ImageLoader(context);
		this.favoritesHelper = new MasjidFavoritHelper(context);
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Medium.ttf");
	}

	/** Fungsi getView (setiap load satu objek) */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when the list offers one; the holder in its tag saves repeated
		// findViewById calls for the six bound views.
		View row = convertView;
		final RecordHolder holder;

		if (row == null) {
			// Inisialisasi inflater
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);

			// Inisialisasi holder dan komponen view-nya
			holder = new RecordHolder();
			holder.id = (TextView) row.findViewById(R.id.id_masjid);
			holder.nama = (TextView) row.findViewById(R.id.nama_masjid);
			holder.rating = (TextView) row.findViewById(R.id.rating_masjid);
			holder.alamat = (TextView) row.findViewById(R.id.alamat_masjid);
			holder.gambar = (ImageView) row.findViewById(R.id.gambar_masjid);
			holder.deskripsi = (TextView) row.findViewById(R.id.deskripsi_masjid);

			// Menyimpan holder ke dalam view
			row.setTag(holder);
			
		} else {
			// Mengambil holder dari view
			holder = (RecordHolder) row.getTag();
		}

		// Custom font
		holder.nama.setTypeface(typeface);
		
		// Mengambil objek Item
		Item item = objects.get(position);

		// Mengisi view-nya dengan data objek
		holder.id.setText(Integer.toString(item.getId()));
		holder.nama.setText(item.getName());
		holder.rating.setText(StaticVariable.getFollower(item.getFollowers()));
		holder.alamat.setText(item.getAddress());
		holder.deskripsi.setText(Html.fromHtml(item.getSummary()));
		
		// Load image dengan lazy load
		imageLoader.DisplayImage("https://dashboard.example/thumbs/"
				+ item.getImagePath(), holder.gambar, R.drawable.gambar_masjid);
		
		// The add and delete labels are looked up on every call instead of being kept in the
		// holder; every row here is already a favorite, so only delete is shown.
		TextView add = (TextView) row.findViewById(R.id.add_favorite);
		TextView delete = (TextView) row.findViewById(R.id.delete_favorite);
		
		add.setVisibility(View.GONE);
		delete.setVisibility(View.VISIBLE);
		
		// Copied into finals so the click listener keeps this row's name and id.
		final String namaMasjid = item.getName();
		final int idMasjid = item.getId();
		
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Network.isConnectingToInternet(context)) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("Loading...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);

					// Canceling the dialog with back cancels the request and removes the pending
					// timeout, so the slow-connection toast does not follow.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest != null) {
								httpRequest.cancelRequest();
							}
							if (handler != null) {
								handler.removeCallbacks(response);
							}
						}
					});
					dialog.show();
					
					// These fields must be set before delete(), which reads the id, and before the
					// response, which reads the position; setSelected also refreshes the list.
					setSelected(position);
					getIdMasjid = idMasjid;
					getNamaMasjid = namaMasjid;
					delete();
					// 40000 ms, so the timeout runs 40 seconds after the request starts unless
					// onFinish or a dialog cancel removes it first.
					handler.postDelayed(response, 40000);
				} else {
					Toast.makeText(context, "Tidak ada koneksi internet",
							Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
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
	}
	
	/** Method delete */
	private void delete() {
		// Reset so the timeout armed right after this call treats the new request as still
		// pending.
		isLong = false;
		httpRequest = new HttpRequest<UnfollowMosque>(
				"https://dashboard.example/v2/mosques/" + getIdMasjid
						+ "/followers/4", RequesMode.Delete, this,
				new UnfollowMosque());
		// The auth header stored in TinyDB under "header" is attached to the request.
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.setAdditionalT(new UnfollowMosqueFalse());
		httpRequest.execute(context);
	}

	/** Fungsi onFinish */
	@Override
	public void onFinish(Object object) {
		// Marks the response as arrived and removes the timeout before anything else, so the
		// runnable no longer acts on this request.
		isLong = true;
		handler.removeCallbacks(response);
		dialog.dismiss();
		// A null result counts as failure: only a toast is shown and the list is left as it is.
		if (object == null) {
			StaticVariable.showToast((Activity) context,
					"Tidak bisa unfollow masjid!");
		} else {

			unfollowMosque = (UnfollowMosque) object;
			if (unfollowMosque.getSuccess()) {

				// The item is fetched and removed from the local favorite store before remove()
				// below takes it out of the adapter, while the selected position still points at
				// it.
				favoritesHelper.removeFavorite(getItem(getSelected()));

				// The id leaves the "favorit" int list first, then "masjid follow" is rebuilt from
				// the updated list, so the stored string no longer includes this mosque.
				tinyDB.removeListInt("favorit", getIdMasjid, context);
				tinyDB.remove("masjid follow");
				tinyDB.putString("masjid follow",
						StaticVariable.getFollow(tinyDB.getListInt("favorit",
								context)));
				// Left as true in TinyDB; nothing in this adapter resets it.
				tinyDB.putBoolean("unfollow", true);
				remove((Item) this.getItem(getSelected()));

				notifyDataSetChanged();
				
				Log.d("masjid", tinyDB.getListInt("favorit", context).toString());
				Log.d("masjid follow", StaticVariable.getFollow(tinyDB.getListInt("favorit", context)));

			} else {
				StaticVariable.showToast((Activity) context,
						unfollowMosque.getMessage());
				// Only the "Invalid Token" message clears the login and opens LoginActivity.
				// CLEAR_TASK clears the task beneath it.
				if (unfollowMosque.getMessage()
						.equals("Invalid Token")) {
					tinyDB.remove("login");
					Intent i = new Intent(context, LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}

		}
	}

}
