/*
 * A centered popup card showing an optional icon, a scrolling title, either a thumbnail or wrapped
 * description text, and a scrolling subtitle. Icon and thumbnail are requested from the shared
 * image loader by key. The card adds itself to MainCanvas.dialogs only once every expected image
 * is present, either at once when loadImage returns one or later through setImage. accepts and
 * setImage both match by the hash of those keys. Layout is worked out on the first paint and kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class MediaItem
    implements Filter, ImageListener
{
    private Image icon;
    private Image thumbnail;
    private TextItem textLabel;
    public byte kind;
    private int originX = -1;
    private int originY = -1;
    private int width = 0;
    private int height = 0;
    private static Image[] defaultIcons;
    private String title;
    private String subtitle;
    public byte[] payload;
    private boolean laidOut = false;
    private int textBottom = 0;
    private String imageKey;
    private String iconKey;
    private int titleScroll = 0;
    private int subtitleScroll = 0;

    /**
     * Text-only card: kind -1 gives the default subtitle, and there is no payload or image.
     */
    public MediaItem(String label, String desc, byte icon)
    {
        this(label, desc, (byte)-1, null, null, icon);
    }

    private MediaItem(String title, String desc, byte kind, byte[] payload,
           Image image, byte icon)
    {
        this.kind = kind;
        this.title = title;
        textLabel = new TextItem(desc);
        if (kind >= 0)
        {
            subtitle = kind + Lang.getString(Lang.kindSuffix);
        }
        else
        {
            subtitle = Lang.getString(Lang.defaultSubtitle);
        }
        this.payload = payload;
        thumbnail = null;
    }

    public MediaItem(String title, String desc, byte kind, byte[] payload,
            String imgUrl, String cacheKey)
    {
        this(title, desc, kind, payload, null, (byte)0);

        // An icon returned at once shows the card right away only when no thumbnail is expected.
        if (imgUrl != null)
        {
            imgUrl.hashCode();
            iconKey = imgUrl;
            icon = Belrivex.images.loadImage(imgUrl, this);
            if (icon != null && cacheKey == null)
            {
                MainCanvas.dialogs.addElement(this);
            }
        }
        if (cacheKey != null)
        {
            cacheKey.hashCode();
            imageKey = cacheKey;
            thumbnail = Belrivex.images.loadImage(cacheKey, this);
            // The thumbnail shows the card if the icon is already present or none was requested;
            // otherwise setImage ends the wait.
            if ((icon != null || imgUrl == null) && thumbnail != null)
            {
                MainCanvas.dialogs.addElement(this);
            }
        }
        // A card with no images to wait for is shown at once.
        if ((imgUrl == null || imgUrl.length() == 0) && cacheKey == null)
        {
            MainCanvas.dialogs.addElement(this);
        }
        Belrivex.images.requestFlush();
    }

    public final void paintItem(Graphics g)
    {
        int titleY = 3;
        int titleX = 3;
        int topY = MainCanvas.currentFontHeight();

        // Layout is computed once, so later changes in screen size or images are not measured
        // again.
        if (!laidOut)
        {
            if (this.thumbnail != null)
            {
                this.width = this.thumbnail.getWidth();
            }
            else
            {
                // Without a thumbnail the card is five sixths of the screen width, e.g. 200 on a
                // 240-pixel screen, which puts originX at 20.
                this.width = Screen.screenWidth - (Screen.screenWidth/6);
            }
            this.originX = Screen.screenWidth/2 - this.width/2;
            int areaHeight = this.icon != null ?
                (this.icon.getHeight() + 5) : 13 << 1;
            int textHeight =
                MainCanvas.measureTextHeight
                    (this.subtitle, MainCanvas.currentFont());
            int imgHeight;
            if (this.thumbnail != null)
            {
                imgHeight = this.thumbnail.getHeight();
                this.height = imgHeight + areaHeight + textHeight;
            }
            else
            {
                // Without a thumbnail the card is five sixths of the screen height, and what
                // header and subtitle leave holds the text: a 320-pixel screen, a 16-pixel icon
                // and a 15-pixel subtitle give height 267, text area 231, textBottom 252 and
                // originY 26.
                this.height = Screen.screenHeight - (Screen.screenHeight/6);
                imgHeight = (Screen.screenHeight - (Screen.screenHeight/6)) - areaHeight -
                    textHeight;
                this.textLabel.layout
                    (3, areaHeight + 3, null, this.width - (3 << 1));
                this.textLabel.color = 0x747474;
            }
            this.textBottom = areaHeight + imgHeight;
            this.originY = (Screen.screenHeight - imgHeight - areaHeight
                - textHeight)/2;
            this.laidOut = true;
        }
        // Drawing uses card-relative coordinates; the translate is undone at the end to restore
        // the caller's origin.
        g.translate(originX, originY);
        g.setColor(ColorSchemes.getColor(50));
        g.fillRect(0, 0, width, height);
        if (icon != null)
        {
            topY = Math.max(topY, icon.getHeight());
            // Centers the title on the icon: a 32-pixel icon with a 16-pixel font gives y =
            // (16>>1)+5 = 13, and x moves past the icon plus a 5-pixel gap.
            titleY = (((icon.getHeight() - MainCanvas.currentFontHeight())
                    >> 1) + 5);
            titleX = titleX +  (icon.getWidth() + 5);
            g.drawImage(icon, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        if (title != null)
        {
            titleScroll = MainCanvas.drawScrollingText(g, titleX, titleY, width, title, false,
                ColorSchemes.getColor(72), titleScroll, 2);
        }
        if (thumbnail != null)
        {
            g.setColor(ColorSchemes.getColor(72));
            g.drawImage(thumbnail, 0, topY, 0);
        }
        else
        {
            textLabel.paint(g);
        }
        if (subtitle != null)
        {
            subtitleScroll = MainCanvas.drawScrollingText(g, 3, textBottom, width, subtitle, false,
                ColorSchemes.getColor(74), subtitleScroll, 2);
        }
        g.setColor(ColorSchemes.getColor(76));
        g.drawRect(0, 0, width, height);
        g.translate(-originX, -originY);
    }

    public final void updateHover(int x, int y)
    {
        // Points on the edges count as inside; any point beyond the card's rectangle closes it.
        boolean close = x < originX || x > originX + width ||
            y < originY || y > originY + height;
        MainCanvas.instance.closeDialog(close);
    }

    /**
     * Loads p0.png to p4.png once; a failed image leaves its slot null and does not stop the
     * others.
     */
    public static void loadDefaultIcons()
    {
        if (defaultIcons == null)
        {
            defaultIcons = new Image[5];
            for (int i = 0; i < defaultIcons.length; i++)
            {
                try
                {
                    defaultIcons[i] = Belrivex.theme.loadImage("p" + i + ".png");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the hash of the key that finished loading. The thumbnail key is checked first, so
     * if both keys share a hash only the thumbnail is set. The image data is queued for writing
     * under its key hash, and the card is shown once no other expected image is missing; unknown
     * keys are ignored.
     */
    public final void setImage(int key, Image image, byte[] data)
    {
        if (imageKey != null && imageKey.hashCode() == key)
        {
            thumbnail = image;
            ImageCache.queueWrite(imageKey.hashCode(), data);
            // Wait for the icon too if one is expected
            if (iconKey != null && !iconKey.equals("") && icon == null)
            {
                return;
            }
        }
        else if (iconKey != null && iconKey.hashCode() == key)
        {
            icon = image;
            ImageCache.queueWrite(iconKey.hashCode(), data);
            // Wait for the thumbnail too if one is expected
            if (imageKey != null && !imageKey.equals("") && (imageKey == null ||
                thumbnail == null))
            {
                return;
            }
        }
        else
        {
            return;
        }
        MainCanvas.dialogs.addElement(this);
    }

    public final boolean accepts(int key)
    {
        if ((imageKey != null && imageKey.hashCode() == key) ||
            (iconKey != null && iconKey.hashCode() == key))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
