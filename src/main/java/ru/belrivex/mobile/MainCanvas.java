/*
 * Runs the app's full-screen canvas and its main loop. A thread started in the constructor drains
 * a queue of timestamped input events. It routes each event to the overlay, the top dialog, the
 * top popup or the current screen. Once a second it updates the clock and animation counters, then
 * repaints and ticks timers about every 40 ms. The platform's key and pointer callbacks only add
 * Stamp events to that queue, except dragging, so screens get most input on the loop thread.
 * Shared static state holds the current screen, the screens pushed over the page stack, dialogs,
 * popups, fonts and themed images. loadFonts must run before any text is measured, and paint draws
 * only while Screen.repaintNeeded is set.
 */
package ru.belrivex.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import unnamed.Bootstrap;
import unnamed.ColorSchemes;
import unnamed.Config;
import unnamed.Dialogs;
import unnamed.HotBar;
import unnamed.Initializer;
import unnamed.KeyListener;
import unnamed.Lang;
import unnamed.Logger;
import unnamed.MainMenu2;
import unnamed.MediaItem;
import unnamed.MobileUtils;
import unnamed.OptionsScreen;
import unnamed.PacketReader;
import unnamed.PacketSender;
import unnamed.PageStack;
import unnamed.Popup;
import unnamed.ListScreen;
import unnamed.ScrollMenu;
import unnamed.ServiceCard;
import unnamed.SmileTable;
import unnamed.SplashScreen;
import unnamed.Screen;
import unnamed.Stamp;

public final class MainCanvas extends Canvas implements Runnable, PlayerListener
{
	/**
	 * Screen drawn and given events; null until first set, and while null paint only records the
	 * canvas size. getCurrentScreen falls back to pageStack.
	 */
	private static Screen currentScreen;
	public final Calendar calendar = Calendar.getInstance();
	/**
	 * Stack of MediaItem dialogs: only the last one is painted and answered, so a new dialog
	 * covers older ones until it is closed.
	 */
	public static final Vector dialogs = new Vector();
	/**
	 * Only the last popup is painted or given commands; expired ones are dropped by paint.
	 */
	private static Vector popups = new Vector();
	/**
	 * Screens shown over pageStack by pushScreen; emptied whenever pageStack becomes current
	 * again.
	 */
	private static Vector screenStack = new Vector();
	/**
	 * Filled by the platform's input callbacks and drained by run; Vector's own methods are
	 * synchronized.
	 */
	private static Vector eventQueue = new Vector();
	private boolean started = false;
	/**
	 * While set, every queued event goes to overlay, and drawHud paints the overlay over the
	 * screen.
	 */
	public static boolean overlayActive = false;
	/**
	 * Condition of the run loop; cleared by stopMainLoop or by a shutdown request handled at the
	 * end of a frame.
	 */
	private static boolean running = true;
	public static boolean shutdownRequested = false;
	/**
	 * Hours and minutes text rebuilt once a second by run; drawHud shows it centered when no
	 * progress bar is shown.
	 */
	private static String clockText = "";
	/**
	 * Title scroll counter. run raises it once a second while it is 2 or less, and every frame
	 * after that, so a long title starts moving about three seconds after the screen appears.
	 */
	private static int animFrame = 0;
	/**
	 * Position and signed step of the block that bounces along the bottom bar when progress is
	 * unknown.
	 */
	private static int scrollOffset = 0, scrollStep = 2;
	private int lastScreenId = 0;
	private long lastClockUpdate = 0L;
	private int timerA = 0;
	private int timerB = 0;
	private volatile int shownState = 0;
	private volatile int pendingState = 0;
	private volatile int resumeCount = 0;
	/**
	 * Dialog last painted or answered, or null when paint found no dialog; the pointer methods use
	 * it to decide where a tap goes.
	 */
	private MediaItem activeDialog = null;
	private static int blinkFrame = 0;
	public static int rightEdgeX = 0;
	/**
	 * Start index of a font row in fonts: getFontBySize reads fontSize + 1 for bold, so 0, 3 and 6
	 * select small, medium and large.
	 */
	private static short fontSize;
	private static Font[] fonts;
	/**
	 * KeyListener objects searched by dispatchToListener; the first one whose key matches gets the
	 * value.
	 */
	public static Vector keyListeners;
	public static ScrollMenu overlay;
	public static int selectedScheme = 0;
	public static int spaceWidth;
	public static int lightControl;
	public static Image separatorImage;
	public static Image scrollUp;
	public static Image scrollDown;
	public static Image upBar;
	public static Image bottomBarImage;
	private static Image topBarBackground;
	public static Image cornerRU, cornerRD, cornerLU, cornerLD, urlIcon;
	private static Image logoOff, logoOn;
	public static Image triangle1, triangle2, combo1, combo2, headerImage;
	public static Image txtButton, guestOn, txtButtonSmall, guestOn2, arrUp, arrDown, tabAngle;
	public static Image rightTabArrow, leftTabArrow;
	public static Image ab0;
	public static MainCanvas instance = null;
	public static long lastInputTime = System.currentTimeMillis();
	private static int lastKeyCode = 0;
	private static long lastKeyTime = System.currentTimeMillis();
	private static int lastReleasedKey = 0;
	private static RecordStore recordStore = null;
	/**
	 * Sound clips by index; loadSoundData fills only slot 0.
	 */
	private static byte[][] soundData;
	private static String soundExtension = "";
	/**
	 * The single player that playSound may have running; playerUpdate clears it when it stops,
	 * ends or closes.
	 */
	private static Player soundPlayer;
	private static boolean soundLoaded = false;
	public static final PageStack pageStack;
	private static Vector updatables;
	/**
	 * Milliseconds counted down by run from each frame's elapsed time and clamped at 0;
	 * setBlockTimer restarts it at 4000.
	 */
	public static long blockTimer = 0L;
	/**
	 * Game actions that must arrive as consecutive key presses to cycle the color scheme; see run.
	 */
	private int[] cheatCode = {DOWN, DOWN, LEFT, RIGHT, UP, UP};
	private int cheatIndex = 0;

	/**
	 * Sets static defaults; pageStack is final, so it is created here once and shared by every
	 * screen switch.
	 */
	static
	{
		Lang.getString(Lang.pageMain);
		Lang.getString(Lang.pageOptions);
		Lang.getString(Lang.pageMessages);

		fontSize = 0;
		keyListeners = new Vector();
		spaceWidth = 0;
		lightControl = 0;
		upBar = null;
		bottomBarImage = null;
		topBarBackground = null;
		cornerRU = null;
		cornerRD = null;
		cornerLU = null;
		cornerLD = null;
		urlIcon = null;
		logoOff = null;
		logoOn = null;
		recordStore = null;

		String[] optionKeys = new String[]{"M:YAPP-UIN", "M:YAPP-PWD", "S:FONT-SIZE", "S:SOFT-LEFT", "S:SOFT-RIGHT", "S:LIGHT-CONTROL", "B:WEBPAGE", "S:SCHEME", "B:BOOK", "S:SOUND", "S:VIBRO", "M:MESSENGER1-UIN", "M:MESSENGER1-PWD", "M:MESSENGER2-UIN", "M:MESSENGER2-PWD", "B:POSITION", "S:MESSENGER-HIDEOFFLINE", "S:MESSENGER0-NOGROUPS", "S:MESSENGER1-NOGROUPS", "S:MESSENGER2-NOGROUPS", "S:PIM", "S:CAP-FORMAT", "S:MESSENGER-SHOWUINS", "B:SCR-SPEED"};
		byte[] optionIds = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
		soundExtension = "";
		soundLoaded = false;
		pageStack = new PageStack();
		blockTimer = 0L;
	}

