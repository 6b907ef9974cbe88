package com.mt.airad;

import android.view.animation.Animation;

/**
 * The ad page takes input once it has slid in.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
	private MultiAD ad;

	ShowAnimationListener(MultiAD ad) {
		this.ad = ad;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		ad.webView.setEnabled(true);
	}
}
