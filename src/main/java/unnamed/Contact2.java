package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * One roster entry for a single buddy, keyed by uin; Group is the other Contact4 kind, and code
 * here casts any non-group Contact4 to Contact2.
 */
public final class Contact2 extends Contact4 {
    private static String[] allStatusNames;
    public static final String[] statusNames;
    public static final String[] moodNames;
    final String uin;
    String nick;
    byte status;
    byte xStatus;
    String statusMessage;
    private final Vector messages;
    private int unread;

    /**
     * Also builds the shared static menu items and commands the first time any contact is created.
     */
    public Contact2(ServiceCard service, String uin, String nick, int groupNumber, byte status) {
        super(service);
        xStatus = (byte) -1;
        statusMessage = null;
        unread = 0;
        this.groupNumber = groupNumber;
        this.uin = uin;
        this.nick = nick;
        this.status = status;
        messages = new Vector();
        if (Contact4.chatItem == null) {
            initMenuItems();
        }
    }

    /**
     * Rebuilds the whole chat view from the stored messages, clears this contact's unread count
     * and subtracts it from the service's total.
     */
    public final Screen buildChat() {
        final Form3 form = new Form3(0, MainCanvas.getCurrentScreen());
        final Page page = new Page(getName());
        form.addPage(page);
        Bubble lastBubble = null;
        boolean lastOutgoing = false;
        final int messageCount = this.messages.size();
        for (int i=0; i<messageCount; i++) {
            final ChatMessage msg = (ChatMessage) this.messages.elementAt(i);
            Bubble bubble;
            // consecutive messages from the same side share one bubble
            if (lastBubble != null && lastOutgoing == msg.outgoing) {
                bubble = lastBubble;
            } else {
                bubble = new Bubble(0xC0C0C0, ColorSchemes.getColor(78), 2, 2);
                bubble.setEnabled(true);
                bubble.setTitle(msg.outgoing ? "\u042f:" : (this.getName() + ":"));
                bubble.expanded = true;
            }
            Vector lines = msg.getLines();
            // A message without an item list gets one through setItems(null), so the loop below
            // never meets a null vector.
            if (lines == null) {
                msg.buildLines(null);
                lines = msg.getLines();
            }
            final Vector items = lines;
            final int count = items.size();
            for (int j=0; j<count; j++) {
                bubble.addChild((Message) items.elementAt(j));
            }
            // Runs for each message, so a shared bubble keeps the packet built for its last
            // message.
            bubble.data = this.buildReplyPacket((byte) 0);
            // A reused bubble is already on the page, and adding it again would list it twice.
            if (lastBubble == null || lastOutgoing != msg.outgoing) {
                page.addComponent(bubble);
            }
            lastBubble = bubble;
            lastOutgoing = msg.outgoing;
            // Leaves the newest bubble selected once the loop ends.
            page.selectedIndex = page.components.size() - 1;
        }
        // Must run before unread is reset, or the service total would keep this contact's count.
        this.service.unread -= this.unread;
        MainCanvas.pageStack.broadcast(this.service.getUnreadLabelId(), "" + this.service.unread);
        this.unread = 0;
        // An empty chat gets the same packet shape as buildReplyPacket but with an int 0 in place
        // of the trailing byte.
        if (this.messages.size() == 0) {
            final PacketBuilder external = new PacketBuilder((short)161);
            final PacketBuilder internal = new PacketBuilder((short)0);
            external.writeByte((byte)1);
            external.writeShort((short)161);
            internal.writeString(this.uin);
            internal.writeString(this.nick);
            internal.writeInt(0);
            external.writeBytes(internal.toByteArray());
            form.pageBytes = external.toByteArray();
        }
        // The status bubble is added after all message bubbles, so it always sits at the bottom of
        // the page.
        if (this.statusMessage != null && this.statusMessage.length() > 0) {
            final Bubble statusBubble = new Bubble(0xFFFFFF, 0xEEEEEE, 2, 2);
            statusBubble.title = this.getName();
            statusBubble.setEnabled(false);
            statusBubble.addChild(new TextItem(this.statusMessage));
            statusBubble.expanded = true;
            page.addComponent(statusBubble);
        }
        // Content height is only known after prepare(), so the scroll below depends on this call
        // order.
        page.prepare();
        // Visible area is the screen minus the top and bottom bars; for a 320 pixel screen with 20
        // pixel bars it is 280.
        final int viewHeight = Screen.screenHeight - MainCanvas.bottomBarHeight() - MainCanvas.topBarHeight();
        // scroll to the newest message
        if (page.contentHeight > viewHeight) {
            // With 500 pixels of content and a 280 pixel view, scrollY becomes 220, showing the
            // last messages.
            page.scrollY = page.contentHeight - viewHeight;
        }
        form.setHandler(this.createMenu());
        return form;
    }

