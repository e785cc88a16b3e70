/*
 * Binds a list of mosque Items into rows that show id, name, address, HTML summary, follower count
 * and a thumbnail, and lets the user follow or unfollow each mosque over HTTP. A tap on a row's
 * add or delete view copies that row's position, id, name and follower count into shared fields.
 * It then opens a cancelable progress dialog, fires a POST through add() or a DELETE through
 * delete(), and schedules the response timeout Runnable. onFinish uses isFollow to tell which
 * request answered and isLong to disarm the timeout. On success it updates the favorites helper,
 * the TinyDB "favorit" list and the Item, then redraws. The selection, dialog, views and flags are
 * single fields shared by every row, so they always describe the most recent tap.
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
import com.valdedex.masjidku.imageloader.ImageLoader;
import com.valdedex.masjidku.model.followmosques.FollowMosques;
import com.valdedex.masjidku.model.followmosques.FollowMosquesFalse;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosque;
import com.valdedex.masjidku.model.unfollowmosque.UnfollowMosqueFalse;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.staticvariable.StaticVariable;

import java.util.ArrayList;

public class SemuaMasjidAdapter extends ArrayAdapter<Item> implements
		RequestListener {

	/**
	 * The same list is handed to the ArrayAdapter superclass, so objects.get(position) in getView
	 * and getItem(selected) in onFinish read the same Item instances.
	 */
	private ArrayList<Item> objects = new ArrayList<Item>();
	private Context context;
	private int resource;
	HttpRequest<UnfollowMosque> httpRequest;
	HttpRequest<FollowMosques> httpRequest2;
	TinyDB tinyDB;
	ProgressDialog dialog;
	FollowMosques followMosques;
	UnfollowMosque unfollowMosque;
	ImageLoader imageLoader;
	MasjidFavoritHelper favoritesHelper;

	/**
	 * Reassigned on every bind, so after getView returns they hold the add and delete views of the
	 * most recently bound row; onFinish toggles these.
	 */
	TextView add, delete;
	/**
	 * Copied from the tapped row before each request, because add() and delete() build their URL
	 * from getIdMasjid and onFinish updates the Item at selected using follower.
	 */
	int getIdMasjid, selected, follower;
	String getNamaMasjid;

	/**
	 * isLong turns true once onFinish runs, which makes a still-pending timeout do nothing;
	 * isFollow is true for a follow request and false for an unfollow, and selects the branch in
	 * onFinish.
	 */
	boolean isLong = false, isFollow = false;
	Typeface typeface;
	Handler handler;

	public SemuaMasjidAdapter(Context context, int resource,
			ArrayList<Item> objects) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		this.objects = objects;
		tinyDB = new TinyDB(context);
		handler = new Handler();
		imageLoader = new ImageLoader(context);
		favoritesHelper = new MasjidFavoritHelper(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/Oswald-Medium.ttf");
	}

	/**
	 * Caches the per-row view lookups so a recycled row skips findViewById for these fields.
	 */
	static class RecordHolder {
		TextView alamat, nama, id, rating, deskripsi;
		ImageView gambar, favorite, favorite_outline;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;
		// Inflates a new row only when there is no recycled view; otherwise the holder stored in
		// the row's tag is reused.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(resource, parent, false);
			holder = new RecordHolder();
			holder.id = (TextView) row.findViewById(R.id.id_masjid);
			holder.nama = (TextView) row.findViewById(R.id.nama_masjid);
			holder.rating = (TextView) row.findViewById(R.id.rating_masjid);
			holder.alamat = (TextView) row.findViewById(R.id.alamat_masjid);
			holder.gambar = (ImageView) row.findViewById(R.id.gambar_masjid);
			holder.deskripsi = (TextView) row
					.findViewById(R.id.deskripsi_masjid);
			row.setTag(holder);
		} else
			holder = (RecordHolder) row.getTag();

		holder.nama.setTypeface(typeface);

		final Item result = objects.get(position);
		holder.id.setText(Integer.toString(result.getId()));
		holder.nama.setText(result.getName());
		holder.alamat.setText(result.getAddress());
		// The summary is parsed as HTML markup rather than shown as plain text.
		holder.deskripsi.setText(Html.fromHtml(result.getSummary()));
		holder.rating.setText(StaticVariable.getFollower(result.getFollowers()));
		imageLoader.DisplayImage("https://admin.mosques.example/thumbs/"
				+ result.getImagePath(), holder.gambar,
				R.drawable.gambar_masjid);
		add = (TextView) row.findViewById(R.id.add_favorite);
		delete = (TextView) row.findViewById(R.id.delete_favorite);

		// A followed mosque shows only the delete view and an unfollowed one shows only the add
		// view, so exactly one of the two is visible per row.
		if (result.getFollowed()) {
			add.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
		}

		// Captured as finals so the click listeners keep this row's values even after the row view
		// is recycled for another position.
		final int idMasjid = result.getId();
		final String namaMasjid = result.getName();
		final int jumlahFollower = result.getFollowers();

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Network.isConnectingToInternet(context)) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("Loading...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);
					// Cancelling the dialog aborts the follow request and removes the pending
					// timeout, so no slow-connection toast appears after the user gives up.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest2 != null)
								httpRequest2.cancelRequest();
							if (handler != null)
								handler.removeCallbacks(response);
						}
					});
					dialog.show();
					// Stored before add() runs, because add() reads getIdMasjid to build its URL
					// and onFinish reads selected and follower.
					selected = position;
					getIdMasjid = idMasjid;
					getNamaMasjid = namaMasjid;
					follower = jumlahFollower;
					add();
					// 40000 ms is 40 seconds; if onFinish has not set isLong by then, the response
					// Runnable dismisses the dialog and cancels both requests.
					handler.postDelayed(response, 40000);
				} else
					Toast.makeText(context, "Tidak ada koneksi internet",
							Toast.LENGTH_LONG).show();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Network.isConnectingToInternet(context)) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("Loading...");
					dialog.setIndeterminate(false);
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (httpRequest != null)
								httpRequest.cancelRequest();
							if (handler != null)
								handler.removeCallbacks(response);
						}
					});
					dialog.show();
					selected = position;
					getIdMasjid = idMasjid;
					getNamaMasjid = namaMasjid;
					follower = jumlahFollower;
					// Same flow as the add listener, but the unfollow request is sent and its own
					// timeout is scheduled.
					delete();
					handler.postDelayed(response, 40000);
				} else
					Toast.makeText(context, "Tidak ada koneksi internet",
							Toast.LENGTH_LONG).show();
			}
		});

		return row;
	}

	// Gives up on the request if no response has arrived in time
	private Runnable response = new Runnable() {

		@Override
		public void run() {
			Log.d("isLong handler", "" + isLong);
			// A response that arrived first has already set isLong to true, so in that case the
			// timeout neither shows a toast nor touches the dialog.
			if (!isLong) {
				StaticVariable.showToast((Activity) context,
						"Koneksi internet lambat!");
				dialog.dismiss();
				if (handler != null)
					handler.removeCallbacks(response);
				if (httpRequest != null)
					httpRequest.cancelRequest();
				if (httpRequest2 != null)
					httpRequest2.cancelRequest();
			}
		}
	};

	/**
	 * Empties the ImageLoader's cache.
	 */
	public void releaseMemory() {
		imageLoader.clearCache();
	}

	/**
	 * Resets isLong and sets isFollow to false so onFinish takes the unfollow branch; the auth
	 * header is read from TinyDB key "header" and UnfollowMosqueFalse is registered through
	 * setAdditionalT next to the UnfollowMosque template.
	 */
	private void delete() {
		isLong = false;
		isFollow = false;
		httpRequest = new HttpRequest<UnfollowMosque>(
				"https://admin.mosques.example/v2/mosques/" + getIdMasjid
				+ "/followers/4", RequesMode.Delete, this, new UnfollowMosque());
		httpRequest.setHeader(tinyDB.getString("header"));
		httpRequest.setAdditionalT(new UnfollowMosqueFalse());
		httpRequest.execute(context);
	}

	/**
	 * Mirror of delete(): sets isFollow to true and sends a POST with a FollowMosques template and
	 * FollowMosquesFalse registered through setAdditionalT.
	 */
	private void add() {
		isLong = false;
		isFollow = true;
		httpRequest2 = new HttpRequest<FollowMosques>(
				"https://admin.mosques.example/v2/mosques/" + getIdMasjid
				+ "/followers", RequesMode.Post, this, new FollowMosques());
		httpRequest2.setHeader(tinyDB.getString("header"));
		httpRequest2.setAdditionalT(new FollowMosquesFalse());
		httpRequest2.execute(context);
	}

	@Override
	public void onFinish(Object object) {

		// Set first and the timeout removed before anything else, so the timeout cannot fire while
		// the response is being handled.
		isLong = true;
		handler.removeCallbacks(response);
		dialog.dismiss();
		if (isFollow) {
			// A null result counts as failure: only a toast is shown and no local state changes.
			if (object == null)
				StaticVariable.showToast((Activity) context,
						"Tidak bisa follow masjid!");
			else {
				followMosques = (FollowMosques) object;
				if (followMosques.getSuccess()) {
					// On success, the Item is added to the favorites helper and its id is appended
					// to the "favorit" list; "masjid follow" is rebuilt from that list through
					// StaticVariable.getFollow, and the "follow" flag is set.
					favoritesHelper.addFavorite(getItem(selected));
					tinyDB.addListInt("favorit", getIdMasjid,
							(Activity) context);
					tinyDB.putString("masjid follow", StaticVariable.getFollow(
							tinyDB.getListInt("favorit", (Activity) context)));
					tinyDB.putBoolean("follow", true);
					Log.e("follower", "" + follower);
					// The count captured at tap time is incremented and written back; for example,
					// 12 followers becomes 13 on the Item.
					follower++;
					Log.e("follower", "" + follower);
					getItem(selected).setFollowed(true);
					getItem(selected).setFollowers(follower);
					notifyDataSetChanged();
					add.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);

					Log.d("masjid",
							tinyDB.getListInt("favorit", (Activity) context)
									.toString());
				} else {
					StaticVariable.showToast((Activity) context,
							followMosques.getMessage());
					// An "Invalid Token" message clears the "login" key and starts LoginActivity
					// with CLEAR_TASK and NEW_TASK, which replaces the whole task stack.
					if (followMosques.getMessage().equals("Invalid Token")) {
						tinyDB.remove("login");
						Intent i = new Intent((Activity) context,
								LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			}
		} else {
			if (object == null) {
				StaticVariable.showToast((Activity) context,
						"Tidak bisa unfollow masjid!");
			} else {
				unfollowMosque = (UnfollowMosque) object;
				if (unfollowMosque.getSuccess()) {
					Log.d("sukses", "" + unfollowMosque.getSuccess());
					favoritesHelper.removeFavorite(getItem(selected));
					// Reverse of the follow path: the id leaves the "favorit" list and "masjid
					// follow" is removed, then rebuilt from the remaining ids.
					tinyDB.removeListInt("favorit", getIdMasjid, context);
					tinyDB.remove("masjid follow");
					tinyDB.putString("masjid follow", StaticVariable.getFollow(
							tinyDB.getListInt("favorit", context)));
					tinyDB.putBoolean("unfollow", true);
					Log.e("follower", "" + follower);
					// For example, 13 followers becomes 12 on the Item.
					follower--;
					Log.e("follower", "" + follower);
					getItem(selected).setFollowed(false);
					getItem(selected).setFollowers(follower);
					notifyDataSetChanged();
					add.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					Log.d("masjid",
							tinyDB.getListInt("favorit", context).toString());
					Log.d("masjid follow",
							StaticVariable.getFollow(tinyDB.getListInt(
									"favorit", context)));
				} else {
					StaticVariable.showToast((Activity) context,
							unfollowMosque.getMessage());
					if (unfollowMosque.getMessage().equals("Invalid Token")) {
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
}
