package com.valdedex.masjidku.displaybitmap;

import android.content.Context;

import com.valdedex.masjidku.imageloader.ImageLoader;

/**
 * An ImageLoader whose downloads a list can hold back while it is flung.
 */
public class ImageFetcher extends ImageLoader {

	public ImageFetcher(Context context) {
		super(context);
	}

	public void setPauseWork(boolean pauseWork) {
		setPause(pauseWork);
	}
}
