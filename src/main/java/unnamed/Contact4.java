package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * A roster entry of a messenger session, a contact or a group. Holds the menu items and commands
 * the entries share, and runs the actions of their menus and of the boxes those actions open.
 */
public abstract class Contact4 implements Filter, CommandListener {
	/**
	 * Static, so every entry of every service shares one set of items and commands.
	 */
	public static MenuItem chatItem, sendItem, clearItem, renameItem, deleteItem, addToGroupItem, addGroupItem, moveItem,
			deleteGroupItem, markItem, unmarkItem, profileItem, logoutItem, authItem;
	public static Command cmdOpen, cmdRename, cmdCancel, cmdChat, cmdDelete, cmdSelect, cmdGroup, cmdGroupAlt,
			cmdMove, cmdMoveAlt, cmdMoveAlt2, cmdHistory, cmdOk, cmdBack;

	public final ServiceCard service;
	// The id of the group the entry belongs to (a group's own id for a group).
	public int groupNumber;
	// What the picker list shown last chooses a group for: 105 move, 108 add to the list.
	private int pickerAction;

	protected Contact4(ServiceCard service) {
		this.service = service;
	}

	public abstract boolean isGroup();
	public abstract String getName();
	public abstract void setName(String name);
	public abstract int getGroupId();
	public abstract boolean isSameContact(Contact4 other);
	public abstract int compareWith(Contact4 other);
	public abstract boolean shouldShow();
	public abstract void onSelect();
	public abstract MenuItem createMenu();
	public abstract Displayable buildRenameBox();
	public abstract Displayable buildGroupPicker();
	public abstract Displayable buildDeleteConfirm();
	public abstract Displayable showInfo();
	public abstract Displayable sendMoveRequest();
	protected abstract Displayable buildAddToGroupPicker();
	public abstract void moveToGroup(int groupId);
	public abstract void addToGroup(int groupId);
	public abstract void sendRemove(int groupId, byte flag);
	public abstract void sendRename(String text);
	public abstract void clearMessages();

	/** Arrival order is kept between entries without unread messages. */
	public int compareByUnread(Contact4 other) {
		return 0;
	}

	public final ContactList3 getContactList() {
		return service.getSession();
	}

	/** Runs the menu action with the given tag on this entry. */
	public final void runAction(byte tag) {
		// Stays null for actions that need no new screen, and the current screen is then kept.
		Displayable next = null;
		switch (tag) {
			case 102:
				onSelect();
				break;
			case 103:
				next = sendMoveRequest();
				break;
			case 104:
				next = buildRenameBox();
				break;
			case 105:
			// Both tags open the same delete confirmation.
			case 106:
				next = buildDeleteConfirm();
				break;
			case 109:
				// The tag and the stored pickerAction use different numbers: 109 stores 105 for
				// move, and 107 stores 108 for add.
				pickerAction = 105;
				next = buildGroupPicker();
				break;
			case 107:
				pickerAction = 108;
				next = buildAddToGroupPicker();
				break;
			case 118:
				clearMessages();
				break;
			case 119:
				service.mark(this);
				break;
			case 120:
				service.unmark(this);
				break;
			case 124:
				next = showInfo();
				break;
			default:
				break;
		}
		if (next != null) {
			// The entry listens to the screen it opens, so that screen's commands come back to
			// commandAction below.
			next.setCommandListener(this);
			Belrivex.display.setCurrent(next);
		}
		Screen.repaintNeeded = true;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Confirming the rename box with cmdChat sends the typed name.
		if (command == cmdChat && displayable instanceof TextBox) {
			sendRename(((TextBox) displayable).getString());
		} else if (command == cmdDelete) {
			// Delete always removes from this entry's own group, with flag 0.
			sendRemove(groupNumber, (byte) 0);
		} else if ((command == cmdSelect || command == List.SELECT_COMMAND) && displayable instanceof List) {
			int index = ((List) displayable).getSelectedIndex();
			// The list index means something only if the picker listed the groups in this same
			// order.
			Vector ids = groupIdsForPicker();
			if (index >= 0 && index < ids.size()) {
				int groupId = ((Integer) ids.elementAt(index)).intValue();
				if (pickerAction == 108) {
					addToGroup(groupId);
				} else {
					moveToGroup(groupId);
				}
			}
		}
		// Every command, cancel included, returns to the main canvas.
		Belrivex.display.setCurrent(MainCanvas.instance);
		Screen.repaintNeeded = true;
	}

	/** The group ids in the order the pickers list the group names: all but 999999999 and this entry's group. */
	private Vector groupIdsForPicker() {
		Vector ids = new Vector();
		ContactList3 list = getContactList();
		// Without a contact list the vector is empty, so any pick is ignored.
		if (list != null) {
			ContactList2 groups = list.getGroups();
			for (int i = 0; i < groups.size(); i++) {
				Group group = (Group) groups.elementAt(i);
				if (group.getGroupId() != 999999999 && group.getGroupId() != groupNumber) {
					ids.addElement(new Integer(group.getGroupId()));
				}
			}
		}
		return ids;
	}
}
