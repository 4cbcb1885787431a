package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Screen id 5, shown while saved settings are applied (fonts, images, pages laid out again).
 */
public final class OptionsScreen extends Screen {

	public void paint(Graphics g) {
		MainCanvas.drawBackground(g);
		g.setColor(ColorSchemes.getColor(51));
		// The baseline sits at half the height, so the single line of text is centred on the
		// screen.
		g.drawString(Lang.getString(Lang.savingResourcesMsg), screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
	}

	public int getScreenId() {
		return 5;
	}

	/**
	 * No panel and nothing to scroll; this screen only shows one message while settings are
	 * applied.
	 */
	protected MenuItem createPanel() {
		return null;
	}

	protected void setScroll(int scroll) {
	}
}
