package mmpp.media;

/** Stand-in for a vendor backlight API (a device) that MicroEmulator lacks: records the state. */
public class BackLight {
	public static boolean on = false;

	public static void on(int duration) {
		on = true;
	}

	public static void off() {
		on = false;
	}
}
