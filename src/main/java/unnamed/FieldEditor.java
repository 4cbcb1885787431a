package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * A one-line text field. It shows label, masked when required, and falls back to prompt when label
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

    public short maxSize;
    public String prompt;
    public int constraints;

    public FieldEditor(String prompt, String label, int constraints) {
    	// Color and length are fixed.
    	this(label, prompt, 6645093, (short) 512, constraints);
	}

    public FieldEditor(String label, String prompt, int color, short maxSize,
                       int constraints) {
        super();
        this.label = label;
        this.prompt = prompt;
        this.color = color;
        // Non-positive lengths fall back to 512.
        this.maxSize = (maxSize > 0) ? maxSize : (short) 512;
        this.constraints = constraints;
    }

    public FieldEditor(ListStorage owner) {
        this.owner = owner;
        this.maxSize = 512;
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

    public void layout(int left, int top, Vector siblings, int right) {
        x = left;
        y = top;
        width = right - x;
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
            byte tag;
            while ((tag = in.readByte()) != 0) {
                switch (tag) {
                    case 36:
                        maxSize = in.readShort();
                        break;
                    case 51:
                        constraints = in.readInt();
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
                        prompt = in.readUTF();
                        break;
                    case 17: //status
                        sameRow = ((in.readByte() & 1) != 0);
                        break;
                    default:
                        skipParam(tag, in);
                }
            }
            // prompt is never null after load, so painting always has text to fall back on.
            if (prompt == null) {
                prompt = "";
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
        String text = prompt;
        if (this.label != null && this.label.length() > 0) {
            text = this.label;
            // A password shows each character as '*', so the shown length matches the label.
            if (this.constraints == javax.microedition.lcdui.TextField.PASSWORD) {
                text = "";
                for (int i = 0; i < this.label.length(); i++) {
                    text += "*";
                }
            }
        }

        paintBackground(g, this.x, this.y, this.width, this.height, selected);
        paintBorder(g, this.x, this.y, this.width, this.height, selected);

        if (null != text) {
            MainCanvas.drawClippedText(g, x + 5, y + textOffsetY, getWidth() - 2, text,
                    false, ColorSchemes.getColor(38));
        }
    }

}
