/*
 * Ad view that registers itself on the shared AdManager stack when constructed. It builds its own
 * message handler and controller, and shares the AdLoader instance for the context. The context
 * must be an Activity, since init casts it.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AirAD extends RelativeLayout  {

	protected AdLoader adHelper;
	protected AdController controller;
	protected Activity activity;
	protected Handler handler;
	private AdManager adManager;
	protected AdListener listener = null;
	protected boolean loaded = false;

	public AirAD(Context context) {
		super(context);
		init(context);
	}

	public AirAD(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		activity = (Activity) context;
		adManager = AdManager.getInstance();

		// When the top ad comes from the same activity class, this view replaces it instead of
		// stacking on it.
		adManager.pushAd(this);
		handler = new AirADHandler(this);
		adHelper = AdLoader.getInstance(context);
		controller = new AdController(activity, this);

	}

	public final void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever size the caller asks for is overwritten with wrap_content. The change is made
		// on the passed params object itself.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}
	
	/**
	 * Sets the app key once; in developer mode the test key is used instead.
	 * @param apiKey your api key
	 * @param developerMode whether to use the test key
	 */
	public static void setKey(String apiKey, boolean developerMode) {
		// Only the first non-null result sticks. A null apiKey outside developer mode leaves the
		// key unset, so a later call can still set it.
		if (AdManager.appKey == null) {
			AdManager.appKey = apiKey;
			if (developerMode) {
				AdManager.appKey = "123456789";
			}
		}
    }

}
