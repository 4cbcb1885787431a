/*
 * A focusable list component that keeps every (id, label) pair and a visible subset which layout
 * rebuilds through a substring filter. Layout sets the row height, the box height, and 8 px arrow
 * strips when the rows do not fit. Key and pointer events move a selected index, and clampScroll
 * keeps that row in view by changing a non-positive scroll offset that paintList applies to the
 * rows.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ListBox extends Message {

    /**
     * allLabels and allIds are parallel lists, as are visibleLabels and visibleIds, so index i in
     * one matches index i in the other.
     */
    private final Vector allLabels = new Vector();
    private String filter = null;
    private final Vector visibleLabels = new Vector();
    private final Vector allIds = new Vector();
    private final Vector visibleIds = new Vector();
    private int contentHeight = 0;
    private int visibleHeight;
    private int selectedIndex = -1;
    /**
     * Bit 1 shows the down arrow and bit 2 the up arrow. layout sets the value to 3 or 0.
     */
    private int arrowFlags = 0;
    /**
     * Pixel shift applied to the rows. It is 0 at the top and negative when scrolled down.
     */
    private int scrollOffset = 0;
    private int itemHeight = 0;
    private int arrowHeight;
    private static Image upArrowImage;
    private static Image downArrowImage;

    static {
        // The images are loaded once for all list boxes. If loading fails they stay null.
        try {
            downArrowImage = Belrivex.theme.loadImage("black_down.png");
            upArrowImage = Belrivex.theme.loadImage("black_up.png");
        } catch (Exception e) { }
    }

    public final void load(DataInputStream in) {
    }

    /**
     * The new item is visible right away. The filter is only applied again on the next layout.
     */
    public final void addItem(int id, String label) {
        Integer idObj = new Integer(id);

        allLabels.addElement(label);
        allIds.addElement(idObj);

        visibleLabels.addElement(label);
        visibleIds.addElement(idObj);
    }

    public final void setFilter(String filterText) {
        // An empty or null text turns filtering off. The change takes effect on the next layout.
        if (filterText != null && filterText.length() > 0) {
            filter = filterText;
        } else {
            filter = null; // disable filter
        }
    }

    //Screen Related Operations
    public final void setPreferredHeight(int height) {
        // The height is fixed at 60 px whatever value is passed. layout may later shrink it to the
        // content height.
        this.height = 60;
    }

    public final void layout(int x, int y, Vector unused, int maxWidth) {
        this.x = x;
        this.y = y;
        width = maxWidth - x;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        scrollOffset = 0;
        // Row height is the font height plus a quarter of it, so a 16 px font gives 20 px rows.
        itemHeight = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
        if (filter != null) {
            visibleLabels.setSize(0);
            visibleIds.setSize(0);
            for (int i = 0; i < allLabels.size(); i++) {
                // Case-sensitive substring match through indexOf.
                if (allLabels.elementAt(i).toString().indexOf(filter) >= 0) {
                    visibleLabels.addElement(allLabels.elementAt(i));
                    visibleIds.addElement(allIds.elementAt(i));
                }
            }
        } else {
            visibleLabels.setSize(0);
            visibleIds.setSize(0);
            for (int i = 0; i < allLabels.size(); i++) {
                visibleLabels.addElement(allLabels.elementAt(i));
                visibleIds.addElement(allIds.elementAt(i));
            }
        }

        contentHeight = itemHeight * visibleLabels.size();
        // Keeps the selection within the rebuilt visible list. An empty list leaves it at 0.
        if (selectedIndex >= visibleLabels.size()) {
            selectedIndex = visibleLabels.size() > 0 ? visibleLabels.size() - 1 : 0;
        }

        // A height of 0 means the box takes the full content height.
        if (height == 0) {
            height = contentHeight;
        }

        // determine if we need arrows
        if (contentHeight > height) {
            arrowFlags = 3; // both up and down arrows
        } else if (contentHeight < height) {
            // reduce height to fit content
            height = contentHeight;
            arrowFlags = 0;
        }

        arrowHeight = arrowFlags > 0 ? 8 : 0;
        // One 8 px strip is taken from the height, so 60 becomes 52.
        visibleHeight = height - arrowHeight;
    }

    //Event Handling
    public final boolean handleEvent(Stamp event) {
        boolean consumed = false;
        int oldSelected = selectedIndex;

        int localY;
        if (event.type >= 7 && event.type <= 9) {
            // Event types 7 to 9 carry a y coordinate in thirdValue; subtracting y makes it
            // relative to the box.
            localY = event.thirdValue - y;
            if (arrowFlags > 0 && event.type == 7 && localY < 8) {
                moveSelectionUp();
            } else if (arrowFlags > 0 && event.type == 7 && localY > height - 8) {
                moveSelectionDown();
            } else {
                // Row under the pointer. With localY 30, scrollOffset -20, an 8 px strip and 20 px
                // rows, (30 + 20 - 8) / 20 = 2. Type 7 selects that row; type 9 is consumed only
                // when it lands on the row already selected.
                int index = (localY - scrollOffset - (arrowFlags > 0 ? 8 : 0)) / itemHeight;
                switch (event.type) {
                    case 7:
                        selectedIndex = index;
                        clampScroll();
                        consumed = true;
                        break;

                    case 9:
                        if (index == selectedIndex) {
                            consumed = true;
                        }
                        break;
                }
            }
        } else if (oldSelected < 0) {
            // With no selection, DOWN selects the first row and UP selects the last. An empty list
            // leaves -1 with UP, so the event is not consumed.
            if (event.thirdValue == Canvas.DOWN) {
                selectedIndex = 0;
            } else if (event.thirdValue == Canvas.UP) {
                selectedIndex = visibleLabels.size() - 1;
            }

            if (selectedIndex >= 0) {
                consumed = true;
            }
        } else if (event.type == 1 || event.type == 3 || event.type == 6) {
            if (event.type == 3) {
                consumed = true;
            } else if (event.thirdValue == Canvas.DOWN) {
                consumed = moveSelectionDown();
            } else if (event.thirdValue == Canvas.UP) {
                consumed = moveSelectionUp();
            }
        } else {
            // Event types not handled above are consumed so they go no further.
            consumed = true;
        }

        return consumed;
    }

    public final boolean moveFocusUp() {
        return moveSelectionUp();
    }

    public final boolean moveFocusDown() {
        return moveSelectionDown();
    }

    private boolean moveSelectionUp() {
        boolean moved = false;
        // Returns false at the first row and leaves the selection unchanged.
        if (selectedIndex > 0) {
            selectedIndex--;
            clampScroll();
            moved = true;
        }
        return moved;
    }

    private boolean moveSelectionDown() {
        boolean moved = false;
        // Returns false at the last visible row.
        if (selectedIndex < visibleLabels.size() - 1) {
            selectedIndex++;
            clampScroll();
            moved = true;
        }
        return moved;
    }

    private void clampScroll() {
        if (itemHeight * selectedIndex + scrollOffset < 0) {
            // A row above the window is aligned to the top. A row past the bottom is shifted up.
            // For 20 px rows, visibleHeight 52, an 8 px strip and selection 3: 80 > 52, so
            // scrollOffset becomes -80 + 52 - 8 = -36.
            scrollOffset = -itemHeight * selectedIndex;
        } else if (itemHeight * (selectedIndex + 1) + scrollOffset > visibleHeight) {
            scrollOffset = -(itemHeight * (selectedIndex + 1)) + visibleHeight - arrowHeight;
        }
    }

    private void paintList(Graphics g, boolean paintAllItems) {
        g.setColor(ColorSchemes.getColor(50));
        g.fillRect(x, y, width - 1, height - 1);
        g.setColor(ColorSchemes.getColor(12));
        g.fillRect(x, y, width - 1, arrowHeight);
        g.fillRect(x, y + visibleHeight, width - 1, arrowHeight);

        // The down arrow shows while rows remain below. With scrollOffset 0, visibleHeight 52 and
        // contentHeight 100, -52 >= -100 holds, so the arrow is drawn.
        if ((arrowFlags & 1) > 0 && scrollOffset - visibleHeight >= -contentHeight) {
            g.drawImage(downArrowImage, x + width / 2, y + height - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // The up arrow shows only after scrolling down.
        if ((arrowFlags & 2) > 0 && scrollOffset < 0) {
            g.drawImage(upArrowImage, x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
        }

        MobileUtils.pushClip(g);
        // Row drawing is clipped to the area between the arrow strips, then translated by x, the
        // strip height and the scroll offset.
        g.setClip(x, y + arrowHeight, width - 1, visibleHeight - arrowHeight);
        g.translate(x, arrowHeight + scrollOffset);
        g.setFont(font);

        for (int i = 0; i < visibleLabels.size(); i++) {
            String label = (String) visibleLabels.elementAt(i);

            // The selected row is highlighted only by paintSelection; paint draws it plain.
            if (paintAllItems && selectedIndex == i) {
                g.setColor(ColorSchemes.getColor(91));
                g.fillRect(0, y + itemHeight * i, width, itemHeight);
            }

            g.setColor(ColorSchemes.getColor(77));
            g.drawString(label, 1, y + itemHeight * i, Graphics.TOP | Graphics.LEFT);
        }

        g.translate(-x, -arrowHeight - scrollOffset);
        MobileUtils.popClip(g);
        g.setColor(ColorSchemes.getColor(37));
        g.drawRect(x, y, width - 1, height - 1);
    }

    public final void paint(Graphics g) {
        paintList(g, false);
    }

    public final void paintSelection(Graphics g) {
        paintList(g, true);
    }

    //Utility
    public final int getWidth() {
        return width;
    }

    public final int getContentHeight() {
        return this.height;
    }

    public final boolean isFocusable() {
        return true;
    }

    // ListBox-specific

    public final String getLabel(int index) {
        return (String) visibleLabels.elementAt(index);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final String getSelectedLabel() {
        // Gives null when the selection is past the end, for example 0 on an empty list.
        return selectedIndex < visibleLabels.size() ? (String) visibleLabels.elementAt(selectedIndex) : null;
    }

    public final int getSelectedId() {
        // If the visible list is empty, elementAt throws instead of returning a value.
        Integer idObj = (Integer) visibleIds.elementAt(selectedIndex);
        return idObj.intValue();
    }

    public final int getItemCount() {
        return visibleLabels.size();
    }

    /**
     * The index found is a position in the visible rows.
     */
    public final boolean selectById(int id) {
        // Matches only visible rows and takes the first row with that id. The scroll offset is not
        // adjusted.
        for (int i = 0; i < visibleIds.size(); i++) {
            if (((Integer) visibleIds.elementAt(i)).intValue() == id) {
                selectedIndex = i;
                return true;
            }
        }
        return false;
    }
}
