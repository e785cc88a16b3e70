/*
 * Shows one gallery's images in a swipeable pager with its name, description and view count, and
 * lets the user share, set as, or save the image on screen. onCreate reads the "galleries" cache
 * entry to learn the gallery id, then shows any per-id cached copy at once. If online, it calls
 * getData and posts the response runnable 40 seconds later to treat a still-pending request as
 * slow. onFinish fills the shared gallery list and rewrites the per-id cache. onItemClick stores
 * the chosen action in popupId before starting ImageDownloadAndSave, whose onPostExecute branches
 * on that same id.
 */
package com.valdedex.masjidku;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdedex.masjidku.adapter.GambarAdapter;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.indicator.CirclePageIndicator;
import com.valdedex.masjidku.model.gallery.Data;
import com.valdedex.masjidku.model.gallery.Galleries;
import com.valdedex.masjidku.model.gallery.Item;
import com.valdedex.masjidku.parser.HttpRequest;
import com.valdedex.masjidku.parser.Network;
import com.valdedex.masjidku.parser.RequesMode;
import com.valdedex.masjidku.parser.RequestListener;
import com.valdedex.masjidku.popupwindow.ActionItem;
import com.valdedex.masjidku.popupwindow.QuickAction;
import com.valdedex.masjidku.staticvariable.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DetailGambarActivity extends FragmentActivity implements RequestListener, View.OnClickListener,
		QuickAction.OnActionItemClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Counts anim calls: an odd count hides the description and header bars, an even count shows
	 * them again.
	 */
	private int count = 0;
	/**
	 * get_id builds both the per-gallery cache key and the request path, and keeps its default of
	 * 0 until setData runs. get_view starts at 1 and is kept whenever getViewed throws.
	 */
	private int get_id, get_view = 1;
	/**
	 * Action id of the last menu pick (1 share, 2 set as, 3 save), read later by the download task
	 * to pick the file name and the final intent.
	 */
	private int popupId = 0;
	/**
	 * Mirrors the pager's selected page so the menu downloads the image currently on screen.
	 */
	private int position = 0;

	/**
	 * False while a server request is pending and set true by onFinish; the timeout runnable only
	 * acts while it is still false.
	 */
	private boolean isLong = false;
	/**
	 * Gates the menu: set on a per-id cache hit or a successful server answer, the points at which
	 * gallery is filled.
	 */
	private boolean isFinish = false;

	private String get_judul, get_isi;

	private TextView judul, viewed, deskripsi;

	private ViewPager viewPager;
	private ImageView refresh, popup;
	private LinearLayout kembali;
	public LinearLayout linearLayout;
	private ProgressBar progress;
	private RelativeLayout relativeLayout;
	private CirclePageIndicator circlePageIndicator;

	private Data data;
	private Handler handler;
	private Galleries galleries;
	private TinyDB tinyDB;
	private GambarAdapter gambarAdapter;
	private ProgressDialog dialog;

	/**
	 * Handed to GambarAdapter once and later refilled in place with clear and addAll, then
	 * notifyDataSetChanged, instead of being replaced.
	 */
	private ArrayList<Item> gallery = new ArrayList<Item>();

	private ActionItem share, wallpaper, save;

	private QuickAction quickAction;
	private HttpRequest<Galleries> httpRequest;
	private ImageDownloadAndSave imageDownloadAndSave;

	/**
	 * Starts a timed "detailGambar" event tagged with the gallery name, which onStop ends. It runs
	 * after the first setData so get_judul comes from the cached entry.
	 */
	private void flurryInit() {
		FlurryAgent.init(DetailGambarActivity.this, "FLURRY_API_KEY");
		FlurryAgent.onPageView();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("domain", "galleries");
		hashMap.put("judul", get_judul);
		FlurryAgent.logEvent("detailGambar", hashMap, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_gambar);
		handler = new Handler();
		tinyDB = new TinyDB(DetailGambarActivity.this);
		dialog = new ProgressDialog(DetailGambarActivity.this);
		popup = (ImageView) findViewById(R.id.bagikan);
		refresh = (ImageView) findViewById(R.id.refresh);
		judul = (TextView) findViewById(R.id.judul);
		viewed = (TextView) findViewById(R.id.viewed);
		deskripsi = (TextView) findViewById(R.id.deskripsi);
		kembali = (LinearLayout) findViewById(R.id.back_arrow);
		progress = (ProgressBar) findViewById(R.id.progress);
		linearLayout = (LinearLayout) findViewById(R.id.hide_description);
		relativeLayout = (RelativeLayout) findViewById(R.id.include_back);
		viewPager = (ViewPager) findViewById(R.id.view_pager_gambar);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_gambar);
		
		// This generic entry supplies the id used for the per-id cache key and the request path
		// below.
		if (tinyDB.getObject("galleries", Data.class) != null) {
			data = (Data) tinyDB.getObject("galleries", Data.class);
			setData(data);
		}
		flurryInit();
		
		gambarAdapter = new GambarAdapter(getSupportFragmentManager(),gallery);
		viewPager.setAdapter(gambarAdapter);
		circlePageIndicator.setViewPager(viewPager);
		circlePageIndicator.setOnPageChangeListener(this);

		share = new ActionItem(1, "Bagikan",
				getResources().getDrawable(R.drawable.share_white));
		wallpaper = new ActionItem(2, "Atur gambar sebagai",
				getResources().getDrawable(R.drawable.image));
		save = new ActionItem(3, "Simpan ke gallery", getResources()
				.getDrawable(R.drawable.save));

		quickAction = new QuickAction(DetailGambarActivity.this);
		quickAction.addActionItem(share);
		quickAction.addActionItem(wallpaper);
		quickAction.addActionItem(save);
		quickAction.setOnActionItemClickListener(this);

		popup.setOnClickListener(this);
		refresh.setOnClickListener(this);
		kembali.setOnClickListener(this);

		// A cached copy for this id fills the screen and enables the menu at once; the server
		// request still runs afterwards to refresh it.
		if (tinyDB.getObject("galleries" + get_id, Data.class) != null) {
			Log.d("isInCache", "Yes, in cache");
			isFinish = true;
			data = (Data) tinyDB.getObject("galleries" + get_id, Data.class);
			setData(data);
			gallery.clear();
			gallery.addAll(data.getItems());
			gambarAdapter.notifyDataSetChanged();
		}

		// The spinner appears only when nothing is cached. The 40000 ms delay is the 40 second
		// timeout checked by response.
		if (Network.isConnectingToInternet(DetailGambarActivity.this)) {
			if (tinyDB.getObject("galleries" + get_id, Data.class) == null)
				progress.setVisibility(View.VISIBLE);
			getData();
			handler.postDelayed(response, 40000);
		} else {
			Toast.makeText(DetailGambarActivity.this,
					"Tidak ada koneksi internet!", Toast.LENGTH_LONG).show();
			refresh.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * First call: count becomes 1 (odd), so both bars slide out and are hidden. Second call: count
	 * becomes 2 (even), so they slide back in.
	 */
	public void anim() {
		count = count + 1;
		if (count % 2 != 0) {
			linearLayout.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_bottom));
			linearLayout.setVisibility(View.GONE);
			relativeLayout.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_top));
			relativeLayout.setVisibility(View.GONE);
		} else {
			linearLayout.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_bottom));
			linearLayout.setVisibility(View.VISIBLE);
			relativeLayout.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_top));
			relativeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies id, name and description into the fields, then writes the three text views. The view
	 * count reads "Telah dilihat N kali".
	 */
	private void setData(Data data) {
		this.get_id = data.getId();
		this.get_judul = data.getName();
		this.get_isi = data.getDescription();
		// If getViewed throws, get_view keeps its previous value, so the text shows the old count.
		try {
			get_view = data.getViewed();
		} catch (Exception e) {
			Log.e("errorMessage", e.getMessage() + "");
		}

		judul.setText(get_judul);
		deskripsi.setText(get_isi);
		viewed.setText("Telah dilihat " + get_view + " kali");
	}

	/**
	 * Loads an animation resource through AnimationUtils for this activity.
	 */
	@SuppressWarnings("deprecation")
	private Animation selectAnimation(int anim) {
		AnimationUtils au = new AnimationUtils();
		return au.loadAnimation(DetailGambarActivity.this, anim);
	}

	/**
	 * Opens the Flurry session with verbose event logging for as long as the activity is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("detailGambar");
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Stops the download, the server request and the pending timeout so none of them acts on a
	 * closing screen. onDestroy repeats this for every other way the activity ends.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (imageDownloadAndSave != null) {
			imageDownloadAndSave.cancel(true);
		}
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(response);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageDownloadAndSave != null) {
			imageDownloadAndSave.cancel(true);
		}
		if (httpRequest != null) {
			httpRequest.cancelRequest();
		}
		if (handler != null) {
			handler.removeCallbacks(response);
		}
	}
	

	/**
	 * Routes clicks by view id: back closes, the share icon opens the action menu, and refresh
	 * retries the load.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == kembali.getId()) {
			this.finish();
		} else if (v.getId() == popup.getId()) {
			quickAction.show(v);
		} else if (v.getId() == refresh.getId()) {
			if (Network.isConnectingToInternet(DetailGambarActivity.this)) {
				progress.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				// Drops any timeout left from an earlier load so it cannot cancel the request
				// started next.
				handler.removeCallbacks(response);
				getData();
			} else {
				Toast.makeText(DetailGambarActivity.this,
						"Tidak ada koneksi internet!", Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	 
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// isFinish becomes true only after a cache hit or a successful server answer. Before that, gallery
		// may be empty and get(position) would have nothing to return.
		if (isFinish) {
			popupId = actionId;
			imageDownloadAndSave = new ImageDownloadAndSave(gallery.get(position).getImagePath());
			imageDownloadAndSave.execute();
		} else {
			StaticVariable.showToast(this, "Sedang memuat galeri...");
		}
		quickAction.dismiss();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps position current so onItemClick downloads the page being viewed.
	 */
	@Override
	public void onPageSelected(int pos) {
		position = pos;
	}

	/**
	 * Rebuilds the pager's pages after a configuration change without reloading data.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gambarAdapter.notifyDataSetChanged();
	}

	
	// == Get data from server

	private void getData() {
		// Marks the request as pending, so a timeout firing before onFinish reports a slow
		// connection.
		isLong = false;
		// Fetches this gallery by appending get_id to the endpoint. The Galleries instance is the
		// type to parse into, and this activity receives the result.
		httpRequest = new HttpRequest<Galleries>("https://dashboard.example/v1/publicgalleries/" + get_id, RequesMode.Get, this, new Galleries());
		httpRequest.execute(this);
	}

	/**
	 * A null result counts as failure and shows refresh. A non-null result with getSuccess false
	 * only hides the spinner and leaves the screen as it was.
	 */
	@Override
	public void onFinish(Object result) {
		isLong = true;
		progress.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);
		if (result == null) {
			refresh.setVisibility(View.VISIBLE);
		} else {
			galleries = (Galleries) result;
			if (galleries.getSuccess()) {
				isFinish = true;
				data = galleries.getData();
				setData(data);
				gallery.clear();
				gallery.addAll(data.getItems());
				gambarAdapter.notifyDataSetChanged();
				// Caches under the id from the response, so the next open of this gallery shows it
				// without waiting.
				tinyDB.putObject("galleries" + get_id, data);
			}
		}
	}

	// Runs after the timeout; cancels the request if no response has arrived yet
	private Runnable response = new Runnable() {
		@Override
		public void run() {
			// A response that arrived within 40 seconds has already set isLong, which turns this
			// run into a no-op.
			Log.d("is long handler", isLong + "");
			if (!isLong) {
				StaticVariable.showToast(DetailGambarActivity.this,"Koneksi internet lambat!");
				progress.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				if (httpRequest != null) {
					httpRequest.cancelRequest();
				}
			}
		}
	};
	
	// == Download picture

	class ImageDownloadAndSave extends AsyncTask<String, Void, String> {

		/**
		 * Path relative to the server host, as given by the item's getImagePath.
		 */
		String img_URL;

		public ImageDownloadAndSave(String URL) {
			this.img_URL = URL;
		}

		/**
		 * A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Menyimpan gambar...");
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		/**
		 * Downloads the image into the MasjidKu folder under the public Pictures directory, 1024
		 * bytes per read. Any exception returns null; success returns the file's absolute path.
		 */
		@Override
		protected String doInBackground(String... args) {
			URL url = null;
			File imageFile = null;
			InputStream inputStream = null;
			HttpURLConnection httpConn = null;
			FileOutputStream fos = null;
			try {
				url = new URL("https://dashboard.example/" + img_URL);

				String sdCard = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES).toString();
				File myDir = new File(sdCard, "MasjidKu");
				if (!myDir.exists()) {
					myDir.mkdir();
					Log.v("", "inside mkdir");
				}

				// Saved images keep a name derived from their path; shared ones use a temporary file
				String fname = "temp_image.png";
				// For save, the path becomes the file name: "uploads/a/b.jpg" turns into
				// "uploads_a_b.jpg", so each saved image keeps its own file. Share and set-as
				// overwrite the same temporary file each time.
				if (popupId == 3) {
					fname = img_URL.replaceAll("/", "_");
				}

				imageFile = new File(myDir, fname);
				URLConnection ucon = url.openConnection();
				httpConn = (HttpURLConnection) ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpConn.getInputStream();
				}

				fos = new FileOutputStream(imageFile);
				// getContentLength is -1 when the server gives no length; the value only appears
				// in the progress log.
				int totalSize = httpConn.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					Log.i("Progress:", "downloadedSize:" + downloadedSize
							+ "totalSize:" + totalSize);
				}
				fos.close();
				Log.d("test", "Image Saved in sdcard..");
			} catch (IOException io) {
				io.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closing fos again after the close in the try is harmless, and these closes also
				// run after an exception mid-copy.
				try {
					if (fos != null) fos.close();
				} catch (IOException ignored) {
				}
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException ignored) {
				}
				if (httpConn != null) httpConn.disconnect();
			}
			return imageFile.getAbsolutePath();
		}

		/**
		 * 1 opens a send chooser with the image and a text line, 2 offers the image to apps that
		 * accept it (wallpaper, contact photo), and 3 asks the media scanner to index the saved
		 * file so gallery apps list it.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result == null) {
				Toast.makeText(DetailGambarActivity.this, "Gagal mengunduh gambar!", Toast.LENGTH_SHORT).show();
				return;
			}
			File imageFile = new File(result);
			if (popupId == 1) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imageFile));
				share.putExtra(Intent.EXTRA_TEXT,"Dapatkan aplikasi Masjidku via get.example/app #masjidku");
				DetailGambarActivity.this.startActivity(Intent.createChooser(share, "Bagikan"));
			} else if (popupId == 2) {
				Intent sharingIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				sharingIntent.setType("image/*");
				sharingIntent.setDataAndType(Uri.fromFile(imageFile),"image/*");
				sharingIntent.putExtra("mimeType", "image/*");
				DetailGambarActivity.this.startActivity(Intent.createChooser(sharingIntent,"Atur gambar sebagai"));
			} else if (popupId == 3) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(imageFile);
				mediaScanIntent.setData(contentUri);
				DetailGambarActivity.this.sendBroadcast(mediaScanIntent);
				Toast.makeText(DetailGambarActivity.this, "Berhasil menyimpan gambar " + result + " ke gallery!",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
