/*
 * Checks the smaller rules of the AirAD SDK: the ad stack and pending queue in AdManager, posting
 * and image download in HttpClientHelper, Codec, and FieldSetter. Tests use the singletons
 * directly. Only the HTTP test starts a server, and it stops that server partway through to reach
 * the failure path.
 */
package com.mt.airad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void emptyAdStackPopsNothingAndPendingQueueIsFirstInFirstOut() {
		AdManager adManager = AdManager.getInstance();
		// The singleton may still hold ads from earlier tests, so it is cleared first.
		adManager.clearAds();
		assertFalse(adManager.popAd());
		assertNull(adManager.getTopAd());

		// A null queue polls as null.
		adManager.setPendingQueue(null);
		assertNull(adManager.pollPending());
		List pending = new ArrayList();
		HashMap first = new HashMap();
		pending.add(first);
		pending.add(new HashMap());
		adManager.setPendingQueue(pending);
		// Entries come out in the order they were added.
		assertEquals(first, adManager.pollPending());
		adManager.pollPending();
		assertNull(adManager.pollPending());
	}

	@Test
	public void postRequestAndDownloadImagesFailQuietly() throws Exception {
		AdServer server = StandIn.start();
		HttpClientHelper helper = HttpClientHelper.getInstance();
		String data = "{\"key\":\"demo-key\"}";
		// StandIn.start sets firstEncodedValue to the encoded request URL, and the reply for
		// demo-key has the id ad-1001.
		assertEquals("ad-1001", helper.postRequest(true, 2000, AdManager.getInstance().firstEncodedValue, data).getString("id"));
		// not 200, as often as the client pools connections, and then its next post still goes through
		for (int i = 0; i < 2; i++) {
			assertNull(helper.postRequest(false, 2000, Codec.encode(server.base + "/nowhere"), data));
		}
		assertEquals("ad-1001", helper.postRequest(false, 2000, AdManager.getInstance().firstEncodedValue, data).getString("id"));
		// a URL the codec cannot read, no data
		assertNull(helper.postRequest(false, 2000, "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=", data));
		// A post with null data gives null.
		assertNull(helper.postRequest(false, 2000, AdManager.getInstance().firstEncodedValue, null));

		HashMap imageUrls = new HashMap();
		imageUrls.put("close", server.base + "/img/c0392b/24x24.png");
		imageUrls.put("unlisted", server.base + "/img/c0392b/24x24.png");
		// Only keys the helper knows are downloaded. close is one and unlisted is not, so the
		// result holds one image.
		assertEquals(1, helper.downloadImages(imageUrls).size());
		imageUrls.put("banner_fg", server.base + "/img/missing.png");
		// The missing image gets a 404 and adds nothing, so the count stays at 1.
		assertEquals(1, helper.downloadImages(imageUrls).size());
		server.stop();
		// unreachable: no reply, and no partial set of images
		assertNull(helper.postRequest(true, 2000, AdManager.getInstance().firstEncodedValue, data));
		// With the server down, the result is empty rather than partial.
		assertTrue(helper.downloadImages(imageUrls).isEmpty());
	}

	@Test
	public void codecRoundTripsTextAndGivesNullForBadInput() {
		// The round trip keeps non-ASCII text intact.
		assertEquals("{\"t\":\"广告 ü\"}", Codec.decode(Codec.encode("{\"t\":\"广告 ü\"}")));
		assertNull(Codec.encode(null));
		assertNull(Codec.decode(null));
		assertNull(Codec.decode("not base64 !"));
		// This is valid URL-safe Base64, but its bytes are not valid UTF-8, and decode gives null.
		assertNull(Codec.decode(Base64.encodeToString(new byte[] { (byte) 0xC3, 0x28 }, Base64.URL_SAFE)));
	}

	/**
	 * Base and Derived both declare shared, so FieldSetter has to choose between two fields of the
	 * same name.
	 */
	static class Base {
		private Object shared = "base";
		private Object onlyBase = "base";
	}

	static class Derived extends Base {
		private Object shared = "derived";
	}

	@Test
	public void fieldSetterWalksUpTheHierarchyAndTheNearestFieldWins() throws Exception {
		Derived d = new Derived();
		// onlyBase exists only in the superclass, so it is found by walking up the hierarchy.
		assertTrue(FieldSetter.setField(d, "onlyBase", "set"));
		assertEquals("set", ((Base) d).onlyBase);
		assertTrue(FieldSetter.setField(d, "shared", "set"));
		assertEquals("set", d.shared);
		// The subclass's shared is set and the one in Base keeps its value.
		assertEquals("base", ((Base) d).shared);
		// A name that no class in the hierarchy declares gives false.
		assertFalse(FieldSetter.setField(d, "missing", "set"));
	}
}
