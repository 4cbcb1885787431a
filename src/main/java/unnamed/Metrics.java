/*
 * Acts as a grid container for child messages. It reads its columns, rows, size, alignment, color
 * and children from a tagged stream, then lays the children out row by row. It paints them,
 * forwards pointer and key events, and passes lookups, replacement by index and focus moves down
 * to them. The children vector is shared by layout, paint, events and lookups, and some of those
 * lock it. layout must run before painting, because it fills rowHeights, which paintCells reads
 * per row, and it sets the x that child coordinates are measured from.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class Metrics extends Message implements ListStorage {
    private int columns = 0;
    private int rows = 0;
    private int selectedIndex = 0;
    private int backgroundColor = 14938111;
    private final Vector children = new Vector();
    /**
     * One entry per row; it is allocated when the child list is read and filled by layout.
     */
    private int[] rowHeights;

    public Metrics(ListStorage owner) {
        this.owner = owner;
        this.alignment = 1;
        // Presets width by screen width; any other screen width leaves it as inherited until load
        // or layout sets it.
        switch (Screen.screenWidth) {
            case 240:
                this.width = 220;
                break;
            case 176:
                this.width = 168;
                break;
            case 128:
                this.width = 140;
                break;
        }
        x = 2;
    }

    public final void load(DataInputStream in) {
        try {
            byte tag;
            // Each attribute is a one-byte tag and its value, and a zero tag ends the record; an
            // exception is printed and swallowed, so fields read before it keep their values.
            while ((tag = in.readByte()) != 0) {
                switch (tag) {
                    case 49:
                        columns = in.readInt();
                        break;
                    case 50:
                        rows = in.readInt();
                        break;
                    case 51:
                        width = in.readInt();
                        break;
                    case 52:
                        height = in.readInt();
                        break;
                    case 54:
                        backgroundColor = in.readInt();
                        // One specific stored value is swapped for a color from the current
                        // scheme.
                        if (backgroundColor == -16777216) {
                            backgroundColor = ColorSchemes.getColor(50);
                        }
                        break;
                    case 63:
                        index = in.readInt();
                        break;
                    case 23:
                        alignment = in.readByte();
                        break;
                    // A short count is followed by that many children, each parsed with this grid
                    // as owner and dropped if null. rowHeights is sized from rows as already read,
                    // so the rows tag has to come earlier in the stream.
                    case (byte) 0x85:
                        short childCount = in.readShort();
                        rowHeights = new int[rows];
                        for (int j = 0; j < childCount; j++) {
                            Message child = Page.parseComponent(in, this);
                            if (child != null) {
                                this.children.addElement(child);
                            }
                        }
                        break;
                    default:
                        skipParam(tag, in);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches depth first: a child whose index matches wins, otherwise nested storages are asked
     * in turn; any exception yields null.
     */
    public final Message getMessage(int index) {
        try {
            for (int i = 0; i < children.size(); i++) {
                Message select = (Message) children.elementAt(i);
                if (select.index == index) {
                    return select;
                }
                if (select instanceof ListStorage) {
                    select = ((ListStorage) select).getMessage(index);
                    if (select != null) {
                        return select;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public final String toString() {
        return "Grid with " + rows + " rows " + columns + " cols";
    }

    /**
     * Attaches the child whose index equals targetId and centers the menu item on it. Nested
     * storages are searched first for earlier children.
     */
    public final void showMenu(MenuItem menuItem) {
        // Locks the same vector that layout and paintCells hold while they walk it.
        synchronized (this.children) {
            for (int i = 0; i < children.size(); i++) {
                Message select = (Message) children.elementAt(i);
                if (select.index == menuItem.targetId) {
                    menuItem.targetItem = select;
                    // Child x is relative to the grid, so the grid's x is added; child y is
                    // already absolute, since layout passes it top.
                    MainCanvas.pageStack.setPopupPosition(menuItem, x + select.x + (select.getWidth() / 2), select.y + (select.getContentHeight() / 2));
                    break;
                }
                // The loop does not stop after a nested storage is asked, so later children are
                // still compared with targetId.
                if (select instanceof ListStorage) {
                    ((ListStorage) select).showMenu(menuItem);
                }
            }
        }
    }

    /**
     * Fixed cell heights for two known widths; every other width gets 38.
     */
    public static int getItemHeight() {
        switch (Screen.screenWidth) {
            case 240:
                return 46;
            case 176:
                return 43;
            default:
                return 38;
        }
    }

    public final void layout(int left, int top, Vector siblings, int right) {
        y = top;
        int currentHeight = 0;
        int currentRowHeight = 0;
        int availableWidth = right - left;
        // Base column width, for example 220 wide over 4 columns gives 55.
        int itemWidth = availableWidth / columns;
        int maxRowWidth = 0;
        int currentRowWidth = 0;
        synchronized(children) {
            int currentRow = 0;
            int currentColumn = 0;
            for (int i = 0; i < children.size(); i++) {
                Message child = (Message) children.elementAt(i);

                // Left edges start at 0 for each row, so child x is relative to the grid; y is
                // absolute from top plus the rows above.
                child.layout(currentRowWidth, top + currentHeight, null, currentRowWidth + itemWidth);
                currentRowWidth += child.getWidth();
                // Trace with itemWidth 55 and a child 50 wide: alignment 1 makes it 60, so the
                // next child's right bound is 50 + 60 = 110; otherwise it becomes 110 and the
                // bound 160.
                if (alignment == 1) {
                    itemWidth += itemWidth - child.getWidth();
                } else {
            		itemWidth += availableWidth / columns;
                }
                // The running maximum loses one each child, so two children 30 high give
                // max(0,30)-1 = 29, then max(29,30)-1 = 29.
                currentRowHeight = Math.max(currentRowHeight, child.getContentHeight()) - 1;
                currentColumn++;
                // row complete: record its height and start the next one
                if (currentColumn == columns || i == (children.size() - 1)) {
                    // The last child also closes a partial row, so rowHeights gets an entry for
                    // every row begun.
                    maxRowWidth = Math.max(maxRowWidth, currentRowWidth);
                    currentRowWidth = 0;
                    itemWidth = availableWidth/columns;
                    rowHeights[currentRow] = currentRowHeight;
                    currentHeight += currentRowHeight;
                    currentRowHeight = 0;
                    currentColumn = 0;
                    currentRow++;
                }
            }
        }
        // Alignment 1 shrinks the grid to its widest row; otherwise it takes the full span given.
        if (alignment == 1) {
            width = maxRowWidth;
        } else {
            width = right - left;
        }
    	this.height = currentHeight;
        // Centers the grid beside the separator image, for example (240 - 10 - 220) >> 1 = 5.
        x = (Screen.screenWidth
                - MainCanvas.separatorImage.getWidth() - width) >> 1;

    }

    public final void paint(Graphics g) {
        paintCells(g, false);
    }

    public final void paintSelection(Graphics g) {
        paintCells(g, true);
    }

    public final void selectFirst() {
        selectedIndex = 0;
    }

    public final void selectLast() {
        // With no children this sets -1.
        selectedIndex = children.size() - 1;
    }

    public final void refresh() {
        owner.refresh();
    }

    public final boolean handleEvent(Stamp event) {
        boolean moveHandled = false;
        // The selected child is fetched before the type check, so it is read for pointer events
        // too.
        Message selected = (Message) children.elementAt(selectedIndex);
        // Events 7 to 9 are hit-tested against child bounds, which are relative to the grid's x.
        // The tests are strict, so an event exactly on an edge matches no child.
        if (event.type >= 7 && event.type <= 9) {
            for (int i = 0; i < children.size(); i++) {
                Message element = (Message) children.elementAt(i);
                if (event.secondValue - x > element.x
                        && event.secondValue - x < element.x + element.getWidth()
                        && event.thirdValue > element.y
                        && event.thirdValue < element.y + element.getContentHeight()) {
                    selectedIndex = i;
                    // Passes x relative to the grid and y unchanged, matching the coordinates
                    // layout gave the child.
                    Stamp childEvent = new Stamp(event.type,
                            event.secondValue - x, event.thirdValue,
                            event.timeMillis);
                    // A hit selects that child and returns its own result; a miss on every child
                    // returns false.
                    return element.handleEvent(childEvent);
                }
            }

        } else if (selected.handleEvent(event)) {
            // Non-pointer events go only to the selected child.
            moveHandled = true;
        }
        return moveHandled;
    }

    private void paintCells(Graphics g, boolean selection) {
        synchronized(children) {
            g.setColor(this.backgroundColor);
            g.fillRect(x, y, width, height);
            if (children.size() == 0) {
                // This return comes before translate, so no translation needs undoing.
                return;
            }
            // Shifts the origin by the grid's x so relative child x values land in place; undone
            // at the end.
            g.translate(x, 0);
            int column = 0;
            int row = 0;
            for (int i = 0; i < children.size(); i++) {
                Message item = (Message) children.elementAt(i);
                if (item != null) {
                    if (!(item instanceof ActionButton)) {
                    	g.setColor(backgroundColor);
                        // Cell backgrounds use the row's recorded height, except for buttons,
                        // which paint their own.
                        g.fillRect(item.x, item.y, item.getWidth(), rowHeights[row]);
                    }
                    if (selection && selectedIndex == i && item.isFocusable()) {
                        item.paintSelection(g);
                    } else {
                        item.paint(g);
                    }
                }
                column++;
                // Counts rows in groups of columns, the same grouping layout used to fill
                // rowHeights.
                if (column == columns) {
                    row++;
                    column = 0;
                }
            }
            
            Message selected = (Message) children.elementAt(selectedIndex);
            // A selected button gets a frame and corner brackets drawn over it after all cells.
            if (selection && selected instanceof ActionButton) {
            	g.setColor(ColorSchemes.getColor(50));
            	g.drawRect(selected.x, selected.y, selected.width - 1, selected.height);
            	MobileUtils.drawCornerBrackets(g, selected.x, selected.y, selected.width, selected.height+1, ColorSchemes.getColor(22));
            }
            // The hint shows only while no overlay is active and blockTimer is strictly between 0
            // and 3000.
            if (!MainCanvas.overlayActive && selection && MainCanvas.blockTimer > 0 && MainCanvas.blockTimer < (long) 3000) {
                selected.paintHint(g);
            }

            g.translate(-x, 0);
        }
    }

    public final boolean accepts(Message e) {
        boolean result = false;
        for (int i = 0; i < children.size(); i++) {
            Message element = (Message) children.elementAt(i);
            if (element == null) {
                continue;
            }
            // A child with the same index is replaced by e, which this grid then owns.
            if (element.index == e.index) {
                e.owner = this;
                children.setElementAt(e, i);
                return true;
            }
            // result is overwritten on each pass, so it holds the answer of the last non-null
            // child asked.
            result = element.accepts(e);
        }
        return result;
    }

    /**
     * Writes only the children's data in order; the grid's own attributes are not written.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        for (int i = 0; i < children.size(); i++) {
            Message element = (Message) children.elementAt(i);
            if (element == null) {
                continue;
            }
            element.writeTo(out);
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getContentHeight() {
        return height;
    }

    public final int getChildWidth() {
        // Zero columns gives 0 rather than dividing.
        if (columns == 0) {
            return 0;
        }
        return width / columns;
    }

    public final int getChildHeight() {
        return height / rows;
    }

    public final boolean isVisible(int minindex, int maxindex) {
        return true;
    }

    public final void onChildResized(Message message) {
    }

    /**
     * Child y values are absolute, so the whole subtree moves with the grid.
     */
    public final void shiftY(int amount) {
        y += amount;
        for (int i = 0; i < children.size(); i++) {
            Message child = (Message) children.elementAt(i);
            if (child != null) {
                child.shiftY(amount);
            }
        }
    }

    public final boolean isFocusable() {
        for (int i = 0; i < children.size(); i++) {
            Message item = (Message) children.elementAt(i);
            if (item != null && item.isFocusable()) {
                return true;
            }
        }
        return false;
    }

    public final Message getCurrentMessage() {
        try {
            Message current = (Message) children.elementAt(selectedIndex);
            if (current instanceof ListStorage) {
                // Descends into a nested storage to return its innermost current message; a bad
                // selectedIndex yields null.
                return ((ListStorage) current).getCurrentMessage();
            }
            return current;
        } catch (Exception e) {
        }
        return null;
    }

    public final Page getPage() {
        return owner.getPage();
    }

    public final void select(int index) {
        this.selectedIndex = index;
    }

    public final boolean moveFocusUp() {
        // Focus moves are handed to Page along with the child list and current selection.
        return Page.navigateUp(this, children, selectedIndex);
    }

    public final boolean moveFocusDown() {
        return Page.navigateDown(this, children, selectedIndex);
    }

    public final boolean moveFocusLeft() {
        return Page.navigateLeft(this, children, selectedIndex);
    }

    public final boolean moveFocusRight() {
        return Page.navigateRight(this, children, selectedIndex);
    }

}
