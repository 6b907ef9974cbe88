/*
 * Handler for an AdLoader that reads a map from msg.obj and asks AdLoader.pendingPageView for a
 * web view. It stores that view on the owner and loads into it the URL formed by joining the map's
 * HN and BU strings.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class LoadUrlHandler extends Handler {
	private AdLoader owner;

	LoadUrlHandler(AdLoader owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg) {
		HashMap extras = (HashMap) msg.obj;
		owner.webView = AdLoader.pendingPageView(owner);
		if (owner.webView != null) {
			// If either value is missing, Java string concatenation inserts the text null in its
			// place instead of failing.
			owner.webView.loadUrl((String) extras.get("HN") + (String) extras.get("BU"));
		}
	}
}
