package com.alvelin.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AlveLinUtil {

	public static double getDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	// A size in dp as whole screen pixels: 50 at density 1.5 is 75.
	public static int convertToScreenPixels(int dp, double density) {
		return (int) (dp * density);
	}
}
