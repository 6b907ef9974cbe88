package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Builds the banner inside an AirAD: the ad image over its background and a close button. The
 * banner stays hidden until the ad is received; a tap on it opens the ad in MultiAD.
 */
final class AdController implements View.OnClickListener {
	private Activity activity;
	private AirAD ad;
	private ImageView adImage;
	private ImageButton closeButton;

	AdController(Activity activity, AirAD ad) {
		this.activity = activity;
		this.ad = ad;

		adImage = new ImageView(activity);
		adImage.setOnClickListener(this);
		ad.addView(adImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		closeButton = new ImageButton(activity);
		closeButton.setBackgroundColor(0);
		closeButton.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ad.addView(closeButton, params);

		ad.setVisibility(View.GONE);
		ad.adHelper.requestAd();
	}

	final void showAd() {
		adImage.setImageBitmap(AdManager.adBitmap);
		adImage.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), AdManager.backgroundBitmap));
		closeButton.setImageBitmap(AdManager.closeBitmap);
		// The close button is only there when the server allows closing.
		closeButton.setVisibility(AdManager.closeEnabled ? View.VISIBLE : View.GONE);
		ad.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		if (v == closeButton) {
			ad.adHelper.hide();
			return;
		}
		Intent intent = new Intent(activity, MultiAD.class);
		intent.putExtra("adID", ad.adHelper.adId);
		intent.putExtra("adURL", ad.adHelper.adUrl);
		activity.startActivity(intent);
	}
}
