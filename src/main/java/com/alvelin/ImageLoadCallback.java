package com.alvelin;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded screenshot into the dialog's ImageView with the given id.
 */
class ImageLoadCallback {
	private ExchangeDialog dialog;
	private int id;

	ImageLoadCallback(ExchangeDialog dialog, int id) {
		this.dialog = dialog;
		this.id = id;
	}

	void imageLoaded(Drawable drawable) {
		ImageView imageView = (ImageView) dialog.findViewById(id);
		imageView.setImageDrawable(drawable);
	}
}
