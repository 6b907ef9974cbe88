package com.mt.airad;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * MultiAD's page events: progress fades in when a page starts, the close button shows when it has
 * finished, and a failed page is reported neither shown nor closed.
 */
final class AdWebViewClient extends WebViewClient {
	private MultiAD ad;

	AdWebViewClient(MultiAD ad) {
		this.ad = ad;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		MultiAD.showProgress(ad);
	}

	public void onPageFinished(WebView view, String url) {
		MultiAD.showCloseButton(ad);
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		MultiAD.dismissProgress(ad);
	}
}
