package com.alvelin;

class LandscapeDownloadTouchListener extends DefaultDownloadTouchListener {

	LandscapeDownloadTouchListener(ExchangeDialog dialog) {
		super(dialog);
	}
}
