package com.mt.airad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Puts the page's progress on MultiAD's bar; at 100 the bar fades out and the ad is reported.
 */
final class AdWebChromeClient extends WebChromeClient {
	private MultiAD ad;

	AdWebChromeClient(MultiAD ad) {
		this.ad = ad;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		if (ad.progressBar != null) {
			ad.progressBar.setProgress(newProgress);
		}
		if (newProgress == 100) {
			MultiAD.hideProgress(ad);
		}
	}
}
