/*
 * Draws a strip of square cells, one per index below total, under the current screen's view area,
 * with an icon area on its left for services that have unread messages. All state is static and
 * shared. setState must run before paint and handlePointer, because it computes the cell count,
 * page size and scroll mode they read and rebuilds the icon list. Touches on the strip mark a
 * pressed cell, write the chosen index to MainCanvas.pageStack.currentIndex, or open a popup
 * listing every unread service's icon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

public final class HotBar
{
    private static int total = 0;
    private static int selectedIndex = 0;
    /**
     * -1 means no cell is pressed; cleared whenever setState receives a different selection.
     */
    private static int pressedIndex = -1;
    /**
     * Mode 0 shows indices from the start, mode 1 keeps the selection at a fixed cell with arrows
     * on both sides, and mode 2 shows the last pageSize indices.
     */
    private static int scrollMode = 0;
    private static int visibleCount = 0;
    private static int pageSize = 0;
    private static int barHeight = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
    private static int barY = 0;
    /**
     * Grows by 16 per unread service and is used as the height of the expanded icon popup, where
     * the icons stack 16 pixels apart.
     */
    private static int contentWidth = 0;
    private static boolean expanded = false;
    private static Vector visibleIcons = new Vector();
    public static Image placeholderIcon = null;

    public static void setState(int total, int selectedIndex) {
        // The bar height never drops below 18 pixels.
        if (barHeight < 18) {
            barHeight = 18;
        }
        HotBar.total = total;
        if (selectedIndex != HotBar.selectedIndex) {
            pressedIndex = -1;
        }
        HotBar.selectedIndex = selectedIndex;
        // visibleCount is how many cell widths fit after reserving 38 pixels, and pageSize is
        // about half of that: screen width 176 with a 14-pixel tab image gives 138 / 14 = 9 and 9
        // / 2 + 1 = 5.
        pageSize = (visibleCount = (Screen.screenWidth - 38) / (MainCanvas.tabAngle != null ? MainCanvas.tabAngle.getWidth() : barHeight)) / 2 + 1;
        // With total 20 and pageSize 5, selections 0 to 4 use mode 0, selections 16 to 19 use mode
        // 2, and selections 5 to 15 use mode 1.
        if (HotBar.selectedIndex < pageSize) {
            scrollMode = 0;
        } else if (HotBar.selectedIndex > HotBar.total - pageSize) {
            scrollMode = 2;
        } else {
            scrollMode = 1;
        }
        visibleIcons.removeAllElements();
        contentWidth = 0;

        // The icon list is rebuilt from scratch in card order, keeping only cards that report
        // unread items.
        for (int index = 0; index < ServiceCard.getCount(); ++index) {
            ServiceCard card;
            if ((card = ServiceCard.getInstance((byte) index)).hasUnread()) {
                visibleIcons.addElement(card);
                contentWidth += 16;
            }
        }
    }

    public static void paint(Graphics g) {
        barY = MainCanvas.getCurrentScreen().computeViewHeight();
        g.setColor(13948116);
        g.fillRect(0, barY, Screen.screenWidth, barHeight);
        g.setColor(ColorSchemes.getColor(4));
        g.drawLine(0, barY + barHeight, Screen.screenWidth, barY + barHeight);
        g.setColor(11776947);
        g.drawLine(0, barY, Screen.screenWidth, barY);
        // Without the tab image, only the bar background and its edge lines are drawn.
        if (MainCanvas.tabAngle == null) {
            return;
        }
        int selectedX = 0;
        int x = 27;
        // Each cell is a square half the bar height in size, placed a quarter of the way down;
        // cells start at x = 27 and are (barHeight >> 1) + 2 pixels apart.
        int cellTop = barHeight >> 2;
        switch (scrollMode) {
            case 0:
                // Mode 0 draws indices from 0 up to visibleCount - 2 or total - 1, whichever comes
                // first. The selected index is drawn as the tab image, the last index uses its own
                // fixed colors, and the pressed index gets a different fill.
                for (int index = 0; index < visibleCount - 1 && index <= total - 1; ++index) {
                    if (index == selectedIndex) {
                        g.drawImage(MainCanvas.tabAngle, x, barY + barHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
                        selectedX = x;
                    } else if (index == total - 1) {
                        drawCell(g, x, barY + cellTop + 1, barHeight >> 1, 10541237, 2651728);
                    } else {
                        drawCell(g, x, barY + cellTop + 1, barHeight >> 1, index == pressedIndex ? 11474709 : ColorSchemes.getColor(50), ColorSchemes.getColor(21));
                    }

                    x += (barHeight >> 1) + 2;
                }

                // The right arrow appears only when total reaches visibleCount.
                if (total >= visibleCount) {
                    g.drawImage(MainCanvas.rightTabArrow, x, barY + (barHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                }
                break;
            case 1:
                {
                    g.drawImage(MainCanvas.leftTabArrow, 25, barY + (barHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    int cellX = 27 + ((barHeight >> 1) + 2);

                    // Cell k shows stack k + selectedIndex - pageSize + 1, so the selection sits in
                    // cell pageSize - 1.
                    for (int index = 1; index < visibleCount - 1; ++index) {
                        if (index == pageSize - 1) {
                            g.drawImage(MainCanvas.tabAngle, cellX, barY + barHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
                            selectedX = cellX;
                        } else {
                            drawCell(g, cellX, barY + cellTop + 1, barHeight >> 1, index + selectedIndex - pageSize + 1 == pressedIndex ? 11474709 : ColorSchemes.getColor(50), ColorSchemes.getColor(21));
                        }

                        cellX += (barHeight >> 1) + 2;
                    }

                    g.drawImage(MainCanvas.rightTabArrow, cellX, barY + (barHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    break;
                }
            case 2:
                {
                    g.drawImage(MainCanvas.leftTabArrow, 25, barY + (barHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                    int cellX = 27 + ((barHeight >> 1) + 2);

                    // After the left arrow, the cells show the last pageSize indices, total -
                    // pageSize through total - 1.
                    for (int index = total - pageSize; index < total; ++index) {
                        if (index == selectedIndex) {
                            g.drawImage(MainCanvas.tabAngle, cellX, barY + barHeight + 1, Graphics.BOTTOM | Graphics.LEFT);
                            selectedX = cellX;
                        } else if (index == total - 1) {
                            drawCell(g, cellX, barY + cellTop + 1, barHeight >> 1, 10541237, 2651728);
                        } else {
                            drawCell(g, cellX, barY + cellTop + 1, barHeight >> 1, index == pressedIndex ? 11474709 : ColorSchemes.getColor(50), ColorSchemes.getColor(21));
                        }

                        cellX += (barHeight >> 1) + 2;
                    }
                    break;
                }
            default:
                break;
        }

        // The two rule lines under the bar leave a gap the width of the tab image at the selected
        // cell's x.
        int width = MainCanvas.tabAngle.getWidth();
        g.setColor(14474460);
        g.drawLine(0, barY + barHeight + 1, selectedX, barY + barHeight + 1);
        g.drawLine(selectedX + width, barY + barHeight + 1, Screen.screenWidth - 5, barY + barHeight + 1);
        g.setColor(15198183);
        g.drawLine(0, barY + barHeight + 2, selectedX - 1, barY + barHeight + 2);
        g.drawLine(selectedX + width + 1, barY + barHeight + 2, Screen.screenWidth - 5, barY + barHeight + 2);
        // When collapsed, the left area shows the first unread service's icon, or the placeholder
        // when nothing is unread. When expanded, a box contentWidth + 4 tall lists every unread
        // icon 16 pixels apart.
        if (!expanded) {
            if (visibleIcons.size() > 0) {
                g.drawImage(((ServiceCard) visibleIcons.elementAt(0)).getMessageIcon(), 4, barY + 3, Graphics.TOP | Graphics.LEFT);
                return;
            }

            if (placeholderIcon != null) {
                g.drawImage(placeholderIcon, 0, barY + 2, Graphics.TOP | Graphics.LEFT);
                return;
            }
        } else {
            g.setColor(ColorSchemes.getColor(50));
            g.fillRect(0, barY, 25, contentWidth + 4);
            g.setColor(ColorSchemes.getColor(22));
            g.drawRect(-1, barY, 24, contentWidth + 3);

            for (int index = 0; index < visibleIcons.size(); ++index) {
                g.drawImage(((ServiceCard) visibleIcons.elementAt(index)).getMessageIcon(), 4, (index << 4) + barY + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * drawRect covers one pixel more than fillRect of the same size, so the border frames the fill
     * on the right and bottom.
     */
    private static void drawCell(Graphics g, int x, int y, int size, int fillColor, int borderColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, size - 1, size - 1);
        g.setColor(borderColor);
        g.drawRect(x, y, size - 1, size - 1);
    }

    /**
     * secondValue is used as the horizontal coordinate and thirdValue as the vertical one; x below
     * 19 is the icon area. While expanded, a type 7 event picks the icon row under it, (y - barY)
     * / 16, so barY 20 and y 55 give row 2. Any type 7 event then closes the popup, and the method
     * returns false.
     */
    public static boolean handlePointer(Stamp stamp) {
        boolean handled = false;
        if (expanded) {
            if (stamp.type == 7) {
                if (stamp.secondValue < 19) {
                    int index;
                    if (contentWidth == 16) {
                        index = 0;
                    } else {
                        index = (stamp.thirdValue - barY) / 16;
                    }

                    if (index >= 0 && index < visibleIcons.size()) {
                        ServiceCard.switchTo(((ServiceCard) visibleIcons.elementAt(index)).getServiceType());
                    }
                }

                expanded = false;
            }
        } else if (stamp.thirdValue >= barY && stamp.thirdValue <= barY + barHeight) {
            switch (stamp.type) {
                case 7:
                    // A type 7 event in the icon area switches straight to a single unread
                    // service, or opens the popup when there are several; elsewhere it only marks
                    // the cell under it as pressed.
                    if (stamp.secondValue < 19) {
                        if (visibleIcons.size() > 0) {
                            if (visibleIcons.size() == 1) {
                                ServiceCard.switchTo(((ServiceCard) visibleIcons
                                        .elementAt(0)).getServiceType());
                            } else {
                                expanded = true;
                            }
                        }
                    } else {
                        pressedIndex = indexAt(stamp.secondValue);
                    }
                    handled = true;
                    break;
                case 9:
                    // A type 9 event in the icon area sets MainCanvas.overlayActive only when the
                    // placeholder is showing; on a cell whose index is in range, it makes that
                    // index current in pageStack.
                    if (stamp.secondValue < 19) {
                        if (visibleIcons.size() <= 0 && placeholderIcon != null) {
                            MainCanvas.overlayActive = true;
                        }
                    } else if ((pressedIndex = indexAt(stamp.secondValue)) >= 0 && pressedIndex < total) {
                        MainCanvas.pageStack.currentIndex = pressedIndex;
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        return handled;
    }

    /**
     * The stack whose cell paint drew under x: cells start at x = 27, one step apart; in modes 1
     * and 2 the first step holds the left arrow, mode 1 shows the stacks around the selection and
     * mode 2 the last pageSize stacks.
     */
    private static int indexAt(int x) {
        int result = -1;
        // With barHeight 18 the step is 11 and x 60 gives cell 3. In mode 1 with selectedIndex 10
        // and pageSize 5, that is index 3 + 10 - 5 + 1 = 9; in mode 2 with total 20, it is 20 - 5
        // + 3 - 1 = 17.
        int cell = (x - 27) / ((barHeight >> 1) + 2);
        switch (scrollMode) {
            case 0:
                result = cell;
                break;
            case 1:
                result = cell > 0 ? cell + selectedIndex - pageSize + 1 : -1;
                break;
            case 2:
                result = cell > 0 ? total - pageSize + cell - 1 : -1;
                break;
            default:
                break;
        }
        return result;
    }
}
