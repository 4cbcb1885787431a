package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuSpacer extends Message
{

    public MenuSpacer(int i, int j, int k)
    {
        width = i;
        height = j;
        color = k;
        x = (Screen.screenWidth - ru.belrivex.mobile.MainCanvas.separatorImage.getWidth()) / 2 - i / 2 + 1;
    }

    public MenuSpacer(ListStorage liststorage)
    {
        owner = liststorage;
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

    public final void load(DataInputStream datainputstream)
    {
        try
        {
            int i = 0;
            int j = 0;
            int k = owner != null ? owner.getChildWidth() : Screen.screenWidth - 4;
            byte byte0;
            while((byte0 = datainputstream.readByte()) != 0) 
            {
                switch(byte0)
                {
                case 49: // '1'
                    width = datainputstream.readInt();
                    break;

                case 50: // '2'
                    height = datainputstream.readInt();
                    break;

                case 53: // '5'
                    color = datainputstream.readInt();
                    break;

                case 63: // '?'
                    index = datainputstream.readInt();
                    break;

                case 51: // '3'
                    i = datainputstream.readInt();
                    break;

                case 52: // '4'
                    j = datainputstream.readInt();
                    break;

                default:
                    skipParam(byte0, datainputstream);
                    break;
                }
                if(i > 0)
                    width = k * 100 / i;
                if(j > 0)
                    height = font.getHeight() * 100 / j;
            }
            x = k / 2 - width / 2 + 1;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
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

    public final void layout(int i, int j, Vector vector, int k)
    {
        x = i;
        y = j;
    }
}
