package com.alvelin;

class PortraitDownloadTouchListener extends DefaultDownloadTouchListener {

	PortraitDownloadTouchListener(ExchangeDialog dialog) {
		super(dialog);
	}
}
