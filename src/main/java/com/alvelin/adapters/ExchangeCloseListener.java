package com.alvelin.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.alvelin.AlveLinLayout;

/**
 * Takes a full-screen exchange down from the layout.
 */
class ExchangeCloseListener implements View.OnClickListener {
	private ExchangeAdapter adapter;
	private ViewGroup fullView;

	ExchangeCloseListener(ExchangeAdapter adapter, ViewGroup fullView) {
		this.adapter = adapter;
		this.fullView = fullView;
	}

	public void onClick(View v) {
		AlveLinLayout alveLinLayout = adapter.alveLinLayoutReference.get();
		if (alveLinLayout != null) {
			alveLinLayout.removeView(fullView);
		}
	}
}
