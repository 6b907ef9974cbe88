/*
 * Holds process-wide ad state: static settings and bitmaps read directly by other classes in the
 * package, plus one lazily created instance. That instance keeps a stack of live AirAD views and a
 * queue of pending request maps. The top of the stack is the ad that messages, hiding and loading
 * act on. pushAd and popAd keep the stack in step with ads being created and hidden, and
 * pollPending hands out queued maps oldest first.
 */
package com.mt.airad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class AdManager {
	protected static Bitmap adBitmap;
	protected static Bitmap closeBitmap;
	protected static Bitmap backgroundBitmap;
	protected static Bitmap brandBitmap;

	protected static String appKey = null;
	protected static boolean testMode = false;
	protected static int requestTimeoutMs = 20000;
	protected static boolean enabled = false;
	protected static float ratio = 0.5f;
	protected static boolean closeEnabled = false;
	private static boolean initialized = false;
	private static AdManager instance;

	/**
	 * Newest ad last. Two neighbouring entries never share an activity class name, because pushAd
	 * replaces the top instead of stacking in that case.
	 */
	private ArrayList adStack = new ArrayList();

	String firstEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=";
	String secondEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwOfNsEYmx4x_w==";
	String thirdEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwMjlUd0zZ7BTAjldlM56kJ7";
	private String fourthEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrDrSGf-LNX8=";
	private String fifthEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQT_tuBtBw0dU7UW3rCFqLK0g==";
	private String sixthEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTnvQwvzqbC3oI5XZTOepCew==";
	private String seventhEncodedValue = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrgLfKsKBJDb-ECj5LVLgYw==";

	/**
	 * Supplied from outside through setPendingQueue; it stays null until then or until pollPending
	 * makes an empty one.
	 */
	private List pendingQueue = null;

	protected HashMap imageCache = null;
	protected String cacheDirName = ".airAD/1.2.6/";
	/**
	 * downloadImages fetches only these keys from a URL map.
	 */
	protected final String[] imageKeys = { "close", "banner_bg", "banner_fg", "ad_conner" };
	protected int connectTimeoutMs = 15000;
	protected int readTimeoutMs = 15000;

	protected static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	protected final AirAD getTopAd() {
		int size = adStack.size();
		// Returns null for an empty stack rather than throwing.
		return size == 0 ? null : (AirAD) adStack.get(size - 1);
	}

	protected final void setPendingQueue(List pendingQueue) {
		this.pendingQueue = pendingQueue;
	}

	/**
	 * Returns true when the stack grew and false when the top was replaced. For example, with [A
	 * from MainActivity], pushing B from MainActivity gives [B] and false. Pushing C from another
	 * activity then gives [B, C] and true.
	 */
	protected final boolean pushAd(AirAD ad) {
		int size = adStack.size();

		if (size == 0) {
			adStack.add(ad);
			return true;
		}

		AirAD topAd = (AirAD) adStack.get(size - 1);
		// an ad from the same activity as the top one replaces it instead of being stacked
		if (topAd.activity.getLocalClassName().equals(ad.activity.getLocalClassName())) {
			adStack.set(size - 1, ad);
			return false;
		}

		adStack.add(ad);
		return true;
	}

	/**
	 * Returns whether any ad remains after removal. It returns false both for an empty stack and
	 * when the last ad was just removed.
	 */
	protected final boolean popAd() {
		if (adStack.size() == 0) {
			return false;
		}

		adStack.remove(adStack.size() - 1);
		return adStack.size() != 0;
	}

	protected final void clearAds() {
		adStack.clear();
	}

	@SuppressWarnings("unchecked")
	protected final HashMap pollPending() {

		if (pendingQueue == null) {
			pendingQueue = new ArrayList();
		}

		// Entries leave from the front, so the oldest queued map comes first. An empty queue
		// yields null, and a non-HashMap entry throws ClassCastException.
		return pendingQueue.size() == 0 ? null : (HashMap) pendingQueue.remove(0);
	}

}
