package com.alvelin;

class PortraitCloseClickListener extends DefaultCloseClickListener {

	PortraitCloseClickListener(ExchangeDialog dialog) {
		super(dialog);
	}
}
