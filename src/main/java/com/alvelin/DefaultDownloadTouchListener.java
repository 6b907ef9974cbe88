package com.alvelin;

import android.view.MotionEvent;
import android.view.View;

/**
 * The dialog's download button: the pressed image while held; on release the normal image again,
 * then the download.
 */
class DefaultDownloadTouchListener implements View.OnTouchListener {
	private ExchangeDialog dialog;

	DefaultDownloadTouchListener(ExchangeDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundDrawable(dialog.mogoBtnPrsBg);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(dialog.mogoBtnBg);
			dialog.downloadAPK();
			break;
		}
		return true;
	}
}
