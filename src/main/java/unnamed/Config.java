package unnamed;

/**
 * Settings shared by the whole client: server addresses from the JAD, the login, values the
 * server hands out at login, and options read from the "Options" store.
 */
public final class Config {
	public static String serverUrl;
	public static String backupServerUrl;
	public static String versionName = "";
	public static String clientBuild = "";
	// MainCanvas sets its clock to this zone every second, so it is never null.
	public static String timeZoneId = "GMT";

	// Options 2 and 3; a negative id means no account is known.
	public static int userId = -1;
	public static String password;

	// The server-assigned int from the login reply, sent in every frame header.
	public static int sessionId = 0;
	public static int minPageDelay = 0;
	public static int retryCount = 0;
	// Incremented for every new socket, so a reader failure on an old one is ignored.
	public static int connectionStamp = 0;
	// The device vendor code from MobileUtils.getDeviceVendorCode.
	public static int vendorCode = 0;
	public static int imageIdOffset = 0;
	// Options 8: a hash made on the first run.
	public static int installId = 0;

	/**
	 * Set by MobileUtils.detectSoftKeys, which falls back to -6 and -7 and saves them in Options 0
	 * and 1.
	 */
	public static int keyLeftSoft = 0;
	public static int keyRightSoft = 0;

	// Scroll speed in pixels per second; Options 23 is an index into scrollSpeeds.
	public static int[] scrollSpeeds = {100, 200, 300, 400, 800};
	/**
	 * 400 is scrollSpeeds[3].
	 */
	public static int scrollSpeed = 400;

	// Register the SMS push connection at start.
	public static boolean registerSmsPush = true;
	// Camera capture is supported.
	public static boolean captureSupported = false;
	// The PIM API is present.
	public static boolean pimSupported = false;
	// Options 9: sounds are played.
	public static boolean soundEnabled = false;
	// Options 10: vibration.
	public static boolean vibrationEnabled = true;
	// Options 26.
	public static boolean showHints = true;
	public static boolean sendDeviceInfo = true;

	public static long loadTime = 0L;
}
