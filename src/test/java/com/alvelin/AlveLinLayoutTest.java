/*
 * Checks the exchange layout against a local AdServer in three ways: the order in which it rotates
 * exchanges, the rollover list that AlveLinManager keeps, and how the PNG size follows screen
 * density. Each test starts a fresh server with StandIn.start, which also clears process-wide SDK
 * state, and stops it afterwards. The rotation test moves the main looper forward through
 * StandIn.waitFor and reads server.received to tell which exchanges were fetched.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import com.alvelin.obj.Ration;
import com.mt.airad.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlveLinLayoutTest {
	private AdServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Robolectric runs the activity through its setup lifecycle so that a content view can be
		// attached.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void exchangesRotateByTypeSkippingThoseThatCannotBeShown() throws Exception {
		final AlveLinLayout layout = new AlveLinLayout(activity, "demo-key");
		activity.setContentView(layout);
		// The layout fills its first child after a background fetch, so waitFor idles the main
		// looper until that child exists and fails after ten seconds.
		StandIn.waitFor(() -> layout.getChildCount() > 0);
		final ViewGroup banner = (ViewGroup) layout.getChildAt(0);
		assertTrue(banner.getChildAt(0) instanceof ImageView);
		long shownAt = System.currentTimeMillis();

		// ex-noimage rolls over at once; the icon exchange comes after the two-second cycle
		StandIn.waitFor(() -> layout.getChildAt(0) != banner);
		// The check uses 1500 ms rather than the full two seconds to leave slack for timing. It
		// shows that the banner stayed for most of a cycle and that ex-noimage never got a cycle
		// of its own.
		assertTrue(System.currentTimeMillis() - shownAt > 1500);
		final ViewGroup icon = (ViewGroup) layout.getChildAt(0);
		// Child 2 of the icon exchange's view is its text.
		TextView text = (TextView) icon.getChildAt(2);
		assertEquals("Icon App: tap for details", text.getText().toString());
		assertEquals(Color.WHITE, text.getCurrentTextColor());
		assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) icon.getBackground()).getColor());
		// This request proves that ex-noimage was fetched and then passed over, because the view
		// now shown is the icon one.
		assertTrue(server.received.contains("/exchange/exchange?key=demo-key&id=ex-noimage"));

		// the unknown type rolls over to the full-screen one, whose button takes it down
		StandIn.waitFor(() -> layout.getChildAt(0) != icon);
		assertTrue(server.received.contains("/exchange/exchange?key=demo-key&id=ex-unknown"));
		((ImageButton) ((ViewGroup) layout.getChildAt(0)).getChildAt(1)).performClick();
		assertEquals(0, layout.getChildCount());

		// the second cycle starts again with the banner
		StandIn.waitFor(() -> layout.getChildCount() > 0);
		assertEquals("ex-banner", layout.exchange.id);
		// Only one config request is made across both cycles, so the configuration is fetched once
		// and then reused.
		assertEquals(1, server.received.stream().filter(r -> r.startsWith("/exchange/config")).count());
		// The layout's scheduler keeps running after the test unless it is shut down here.
		layout.scheduler.shutdownNow();
	}

	@Test
	public void rolloverTriesEachRationOnceUntilResetAndMissingDataGivesNull() {
		AlveLinManager manager = new AlveLinManager(activity, "demo-key");
		// A cycleTime of 2 matches the two-second cycle that the first test waits through.
		assertEquals(2, manager.fetchConfig().cycleTime);
		String order = "";
		// getRollover hands out each ration once, in configured order, and then returns null,
		// which ends the loop.
		for (Ration r = manager.getRollover(); r != null; r = manager.getRollover()) {
			order += r.id + " ";
		}
		assertEquals("ex-banner ex-noimage ex-icon ex-unknown ex-full ", order);
		// After resetRollover, the list starts again from the first ration.
		manager.resetRollover();
		assertEquals("ex-banner", manager.getRollover().id);

		// The server answers an unknown key with 404, and for that key both the config and the
		// rollover come back null.
		assertNull(new AlveLinManager(activity, "unknown-key").fetchConfig());
		assertNull(new AlveLinManager(activity, "unknown-key").getRollover());
		// An id with no exchange gives null. ex-noimage exists, but it has only an image list and
		// no single image.
		assertNull(manager.getExchange(new Ration("missing")));
		assertNull(manager.getExchange(new Ration("ex-noimage")).image);
		assertNotNull(manager.getExchange(new Ration("ex-noimage")).imageList);
	}

	@Test
	public void pngSizeFollowsTheScreenDensity() {
		String[] densities = { "ldpi", "mdpi", "hdpi", "xxhdpi" };
		// pngSize rises from 1 at ldpi to 3 at hdpi and stays at 3 for xxhdpi.
		int[] sizes = { 1, 2, 3, 3 };
		for (int i = 0; i < densities.length; i++) {
			RuntimeEnvironment.setQualifiers(densities[i]);
			// The constructor sets the static pngSize from the current density, so a new manager
			// is built after each change of qualifier.
			new AlveLinManager(RuntimeEnvironment.getApplication(), "demo-key");
			assertEquals(densities[i], sizes[i], AlveLinManager.pngSize);
		}
	}
}
