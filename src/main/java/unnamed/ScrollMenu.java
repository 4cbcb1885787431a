package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Page component type 21: a page of its own that becomes the canvas overlay. While
 * MainCanvas.overlayActive is set it gets every event and is drawn over the page area; keys move
 * in it, FIRE acts and closes it, and the right soft key closes it.
 */
public final class ScrollMenu extends Message {
	private final Page page = new Page(null);

	public ScrollMenu(ListStorage owner) {
		super(owner);
	}

	public void load(DataInputStream in) {
		page.parse(in);
	}

	// prepare keeps a selection it has and takes the first focusable item otherwise.
	public void relayout() {
		page.prepare();
	}

	public void update() {
		page.prepare();
		Screen.repaintNeeded = true;
	}

	public boolean handleEvent(Stamp event) {
		// The right soft key is taken before the page sees it, so the page never gets it.
		if (event.type == 3 && event.secondValue == Config.keyRightSoft) {
			MainCanvas.overlayActive = false;
			Screen.repaintNeeded = true;
			return true;
		}
		Screen.repaintNeeded = true;
		boolean handled = page.handleEvent(event);
		// FIRE closes the overlay only when the page acted on it.
		if (handled && event.type == 3 && event.thirdValue == Canvas.FIRE) {
			MainCanvas.overlayActive = false;
		}
		return handled;
	}

	/** Drawn as PageStack draws a page: its background over the page area, then the page. */
	public void paint(Graphics g) {
		int top = MainCanvas.pageStack.getContentOffset();
		g.setColor(page.backgroundColor);
		g.fillRect(0, top, Screen.screenWidth, Screen.getBottom() - top);
		// Page content scrolls under the top offset: top 20 and scrollY 50 translate by -30. The
		// reverse translate restores the origin for later drawing.
		int offsetY = top - page.scrollY;
		g.translate(0, offsetY);
		page.paint(g);
		g.translate(0, -offsetY);
	}

	/**
	 * Selected drawing skips the background and the scroll translation.
	 */
	public void paintSelection(Graphics g) {
		page.paint(g);
	}

	/**
	 * Only the position is kept; the size is always the full screen.
	 */
	public void layout(int x, int y, Vector row, int width) {
		this.x = x;
		this.y = y;
	}

	public int getWidth() {
		return Screen.screenWidth;
	}

	public int getContentHeight() {
		return Screen.screenHeight;
	}

	public boolean isFocusable() {
		return false;
	}
}
