/*
 * Full-screen portrait activity that shows one ad page in a WebView. A progress bar sits over the
 * page, and a close button appears once its bitmap is loaded. It takes the current AdLoader, reads
 * the ad id and URL from the intent and slides the page in. State changes go as messages to the
 * AirAD on top of AdManager's stack. hideProgress reports the ad shown and nulls the bar, and
 * onDestroy reports it closed only after that, so closing before progress ends sends neither
 * report.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MultiAD extends Activity {

	// Message codes sent to the handler of the active AirAD.
	static final int SH_RECEIVED = 9;
	static final int SH_SHOWN = 11;
	static final int SH_CANCEL = 12;

	// view
	WebView webView;
	private RelativeLayout container;
	ProgressBar progressBar;
	ImageButton closeButton;
	private ImageView brandImage;

	// ad
	AdLoader adLoader;
	/**
	 * Stays null when the intent has no adID extra. onCreate then returns early and leaves the
	 * container hidden.
	 */
	String adId = null;

	// state
	boolean progressDismissed = false;

	private Animation inAnimation;
	private Animation outAnimation;

	// Shows the close button once its image is available.
	static void showCloseButton(MultiAD ad) {
		// Shown once only: later calls do nothing after it is visible, and nothing is shown while
		// the close bitmap has not loaded.
		if (ad.closeButton.getVisibility() != View.VISIBLE && AdManager.closeBitmap != null) {
			ad.closeButton.setImageBitmap(AdManager.closeBitmap);
			ad.closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A message is dropped when the stack is empty. Each call builds a fresh Message, since a sent
	 * Message cannot be queued again.
	 */
	static void sendMessage(int messageId) {
		Message msg = new Message();
		msg.what = messageId;
		AirAD topAd = AdManager.getInstance().getTopAd();
		if (topAd != null) {
			topAd.handler.sendMessage(msg);
		}
	}

	static boolean dismissProgress(MultiAD ad) {
		// Only marks the flag and always returns true. The bar keeps its visibility until
		// hideProgress runs.
		ad.progressDismissed = true;
		return true;
	}

	// Fades the progress bar in.
	static void showProgress(MultiAD ad) {
		// After hideProgress has nulled the bar, this does nothing.
		if (ad.progressBar != null) {
			ad.progressBar.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(800);
			ad.progressBar.startAnimation(animation);
		}
	}

	// Fades the progress bar out and reports the ad unless it was dismissed.
	static void hideProgress(MultiAD ad) {
		if (ad.progressBar != null) {
			ad.progressBar.setVisibility(View.GONE);
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(800);
			ad.progressBar.startAnimation(animation);
			// Nulling the bar makes later hideProgress calls do nothing, so the shown report goes
			// out at most once. It also tells onDestroy that progress finished.
			ad.progressBar = null;
			if (!ad.progressDismissed && ad.adLoader != null) {
				ad.adLoader.reportShown(ad.adId);
				sendMessage(SH_SHOWN);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null; every use below checks it before calling.
		adLoader = AdLoader.current();

		// The window feature has to be requested before setContentView is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		webView = new WebView(this);
		Display d = getWindowManager().getDefaultDisplay();

		// 设置进度显示
		RelativeLayout rl = new RelativeLayout(this);
		progressBar = new ProgressBar(this);
		// Clears a private ProgressBar flag under either of two field names. The second name is
		// tried only when the first is not found, and the result is ignored.
		if (!FieldSetter.setField(progressBar, "mIndeterminateOnly", new Boolean(false))) {
			FieldSetter.setField(progressBar, "mOnlyIndeterminate", new Boolean(false));
		}
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		progressBar.setMinimumHeight(20);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		// The bar is two thirds of the screen width, 10 px tall, centred by one-sixth side margins
		// and lifted a third of the screen height from the bottom. On a 480x800 display that gives
		// a width of 320, margins of 80 and a bottom margin of 266.
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(d.getWidth() * 2 / 3, 10);
		l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		l.setMargins(d.getWidth() / 6, 0, d.getWidth() / 6, d.getHeight() / 3);
		rl.addView(progressBar, l);
		// The progress overlay is added as a child of the WebView itself, so it sits over the
		// page.
		webView.addView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		webView.setEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setWebChromeClient(new AdWebChromeClient(this));
		webView.setDownloadListener(new AdDownloadListener(this));

		closeButton = new ImageButton(this);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setOnClickListener(new CloseClickListener(this));

		// Set up a container to hold the webview along with the close button.
		container = new RelativeLayout(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// A 40x40 px close button goes at the top-right with 10 px margins. It stays invisible
		// until showCloseButton finds the close bitmap.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(40, 40);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layout.topMargin = 10;
		layout.rightMargin = 10;
		closeButton.setVisibility(View.INVISIBLE);
		container.addView(closeButton, layout);

		// put brand bitmap
		RelativeLayout rllayout = new RelativeLayout(this);
		brandImage = new ImageView(this);
		// If the brand bitmap has not loaded yet, the image view is simply empty.
		brandImage.setImageBitmap(AdManager.brandBitmap);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllayout.addView(brandImage, params);

		container.addView(rllayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Hidden until a valid ad id and URL are found, so an empty page is never slid in.
		container.setVisibility(View.GONE);

		Intent intent = this.getIntent();
		adId = intent.getStringExtra("adID");
		// A missing id leaves the activity open with nothing shown, while a missing URL finishes
		// it.
		if (adId == null) {
			return;
		}
		String adUrl = intent.getStringExtra("adURL");
		if (adUrl == null) {
			finish();
			return;
		}

		sendMessage(SH_RECEIVED);
		webView.loadUrl(adUrl);

		// The container is always GONE at this point, so the slide-in always runs. It moves from
		// one container height below up into place over 400 ms.
		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
			inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			inAnimation.setDuration(400);
			inAnimation.setAnimationListener(new ShowAnimationListener(this));
			container.startAnimation(inAnimation);
		}

		// The WebView takes focus in touch mode.
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();

	}

	protected void onDestroy() {

		// A closed report is sent only when progress finished without being dismissed, matching
		// the shown report in hideProgress.
		if (progressBar == null && !progressDismissed && adLoader != null) {
			adLoader.reportClosed(adId);
		}

		if (webView != null) {
			// The history and cache are cleared before destroy, while the view can still be used.
			webView.clearHistory();
			webView.clearCache(true);
			webView.destroy();
		}
		super.onDestroy();
		if (adLoader != null) {
			// The loader is released after the platform's own teardown and after the closed
			// report.
			adLoader.release();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the slide-out and the menu key is swallowed. Other keys go to super,
		// but the method returns false for them whatever super returned.
		boolean hitCloseButton = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAd();
			hitCloseButton = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			hitCloseButton = true;

		} else {
			super.onKeyDown(keyCode, event);
		}

		return hitCloseButton;
	}

	final void closeAd() {
		try {
			webView.stopLoading();
			// Closing before progress ends nulls the bar and sets the dismissed flag, so neither
			// the shown report nor the closed report is sent.
			if (progressBar != null) {
				progressBar = null;
				progressDismissed = true;
			}

			closeButton.setClickable(false);
			closeButton.setVisibility(View.GONE);
			sendMessage(SH_CANCEL);

			// A visible container slides down over 400 ms with HideAnimationListener attached.
			// Otherwise the activity finishes at once.
			if (container.getVisibility() == View.VISIBLE) {

				container.setVisibility(View.GONE);
				outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
				outAnimation.setDuration(400);
				outAnimation.setAnimationListener(new HideAnimationListener(this));
				container.startAnimation(outAnimation);
				
			} else {
				finish();
			}
		} catch (Exception e) {
			// Any failure still dismisses the progress and finishes the activity.
			if (progressBar != null) {
				progressBar = null;
				progressDismissed = true;
			}
			finish();
		}

	}
}
