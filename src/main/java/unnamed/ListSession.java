/*
 * Shows a Page as a vertically scrolled screen. The constructor prepares the page if needed; paint
 * fills the background, draws the page shifted by its scrollY inside a clip, then draws the scroll
 * bar and header. Events go to the page's root menu while it is expanded, otherwise to the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class ListSession extends Connection {
	private Page page;

	public ListSession(Page page) {
		this.page = page;

		if (!this.page.prepared) {
			this.page.prepare();
		}
	}

	public final MenuItem createMenu() {
		return this.page != null ? this.page.root : null;
	}

	public final Page getPage() {
		return this.page;
	}

	public final void paint(Graphics g) {
		g.setColor(page.backgroundColor);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		MobileUtils.pushClip(g);
		// Outside full-screen, top is the top bar height plus the bottom bar height; in
		// full-screen mode, only the bottom bar height.
		int top = (Screen.isFullScreen() ? 0 : MainCanvas.topBarHeight()) + MainCanvas.bottomBarHeight();
		int h = Screen.screenHeight;
		// Moves the origin so that page coordinates start at top, shifted up by the scroll amount.
		int y = -page.scrollY + top;
		g.setClip(0, top, Screen.screenWidth, h);
		g.translate(0, y);
		page.paint(g);
		g.translate(0, -y);
		MobileUtils.popClip(g);
		MainCanvas.getCurrentScreen().paintScrollBar(g);
		this.paintHeader(g);
	}

	public final boolean handleEvent(Stamp stamp) {
		// An open root menu takes every event ahead of the page.
		if (page != null && page.root != null && page.root.expanded) {
			return page.root.handleEvent(stamp);
		} else {
			return page.handleEvent(stamp);
		}
	}

	public final boolean moveDown() {
		// Only the page's scroll changes; false is returned whatever happens.
		page.scrollIntoViewDown();
		return false;
	}

	public final boolean moveUp() {
		page.scrollIntoViewUp();
		return false;
	}
}