	/**
	 * Each screen in updatables gets tick(elapsed) once per frame in run. Duplicates are ignored,
	 * so a screen never ticks twice in one frame. updatables stays null until the constructor
	 * runs.
	 */
	public static void addUpdatable(Screen screen)
	{
		if (!updatables.contains(screen))
		{
			updatables.addElement(screen);
		}

	}

	public static void removeUpdatable(Screen screen)
	{
		updatables.removeElement(screen);
	}

	/**
	 * The dialog is shown from the next repaint on, above any dialog already present; type is
	 * handed to MediaItem unchanged.
	 */
	public static void addDialog(String title, String text, byte type)
	{
		MediaItem dialogItem = new MediaItem(title, text, type);
		dialogs.addElement(dialogItem);
	}

	public static void addDialog(String title, String text)
	{
		addDialog(title, text, (byte)1);
	}

	public static void addPopup(Popup popup)
	{
		popups.addElement(popup);
	}

	public static void addPopupText(String text)
	{
		Popup popup = new Popup(text);
		addPopup(popup);
	}

	/**
	 * Removes the top pushed screen and stops its ticks. It shows the screen below it, or
	 * pageStack once none are left. With an empty stack nothing changes.
	 */
	public static void popScreen()
	{
		if (screenStack.size() > 0)
		{
			Screen topScreen = (Screen)screenStack.lastElement();
			if (updatables.contains(topScreen))
			{
				removeUpdatable(topScreen);
			}

			screenStack.removeElementAt(screenStack.size() - 1);
			if (screenStack.size() > 0)
			{
				Screen previousScreen;
				setCurrentScreen(previousScreen = (Screen)screenStack.lastElement());
			}
			else
			{
				setCurrentScreen(pageStack);
			}
		}

	}

