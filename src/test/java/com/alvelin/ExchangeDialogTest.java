/*
 * Checks the dialog that a tap on the exchange layout opens, and UpdateService, which the dialog
 * starts for a download. setUp waits until the layout shows its first exchange, and tearDown stops
 * the layout's scheduler before stopping the server. Buttons are found by walking the dialog's
 * view tree, touches are dispatched directly, and counts are confirmed by polling server.received
 * for the exact query of the count request.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import adserver.AdServer;

import com.mt.airad.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeDialogTest {
	private AdServer server;
	private Activity activity;
	private AlveLinLayout layout;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AlveLinLayout(activity, "demo-key");
		activity.setContentView(layout);
		// the first exchange shown is ex-banner: horizontal, three screenshots
		StandIn.waitFor(() -> layout.getChildCount() > 0);
	}

	@After
	public void tearDown() {
		layout.scheduler.shutdownNow();
		server.stop();
	}

	// In the view that the dialog added after its own: the download button has its word, the
	// close button none.
	private static Button button(ExchangeDialog dialog, boolean download) {
		// android.R.id.content holds the dialog's views, and its last child is the view the dialog
		// added.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		return button(content.getChildAt(content.getChildCount() - 1), download);
	}

	private static Button button(View view, boolean download) {
		// A Button matches when its having the word agrees with the flag, so passing false finds
		// the first button without that word.
		if (view instanceof Button && download == "下载".equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// The search is depth-first in child order and returns the first match. For a view that is
		// not a group, the loop ends at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), download);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void touch(View view, int action) {
		// Every event lands at (1, 1) with zero times, and only the action differs, which is
		// enough for listeners that read the action.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private void waitForCount(String count) throws Exception {
		// type=45 and the field order close, download, install form the exact query that the
		// dialog sends for ex-banner.
		StandIn.waitFor(() -> server.received.contains("/exchange/count?key=demo-key&type=45&" + count));
	}

	@Test
	public void tapOpensOneDialogWithTheScreenshotsAndClosingCountsAClose() throws Exception {
		layout.performClick();
		final ExchangeDialog dialog = (ExchangeDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// For ex-banner at the default test density, the dialog window is 480 wide.
		assertEquals(480, dialog.getWindow().getAttributes().width);
		// View 1002 is a screenshot ImageView, and its drawable arrives after a background
		// download.
		StandIn.waitFor(() -> ((ImageView) dialog.findViewById(1002)).getDrawable() != null);
		layout.performClick();
		// A second tap while the dialog is showing opens no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		button(dialog, false).performClick();
		assertFalse(dialog.isShowing());
		waitForCount("id=ex-banner&close=1&download=0&install=0");

		layout.performClick();
		ExchangeDialog again = (ExchangeDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		// The back key also closes the dialog and counts as a close, so two close=1 requests reach
		// the server in total.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(again.isShowing());
		StandIn.waitFor(() -> server.received.stream().filter(r -> r.contains("close=1")).count() == 2);
	}

	@Test
	public void downloadButtonShowsPressedThenCountsToastsAndStartsTheDownload() throws Exception {
		layout.performClick();
		ExchangeDialog dialog = (ExchangeDialog) ShadowDialog.getLatestDialog();
		Button download = button(dialog, true);
		touch(download, MotionEvent.ACTION_DOWN);
		// On ACTION_DOWN, the download button takes the dialog's pressed background, mogoBtnPrsBg.
		assertSame(dialog.mogoBtnPrsBg, download.getBackground());
		// The download runs on ACTION_UP, not on a click.
		touch(download, MotionEvent.ACTION_UP);

		assertFalse(dialog.isShowing());
		assertEquals("\"Banner Game\"开始下载", ShadowToast.getTextOfLatestToast());
		// The dialog starts UpdateService and passes the title and link as the extras mogo_title
		// and mogo_link.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("Banner Game", service.getStringExtra("mogo_title"));
		assertEquals(server.base + "/download/banner-game.apk", service.getStringExtra("mogo_link"));
		waitForCount("id=ex-banner&close=0&download=1&install=0");
	}

	@Test
	public void emptyLinkOnlyToastsAndTheLayoutFollowsTheImagesAndPngSize() throws Exception {
		ArrayList none = new ArrayList();
		// This dialog has no images and an empty link. The last flag is false here; dialog small
		// below shows that true with pngSize 1 gives a width of 420.
		ExchangeDialog textOnly = new ExchangeDialog(45, "ex-full", layout, activity, null, "Full Screen", "", none, "", false);
		textOnly.show();
		// With no images, the window is 320 by 300.
		assertEquals(Arrays.asList(320, 300), Arrays.asList(textOnly.getWindow().getAttributes().width, textOnly.getWindow().getAttributes().height));
		// With an empty link, ACTION_UP only shows a toast and starts no service.
		touch(button(textOnly, true), MotionEvent.ACTION_UP);
		assertEquals("\"Full Screen\"下载地址存在异常", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		ArrayList two = new ArrayList(Arrays.asList(server.base + "/img/5d4037/104x156.png", server.base + "/img/455a64/104x156.png"));
		ExchangeDialog portrait = new ExchangeDialog(45, "ex-icon", layout, activity, null, "Icon App", "", two, "x", false);
		portrait.show();
		// With two images and the flag false, the window grows to 320 by 460.
		assertEquals(Arrays.asList(320, 460), Arrays.asList(portrait.getWindow().getAttributes().width, portrait.getWindow().getAttributes().height));
		assertEquals(50, button(portrait, false).getBackground().getIntrinsicWidth());

		// pngSize is static, so every dialog built afterwards reads the value set here.
		AlveLinManager.pngSize = 1;
		ExchangeDialog small = new ExchangeDialog(45, "ex-banner", layout, activity, null, "Banner Game", "", two, "x", true);
		small.show();
		assertEquals(420, small.getWindow().getAttributes().width);
		AlveLinManager.pngSize = 3;
		ExchangeDialog large = new ExchangeDialog(45, "ex-icon", layout, activity, null, "Icon App", "", two, "x", false);
		large.show();
		assertEquals(75, button(large, false).getBackground().getIntrinsicWidth());
	}

	@Test
	public void updateServiceSavesTheFileUnderItsTitleAndOpensTheInstaller() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, UpdateService.class).putExtra("mogo_title", "Banner Game").putExtra("mogo_link", server.base + "/download/banner-game.apk");
		// Robolectric runs onCreate and then onStartCommand with flags 0 and startId 1. The
		// download finishes off the main thread, so the test waits for the installer activity to
		// start.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file is named after the title with .apk added and holds exactly the bytes the
		// server sent for the link.
		File file = new File(install.getData().getPath());
		assertEquals("Banner Game.apk", file.getName());
		assertEquals("stand-in download /download/banner-game.apk\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
