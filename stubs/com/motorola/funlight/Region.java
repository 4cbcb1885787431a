package com.motorola.funlight;

/** Stand-in for a vendor light region (see FunLight): records the last colour set. */
public class Region {
	public static int lastColor = -1;
	public int color = -1;

	public void setColor(int rgb) {
		color = rgb;
		lastColor = rgb;
	}
}
