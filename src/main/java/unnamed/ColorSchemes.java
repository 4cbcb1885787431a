/*
 * Loads named colour palettes from a bundled schemes.txt resource or, if that is absent, from text
 * saved in the "Schemes" record store. It then copies the palette picked by
 * MainCanvas.selectedScheme into activePalette. parseSchemes turns the text into pairs of name and
 * palette, and each palette starts as a copy of defaultPalette. getColor reads activePalette and
 * may rearrange colour channels according to colorMode. activePalette holds zeros until
 * loadSchemes has run.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import ru.belrivex.mobile.MainCanvas;

public final class ColorSchemes {

 /**
  * Base colours. Every parsed scheme starts as a copy of these, they are used whole when no scheme
  * is parsed, and their length sets the size of every palette.
  */
 private static final int[] defaultPalette = {
  14297899, 13172736, 11776947, 8554636, 11876904, 14297899,
  14100778, 16687778, 13936807, 13781576, 16777215, 16250871, 15198183, 14277081, 14277081, 11974326, 6645093,
  16777215, 16077135, 16077135, 13250348, 13172736, 13573152, 6645093, 16777215, 16250871, 15198183, 14277081,
  14277081, 8750469, 16777215, 16073023, 16073023, 13447470, 13172736, 6645093, 15987699, 10724259, 6645093,
  16777215, 13316396, 16777215, 16777215, 13172736, 14935011, 15066597, 8750469, 13172736, 13172736, 16777215,
  16777215, 16777215, 0, 13716039, 14013909, 16777215, 1079751, 16777215, 16777215, 15529983, 11776947,
  13172736, 13172736, 11119017, 6184542, 8223869, 8158332, 8355711, 5658198, 16777215, 4276545, 16309209,
  7631988, 7631988, 7631988, 13442848, 0, 6645093, 15066597, 14737632, 6645093, 13781576, 8750469, 11974326,
  12237498, 12500666, 12500670, 14935011, 8421504, 12632256, 0, 14938107, 14938107, 16309209, 14935011,
  14362664, 15198183, 15461355, 14474460, 8758210
 };

 private static final int[] activePalette = new int[defaultPalette.length];

 private static int[][] schemes;

 private static String[] schemeNames;

 /**
  * 0 returns colours as stored, 1 and 2 rearrange channels in getColor, and any other value
  * behaves like 0.
  */
 public static int colorMode = 0x00;
 
 public final static void loadSchemes() {
  Vector names = new Vector();
  Vector palettes = new Vector();
  String schemesFile = null;
  
  try {
	InputStream in = palettes.getClass().getResourceAsStream("/schemes.txt");
	if (in != null) {
		schemesFile = MobileUtils.readUtf8String(in);
		schemesFile = MobileUtils.removeControlChars(schemesFile);
		parseSchemes(schemesFile, names, palettes);
	} else {
		// Without the bundled file, the text stored earlier by saveSchemes is read instead; null
		// means nothing was stored.
		byte[] schemes_txt_data = readStoredSchemes();
		if (schemes_txt_data != null) {
			schemesFile = new String(schemes_txt_data, "UTF8");
			schemesFile = MobileUtils.removeControlChars(schemesFile);
			parseSchemes(schemesFile, names, palettes);
		}
	}
  } catch (Exception e) {
	// keep whatever was parsed; the default palette is used if nothing was
  }
  
  // Only schemes finished before any exception reach these arrays, because parseSchemes stores a
  // scheme only when the next '[' or the end of the text is reached.
  schemes = new int[palettes.size()][];
  palettes.copyInto(schemes);
  schemeNames = new String[names.size()];
  names.copyInto(schemeNames);

  int selectedScheme = MainCanvas.selectedScheme;
  // An index past the loaded schemes falls back to the first one.
  if (selectedScheme >= schemeNames.length) {
   // just to check
   selectedScheme = 0;
  }

  // With no schemes at all, the built-in palette becomes active.
  if (schemes.length > 0) {
   System.arraycopy(schemes[selectedScheme], 0, activePalette, 0, activePalette.length);
  } else {
   System.arraycopy(defaultPalette, 0, activePalette, 0, activePalette.length);
  } 
 }

 /**
  * A state machine reads the text one character at a time, over lines such as "[Dark]" followed by
  * "3 = 0x1A2B3C"; '#' or ';' starts a comment that runs to the end of the line. Trace: '[' copies
  * the defaults and ']' stores the name "Dark". '3' starts the index and the space after it parses
  * 3. '0' passes the prefix, 'x' is skipped, '1' starts the value, and the next non-hex character
  * writes 0x1A2B3C into slot 3.
  */
 private static void parseSchemes(String schemesFile, Vector names, Vector schemes) {
  int state = 0, index = 0, colorIndex = 0;
  String schemeName = null;
  int[] palette = null;
  for (int i = 0; i < schemesFile.length(); i++) {
   char ch = schemesFile.charAt(i);
   switch (state) {
    case 0: 
     // look for '['
     if (ch == '[') {
      // A scheme is stored only when the next one starts, and only if it had a non-blank name.
      if (schemeName != null) {
       names.addElement(schemeName);
       schemes.addElement(palette);
      }
      index = i + 1;
      palette = new int[defaultPalette.length];
      System.arraycopy(defaultPalette, 0, palette, 0, palette.length);
      state = 1;
     } else if (ch == '#' || ch == ';') state = 6;
     else if (ch >= '0' && ch <= '9') {
      index = i; state = 2;
     }
     break;
    case 1: // read scheme name by skipping '[' found in state 0 until reaching ']'
     if (ch == ']') {
      schemeName = schemesFile.substring(index, i).trim();
      // A blank name such as "[ ]" means this palette is dropped rather than stored.
      if (schemeName.length() == 0) {
       schemeName = null;
      } 
      index = i + 1;
      state = 0;
     } 
     break;
    case 2: // read color index number
     if (ch >= '0' && ch <= '9') {
      break;
     }
     colorIndex = Integer.parseInt(schemesFile.substring(index, i).trim());
     state = 3;
     break;
    case 3: // skip '=' or ' ='
     if (ch == '0') state = 4;
     break;
    case 4: // skip '0x'
     if ((((ch = Character.toUpperCase(ch)) >= '0') && (ch <= '9')) || ((ch >= 'A') && (ch <= 'F'))) {
      index = i; state = 5;
     }
     break;
    case 5: // read color palette item ending at the first non-hex character
     if ((((ch = Character.toUpperCase(ch)) >= '0') && (ch <= '9')) || ((ch >= 'A') && (ch <= 'F'))) {
      break;
     }
     // Indexes beyond the palette length are ignored.
     if (colorIndex < palette.length) {
      palette[colorIndex] = Integer.parseInt(schemesFile.substring(index, i).trim(), 16);
     }
     state = 0;
     break;
    case 6: // skip comments
     if (ch == '\n') {
      state = 0;
     }
     break;
   }
  }
  
  if (schemeName != null) {
   names.addElement(schemeName);
   schemes.addElement(palette);
  }
 }

 /**
  * An index outside activePalette is caught and yields 0xFEEFFE.
  */
 public final static int getColor(int index) {
  try {
   int c = activePalette[index];

   switch (colorMode) {
    case 0x00: return c;

    // Mode 1 puts green in the red byte and red in the green byte, keeping blue; red is first
    // lowered by 64 when it exceeds green by more than 30. Example: 0xC85010 (r 200, g 80, b 16)
    // gives r 136, so the result is 0x508810.
    case 0x01: {
     int r = ((c >> 16) & 0xFF);
     int g = ((c >> 8) & 0xFF);
     int b = (c & 0xFF);
     if (r > g + 30) r -= 64;
     return (b & 0xFF) + ((r << 8) & 0xFF00) + ((g << 16) & 0xFF0000);
    }

    // Mode 2 puts green in red, blue in green and the adjusted red in blue, so the same 0xC85010
    // gives 0x501088.
    case 0x02: {
     int r = ((c >> 16) & 0xFF);
     int g = ((c >> 8) & 0xFF);
     int b = (c & 0xFF);
     if (r > g + 30) r -= 64;
     return (r & 0xFF) + ((b << 8) & 0xFF00) + ((g << 16) & 0xFF0000);
    }

   }
   
   return c;
  } catch (Exception e) {
   return 0xFEEFFE;
  }
 }

 /**
  * Stores the raw scheme text as record 1 of "Schemes", creating the store if needed, so that
  * readStoredSchemes finds it on the next load; failures are only logged.
  */
 public final static void saveSchemes(byte[] data) {
	 try {
		 RecordStore rs = RecordStore.openRecordStore("Schemes", true);
		 if (rs.getNumRecords() == 0) {
			 rs.addRecord(data, 0, data.length);
		 } else {
			 rs.setRecord(1, data, 0, data.length);
		 }
		 rs.closeRecordStore();
	 } catch (Exception e) {
		 Logger.log("Error saving " + "Schemes" + "!\n" + e.toString());
	 }
 }
 
 /**
  * Returns record 1 of "Schemes", or null when the store is missing, empty or unreadable.
  */
 private final static byte[] readStoredSchemes() {
	 byte[] rc = null;
	 try {
		 RecordStore rs = RecordStore.openRecordStore("Schemes",false);
		 
		 if (rs.getNumRecords() > 0) {
			 rc = rs.getRecord(1);
		 }
		 rs.closeRecordStore();
	 } catch (Exception e) {
		 // This is most likely because the "Schemes" recordStore hasn't been created yet.
		 // During first run it isn't.
	 }
	 return rc;
	 
 }
}
