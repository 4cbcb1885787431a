package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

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
    public Group(final ServiceCard service, final int groupId, final String groupName, final int groupNumber) {
        super(service);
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
    public final boolean isSameContact(final Contact4 other) {
        return other != null && other.isGroup() && this.groupId == ((Group) other).groupId;
    }

    public final int compareWith(final Contact4 other) {
        // Reversed subtraction, so groups with a higher id sort first. Ids near the int limits can
        // overflow.
        return ((Group) other).groupId - this.groupId;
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
        final TextBox box = new TextBox("Переименовать группу ", this.groupName, Math.max(25, this.groupName.length()), TextField.ANY);
        box.addCommand(Contact4.cmdBack);
        box.addCommand(Contact4.cmdChat);
        return box;
    }

    /**
     * Moves the contact locally by setting its groupNumber to this group's id.
     */
    public void applyTo(final Contact2 contact) {
        contact.groupNumber = this.groupId;
    }

    public final MenuItem createMenu() {
        final MenuItem menu = new MenuItem(Lang.getString(Lang.rootTitle));
        menu.addChild(Screen.listMenuEntry);
        final MenuItem itemsMenu = new MenuItem(Lang.getString(Lang.itemsLabel));
        itemsMenu.addChild(Contact4.chatItem);
        // The delete item appears only when groupNumber is 0.
        if (this.groupNumber == 0) {
            itemsMenu.addChild(Contact4.deleteGroupItem);
        }
        itemsMenu.addChild(Contact4.renameItem);
        menu.addChild(itemsMenu);
        final MenuItem groupMenu = new MenuItem(Lang.getString(Lang.groupLabel));
        groupMenu.addChild(Contact4.moveItem);
        groupMenu.addChild(Contact4.addGroupItem);
        menu.addChild(groupMenu);
        menu.addChild(Contact4.profileItem);
        if (this.service.getServiceType() == 1) {
            menu.addChild(Contact4.logoutItem);
        }
        menu.addChild(new MenuItem("Настройки", PacketBuilder.buildHelloPacket((short) 52)));
        menu.addChild(new MenuItem("Помощь", PacketBuilder.buildHelloPacket((short) 96)));
        return menu;
    }

    void decorate(final Alert alert) {
    }

    public final Displayable buildGroupPicker() {
        return null;
    }

    public final void moveToGroup(final int groupId) {
    }

    public final void addToGroup(final int groupId) {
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

    protected final Displayable buildAddToGroupPicker() {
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
    public final void sendRemove(final int groupId, final byte flag) {
        final PacketBuilder packetBuilder = this.service.createPacket((short)111);
        packetBuilder.writeInt(this.groupId);
        packetBuilder.writeInt(-1);
        packetBuilder.writeByte(flag);
        PacketSender.enqueue(packetBuilder);
    }

    public final void clearMessages() {
    }

    /**
     * For a group, this path sends type 112 with the new text as the group's name, not a chat
     * message.
     */
    public final void sendRename(final String name) {
        final PacketBuilder packetBuilder = this.service.createPacket((short)112);
        packetBuilder.writeInt(this.groupId);
        packetBuilder.writeString(name);
        PacketSender.enqueue(packetBuilder);
    }
}
