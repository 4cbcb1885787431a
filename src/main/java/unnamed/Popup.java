package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

/**
 * On-screen notice that expires after its timeout. The variant with soft-key labels has no timeout
 * and closes through onCommand. The ListStorage methods are no-ops.
 */
public final class Popup implements ListStorage {

    private static Image image2;
    private static Image image3;
    private Block panel;
    private long expireTime;
    private int alignment = 0;
    private String titleText = null;
    private String detailText = null;
    private byte[] titleSoundData = null;
    private byte[] detailSoundData = null;


    private Popup(String label, long timeout) {
        this.panel = new Block(this);
        TextItem item;
        (item = new TextItem(this.panel, label)).color = ColorSchemes.getColor(50);
        this.panel.addChild(item);
        // A width of screenWidth - 12 fits inside the frame drawn at x = 3 with width screenWidth
        // - 11.
        this.panel.layout(5, 0, null, Screen.screenWidth - 12);
        // A timeout of 0 or less stores 0, which means the popup never expires by time.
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

    public Popup(String text, int alignment) {
        this(text);
        this.alignment = 10000;
    }

    public Popup(String text) {
        // Default lifetime is 3000 ms.
        this(text, 3000L);
    }

    public Popup(String text, String leftText, String rightText, byte[] leftCommand, byte[] rightCommand) {
        this(text, 0L);
        this.titleText = leftText;
        this.detailText = rightText;
        this.titleSoundData = leftCommand;
        this.detailSoundData = rightCommand;
    }

    public final void paint(Graphics graphics) {
        int height;
        if (this.expireTime > 0 && System.currentTimeMillis() > this.expireTime) {
            return;
        }

        height = this.panel.getContentHeight();
        // Alignment 0 places the popup at the bottom; any other value places it under the panel.
        int top = this.alignment == 0 ? Screen.getBottom() - height - 2 : MainCanvas.pageStack.getContentOffset() + 2;

        if (this.detailText != null || this.titleText != null) {
            top = Screen.getBottom() - height;
            if (MainCanvas.bottomBarImage != null) {
                graphics.drawImage(MainCanvas.bottomBarImage, 0, Screen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }

            MainCanvas.tileImage(graphics, image3, 0, top, Screen.screenWidth, height + Screen.getBottom());


            graphics.setColor(ColorSchemes.getColor(50));
            if (this.titleText != null) {
                graphics.drawString(this.titleText, 3, Screen.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            if (this.detailText != null) {
                graphics.drawString(this.detailText, MainCanvas.rightAlignX(this.detailText), Screen.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            MainCanvas.tileImage(graphics, image2, 3, top, Screen.screenWidth - 11, height);
            graphics.setColor(ColorSchemes.getColor(90));
            graphics.drawRect(3, top, Screen.screenWidth - 11, height);
        }

        // The panel paints in popup-relative coordinates; translating back restores the caller's
        // origin.
        graphics.translate(0, top);
        this.panel.paint(graphics);
        graphics.translate(0, -top);
    }

    public final boolean isExpired() {
        return this.expireTime > 0 && System.currentTimeMillis() > this.expireTime;
    }

    public final int getSize() {
        return 0;
    }

    public final int getCount() {
        return 0;
    }

    public final int getIndex() {
        return 0;
    }

    public final boolean isBetween(int from, int to) {
        return false;
    }

    public final void addMessage(Message message) {
    }

    public final void addLabel(MenuItem item) {
    }

    public final Message getMessage(int index) {
        return null;
    }

    public final void clearAll() {
    }

    public final void reset() {
    }

    public final void refresh() {
    }

    public final void writeTo(DataOutputStream stream) {
    }

    public final Message getCurrentMessage() {
        return null;
    }

    public final Page getReader() {
        return MainCanvas.pageStack.getCurPage();
    }

    public final void removeAt(int index) {
        this.panel.removeAt(index);
    }

    public final void onCommand(int key) {
        if (key == Config.keyLeftSoft && this.titleText != null) {
            if (this.titleSoundData != null && this.titleSoundData.length > 0) {
                PacketReader.handlePacket(this.titleSoundData);
            }

            // 1 ms since the epoch is already past, so the popup counts as expired at once; 0
            // would mean "never expires".
            this.expireTime = 0x1L;
        } else if (key == Config.keyRightSoft && this.detailText != null) {
            if (this.detailSoundData != null && this.detailSoundData.length > 0) {
                PacketReader.handlePacket(this.detailSoundData);
            }

            this.expireTime = 0x1L;
        }

    }

    static {
        // Images load once per class. After a failure the later fields stay null.
        try {
            Image.createImage("/light.png");
            image2 = Image.createImage("/dark.png");
            image3 = Image.createImage("/blue.png");
        } catch (Exception e) {
            ;
        }

    }
}
