package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * A one-line text field. It shows label, masked when required, and falls back to label2 when label
 * is empty.
 */
public class FieldEditor extends Message {

    // Individual position inside box with just one line of text
    private static final int textOffsetY; 

    static {
        boxHeight = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
        // Individual position inside box with just one line of text
        textOffsetY = (FieldEditor.boxHeight - MainCanvas.fontHeight(MainCanvas.currentFont())) / 2 + 1;
    }
    
    /**
     * No initializer here on purpose. The static block above runs first and sets this field, and
     * an initializer on this line would run afterwards and overwrite that value.
     */
    private static int boxHeight;

    public short extent;
    public String label2;
    public int mask;

    public FieldEditor(String initial, String label, int mask) {
    	// The first argument becomes label2 and the second becomes label; color and length are
    	// fixed.
    	this(label, initial, 6645093, (short) 512, mask);
	}

    public FieldEditor(String label, String initial, int color, short length,
                       int mask) {
        super();
        this.label = label;
        this.label2 = initial;
        this.color = color;
        // Non-positive lengths fall back to 512.
        this.extent = (length > 0) ? length : (short) 512;
        this.mask = mask;
    }

    public FieldEditor(ListStorage storage) {
        this.owner = storage;
        this.extent = 512;
    }

    public int getWidth() {
        return width;
    }

    public int getContentHeight() {
        return height;
    }

    public final boolean isFocusable() {
        return true;
    }

    public void layout(int pageLeft, int pageTop, Vector layoutY, int pageRight) {
        x = pageLeft;
        y = pageTop;
        width = pageRight - x;
        // The height is recomputed on each layout with the same formula as boxHeight, so it
        // follows the current font.
        height = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
    }

    /**
     * Paints rectangle as background
     * 
     * @param g
     *            (Graphics) graphics
     * @param x
     *            (int) x
     * @param y
     *            (int) y
     * @param width
     *            (int) width
     * @param height
     *            (int) height
     * @param selected
     *            (boolean) shows if item is selected or not
     */
    public static void paintBackground(Graphics g, final int x, final int y,
                                       final int width, final int height, final boolean selected) {
        if (!selected) {
            g.setColor(ColorSchemes.getColor(36));
            g.fillRect(x, y, width - 1, height - 1);
        } else {
            g.setColor(ColorSchemes.getColor(39));
            g.fillRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * Paints rectangle as border
     * 
     * @param g
     *            (Graphics) graphics
     * @param x
     *            (int) x
     * @param y
     *            (int) y
     * @param width
     *            (int) width
     * @param height
     *            (int) height
     * @param selected
     *            (boolean) shows if item is selected or not
     */
    protected static void paintBorder(Graphics g, final int x, final int y,
                                      final int width, final int height, final boolean selected) {
        if (!selected) {
            g.setColor(ColorSchemes.getColor(37));
            // drawRect with width-1 covers exactly width pixels, so the border encloses the fill
            // drawn by paintBackground.
            g.drawRect(x, y, width - 1, height - 1);
        } else {
            g.setColor(ColorSchemes.getColor(40));
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    public final void activate() {
        new Commands(this);
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        if (label == null) {
            // writeUTF cannot take null, so a missing label is written as an empty string. Only
            // label is saved.
            out.writeUTF("");
        } else {
            out.writeUTF(label);
        }
    }

    public void load(DataInputStream in) {
        try {
            byte b;
            while ((b = in.readByte()) != 0) {
                switch (b) {
                    case 36:
                        extent = in.readShort();
                        break;
                    case 51:
                        mask = in.readInt();
                        break;
                    case 53:
                        color = in.readInt();
                        break;
                    case 63:
                        index = in.readInt();
                        break;
                    case 66:
                        label = in.readUTF();
                        break;
                    case 77:
                        label2 = in.readUTF();
                        break;
                    case 17: //status
                        sameRow = ((in.readByte() & 1) != 0);
                        break;
                    default:
                        skipParam(b, in);
                }
            }
            // label2 is never null after load, so painting always has text to fall back on.
            if (label2 == null) {
                label2 = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        paintField(g, false);
    }

    public final void paintSelection(Graphics g) {
        paintField(g, true);
    }

    void paintField(Graphics g, boolean selected) {
        String s = label2;
        if (this.label != null && this.label.length() > 0) {
            s = this.label;
            // With mask 65536 each character shows as '*', so the shown length matches the label.
            if (this.mask == 65536) {
                s = "";
                for (int i = 0; i < this.label.length(); i++) {
                    s += "*";
                }
            }
        }

        paintBackground(g, this.x, this.y, this.width, this.height, selected);
        paintBorder(g, this.x, this.y, this.width, this.height, selected);

        if (null != s) {
            MainCanvas.drawClippedText(g, x + 5, y + textOffsetY, getWidth() - 2, s,
                    false, ColorSchemes.getColor(38));
        }
    }

}
