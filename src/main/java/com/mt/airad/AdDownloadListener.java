package com.mt.airad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download from the ad page to the system.
 */
final class AdDownloadListener implements DownloadListener {
	private MultiAD ad;

	AdDownloadListener(MultiAD ad) {
		this.ad = ad;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		ad.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
