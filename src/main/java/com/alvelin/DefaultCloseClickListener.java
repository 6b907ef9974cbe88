package com.alvelin;

import android.view.View;

class DefaultCloseClickListener implements View.OnClickListener {
	private ExchangeDialog dialog;

	DefaultCloseClickListener(ExchangeDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.closeDialog();
	}
}
