/*
 * Checks the AirAD banner against a local AdServer: the key rules, loading and showing the banner,
 * its close button, disabled or failed replies, pending pages, and which ad messages reach.
 * AdManager and AdLoader are process-wide singletons, so newAd sets the static key before each ad
 * is built and StandIn.start clears both between tests. MultiADTest also uses newAd and
 * waitLoaded.
 */
package com.mt.airad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import adserver.AdServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirADTest {
	/**
	 * This second activity class lets an ad come from an activity other than the first one.
	 */
	public static class OtherActivity extends Activity {
	}

	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static AirAD newAd(Class<? extends Activity> activityClass, String key) {
		// The key is set before the ad is built, and the request then carries this key.
		AdManager.appKey = key;
		AirAD ad = new AirAD(Robolectric.buildActivity(activityClass).setup().get());
		ad.setListener(new StandIn.Heard());
		return ad;
	}

	static void waitLoaded(final AirAD ad) throws Exception {
		StandIn.waitFor(() -> ad.loaded);
	}

	private static View closeButton(AirAD ad) {
		// Child 0 of the ad is the banner image and child 1 is the close button.
		return ad.getChildAt(1);
	}

	@Test
	public void setKeyKeepsTheFirstKeyAndDeveloperModeUsesTheTestKey() {
		AirAD.setKey("first", false);
		// Once a key is set, setKey keeps it. With no key yet, developer mode stores the fixed
		// test key instead of the one given.
		AirAD.setKey("second", true);
		assertEquals("first", AdManager.appKey);
		AdManager.appKey = null;
		AirAD.setKey("mine", true);
		assertEquals("123456789", AdManager.appKey);
	}

	@Test
	public void bannerIsRequestedForTheKeyDownloadedAndShown() throws Exception {
		AirAD ad = newAd(Activity.class, "demo-key");
		// The ad stays GONE until a banner has loaded.
		assertEquals(View.GONE, ad.getVisibility());
		waitLoaded(ad);

		// The server logs the request body after decoding it, as JSON that holds the key.
		assertTrue(server.received.contains("/airad/request {\"key\":\"demo-key\"}"));
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The image shows the very bitmap that AdManager holds, which the server sends 300 px
		// wide.
		assertSame(AdManager.adBitmap, ((BitmapDrawable) ((ImageView) ad.getChildAt(0)).getDrawable()).getBitmap());
		assertEquals(300, AdManager.adBitmap.getWidth());
		assertEquals(View.VISIBLE, closeButton(ad).getVisibility());
		// onAdReceived is the only callback heard before any tap.
		assertEquals(Arrays.asList("received"), ((StandIn.Heard) ad.listener).heard);
		assertEquals("ad-1001", AdLoader.current().adId);
	}

	@Test
	public void closeButtonOnlyWhenTheServerAllowsClosing() throws Exception {
		// With noclose-key the banner shows, but its close button stays gone.
		AirAD ad = newAd(Activity.class, "noclose-key");
		waitLoaded(ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, closeButton(ad).getVisibility());
	}

	@Test
	public void closeButtonHidesAndPopsTheAdAndReleasesTheLoader() throws Exception {
		AirAD ad = newAd(Activity.class, "demo-key");
		waitLoaded(ad);
		closeButton(ad).performClick();
		StandIn.waitFor(() -> ad.getVisibility() == View.GONE);

		// Closing pops the ad from the stack, clears the loader's WebView and leaves no pending
		// page.
		assertNull(AdManager.getInstance().getTopAd());
		assertNull(AdLoader.current().webView);
		assertNull(AdManager.getInstance().pollPending());
	}

	@Test
	public void disabledReplyOrNoReplyHidesAndPopsTheAd() throws Exception {
		AirAD off = newAd(Activity.class, "off-key");
		// The reply for off-key leaves AdManager.enabled false, and the ad is popped without
		// loading.
		StandIn.waitFor(() -> AdManager.getInstance().getTopAd() == null);
		assertFalse(off.loaded);
		assertFalse(AdManager.enabled);

		// With the server stopped the request fails, and the ad is popped and stays hidden.
		server.stop();
		AirAD unanswered = newAd(Activity.class, "demo-key");
		StandIn.waitFor(() -> AdManager.getInstance().getTopAd() == null);
		assertFalse(unanswered.loaded);
		assertEquals(View.GONE, unanswered.getVisibility());
	}

	@Test
	public void pendingPagesOpenOneAfterAnotherInTheLoadersWebView() throws Exception {
		AirAD ad = newAd(Activity.class, "demo-key");
		waitLoaded(ad);
		StandIn.waitFor(() -> AdLoader.current().webView != null);
		WebView webView = AdLoader.current().webView;
		// The first pending page opens in the loader's own WebView.
		assertEquals(server.base + "/airad/pending/1", shadowOf(webView).getLastLoadedUrl());

		// Finishing one pending page loads the next one, after which the queue is empty.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, server.base + "/airad/pending/1");
		StandIn.waitFor(() -> (server.base + "/airad/pending/2").equals(shadowOf(webView).getLastLoadedUrl()));
		assertNull(AdManager.getInstance().pollPending());
	}

	@Test
	public void messagesGoToTheNewestAdAndOneFromTheSameActivityReplacesIt() throws Exception {
		AirAD first = newAd(Activity.class, "demo-key");
		waitLoaded(first);
		AirAD second = newAd(OtherActivity.class, "demo-key");
		waitLoaded(second);
		// The message reaches only the listener of the ad on top of the stack.
		MultiAD.sendMessage(MultiAD.SH_SHOWN);
		StandIn.waitFor(() -> ((StandIn.Heard) second.listener).heard.contains("shown"));
		assertFalse(((StandIn.Heard) first.listener).heard.contains("shown"));

		// A new AirAD from the same activity as the top ad replaces that ad instead of stacking on
		// it, so popping it leaves first on top.
		AirAD third = new AirAD(second.activity);
		assertSame(third, AdManager.getInstance().getTopAd());
		AdManager.getInstance().popAd();
		assertSame(first, AdManager.getInstance().getTopAd());
	}
}
