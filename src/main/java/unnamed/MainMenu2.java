/*
 * A resource-download splash screen (screen id 11). The constructor asks the server for every
 * listed resource when the cache lacks splash.png. paint shows a progress bar and status text
 * until the splash image is decoded, then an animated saving message and the image. preload runs
 * the wait sequence on the caller's thread: it waits until the cache holds a late list entry and
 * is not saving, decodes the splash image, loads the canvas images, waits for saving to end again,
 * and then shows the options form. statusText and splashImage are static, and resetDefaults puts
 * them back to their start values.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class MainMenu2 extends Screen {
	private int dotCount = 0;
	/**
	 * Used for the border, the progress bar's end colour and the percentage text.
	 */
	public static int accentColor = 0xcb302e;
	public static String statusText = Lang.getString(Lang.loadingResourcesMsg);
	private static Image splashImage;
	/**
	 * Top edge of the splash image, set in preload from the screen width.
	 */
	private static int logoY;

	/**
	 * Order matters: entries are found by index, and cache entries are keyed by a name's hashCode.
	 * Index 1 (splash.png) both marks that resources are cached and supplies the splash image. The
	 * entry five from the end ("smiles/alc_s.png") is the one preload waits for.
	 */
	private static String[] resourceNames = 
	{
		"lang.txt",
		"splash.png",
		"schemes.txt",
		"url.png",
		"logo_on.png",
		"logo_off.png",
		"ab0.png",
		"ab1.png",
		"ab2.png",
		"arr_down.png",
		"arr_up.png",
		"ar_l.png",
		"ar_r.png",
		"black.png",
		"butdown.png",
		"butup.png",
		"combo1.png",
		"combo2.png",
		"gray.png",
		"guest_on.png",
		"guest_on2.png",
		"icqmsg-icon.png",
		"ld.png",
		"ltabarr.png",
		"lu.png",
		"mail-icon.png",
		"p0.png",
		"p1.png",
		"p2.png",
		"p3.png",
		"p4.png",
		"rd.png",
		"rtabarr.png",
		"ru.png",
		"s0.amr",
		"scr_down.png",
		"scr_up.png",
		"tabangle.png",
		"txt_button.png",
		"txt_button_sm.png",
		"up_bar.png",
		"white.png",
		"black_down.png",
		"black_up.png",
		"smiles/be_s.png",
		"smiles/bugaga.png",
		"smiles/cowb.png",
		"smiles/croc.png",
		"smiles/croc_s.png",
		"smiles/dog.png",
		"smiles/fkr.png",
		"smiles/fkr_s.png",
		"smiles/hb.png",
		"smiles/heart.png",
		"smiles/hug.png",
		"smiles/hug_s.png",
		"smiles/inc.png",
		"smiles/iq.png",
		"smiles/iq_s.png",
		"smiles/ivn.png",
		"smiles/ivn_s.png",
		"smiles/jok.png",
		"smiles/jok_s.png",
		"smiles/ma.png",
		"smiles/ma_s.png",
		"smiles/mad.png",
		"smiles/nui.png",
		"smiles/nzd.png",
		"smiles/nzd_s.png",
		"smiles/ogo.png",
		"smiles/pila.png",
		"smiles/pya.png",
		"smiles/pya_s.png",
		"smiles/rev_s.png",
		"smiles/revenant.png",
		"smiles/sharm.png",
		"smiles/shy.png",
		"smiles/sm01.png",
		"smiles/sm02.png",
		"smiles/sm03.png",
		"smiles/sm04.png",
		"smiles/sm05.png",
		"smiles/sm06.png",
		"smiles/sm08.png",
		"smiles/sm09.png",
		"smiles/sm10.png",
		"smiles/stop.png",
		"smiles/thk.png",
		"smiles/tooth.png",
		"smiles/tooth_s.png",
		"smiles/wink.png",
		"smiles/wow.png",
		"smiles/alc.png",
		"smiles/alc_s.png",
		"smiles/att.png",
		"smiles/att_s.png",
		"smiles/be.png",
		"hotbar.png"
	};

	public MainMenu2() {
		if(!Belrivex.theme.containsEntry(resourceNames[1].hashCode())) {
			// Request 401 carries refId, the screen size, the entry count as a short, and then
			// each name in list order.
			PacketBuilder packet = new PacketBuilder((short)401);
			packet.writeInt(Belrivex.refId);
			packet.writeInt(Screen.screenWidth);
			packet.writeInt(Screen.screenHeight);
			int count = resourceNames.length;
			packet.writeShort((short)count);
			for(int j = 0; j < resourceNames.length; ++j)
				packet.writeString(resourceNames[j]);
			
			PacketSender.enqueue(packet);
		}
	}
	
	public void paint(Graphics g) {
		try {
			g.setColor(ColorSchemes.getColor(50));
			g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
			g.setColor(accentColor);
			g.drawRect(0, 0, Screen.screenWidth - 1, Screen.screenHeight - 1);
			
			// The status line sits 85% of the way down; for a height of 220 that is 220 - 33 =
			// 187.
			int y = Screen.screenHeight - (Screen.screenHeight * 15 / 100);
			Font statusFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(statusFont);
			int percent = PacketReader.getProgress();
			if(percent >= 0 && percent <= 100) {
				if (splashImage == null) {
					// The bar starts one eighth in and grows to six eighths of the width. For
					// width 176: offset 22, and at 50% w = 22*6*50/100 = 66.
					if(percent > 0) {
						int offset = Screen.screenWidth / 8;
						int w = offset * 6 * percent / 100;
						MainCanvas.fillGradient(g, offset, y, w, 0, 0, w, ColorSchemes.getColor(50), accentColor);
						g.setColor(accentColor);
						g.drawString("" + percent + '%', offset + w, y, Graphics.BOTTOM | Graphics.RIGHT);
					}
					y -= statusFont.getHeight() * 2;
					// The shift binds looser than the addition, so x is (10 + width) >> 1, for
					// example 93 when the width is 176.
					g.drawString(statusText, 10 + Screen.screenWidth >> 1, y, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					// The start x is worked out from the text before the dots are added, so the
					// text does not move as 0 to 3 dots cycle. Setting repaintNeeded keeps the
					// animation running.
					statusText = Lang.getString(Lang.savingResourcesMsg);
					int offset = statusFont.stringWidth(statusText) / 2;
					for (int i = 0; i < dotCount; ++i)
						statusText += '.';
					g.drawString(statusText, (Screen.screenWidth >> 1) - offset, y, Graphics.BOTTOM | Graphics.LEFT);
					++dotCount;
					if (dotCount > 3)
						dotCount = 0;
					Screen.repaintNeeded = true;
				}
			}
			if (splashImage != null)
				g.drawImage(splashImage, Screen.screenWidth / 2, logoY, Graphics.TOP | Graphics.HCENTER);
			
		} catch(Exception e) {
		}
	}
	
	/**
	 * Puts the download screen back to its start: status text, no splash image.
	 */
	public static void resetDefaults() {
		statusText = Lang.getString(Lang.loadingResourcesMsg);
		splashImage = null;
		logoY = 0;
	}

	public static void preload() {
		MobileUtils.sleepQuietly(500L);
		// Loops until the cache is not saving and holds the fifth-from-last entry; the inner loop
		// sleeps while a save is in progress.
		while (Belrivex.theme.getState() == ImageCache2.savingState || !Belrivex.theme.containsEntry(resourceNames[resourceNames.length - 5].hashCode())) {
			while (Belrivex.theme.getState() == ImageCache2.savingState)
				MobileUtils.sleepQuietly(100L);
			Screen.repaintNeeded = true;
		}
		if (splashImage == null) {
			byte[] imageData = Belrivex.theme.getBytes(resourceNames[1].hashCode(), false);
			if (imageData != null) {
				splashImage = Image.createImage(imageData, 0, imageData.length);
				// Wider than 176 px puts the image at 13% of the height (240x320 gives 41). Wider
				// than 128 px puts it at 8% of the height. Otherwise it sits at 8 px.
				if (Screen.screenWidth > 176)
					logoY = Screen.screenHeight * 13 / 100;
				else 
					if (Screen.screenWidth > 128)
						logoY = (Screen.screenHeight << 3) / 100;
					else
						logoY = 8;
				}
		}
		Screen.repaintNeeded = true;
		MobileUtils.sleepQuietly(100L);
		try {
			// Failures while loading images are ignored, so the flow still reaches the options
			// form.
			MainCanvas.loadImages();
		} catch (Exception ignored) { }
		// Repaints while waiting let the saving dots advance.
		while (Belrivex.theme.getState() == ImageCache2.savingState) {
			MobileUtils.sleepQuietly(100L);
			Screen.repaintNeeded = true;
		}
		PacketReader.showOptionsForm();
	}

	protected void setScroll(int index) { }

	public int getScreenId() {
		return 11;
	}

	protected MenuItem createPanel() {
		return null;
	}
}