	/**
	 * Tiles topBarBackground over the whole screen; paint and drawHud draw it before a dialog or
	 * the overlay. Draws nothing when the image did not load.
	 */
	public static void drawBackground(Graphics g)
	{
		if (topBarBackground != null)
		{
			for (int y = 0; y < Screen.screenHeight; y += topBarBackground.getHeight())
			{
				for (int x = 0; x < Screen.screenWidth; x += topBarBackground.getWidth())
				{
					g.drawImage(topBarBackground, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

	}

	/**
	 * Tiles the image inside the given rectangle. The clip is saved and restored through
	 * MobileUtils, so the caller's clip survives. For example, a 10-pixel-wide image in a 25-pixel
	 * width is drawn at dx 0, 10 and 20, and the clip cuts the last copy to 5 pixels.
	 */
	public static void tileImage(Graphics g, Image image, int x, int y, int width, int height)
	{
		if (image != null)
		{
			MobileUtils.pushClip(g);
			g.setClip(x, y, width, height);

			for (int dy = 0; dy < height; dy += image.getHeight())
			{
				for (int dx = 0; dx < width; dx += image.getWidth())
				{
					g.drawImage(image, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
				}
			}

			MobileUtils.popClip(g);
		}

	}

	/**
	 * Draws only while Screen.repaintNeeded is set. The flag is cleared before drawing, so a
	 * request made during drawing, as drawScrollingText makes, causes the next frame to draw
	 * again.
	 */
	protected final void paint(Graphics g)
	{
		if (currentScreen == null)
		{
			Screen.screenWidth = this.getWidth();
			Screen.screenHeight = this.getHeight();
			Screen.loadState = 1;
			// No screen yet: the canvas size is stored for the layout code and the load state is
			// set, but nothing is drawn.
			g.setColor(ColorSchemes.getColor(50));
		}
		else
		{
			int screenId;
			// A change of screen restarts the title scroll animation.
			if ((screenId = currentScreen.getScreenId()) != this.lastScreenId)
			{
				this.lastScreenId = screenId;
				animFrame = 0;
			}

			if (Screen.repaintNeeded)
			{
				Screen.repaintNeeded = false;
				currentScreen.paint(g);
				if (dialogs.size() > 0)
				{
					// The background is drawn between the screen and the top dialog.
					drawBackground(g);
					this.activeDialog = (MediaItem)dialogs.lastElement();
					this.activeDialog.paintItem(g);
				}
				else
				{
					this.activeDialog = null;
				}

				if (popups.size() > 0)
				{
					Popup popup;
					// An unexpired top popup is painted and ends the frame. An expired one is
					// removed without painting, so the popup below it waits for a later repaint.
					if (!(popup = (Popup)popups.lastElement()).isExpired())
					{
						popup.paint(g);
						return;
					}

					popups.removeElementAt(popups.size() - 1);
				}

			}
		}
	}

	/**
	 * Fills the top bar and draws a line under it. The logo shows whether PacketSender is
	 * connected. The title scrolls in the width left of the logo. On a 240x320 screen the right
	 * margin is (240 + 320) / 20 = 28 plus the logo width.
	 */
	public static void drawTopBar(Graphics g, String title)
	{
		g.setColor(ColorSchemes.getColor(50));
		if (upBar != null)
		{
			g.fillRect(0, 0, Screen.screenWidth, upBar.getHeight());
			// The bar image is aligned to the right edge.
			g.drawImage(upBar, Screen.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			g.setColor(ColorSchemes.getColor(0));
			g.fillRect(0, 0, Screen.screenWidth, topBarHeight());
		}

		g.setColor(ColorSchemes.getColor(98));
		int lineY = topBarHeight();
		g.drawLine(0, lineY, Screen.screenWidth, lineY);
		int rightMargin = (Screen.screenWidth + Screen.screenHeight) / 20;
		if (logoOn != null)
		{
			// Subtraction binds tighter than the shift, so this is (bar height - logo height) / 2:
			// a 20-pixel bar and a 14-pixel logo give 3.
			int logoY = topBarHeight() - logoOn.getHeight() >> 1;
			rightMargin += logoOn.getWidth();
			if (PacketSender.connected)
			{
				g.drawImage(logoOn, Screen.screenWidth - rightMargin, logoY, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(logoOff, Screen.screenWidth - rightMargin, logoY, Graphics.TOP | Graphics.LEFT);
			}
		}

		int titleWidth = Screen.screenWidth - rightMargin;
		int titleColor = upBar != null ? ColorSchemes.getColor(5) : ColorSchemes.getColor(50);
		if (title != null)
		{
			// The returned counter is stored back into animFrame, so a reset at the end of a
			// scroll cycle persists.
			animFrame = drawScrollingText(g, 4, (topBarHeight() - 1 - currentFontHeight()) / 2, titleWidth, title, true, titleColor, animFrame, 2);
		}

	}

	/**
	 * Draws the bottom bar. Its center shows a progress bar with optional text, or else the clock.
	 * An upload strip can sit just above the bar, then the overlay, then the soft-key labels. The
	 * left label is hidden while progress is shown.
	 */
	public static void drawHud(Graphics g, String leftLabel, String rightLabel, boolean hideCenter, int progress, String centerText, boolean showProgress)
	{
		int barHeight = bottomBarHeight();
		if (bottomBarImage != null)
		{
			g.drawImage(bottomBarImage, 0, Screen.screenHeight - bottomBarHeight(), Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setColor(ColorSchemes.getColor(5));
			g.fillRect(0, Screen.screenHeight - bottomBarHeight(), Screen.screenWidth, bottomBarHeight());
		}

		boolean showCenter = !hideCenter;
		String centerLabel = "";
		if (centerText != null)
		{
			centerLabel = centerText;
		}

		if (showCenter)
		{
			if (showProgress)
			{
				// progress is a percentage: 50 on a 240-pixel screen fills 120 pixels.
				int progressWidth = Screen.screenWidth * progress / 100;
				if (PacketReader.getMessageType() != 400)
				{
					g.setColor(ColorSchemes.getColor(18));
				}
				else
				{
					g.setColor(ColorSchemes.getColor(99));
				}

				// A negative progress means the amount is unknown, and the bouncing block is drawn
				// instead; a known value also resets the block for the next unknown phase.
				if (progress >= 0)
				{
					scrollOffset = 0;
					scrollStep = 4;
					g.fillRect(0, Screen.screenHeight - barHeight, progressWidth, barHeight);
				}
				else
				{
					// unknown progress: a block bouncing between the bar edges
					g.fillRect(scrollOffset, Screen.screenHeight - barHeight, Screen.screenWidth >> 2, barHeight);
					// The step flips before the block's right edge passes screenWidth - 2. With
					// width 240 the block is 60 wide: at offset 176 with step 4, 176 + 4 + 60 =
					// 240 > 238, so the block turns and moves to 172.
					if (scrollStep > 0 && scrollOffset + scrollStep + (Screen.screenWidth >> 2) > Screen.screenWidth - 2)
					{
						scrollStep = -scrollStep;
					}

					if (scrollStep < 0 && scrollOffset + scrollStep <= 0)
					{
						scrollStep = -scrollStep;
					}

					scrollOffset += scrollStep;
				}
			}
			else
			{
				// Without a progress bar, any centerText is replaced by the clock.
				centerLabel = clockText;
			}

			if (centerLabel.length() > 0)
			{
				Font font = getFontBySize(false);
				// Measured with the same plain font drawPlainText uses, so the label is centered
				// exactly.
				int textWidth = measureTextRange(centerLabel, font, 0, -1);
				drawPlainText(g, (Screen.screenWidth - textWidth) / 2, clockTextY(), centerLabel, false, ColorSchemes.getColor(51));
			}
		}

		int percent = PacketSender.getSendProgress();
		// Shown only while animation is on and a large packet is being sent with some progress. It
		// sets repaintNeeded, so the strip keeps refreshing while the upload lasts.
		if (Screen.animated && PacketSender.uploadingLargePacket && percent > 0)
		{
			Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			int barY = Screen.screenHeight - bottomBarHeight() - 4;
			g.setFont(smallFont);
			g.setColor(ColorSchemes.getColor(50));
			g.fillRect(0, barY - smallFont.getHeight(), Screen.screenWidth, smallFont.getHeight() + 4);
			g.setColor(ColorSchemes.getColor(40));
			g.drawRect(0, barY - smallFont.getHeight(), Screen.screenWidth - 1, barY - 1);
			// The fill spans the screen less 4-pixel margins: 50% of 240 gives 50 * 232 / 100 =
			// 116 pixels.
			int fillWidth = percent * (Screen.screenWidth - 8) / 100;
			// steps equals fillWidth, so the color changes once per column across the filled part.
			fillGradient(g, 4, barY, fillWidth, 0, 0, fillWidth, 16711679, MainMenu2.accentColor);
			g.setColor(ColorSchemes.getColor(40));
			String percentText = "" + percent + "%";
			g.drawString(Lang.getString(Lang.progressLabel), 4, barY, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(percentText, Screen.screenWidth - 4, barY, Graphics.BOTTOM | Graphics.RIGHT);
			Screen.repaintNeeded = true;
		}

		if (overlayActive)
		{
			drawBackground(g);
			overlay.paint(g);
		}

		if (!showProgress && leftLabel != null)
		{
			drawPlainText(g, 3, clockTextY(), leftLabel, false, ColorSchemes.getColor(51));
		}

		if (rightLabel != null)
		{
			drawPlainText(g, rightAlignX(rightLabel), clockTextY(), rightLabel, false, ColorSchemes.getColor(51));
		}

	}

	/**
	 * Draws text in a box whose right edge is at x and bottom at y, plus two lines one pixel below
	 * and to the right of the box. It always uses the small plain font, whatever fontSize is.
	 */
	public static void drawTooltip(Graphics g, int x, int y, String text)
	{
		Font font = fonts[0];
		g.setFont(font);
		g.setColor(ColorSchemes.getColor(21));
		int textWidth;
		int textHeight;
		g.fillRect(x - (textWidth = font.stringWidth(text)) - 2, y - (textHeight = font.getHeight()), textWidth + 2, textHeight);
		g.setColor(ColorSchemes.getColor(16));
		g.drawRect(x - textWidth - 2, y - textHeight, textWidth + 2, textHeight);
		g.setColor(ColorSchemes.getColor(83));
		g.drawLine(x - textWidth, y + 1, x, y + 1);
		g.drawLine(x + 1, y - textHeight + 1, x + 1, y + 1);
		g.setColor(ColorSchemes.getColor(50));
		g.drawString(text, x - 1, y - textHeight, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * instance, overlay and updatables are all set before the loop thread starts, because run and
	 * the static helpers use them at once. Soft keys are detected only when either configured key
	 * code is still 0.
	 */
	public MainCanvas()
	{
		instance = this;
		this.setFullScreenMode(true);

		MobileUtils.sleepQuietly(10L);

		overlay = new ScrollMenu(null);
		updatables = new Vector();
		(new Thread(this)).start();
		if (Config.keyLeftSoft == 0 || Config.keyRightSoft == 0)
		{
			MobileUtils.detectSoftKeys();
		}
	}

	/**
	 * The press time and key are kept so keyReleased can tell a long press from a click; the press
	 * itself is queued as kind 1.
	 */
	protected final void keyPressed(int keyCode)
	{
		int gameAction = this.getGameAction(keyCode);
		long now = System.currentTimeMillis();
		eventQueue.addElement(new Stamp(1, keyCode, gameAction, now));
		lastInputTime = System.currentTimeMillis();
		// Cleared after the time is set: Bootstrap's idle check, which sets the flag again while
		// the time is old, then finds the new time.
		Bootstrap.idle = false;
		lastKeyCode = keyCode;
	}

	/**
	 * lastInputTime is left alone, so holding a key with auto-repeat still counts as a long press
	 * on release.
	 */
	protected final void keyRepeated(int keyCode)
	{
		Bootstrap.idle = false;
		int gameAction = this.getGameAction(keyCode);
		long now = System.currentTimeMillis();
		// Only repeats of UP, LEFT, RIGHT and DOWN are queued.
		if (gameAction == LEFT || gameAction == RIGHT || gameAction == UP || gameAction == DOWN)
		{
			eventQueue.addElement(new Stamp(6, keyCode, gameAction, now));
		}

	}

	/**
	 * The long-press test comes first, so a key held a second or more never also counts as a
	 * click. For example, a press at 0 ms and a release at 1200 ms queue kinds 2 and 5.
	 */
	protected final void keyReleased(int keyCode)
	{
		long now = System.currentTimeMillis();
		int gameAction = this.getGameAction(keyCode);
		eventQueue.addElement(new Stamp(2, keyCode, gameAction, now));
		// Event kinds queued here: 2 is a plain release, 5 a long press (a second or more since
		// the last press or pointer press), 4 a double click and 3 a single click. Kind 1 comes
		// from keyPressed, 6 from keyRepeated, and 7 to 9 from the pointer methods.
		// Only a key pressed here is long: the release of a key that closed a native screen (a
		// text box's OK, say) comes without its press.
		if (keyCode == lastKeyCode && now - lastInputTime >= 1000L)
		{
			eventQueue.addElement(new Stamp(5, keyCode, gameAction, now));
		}
		else if (keyCode == lastReleasedKey && now - lastKeyTime <= 400L)
		{
			// If the earlier click is still waiting at the head of the queue, the double click
			// overwrites it, so the screen sees only the double click and not a click followed by
			// a double click.
			// The run loop may have taken every queued event meanwhile.
			Stamp firstEvent = eventQueue.size() > 0 ? (Stamp)eventQueue.elementAt(0) : null;
			// For example, a click released at 1000 ms and the same key released again at 1300 ms
			// is within 400 ms, so kind 4 is queued.
			Stamp doubleClick = new Stamp(4, keyCode, gameAction, now);
			if (firstEvent != null && firstEvent.type == 3)
			{
				eventQueue.setElementAt(doubleClick, 0);
			}
			else
			{
				eventQueue.addElement(doubleClick);
			}

			// Cleared so a third quick release starts a new click instead of another double click.
			lastReleasedKey = 0;
		}
		else if (lastKeyCode == keyCode)
		{
			// Records the key and time the next release is compared with for a double click.
			eventQueue.addElement(new Stamp(3, keyCode, gameAction, now));
			lastReleasedKey = keyCode;
			lastKeyTime = now;
		}

	}
	/**
	 * When playback stops or reaches its end the player is closed and forgotten, so the next
	 * playSound builds a new one.
	 */
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (event != "stopped" && event != "endOfMedia")
		{
			if (event == "closed")
			{
				soundPlayer = null;
			}
		}
		else
		{
			player.close();
			soundPlayer = null;
		}
	}

	/**
	 * Reasserts full-screen mode each time the canvas becomes visible.
	 */
	protected final void showNotify()
	{
		this.shownState = 0;
		super.setFullScreenMode(true);
		super.showNotify();
		// Back from a native screen (a text box, say): the whole canvas is drawn again.
		Screen.repaintNeeded = true;
	}

	/**
	 * Needs a dialog on the stack and activeDialog set. A confirmed answer removes the top dialog.
	 * An unconfirmed one first passes the dialog's payload, if any, to PacketReader, ignoring
	 * errors, then removes it. An unconfirmed dialog without a payload stays open. paint sets
	 * activeDialog to null once no dialog is left.
	 */
	public final void closeDialog(boolean confirmed)
	{
		if (confirmed)
		{
			synchronized (dialogs)
			{
				dialogs.removeElementAt(dialogs.size() - 1);
				if (dialogs.size() > 0)
				{
					this.activeDialog = (MediaItem)dialogs.lastElement();
				}

				Screen.repaintNeeded = true;
			}
		}
		else if (this.activeDialog.payload != null)
		{
			try
			{
				PacketReader.handlePacket(this.activeDialog.payload);
			}
			catch (Exception ignored)
			{
			}

			dialogs.removeElementAt(dialogs.size() - 1);
			if (dialogs.size() > 0)
			{
				this.activeDialog = (MediaItem)dialogs.lastElement();
			}
		}

	}

	public static void stopMainLoop()
	{
		running = false;
	}

	/**
	 * Returns 0 when instance is not set or the platform rejects the key code, as MIDP
	 * getGameAction does for an invalid code.
	 */
	public static int getGameActionSafe(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = instance.getGameAction(keyCode);
		}
		catch (Exception ignored)
		{
		}

		return gameAction;
	}

	public static void setBlockTimer()
	{
		blockTimer = 4000L;
	}

	/**
	 * Only the first listener whose key matches is called; with no match nothing happens.
	 */
	public static void dispatchToListener(int key, int value)
	{
		for (int index = 0; index < keyListeners.size(); ++index)
		{
			KeyListener listener;
			if ((listener = (KeyListener)keyListeners.elementAt(index)).getKey() == key)
			{
				listener.handleKey(value);
				return;
			}
		}

	}

	/**
	 * Each frame drains the event queue and updates once-a-second state. It then repaints and
	 * sleeps to fill 40 ms. Last it ticks timers, animations and updatables with the time since
	 * the previous frame.
	 */
	public final void run()
	{
		long lastTick = System.currentTimeMillis();

		while (running)
		{
			long frameStart = System.currentTimeMillis();
			// While a held-back click sits at the head of the queue, this loop keeps checking
			// until it is old enough, and events behind it wait too.
			while (eventQueue.size() > 0)
			{
				synchronized (eventQueue)
				{
					Stamp firstEvent;
					// a click with left/right is held back for a while so that a double click can replace it
					if ((firstEvent = (Stamp)eventQueue.firstElement()).type != 3 || firstEvent.timeMillis + 225L < System.currentTimeMillis() || firstEvent.thirdValue != LEFT && firstEvent.thirdValue != RIGHT)
					{
						// For example, two LEFT releases 150 ms apart replace the first click with
						// a double click, while releases 300 ms apart deliver a click and then a
						// double click.
						eventQueue.removeElementAt(0);
						Stamp event = firstEvent;
						if (overlayActive)
						{
							overlay.handleEvent(event);
						}
						else if (dialogs.size() > 0 && event.type == 3)
						{
							// With a dialog open, only clicks are handled; other events reach
							// neither the dialog nor the screen.
							MediaItem activeItem = this.activeDialog = (MediaItem)dialogs.lastElement();
							int keyCode = event.secondValue;

							// The answer is confirmed when the dialog's kind is -1, when the key
							// code is -1, or when digit key N is pressed on a dialog of kind N.
							// For example, '3' confirms a kind 3 dialog, while '5' takes the
							// unconfirmed path that runs the payload.
							this.closeDialog(activeItem.kind == -1 || keyCode == -1 || keyCode == '0' && activeItem.kind == 0 || keyCode == '1' && activeItem.kind == 1 || keyCode == '2' && activeItem.kind == 2 || keyCode == '3' && activeItem.kind == 3 || keyCode == '4' && activeItem.kind == 4 || keyCode == '5' && activeItem.kind == 5 || keyCode == '6' && activeItem.kind == 6 || keyCode == '7' && activeItem.kind == 7 || keyCode == '8' && activeItem.kind == 8 || keyCode == '9' && activeItem.kind == 9);
						}
						else if (popups.size() <= 0)
						{
							switch (event.type)
							{
								// Key presses go to the screen first and then feed the
								// color-scheme key sequence.
								case 1:
									currentScreen.handleEvent(event);
									int gameAction = MainCanvas.getGameActionSafe(event.secondValue);

									// entering the cheat sequence switches the color scheme and reloads the images
									if (this.cheatIndex < this.cheatCode.length)
									{
										// A wrong action resets the sequence to its start, even if
										// that action would begin it again.
										if (gameAction == this.cheatCode[this.cheatIndex])
										{
											this.cheatIndex++;
											if (this.cheatIndex == this.cheatCode.length)
											{
												this.cheatIndex = 0;
												// colorMode cycles through 0, 1 and 2. Images are
												// reloaded because loadImages draws several of them
												// in scheme colors.
												if (++ColorSchemes.colorMode > 2)
												{
													ColorSchemes.colorMode = 0;
												}
												try
												{
													MainCanvas.loadImages();
												}
												catch (Exception ignored)
												{
												}
											}
										}
										else
										{
											this.cheatIndex = 0;
										}
									}
									// With vendor code 5, pressing a soft key also runs the
									// release handling at once, queuing its release events right
									// after the press.
									if (Config.vendorCode == 5 && (event.secondValue == Config.keyLeftSoft || event.secondValue == Config.keyRightSoft))
									{
										super.keyReleased(event.secondValue);
										this.keyReleased(event.secondValue);
									}
									break;
								default:
									// Errors from other event kinds are printed, and the loop goes
									// on with the next event.
									try
									{
										currentScreen.handleEvent(event);
									}
									catch (Exception handleError)
									{
										handleError.printStackTrace();
									}
							}
						}
						else if (event.type == 3 || event.type == 5)
						{
							// While a popup is up, screens get no events: clicks and long presses
							// are passed to the top popup as commands, and other events are
							// dropped.
							Popup popup;
							(popup = (Popup)popups.lastElement()).onCommand(event.secondValue);
						}
					}
				}
			}

			long now = System.currentTimeMillis();
			// Past frame 2 the title counter moves every frame, which drives the scrolling in
			// drawScrollingText.
			if (animFrame > 2)
			{
				++animFrame;
			}

			// Once a second: advance the counters, request a repaint and rebuild the clock text.
			if (now - this.lastClockUpdate >= 1000L)
			{
				if (animFrame <= 2)
				{
					++animFrame;
				}

				if (this.timerA > 0)
				{
					this.timerA--;
				}

				if (this.timerB > 0)
				{
					this.timerB--;
				}

				// blinkFrame runs 0 to 3, one step per second, while animation is on, and stays 0
				// otherwise.
				blinkFrame = Screen.animated ? ++blinkFrame % 4 : 0;
				Screen.repaintNeeded = true;
				// The zone is set again each time, so a change to Config.timeZoneId shows within a
				// second.
				this.calendar.setTimeZone(TimeZone.getTimeZone(Config.timeZoneId));
				this.calendar.setTime(new Date(now));
				// In the configured time zone; for example, 9:05 is shown as "09:05".
				int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
				int minute = this.calendar.get(Calendar.MINUTE);
				clockText = hour < 10 ? "0" + hour : "" + hour;
				clockText += minute < 10 ? ":0" + minute : ":" + minute;
				this.lastClockUpdate = now;
			}

			// Asks the platform to call paint, which draws only if repaintNeeded is set.
			this.repaint();

			// timeLeft holds the milliseconds the frame has taken so far; a frame that took 15 ms
			// sleeps 25, so frames start about every 40 ms.
			int timeLeft = (int)(System.currentTimeMillis() - frameStart);

			if(timeLeft < 40) {
				try {
					Thread.sleep(40-timeLeft);
				} catch (InterruptedException e) {
					// do nothing
				}
			}

			long time = System.currentTimeMillis();

			// Measured from the previous frame's tick, so it includes the sleep and any slow
			// frame.
			long elapsed = time - lastTick;
			// For example, 4000 ms with 40 ms frames runs out after about 100 frames.
			if (blockTimer > 0L)
			{
				blockTimer -= elapsed;
			}

			if (blockTimer < 0L)
			{
				blockTimer = 0L;
			}

			// Each tick returns true when something visible changed, which turns into a repaint
			// request.
			if (SmileTable.tick(elapsed))
			{
				Screen.repaintNeeded = true;
			}
			if (pageStack.tick(elapsed))
			{
				Screen.repaintNeeded = true;
			}
			if (Belrivex.recorder != null)
			{
				Belrivex.recorder.advanceElapsed(elapsed);
			}

			Initializer.updateLocation(elapsed);

			boolean anyTicked = false;
			// Updatables are all ticked; tick is called before the || so none is skipped.
			for (int index = 0; index < updatables.size(); ++index)
			{
				Screen screen = (Screen)updatables.elementAt(index);
				// tick is called before the ||, so every updatable advances even after one has
				// reported a change.
				anyTicked = screen.tick(elapsed) || anyTicked;
			}

			Screen.repaintNeeded = Screen.repaintNeeded || anyTicked;
			lastTick = time;
			// The request is handled at the end of a frame: the loop stops after this pass and the
			// application is shut down.
			if (shutdownRequested)
			{
				shutdownRequested = false;
				running = false;
				Belrivex.instance.shutdown();
			}
		}

	}

	/**
	 * fonts holds three rows of plain, bold and underlined fonts: small at 0 to 2, medium at 3 to
	 * 5 and large at 6 to 8. Call this before any text is measured or drawn, since fonts is null
	 * until then.
	 */
	public static void loadFonts()
	{
		fonts = new Font[9];
		fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		fonts[3] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fonts[4] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fonts[5] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
		fonts[6] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fonts[7] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fonts[8] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
		spaceWidth = fonts[fontSize].charWidth(' ');
	}

	public static int measureText(String text, Font font)
	{
		return measureTextRange(text, font, 0, -1);
	}

	// a zero char followed by a smile index stands for a smile image
	private static int measureTextRange(String text, Font font, int from, int to)
	{
		int start = 0;
		start = from < 0 ? 0 : from;
		if (to < 0 || to > text.length())
		{
			to = text.length();
		}

		int width = 0;

		for (int index = start; index < to; ++index)
		{
			char ch;
			if ((ch = text.charAt(index)) == 0)
			{
				if (index + 1 < text.length())
				{
					char smile;
					if ((smile = text.charAt(index + 1)) < 0 || smile > SmileTable.count() - 1)
					{
						smile = 0;
					}

					width += SmileTable.widthAt(smile);
					++index;
				}
			}
			else
			{
				width += font.charWidth(ch);
			}
		}

		return width;
	}

	/**
	 * Height of the font, or of the tallest smile in the text if that is taller.
	 */
	public static int measureTextHeight(String text, Font font)
	{
		int height = font.getHeight();

		for (int index = 0; index < text.length(); ++index)
		{
			char ch;
			if ((ch = text.charAt(index)) == 0 && index + 1 < text.length())
			{
				char smile;
				if ((smile = text.charAt(index + 1)) < 0 || smile > SmileTable.count() - 1)
				{
					smile = 0;
				}

				if (SmileTable.heightAt(smile) > height)
				{
					height = SmileTable.heightAt(smile);
				}
			}
		}

		return height;
	}

	public static int fontHeight(Font font)
	{
		return font.getHeight();
	}

	public static int currentFontHeight()
	{
		return fonts[fontSize].getHeight();
	}

	/**
	 * Anchor 0 is treated by MIDP as TOP | LEFT; the text is drawn raw in the current font.
	 */
	public static void drawSmallText(Graphics g, int x, int y, String text)
	{
		g.setColor(ColorSchemes.getColor(77));
		g.setFont(fonts[fontSize]);
		g.drawString(text, x, y, 0);
	}

	public static void drawColoredText(Graphics g, int x, int y, String text, int color)
	{
		g.setColor(color);
		g.setFont(fonts[fontSize]);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Splits the text at each char 0. Each segment is drawn, then the smile named by the next
	 * char, and the x offset moves past both. For example, "hi", 0, 1, "yo" draws "hi", smile 1
	 * after it, then "yo" after the smile. A null text draws nothing.
	 */
	public static void drawFormattedText(Graphics g, int x, int y, String text, Font font, int color)
	{
		g.setColor(color);
		g.setFont(font);
		if (text != null)
		{
			int start = 0;

			int end;
			for (int offset = 0; start < text.length(); start = end + 2)
			{
				int smile = -1;
				if ((end = text.indexOf(0, start)) == -1)
				{
					end = text.length();
				}
				else if (end + 1 < text.length() && (smile = text.charAt(end + 1)) > SmileTable.count() - 1)
				{
					smile = 0;
				}

				g.drawSubstring(text, start, end - start, x + offset, y, 0);
				if (smile >= 0)
				{
					offset += measureTextRange(text, font, start, end);
					SmileTable.draw(g, smile, x + offset, y);
					offset += SmileTable.widthAt(smile);
				}
			}
		}

	}

	/**
	 * Like drawFormattedText but limited to chars from to from + length. A 0 past the limit is
	 * ignored, and a 0 whose index char falls outside the range draws no smile.
	 */
	public static void drawFormattedRange(Graphics g, int x, int y, String text, int from, int length, Font font, int color)
	{
		g.setColor(color);
		g.setFont(font);
		int start = from;
		int limit = from + length;
		int offset = 0;
		if (text != null)
		{
			int end;
			while (start < limit)
			{
				int smile = -1;
				if ((end = text.indexOf(0, start)) != -1 && end <= limit)
				{
					if (end + 1 < limit && ((smile = text.charAt(end + 1)) < 0 || smile > SmileTable.count() - 1))
					{
						smile = 0;
					}
				}
				else
				{
					end = limit;
				}

				g.drawSubstring(text, start, end - start, x + offset, y, 0);
				if (smile >= 0)
				{
					offset += measureTextRange(text, font, start, end);
					SmileTable.draw(g, smile, x + offset, y);
					offset += SmileTable.widthAt(smile);
				}

				start = end + 2;
			}

		}
	}

	/**
	 * Null text is skipped; smile codes are not translated here.
	 */
	private static void drawPlainText(Graphics g, int x, int y, String text, boolean bold, int color)
	{
		if (text != null)
		{
			g.setColor(color);
			g.setFont(getFontBySize(bold));
			g.drawString(text, x, y, 0);
		}
	}

	public static Font currentFont()
	{
		return fonts[fontSize];
	}

	/**
	 * Low three bits of style pick the MIDP style (bold 1, italic 2, underlined 4), and bits 32
	 * and 64 pick the face (monospace, proportional). The size follows the current font.
	 */
	public static Font getFontForStyle(byte style)
	{
		return Font.getFont(style & 96, style & 7, fonts[fontSize].getSize());
	}

	public static Font getFontForStyleSized(byte style)
	{
		// The SMALL and LARGE size bits are treated as relative to the current font. Small with a
		// large current font gives medium, and large with a small current font gives medium.
		// Otherwise the value is used as is, and 0 means medium.
		int size = style & (Font.SIZE_SMALL | Font.SIZE_LARGE);
		int currentSize = fonts[fontSize].getSize();
		if (size == Font.SIZE_SMALL)
		{
			if (currentSize == Font.SIZE_LARGE)
			{
				size = Font.SIZE_MEDIUM;
			}
			else if (currentSize == Font.SIZE_MEDIUM)
			{
				size = Font.SIZE_SMALL;
			}
		}
		else if (size == Font.SIZE_LARGE)
		{
			if (currentSize == Font.SIZE_SMALL)
			{
				size = Font.SIZE_MEDIUM;
			}
			else if (currentSize == Font.SIZE_MEDIUM)
			{
				size = Font.SIZE_LARGE;
			}
		}

		return Font.getFont(style & 96, style & 7, size);
	}

	/**
	 * Bold is the font right after the current plain one in fonts.
	 */
	public static Font getFontBySize(boolean bold)
	{
		return fonts[bold ? fontSize + 1 : fontSize];
	}

	/**
	 * When the text is wider than maxWidth, it is clipped to leave room for the ellipsis, which is
	 * drawn after it. With maxWidth 100 and a 9-pixel ellipsis, 91 pixels of text show and the
	 * ellipsis starts at x + 91. A maxWidth of 0 or less draws the whole text.
	 */
	public static void drawClippedText(Graphics g, int x, int y, int maxWidth, String text, boolean bold, int color)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (maxWidth > 0)
		{
			Font font = getFontBySize(bold);
			int textWidth;
			if ((textWidth = measureTextRange(text, font, 0, -1)) > maxWidth)
			{
				String ellipsis = Lang.getString(Lang.ellipsisKey);
				Font ellipsisFont = getFontBySize(bold);
				int ellipsisWidth = measureTextRange(ellipsis, ellipsisFont, 0, -1);
				g.setClip(x, y, maxWidth - ellipsisWidth, ellipsisFont.getHeight());
				drawPlainText(g, x, y, text, bold, color);
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				drawPlainText(g, x + maxWidth - ellipsisWidth, y, ellipsis, bold, color);
				return;
			}
		}

		drawPlainText(g, x, y, text, bold, color);
	}

	// text wider than maxWidth scrolls back and forth; returns the updated frame counter
	public static int drawScrollingText(Graphics g, int x, int y, int maxWidth, String text, boolean bold, int color, int frame, int unused)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		Font font = getFontBySize(bold);
		int textWidth;
		if ((textWidth = measureTextRange(text, font, 0, -1)) > maxWidth)
		{
			g.setClip(x, y, maxWidth, font.getHeight());
			int overflow = textWidth - maxWidth;
			int shift = 0;
			if (frame > 2)
			{
				Screen.repaintNeeded = true;
				// A triangle wave: with 10 pixels of overflow, frames 3 to 12 shift the text left
				// by 1 to 10, frames 13 to 21 bring it back to 1. After frame 20 the counter
				// returns to 0, so the text rests about three seconds before the next pass.
				shift = Math.abs((frame - 2 + overflow) % (overflow << 1) - overflow);
				if (frame > overflow << 1)
				{
					frame = 0;
				}
			}

			drawPlainText(g, x - shift, y, text, bold, color);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else
		{
			drawPlainText(g, x, y, text, bold, color);
		}

		return frame;
	}

	/**
	 * Draws steps lines, interpolating each channel in 8.8 fixed point. Direction 0 draws vertical
	 * lines stepping right, 1 horizontal lines stepping down; any other direction draws nothing.
	 * steps must be positive, since each delta is divided by it. For example, red 0 to 255 in 5
	 * steps moves 13056 / 256 = 51 per line.
	 */
	public static void fillGradient(Graphics g, int x, int y, int width, int height, int direction, int steps, int startColor, int endColor)
	{
		int alpha = startColor >>> 24;
		int red = startColor >>> 16 & 255;
		int green = startColor >>> 8 & 255;
		int blue = startColor & 255;
		int endAlpha = endColor >>> 24;
		int endRed = endColor >>> 16 & 255;
		int endGreen = endColor >>> 8 & 255;
		int endBlue = endColor & 255;
		int alphaStep = endAlpha - alpha << 8;
		int redStep = endRed - red << 8;
		int greenStep = endGreen - green << 8;
		int blueStep = endBlue - blue << 8;
		alphaStep /= steps;
		redStep /= steps;
		greenStep /= steps;
		blueStep /= steps;
		alpha <<= 8;
		red <<= 8;
		green <<= 8;
		blue <<= 8;

		for (int step = 0; step < steps; ++step)
		{
			// Each channel is shifted so its integer byte lands in place and is masked; blue is
			// shifted down by 8 to drop its fraction.
			g.setColor(((alpha << 16 & -16777216) >>> 0) | (red << 8 & 16711680) | (green & '\uff00') | blue >>> 8);
			switch (direction)
			{
				case 0:
					g.drawLine(x + step, y, x + step, y + height);
					break;
				case 1:
					g.drawLine(x, y + step, x + width, y + step);
			}

			alpha += alphaStep;
			red += redStep;
			green += greenStep;
			blue += blueStep;
		}

	}

	/**
	 * Builds the themed and drawn images, sized from the current font and Screen.screenWidth and
	 * Screen.screenHeight, so it must run after both are known. For example, a 16-pixel font gives
	 * a 20-pixel header, an 18-pixel bottom bar and 8-pixel triangles.
	 */
	public static void loadImages()
	{
		int height;
		if ((height = currentFontHeight() + currentFontHeight() / 4) < 10)
		{
			height = 10;
		}

		// The hot bar icon is loaded only on touch screens, first as a resource and then from the
		// theme.
		if (Belrivex.canvas.hasPointerEvents())
		{
			try
			{
				HotBar.placeholderIcon = Image.createImage("/hotbar.png");
			}
			catch (Exception e)
			{
				HotBar.placeholderIcon = Belrivex.theme.loadImage("hotbar.png");
			}
		}

		rightEdgeX = Screen.screenWidth - 8;
		urlIcon = Belrivex.theme.loadImage("url.png");
		txtButton = Belrivex.theme.loadImage("txt_button.png");
		txtButtonSmall = Belrivex.theme.loadImage("txt_button_sm.png");
		guestOn = Belrivex.theme.loadImage("guest_on.png");
		guestOn2 = Belrivex.theme.loadImage("guest_on2.png");
		arrUp = Belrivex.theme.loadImage("arr_up.png");
		arrDown = Belrivex.theme.loadImage("arr_down.png");
		tabAngle = Belrivex.theme.loadImage("tabangle.png");
		rightTabArrow = Belrivex.theme.loadImage("rtabarr.png");
		leftTabArrow = Belrivex.theme.loadImage("ltabarr.png");
		Graphics g;
		fillGradient(g = (headerImage = Image.createImage(Screen.screenWidth, height)).getGraphics(), 0, 0, Screen.screenWidth, height, 1, height, ColorSchemes.getColor(63), ColorSchemes.getColor(64));
		ServiceCard.tabWidth = Screen.screenWidth / 3;
		g.setColor(ColorSchemes.getColor(67));
		// The header is split into three tabs and the middle one is filled.
		g.fillRect(ServiceCard.tabWidth, 0, ServiceCard.tabWidth, height);
		g.setColor(ColorSchemes.getColor(68));
		g.drawRect(ServiceCard.tabWidth, -1, ServiceCard.tabWidth, height + 1);
		Image arrowRight = Belrivex.theme.loadImage("ar_r.png");
		int arrowX = 0;
		if (arrowRight != null)
		{
			// For example, a 240-pixel screen gives tabs 80 wide: the right arrow starts at 162,
			// and the left arrow's right edge is at 162 - 83 = 79.
			arrowX = (ServiceCard.tabWidth << 1) + 2;
			g.drawImage(arrowRight, arrowX, (height >> 1) - 1, Graphics.VCENTER | Graphics.LEFT);
		}

		Image arrowLeft;
		if ((arrowLeft = Belrivex.theme.loadImage("ar_l.png")) != null)
		{
			g.drawImage(arrowLeft, arrowX - (ServiceCard.tabWidth + 3), (height >> 1) - 1, Graphics.VCENTER | Graphics.RIGHT);
		}

		ab0 = Belrivex.theme.loadImage("ab0.png");
		Belrivex.theme.loadImage("ab1.png");
		Belrivex.theme.loadImage("ab2.png");
		upBar = Belrivex.theme.loadImage("up_bar.png");
		// Screens with more than two alpha levels get gray.png as the background tile, others
		// black.png.
		if (Display.getDisplay(Belrivex.instance).numAlphaLevels() > 2)
		{
			topBarBackground = Belrivex.theme.loadImage("gray.png");
		}
		else
		{
			topBarBackground = Belrivex.theme.loadImage("black.png");
		}

		Belrivex.theme.loadImage("white.png");

		cornerRU = Belrivex.theme.loadImage("ru.png");
		cornerRD = Belrivex.theme.loadImage("rd.png");
		cornerLU = Belrivex.theme.loadImage("lu.png");
		cornerLD = Belrivex.theme.loadImage("ld.png");
		if ((height = currentFontHeight() + currentFontHeight() / 6) < 15)
		{
			height = 15;
		}

		int width = height;
		fillGradient(g = (bottomBarImage = Image.createImage(Screen.screenWidth, height)).getGraphics(), 0, 0, Screen.screenWidth, height, 1, height, ColorSchemes.getColor(5), ColorSchemes.getColor(6));
		int size;
		height = size = currentFontHeight() / 2;
		width = size;
		(g = (triangle1 = Image.createImage(size, height)).getGraphics()).setColor(ColorSchemes.getColor(42));
		g.fillRect(0, 0, width, height);
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, 0, height, width / 2, height / 2);
		height = size = currentFontHeight() / 2;
		width = size;
		(g = (triangle2 = Image.createImage(size, height)).getGraphics()).setColor(ColorSchemes.getColor(45));
		g.fillRect(0, 0, width, height);
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, 0, height, width / 2, height / 2);
		combo1 = Belrivex.theme.loadImage("combo1.png");
		combo2 = Belrivex.theme.loadImage("combo2.png");
		separatorImage = Image.createImage(4, Screen.screenHeight);
		(g = separatorImage.getGraphics()).setColor(ColorSchemes.getColor(54));
		g.drawLine(separatorImage.getWidth() / 2, 0, separatorImage.getWidth() / 2, Screen.screenHeight);
		scrollUp = Belrivex.theme.loadImage("scr_up.png");
		scrollDown = Belrivex.theme.loadImage("scr_down.png");
		logoOn = Belrivex.theme.loadImage("logo_on.png");
		logoOff = Belrivex.theme.loadImage("logo_off.png");
	}

	/**
	 * Reads the stored options if the "Options" record exists. Otherwise it makes an install id
	 * from the hash of the current time's decimal text and stores it. It also takes the user id
	 * and password from the UIN and PWD app properties when UIN is present.
	 */
	public static void loadSettings()
	{
		String value;
		if (Dialogs.recordExists("Options"))
		{
			// These are record indices within the "Options" store. A negative stored font size or
			// scroll speed index keeps the current value.
			Config.keyLeftSoft = Dialogs.readShort("Options", 0);
			Config.keyRightSoft = Dialogs.readShort("Options", 1);
			short size;
			if ((size = Dialogs.readShort("Options", 4)) >= 0)
			{
				fontSize = size;
			}

			// Lighting stays off on any platform whose microedition.platform contains SAGEM.
			Bootstrap.lightingEnabled = Dialogs.readBoolean("Options", 5) && System.getProperty("microedition.platform").indexOf("SAGEM") < 0;
			lightControl = Dialogs.readInt("Options", 7);
			Config.installId = Dialogs.readInt("Options", 8);
			Config.soundEnabled = Dialogs.readBoolean("Options", 9);
			int thresholdIndex;
			if ((thresholdIndex = Dialogs.readInt("Options", 23)) >= 0)
			{
				Config.scrollSpeed = Config.scrollSpeeds[thresholdIndex];
			}

			Config.showHints = Dialogs.readBoolean("Options", 26);
		}
		else
		{
			Config.installId = (value = "" + System.currentTimeMillis()).hashCode();
			Dialogs.writeInt("Options", 8, Config.installId);
			if ((value = Belrivex.instance.getAppProperty("UIN")) != null)
			{
				Config.userId = Integer.parseInt(value);
				Config.password = Belrivex.instance.getAppProperty("PWD");
			}

		}
	}

	public static void clearRecordStore()
	{
		recordStore = null;
	}

	/**
	 * Loads nothing for vendor codes 1 and 2 or when total memory is below 819200 bytes (800 KB).
	 * It reads "/s0.amr" byte by byte into slot 0. A read failure leaves the slot null, yet
	 * soundLoaded is still set.
	 */
	public static void loadSoundData()
	{
		if (Config.vendorCode != 1 && Config.vendorCode != 2)
		{
			if (Runtime.getRuntime().totalMemory() < 819200L)
			{
				return;
			}

			soundExtension = ".amr";
			soundData = new byte[1][];

			for (int index = 0; index <= 0; ++index)
			{
				try
				{
					String empty = "";
					InputStream input = empty.getClass().getResourceAsStream("/s" + 0 + soundExtension);
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int read;

					while ((read = input.read()) != -1)
					{
						buffer.write(read);
					}

					buffer.flush();
					input.close();
					soundData[0] = buffer.toByteArray();
				}
				catch (Exception ignored)
				{
				}
			}

			soundLoaded = true;
		}
	}

	public static void playSound(int soundIndex)
	{
		if (soundData != null)
		{
			if (!Config.soundEnabled)
			{
				return;
			}

			// Only sound index 2 passes this check, and it must also be below soundData.length to
			// play. Playback needs Config.soundEnabled to be set.
			if (soundIndex != 2)
			{
				return;
			}

			if (soundLoaded && soundIndex < soundData.length)
			{
				try
				{
					// Any previous player is stopped and closed first, so only one sound plays at
					// a time.
					if (soundPlayer != null)
					{
						soundPlayer.stop();
						soundPlayer.deallocate();
						soundPlayer.close();
					}

					if (soundData[soundIndex] != null)
					{
						soundPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[soundIndex]), "audio/amr");
						soundPlayer.addPlayerListener(instance);
						soundPlayer.setLoopCount(1);
						soundPlayer.realize();
						soundPlayer.prefetch();
						VolumeControl volume;
						if ((volume = (VolumeControl)soundPlayer.getControl("VolumeControl")) != null)
						{
							// Volume is set to 75 only when the player offers a VolumeControl.
							volume.setLevel(75);
						}

						soundPlayer.start();
					}
				}
				catch (Exception e)
				{
					// Errors are logged and lack of memory is ignored, so a failed sound never
					// stops the caller.
					Logger.log("playSound:\n" + e.toString() + "\n" + e.getMessage());
				}
				catch (OutOfMemoryError outOfMemory)
				{
				}

			}
		}
	}

	/**
	 * Vibrates for 250 ms, only when vibration is enabled in Config.
	 */
	public static void vibrate()
	{
		if (Config.vibrationEnabled)
		{
			Belrivex.display.vibrate(250);
		}

	}

	public static Screen getCurrentScreen()
	{
		return currentScreen == null ? pageStack : currentScreen;
	}

	/** Shows a screen over the page stack, for popScreen to close. */
	public static void pushScreen(Screen screen)
	{
		screenStack.addElement(screen);
		setCurrentScreen(screen);
	}

	/**
	 * Every accepted change of screen also requests a repaint.
	 */
	public static void setCurrentScreen(Screen screen)
	{
		// A null screen is ignored, so a failed createScreen leaves the current screen in place.
		// Back on the page stack, no screen stands over it any more.
		if (screen != null)
		{
			if (screen == pageStack)
			{
				screenStack.removeAllElements();
			}
			currentScreen = screen;
			Screen.repaintNeeded = true;
		}

	}

	/**
	 * Ids follow createScreen; an id that yields no screen leaves the current one showing.
	 */
	public static void switchScreen(int screenId)
	{
		setCurrentScreen(createScreen(screenId));
	}

	/**
	 * Called after a page is added: the page stack becomes the screen, unless the messenger is
	 * showing and the page belongs to a service (type 2), and the busy state ends.
	 */
	public static void onPageShown(int pageType)
	{
		if (pageType != 2 || !(currentScreen instanceof ListScreen))
		{
			setCurrentScreen(pageStack);
		}
		Screen.reset();
	}

	/**
	 * The overlay's contents are refreshed only while it is shown; a repaint is requested either
	 * way.
	 */
	public static void applyOverlay()
	{
		if (overlayActive)
		{
			overlay.update();
		}
		Screen.repaintNeeded = true;
	}

	public static void refreshAll()
	{
		resetScreen();
		Screen.repaintNeeded = true;
	}

	public static void resetScreen()
	{
		setCurrentScreen(pageStack);
	}

	/**
	 * Maps ids to screens: 0 splash, 1 the shared pageStack, 2 a new ListScreen and 5 a new
	 * OptionsScreen. Ids 4, 6, 7 and 8 throw, and the catch turns them into null, as any other id
	 * is.
	 */
	static Screen createScreen(int screenId)
	{
		try
		{
			switch (screenId)
			{
				case 0:
					return new SplashScreen(null);
				case 1:
					return pageStack;
				case 2:
					return new ListScreen();
				case 4:
					throw new Exception("ПАЖОЩ!!! Смотри код!!!");
				case 5:
					return new OptionsScreen();
				case 6:
					throw new Exception("ПАЖОЩ!!! Смотри код!!!");
				case 7:
					throw new Exception("ПАЖОЩ!!! Смотри код!!!");
				case 8:
					throw new Exception("ПАЖОЩ!!! Смотри код!!!");
				default:
					return null;
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * No range check: the value must be a valid row start in fonts, since getFontBySize also reads
	 * the next index.
	 */
	public static void setFontSizeIndex(short size)
	{
		fontSize = size;
	}

	public static short getFontSizeIndex()
	{
		return fontSize;
	}

	/**
	 * Falls back to the font height plus 4 when the bar image is missing.
	 */
	public static int bottomBarHeight()
	{
		if (bottomBarImage != null)
		{
			return bottomBarImage.getHeight();
		}
		else
		{
			return currentFontHeight() + 4;
		}
	}

	public static int topBarHeight()
	{
		if (upBar != null)
		{
			return upBar.getHeight();
		}
		else
		{
			return currentFontHeight();
		}
	}

	/**
	 * Leaves a 5-pixel right margin: on a 240-pixel screen, a 30-pixel label starts at x 205.
	 */
	public static int rightAlignX(String text)
	{
		return Screen.screenWidth - measureTextRange(text, getFontBySize(false), 0, -1) - 1 - 4;
	}

	/**
	 * Centers the bold font in the bottom bar less its top line: screen 320, bar 18 and font 16
	 * give 320 - 17 + 0 = 303.
	 */
	private static int clockTextY()
	{
		int barHeight = bottomBarHeight() - 1;
		return Screen.screenHeight - barHeight + (barHeight - getFontBySize(true).getHeight()) / 2;
	}

	/**
	 * Taps are queued only when no dialog is active and a screen exists; x and y go into the
	 * Stamp's two value fields.
	 */
	protected final void pointerPressed(int x, int y)
	{
		lastInputTime = System.currentTimeMillis();
		if (activeDialog == null && currentScreen != null)
		{
			eventQueue.addElement(new Stamp(7, x, y, System.currentTimeMillis()));
		}

	}

	/**
	 * With a dialog active, the release updates the dialog's hover state instead of being queued.
	 */
	protected final void pointerReleased(int x, int y)
	{
		if (activeDialog != null)
		{
			activeDialog.updateHover(x, y);
		}
		else if (currentScreen != null)
		{
			eventQueue.addElement(new Stamp(9, x, y, System.currentTimeMillis()));
		}

	}

	/**
	 * Drags bypass the queue and reach the screen on the platform's event thread, alongside the
	 * loop thread.
	 */
	protected final void pointerDragged(int x, int y)
	{
		if (activeDialog == null && currentScreen != null)
		{
			currentScreen.handleEvent(new Stamp(8, x, y, System.currentTimeMillis()));
		}

	}
}