    /**
     * Packet type 161 carrying the inner block uin, nick, b; the caller's byte picks the action (0
     * to open a chat, 1 for the busy item).
     */
    private byte[] buildReplyPacket(final byte quote) {
        final PacketBuilder external = new PacketBuilder((short)161);
        final PacketBuilder internal = new PacketBuilder((short)0);
        external.writeByte((byte)1);
        external.writeShort((short)161);
        internal.writeString(this.uin);
        internal.writeString(this.nick);
        internal.writeByte(quote);
        external.writeBytes(internal.toByteArray());
        return external.toByteArray();
    }

    public final byte getStatus() {
        return this.status;
    }

    public final boolean isGroup() {
        return false;
    }

    public final int getGroupId() {
        return this.groupNumber;
    }

    public final String getUin() {
        return this.uin;
    }

    public final int getXStatus() {
        return this.xStatus;
    }

    /**
     * Compares only uin, so the same buddy with a changed nick still matches.
     */
    public final boolean isSameContact(final Contact4 other) {
        return other != null && !other.isGroup() && this.uin.equals(((Contact2) other).uin);
    }

    public final int compareWith(final Contact4 other) {
        // Compares the other name against this one, so the order is the reverse of
        // this.nick.compareTo(other).
        return other.getName().compareTo(this.nick);
    }

    public final int compareByUnread(final Contact4 other) {
        if (!other.isGroup()) {
            // Plain subtraction; unread counts are never negative here, so it cannot overflow.
            return this.unread - ((Contact2) other).unread;
        }
        return super.compareByUnread(other);
    }

    /**
     * Hidden only while offline contacts are hidden and the contact has status 0 and no unread
     * messages.
     */
    public final boolean shouldShow() {
        return !ServiceCard.isHidingOffline() || this.status != 0 || this.unread != 0;
    }

    public final String getName() {
        return this.nick;
    }

    public final void setName(final String nick) {
        this.nick = nick;
    }

    public final Displayable buildGroupPicker() {
        final String[] names = this.getGroupNames();
        // An empty list, when no other group is available, becomes a warning alert, since a List
        // with no choices is of no use.
        if (names.length == 0) {
            return new Alert(Lang.getString(Lang.noContactsTitle), Lang.getString(Lang.noContactsText), null, AlertType.WARNING);
        }
        // An implicit list acts as soon as an entry is picked.
        final List list = new List(Lang.getString(Lang.moveTitle), Choice.IMPLICIT, names, null);
        list.addCommand(Contact4.cmdBack);
        list.addCommand(Contact4.cmdCancel);
        return list;
    }

    /**
     * Other visible groups' names, skipping the 999999999 sentinel and the contact's current
     * group. Every visible item is cast to Group, so getGroups must hold only groups.
     */
    private String[] getGroupNames() {
        final ContactList2 groups = this.getContactList().getGroups();
        final Vector names = new Vector(groups.size());
        for (int i = 0; i < groups.size(); ++i) {
            final Group group = (Group) groups.elementAt(i);
            if (group.groupId != 999999999 && group.groupId != this.groupNumber) {
                names.addElement(group.groupName);
            }
        }
        final String[] result = new String[names.size()];
        for (int j = 0; j < names.size(); ++j) {
            result[j] = (String) names.elementAt(j);
        }
        return result;
    }

    public final void sendMessage(final String text) {
        final PacketBuilder packetBuilder = this.service.createPacket((short)104);
        packetBuilder.writeString(this.uin);
        packetBuilder.writeString(text);
        PacketSender.enqueue(packetBuilder);
    }

    public final void sendRename(final String name) {
        final PacketBuilder packetBuilder = this.service.createPacket((short)109);
        packetBuilder.writeString(this.uin);
        packetBuilder.writeString(name);
        PacketSender.enqueue(packetBuilder);
    }

