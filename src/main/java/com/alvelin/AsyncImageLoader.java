package com.alvelin;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads drawables from URLs. loadDrawable answers at once from its cache, or else returns null,
 * loads in the background and hands the drawable to the callback on the UI thread.
 */
class AsyncImageLoader {
	private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	// Made with the dialog on the UI thread.
	private Handler handler = new Handler();

	public Drawable loadDrawable(String imageUrl, ImageLoadCallback callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new Thread(new LoadTask(imageUrl, callback)).start();
		return null;
	}

	/**
	 * The drawable at a URL, or null when it cannot be had.
	 */
	static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, url);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Runs twice: first on a background thread, where it loads and caches the drawable, then,
	 * posted to the handler, on the UI thread, where it hands the drawable to the callback.
	 */
	private class LoadTask implements Runnable {
		private String imageUrl;
		private ImageLoadCallback callback;
		private Drawable drawable;

		LoadTask(String imageUrl, ImageLoadCallback callback) {
			this.imageUrl = imageUrl;
			this.callback = callback;
		}

		public void run() {
			if (drawable != null) {
				callback.imageLoaded(drawable);
				return;
			}
			drawable = loadImageFromUrl(imageUrl);
			if (drawable != null) {
				synchronized (imageCache) {
					imageCache.put(imageUrl, drawable);
				}
				handler.post(this);
			}
		}
	}
}
