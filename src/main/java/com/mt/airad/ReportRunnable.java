package com.mt.airad;

/**
 * Sends a shown or closed report for an ad off the UI thread.
 */
final class ReportRunnable implements Runnable {
	private AdLoader loader;
	private String encodedUrl;
	private String adId;

	ReportRunnable(AdLoader loader, String encodedUrl, String adId) {
		this.loader = loader;
		this.encodedUrl = encodedUrl;
		this.adId = adId;
	}

	public void run() {
		loader.post(encodedUrl, adId);
	}
}
