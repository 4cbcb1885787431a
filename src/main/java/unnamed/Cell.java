/*
 * Holds a group's members as a list of Contact2 objects and answers questions about them: lookup
 * by uin or by position, removal, sorted insertion, and counting members whose status is not 0.
 * The member count also feeds the label from toString and the alert text.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;

public final class Cell extends Group {

    /**
     * Member list. The Cell(Group, ContactList2) constructor stores whatever list it is given, so
     * getUserCount and getCount return 0 instead of failing when it is null.
     */
    private ContactList2 users;

    /**
     * Copies the group's service, id, name and groupNumber.
     */
    private Cell(Group group) {
        super(group.service, group.groupId, group.groupName, group.groupNumber);
    }

    public Cell(Group group, ContactList2 contacts) {
        this(group);
        // Keeps a reference to the caller's list, not a copy, so members added or removed through
        // this cell change that same list.
        users = contacts;
    }

    public Cell(ServiceCard service, int groupId, String groupName, int groupNumber) {
        super(service, groupId, groupName, groupNumber);
        users = new ContactList2(8, (byte) 1);
    }

    public final Contact2 getUser(int index) {
        // An index outside 0..size-1 gives null instead of an exception.
        return index >= 0 && index < users.size() ? (Contact2) users.elementAt(index) : null;
    }

    public final Contact2 findUser(String uin) {
        Contact2 contact = null;
        for (int i = 0; i < users.size(); i++) {
            contact = getUser(i);
            // Linear scan that compares uins with equals. When several members share a uin, the
            // first one wins.
            if (contact.getUin().equals(uin)) {
                return contact;
            }
        }
        return null;
    }

    public final int findIndex(Contact4 contact) {
        for (int index = 0; index < users.size(); index++) {
            // Identity is decided by Contact4.isSameContact, not by uin. Returns -1 when nothing
            // matches.
            if (contact.isSameContact(getUser(index))) {
                return index;
            }
        }
        return -1;
    }

    public final boolean removeUser(String uin) {
        return users.removeElement(findUser(uin));
    }

    public final int getUserCount() {
        if (users == null) {
            return 0;
        }

        return users.size();
    }

    public final ContactList2 getUsers() {
        return users;
    }

    /**
     * Adds the contact at its sorted position and sets its groupNumber to this group's id.
     */
    public final void applyTo(Contact2 contact) {
        users.insertSorted(contact);
        contact.groupNumber = groupId;
    }

    public final int countActiveUsers() {
        int count = 0;
        for (Enumeration e = users.elements(); e.hasMoreElements();) {
            Contact2 contact = (Contact2) e.nextElement();
            // Status 0 counts as inactive. For example, statuses 0, 5, 0 and 2 give a count of 2.
            if (contact.getStatus() != 0) {
                ++count;
            }
        }

        return count;
    }

    public final int getCount() {
        if (users == null) {
            return 0;
        }

        return users.size();
    }

    /**
     * The label has the form name (count), for example Friends (3).
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(groupName);
        sb.append(" (");
        sb.append(users.size());
        sb.append(")");
        return sb.toString();
    }

    protected final void decorate(Alert alert) {
        StringBuffer sb = new StringBuffer();
        sb.append("Количество пользователей: ");
        sb.append(getUserCount());
        alert.setString(sb.toString());
    }

}
