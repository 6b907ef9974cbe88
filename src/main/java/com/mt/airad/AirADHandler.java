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
		case MultiAD.SH_RECEIVED:
			if (listener != null) {
				listener.onMultiAdOpened();
			}
			break;
		case MultiAD.SH_SHOWN:
			if (listener != null) {
				listener.onMultiAdShown();
			}
			break;
		case MultiAD.SH_CANCEL:
			if (listener != null) {
				listener.onMultiAdClosed();
			}
			break;
		}
	}
}
