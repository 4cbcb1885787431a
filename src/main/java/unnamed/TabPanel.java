/*
 * Tab strip holding one content Message. load reads the tab ids and labels, plus the content of
 * the tab that carries components. layout sizes the tabs and places the content below them, and
 * paintTabs draws a sideways-scrolling row above the content. Focus sits either on the tab row or
 * on the content (tabsFocused); key and pointer events go to the content first when it has focus,
 * and otherwise move focusedTab. Activating a tab writes its id into the stored data packet and
 * hands it to PacketReader, and only then makes it activeTab. As a ListStorage it forwards the
 * content's resize, visibility, menu and refresh calls to its own owner.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class TabPanel
        extends Message
        implements ListStorage {

    /**
     * activeTab is the tab last activated or loaded with content. focusedTab is the one reached by
     * navigation, and the two may differ until activate succeeds.
     */
    private int activeTab = 0;
    private int focusedTab = 0;

    private String[] tabLabels;
    private int[] tabIds;
    /**
     * Parallel to tabLabels: each tab's x offset from the row start and its width, both filled by
     * layout.
     */
    private int[] tabOffsets;
    private int[] tabWidths;

    /**
     * Horizontal shift of the tab row; dragging keeps it at or below 0, so the row moves left.
     */
    private int scrollX = 0;
    private int contentWidth = 0;

    private Message child = null;

    private boolean tabsFocused = true;
    /**
     * Last pointer x seen, so each drag step scrolls by the movement since the previous one.
     */
    private int dragX = -1;

    public TabPanel(ListStorage owner) {
        super(owner);
    }

    /**
     * Widths and offsets stay 0 until layout fills them, and every tab id is 0.
     */
    public TabPanel(String[] labels) {
        tabLabels = labels;
        tabIds = new int[labels.length];
        tabOffsets = new int[labels.length];
        tabWidths = new int[labels.length];
    }

    public final void load(DataInputStream in) {
        try {
            for (; ;) {
                byte param = in.readByte();
                if (param == 0)
                    break;
                switch (param) {
                // Each tab entry holds an int id, a label, one skipped byte and a component count.
                // When that count is positive, a type byte follows, then the content if the type
                // is 14. One more byte is skipped at the end. A tab with components becomes both
                // active and focused, so with several such tabs the last one wins.
                case -127: {
                    int len = (int) in.readShort();
                    tabLabels = new String[len];
                    tabIds = new int[len];
                    tabOffsets = new int[len];
                    tabWidths = new int[len];
                    for (int i = 0; i < len; i++) {
                        tabIds[i] = in.readInt();
                        tabLabels[i] = in.readUTF();
                        in.readByte();
                        short compInTab = in.readShort();
                        if (compInTab > 0) {
                            byte type = in.readByte();
                            if (type == 14) {
                                child = new Block(this);
                                child.load(in);
                            }
                            activeTab = (short) i;
                            focusedTab = (short) i;
                        }
                        in.readByte();
                    }
                }
                break;
                case 63:
                    index = (int) in.readInt();
                    break;
                case 82:
                    data = readBytes(in);
                    break;
                default:
                    skipParam(param, in);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The owner is set so the child's resize and visibility calls come back to this panel.
     */
    public final void setChild(Message child) {
        this.child = child;
        this.child.owner = this;
    }

    public final void paint(Graphics g) {
        paintTabs(g, false);
    }

    public final void paintSelection(Graphics g) {
        paintTabs(g, true);
    }

    /**
     * The local height is the tab row height, font plus 2, while this.height is the whole panel.
     * active is true when painting the selected state.
     */
    private void paintTabs(Graphics g, boolean active) {
        int posX = x;
        int posY = y;
        int selectedX = x;
        int selectedY = y;
        int selectedWidth = 0;

        int height = font.getHeight() + 2;
        g.setFont(font);
        MobileUtils.pushClip(g);
        g.setClip(x, y, width, this.height);
        g.translate(scrollX, 0);
        for (int i = 0; i < tabLabels.length; i++) {
            int len = tabWidths[i];
            // The last tab is drawn one pixel narrower so its right edge stays inside the clip.
            if (i == tabWidths.length - 1)
                len--;
            // Active and focused tabs get a flat fill with top and side lines only, leaving them
            // open at the bottom. The active tab instead gets a gradient and a full outline when
            // the tab row has focus and the panel is painted selected. Other tabs get a plain
            // filled box.
            if (activeTab == i || focusedTab == i) {
                if (tabsFocused &&
                    active &&
                    i == activeTab) {
                    MainCanvas.fillGradient(g, posX, posY, len, height, 1, height, ColorSchemes.getColor(71), ColorSchemes.getColor(50));
                    g.setColor(ColorSchemes.getColor(37));
                    g.drawRect(posX, posY, len, height);
                } else {
                    g.setColor(ColorSchemes.getColor(50));
                    g.fillRect(posX + 1, posY + 1, len, height - 1);
                    g.setColor(ColorSchemes.getColor(37));
                    g.drawLine(posX + 1, posY, posX + len, posY);
                    g.drawLine(posX, posY, posX, posY + height);
                    g.drawLine(posX + len, posY, posX + len, posY + height);
                }
                g.setColor(ColorSchemes.getColor(21));
                // The label is centred in the tab.
                g.drawString(tabLabels[i], posX + (len >> 1) + 1, posY + 1, Graphics.TOP | Graphics.HCENTER);
                if (activeTab == i) {
                    selectedX = posX;
                    selectedY = posY;
                    selectedWidth = len;
                }
            } else {
                g.setColor(ColorSchemes.getColor(14));
                g.fillRect(posX + 1, posY, len - 1, height);
                g.setColor(ColorSchemes.getColor(37));
                g.drawRect(posX, posY, len, height);
                g.drawString(tabLabels[i], posX + (len >> 1) + 1, posY + 1, Graphics.TOP | Graphics.HCENTER);
            }
            posX += len;
        }
        g.setColor(ColorSchemes.getColor(21));
        g.drawRect(selectedX, selectedY, selectedWidth, height);
        g.translate(-scrollX, 0);
        g.setColor(ColorSchemes.getColor(21));
        g.drawLine(x, y + height, x + width - 1, y + height);
        g.setColor(ColorSchemes.getColor(50));
        // After the translation is undone, scrollX is added back so this line, in the active tab's
        // fill colour, covers the row's bottom line under the active tab and joins it to the
        // content.
        g.drawLine(selectedX + 1 + scrollX, selectedY + height, selectedX + selectedWidth - 1 + scrollX, selectedY + height);
        if (child != null) {
            // The content shows its selection only when it, not the tab row, has focus and the
            // panel is painted as selected.
            if (!tabsFocused && active)
                child.paintSelection(g);
            else
                child.paint(g);
        }
        MobileUtils.popClip(g);
        // Drawn after the clip is popped, so the bottom border at y + this.height is not cut off.
        g.setColor(ColorSchemes.getColor(21));
        g.drawLine(x, y + this.height, x + width - 1, y + this.height);
        g.setColor(15198183);
        g.drawLine(x + 1, y + this.height + 1, x + width - 2, y + this.height + 1);
        g.setColor(15461355);
        g.drawLine(x + 1, y + this.height + 2, x + width - 2, y + this.height + 2);
        MainCanvas.fillGradient(g, x, y + height, 0, 10, 1, 10, ColorSchemes.getColor(21), ColorSchemes.getColor(50));
        MainCanvas.fillGradient(g, x + width - 1, y + height, 0, 10, 1, 10, ColorSchemes.getColor(21), ColorSchemes.getColor(50));
        MainCanvas.fillGradient(g, x, y + this.height - 10, 0, 10, 1, 10, ColorSchemes.getColor(50), ColorSchemes.getColor(21));
        MainCanvas.fillGradient(g, x + width - 1, y + this.height - 10, 0, 10, 1, 10, ColorSchemes.getColor(50), ColorSchemes.getColor(21));
    }

    /**
     * On a 240 px wide screen the panel is 232 wide at x 2, with a 2 px inset for the content.
     * Otherwise it is screenWidth - 6 wide at x 1, with a 1 px inset. For 240 the content starts
     * at x 4 and gets 232 as its last argument.
     */
    public final void layout(int left, int top, Vector children, int len) {
        try {
            switch (Screen.screenWidth) {
            case 240:
                width = 232;
                break;
            default:
                width = Screen.screenWidth - 4 - 2;
            }
            int inc = Screen.screenWidth == 240 ? 2 : 1;
            x = Screen.screenWidth == 240 ? 2 : 1;
            y = top;
            if (child != null) {
                child.layout(x + inc, top + font.getHeight() + 4, null, x + inc + width - (inc << 1));
                final int contentHeight = child.getContentHeight();
                // Height is the child's content plus the font, plus 10, or plus 20 when the child
                // is empty. onChildResized uses the same formula.
                height = contentHeight + font.getHeight() + (contentHeight > 0 ? 10 : 20);
            } else {
                // Without content the panel keeps room for the tab row and an empty area.
                height = font.getHeight() + 4 + 0 + 20;
            }
            if (tabLabels != null) {
                int lengthTotal = 0;
                for (int i = 0; i < tabLabels.length; i++) {
                    // Each tab first gets its label width plus 4.
                    int length = font.stringWidth(tabLabels[i]) + 4;
                    tabWidths[i] = length;
                    tabOffsets[i] = lengthTotal;
                    lengthTotal += length;
                }
                // A row narrower than the panel is spread evenly over the width instead, with the
                // remainder on the last tab: 232 px over 3 tabs gives 77, 77 and 78, total 232.
                if (lengthTotal < width) {
                    int length = width / tabLabels.length;
                    lengthTotal = 0;
                    for (int i = 0; i < tabLabels.length; i++) {
                        tabWidths[i] = length;
                        tabOffsets[i] = lengthTotal;
                        lengthTotal += length;
                    }
                    int stretch = width % tabLabels.length;
                    tabWidths[tabLabels.length - 1] += stretch;
                    lengthTotal += stretch;
                }
                contentWidth = lengthTotal;
            }
            clampScroll();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getValueText() {
        if (child != null)
            return child.getValueText();
        else
            return null;
    }

    /**
     * A message with the child's index replaces the child and is adopted; otherwise the child is
     * asked. With no child, nothing is accepted.
     */
    public final boolean accepts(Message c) {
        if (child == null)
            return false;
        if (child.index == c.index) {
            child = c;
            child.owner = this;
            return true;
        }
        return child.accepts(c);
    }

    /**
     * Only a ListStorage child is searched; errors are swallowed and give null.
     */
    public final Message getMessage(int id) {
        try {
            if (child instanceof ListStorage) {
                Message value = ((ListStorage) child).getMessage(id);
                if (value != null)
                    return value;
            }
        }
        catch (Exception ignore) {}
        return null;
    }

    public final boolean handleEvent(Stamp stamp) {
        boolean found = false;

        // While the content has focus it sees the event first, and a handled event returns true
        // without the tab logic running.
        if (!tabsFocused && child != null)
            found = child.handleEvent(stamp);
        if (!found) {
            switch (stamp.type) {
            case 1:
            case 6: {
                int keyCode = stamp.secondValue;
                int gameCode = stamp.thirdValue;
                boolean handled = false;
                // Arrow keys change tabs only while the tab row has focus, but keys 4 and 6 do so
                // from either side. The focused tab wraps at both ends, and this only moves the
                // highlight; activation is separate.
                if ((tabsFocused && gameCode == Canvas.LEFT) ||
                    keyCode == Canvas.KEY_NUM4) {
                    focusedTab--;
                    if (focusedTab < 0)
                        focusedTab = (short) (tabLabels.length - 1);
                    clampScroll();
                    handled = true;
                } else if ((tabsFocused && gameCode == Canvas.RIGHT) ||
                           keyCode == Canvas.KEY_NUM6) {
                    focusedTab++;
                    if (focusedTab > (tabLabels.length - 1))
                        focusedTab = 0;
                    clampScroll();
                    handled = true;
                } else if ((gameCode == Canvas.UP) ||
                           keyCode == Canvas.KEY_NUM2) {
                    // Focus returns to the tab row only when the owner's isVisible accepts the
                    // child's top.
                    if (!tabsFocused && isVisible(child.y, child.y)) {
                        tabsFocused = true;
                        handled = true;
                    }
                } else if ((gameCode == Canvas.DOWN) ||
                           keyCode == Canvas.KEY_NUM8) {
                    // Down moves focus into the content only when there is one.
                    if (tabsFocused && child != null) {
                        tabsFocused = false;
                        handled = true;
                    }
                }
                return handled;
            }
            case 3:
            case 5: {
                // Key 5 or fire activates the focused tab, or the content when it has focus. Left
                // and right are reported as consumed without doing anything.
                if (stamp.secondValue == Canvas.KEY_NUM5 ||
                    stamp.thirdValue == Canvas.FIRE) {
                    activate();
                    return true;
                }
                return stamp.thirdValue == Canvas.LEFT ||
                       stamp.thirdValue == Canvas.RIGHT;
            }
            case 7: {
                // The pointer cases that break return found, which is false on this path, so the
                // event stays available to the caller.
                onPointerPressed(stamp.secondValue, stamp.thirdValue);
                break;
            }
            case 8: {
                onPointerDragged(stamp.secondValue, stamp.thirdValue);
                return false;
            }
            case 9: {
                onPointerReleased(stamp.secondValue, stamp.thirdValue);
                break;
            }
            }
        }
        return found;
    }

    /**
     * A press in the tab row focuses the tab whose shifted span strictly contains x, without
     * activating it; a press on a tab border changes nothing. A press below the row gives focus to
     * the content and passes the press on.
     */
    public final void onPointerPressed(int pressedX, int pressedY) {
        dragX = pressedX;
        int height = font.getHeight() + 2;
        if (pressedY >= y && pressedY <= y + height) {
            int tab = -1;
            for (int i = 0; i < tabOffsets.length; i++) {
                if (pressedX > tabOffsets[i] + scrollX &&
                    pressedX < tabOffsets[i] + scrollX + tabWidths[i]) {
                    tab = i;
                    break;
                }
            }
            if (tab >= 0) {
                focusedTab = (short) tab;
                clampScroll();
            }
        } else if (child != null) {
            tabsFocused = false;
            child.onPointerPressed(pressedX, pressedY);
        }
    }

    /**
     * Scrolls by the movement since the last event. The right-edge check runs after the left one,
     * so it decides when both apply.
     */
    public final void onPointerDragged(int pressedX, int pressedY) {
        int dx = pressedX - dragX;
        scrollX += dx;
        dragX = pressedX;
        if (scrollX > 0)
            scrollX = 0;
        if (scrollX + contentWidth < x + width)
            scrollX = x + width - contentWidth - 2;
    }

    /**
     * A release in the tab row returns focus to it. A release anywhere inside the panel then
     * activates, so a tap on a tab both focuses and activates it.
     */
    public final void onPointerReleased(int pressedX, int pressedY) {
        int height = font.getHeight() + 2;
        if (pressedY >= y && pressedY <= y + height) {
            tabsFocused = true;
        }
        if (contains(pressedX, pressedY))
            activate();
    }

    /**
     * Keeps the focused tab on screen. With width 232, x 2, and a tab at offset 200 and 60 wide,
     * scrollX 0 puts its end at 260, past 234, so scrollX becomes 232 - 260 - 1 = -29. A tab left
     * of x is brought to the start with scrollX = -offset.
     */
    private void clampScroll() {
        // Clamp scrolling
        if (scrollX + tabOffsets[focusedTab] + tabWidths[focusedTab] > x + width) {
            scrollX = width - (tabOffsets[focusedTab] + tabWidths[focusedTab]) - 1;
        } else if (scrollX + tabOffsets[focusedTab] < x) {
            scrollX = -tabOffsets[focusedTab];
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getContentHeight() {
        return height;
    }

    public final int getChildWidth() {
        return width - 8;
    }

    /**
     * Height left for the content after the tab row and the 20 px margin.
     */
    public final int getChildHeight() {
        return height - font.getHeight() - 20;
    }

    public final boolean isVisible(int first, int second) {
        return owner.isVisible(first, second);
    }

    /**
     * Same formula as layout; the owner is then told so the outer list can move what lies below.
     */
    public final void onChildResized(Message msg) {
        final int contentHeight = msg.getContentHeight();
        height = contentHeight + font.getHeight() + (contentHeight > 0 ? 10 : 20);
        owner.onChildResized(this);
    }

    /**
     * When the menu targets the child, the child becomes its target item and the menu is shown;
     * otherwise the menu is passed down.
     */
    public final void showMenu(MenuItem child) {
        if (this.child.index == child.targetId) {
            child.targetItem = this.child;
            MainCanvas.pageStack.showPopup(child);
        } else if (this.child instanceof ListStorage) {
            ((ListStorage) this.child).showMenu(child);
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Ticks go straight to the child, so a child must be set first.
     */
    public final boolean tick(long keyState) {
        return child.tick(keyState);
    }

    public final void selectFirst() {
        ((ListStorage) child).selectFirst();
    }

    public final void selectLast() {
        ((ListStorage) child).selectLast();
    }

    public final void refresh() {
        owner.refresh();
    }

    /**
     * Only the content is written; the tab selection is not.
     */
    public final void writeTo(DataOutputStream out)
            throws IOException {
        if (child != null)
            child.writeTo(out);
    }

    /**
     * With the content focused, activation goes to it. Otherwise the last four bytes of data give,
     * big-endian, the offset at which the focused tab id is written, also big-endian: data ending
     * in 0, 0, 0, 5 gets the id in bytes 5 to 8. The buffer is changed in place, so each
     * activation overwrites the same slot.
     */
    public final void activate() {
        if (!tabsFocused) {
            child.activate();
            return;
        }

        // Send TAB id
        byte[] data = this.data;
        if (data != null && data.length > 0) {
            try {
                // A first byte of 0 pushes the page history before the packet is handled.
                if (data[0] == 0)
                    MainCanvas.pageStack.pushHistory();
                int offset = data[data.length - 4] << 24 |
                             (data[data.length - 3] & 0xFF) << 16 |
                             (data[data.length - 2] & 0xFF) << 8 |
                             (data[data.length - 1] & 0xFF);
                data[offset] = (byte) (tabIds[focusedTab] >>> 24);
                data[offset + 1] = (byte) (tabIds[focusedTab] >> 16);
                data[offset + 2] = (byte) (tabIds[focusedTab] >> 8);
                data[offset + 3] = (byte) tabIds[focusedTab];

                PacketReader.handlePacket(data);

                // Reached only if handlePacket returns normally; on an exception the active tab
                // stays as it was.
                activeTab = focusedTab;
            }
            catch (Exception ignore) {}
        }
    }

    /**
     * Null when the child is missing or not a ListStorage.
     */
    public final Message getCurrentMessage() {
        try {
            return ((ListStorage) child).getCurrentMessage();
        }
        catch (Exception e) {
            return null;
        }
    }

    public final Page getPage() {
        return owner.getPage();
    }

    public final void select(int id) {
        ((ListStorage) child).select(id);
    }

    /**
     * From the content, focus goes back to the tab row when the child cannot move up, and true
     * means the move was used here. With the tab row already focused it returns false so the owner
     * can move on.
     */
    public final boolean moveFocusUp() {
        if (!tabsFocused) {
            if (!child.moveFocusUp()) {
                tabsFocused = true;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * The first down step moves from the tab row into the content; later ones go to the child.
     */
    public final boolean moveFocusDown() {
        if (tabsFocused) {
            tabsFocused = false;
            return true;
        }
        return child.moveFocusDown();
    }

    /**
     * While the tab row has focus, this steps one tab left with wrap; moveFocusRight steps right.
     */
    public final boolean moveFocusLeft() {
        if (tabsFocused) {
            focusedTab--;
            if (focusedTab < 0)
                focusedTab = (short) (tabLabels.length - 1);
            clampScroll();
            return true;
        }
        return child.moveFocusLeft();
    }

    public final boolean moveFocusRight() {
        if (tabsFocused) {
            focusedTab++;
            if (focusedTab > (tabLabels.length - 1))
                focusedTab = 0;
            clampScroll();
            return true;
        }
        return child.moveFocusRight();
    }
}
