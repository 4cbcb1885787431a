package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Page component type 21: a page of its own that becomes the canvas overlay. While
 * MainCanvas.overlayActive is set it gets every event and is drawn over the screen; the right
 * soft key closes it.
 */
public final class ScrollMenu extends Message {
	private final Page page = new Page(null);

	public ScrollMenu(ListStorage owner) {
		super(owner);
	}

	public void load(DataInputStream in) {
		page.parse(in);
	}

	public void relayout() {
		page.relayout();
	}

	public void update() {
		page.relayout();
		Screen.repaintNeeded = true;
	}

	public boolean handleEvent(Stamp event) {
		if (event.firstValue == 3 && event.secondValue == Config.keyRightSoft) {
			MainCanvas.overlayActive = false;
			Screen.repaintNeeded = true;
			return true;
		}
		Screen.repaintNeeded = true;
		return page.handleEvent(event);
	}

	public void paint(Graphics g) {
		page.paint(g);
	}

	public void paintSelection(Graphics g) {
		page.paint(g);
	}

	public void layout(int x, int y, Vector row, int width) {
		this.x = x;
		this.y = y;
	}

	public int getSize() {
		return Screen.screenWidth;
	}

	public int getContentHeight() {
		return Screen.screenHeight;
	}

	public boolean hasValue() {
		return false;
	}
}
