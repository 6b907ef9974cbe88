package com.mt.airad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ad server for all AirAD views of the process: requests the ad, downloads its
 * images, reports it shown and closed, and opens the ad's pending pages in an off-screen WebView.
 */
final class AdLoader implements Runnable {
	// Message code sent to the top ad when its banner has been received.
	static final int AD_RECEIVED = 10;

	private static AdLoader instance;

	protected AdManager adManager = AdManager.getInstance();
	protected WebView webView;
	String adId = null;
	String adUrl = null;

	private Context context;
	private HttpClientHelper httpHelper = HttpClientHelper.getInstance();
	// Made on the UI thread, so the background request hands its work back to it.
	private Handler hideHandler = new HideHandler(this);
	private Handler loadUrlHandler = new LoadUrlHandler(this);
	private Handler webViewHandler = new WebViewHandler(this);

	private AdLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Lazy singleton without locking; AirAD views create it on the UI thread.
	 */
	static AdLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AdLoader(context);
		}
		return instance;
	}

	static AdLoader current() {
		return instance;
	}

	// Returns the loader's own WebView, made the first time a pending page is opened.
	static WebView pendingPageView(AdLoader loader) {
		if (loader.webView == null) {
			loader.webView = new WebView(loader.context);
			loader.webView.setWebViewClient(new PendingPageClient(loader.webViewHandler));
		}
		return loader.webView;
	}

	// Sends the next pending page, if any, to be opened once the last one has finished.
	static void loadNextPending(AdLoader loader, WebView webView) {
		HashMap page = loader.adManager.pollPending();
		if (page != null) {
			loader.loadUrlHandler.sendMessage(loader.loadUrlHandler.obtainMessage(0, page));
		}
	}

	// After a hide the top ad leaves the stack; with none left the loader lets go of its pages.
	static void popHiddenAd(AdLoader loader) {
		if (!loader.adManager.popAd()) {
			loader.release();
		}
	}

	protected void requestAd() {
		new Thread(this).start();
	}

	protected void hide() {
		hideHandler.sendEmptyMessage(0);
	}

	protected void reportShown(String id) {
		new Thread(new ReportRunnable(this, adManager.secondEncodedValue, id)).start();
	}

	protected void reportClosed(String id) {
		new Thread(new ReportRunnable(this, adManager.thirdEncodedValue, id)).start();
	}

	protected void release() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		adManager.setPendingQueue(null);
	}

	/**
	 * Posts the app key, and the ad id when given, to the encoded URL; null when there is no reply.
	 * The helper is used from one thread at a time.
	 */
	synchronized JSONObject post(String encodedUrl, String id) {
		try {
			JSONObject data = new JSONObject();
			data.put("key", AdManager.appKey);
			if (id != null) {
				data.put("id", id);
			}
			return httpHelper.postRequest(false, AdManager.requestTimeoutMs, encodedUrl, data.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The ad request, on a background thread. No reply or a disabled one hides the top ad.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		JSONObject reply = post(adManager.firstEncodedValue, null);
		AdManager.enabled = reply != null && reply.optBoolean("enabled");
		if (!AdManager.enabled) {
			hide();
			return;
		}
		AdManager.closeEnabled = reply.optBoolean("closeEnabled");
		adId = reply.optString("id", null);
		adUrl = reply.optString("url", null);

		HashMap imageUrls = new HashMap();
		JSONObject images = reply.optJSONObject("images");
		if (images != null) {
			for (Iterator keys = images.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				imageUrls.put(key, images.optString(key));
			}
		}
		HashMap imageMap = httpHelper.downloadImages(imageUrls);
		AdManager.closeBitmap = (Bitmap) imageMap.get("close");
		AdManager.backgroundBitmap = (Bitmap) imageMap.get("banner_bg");
		AdManager.adBitmap = (Bitmap) imageMap.get("banner_fg");
		AdManager.brandBitmap = (Bitmap) imageMap.get("ad_conner");

		List pending = new ArrayList();
		JSONArray pages = reply.optJSONArray("pending");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject page = pages.optJSONObject(i);
			HashMap extras = new HashMap();
			extras.put("HN", page.optString("HN"));
			extras.put("BU", page.optString("BU"));
			pending.add(extras);
		}
		adManager.setPendingQueue(pending);

		MultiAD.sendMessage(AD_RECEIVED);
		loadNextPending(this, null);
	}
}
