package com.nokia.mid.ui;

/** Stand-in for a vendor backlight API (a device) that MicroEmulator lacks: records the level. */
public class DeviceControl {
	public static int level = -1;

	/**
	 * light is ignored here, whereas Nokia's picks which light to set (0, the backlight).
	 */
	public static void setLights(int light, int value) {
		level = value;
	}
}
