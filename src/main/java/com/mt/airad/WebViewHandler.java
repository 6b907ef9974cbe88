/*
 * Handler that passes the WebView carried in msg.obj, together with its owner, to
 * AdLoader.loadNextPending. msg.obj must hold a WebView or the cast throws.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

final class WebViewHandler extends Handler {
	private AdLoader owner;

	WebViewHandler(AdLoader owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		WebView webView = (WebView) msg.obj;
		AdLoader.loadNextPending(owner, webView);
	}
}
