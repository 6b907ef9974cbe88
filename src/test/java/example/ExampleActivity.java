/*
 * Sets the AirAD key, stacks the banner above the exchange layout in a vertical LinearLayout, and
 * logs each AdListener callback under TAG. ExampleRun reads those log lines back. airAD and
 * alveLinLayout are public so that ExampleRun can inspect them.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvelin.AlveLinLayout;
import com.mt.airad.AdListener;
import com.mt.airad.AirAD;

/**
 * A host app's screen as an app would write it: an AirAD banner with a listener that logs, and an
 * exchange layout below it.
 */
public class ExampleActivity extends Activity implements AdListener {
	public static final String TAG = "Example";
	public AirAD airAD;
	public AlveLinLayout alveLinLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is set before the AirAD is built, as newAd in the tests also does.
		AirAD.setKey("demo-key", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		airAD = new AirAD(this);
		airAD.setListener(this);
		root.addView(airAD, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		alveLinLayout = new AlveLinLayout(this, "demo-key");
		// The exchange layout spans the full width and is 150 px high.
		root.addView(alveLinLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		setContentView(root);
	}

	public void onAdReceived() {
		Log.i(TAG, "banner received");
	}

	public void onMultiAdOpened() {
		Log.i(TAG, "full-screen ad opened");
	}

	public void onMultiAdShown() {
		Log.i(TAG, "full-screen ad shown");
	}

	public void onMultiAdClosed() {
		Log.i(TAG, "full-screen ad closed");
	}
}
