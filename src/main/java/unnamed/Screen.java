/*
 * Base screen between the canvas and a screen's content. handleEvent sends key events to the
 * expanded menu panel if there is one, otherwise through handleCommand to soft-key, digit and
 * direction hooks that subclasses override. Geometry is shared statically: getBottom subtracts the
 * bottom bar from screenHeight, computeViewHeight gives the top bar height, and setFullScreen
 * recomputes scrollHeight and viewHeight from them. Painting helpers draw the HUD, the panel and a
 * scroll bar whose thumb scales content height to scrollHeight. Setting repaintNeeded is how
 * changes ask for a redraw.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Base for full screens. The busy text, busy progress, busy flag and fullScreen are static, so all
 * screens share them.
 */
public abstract class Screen implements Filter {

	public static MenuItem listMenuEntry;

	/**
	 * Volatile, so a write from one thread is seen by a thread that reads it.
	 */
	public static volatile boolean repaintNeeded = true;
	public static volatile boolean fullScreen = false;
	protected MenuItem activePanel, defaultPanel;
	protected volatile int viewHeight = 0;
	/**
	 * Taken from screenHeight at construction; if that is still 0 it stays 0 until setFullScreen
	 * or computeScrollHeight runs.
	 */
	protected volatile int scrollHeight = screenHeight;
	private static String busyText = "";
	/**
	 * -1 means no progress is shown.
	 */
	private static int busyProgress = -1;
	public static boolean busy = false;
	public Screen parentScreen = null;
	protected int focusIndex = -1;
	public int scrollPos;
	public MenuItem popupMenu = null;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// Set once the canvas has reported its size.
	public static volatile int loadState = 0;
	public static boolean animated = true;
	
	public static void refresh() {
		repaintNeeded = true;
	}

	public static void reset() {
		busyText = "";
		busyProgress = -1;
		busy = false;
		repaintNeeded = true;
	}
	
	public boolean tick(long elapsed) {
		return false;
	}

	public int getViewHeight() {
		return viewHeight;
	}
	
	public static boolean isFullScreen() {
		return fullScreen;
	}
	
	protected final void setFullScreen(boolean fullScreen) {
		// The static flag must be set first, since both computations read it.
		Screen.fullScreen = fullScreen;
		scrollHeight = computeScrollHeight();
		viewHeight = computeViewHeight();
	}
	
	public int computeViewHeight() {
		return fullScreen ? 0 : MainCanvas.topBarHeight();
	}
	
	public static int getBottom() {
		// E.g. screen height 320 with a 20-pixel bottom bar image gives 300; with no image and a
		// 16-pixel font, 304.
		return fullScreen ? screenHeight : screenHeight - (MainCanvas.bottomBarImage != null ? MainCanvas.bottomBarImage.getHeight() : MainCanvas.currentFontHeight());
	}

	public int computeScrollHeight() {
		// Also stores the result; e.g. a bottom of 300 and a 20-pixel top bar give 280.
		scrollHeight = fullScreen ? screenHeight : getBottom() - computeViewHeight();
		return scrollHeight;
	}
	
	public final boolean contains(int x, int y) {
		// y is checked only against the content height, and x only for being positive, with no
		// right edge.
		if (fullScreen) {
			return x > 0 && y < screenHeight;
		}
		int bottom = getBottom();
		int top = computeViewHeight();
		return x > 0 && y < bottom - top;
	}

	protected String getTitle() {
		return Config.versionName;
	}
	
	/**
	 * Key events 3, 4 and 5 always report handled. They go to the panel while it is expanded,
	 * otherwise to handleCommand. Presses and repeats (1, 6) move an expanded panel.
	 */
	public boolean handleEvent(Stamp event) {
		// Event types other than those listed return false.
		boolean ret = false;
		switch (event.type) {
			case 1:
			case 6:
				return hasPanel() && activePanel.handleEvent(event);
			case 3:
			case 4:
			case 5:
				if (hasPanel()) {
					activePanel.handleEvent(event);
				} else if (event.type == 3 && event.thirdValue == Canvas.FIRE) {
					onFire();
				} else {
					handleCommand(event.secondValue, event.thirdValue);
				}
				ret = true;
				break;
		}
		return ret;
	}
	
	public final boolean hasPanel() {
		return activePanel != null && activePanel.expanded;
	}
	
	public final void clearPanel() {
			if (activePanel != null) {
				activePanel.expanded = false;
			}
		
	}
	
	/**
	 * Soft keys are checked first. The digit keys follow, with 0 toggling full screen. Any
	 * other key falls through to its game action. Every path requests a repaint.
	 */
	protected final void handleCommand(int key, int state) {
		// Soft keys are compared before the digit switch, so they take precedence over any equal
		// digit code.
		if (key == Config.keyLeftSoft) {
			onSelect();
		} else if (key == Config.keyRightSoft) {
			onBack();
		} else {
			switch (key) {
				case Canvas.KEY_NUM0:
					setFullScreen(!fullScreen);
					break;
				case Canvas.KEY_NUM1:
					onKey1();
					break;
				case Canvas.KEY_NUM2:
					onKey2();
					break;
				case Canvas.KEY_NUM3:
					onKey3();
					break;
				case Canvas.KEY_NUM4:
					onKey4();
					break;
				case Canvas.KEY_NUM5:
					onKey5();
					break;
				case Canvas.KEY_NUM6:
					onKey6();
					break;
				case Canvas.KEY_NUM7:
					onKey7();
					break;
				case Canvas.KEY_NUM8:
					onKey8();
					break;
				case Canvas.KEY_NUM9:
					onKey9();
					break;
				default:
					// Here state is the game action; actions other than the four directions are
					// ignored.
					switch (state) {
						case Canvas.UP:
							onCommandUp();
							break;
						case Canvas.LEFT:
							onCommandLeft();
							break;
						case Canvas.RIGHT:
							onCommandRight();
							break;
						case Canvas.DOWN:
							onCommandDown();
							break;
					}
					break;
			}
		}
		repaintNeeded = true;
	}