    public final void moveToGroup(final int groupId) {
        this.getContactList().sendMove(this.uin, groupId);
    }

    public final int getUnread() {
        return this.unread;
    }

    public final void clearMessages() {
        this.unread = 0;
        this.messages.removeAllElements();
    }

    /**
     * Inserts by compareTo, after the last message that is not later than m, so equal keys keep
     * their arrival order. An empty list inserts at index 0.
     */
    public final void addMessage(final ChatMessage message) {
        int i;
        if (this.messages.size() > 0) {
            i = this.messages.size() - 1;
            while (i >= 0 && ((ChatMessage) this.messages.elementAt(i)).compareByTime(message) > 0) {
                --i;
            }
        } else {
            i = -1;
        }
        this.messages.insertElementAt(message, i + 1);
        // the chat with this contact is open: rebuild it in place
        if (this.service.chatWindow == MainCanvas.getCurrentScreen() && this.getContactList().findContact(this.service.chatUin) == this) {
            final Screen chatWindow = this.buildChat();
            // The new copy goes back where the chat came from, not to the copy it replaces.
            chatWindow.parentScreen = this.service.chatWindow.parentScreen;
            this.service.chatWindow = chatWindow;
            MainCanvas.setCurrentScreen(chatWindow);
            return;
        }
        // Only incoming, visible messages raise the contact and screen unread counts.
        if (!message.outgoing && !message.read) {
            ++this.unread;
            ++this.service.unread;
            MainCanvas.pageStack.broadcast(this.service.getUnreadLabelId(), "" + this.service.unread);
        }
    }

    public final Displayable buildRenameBox() {
        // The new name is limited to 25 characters.
        final TextBox box = new TextBox(Lang.getString(Lang.renameTitle), this.getName(), 25, TextField.ANY);
        box.addCommand(Contact4.cmdBack);
        box.addCommand(Contact4.cmdChat);
        return box;
    }

    public final Image getStatusIcon() {
        byte icon;
        // service type 0 only has icons for the basic states
        if (this.service.getServiceType() == 0) {
            // Other statuses fold onto the three icons: 3 shows as 0, 7, 11 and 12 as 1, the rest
            // as 2.
            switch (this.status) {
                case 0:
                case 1:
                case 2: {
                    icon = this.status;
                    break;
                }
                case 3: {
                    icon = 0;
                    break;
                }
                case 7:
                case 11:
                case 12: {
                    icon = 1;
                    break;
                }
                default: {
                    icon = 2;
                    break;
                }
            }
        } else {
            icon = this.status;
        }
        return this.service.getStatusIcon(icon);
    }

    /**
     * With no messages, a status packet is handed to the local packet handler instead of opening
     * an empty chat.
     */
    public final void onSelect() {
        if (this.messages.size() > 0) {
            final Screen chatWindow = this.buildChat();
            if (chatWindow != null) {
                this.service.openChat(chatWindow);
            }
            return;
        }
        PacketReader.handlePacket(this.buildReplyPacket((byte) 0));
    }

    /**
     * Builds a fresh tree per call; only the shared static items are reused, so they are created
     * first if still null.
     */
    public final MenuItem createMenu() {
        if (Contact4.chatItem == null) {
            initMenuItems();
        }
        final ContactList3 contactList = this.getContactList();
        final boolean grouped = contactList != null && contactList.isGrouped();
        final MenuItem menu = new MenuItem(Lang.getString(Lang.rootTitle));
        menu.addChild(Screen.listMenuEntry);
        menu.addChild(new MenuItem(Lang.getString(Lang.busyLabel), this.buildReplyPacket((byte) 1)));
        final MenuItem contactMenu = new MenuItem(Lang.getString(Lang.contactLabel));
        // Status 14 is the last allStatusNames entry; status 13, the one before it, offers the
        // move item in place of delete.
        if (this.status == 14) {
            contactMenu.addChild(Contact4.authItem);
        }
        contactMenu.addChild(Contact4.sendItem);
        contactMenu.addChild(Contact4.clearItem);
        if (this.service.marked.contains(this)) {
            contactMenu.addChild(Contact4.unmarkItem);
        } else {
            contactMenu.addChild(Contact4.markItem);
        }
        contactMenu.addChild(Contact4.chatItem);
        if (this.status == 13) {
            contactMenu.addChild(Contact4.addToGroupItem);
        } else if (grouped) {
            contactMenu.addChild(Contact4.deleteItem);
        }
        contactMenu.addChild(Contact4.renameItem);
        menu.addChild(contactMenu);
        final MenuItem groupMenu = new MenuItem(Lang.getString(Lang.groupLabel));
        if (grouped) {
            groupMenu.addChild(Contact4.moveItem);
        }
        groupMenu.addChild(Contact4.addGroupItem);
        menu.addChild(groupMenu);
        menu.addChild(Contact4.profileItem);
        if (this.service.getServiceType() == 1) {
            menu.addChild(Contact4.logoutItem);
        }
        menu.addChild(new MenuItem(Lang.getString(Lang.settingsLabel), PacketBuilder
                .buildHelloPacket((short) 52)));
        menu.addChild(new MenuItem(Lang.getString(Lang.helpLabel), PacketBuilder
                .buildHelloPacket((short) 96)));
        menu.addChild(new MenuItem(Lang.getString(Lang.exitLabel), PacketBuilder
                .buildHelloPacket((short) 53)));
        return menu;
    }

