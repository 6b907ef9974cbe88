package com.alvelin.obj;

/**
 * The layout's configuration: seconds between rotations and the colours of icon exchanges.
 */
public class Extra {
	public int cycleTime;
	public int bgRed;
	public int bgGreen;
	public int bgBlue;
	public int fgRed;
	public int fgGreen;
	public int fgBlue;
}