	protected void onKey1() {}
	protected void onKey2() {}
	protected void onKey3() {}
	protected void onKey4() {}
	protected void onKey5() {}
	protected void onKey6() {}
	protected void onKey7() {}
	protected void onKey8() {}
	protected void onKey9() {}
	protected void onFire() {}
	
	protected void onCommandUp() {}
	protected void onCommandRight() {}
	protected void onCommandLeft() {}
	protected void onCommandDown() {}
	
	public void onSelect() {		
	}
	public void onBack() {
	}
	
	public abstract void paint(Graphics g);
	public abstract int getScreenId();
	protected abstract MenuItem createPanel();
	
	public void selectPanel() {
		// Without a default panel a new panel is created on each call.
		if (defaultPanel != null) {
			activePanel = defaultPanel;
		} else {
			activePanel = createPanel();
		}
	}
	
	public MenuItem getPanel() {
		return activePanel;
	}
	
	public final void paintScrollBar(Graphics g) {
		// Returns early without the separator image, whose width is also the bar width.
		if (MainCanvas.separatorImage == null) {
			return;
		}
		int thumbHeight = getThumbSize();
		// The thumb is at least 15 pixels and is drawn as two halves, shading from color 8 to 9
		// and back; e.g. 15 gives halves of 7, so 14 pixels are filled.
		if (thumbHeight < 15) {
			thumbHeight = 15;
		}
		int thumbY = getThumbOffset();
		int x = getScrollBarX();
		g.setColor(ColorSchemes.getColor(54));
		g.fillRect(x, 0, screenWidth - x, screenHeight);
		int width = MainCanvas.separatorImage.getWidth();
		int top = thumbHeight >> 1;
		MainCanvas.fillGradient(g, x, thumbY, width, top, 1, top, ColorSchemes.getColor(8), ColorSchemes.getColor(9));
		MainCanvas.fillGradient(g, x, thumbY + top, width, top, 1, top, ColorSchemes.getColor(9), ColorSchemes.getColor(8) );
	}
	
	protected int getThumbOffset() {
		// Offset = scroll position * thumb size / scroll height; e.g. content 1000, scroll height
		// 250, thumb 62, position 400 gives 99.
		return getContentHeight() <= 0 ? 0 : getScrollPosition() * getThumbSize() / computeScrollHeight();
	}
	
	protected final int getThumbSize() {
		// Scales the track by the visible fraction, e.g. 250 * 250 / 1000 = 62; content that fits
		// fills the whole track.
		return getContentHeight() > scrollHeight ? scrollHeight * scrollHeight / getContentHeight() : scrollHeight;
	}
	
	protected final void paintMenu(Graphics g) {
		// In full screen with no panel nothing is drawn; otherwise the HUD gets the busy state.
		if (!fullScreen || hasPanel()) {
			if (hasPanel()) {
				MainCanvas.drawBackground(g);
				activePanel.paint(g);
			}
			MainCanvas.drawHud(g, getLeftText(), getRightText(), fullScreen, busyProgress, busyText, busy);
		}
	}

	
	public String getLeftText() {
		// The left soft label reads Select while a panel is open, else Menu; the right one reads
		// Done while a panel is open or busy, else Back.
		return !hasPanel() ? Lang.getString(Lang.menuLabel) : Lang.getString(Lang.selectLabel);
	}
	

	public String getRightText() {
		String text = Lang.getString(Lang.backLabel);
		if (hasPanel() || busy) {
			text = Lang.getString(Lang.doneLabel);
		}
		return text;
	}
	
	/**
	 * The busy text changes only while busy.
	 */
	public static void setBusyText(String text) {
		if (busy) {
			busyText = text;
			repaintNeeded = true;
		}
	}
	
	/**
	 * Outside the busy state the progress is forced to -1, with no repaint requested.
	 */
	public static void setBusyProgress(int value) {
		if (busy) {
			busyProgress = value;
			repaintNeeded = true;
		} else {
			busyProgress = -1;
		}
	}
	
	protected final void scrollTo(int y) {
		// Maps a bar position to a content offset, e.g. content 1000, scroll height 250, y 50
		// gives 200.
		setScroll(getContentHeight() * y / scrollHeight);
	}
	
	protected abstract void setScroll(int scroll);
	
	public int getContentHeight() {
		return scrollHeight;
	}
	public int getScrollPosition() {
		return 0;
	}
	
	public void onShow() {		
	}
	public void onHide() {		
	}
	
	protected static int getScrollBarX() {
		return screenWidth - MainCanvas.separatorImage.getWidth();
	}
	public void onRefresh(Page page) {
	}
	
}
