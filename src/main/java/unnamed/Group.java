package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * A roster folder. It has no chat of its own, so the chat and move actions are no-ops or return
 * null.
 */
public class Group extends Contact4 {
    final int groupId;
    String groupName;
    private boolean expanded;

    /**
     * Starts expanded; groupId identifies the group, while groupNumber is the inherited field the
     * menu checks.
     */
    public Group(final ServiceCard screen, final int groupId, final String groupName, final int groupNumber) {
        super(screen);
        this.expanded = true;
        super.groupNumber = groupNumber;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final String getName() {
        return this.groupName;
    }

    public final boolean isGroup() {
        return true;
    }

    public final boolean shouldShow() {
        return true;
    }

    /**
     * Matches only other groups with the same groupId, never a contact.
     */
    public final boolean isSameContact(final Contact4 contact4) {
        return contact4 != null && contact4.isGroup() && this.groupId == ((Group) contact4).groupId;
    }

    public final int compareWith(final Contact4 contact4) {
        // Reversed subtraction, so groups with a higher id sort first. Ids near the int limits can
        // overflow.
        return ((Group) contact4).groupId - this.groupId;
    }

    /**
     * Selecting a group toggles it between folded and unfolded rather than opening anything.
     */
    public final void onSelect() {
        this.expanded = !this.expanded;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void setName(final String groupName) {
        this.groupName = groupName;
    }

    public String toString() {
        return new StringBuffer().append(this.groupName).append(" #").append(this.groupId).toString();
    }

    public final Displayable buildRenameBox() {
        final TextBox list = new TextBox("Переименовать группу ", this.groupName, Math.max(25, this.groupName.length()), 0);
        list.addCommand(Contact4.cmdBack);
        list.addCommand(Contact4.cmdChat);
        return list;
    }

    /**
     * Moves the contact locally by setting its groupNumber to this group's id.
     */
    public void applyTo(final Contact2 contact2) {
        contact2.groupNumber = this.groupId;
    }

    public final MenuItem createMenu() {
        final MenuItem menuItem3;
        final MenuItem menuItem = menuItem3 = new MenuItem(Lang.getString(Lang.rootTitle));
        menuItem3.addChild(Screen.currentPanel);
        final MenuItem menuItem4;
        final MenuItem menuItem2 = menuItem4 = new MenuItem(Lang.getString(Lang.itemsLabel));
        menuItem4.addChild(Contact4.chatItem);
        // The block item appears only when groupNumber is 0.
        if (this.groupNumber == 0) {
            menuItem2.addChild(Contact4.blockItem);
        }
        menuItem2.addChild(Contact4.renameItem);
        menuItem.addChild(menuItem2);
        final MenuItem menuItem5;
        final MenuItem child = menuItem5 = new MenuItem(Lang.getString(Lang.groupLabel));
        menuItem5.addChild(Contact4.removeItem);
        child.addChild(Contact4.authItem);
        menuItem.addChild(child);
        menuItem.addChild(Contact4.profileItem);
        if (this.screen.getServiceType() == 1) {
            menuItem.addChild(Contact4.historyItem);
        }
        menuItem.addChild(new MenuItem("Настройки", PacketBuilder.buildHelloPacket((short) 52)));
        menuItem.addChild(new MenuItem("Помощь", PacketBuilder.buildHelloPacket((short) 96)));
        return menuItem;
    }

    void decorate(final Alert alert) {
    }

    public final Displayable buildGroupPicker() {
        return null;
    }

    public final void moveToGroup(final int n) {
    }

    public final void sendAttribute(final int n) {
    }

    public final Displayable sendMoveRequest() {
        return null;
    }

    public final Displayable buildDeleteConfirm() {
        final Alert alert = new Alert(new StringBuffer().append("Удалить группу ").append(this.groupName).append("?").toString());
        alert.addCommand(Contact4.cmdBack);
        alert.addCommand(Contact4.cmdDelete);
        return alert;
    }

    protected final Displayable buildGroupMoveMenu() {
        return null;
    }

    public final Displayable showInfo() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Группа: ").append(this.groupName).append(" (");
        final Alert alert = new Alert(sb.append(this.groupId).append(")").toString());
        this.decorate(alert);
        alert.addCommand(Contact4.cmdOpen);
        return alert;
    }

    /**
     * Removes the group by id with the fixed int -1 and the caller's byte; n is ignored.
     */
    public final void sendRemove(final int n, final byte b) {
        final PacketBuilder packetBuilder = this.screen.createPacket((short)111);
        packetBuilder.writeInt(this.groupId);
        packetBuilder.writeInt(-1);
        packetBuilder.writeByte(b);
        PacketSender.enqueue(packetBuilder);
    }

    public final void clearMessages() {
    }

    /**
     * For a group, this path sends type 112 with the new text as the group's name, not a chat
     * message.
     */
    public final void sendText(final String groupName) {
        final PacketBuilder packetBuilder = this.screen.createPacket((short)112);
        packetBuilder.writeInt(this.groupId);
        packetBuilder.writeString(groupName);
        PacketSender.enqueue(packetBuilder);
    }
}
