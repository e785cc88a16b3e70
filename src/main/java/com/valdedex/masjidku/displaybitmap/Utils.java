/*
 * Reports whether the device runs Honeycomb (API level 11) or later.
 */
package com.valdedex.masjidku.displaybitmap;

import android.os.Build;

public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
