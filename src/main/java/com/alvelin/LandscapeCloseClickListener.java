package com.alvelin;

class LandscapeCloseClickListener extends DefaultCloseClickListener {

	LandscapeCloseClickListener(ExchangeDialog dialog) {
		super(dialog);
	}
}
