package com.mt.airad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private MultiAD ad;

	CloseClickListener(MultiAD ad) {
		this.ad = ad;
	}

	public void onClick(View v) {
		ad.closeAd();
	}
}
