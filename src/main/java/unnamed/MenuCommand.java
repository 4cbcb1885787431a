/*
 * A menu row, built either from a label and a byte payload or from a tagged stream read by load.
 * layout sizes the row around a TextItem child that holds the label, placed contentX pixels right
 * of the row's left edge to clear the icon. paint and paintSelection draw a gradient background, a
 * border, the icon and the clipped label, and differ only in the border color. onCommand stores a
 * message that paintOverlay then shows as a tooltip beside the row. contentX depends on the image
 * width, so it has to be recomputed whenever the image changes, which load does.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class MenuCommand
extends Message
{
    /**
     * The label's horizontal offset from the row's left edge is the padding, plus the icon width,
     * plus a gap of 8 in the label constructor or 4 otherwise.
     */
    private int contentX;
    private int padding;
    /**
     * The tooltip text set by onCommand; while it is null, paintOverlay draws nothing.
     */
    private String text = null;
    /**
     * paint resets this counter and paintSelection increments it.
     */
    private int drawCount = 0;
    private boolean highlighted = false;
    /**
     * The child lays out and paints the label; it is null when no label was given.
     */
    private TextItem child;
    
    public MenuCommand(String label, byte[] data) 
    {
        this(label, null, data);
    }
    
    private MenuCommand(String label, String caption, byte[] data) 
    {
        super();
        this.label = label;
        if (this.label != null) 
        {
            this.child = new TextItem(owner, this.label);
        }
        this.imageKey = null;
        this.image = MainCanvas.txtButton;
        this.data = data;
        this.padding = 4;
        // For example, a padding of 4 and an icon 20 wide give contentX 4 + 20 + 8 = 32.
        this.contentX = this.padding + (this.image != null ? this.image.getWidth() : 0) + 8;
        short code;
        // codes in the 10001-10099 range are never highlighted
        if (data != null && data.length > 2 && (code = ((short)((data[1] << 8) + data[2]))) > 10000 && code < 10100) 
        {
            this.highlighted = false;
        }
    }
    
    /**
     * No image is set yet, so contentX is only the padding plus 4; load recomputes it once the
     * image is known.
     */
    public MenuCommand(ListStorage owner) 
    {
        super();
        this.owner = owner;
        this.padding = 4;
        this.contentX = this.padding + (this.image != null ? this.image.getWidth() : 0) + 4;
    }
    
    public final int getWidth() 
    {
        return width + 1;
    }
    
    public final int getContentHeight() 
    {
        return this.height;
    }
    
    public final boolean isFocusable() 
    {
        return this.focusable;
    }
    
    /**
     * Reads tag and value pairs until a zero tag. Unknown tags go to skipParam so the tags after
     * them still line up. Afterwards the image falls back to the plain button, or to the small
     * button when the row is highlighted, and contentX is recomputed for that image. An exception
     * stops the reading but keeps the fields already read.
     */
    public final void load(DataInputStream stream) 
    {
        try 
        {
            for (byte tag = stream.readByte(); tag != 0; tag = stream.readByte()) 
            {
                switch (tag) 
                {
                    case 17: 
                    {
                        this.sameRow = ((stream.readByte() & 1) != 0);
                        break;
                    }
                    case 63: 
                    {
                        this.index = stream.readInt();
                        break;
                    }
                    case 77: 
                    {
                        this.hint = stream.readUTF();
                        break;
                    }
                    case 67: 
                    {
                        this.label = stream.readUTF();
                        // The child is rebuilt each time a label tag arrives, using this row's
                        // owner.
                        this.child = new TextItem(this.owner, this.label);
                        break;
                    }
                    case 66: 
                    {
                        this.imageKey = stream.readUTF();
                        // The loader gets this row along with the key, and the returned image is
                        // used right away.
                        this.image = Belrivex.images.loadImage(this.imageKey, this);
                        break;
                    }
                    case 21: 
                    {
                        this.focusable = (stream.readByte() > 0);
                        break;
                    }
                    case 84: 
                    {
                        this.data = this.readBytes(stream);
                        break;
                    }
                    case 30: 
                    {
                        this.highlighted = (stream.readByte() > 0);
                        break;
                    }
                    case 28: 
                    {
                        this.autoSubmit = (stream.readByte() > 0);
                        break;
                    }
                    default: 
                    {
                        this.skipParam(tag, stream);
                        break;
                    }
                }
            }
            if (this.imageKey == null) 
            {
                this.image = MainCanvas.txtButton;
            }
            // A highlighted row uses the small button even when an image key was given.
            if (this.highlighted) 
            {
                this.image = MainCanvas.txtButtonSmall;
            }
            this.padding = 4;
            this.contentX = this.padding + (this.image != null ? this.image.getWidth() : 0) + 4;
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Row height starts at one and a quarter font heights, so a 16-pixel font gives 20. A taller
     * label raises it to the label height plus half a font height: a 34-pixel label gives 42. The
     * label is then moved down to center it, by (42 - 34) >> 1 = 4.
     */
    public final void layout(int left, int top, Vector items, int right) 
    {
        this.width = right - left;
        this.height = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
        this.x = left;
        this.y = top;
        if (this.child != null) 
        {
            this.child.wrapMode = 0;
            // The label is laid out contentX right of the row's left, past the icon.
            this.child.layout(left + this.contentX, top, null, right);
            if (this.child.getContentHeight() > this.height) 
            {
                this.height = this.child.getContentHeight() + (MainCanvas.currentFontHeight() >> 1);
            }
            this.child.shiftY(this.height - this.child.getContentHeight() >> 1);
        }
    }
    
    /**
     * The label moves together with the row, so its offset from layout is kept.
     */
    public final void shiftY(int delta) 
    {
        this.y += delta;
        if (this.child != null) 
        {
            this.child.shiftY(delta);
        }
    }
    
    private static void drawSeparator(Graphics graphics, int left, int top, int w, int h, boolean selected) 
    {
        // The whole row is filled with a gradient between scheme colors 24 and 27.
        MainCanvas.fillGradient(graphics, left, top, w - 1, h, 1, h, ColorSchemes.getColor(24), ColorSchemes.getColor(27));
    }
    
    /**
     * The border is color 34 when selected, otherwise 28 for highlighted rows, otherwise 84.
     * drawRect with w - 1 and h - 1 keeps the outline inside a w by h area.
     */
    private void drawBox(Graphics graphics, int left, int top, int w, int h, boolean selected) 
    {
        if (selected) 
        {
            graphics.setColor(ColorSchemes.getColor(34));
        }
        else if (this.highlighted) 
        {
            graphics.setColor(ColorSchemes.getColor(28));
        }
        else 
        {
            graphics.setColor(ColorSchemes.getColor(84));
        }
        graphics.drawRect(left, top, w - 1, h - 1);
    }
    
    public final void paint(Graphics graphics) 
    {
        this.drawCount = 0;
        MenuCommand.drawSeparator(graphics, this.x, this.y, this.width, this.height, false);
        this.drawBox(graphics, this.x, this.y, this.width, this.height, false);
        // The icon is drawn only when shorter than the row.
        if (this.image != null && this.image.getHeight() < this.height) 
        {
            graphics.drawImage(this.image, this.x + this.padding, this.y + this.height / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        // The clip keeps the label inside the row, one pixel short of its right edge; pushClip and
        // popClip restore the clip that was set before.
        MobileUtils.pushClip(graphics);
        graphics.setClip(this.x, this.y, this.width - 1, this.height);
        if (this.child != null) 
        {
            this.child.paint(graphics);
        }
        MobileUtils.popClip(graphics);
    }
    
    /**
     * Draws the same as paint but uses the selected border color.
     */
    public final void paintSelection(Graphics graphics) 
    {
        ++this.drawCount;
        MenuCommand.drawSeparator(graphics, this.x, this.y, this.width, this.height, false);
        this.drawBox(graphics, this.x, this.y, this.width, this.height, true);
        if (this.image != null && this.image.getHeight() < this.height) 
        {
            graphics.drawImage(this.image, this.x + this.padding, this.y + this.height / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        MobileUtils.pushClip(graphics);
        graphics.setClip(this.x, this.y, this.width - 1, this.height);
        if (this.child != null) 
        {
            this.child.paint(graphics);
        }
        MobileUtils.popClip(graphics);
    }
    
    public final void paintOverlay(Graphics graphics) 
    {
        if (this.text != null) 
        {
            // The tooltip is anchored at the row's bottom right, just past the extra pixel that
            // getWidth reports.
            MainCanvas.drawTooltip(graphics, this.x + (this.width + 1), this.y + this.height, this.text);
        }
    }
    
    /**
     * A command is claimed only when its index equals the index this row read from tag 63; the
     * message then shows in paintOverlay.
     */
    public final boolean onCommand(int commandIndex, String message) 
    {
        if (this.index == commandIndex) 
        {
            this.text = message;
            return true;
        }
        return false;
    }
}
