package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * Startup screen (screen id 0): the theme's splash image, the account name after a login and a
 * progress bar. Progress 0 means finished, 1 to 100 loading, 120 logging in.
 */
public final class SplashScreen extends Screen {
	/**
	 * Static, so progress set before the screen exists still shows when it paints.
	 */
	private static int progress = 0;
	private final String accountName;
	private Image splashImage;

	public SplashScreen(String accountName) {
		this.accountName = accountName;
		splashImage = Belrivex.theme.loadImage("splash.png");
	}

	public static void setProgress(int value) {
		progress = value;
		repaintNeeded = true;
	}

	public static int getProgress() {
		return progress;
	}

	public void paint(Graphics g) {
		g.setColor(ColorSchemes.getColor(50));
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (splashImage != null) {
			g.drawImage(splashImage, screenWidth / 2, screenHeight * 13 / 100, Graphics.TOP | Graphics.HCENTER);
		}
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(MainMenu2.accentColor);
		// The bar row sits at 85% of the height: 320 - 48 = 272.
		int y = screenHeight - (screenHeight * 15 / 100);
		if (accountName != null) {
			g.drawString(accountName, screenWidth >> 1, y - font.getHeight() * 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Values over 100, such as 120 while logging in, show a full bar; 0 shows no bar.
		int percent = progress > 100 ? 100 : progress;
		if (percent > 0) {
			int offset = screenWidth / 8;
			// The bar spans the middle six eighths of the width. Width 240 gives offset 30 and
			// full length 180, and 50% fills 90.
			int w = offset * 6 * percent / 100;
			MainCanvas.fillGradient(g, offset, y, w, 4, 0, w, ColorSchemes.getColor(50), MainMenu2.accentColor);
			g.setColor(MainMenu2.accentColor);
			g.drawRect(offset, y, offset * 6, 4);
		}
	}

	public int getScreenId() {
		return 0;
	}

	protected MenuItem createPanel() {
		return null;
	}

	protected void setScroll(int scroll) {
	}
}
