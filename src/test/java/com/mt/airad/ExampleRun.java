/*
 * Waits until the banner is visible and the exchange layout has a child, then prints both view
 * trees, the listener's log lines under ExampleActivity.TAG and every request the server logged.
 * It asserts nothing and fails only if waitFor times out.
 */
package com.mt.airad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adserver.AdServer;

import example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: ExampleActivity against the stand-in ad server, printing what its screen shows.
 * Run with: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServer server = StandIn.start();
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Both views fill in from background work, so waiting on both makes the printout show
		// loaded content.
		StandIn.waitFor(() -> activity.airAD.getVisibility() == View.VISIBLE && activity.alveLinLayout.getChildCount() > 0);

		System.out.println("== what the screen shows");
		System.out.println("AirAD banner: ad " + AdLoader.current().adId + " from " + AdLoader.current().adUrl);
		print(activity.airAD, "  ");
		System.out.println("AlveLinLayout: exchange " + activity.alveLinLayout.exchange.id + " (type " + activity.alveLinLayout.exchange.type + ")");
		print(activity.alveLinLayout, "  ");
		System.out.println("== the listener logged");
		// ShadowLog collects Log calls, so the listener's messages can be read back by tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
			System.out.println("  " + item.msg);
		}
		System.out.println("== the stand-in received");
		for (String line : server.received) {
			System.out.println("  " + line);
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		// A TextView prints its text in quotes, and any view that is not VISIBLE is marked hidden.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + text + shown);
		// The method recurses into the children, indenting two more spaces per level.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
