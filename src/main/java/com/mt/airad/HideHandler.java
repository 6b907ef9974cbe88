/*
 * Handler for an AdLoader that ignores the message contents. It hides the ad on top of the shared
 * stack, if there is one, and then calls AdLoader.popHiddenAd for its owner.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class HideHandler extends Handler {
	private AdLoader owner;

	HideHandler(AdLoader owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		AirAD topAd = owner.adManager.getTopAd();
		if (topAd != null) {
			topAd.setVisibility(View.GONE);
		}
		AdLoader.popHiddenAd(owner);
	}
}
