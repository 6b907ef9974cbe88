package com.mt.airad;

/**
 * Implemented by the app and set with AirAD.setListener to hear about its ads.
 */
public interface AdListener {
	/** The banner was received from the server and is shown. */
	void onAdReceived();

	/** The full-screen ad was opened and its page starts loading. */
	void onMultiAdOpened();

	/** The full-screen ad's page has fully loaded. */
	void onMultiAdShown();

	/** The full-screen ad was closed. */
	void onMultiAdClosed();
}
