package com.alvelin.obj;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An exchange ad: what the layout shows by type, and the details its dialog shows.
 */
public class Exchange {
	public String id;
	public int type;
	public Drawable image;
	public String adText;

	public Drawable appIcon;
	public String title;
	public String description;
	// Screenshot URLs; empty, never null, when there are none.
	public List imageList = new ArrayList();
	public String downloadLink;
	public boolean isHorizontal;
}
