/*
 * Keeps a contact list loaded from server records and shows a scrolling window over it, while
 * subclasses store the groups and contacts, look them up and move the current item. The stream
 * constructor reads a whole snapshot, and the read* methods apply single update records. Most of
 * those records start with an error string: when it is non-empty, a dialog is shown and no more
 * fields are read. Each navigation call changes the current item through stepUp or stepDown and
 * then calls updateSelection, which moves topItem so the current item stays visible. topItem and
 * scrollOffset are the state that scrolling and painting share.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ru.belrivex.mobile.MainCanvas;

public abstract class ContactList3 extends Connection {

    /**
     * First item drawn at the top of the list area. updateSelection sets it from
     * createDefaultSelection while it is still null.
     */
    Contact4 topItem;

    /**
     * Pixel offset into topItem that scrollTo sets; updateSelection resets it to 0 whenever it
     * moves topItem.
     */
    protected int scrollOffset;

    /**
     * Passed to every Contact2 created here; also supplies icon height, the marked set and
     * outgoing packets.
     */
    final ServiceCard owner;

    protected final ChoiceMenu createUnreadList() {
        ChoiceMenu c = new ChoiceMenu(owner);
        c.fullList = this;
        return c;
    }

    /**
     * Only owner is copied; topItem and scrollOffset start as null and 0.
     */
    protected ContactList3(ContactList3 other) {
        this.owner = other.owner;
    }

    protected ContactList3(ServiceCard owner) {
        this.owner = owner;
    }

    /**
     * Record layout: error UTF; short group count, then int id and UTF name per group; short
     * contact count, then UTF uin, UTF nick, byte status and int group per contact; short
     * offline-message count, then UTF uin, UTF text and long stamp per message. A non-empty error
     * throws before anything else is read.
     */
    protected ContactList3(ServiceCard owner, DataInputStream in) throws IOException {
        this.owner = owner;
        String errorMsg = in.readUTF();
        if(errorMsg != null && errorMsg.length() > 0) {
            throw new IOException(errorMsg);
        }
        int groupCount = in.readShort();
        // Capacity is four above the count read, so 3 groups read reserve 7 slots.
        reserveGroups(groupCount + 4);
        for(int i = 0; i < groupCount; ++i) {
            int groupId = in.readInt();
            String groupName = in.readUTF();
            addGroup(groupId, groupName, 0);
        }
        int contactCount = in.readShort();
        reserveContacts(contactCount + 4);
        for(int i = 0; i < contactCount; ++i) {
            String uin = in.readUTF();
            String nick = in.readUTF();
            byte status = in.readByte();
            int groupId = in.readInt();
            addItem(new Contact2(owner, uin, nick, groupId, status));
        }
        int offline = in.readShort();
        int oi = 0;
        for(; oi < offline; ++oi) {
            String uin = in.readUTF();
            String msg = in.readUTF();
            long stamp = in.readLong();
            Contact2 contact;
            // A message from a uin not in the list gets a new contact named by its uin, in the
            // group with id 999999999 that getUnlistedGroup makes sure exists.
            if((contact = findContact(uin)) == null) {
                getUnlistedGroup();
                contact = findOrAddContact(uin, uin, 999999999, (byte) 13);
            }
            contact.addMessage(new ChatMessage(SmileTable.replaceSmiles(msg), false, true, false, stamp));
        }
    }

    public abstract ContactList3 toggleUnreadList();

    protected abstract void reserveGroups(int n);

    protected abstract void reserveContacts(int n);

    protected abstract Group addGroup(int groupId, String name, int groupNumber);

    protected abstract int moveGroupContacts(int fromGroupId, int toGroupId);

    protected abstract void addItem(Contact2 contact);

    /**
     * With a full list, its contact for the uin is reused, or the new contact is added to it too,
     * so both lists hold the same object. In every case the contact is then added to this list.
     */
    final Contact2 findOrAddContact(String uin, String name, int groupId, byte type) {
        ContactList3 parent = getFullList();
        Contact2 contact;
        if(parent != null) {
            if(parent.containsContact(uin)) {
                contact = parent.findContact(uin);
            } else {
                contact = new Contact2(owner, uin, name, groupId, type);
                parent.addItem(contact);
            }
        } else {
            contact = new Contact2(owner, uin, name, groupId, type);
        }
        addItem(contact);
        return contact;
    }

    public abstract boolean isGrouped();

    public abstract Contact2 findContact(String uin);

    protected abstract Group findGroup(int groupId);

    public abstract Contact4 getCurrentItem();

    protected abstract Enumeration enumerateItems(boolean group);

    /**
     * First pass finds whichever of topItem and the current item comes first, then counts shown
     * items up to the other one. Example: current is the 12th shown item below topItem and 10 rows
     * fit, so max is 2. The second pass skips the first and second shown items after topItem and
     * stops on the third, which becomes the new top.
     */
    public final void updateSelection() {
        if(topItem == null) {
            topItem = createDefaultSelection();
        }
        Enumeration e = enumerateItems(true);
        Contact4 from = null, to = null, current = getCurrentItem();
        int distance = 0, max = 0;
        while(e.hasMoreElements()) {
            Contact4 item = (Contact4) e.nextElement();
            // Until the first of topItem or current is met, nothing is counted; whichever comes
            // first becomes "from".
            if(from == null) {
                if(item == topItem) {
                    from = item;
                    to = current;
                }
                if(item == current) {
                    from = current;
                    to = topItem;
                }
                continue;
            }
            if(item.shouldShow()) {
                ++distance;
            }
            if(item == to) {
                // A negative value means the current item lies above topItem.
                max = to == topItem ? -distance : distance;
                break;
            }
        }
        if(max < 0) {
            this.topItem = getCurrentItem();
            scrollOffset = 0;
            return;
        }
        // Subtracts the number of whole rows that fit in the scroll area, not counting one
        // font-height line.
        max -= (MainCanvas.getCurrentScreen().computeScrollHeight() - MainCanvas.currentFontHeight()) / getItemHeight();

        if(max <= 0) {
            return;
        }
        e = enumerateItems(true);
        Contact4 target = null;
        int n = -1;
        while(e.hasMoreElements()) {
            target = (Contact4) e.nextElement();
            if(n < 0) {
                if(target == topItem) {
                    n = 0;
                }
                continue;
            }
            if(!target.shouldShow()) {
                continue;
            }
            if(n != max) {
                ++n;
                continue;
            }
            break;
        }
        // If the enumeration ends before n reaches max, target is the last enumerated item.
        if(target != null) {
            this.topItem = target;
            scrollOffset = 0;
        }
    }

    protected abstract Contact4 createDefaultSelection();

    /** UP: one item back. */
    public final boolean moveUp() {
        boolean b;
        b = stepUp();
        // Scrolls so the newly stepped-to item stays visible.
        updateSelection();
        return b;
    }

    protected abstract boolean stepUp();

    /**
     * Does nothing when there is no current item.
     */
    protected final void activateCurrent() {
        Contact4 current;
        if((current = getCurrentItem()) != null) {
            current.onSelect();
        }
    }

    /** DOWN: one item on. */
    public final boolean moveDown() {
        boolean b;
        b = stepDown();
        updateSelection();
        return b;
    }

    protected abstract boolean stepDown();

    /**
     * Steps in one direction until the current item is a contact with unread messages, or until
     * the current item is again the starting item. Returns true when the selection ended on a
     * different item.
     */
    public final boolean moveToUnread(boolean up) {
        Contact4 start = getCurrentItem();
        Contact4 item;
        while(true) {
            if(up) {
                stepUp();
            } else {
                stepDown();
            }
            item = getCurrentItem();
            // stop on the first contact with unread messages, or when nothing changed
            if(item == start || !(item == null || item.isGroup() || ((Contact2) item).getUnread() == 0)) {
                break;
            }
        }
        updateSelection();
        return item != start;
    }

    /**
     * A negative count calls stepUp and a positive count calls stepDown, stopping early at the
     * list edges. Returns the signed number of steps actually taken. At an edge, one step is still
     * forced.
     */
    public final int scrollItems(int items) {
        // Example: items -3, never reaching the top, takes three stepUp calls and returns -3. If
        // the top is reached on the second step, the loop ends before that step is counted, and -1
        // is returned. The downward loop also stops when isAtTop holds after a step.
        int index = 0;
        if(items < 0) {
            if(!isAtTop()) {
                while(index > items) {
                    stepUp();
                    if(isAtTop()) {
                        break;
                    }
                    --index;
                }
            } else {
                stepUp();
                --index;
            }
        }
        if(items > 0) {
            if(!isAtBottom()) {
                while(index < items) {
                    stepDown();
                    if(isAtBottom() || isAtTop()) {
                        break;
                    }
                    ++index;
                }
            } else {
                stepDown();
                ++index;
            }
        }
        updateSelection();
        return index;
    }

    protected abstract boolean isAtTop();

    protected abstract boolean isAtBottom();

    protected abstract boolean containsContact(String uin);

    protected abstract boolean addContactRaw(String uin, String name, int groupId, byte status);

    protected abstract int removeContact(String uin);

    protected abstract ContactList2 getGroups();

    protected abstract int moveContactToGroup(Contact2 contact, Group buddyGroup);

    protected abstract boolean removeGroup(int groupId);

    protected abstract MenuItem paintList(Graphics g);

    public final MenuItem createMenu() {
        Contact4 item = getCurrentItem();
        // Null when nothing is selected.
        return item != null ? item.createMenu() : null;
    }

    /**
     * The background is filled only when a header image exists. A missing current item is replaced
     * by the nearest shown one before painting. The header is painted after the list, so it is
     * drawn over it.
     */
    public final void paint(Graphics g) {
        if(MainCanvas.headerImage != null) {
            g.setColor(ColorSchemes.getColor(50));
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        }
        if(getCurrentItem() == null) {
            selectNearestShown();
        }
        paintList(g);
        paintHeader(g);
    }

    /**
     * The larger of font and icon height plus 2. Font 14 and icon 16 give 18.
     */
    final int getItemHeight() {
        return ((MainCanvas.currentFontHeight() > owner.getIconHeight()) ? MainCanvas.currentFontHeight()
                : owner.getIconHeight()) + 2;
    }

    /**
     * Draws rows starting at y and returns the y just below the last row drawn. Rows above 0 still
     * advance y but are not painted, and drawing stops at the list bottom. When skipUntilTop is
     * set, rows before topItem are neither drawn nor counted toward y.
     */
    final int paintItemList(Graphics g, ContactList2 contacts, int left, int y, int cursorIndex, boolean skipUntilTop) {
        int padding = 0;
        int height = owner.getIconHeight();
        if(height < MainCanvas.currentFontHeight()) {
            // Centres the icon when the font is taller: font 18 and icon 12 give padding 3 and a
            // row height of 18.
            padding = (MainCanvas.currentFontHeight() - height) / 2;
            height = MainCanvas.currentFontHeight();
        }
        for(int i = 0; i < contacts.size(); ++i) {
            Contact2 item = (Contact2) contacts.elementAt(i);
            int color = ColorSchemes.getColor(82);
            if(skipUntilTop && item == this.topItem) {
                skipUntilTop = false;
            }
            // While offline contacts are hidden, contacts with status 0 and no unread messages are
            // skipped.
            if(ServiceCard.isHidingOffline() && (item.getStatus() == 0 && item.getUnread() == 0)) {
                continue;
            }
            if(skipUntilTop) {
                continue;
            }
            // cursorIndex is compared with the raw index in contacts, which counts hidden entries.
            // The highlight is drawn even for rows above 0.
            if(cursorIndex == i) {
                g.setColor(ColorSchemes.getColor(78));
                g.fillRect(0, y - 1, Screen.screenWidth - 1, height + 1);
                color = ColorSchemes.getColor(82);
            }
            if(y < 0) {
                y += height;
                continue;
            }
            if(y >= Screen.getBottom()) {
                break;
            }
            Image img = item.getStatusIcon();
            g.drawImage(img, left, y + padding, 0);
            int addX = img.getWidth();
            int gap = 2;

            int xStatus;
            if((xStatus = item.getXStatus()) >= 0) {
                ServiceCard.xStatusIcons.setFrameIndex(xStatus);
                ServiceCard.xStatusIcons.drawFrame(g, left + addX, y);
                addX += ServiceCard.xStatusIcons.getFrameWidth();
            }
            String text;
            if(owner.marked.contains(item)) {
                // Contacts in the owner's marked set get a " √" suffix.
                text = item.getName().concat(" \u221a");
            } else {
                text = item.getName();
            }
            MainCanvas.drawColoredText(g, left + addX + gap, y, text, color);
            int unread;
            if((unread = item.getUnread()) > 0) {
                // The count starts 5 pixels after the name. The message icon follows at the width
                // of the count with a "1" appended, so an unread count of 7 is measured as "71".
                int countX = left + addX + gap + MainCanvas.measureText(text, MainCanvas.currentFont()) + 5;

                MainCanvas.drawColoredText(g, countX, y, Integer.toString(unread), color);
                g.drawImage(owner.getMessageIcon(),
                        countX + MainCanvas.measureText((new StringBuffer()).append(Integer.toString(unread)).append(1).toString(), MainCanvas.currentFont()),
                        y, 0);
            }
            y += height;
        }
        return y;
    }

    protected abstract void selectNearestShown();

    public abstract Group getGroup(int index);

    /**
     * Layout: error UTF, then the uin UTF to remove.
     */
    public final void readContactRemove(DataInputStream is) throws IOException {
        String error;
        if((error = is.readUTF()) != null && error.length() > 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorRemove), error, (byte) 1);
            return;
        }
        removeContact(is.readUTF());
    }

    public final void readContactAdd(DataInputStream is) throws IOException {
        String error;
        if((error = is.readUTF()) != null && error.length() != 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorAdd), error, (byte) 1);
            return;
        }
        int groupId = is.readInt();
        // Arguments are read left to right, so the layout after groupId is uin UTF, name UTF,
        // status byte.
        addContactRaw(is.readUTF(), is.readUTF(), groupId, is.readByte());
    }

    public final void readGroupAdd(DataInputStream is) throws IOException {
        String error;
        if((error = is.readUTF()) != null && error.length() != 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorGroupAdd), error, (byte) 1);
        } else {
            // Layout: int id, then UTF name.
            addGroup(is.readInt(), is.readUTF(), 0);
        }
    }

    /**
     * Layout: an unused short, then a short count. Each message has a uin UTF, then either a short
     * component count with components (null ones dropped) or a UTF text, then a long timestamp.
     */
    public final void readMessages(DataInputStream in, boolean rich) throws IOException {

        in.readShort();
        short count = in.readShort();
        for(int i = 0; i < count; ++i) {
            String uin = in.readUTF();
            ChatMessage message;
            if(rich) {
                short size = in.readShort();
                Vector items = new Vector(size);
                for(int j = 0; j < size; ++j) {
                    Message msg = Page.parseComponent(in, null);
                    if(msg != null) {
                        items.addElement(msg);
                    }
                }
                message = new ChatMessage(items, false, false, false, in.readLong());
            } else {
                message = new ChatMessage(SmileTable.replaceSmiles(in.readUTF()), false, false, false, in.readLong());
            }
            Contact2 item;
            boolean missed;
            // A contact found only in the full list is added to this list. A contact created
            // through findOrAddContact is already added, so missed is cleared.
            if(missed = ((item = findContact(uin)) == null)) {
                ContactList3 parent = getFullList();
                if(parent != null) {
                    item = parent.findContact(uin);
                }
                if(item == null) {
                    getUnlistedGroup();
                    item = findOrAddContact(uin, uin, 999999999, (byte) 13);
                    missed = false;
                }
            }
            if(item != null) {
                item.addMessage(message);
                if(missed) {
                    addItem(item);
                }
            }
            // Vibration and sound run once per message.
            MainCanvas.vibrate();
            MainCanvas.playSound(1);
        }
    }

    /**
     * Both strings are consumed even when the uin is unknown.
     */
    public final void readContactNick(DataInputStream in) throws IOException {
        String uin = in.readUTF();
        String nick;
        if((nick = in.readUTF()) != null) {
            Contact2 contact;
            if((contact = findContact(uin)) != null) {
                contact.setName(nick);
            }
        }
    }

    public final void readContactStatus(DataInputStream in) throws IOException {
        String uin = in.readUTF();
        Contact2 contact;
        // For an unknown uin, the status byte and text are left unread in the stream.
        if((contact = findContact(uin)) != null) {
            String msg = null;
            byte status = in.readByte();
            // negative values carry the x-status index instead of the status
            if(status < 0) {
                // Below -99 the x-status becomes -1; otherwise -1 maps to 0 and -5 maps to 4.
                if(status < -99) {
                    status = -1;
                } else {
                    status = (byte) (-status - 1);
                }
                contact.xStatus = status;
            } else {
                contact.status = status;
            }
            // If the optional status text cannot be read, the previous status message stays.
            try {
                msg = in.readUTF();
                contact.statusMessage = msg;
            } catch(Exception e) {
            }
        }
    }

    public final void readContactRename(DataInputStream in) throws IOException {
        String error;
        if((error = in.readUTF()) != null && error.length() != 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorComment), error, (byte) 1);
        } else {
            // Sets the nick field directly, unlike readContactNick, which goes through setName.
            String uin = in.readUTF();
            String nick = in.readUTF();
            findContact(uin).nick = nick;
        }
    }

    public final void readGroupName(DataInputStream in) throws IOException {
        String error;
        if((error = in.readUTF()) != null && error.length() != 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorGroupName), error, (byte) 1);
            return;
        }
        // Layout: int group id, then UTF name.
        int group = in.readInt();
        String name = in.readUTF();
        findGroup(group).groupName = name;
    }

    public final void readContactGroupChange(DataInputStream in) throws IOException {
        String error;
        if((error = in.readUTF()) != null && error.length() != 0) {
            MainCanvas.addDialog(Lang.getString(Lang.errorGroupChange), error, (byte) 1);
            return;
        }
        // Layout: uin UTF, then int target group. An unknown contact or group leaves the list
        // unchanged.
        String uin = in.readUTF();
        int groupNew = in.readInt();
        Contact2 item;
        Group buddy;
        if((item = findContact(uin)) != null) {
            if((buddy = findGroup(groupNew)) != null) {
                moveContactToGroup(item, buddy);
            }
        }
    }

    public final void readContactRemoveByName(DataInputStream in) throws IOException {
        String error;
        // Same layout as readContactRemove.
        if(((error = in.readUTF()) == null || error.length() == 0)) {
            removeContact(in.readUTF());
        } else {
            MainCanvas.addDialog(Lang.getString(Lang.errorRemoveByName), error, (byte) 1);
        }
    }

    public final void readGroupRemove(DataInputStream in) throws IOException {
        String error;
        if(((error = in.readUTF()) == null || error.length() == 0)) {
            // Layout: int id of the removed group, then int id of the group that receives its
            // contacts.
            int groupId = in.readInt();

            int newGroupId = in.readInt();

            // Contacts are moved before their old group is removed.
            moveGroupContacts(groupId, newGroupId);

            // Ids 0 and 999999999 are never passed to removeGroup.
            if(groupId != 0 &&
                    groupId != 999999999) {
                removeGroup(groupId);
            }
            // The list starts again from its first entry, which still exists.
            scrollTo(0);
        } else {
            MainCanvas.addDialog(Lang.getString(Lang.errorFlags), error, (byte) 1);
        }
    }

    public final void sendMove(String uin, int groupId) {
        // Packet type 105 carries the group id and then the uin. It is queued, not sent
        // immediately.
        PacketBuilder pb = owner.createPacket((short) 105);
        pb.writeInt(groupId);
        pb.writeString(uin);
        PacketSender.enqueue(pb);
    }

    /**
     * Creates group 999999999 on demand, with a fixed name and group number 0. Contacts from
     * outside the list are placed in it.
     */
    public final Group getUnlistedGroup() {
        Group group;
        if((group = findGroup(999999999)) == null) {
            group = addGroup(999999999, "\u041d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", 0);
        }
        return group;
    }

    public abstract ContactList3 toGroupedList();

    /**
     * Null here, so findOrAddContact and readMessages look only at this list unless a subclass
     * overrides it.
     */
    protected ContactList3 getFullList() {
        return null;
    }

    public abstract ContactList3 createOtherLayout();

    public Connection toggleLayout() {
        return createOtherLayout();
    }

    public abstract int getScrollHeight();

    public abstract int getScrollPosition();

    public abstract void selectEntry(Filter entry);

    /**
     * The offset is clamped to 0..max, where max is the total height minus the visible height plus
     * the bottom bar, or 0 when everything fits. Whole item heights are then subtracted per
     * enumerated item. With item height 18 and offset 40, two items are skipped (40, 22, 4), and
     * the third becomes topItem with offset 4. If the offset outlasts all items, topItem is
     * unchanged.
     */
    public final void scrollTo(int offset) {
        int total;
        int max = (total = getScrollHeight()) <= MainCanvas.getCurrentScreen().computeScrollHeight() ? 0
                : total - MainCanvas.getCurrentScreen().computeScrollHeight() +
                MainCanvas.bottomBarHeight();
        if(max < 0 || offset < 0) {
            offset = 0;
        } else if(offset > max) {
            offset = max;
        }

        Enumeration e = enumerateItems(true);
        while(e.hasMoreElements()) {
            Contact4 item = (Contact4) e.nextElement();
            if(offset < getItemHeight()) {
                topItem = item;
                scrollOffset = offset;
                break;
            }
            offset -= getItemHeight();
        }
    }
}
