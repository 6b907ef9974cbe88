package com.mt.airad;

import android.view.animation.Animation;

/**
 * Finishes MultiAD once the ad has slid out.
 */
final class HideAnimationListener implements Animation.AnimationListener {
	private MultiAD ad;

	HideAnimationListener(MultiAD ad) {
		this.ad = ad;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		ad.finish();
	}
}
