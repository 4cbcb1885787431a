/*
 * A focusable image viewer item. It requests an image by key, sized to nearly the full screen area
 * between the top and bottom bars. When setImage delivers the image, the item centers it, draws
 * two frames around it, and draws left and right arrows when payloads for neighboring images
 * exist. LEFT and RIGHT key events pass those payloads to PacketReader. Until an image arrives, a
 * dotted outline of the item's bounds is drawn instead. setImage uses y, so the image is centered
 * correctly only if layout has already run.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class TestItem
extends Message
{
    /**
     * Both arrow images are shared by every instance and loaded once from resources; a failed load
     * leaves them null.
     */
    private static Image rightImage;
    private static Image leftImage;
    private int imageX = 0;
    private int imageY = 0;
    private int imageWidth;
    private int imageHeight;
    /**
     * Packets for the previous and next images. When one is set, its arrow is drawn and the
     * matching key hands it to PacketReader.
     */
    private byte[] prevData;
    private byte[] nextData;
    
    static 
    {
        try 
        {
            if (rightImage == null) 
            {
                rightImage = Image.createImage("/right.png");
            }
            if (leftImage == null) 
            {
                leftImage = Image.createImage("/left.png");
            }
        }
        catch (Exception e) 
        {
        }
    }
    
    /**
     * The height is the screen height minus both bars, 3, and 5 more, and the width is the screen
     * width minus 9. A 320-pixel screen with 20-pixel bars gives 320 - 43 - 5 = 272. The image is
     * requested at that size under a fixed key.
     */
    public TestItem(ListStorage owner) 
    {
        super();
        this.owner = owner;
        this.height = (Screen.screenHeight - (MainCanvas.bottomBarHeight() + MainCanvas.topBarHeight() + 3) - 0 - 5);
        this.x = 2;
        this.width = Screen.screenWidth - 4 - 5;
        this.imageKey = "http://images.example/photo/sample.jpg";
        this.image = Belrivex.images.loadImage(this.imageKey, this, width, height);
    }
    
    public final void layout(int left, int top, Vector items, int right) 
    {
        this.y = top;
        // The size is recomputed the same way on every layout, so width and height read from tags
        // 55 and 56 are replaced here; only top comes from the caller.
        this.height = (Screen.screenHeight - (MainCanvas.bottomBarHeight() + MainCanvas.topBarHeight() + 3) - 5);
        this.x = 2;
        this.width = Screen.screenWidth - 4 - 5;
        // Until an image arrives, the image position follows left and top; setImage replaces it
        // with a centered position.
        if (this.image == null) 
        {
            this.imageX = left;
            this.imageY = top;
        }
    }
    
    /**
     * Reads tag and value pairs up to a zero tag and passes unknown tags to skipParam. The image
     * is requested only after all tags are read, so the width and height from tags 55 and 56 are
     * the size that gets requested.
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
                    case 19: 
                    {
                        this.visible = (stream.readByte() > 0);
                        break;
                    }
                    case 28: 
                    {
                        this.autoSubmit = (stream.readByte() > 0);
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
                    case 56: 
                    {
                        this.height = stream.readInt();
                        break;
                    }
                    case 55: 
                    {
                        this.width = stream.readInt();
                        break;
                    }
                    case 86: 
                    {
                        this.nextData = this.readBytes(stream);
                        break;
                    }
                    case 85: 
                    {
                        this.prevData = this.readBytes(stream);
                        break;
                    }
                    case 66: 
                    {
                        this.imageKey = stream.readUTF();
                        break;
                    }
                    case 84: 
                    {
                        this.data = this.readBytes(stream);
                        break;
                    }
                    default: 
                    {
                        this.skipParam(tag, stream);
                        break;
                    }
                }
            }
            if (this.imageKey != null) 
            {
                this.image = Belrivex.images.loadImage(this.imageKey, this, width, height);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    public final boolean isFocusable() 
    {
        return true;
    }
    
    public final void paint(Graphics graphics) 
    {
        // The item is drawn the same way whether or not it is focused.
        this.paintSelection(graphics);
    }
    
    public final void paintSelection(Graphics graphics) 
    {
        if (this.image != null) 
        {
            // 0x14 is TOP | LEFT, so the image's top-left corner sits at imageX, imageY.
            graphics.drawImage(this.image, this.imageX, this.imageY, 0x14);
            graphics.setColor(ColorSchemes.getColor(88));
            // The inner rectangle starts one pixel up and left of the image, in color 88. The
            // outer rectangle starts two pixels up and left, is two pixels larger, and uses color
            // 89.
            graphics.drawRect(this.imageX - 1, this.imageY - 1, this.imageWidth, this.imageHeight);
            graphics.setColor(ColorSchemes.getColor(89));
            graphics.drawRect(this.imageX - 2, this.imageY - 2, this.imageWidth + 2, this.imageHeight + 2);
            if (this.prevData != null) 
            {
                // Both arrows sit on the item's bottom edge, one aligned with the image's left
                // side and the other with its right side.
                graphics.drawImage(leftImage, this.imageX, y + height, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (this.nextData != null) 
            {
                graphics.drawImage(rightImage, this.imageX + this.imageWidth - 1, y + height, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        else 
        {
            graphics.setColor(ColorSchemes.getColor(88));
            // Stroke style 1 is Graphics.DOTTED; it is reset to SOLID afterwards so later drawing
            // is solid.
            graphics.setStrokeStyle(1);
            graphics.drawRect(this.x, this.y, this.width, this.height);
            graphics.setStrokeStyle(0);
        }
    }
    
    /**
     * Centers the image horizontally on the screen and vertically in the item, one pixel lower. A
     * 240-pixel screen and a 200-pixel-wide image give imageX 20. A height of 272, an image 150
     * high and y 30 give imageY 30 + 61 + 1 = 92.
     */
    public final void setImage(int id, Image loaded, byte[] imageData) 
    {
        this.image = loaded;
        if (this.image != null) 
        {
            this.imageWidth = loaded.getWidth();
            this.imageHeight = loaded.getHeight();
            this.imageX = Screen.screenWidth - this.imageWidth >> 1;
            this.imageY = y + (height - this.imageHeight >> 1) + 1;
        }
    }
    
    public final boolean handleEvent(Stamp evt) 
    {
        // LEFT and RIGHT open the previous or the next image
        if (evt.type == 3 && (evt.thirdValue == Canvas.LEFT || evt.thirdValue == Canvas.RIGHT)) 
        {
            // A type-3 event with LEFT or RIGHT is consumed even when the matching payload is
            // missing; every other event goes on to Message.
            boolean previous = evt.thirdValue == Canvas.LEFT;
            if (previous && this.prevData != null) 
            {
                PacketReader.handlePacket(this.prevData);
            }
            else if (!previous && this.nextData != null) 
            {
                PacketReader.handlePacket(this.nextData);
            }
            return true;
        }
        return super.handleEvent(evt);
    }
    
    public final int getWidth() 
    {
        return width;
    }
    
    public final int getContentHeight() 
    {
        return height;
    }
}
