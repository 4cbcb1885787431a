/*
 * Shows a scrolling form for editing one contact. addItem stacks optional labels and editors from
 * top to bottom. Up and down keys move the selection between focusable items and scroll to keep it
 * in view, and paint draws the items shifted by the scroll offset. Select saves the contact
 * through the contact list screen and returns to it, while back returns without saving.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class Form2
        extends Screen
{
    private ContactListScreen contactList;
    private Vector items;
    private int backgroundColor;
    private int scrollOffset;
    private int selectedIndex;
    private int nextY;
    private String leftLabel;
    private String rightLabel;
    private Contact3 contact;

    public Form2(ContactListScreen contactList, Contact3 contact, String leftLabel, String rightLabel) {
        this.contactList = null;
        this.items = null;
        this.backgroundColor = ColorSchemes.getColor(50);
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.nextY = 0;
        this.contact = null;
        this.contactList = contactList;
        this.items = new Vector();
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.contact = contact;
    }

    public final FieldEditor addItem(String label, String text, String unused, short flags, int extra) {
        if (label != null) {
            TextItem labelItem;
            (labelItem = new TextItem((byte) 1, label, (byte) 0, null, 0)).x = 2;
            labelItem.y = this.nextY;
            // Items are laid out as they are added; unsized ones would all share one row.
            labelItem.layout(labelItem.x, labelItem.y, null, screenWidth - 6);
            // Each item moves nextY down by its laid-out height plus a 3-pixel gap.
            this.nextY += labelItem.getContentHeight() + 3;
            this.items.addElement(labelItem);
        }

        FieldEditor editor;
        (editor = new FieldEditor(text, null, 16711680, (short) 64, javax.microedition.lcdui.TextField.ANY)).x = 2;
        editor.y = this.nextY;
        editor.layout(editor.x, editor.y, null, screenWidth - 6);
        this.nextY += editor.getContentHeight() + 3;
        this.items.addElement(editor);
        // While at most two items exist, the selection follows the newest one, so a label plus an
        // editor starts with the editor (index 1) selected.
        if (this.items.size() <= 2) {
            this.selectedIndex = this.items.size() - 1;
        }

        return editor;
    }

    private int findSelectable(int from, int step) {
        // Starts one step from the given index and walks in the given direction, returning the
        // first focusable index; if none is found, the selection stays where it was.
        for (int index = from + step; index >= 0 && index < this.items.size(); index += step) {
            if (((Message) this.items.elementAt(index)).isFocusable()) {
                return index;
            }
        }

        return from;
    }

    public final void onSelect() {
        this.contactList.saveContact(this.contact);
        MainCanvas.setCurrentScreen(this.contactList);
    }

    protected final void onFire() {
        ((Message) this.items.elementAt(this.selectedIndex)).activate();
    }

    protected final void onCommandUp() {
        this.selectedIndex = this.findSelectable(this.selectedIndex, -1);
        // The item just above the selection is checked as well, so a label stays in view with its
        // editor. If its top is above the visible area, scrollOffset rises by that amount: y 40
        // and offset -60 give top -20 and a new offset of -40.
        int previous = this.selectedIndex > 0 ? this.selectedIndex - 1 : 0;
        int top;
        if ((top = ((Message) this.items.elementAt(Math.min(previous, this.selectedIndex))).y + this.scrollOffset) < 0) {
            this.scrollOffset -= top;
        }

    }

    protected final void onCommandDown() {
        this.selectedIndex = this.findSelectable(this.selectedIndex, 1);
        Message item = (Message) this.items.elementAt(this.selectedIndex);
        int overflow;
        // overflow is the space left between the visible height and the item's bottom on screen:
        // scrollHeight 200, y 180, height 40 and offset 0 give -20, so the view scrolls up by 20.
        if ((overflow = this.computeScrollHeight() - (item.y + this.scrollOffset + item.getContentHeight())) < 0) {
            this.scrollOffset += overflow;
        }

    }

    protected final void onCommandLeft() {
    }

    protected final void onCommandRight() {
    }

    public final void onBack() {
        MainCanvas.setCurrentScreen(this.contactList);
    }

    public final String getLeftText() {
        return this.leftLabel;
    }

    public final String getRightText() {
        return this.rightLabel;
    }

    public final void paint(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.setFullScreen(this.isFullScreen());
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Items are translated by viewHeight plus the scroll offset and clipped to the band below
        // the view, so their y values stay relative to the form's top.
        int offset = this.scrollOffset + this.viewHeight;
        g.setClip(0, this.viewHeight, screenWidth, this.scrollHeight);
        g.translate(0, offset);
        if (this.items.size() > 0) {
            synchronized (this.items) {
                for (int index = 0; index < this.items.size(); ++index) {
                    Message item = (Message) this.items.elementAt(index);
                    if (index == this.selectedIndex) {
                        item.paintSelection(g);
                    } else {
                        item.paint(g);
                    }
                }
            }
        }

        // The translation and clip are undone before the scroll bar and menu, which draw in screen
        // coordinates.
        g.translate(0, -offset);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        this.paintScrollBar(g);
        this.paintMenu(g);
    }

    public final int getScreenId() {
        return 10;
    }

    protected final MenuItem createPanel() {
        return null;
    }

    protected final void setScroll(int value) {
    }

    public final int getContentHeight() {
        return this.scrollHeight;
    }
}
