package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;
import com.alvelin.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * Shows one ration in the layout; the layout finishes it when the next one is handled.
 */
public abstract class AlveLinAdapter {
	protected final WeakReference<AlveLinLayout> alveLinLayoutReference;
	protected Ration ration;

	public AlveLinAdapter(AlveLinLayout alveLinLayout, Ration ration) {
		this.alveLinLayoutReference = new WeakReference<AlveLinLayout>(alveLinLayout);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract void finish();
}
