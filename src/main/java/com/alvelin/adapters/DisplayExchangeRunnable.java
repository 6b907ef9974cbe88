package com.alvelin.adapters;

class DisplayExchangeRunnable implements Runnable {
	private ExchangeAdapter adapter;

	DisplayExchangeRunnable(ExchangeAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.displayExchange();
	}
}
