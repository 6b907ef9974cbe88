package com.mt.airad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.alvelin.AlveLinManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support: starts the stand-in ad server and points both SDKs at it, and waits for work that
 * background threads hand to the main looper.
 */
public final class StandIn {

	/** Also clears what an earlier test left in the SDK's process-wide state. */
	public static AdServer start() throws Exception {
		// Port 0 picks a free port, so test runs do not clash.
		AdServer server = AdServer.start(0, AdServer.DEFAULT_ADS);
		// AdLoader's static instance is cleared by reflection so each test starts with a fresh
		// loader.
		Field loader = AdLoader.class.getDeclaredField("instance");
		loader.setAccessible(true);
		loader.set(null, null);
		AdManager.appKey = null;
		AdManager adManager = AdManager.getInstance();
		adManager.clearAds();
		adManager.setPendingQueue(null);
		// The three encoded URLs send AirAD's request, shown and closed posts to this server.
		adManager.firstEncodedValue = Codec.encode(server.base + "/airad/request");
		adManager.secondEncodedValue = Codec.encode(server.base + "/airad/shown");
		adManager.thirdEncodedValue = Codec.encode(server.base + "/airad/closed");
		AlveLinManager.serverUrl = server.base + "/exchange/";
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms until the ten-second deadline.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Idling runs work that background threads posted to the main looper; the condition is
			// checked only after that.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** A listener that writes down what it hears. */
	public static class Heard implements AdListener {
		public final List<String> heard = new ArrayList<String>();

		public void onAdReceived() {
			heard.add("received");
		}

		public void onMultiAdOpened() {
			heard.add("opened");
		}

		public void onMultiAdShown() {
			heard.add("shown");
		}

		public void onMultiAdClosed() {
			heard.add("closed");
		}
	}
}
