/*
 * Checks MultiAD, the full-screen ad that a tap on a loaded banner starts. setUp loads a banner
 * with demo-key and keeps its listener's list of callbacks. tapBanner clicks the banner image and
 * builds MultiAD from the intent that the click started. Tests call the WebView's clients by hand
 * through Robolectric shadows, then check which reports reached the server and which callbacks the
 * listener heard.
 */
package com.mt.airad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import adserver.AdServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MultiADTest {
	private AdServer server;
	private AirAD banner;
	private List<String> heard;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		banner = AirADTest.newAd(Activity.class, "demo-key");
		heard = ((StandIn.Heard) banner.listener).heard;
		AirADTest.waitLoaded(banner);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// MultiAD started as a tap on the banner starts it.
	private ActivityController<MultiAD> tapBanner() {
		banner.getChildAt(0).performClick();
		// Robolectric records the started activity without running it, so the intent is taken from
		// the shadow and used to build MultiAD.
		Intent intent = shadowOf(banner.activity).getNextStartedActivity();
		return Robolectric.buildActivity(MultiAD.class, intent).setup();
	}

	private static void progress(MultiAD ad, int newProgress) {
		// This calls the WebChromeClient that the activity registered, as the WebView would.
		WebChromeClient chrome = shadowOf(ad.webView).getWebChromeClient();
		chrome.onProgressChanged(ad.webView, newProgress);
	}

	@Test
	public void fullScreenAdLoadsIsReportedShownAndClosesWithBack() throws Exception {
		ActivityController<MultiAD> controller = tapBanner();
		MultiAD ad = controller.get();
		// The page loaded is the ad page for the adId that came with the intent.
		assertEquals(server.base + "/airad/page/ad-1001", shadowOf(ad.webView).getLastLoadedUrl());
		assertEquals("ad-1001", ad.adId);
		// After 500 ms of looper time, the WebView is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ad.webView.isEnabled());

		WebViewClient client = shadowOf(ad.webView).getWebViewClient();
		client.onPageStarted(ad.webView, server.base + "/airad/page/ad-1001", null);
		// Once the page starts, the progress bar is shown.
		assertEquals(View.VISIBLE, ad.progressBar.getVisibility());
		progress(ad, 60);
		assertEquals(60, ad.progressBar.getProgress());
		progress(ad, 100);
		// At 100, the progress bar is removed and its field is set to null.
		assertNull(ad.progressBar);
		client.onPageFinished(ad.webView, server.base + "/airad/page/ad-1001");
		// After the page finishes, the close button appears and shows AdManager.closeBitmap.
		assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
		assertSame(AdManager.closeBitmap, ((BitmapDrawable) ad.closeButton.getDrawable()).getBitmap());
		StandIn.waitFor(() -> heard.contains("shown") && server.received.contains("/airad/shown {\"key\":\"demo-key\",\"id\":\"ad-1001\"}"));

		// A download started from the page is handed to an activity intent that carries the URL as
		// its data.
		shadowOf(ad.webView).getDownloadListener().onDownloadStart(server.base + "/download/app.apk", "", "", "", 0);
		assertEquals(server.base + "/download/app.apk", shadowOf(ad).getNextStartedActivity().getDataString());

		// The menu key is consumed and the activity stays open.
		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(ad.isFinishing());
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back does not finish the activity at once; it finishes only after 500 ms of looper time.
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ad.isFinishing());
		controller.destroy();
		// Destroying the activity sends the closed report.
		StandIn.waitFor(() -> server.received.contains("/airad/closed {\"key\":\"demo-key\",\"id\":\"ad-1001\"}"));
		assertEquals(Arrays.asList("received", "opened", "shown", "closed"), heard);
		// The shown report goes out exactly once.
		assertEquals(1, server.received.stream().filter(r -> r.startsWith("/airad/shown")).count());
	}

	@Test
	public void closeButtonWhileLoadingReportsNeitherShownNorClosed() throws Exception {
		ActivityController<MultiAD> controller = tapBanner();
		MultiAD ad = controller.get();
		// The close button is pressed before the page has loaded.
		ad.closeButton.performClick();
		progress(ad, 100);
		controller.destroy();
		// Reports would be sent off the main thread, so a short sleep gives them time to arrive
		// before the test checks that none did.
		Thread.sleep(300);
		assertTrue(ad.isFinishing() || ad.isDestroyed());
		assertFalse(server.received.toString().contains("/airad/shown"));
		assertFalse(server.received.toString().contains("/airad/closed"));
	}

	@Test
	public void failedPageIsReportedNeitherShownNorClosed() throws Exception {
		ActivityController<MultiAD> controller = tapBanner();
		MultiAD ad = controller.get();
		// A load error arrives with code -2 before progress reaches 100.
		shadowOf(ad.webView).getWebViewClient().onReceivedError(ad.webView, -2, "unreachable", server.base + "/airad/page/ad-1001");
		progress(ad, 100);
		controller.destroy();
		Thread.sleep(300);
		assertFalse(server.received.toString().contains("/airad/shown"));
		assertFalse(server.received.toString().contains("/airad/closed"));
		assertFalse(heard.contains("shown"));
	}

	@Test
	public void withoutAnAdUrlItFinishesAndWithoutAnAdIdItStaysBlank() {
		Intent noUrl = new Intent().putExtra("adID", "ad-1001");
		// Without adURL the activity finishes at once. Without adID it stays open but loads
		// nothing.
		assertTrue(Robolectric.buildActivity(MultiAD.class, noUrl).setup().get().isFinishing());

		Intent noId = new Intent().putExtra("adURL", server.base + "/airad/page/ad-1001");
		MultiAD blank = Robolectric.buildActivity(MultiAD.class, noId).setup().get();
		assertFalse(blank.isFinishing());
		assertNull(shadowOf(blank.webView).getLastLoadedUrl());
	}
}
