package com.mt.airad;

import android.os.Handler;
import android.os.Message;

/**
 * Handler of one AirAD: shows its banner when the ad is received, and passes MultiAD's messages
 * on to the ad's listener.
 */
final class AirADHandler extends Handler {
	private AirAD ad;

	AirADHandler(AirAD ad) {
		this.ad = ad;
	}

	public final void handleMessage(Message msg) {
		AdListener listener = ad.listener;
		switch (msg.what) {
		case AdLoader.AD_RECEIVED:
			ad.controller.showAd();
			ad.loaded = true;
			if (listener != null) {
				listener.onAdReceived();
			}
			break;
		case 9:
			if (listener != null) {
				listener.onMultiAdOpened();
			}
			break;
		case 11:
			if (listener != null) {
				listener.onMultiAdShown();
			}
			break;
		case 12:
			if (listener != null) {
				listener.onMultiAdClosed();
			}
			break;
		}
	}
}
