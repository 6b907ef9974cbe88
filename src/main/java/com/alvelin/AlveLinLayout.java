package com.alvelin;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvelin.adapters.AlveLinAdapter;
import com.alvelin.adapters.ExchangeAdapter;
import com.alvelin.obj.Exchange;
import com.alvelin.obj.Extra;
import com.alvelin.obj.Ration;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Layout that rotates the exchange ads named by its configuration. Fetching and rotation run on
 * the scheduler; views are pushed on the UI thread. A tap on the shown exchange opens its dialog.
 */
public class AlveLinLayout extends FrameLayout {
	public WeakReference<Activity> activityReference;
	public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public AlveLinManager alveLinManager;
	public Extra extra;
	public Exchange exchange;

	// Made on the UI thread, which the pushed views are added on.
	private Handler handler = new Handler();
	private AlveLinAdapter adapter;
	private Exchange shownExchange;
	private int shownType;
	private boolean dialogShown = false;

	public AlveLinLayout(Activity activity, String key) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		alveLinManager = new AlveLinManager(activity, key);
		setOnClickListener(new ExchangeClickListener(this));
		rotateThreadedNow();
	}

	/**
	 * On the scheduler: the configuration is fetched once, before the first rotation; then the
	 * next ration's exchange is handed to a new adapter.
	 */
	private void rotateAd() {
		if (extra == null) {
			extra = alveLinManager.fetchConfig();
			if (extra == null) {
				return;
			}
		}
		Ration ration = alveLinManager.getRollover();
		if (ration == null) {
			// Every ration was tried since the last shown one: start again after the cycle.
			alveLinManager.resetRollover();
			rotateThreadedDelayed();
			return;
		}
		exchange = alveLinManager.getExchange(ration);
		if (exchange == null) {
			rotateThreadedNow();
			return;
		}
		if (adapter != null) {
			adapter.finish();
		}
		adapter = new ExchangeAdapter(this, ration);
		adapter.handle();
	}

	public void rotateThreadedNow() {
		scheduler.schedule(new RotateRunnable(this), 0, TimeUnit.SECONDS);
	}

	public void rotateThreadedDelayed() {
		scheduler.schedule(new RotateRunnable(this), extra.cycleTime, TimeUnit.SECONDS);
	}

	/**
	 * Replaces the shown view on the UI thread, and remembers its type and exchange for the dialog.
	 */
	public void pushSubView(ViewGroup subView, int type) {
		handler.post(new PushViewRunnable(this, subView, type, exchange));
	}

	public void countExClick(int type, String id, int close, int download, int install) {
		scheduler.schedule(new CountRunnable(alveLinManager, type, id, close, download, install), 0, TimeUnit.SECONDS);
	}

	// Called when the dialog has gone, so that the next tap opens one again.
	public void closeDialog() {
		dialogShown = false;
	}

	private void showDialog() {
		Activity activity = activityReference.get();
		if (dialogShown || shownExchange == null || activity == null) {
			return;
		}
		dialogShown = true;
		Exchange e = shownExchange;
		new ExchangeDialog(shownType, e.id, this, activity, e.appIcon, e.title, e.description, e.imageList, e.downloadLink, e.isHorizontal).show();
	}

	private static class RotateRunnable implements Runnable {
		private AlveLinLayout layout;

		RotateRunnable(AlveLinLayout layout) {
			this.layout = layout;
		}

		public void run() {
			layout.rotateAd();
		}
	}

	private static class PushViewRunnable implements Runnable {
		private AlveLinLayout layout;
		private ViewGroup subView;
		private int type;
		private Exchange exchange;

		PushViewRunnable(AlveLinLayout layout, ViewGroup subView, int type, Exchange exchange) {
			this.layout = layout;
			this.subView = subView;
			this.type = type;
			this.exchange = exchange;
		}

		public void run() {
			layout.removeAllViews();
			layout.addView(subView);
			layout.shownType = type;
			layout.shownExchange = exchange;
		}
	}

	private static class CountRunnable implements Runnable {
		private AlveLinManager manager;
		private int type;
		private String id;
		private int close;
		private int download;
		private int install;

		CountRunnable(AlveLinManager manager, int type, String id, int close, int download, int install) {
			this.manager = manager;
			this.type = type;
			this.id = id;
			this.close = close;
			this.download = download;
			this.install = install;
		}

		public void run() {
			manager.countExClick(type, id, close, download, install);
		}
	}

	private static class ExchangeClickListener implements View.OnClickListener {
		private AlveLinLayout layout;

		ExchangeClickListener(AlveLinLayout layout) {
			this.layout = layout;
		}

		public void onClick(View v) {
			layout.showDialog();
		}
	}
}
