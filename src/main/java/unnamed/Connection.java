/*
 * Base for views drawn below the current screen's view area: by default it refuses up and down
 * moves, reports zero content height and paints only a header of three service tab names, leaving
 * createMenu to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public abstract class Connection
{
    protected void onLeave() {
    }

    public boolean moveDown() {
        return false;
    }

    public boolean moveUp() {
        return false;
    }

    public abstract MenuItem createMenu();

    public int getContentHeight() {
        return 0;
    }

    public void paint(Graphics g) {
        paintHeader(g);
    }

    public final void paintHeader(Graphics g) {
        int y = MainCanvas.getCurrentScreen().computeViewHeight() + 1;
        g.drawImage(MainCanvas.headerImage, 0, y, 0);
        y++;
        String firstName = null;

        for (int column = 0; column < 3; ++column) {
            int serviceIndex = ServiceCard.serviceAtColumn(column);
            if (column == 0) {
                firstName = ServiceCard.serviceNames[serviceIndex];
            }

            // Column 1 uses color 69 and the others 70; columns at or past serviceCount repeat
            // column 0's name. Each name is centred in its tab and shifted by (column - 1) * 2, so
            // with tabWidth 60 and a 30-pixel name, column 2 starts at 2 + 120 + 30 - 15 = 137.
            int color = column == 1 ? ColorSchemes.getColor(69) : ColorSchemes.getColor(70);
            String name = column < ServiceCard.serviceCount ? ServiceCard.serviceNames[serviceIndex] : firstName;
            MainCanvas.drawClippedText(g, (column - 1 << 1) + ServiceCard.tabWidth * column + ServiceCard.tabWidth / 2 - MainCanvas.measureText(name, MainCanvas.currentFont()) / 2, y, ServiceCard.tabWidth, name, false, color);
        }

    }
}
