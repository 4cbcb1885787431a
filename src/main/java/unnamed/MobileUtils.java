/*
 * Static helpers for a phone UI. They cover multitap key-to-character tables, a stack of saved
 * clip rectangles for nested drawing, device probing through class lookups and system properties,
 * dotted-line drawing, a smoothing image scaler and soft-key detection. There are also small
 * string and stream helpers for durations, splitting, tab joining and UTF-8 reading. The methods
 * are independent except that pushClip and popClip share clipStack and must be called in matching
 * last-in-first-out pairs. getAvailableApis and getDeviceVendorCode both depend on classExists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import ru.belrivex.mobile.MainCanvas;

public final class MobileUtils {
    private static char[] symbolChars = {'.', ',', '-', '?', '!', '\'', '@', ':', ';', '/', '(', ')', '1'};
    private static char[] multitapKey2Chars = {'a', 'b', 'c', '2', 'а', 'б', 'в', 'г'};
    private static char[] multitapKey3Chars = {'d', 'e', 'f', '3', 'д', 'е', 'ё', 'ж', 'з'};
    private static char[] multitapKey4Chars = {'g', 'h', 'i', '4', 'и', 'й', 'к', 'л'};
    private static char[] multitapKey5Chars = {'j', 'k', 'l', '5', 'м', 'н', 'о', 'п'};
    private static char[] multitapKey6Chars = {'m', 'n', 'o', '6', 'р', 'с', 'т', 'у'};
    private static char[] multitapKey7Chars = {'p', 'q', 'r', 's', '7', 'ф', 'х', 'ц', 'ч'};
    private static char[] multitapKey8Chars = {'t', 'u', 'v', '8', 'ш', 'щ', 'ъ', 'ы'};
    private static char[] multitapKey9Chars = {'w', 'x', 'y', 'z', '9', 'ь', 'э', 'ю', 'я'};
    private static char[] multitapKey0Chars = {' ', '+', '0'};
    /**
     * Each element is an int[4] of clip x, y, width and height, and one stack is shared by every
     * Graphics passed in, so nested pushes must be unwound by pops in reverse order.
     */
    private static final Vector clipStack = new Vector();

    /**
     * Codes 48 to 57 are the character codes of the digits '0' to '9', so 50 (key '2') returns a,
     * b, c, 2 followed by Cyrillic letters, 49 returns the punctuation table and any other code
     * returns null.
     */
    public static char[] getKeyChars(final int keyCode) {
        switch (keyCode) {
            case 48:
                return MobileUtils.multitapKey0Chars;
            case 49:
                return MobileUtils.symbolChars;
            case 50:
                return MobileUtils.multitapKey2Chars;
            case 51:
                return MobileUtils.multitapKey3Chars;
            case 52:
                return MobileUtils.multitapKey4Chars;
            case 53:
                return MobileUtils.multitapKey5Chars;
            case 54:
                return MobileUtils.multitapKey6Chars;
            case 55:
                return MobileUtils.multitapKey7Chars;
            case 56:
                return MobileUtils.multitapKey8Chars;
            case 57:
                return MobileUtils.multitapKey9Chars;
            default:
                return null;
        }
    }

    public static void pushClip(final Graphics graphics) {
        clipStack.addElement(new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
    }

    public static void popClip(final Graphics graphics) {
        synchronized (clipStack) {
            // Popping an empty stack leaves the clip unchanged instead of failing.
            if (clipStack.size() > 0) {
                final int[] array = (int[]) clipStack.lastElement();
                clipStack.removeElementAt(clipStack.size() - 1);
                graphics.setClip(array[0], array[1], array[2], array[3]);
            }
        }
    }

    private static boolean classExists(final String s) {
        try {
            Class.forName(s);
            return true;
        } catch (ClassNotFoundException ex) {
            // Any failure while loading, not only a missing class, counts as absent, so a probe
            // never throws to its caller.
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Names that start with a dot are completed by getAvailableApis with the javax.microedition
     * prefix; the others are used as written.
     */
    private static final String[] optionalApiClassNames =

    {"javax.bluetooth.LocalDevice", ".location.Location", ".sip.SipAddress", ".m3g.Graphics3D", "com.mascotcapsule.micro3d.v3.Graphics3D", ".khronos.egl.EGLDisplay", ".sensor.SensorManager"};

    public static String getAvailableApis() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < optionalApiClassNames.length; ++i) {
            String s;
            // For example ".m3g.Graphics3D" becomes "javax.microedition.m3g.Graphics3D" before the
            // class lookup.
            if ((s = optionalApiClassNames[i]).startsWith(".")) {
                s = "javax.microedition" + s;
            }
            if (classExists(s)) {
                sb.append(s);
                sb.append('\n');
            }
        }
        // Each found name is followed by a newline, so the last one is removed; when nothing is
        // found the result is an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getMediaCapabilities() {
        final StringBuffer sb = new StringBuffer();
        final String[] supportedProtocols = Manager.getSupportedProtocols(null);
        for (int i = 0; i < supportedProtocols.length; ++i) {
            if (i > 0) {
                sb.append("\n");
            }
            final String[] supportedContentTypes = Manager.getSupportedContentTypes(supportedProtocols[i]);
            for (int j = 0; j < supportedContentTypes.length; ++j) {
                if (j > 0) {
                    sb.append("\n");
                }
                sb.append(String.valueOf(supportedProtocols[i]) + ":// " + supportedContentTypes[j]);
            }
        }
        return sb.toString();
    }

    /**
     * The checks run in a fixed order and the first match decides the code, so a device matching
     * several probes gets the earliest one. A thrown exception or no match yields 0.
     */
    public static short getDeviceVendorCode() {
        try {
            final String property = System.getProperty("microedition.platform");
            final String s = (property == null) ? "" : property;
            final String lowerCase = (System.getProperty("device.model") != null) ? System.getProperty("device.model").toLowerCase() : "";
            // The platform string is compared case-sensitively, while device.model is lowercased
            // so that the "sgh" prefix test ignores case.
            if (s.indexOf("SunMicrosystems_wtk") >= 0) {
                return 9;
            }
            if (s.indexOf("sonyericsson") >= 0 || System.getProperty("com.sonyericsson.IMEI") != null || System.getProperty("com.sonyericsson.imei") != null) {
                return 3;
            }
            if (s.indexOf("SAGEM") >= 0) {
                return 8;
            }
            if (classExists("com.siemens.mp.game.Light") || classExists("com.siemens.mp.lcdui.Image")) {
                return 4;
            }
            if (s.indexOf("Alcatel") >= 0) {
                return 10;
            }
            if (classExists("com.nokia.mid.ui.DeviceControl")) {
                return 6;
            }
            if (classExists("com.motorola.funlight.FunLight")) {
                return 2;
            }
            if (classExists("com.motorola.multimedia.Lighting")) {
                return 1;
            }
            if (classExists("mmpp.media.BackLight")) {
                return 7;
            }
            if (classExists("com.samsung.util.AudioClip") || classExists("com.samsung.util.LCDLight") || classExists("com.samsung.util.SM") || classExists("com.samsung.util.SMS") || classExists("com.samsung.util.Vibration") || lowerCase.startsWith("sgh")) {
                return 5;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    // Dotted outline (three pixels on, three off) with solid two-pixel corners.
    public static void drawCornerBrackets(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {
        graphics.setColor(color);
        final int bottom = y + height - 1;
        final int right = x + width - 1;
        int horizontalDash = 0;
        // The counter draws at 0, 1 and 2, resets to -2 on the fourth pixel, then skips -2 and -1.
        // From x this draws x..x+2, skips x+3..x+5 and draws again from x+6, on the top and bottom
        // edges together.
        for (int i = x; i <= right; ++i) {
            if (horizontalDash >= 3) {
                horizontalDash = -2;
            } else {
                if (horizontalDash >= 0) {
                    graphics.drawLine(i, y, i, y);
                    graphics.drawLine(i, bottom, i, bottom);
                }
                ++horizontalDash;
            }
        }
        int verticalDash = 0;
        for (int j = y; j <= bottom; ++j) {
            if (verticalDash >= 3) {
                verticalDash = -2;
            } else {
                if (verticalDash >= 0) {
                    graphics.drawLine(x, j, x, j);
                    graphics.drawLine(right, j, right, j);
                }
                ++verticalDash;
            }
        }
        // The corners are drawn after the dashes, as two parallel five-pixel strokes along each
        // edge, so they stay solid wherever the dash period happens to fall.
        graphics.drawLine(x, y, x + 4, y);
        graphics.drawLine(x, y + 1, x + 4, y + 1);
        graphics.drawLine(x, y, x, y + 4);
        graphics.drawLine(x + 1, y, x + 1, y + 4);
        graphics.drawLine(x, y + height - 1, x + 4, y + height - 1);
        graphics.drawLine(x, y + height - 2, x + 4, y + height - 2);
        graphics.drawLine(x, y + height - 1, x, y + height - 5);
        graphics.drawLine(x + 1, y + height - 1, x + 1, y + height - 5);
        graphics.drawLine(x + width - 5, y, x + width - 1, y);
        graphics.drawLine(x + width - 5, y + 1, x + width - 1, y + 1);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + 4);
        graphics.drawLine(x + width - 2, y, x + width - 2, y + 4);
        graphics.drawLine(x + width - 5, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 5, y + height - 2, x + width - 1, y + height - 2);
        graphics.drawLine(x + width - 1, y + height - 5, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 2, y + height - 5, x + width - 2, y + height - 1);
    }

    public static void drawStraightLine(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int dashLength) {
        int dash = 0;

        // Only a left-to-right horizontal or top-to-bottom vertical segment is drawn, using the
        // same three-on, three-off counter as drawCornerBrackets; any other pair of points draws
        // nothing.
        if (x1 <= x2 && y1 == y2) {
            for (int i = x1; i <= x2; ++i) {
                if (dash >= 3) {
                    dash = -2;
                } else {
                    if (dash >= 0) {
                        graphics.drawLine(i, y1, i, y2);
                    }
                    ++dash;
                }
            }
        } else if (x1 == x2 && y1 <= y2) {
            for (int j = y1; j <= y2; ++j) {
                if (dash >= 3) {
                    dash = -2;
                } else {
                    if (dash >= 0) {
                        graphics.drawLine(x1, j, x2, j);
                    }
                    ++dash;
                }
            }
        }
    }

    public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        // A zero target width means full screen width, and a zero height means the screen height
        // minus the top and bottom bars.
        int width = targetWidth == 0 ? Screen.screenWidth : targetWidth;
        int height = targetHeight == 0 ? Screen.screenHeight - MainCanvas.topBarHeight() - MainCanvas.bottomBarHeight() : targetHeight;
        int[] scaled = new int[width * height];
        int[] pixels = new int[sourceWidth * sourceHeight];
        source.getRGB(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Each target pixel maps to the nearest source pixel by integer scaling: shrinking
                // a 100-pixel-wide image to 50 maps x = 10 to srcX = 20.
                int srcX = x * sourceWidth / width;
                int srcY = y * sourceHeight / height;
                int index = x + y * width;

                int[] samplePixels = pixels;
                int sampleX = srcX;
                int sampleY = srcY;
                int stride = sourceWidth;
                int rows = sourceHeight;
                int count;
                // the source pixel and its diagonal neighbours
                int[] samples = new int[9];
                // Each diagonal neighbour is added only when it lies inside the source. An
                // interior pixel averages 5 samples, an edge pixel 3 and a corner pixel 2, which
                // keeps every index in bounds.
                count = 0;
                samples[count++] = samplePixels[sampleX + sampleY * stride];
                if (sampleX > 0 && sampleY > 0) {
                    samples[count++] = samplePixels[sampleX - 1 + (sampleY - 1) * stride];
                }

                if (sampleX < stride - 1 && sampleY > 0) {
                    samples[count++] = samplePixels[sampleX + 1 + (sampleY - 1) * stride];
                }

                if (sampleX > 0 && sampleY < rows - 1) {
                    samples[count++] = samplePixels[sampleX - 1 + (sampleY + 1) * stride];
                }

                if (sampleX < stride - 1 && sampleY < rows - 1) {
                    samples[count++] = samplePixels[sampleX + 1 + (sampleY + 1) * stride];
                }

                int[] usedSamples = new int[count];
                System.arraycopy(samples, 0, usedSamples, 0, count);

                int red = 0;
                int green = 0;
                int blue = 0;
                int alpha = 0;
                int[] averaged = usedSamples;

                for (int k = 0; k < averaged.length; ++k) {
                    int argb = averaged[k];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make opaque
                    // pixels negative.
                    alpha += argb >>> 24;
                    red += argb >> 16 & 255;
                    green += argb >> 8 & 255;
                    blue += argb & 255;
                }

                // Integer division truncates, so averaging channel values 10 and 11 gives 10.
                alpha /= averaged.length;
                red /= averaged.length;
                green /= averaged.length;
                blue /= averaged.length;
                // Each channel is at most 255 after averaging, so the adds never carry into the
                // next channel and act like a bitwise OR.
                scaled[index] = (alpha << 24) + (red << 16) + (green << 8) + blue;
            }
        }

        // The RGB image is built with alpha processing on and then copied into an immutable Image.
        return Image.createImage(Image.createRGBImage(scaled, width, height, true));
    }

    public static byte shiftToByte(final int n, final int n2) {
        // n2 << 3 turns a byte position into a bit count, so this returns byte n2 counted from the
        // least significant end: n = 0x12345678 with n2 = 1 gives 0x56.
        return (byte) (n >> (n2 << 3));
    }

    public static void detectSoftKeys() {
        // These defaults stand when no key name mentions a soft key.
        Config.keyLeftSoft = -6;
        Config.keyRightSoft = -7;
        final int range = 205;
        int keySum = 0;
        // Every code from -205 to 204 is asked for its name. Codes that the canvas rejects, or
        // whose name is null, throw and are skipped by the empty catch. A later match overwrites
        // an earlier left or right code.
        for (int keyCode = -range; keyCode < range; ++keyCode) {
            try {
                String s;
                if ((s = MainCanvas.instance.getKeyName(keyCode).toUpperCase()).indexOf("SOFT") >= 0 || s.indexOf("СОФТ") >= 0) {
                    if (MainCanvas.instance.getKeyName(keyCode).indexOf("1") >= 0 || MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("ЛЕВАЯ") >= 0 || MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("LEFT") >= 0) {
                        Config.keyLeftSoft = keyCode;
                        keySum += keyCode;
                    } else if (MainCanvas.instance.getKeyName(keyCode).indexOf("2") >= 0 || MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("ПРАВАЯ") >= 0 || MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("RIGHT") >= 0) {
                        keySum += (Config.keyRightSoft = keyCode);
                    } else if (MainCanvas.instance.getKeyName(keyCode).indexOf("3") >= 0) {
                        keySum += keyCode;
                    } else if (MainCanvas.instance.getKeyName(keyCode).indexOf("4") >= 0) {
                        keySum += keyCode;
                    }
                }
            } catch (Exception ex) {
            }
        }
        // The codes of all matched soft keys are summed. Any set totalling -10, such as -1, -2, -3
        // and -4, switches to right -4 and left -1 whatever was found before.
        if (keySum == -10) {
            Config.keyRightSoft = -4;
            Config.keyLeftSoft = -1;
        }
        // The chosen codes are saved as shorts through Dialogs.writeShort under "Options" at
        // indexes 0 and 1.
        Dialogs.writeShort("Options", 0, (short) Config.keyLeftSoft);
        Dialogs.writeShort("Options", 1, (short) Config.keyRightSoft);
    }

    public static String formatDuration(final long n) {
        // Whole days are dropped first, so the hours stay below 24. For example 3723004 ms gives 1
        // h, 2 min, 3 s and 4 ms, which is "1:02:03.004", and 90000000 ms (25 h) gives
        // "1:00:00.000".
        final long dayRemainder = n % 86400000L;
        final long hours = dayRemainder / 3600000L;
        final long hourRemainder = dayRemainder % 3600000L;
        final long minutes = hourRemainder / 60000L;
        final long seconds = hourRemainder % 60000L / 1000L;
        final long millis = hourRemainder % 60000L % 1000L;
        String millisText = "";
        String minutesText = "";
        String secondsText = "";
        if (millis < 10L) {
            millisText = millisText.concat("00").concat(Long.toString(millis));
        }
        else if (millis < 100L) {
            millisText = millisText.concat("0").concat(Long.toString(millis));
        }
        else {
            millisText = Long.toString(millis);
        }
        if (minutes < 10L) {
            minutesText = minutesText.concat("0").concat(Long.toString(minutes));
        }
        else {
            minutesText = Long.toString(minutes);
        }
        if (seconds < 10L) {
            secondsText = secondsText.concat("0").concat(Long.toString(seconds));
        }
        else {
            secondsText = Long.toString(seconds);
        }
        return Long.toString(hours) + ":" + minutesText + ":" + secondsText + "." + millisText;
    }

    public static String removeControlChars(final String s) {
        // Characters are stripped only when a carriage return is present; a string holding NUL but
        // no carriage return comes back unchanged.
        if (s.indexOf('\r') < 0) {
            return s;
        }
        final StringBuffer sb = new StringBuffer();
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char ch;
            // Both NUL and carriage return are dropped once the copy path is taken.
            if ((ch = s.charAt(i)) != '\0' && ch != '\r') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static void printHex(final byte[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                // Values 0 to 15 are padded to two digits. A negative byte is widened to int
                // first, so for example (byte) 0xAB prints as "ffffffab".
                final String hexString = Integer.toHexString(array[i]);
                System.out.print((hexString.length() > 1) ? hexString : ("0" + hexString));
            }
            System.out.println();
        }
    }

    public static boolean canOpenConnection(final String url) {
        boolean reachable = false;
        try {
            ((SocketConnection) Connector.open(url, 3)).close();
            reachable = true;
        } catch (Throwable t) {
        }
        return reachable;
    }

    public static String joinTabbed(final String[] array) {
        final String separator = "\t";
        if (array == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            // Null and empty elements are skipped, and each kept one is preceded by a tab, which
            // is why only the first character is deleted afterwards: {"a", null, "b"} gives
            // "a\tb".
            if (array[i] != null && !array[i].equals("")) {
                sb.append(separator);
                sb.append(array[i]);
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

    public static String[] split(String text, final String delimiter) {
        // Null input or a delimiter longer than the text returns null rather than an empty array.
        if (text == null || delimiter == null || delimiter.length() > text.length()) {
            return null;
        }
        if (text.indexOf(delimiter) < 0) {
            return new String[] { text };
        }
        final Vector vector = new Vector();
        // The text is cut at each delimiter and the remainder is rescanned, so adjacent delimiters
        // yield empty strings: "a,,b" split on "," gives "a", "", "b", and a trailing delimiter
        // adds a final empty string.
        for (int i = text.indexOf(delimiter); i >= 0; i = text.indexOf(delimiter)) {
            vector.addElement(text.substring(0, i));
            text = text.substring(i + delimiter.length());
        }
        vector.addElement(text);
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = (String) vector.elementAt(j);
        }
        vector.setSize(0);
        return array;
    }

    private static int readUtf8Char(final DataInputStream dataInputStream) {
        try {
            final int lead;
            // The top bits of the lead byte give the sequence length: 0xxxxxxx is one byte, 110x
            // two, 1110 three and 1111 four. A continuation pattern (10xx) as the lead returns 0.
            if (((lead = dataInputStream.readUnsignedByte()) & 0x80) == 0x0) {
                return lead;
            }
            if (lead >> 4 == 12 || lead >> 4 == 13) {
                return (lead & 0x1F) << 6 | (dataInputStream.readUnsignedByte() & 0x3F);
            }
            if (lead >> 4 == 14) {
                return (lead & 0xF) << 12 | (dataInputStream.readUnsignedByte() & 0x3F) << 6 | (dataInputStream.readUnsignedByte() & 0x3F);
            }
            if (lead >> 4 == 15) {
                return (lead & 0x7) << 18 | (dataInputStream.readUnsignedByte() & 0x3F) << 12 | (dataInputStream.readUnsignedByte() & 0x3F) << 6 | (dataInputStream.readUnsignedByte() & 0x3F);
            }
        } catch (Exception ex) {
            // End of stream surfaces as an exception here, so -1 marks both the normal end and any
            // read error.
            return -1;
        }
        return 0;
    }

    private static String readAllChars(final DataInputStream dataInputStream) {
        final StringBuffer sb = new StringBuffer();
        int ch;
        while ((ch = readUtf8Char(dataInputStream)) != -1) {
            // The loop runs until end of stream or a read error. A stray continuation byte adds a
            // NUL character, and code points above 0xFFFF keep only their low 16 bits through the
            // char cast.
            sb.append((char) ch);
        }
        return sb.toString();
    }

    public static String readUtf8String(final InputStream inputStream) {
        return readAllChars(new DataInputStream(inputStream));
    }

    public static boolean isNumber(final String s) {
        final char[] charArray;
        if ((charArray = s.toCharArray()).length == 0) {
            return false;
        }
        int i = 0;
        // One leading plus sign is allowed and every other character must be a digit, so "+12" is
        // true and "-12" is false. "+" alone is true because the loop then checks nothing.
        if (charArray[0] == '+') {
            i = 1;
        }
        while (i < charArray.length) {
            if (!Character.isDigit(charArray[i])) {
                return false;
            }
            ++i;
        }
        return true;
    }

    public static void sleepQuietly(final long millis) {
        try {
            // An interrupt only ends the sleep early; it is not reported to the caller.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

}
