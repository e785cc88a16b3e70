/*
 * Shows remote images in ImageViews by trying three places in turn: an in-memory LRU cache checked
 * on the calling thread, then one file per URL under the cache folder, then an HTTP download on a
 * five-thread pool. DisplayImage records the URL each view last asked for. A PhotoLoader task
 * checks that record before downloading, and again on the main thread before setting the bitmap,
 * so a view rebound to another URL keeps its newer image. setPause holds tasks at their start
 * until it is turned off again.
 */
package com.valdedex.masjidku.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from a URL into an ImageView. Downloads run on a small thread pool, each image is
 * kept in memory and as a file in the app's cache folder, and the bitmap is set on the main
 * thread. The placeholder shows while loading and stays when the download fails.
 */
public class ImageLoader {

	/**
	 * Told on the main thread when a DisplayImage call has ended, whether the image came or not.
	 */
	public interface OnFinishLoadImage {
		void onFinishLoadImage();
	}

	private static final String TAG = "ImageLoader";

	private final LruCache<String, Bitmap> memoryCache;
	private final File cacheDir;
	// The URL each view was last asked to show, so a recycled row never gets an older image.
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final OnFinishLoadImage onFinishLoadImage;
	private final int stubId;
	private final int maxSize;

	private final Object pauseLock = new Object();
	private boolean pauseWork = false;

	public ImageLoader(Context context) {
		this(context, null, 0);
	}

	public ImageLoader(Context context, OnFinishLoadImage onFinishLoadImage, int stubId) {
		this.onFinishLoadImage = onFinishLoadImage;
		this.stubId = stubId;
		// The budget is an eighth of the maximum heap, counted in KB. For example, a 256 MB heap
		// gives 262144 / 8 = 32768 KB. sizeOf must use the same unit.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap in kilobytes so it matches the unit of cacheSize.
				return bitmap.getByteCount() / 1024;
			}
		};
		cacheDir = new File(context.getCacheDir(), "images");
		// The result is ignored. If the folder is missing, opening the file in getBitmap throws,
		// and that path logs the error and returns null.
		cacheDir.mkdirs();
		// Images are never decoded larger than the screen.
		maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, stubId);
	}

	/**
	 * This stubId overrides the one given to the constructor. A value of 0 leaves the view's
	 * current image in place while loading.
	 */
	public void DisplayImage(String url, ImageView imageView, int stubId) {
		// This is recorded before the cache lookup, so any task already running for this view sees
		// the new URL and drops its result.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			finish();
			return;
		}
		if (stubId != 0) {
			imageView.setImageResource(stubId);
		}
		// On a cache miss a task is always submitted, even if one for the same URL is already
		// queued. Each task reads the file or downloads on its own.
		executorService.submit(new PhotoLoader(url, imageView));
	}

	/**
	 * Empties the memory cache and deletes the cached files.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		// listFiles returns null when the folder is missing or unreadable; in that case only
		// memory is cleared.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * While paused, downloads that have not started yet wait.
	 */
	protected void setPause(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				// Wakes every task waiting in PhotoLoader.run. Each one checks pauseWork again in
				// its loop before going on.
				pauseLock.notifyAll();
			}
		}
	}

	private void finish() {
		if (onFinishLoadImage != null) {
			onFinishLoadImage.onFinishLoadImage();
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String wanted = imageViews.get(imageView);
		// A null entry counts as reused, so the task drops its result.
		return wanted == null || !wanted.equals(url);
	}

	/**
	 * The file is tried first, then the network. A download is streamed into the cache file and
	 * decoded from there. When a download cannot be decoded, or any step throws, the file is
	 * deleted so a broken copy is never read again.
	 */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, fileName(url));
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			// Any code other than 200, including on the final response after redirects, returns
			// null before the file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream is = connection.getInputStream();
			try {
				OutputStream os = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = is.read(buffer)) != -1) {
						os.write(buffer, 0, count);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			bitmap = decodeFile(file);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * inSampleSize doubles while halving once more still leaves a side of at least maxSize. With
	 * maxSize 1920 and a 4000x3000 image: 4000/2 = 2000 is at least 1920, so scale becomes 2; then
	 * 4000/4 = 1000 and 3000/4 = 750 are both below, so decoding stops at 2000x1500.
	 */
	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// If reading the bounds fails, both sides are -1, so the loop does not run and scale stays
		// 1.
		while (bounds.outWidth / (scale * 2) >= maxSize || bounds.outHeight / (scale * 2) >= maxSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * The SHA-1 of the URL's UTF-8 bytes, in hex, gives a file name that is safe to use as a path.
	 * BigInteger drops leading zeros, so names can be shorter than 40 characters. The hashCode
	 * fallback runs only if the digest or the encoding throws.
	 */
	private static String fileName(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return new BigInteger(1, digest.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * One download for one view. It waits out a pause, loads the bitmap off the main thread, and
	 * then posts the result back to the main thread.
	 */
	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Waits in a loop so that a spurious wakeup, or a resume followed by a new pause,
			// keeps the task waiting. An interrupt ends the task without calling finish.
			synchronized (pauseLock) {
				while (pauseWork) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// Skips the file and network work when the view already wants another URL.
			final Bitmap bitmap = imageViewReused(url, imageView) ? null : getBitmap(url);
			if (bitmap != null) {
				// The bitmap is cached even if the view switches URL during the download, so the
				// next request for this URL finds it in memory.
				memoryCache.put(url, bitmap);
			}
			// The view is touched only on the main thread. The reuse check runs again there
			// because the view may have been rebound while downloading.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null && !imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
					finish();
				}
			});
		}
	}
}