    public final Displayable buildDeleteConfirm() {
        final Alert alert = new Alert(Lang.getString(Lang.deleteConfirm) + this.nick + "?");
        alert.addCommand(Contact4.cmdBack);
        alert.addCommand(Contact4.cmdDelete);
        return alert;
    }

    public final void sendRemove(final int groupId, final byte flag) {
        // A contact in the 999999999 group sends no remove packet; the parameters n and b are
        // ignored here.
        if (this.groupNumber == 999999999) {
            this.getContactList().removeContact(this.uin);
            return;
        }
        final PacketBuilder packetBuilder = this.service.createPacket((short)106);
        packetBuilder.writeString(this.uin);
        PacketSender.enqueue(packetBuilder);
    }

    public final void addToGroup(final int groupId) {
        final PacketBuilder packetBuilder = this.service.createPacket((short)108);
        packetBuilder.writeString(this.uin);
        packetBuilder.writeInt(groupId);
        PacketSender.enqueue(packetBuilder);
    }

    /**
     * Sends a type 115 request and returns to the main canvas; returning null tells the caller
     * there is no screen to show.
     */
    public final Displayable showInfo() {
        final ContactList3 contactList = this.getContactList();
        final String uin = this.uin;
        final PacketBuilder packetBuilder = new PacketBuilder((short)115);
        packetBuilder.writeInt(contactList.owner.getServiceType());
        packetBuilder.writeString(uin);
        packetBuilder.writeInt(0);
        packetBuilder.writeByte((byte)2);
        PacketSender.enqueue(packetBuilder);
        Belrivex.display.setCurrent(MainCanvas.instance);
        return null;
    }

    public final String toString() {
        return new StringBuffer().append(this.nick).append(" (").append(this.uin).append(")") . toString();
    }

    protected final Displayable buildAddToGroupPicker() {
        final String[] groupNames = this.getGroupNames();
        final List list = new List(Lang.getString(Lang.groupMoveTitle), Choice.IMPLICIT,
                groupNames, null);
        list.addCommand(Contact4.cmdSelect);
        list.addCommand(Contact4.cmdBack);
        return list;
    }

