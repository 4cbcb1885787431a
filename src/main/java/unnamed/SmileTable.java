/*
 * Holds the emoticon table: it loads smile definitions from a text resource and indexes them both
 * by position and by every synonym key. Devices with vendor code 1 or 2, or less than 800 KB of
 * total memory, get the smaller set. The class draws and measures smiles by index, advances their
 * animations, and rewrites message text so that each recognised key becomes a '\0' marker followed
 * by the smile's index as a char. The single instance is null until load runs.
 */
package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SmileTable {

    /**
     * Several keys can map to the same Smile, one entry per synonym.
     */
    private Hashtable keyToSmile = new Hashtable();
    private Vector smiles = new Vector();
    private Vector codes = new Vector();
    private static SmileTable instance;
    /**
     * widest and tallest are static and never reset, so after repeated loads they hold the maximum
     * over every table loaded.
     */
    private static int widest;
    private static int tallest;

    private SmileTable(String path) {
        InputStream is = getClass().getResourceAsStream(path);
        String text = MobileUtils.readUtf8String(is);

        String[] pieces = MobileUtils.split(text, "\r\n");
        // Each entry takes seven CRLF-separated lines: five for the Smile constructor, one of
        // tab-separated synonyms, and one code. Fourteen lines give two smiles, and a count that
        // is not a multiple of seven throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pieces.length; i += 7) {
            Smile smile = new Smile(pieces[i], pieces[i + 1], pieces[i + 2], pieces[i + 3], pieces[i + 4]);

            String[] synonyms = MobileUtils.split(pieces[i + 5].trim(), "\t");
            for (int j = 0; j < synonyms.length; j++) {
                // A synonym that appears again in a later entry is remapped to that later smile.
                keyToSmile.put(synonyms[j], smile);
            }

            smiles.addElement(smile);
            codes.addElement(pieces[i + 6]);

            if (SplashScreen.getProgress() < 80)
                SplashScreen.setProgress(SplashScreen.getProgress() + 1);

            widest = Math.max(widest, smile.getWidth());
            tallest = Math.max(tallest, smile.getContentHeight());
        }
    }

    public static void load() {
        // 800 * 1024 is 819200 bytes of total heap.
        if ((Config.vendorCode == 1) || (Config.vendorCode == 2) || (Runtime.getRuntime().totalMemory() < 800 * 1024)) {
            //load small set of smiles
            instance = new SmileTable("/smiles/smiles_small.txt");
            return;
        } else {
            instance = new SmileTable("/smiles/smiles.txt");
        }
    }

    public static void draw(Graphics g, int index, int xpos, int ypos) {
        if ((instance == null) || (index < 0) || (index >= count())) return;

        Smile smile = (Smile) instance.smiles.elementAt(index);
        smile.drawFrame(g, xpos, ypos);
    }

    /**
     * The scan returns the first synonym of this smile in Hashtable enumeration order, and "" if
     * none maps to it. Unlike draw, it does not check instance or the index.
     */
    public static String nameAt(int index) {
        Smile smile = (Smile) instance.smiles.elementAt(index);
        Enumeration e = instance.keyToSmile.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (instance.keyToSmile.get(key) == smile) return key;
        }
        return "";
    }

    public static String codeAt(int index) {
        return (String) instance.codes.elementAt(index);
    }

    public static int count() {
        if (instance != null)
            return instance.smiles.size();

        return 0;
    }

    public static int widthAt(int index) {
        if ((instance == null) || (index < 0) || (index > count() - 1))
            return 0;

        Smile smile = (Smile) instance.smiles.elementAt(index);
        return smile.getWidth();
    }

    public static int heightAt(int index) {
        if ((instance == null) || (index < 0) || (index > count() - 1))
            return 0;

        Smile smile = (Smile) instance.smiles.elementAt(index);
        return smile.getContentHeight();
    }

    public static int maxWidth() {
        return widest;
    }

    public static int maxHeight() {
        return tallest;
    }

    public static Smile smileAt(int i) {
        return (Smile) instance.smiles.elementAt(i);
    }

    /**
     * Every smile is ticked on each call; the result is true when at least one reports a change.
     */
    public static boolean tick(long time) {
        if (instance == null) return false;

        int smileCount = instance.smiles.size();
        boolean changed = false;
        for (int i = 0; i < smileCount; i++) {
            Smile smile = (Smile) instance.smiles.elementAt(i);
            if (smile.tick(time))
                changed = true;
        }
        return changed;
    }

    /**
     * The search always begins at index 0 and offset is not used; with equal positions the longest
     * key wins.
     */
    private static String findKey(String text, int offset) {
        int earliest = -1;
        int width = 0;
        Enumeration e = instance.keyToSmile.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            int i = text.indexOf(key, 0);
			if (i >= 0) {
				// With "x :-))" and the keys ":-)" and ":-))" both found at 2, the longer ":-))"
				// is chosen.
				if (i < earliest || earliest == -1 || i == earliest && key.length() > width) {
					earliest = i;
					width = key.length();
				}
			}
        }
        return (width > 0) ? text.substring(earliest, earliest + width) : null;
    }

    // if '\0' (0) char found it means that the following char is index of smile to draw

    public static String replaceSmiles(String text) {
        // Each pass replaces the earliest key, then keeps only the rest of the text. "hi :)" with
        // ":)" as smile 4 becomes "hi " + '\0' + (char) 4.
        StringBuffer sb = new StringBuffer(text.length());
        try {
            while (true) {
                String key = findKey(text, 0);
                if (key == null) break;

                // indexOf finds the same first occurrence that findKey chose, because findKey also
                // searched from 0.
                int p = text.indexOf(key);
                sb.append(text.substring(0, p));
                sb.append('\0');
                // findKey returns text equal to a map key, so containsKey holds here and the
                // fallback of 0 is not reached.
                sb.append((char) (instance.keyToSmile.containsKey(key) ? instance.smiles.indexOf(instance.keyToSmile.get(key)) : 0));

                text = text.substring(p + key.length());
            }
            if (text.length() > 0)
                sb.append(text);
        } catch (Exception e) {
            // This also catches the NullPointerException thrown when load has not run, returning
            // whatever text is still unprocessed at that moment.
            return text;
        }
        return sb.toString();
    }


}
