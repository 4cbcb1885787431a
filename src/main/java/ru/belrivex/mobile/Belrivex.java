/*
 * The main MIDlet, which builds the client's startup state. On a fresh start it copies JAD
 * properties into Config and writes a "debugLoad" marker record. It then creates the canvas, waits
 * for the screen to report loading, and starts the packet reader and sender. After that it loads
 * resources while advancing the splash progress, registers the SMS push connection, and either
 * shows the options form or queues a login packet from stored options. The paused flag, set by
 * pauseApp and pauseAll, sends a later startApp down a short resume path. shutdown stops the
 * loaders, the packet threads' running flags and the main loop before it calls notifyDestroyed.
 */
package ru.belrivex.mobile;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AudioRecorder;
import unnamed.Bootstrap;
import unnamed.CameraCanvas;
import unnamed.ColorSchemes;
import unnamed.Config;
import unnamed.Dialogs;
import unnamed.ImageCache;
import unnamed.ImageCache2;
import unnamed.Initializer;
import unnamed.Lang;
import unnamed.Logger;
import unnamed.MainMenu2;
import unnamed.MediaItem;
import unnamed.MobileUtils;
import unnamed.PacketBuilder;
import unnamed.PacketReader;
import unnamed.PacketSender;
import unnamed.Screen;
import unnamed.SmileTable;
import unnamed.SplashScreen;

public class Belrivex extends MIDlet {

    public static Belrivex instance;
    public static Display display;
    public static MainCanvas canvas;
    public static ImageCache2 theme;
    public static ImageCache images;
    /**
     * True after any pause, and nothing here resets it, so every later startApp skips loading and
     * only resumes the canvas.
     */
    private static boolean paused = false;
    public static AudioRecorder recorder;
    private static String easterEgg;
    /**
     * Sent in the login packet. It comes from the Easter-Egg property, or 7777 when that is
     * absent.
     */
    public static int refId;
    /**
     * Written as a short into the login packet.
     */
    public static short bufferSize = 256;
    /**
     * Read from Options slot 6 at startup and sent in the login packet.
     */
    public static long optionsStamp = 0;
    public static boolean loggedIn = false;
    public static boolean flagB = false;
    public static boolean guestMode = false;
    // A long press of LEFT shows or hides the overlay menu.
    public static boolean overlayToggle = true;