    private static void initMenuItems() {
        Contact4.chatItem = new MenuItem((byte) 102, Lang.getString(Lang.chatLabel));
        Contact4.sendItem = new MenuItem((byte) 103, Lang.getString(Lang.sendLabel));
        Contact4.clearItem = new MenuItem((byte) 118, Lang.getString(Lang.noteLabel));
        Contact4.renameItem = new MenuItem((byte) 104, Lang.getString(Lang.renameLabel));
        Contact4.deleteItem = new MenuItem((byte) 105, Lang.getString(Lang.deleteLabel));
        Contact4.addToGroupItem = new MenuItem((byte) 107, new StringBuffer().append(Lang.getString(Lang.groupLabel)).append(Lang.getString(Lang.statusSuffix)).toString());
        Contact4.addGroupItem = new MenuItem((byte) 108, 
                Lang.getString(Lang.authLabel));
        Contact4.moveItem = new MenuItem((byte) 109, 
                Lang.getString(Lang.removeLabel));
        Contact4.deleteGroupItem = new MenuItem((byte) 106, 
                Lang.getString(Lang.blockLabel));
        Contact4.markItem = new MenuItem((byte) 119, 
                Lang.getString(Lang.ignoreLabel));
        Contact4.unmarkItem = new MenuItem((byte) 120, 
                Lang.getString(Lang.unignoreLabel));
        new MenuItem((byte) 121, 
                Lang.getString(Lang.idleLabel));
        new MenuItem((byte) 122, 
                Lang.getString(Lang.busyLabel));
        new MenuItem((byte) 101, 
                Lang.getString(Lang.blockedLabel));
        Contact4.profileItem = new MenuItem((byte) 124, Lang.getString(Lang.profileLabel));
        Contact4.logoutItem = new MenuItem((byte) 125, 
                Lang.getString(Lang.removeContactLabel));
        new MenuItem((byte) 123, 
                Lang.getString(Lang.blockedLabel));
        Contact4.authItem = new MenuItem((byte) 126, Lang.getString(Lang.historyLabel));
        Contact4.cmdOpen = new Command(Lang.getString(Lang.openLabel), Command.OK, 0);
        Contact4.cmdRename = new Command(Lang.getString(Lang.renameLabel), Command.OK, 0);
        Contact4.cmdCancel = new Command(Lang.getString(Lang.cancelLabel), Command.OK, 0);
        Contact4.cmdChat = new Command(Lang.getString(Lang.chatLabel), Command.OK, 0);
        Contact4.cmdDelete = new Command(Lang.getString(Lang.deleteLabel), Command.OK, 0);
        Contact4.cmdSelect = new Command(Lang.getString(Lang.selectLabel), Command.OK, 0);
        Contact4.cmdGroup = new Command(Lang.getString(Lang.groupLabel), Command.OK, 0);
        Contact4.cmdGroupAlt = new Command(Lang.getString(Lang.groupLabel), Command.OK, 0);
        Contact4.cmdMove = new Command(Lang.getString(Lang.moveLabel), Command.OK, 0);
        Contact4.cmdMoveAlt = new Command(Lang.getString(Lang.moveLabel), Command.OK, 0);
        Contact4.cmdMoveAlt2 = new Command(Lang.getString(Lang.moveLabel), Command.OK, 0);
        Contact4.cmdHistory = new Command(Lang.getString(Lang.historyLabel), Command.OK, 0);
        Contact4.cmdOk = new Command(Lang.getString(Lang.okLabel), Command.OK, 0);
        Contact4.cmdBack = new Command(Lang.getString(Lang.backLabel), Command.CANCEL, 0);
    }

    static {
        // the last two entries are not part of the selectable status list
        statusNames = new String[(allStatusNames = new String[] { "Offline", "Online", "Away", "Invisible", "DND", "N/A",
            "Occupied", "Free For Chat", "Lunch", "Evil", "Depression", "Home", "Work",
            "Not in list", "Awaiting authorization"}).length - 2];
        System.arraycopy(allStatusNames, 0, statusNames, 0, statusNames.length);
        moodNames = new String[] {
            "Нет статуса",
            "Делаю покупки",
            "В ванной",
            "Уставший",
            "Вечеринка",
            "Пью пиво",
            "Думаю",
            "Кушаю",
            "Смотрю телевизор",
            "Встреча",
            "Пью кофе",
            "Слушаю музыку",
            "Дела",
            "Фотографирую",
            "Развлекаюсь",
            "На телефоне",
            "Играю",
            "Учеба",
            "Болею",
            "Сплю",
            "Серфинг",
            "Интернет",
            "Работаю",
            "Печатаю",
            "Злой",
            "Пикник",
            "Готовлю еду",
            "Курю",
            "Дую",
            "В туалете",
            "Быть, или не быть?",
            "Смотрю PRO7",
            "Любовь",
        };
    }

    /**
     * The uin is written twice, followed by the service type and the fixed string "10".
     */
    public final Displayable sendMoveRequest() {
        final ContactList3 contactList = this.getContactList();
        final String uin = this.uin;
        final PacketBuilder packetBuilder = new PacketBuilder((short)116);
        packetBuilder.writeString(uin);
        packetBuilder.writeString(uin);
        packetBuilder.writeInt(contactList.owner.getServiceType());
        packetBuilder.writeString("10");
        PacketSender.enqueue(packetBuilder);
        Belrivex.display.setCurrent(MainCanvas.instance);
        return null;
    }
}
