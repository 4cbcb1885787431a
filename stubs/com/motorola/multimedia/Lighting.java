package com.motorola.multimedia;

/** Stand-in for a vendor backlight API (a device) that MicroEmulator lacks: records the state. */
public class Lighting {
	public static boolean on = false;

	public static void backlightOn() {
		on = true;
	}

	public static void backlightOff() {
		on = false;
	}
}