    protected void startApp() {
        easterEgg = getAppProperty("Easter-Egg");
        MobileUtils.printHex("PACK".getBytes());

        // Integer.parseInt throws NumberFormatException for a non-numeric property, and startApp
        // does not catch it here.
        if (easterEgg == null)
            refId = 7777;
        else
            refId = Integer.parseInt(easterEgg);

        Config.versionName = getAppProperty("MIDlet-Name");
        String buildNumber = getAppProperty("Build");

        // For example, a name of "Chat" and a Build of "12" give "Chat #12".
        if (buildNumber != null) {
            Config.versionName = new StringBuffer().append(Config.versionName).append(" #").append(buildNumber).toString();
        }

        String url = getAppProperty("URL");
        String port = getAppProperty("PORT");
        String backupUrl = getAppProperty("DURL");
        String backupPort = getAppProperty("DPORT");

        if ((url != null) && (url.length() > 0)) {
            Config.serverUrl = new StringBuffer().append("socket://").append(url).toString();
        } else {
            Config.serverUrl = "socket://messenger.example";
        }

        if ((port != null) && (port.length() > 0)) {
            Config.serverUrl = new StringBuffer().append(Config.serverUrl).append(":").append(port).toString();
        } else {
            Config.serverUrl = new StringBuffer().append(Config.serverUrl).append(":7777").toString();
        }

        if ((backupUrl != null) && (backupUrl.length() > 0)) {
            Config.backupServerUrl = new StringBuffer().append("socket://").append(backupUrl).toString();
        } else {
            Config.backupServerUrl = "socket://messenger.example";
        }

        if ((backupPort != null) && (backupPort.length() > 0)) {
            Config.backupServerUrl = new StringBuffer().append(Config.backupServerUrl).append(":").append(backupPort).toString();
        } else {
            Config.backupServerUrl = new StringBuffer().append(Config.backupServerUrl).append(":8888").toString();
        }

        String installColor = getAppProperty("InstallColor");

        if (installColor != null) {
            // The colour is parsed as hexadecimal, so "FF8800" gives 0xFF8800. A malformed value
            // throws.
            MainMenu2.accentColor = Integer.parseInt(installColor, 16);
        }

        // A positive result from Logger.readDebugRecord resets the image cache before anything
        // else is loaded.
        int unfinishedStart = Logger.readDebugRecord();

        if (unfinishedStart > 0)
            ImageCache.reset();

        try {
            RecordStore loadCheck = RecordStore.openRecordStore("debugLoad", true);
            byte[] marker = {0x01, 0x01, 0x01, 0x01};
            loadCheck.addRecord(marker, 0, 4);
            loadCheck.closeRecordStore();
        } catch (Exception e) {
        }

        instance = this;
        display = Display.getDisplay(this);

        if (!paused) {

            // startTime feeds both Config.loadTime and the minimum three-second splash wait below.
            long startTime = System.currentTimeMillis();
            ColorSchemes.loadSchemes();
            Config.vendorCode = MobileUtils.getDeviceVendorCode();
            new Bootstrap();
            MainCanvas.loadFonts();

            if (theme == null)
                theme = new ImageCache2("Interface");

            MainCanvas.loadSettings();
            canvas = new MainCanvas();
            display.setCurrent(canvas);

            // This blocks startApp in 100 ms steps until Screen.loadState leaves 0.
            while (Screen.loadState == 0) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

            Initializer.refreshLocation();
            // first run when the theme splash or the language data is missing
            boolean isFirstRun = !theme.containsEntry("splash.png".hashCode()) || !Lang.hasLangRecord();

            // The reader and sender are created before any packet is queued through
            // PacketSender.enqueue below.
            new PacketReader();
            new PacketSender();


            // A first run opens MainMenu2 without loading the language. Otherwise the language is
            // loaded first and screen 0 is shown.
            if (isFirstRun) {
                MainCanvas.setCurrentScreen(new MainMenu2());
            } else {
                Lang.loadLang();
                MainCanvas.setCurrentScreen(MainCanvas.createScreen(0));
            }

            SplashScreen.setProgress(10);
            images = ImageCache.getInstance();
            // With false, listConnections returns every push connection registered for this suite,
            // not only those with waiting input.
            String[] pushConnections = PushRegistry.listConnections(false);

            // If the SMS push connection on port 10000 is already registered, registerSmsPush is cleared
            // so it is not registered a second time.
            if (pushConnections.length > 0) {
                for (int i = 0; i < pushConnections.length; i++) {
                    if (pushConnections[i].startsWith("sms://:10000")) {
                        Config.registerSmsPush = false;
                    }
                }
            }

            SplashScreen.setProgress(20);

            // The "*" filter accepts SMS from any sender, and a registration failure is only
            // printed.
            if (Config.registerSmsPush) {
                try {
                    PushRegistry.registerConnection("sms://:10000", "ru.belrivex.mobile.Belrivex", "*");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SplashScreen.setProgress(30);

            // An image-loading failure is ignored so that startup goes on.
            try {
                MainCanvas.loadImages();
            } catch (Exception e) {
            }

            SplashScreen.setProgress(50);
            SmileTable.load();
            Config.captureSupported = CameraCanvas.detectCaptureSupport();
            SplashScreen.setProgress(60);

            String pimVersion = System.getProperty("microedition.pim.version");

            if ((pimVersion != null) && (pimVersion.length() > 0)) {
                // Any non-empty PIM version sets Config.pimSupported.
                Config.pimSupported = true;
            }

            SplashScreen.setProgress(80);
            SplashScreen.setProgress(85);
            MainCanvas.loadSoundData();

            SplashScreen.setProgress(90);
            SplashScreen.setProgress(95);
            recorder = new AudioRecorder();
            SplashScreen.setProgress(99);
            MobileUtils.sleepQuietly(50);
            SplashScreen.setProgress(100);
            MainCanvas.overlay.update();

            optionsStamp = Dialogs.readLong("Options", 6);
            // Option 27 is set when the login is not to be kept: the options form is shown.
            if (Dialogs.readBoolean("Options", 27)) {
                MainCanvas.overlay.update();
                Belrivex.theme.saveTable();
                MediaItem.loadDefaultIcons();
                PacketReader.showOptionsForm();
            } else {
                Config.userId = Dialogs.readInt("Options", 2);
                Config.password = Dialogs.readString("Options", 3);

                // The stored login is used only when the user ID is positive and a password
                // exists.
                if ((Config.userId > 0) && (Config.password != null)) {
                    SplashScreen.setProgress(120);

                    // A packet of type 77 carrying, in order: int user ID, string password, byte
                    // 3, byte 3, short bufferSize, int refId, long optionsStamp, string local
                    // address. Reordering the writes changes the byte layout of the packet.
                    PacketBuilder out = new PacketBuilder((short) 77);

                    out.writeInt(Config.userId);
                    out.writeString(Config.password);
                    byte clientPlatform = 3;
                    out.writeByte(clientPlatform);
                    byte option0 = 3;
                    out.writeByte(option0);
                    out.writeShort(bufferSize);
                    out.writeInt(refId);
                    out.writeLong(optionsStamp);
                    out.writeString(PacketSender.getLocalAddress());
                    PacketSender.enqueue(out);
                    MediaItem.loadDefaultIcons();
                } else {
                    MainMenu2.resetDefaults();
                    MediaItem.loadDefaultIcons();
                    SmileTable.load();
                    MainCanvas.overlay.update();
                    Belrivex.theme.saveTable();
                    // No stored login: a first run shows the form once its download ends,
                    // later runs show it now.
                    if (!isFirstRun) {
                        PacketReader.showOptionsForm();
                    }
                }

            }

            // loadTime covers loading only and is taken before the splash wait.
            Config.loadTime = System.currentTimeMillis() - startTime;

            try {
                RecordStore.deleteRecordStore("debugLoad");
            } catch (Exception e) {
            }

            //Should wait for splash screen to finish
            while ((startTime + 3000) > System.currentTimeMillis() || (Screen.loadState == 0)) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }

        } else {
            // A resume has nothing left to load, so the marker written above goes at once.
            try {
                RecordStore.deleteRecordStore("debugLoad");
            } catch (Exception e) {
            }
            // resumeRequest asks the application manager to move the MIDlet back to the active
            // state.
            instance.resumeRequest();
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        paused = true;
    }

    /**
     * The unconditional argument is ignored, and shutdown always ends with notifyDestroyed.
     */
    protected void destroyApp(boolean unconditional) {
        shutdown();

    }

    /**
     * Images are stopped first, then the record store is cleared and the logger closed. After that
     * the running flags of PacketSender and PacketReader are cleared, and Bootstrap and the main
     * loop are stopped before the display is released.
     */
    public final void shutdown() {

        if (images != null) {
            images.stop();
        }

        MainCanvas.clearRecordStore();
        Logger.close();
        PacketSender.running = false;
        PacketReader.running = false;

        Bootstrap.stop();

        MainCanvas.stopMainLoop();

        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * This marks the MIDlet as paused itself, so the next startApp takes the resume path.
     */
    public static void pauseAll() {
        instance.notifyPaused();
        display.setCurrent(null);
        paused = true;
    }
}
