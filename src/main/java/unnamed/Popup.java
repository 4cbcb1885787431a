/*
 * Shows a short notice or a two-button prompt over the canvas. The text is laid out once into a
 * Block that holds one TextItem. A plain notice is a framed dark box at the bottom, or near the
 * top for a nonzero alignment, and by default it expires after 3000 ms. A prompt with soft-key
 * labels never times out. It draws as a blue band above the bottom bar, and a soft key passes its
 * stored bytes to PacketReader.handlePacket and then expires the popup. Most ListStorage methods
 * are empty or return zero or null; only getPage and select do any work.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

public final class Popup implements ListStorage {

    private static Image darkImage;
    private static Image blueImage;
    private Block panel;
    /**
     * Absolute expiry time in milliseconds. 0 means the popup never expires, and 1 is already in
     * the past, which onCommand uses to close it at once.
     */
    private long expireTime;
    /**
     * 0 draws the box just above the bottom; any other value draws it just below the page content
     * offset.
     */
    private int alignment = 0;
    private String leftText = null;
    private String rightText = null;
    private byte[] leftCommand = null;
    private byte[] rightCommand = null;


    private Popup(String label, long timeout) {
        this.panel = new Block(this);
        TextItem item;
        (item = new TextItem(this.panel, label)).color = ColorSchemes.getColor(50);
        this.panel.addChild(item);
        // Laid out 12 pixels narrower than the screen so the text fits the box, which is drawn at
        // x 3 with width screenWidth - 11.
        this.panel.layout(5, 0, null, Screen.screenWidth - 12);
        // A zero or negative timeout leaves expireTime at 0, so the popup stays until something
        // else removes it.
        if (timeout > 0L) {
            this.expireTime = System.currentTimeMillis() + timeout;
        } else {
            this.expireTime = 0L;
        }

    }


    public Popup(String label, long timeout, int alignment) {
        this(label, timeout);
        this.alignment = alignment;
    }

    /**
     * The alignment argument is not used; this popup is always stored with 10000, a nonzero value,
     * so it is placed near the top.
     */
    public Popup(String text, int alignment) {
        this(text);
        this.alignment = 10000;
    }

    public Popup(String text) {
        this(text, 3000L);
    }

    /**
     * A timeout of 0 keeps the prompt up until a soft key sets its expiry.
     */
    public Popup(String text, String leftText, String rightText, byte[] leftCommand, byte[] rightCommand) {
        this(text, 0L);
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
    }

    public final void paint(Graphics graphics) {
        int height;
        // The same test as isExpired: an expired popup draws nothing.
        if (this.expireTime > 0 && System.currentTimeMillis() > this.expireTime) {
            return;
        }

        height = this.panel.getContentHeight();
        // Example for the bottom position: with getBottom() 300 and a panel height of 40, the box
        // top is 300 - 40 - 2 = 258.
        int top = this.alignment == 0 ? Screen.getBottom() - height - 2 : MainCanvas.pageStack.getContentOffset() + 2;

        // Soft-key mode ignores alignment and puts the band directly on the bottom edge, without
        // the 2-pixel gap.
        if (this.rightText != null || this.leftText != null) {
            top = Screen.getBottom() - height;
            if (MainCanvas.bottomBarImage != null) {
                graphics.drawImage(MainCanvas.bottomBarImage, 0, Screen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }

            // The tiled height of height + getBottom() runs from top past the bottom of the
            // screen, so the band also covers the area behind the soft-key labels.
            MainCanvas.tileImage(graphics, blueImage, 0, top, Screen.screenWidth, height + Screen.getBottom());


            graphics.setColor(ColorSchemes.getColor(50));
            if (this.leftText != null) {
                graphics.drawString(this.leftText, 3, Screen.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            if (this.rightText != null) {
                graphics.drawString(this.rightText, MainCanvas.rightAlignX(this.rightText), Screen.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            MainCanvas.tileImage(graphics, darkImage, 3, top, Screen.screenWidth - 11, height);
            graphics.setColor(ColorSchemes.getColor(90));
            graphics.drawRect(3, top, Screen.screenWidth - 11, height);
        }

        // The panel paints from its own origin, so the graphics are shifted to the box top and
        // then shifted back to leave the caller's origin unchanged.
        graphics.translate(0, top);
        this.panel.paint(graphics);
        graphics.translate(0, -top);
    }

    public final boolean isExpired() {
        return this.expireTime > 0 && System.currentTimeMillis() > this.expireTime;
    }

    /**
     * Size and visibility come from the panel inside paint, so these list queries report zero or
     * nothing.
     */
    public final int getWidth() {
        return 0;
    }

    public final int getChildWidth() {
        return 0;
    }

    public final int getChildHeight() {
        return 0;
    }

    public final boolean isVisible(int from, int to) {
        return false;
    }

    public final void onChildResized(Message message) {
    }

    public final void showMenu(MenuItem item) {
    }

    public final Message getMessage(int index) {
        return null;
    }

    public final void selectFirst() {
    }

    public final void selectLast() {
    }

    public final void refresh() {
    }

    public final void writeTo(DataOutputStream stream) {
    }

    public final Message getCurrentMessage() {
        return null;
    }

    public final Page getPage() {
        return MainCanvas.pageStack.getCurPage();
    }

    public final void select(int index) {
        this.panel.select(index);
    }

    /**
     * Only a soft key whose label is set reacts. Its command bytes, when non-empty, are handled as
     * an incoming packet before the popup is closed.
     */
    public final void onCommand(int key) {
        if (key == Config.keyLeftSoft && this.leftText != null) {
            if (this.leftCommand != null && this.leftCommand.length > 0) {
                PacketReader.handlePacket(this.leftCommand);
            }

            // 1 is earlier than any current time, so the next isExpired check returns true.
            this.expireTime = 0x1L;
        } else if (key == Config.keyRightSoft && this.rightText != null) {
            if (this.rightCommand != null && this.rightCommand.length > 0) {
                PacketReader.handlePacket(this.rightCommand);
            }

            this.expireTime = 0x1L;
        }

    }

    static {
        // If loading fails, the exception is swallowed and the image fields stay null.
        try {
            Image.createImage("/light.png");
            darkImage = Image.createImage("/dark.png");
            blueImage = Image.createImage("/blue.png");
        } catch (Exception e) {
            ;
        }

    }
}
