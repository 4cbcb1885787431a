package com.siemens.mp.game;

/** Stand-in for a vendor backlight API (a device) that MicroEmulator lacks: records the state. */
public class Light {
	public static boolean on = false;

	public static void setLightOn() {
		on = true;
	}

	public static void setLightOff() {
		on = false;
	}
}
