/*
 * Square icon button read from a tagged stream: load fills the label, image, size and hint, and
 * layout only places it. Both paint paths draw the same button, so focus brings no visual change
 * here. A command whose id equals the button's index sets a tooltip, which paintOverlay draws at
 * the lower right corner.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ActionButton
        extends Message {

    private String tooltip = null;

    /**
     * Width and height both start at one item height, so the button stays square unless load reads
     * explicit sizes.
     */
    public ActionButton(ListStorage owner) {
        this.owner = owner;
        color = ColorSchemes.getColor(23);
        width = Metrics.getItemHeight();
        height = Metrics.getItemHeight();
    }

    /**
     * Reads one-byte tags, each followed by its value, until a zero tag. Unknown tags go to
     * skipParam so their values are consumed. An exception is printed and the fields read so far
     * are kept.
     */
    public final void load(DataInputStream in) {
        try {
            for (; ;) {
                byte param = in.readByte();
                if (param == 0)
                    break;
                switch (param) {
                case 17:
                    sameRow = (in.readByte() & 1) != 0;
                    break;
                case 28:
                    autoSubmit = in.readByte() > 0;
                    break;
                case 63:
                    index = (int) in.readInt();
                    break;
                case 66:
                    imageKey = in.readUTF();
                    image = Belrivex.images.loadImage(imageKey, this);
                    break;
                case 67:
                    label = in.readUTF();
                    break;
                case 84:
                    data = readBytes(in);
                    break;
                case 53:
                    width = in.readInt();
                    break;
                case 54:
                    height = in.readInt();
                    break;
                case 77:
                    hint = in.readUTF();
                    break;
                default:
                    skipParam(param, in);
                    break;
                }
            }
            // A button without its own hint uses its label.
            if (hint == null)
                hint = label;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the position changes; the size stays as the constructor or load set it.
     */
    public final void layout(int left, int top, Vector children, int len) {
        x = left;
        y = top;
    }

    public final void setLabel(String label) {
        super.setLabel(label);
    }

    public final void paint(Graphics g) {
        paintButton(g);
    }

    public final void paintSelection(Graphics g) {
        paintButton(g);
    }

    private void paintButton(Graphics g) {
        MobileUtils.pushClip(g);
        // The extra row keeps the outline's bottom edge, drawn at y + height, inside the clip.
        g.clipRect(x, y, width, height + 1);
        int cx = x + (width >> 1);
        int cy = y + (height >> 1);
        if (image == null) {
            g.drawImage(MainCanvas.ab0, cx, cy + 1, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(MainCanvas.ab0, cx, cy + 1, Graphics.VCENTER | Graphics.HCENTER);
            // With a label the image is anchored 2 px below the top so the label fits under it;
            // without one the image is centred.
            if (label == null)
                g.drawImage(image, cx, cy - 1, Graphics.VCENTER | Graphics.HCENTER);
            else
                g.drawImage(image, cx, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(ColorSchemes.getColor(86));
        g.drawRect(x, y, width - 1, height);
        if (label != null) {
            int labelWidth = 0;
            // Text that is too wide is clipped to the width less 3 px on each side; otherwise it
            // is centred, so width 40 and text 30 give an offset of 5. Either way its bottom sits
            // at y + height - 1.
            if ((labelWidth = MainCanvas.measureText(label, font)) > width) {
                MainCanvas.drawClippedText(g, x + 3, y + height - 1 - MainCanvas.measureTextHeight(label, font), width - 6, label, false, color);
            } else {
                int offsetX = (width - (labelWidth)) >> 1;
                MainCanvas.drawSmallText(g, x + offsetX, y + height - 1 - MainCanvas.measureTextHeight(label, font), label);
            }
        }
        MobileUtils.popClip(g);
    }

    public final void paintOverlay(Graphics g) {
        if (tooltip != null) {
            MainCanvas.drawTooltip(g, x + (width - 1), y + height, tooltip);
        }
    }


    public final int getWidth() {
        return width - 1;
    }

    public final int getContentHeight() {
        return height;
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Returns true only when the command is consumed; a null value clears the tooltip.
     */
    public final boolean onCommand(int id, String value) {
        if (index == id) {
            tooltip = value;
            return true;
        }
        return false;
    }
}
