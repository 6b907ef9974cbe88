package com.mt.airad;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the loader's own WebView: each finished page is handed to the WebViewHandler, which
 * opens the next pending one.
 */
final class PendingPageClient extends WebViewClient {
	private Handler webViewHandler;

	PendingPageClient(Handler webViewHandler) {
		this.webViewHandler = webViewHandler;
	}

	public void onPageFinished(WebView view, String url) {
		webViewHandler.sendMessage(webViewHandler.obtainMessage(0, view));
	}
}
