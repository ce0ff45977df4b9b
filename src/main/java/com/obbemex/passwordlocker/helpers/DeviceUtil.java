/*
 * Screen checks used to size the floating windows.
 */
package com.obbemex.passwordlocker.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DeviceUtil {

	public static boolean is7Inch(Context context) {
		return is7Inch(context.getResources().getDisplayMetrics());
	}

	/**
	 * True for a screen whose diagonal is about seven inches (6.5 to under 9).
	 */
	public static boolean is7Inch(DisplayMetrics metrics) {
		// Physical size in inches: 800 x 1280 px at 216 dpi gives 3.70 by 5.93 in, a diagonal of
		// about 6.99, so true.
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		double diagonal = Math.sqrt(width * width + height * height);
		return diagonal >= 6.5 && diagonal < 9;
	}

	public static boolean isPortrait(Context context) {
		// Anything not landscape, square or undefined included, counts as portrait.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
