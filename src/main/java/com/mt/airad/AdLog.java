package com.mt.airad;

import android.util.Log;

final class AdLog {
	private static final String TAG = "AirAD";

	private AdLog() {
	}

	static void d(String msg) {
		Log.d(TAG, msg);
	}
}
