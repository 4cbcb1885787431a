/*
 * A non-focusable list item that draws a horizontal spacer. The color field picks the drawing: -1
 * draws the shared separator image, a value of 0 or more fills a rectangle in that colour, and
 * other negative values such as -2 draw nothing. load reads tagged size, colour and index
 * parameters from a stream and centres the item in the space available.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuSpacer extends Message
{

    public MenuSpacer(int width, int height, int color)
    {
        this.width = width;
        this.height = height;
        this.color = color;
        // Centres the spacer against the separator image's width, so that image must already be
        // loaded.
        x = (Screen.screenWidth - ru.belrivex.mobile.MainCanvas.separatorImage.getWidth()) / 2 - width / 2 + 1;
    }

    public MenuSpacer(ListStorage owner)
    {
        this.owner = owner;
        width = Screen.screenWidth;
        height = 3;
        color = -2;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getContentHeight()
    {
        return height;
    }

    public final boolean isFocusable()
    {
        return false;
    }

    public final void paintSelection(Graphics graphics)
    {
    }

    public final void load(DataInputStream in)
    {
        try
        {
            int widthScale = 0;
            int heightScale = 0;
            // Without an owner, the width available falls back to the screen width minus 4.
            int availableWidth = owner != null ? owner.getChildWidth() : Screen.screenWidth - 4;
            byte tag;
            // A tag of 0 ends the parameter list; unknown tags are handed to skipParam so the
            // stream stays aligned.
            while((tag = in.readByte()) != 0) 
            {
                switch(tag)
                {
                case 49:
                    width = in.readInt();
                    break;

                case 50:
                    height = in.readInt();
                    break;

                case 53:
                    color = in.readInt();
                    break;

                case 63:
                    index = in.readInt();
                    break;

                case 51:
                    widthScale = in.readInt();
                    break;

                case 52:
                    heightScale = in.readInt();
                    break;

                default:
                    skipParam(tag, in);
                    break;
                }
                // The scale is a divisor on 100, recomputed after every tag. With 240 available, a
                // scale of 200 gives width 120 and a scale of 50 gives 480. Height is scaled from
                // the font height the same way.
                if(widthScale > 0)
                    width = availableWidth * 100 / widthScale;
                if(heightScale > 0)
                    height = font.getHeight() * 100 / heightScale;
            }
            // Centres horizontally: 240 available and width 120 give x = 61.
            x = availableWidth / 2 - width / 2 + 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics graphics)
    {
        if(color == -1)
        {
            if(ru.belrivex.mobile.MainCanvas.separatorImage != null)
                graphics.drawImage(ru.belrivex.mobile.MainCanvas.separatorImage, x, y, 0);
        } else
        {
            if(color >= 0)
            {
                graphics.setColor(color);
                graphics.fillRect(x, y, width, height);
                return;
            }
        }
    }

    /**
     * Replaces the x computed in load with the given position; siblings and right are not used.
     */
    public final void layout(int x, int y, Vector siblings, int right)
    {
        this.x = x;
        this.y = y;
    }
}
