package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * The flat contact list: contacts are the selectable rows, groups only name them. When fullList
 * is set, this list is an overlay of the contacts with unread messages that forwards contacts to
 * the full list.
 */
public final class ChoiceMenu extends ContactList3 {

    protected ContactList3 fullList;       // другое меню, дополняемое данным
    private int selectedIndex;                     // позиция палочки
    ContactList2 contacts;               // список контактов
    ContactList2 groups;               // список групп

    public ChoiceMenu(ServiceCard owner, DataInputStream dis) throws IOException {
        super(owner, dis);
        this.topItem = contacts.size() <= 0 ? null : (Contact2) contacts.elementAt(0);
    }

    public ChoiceMenu(ServiceCard owner) {
        super(owner);
    }

    /**
     * Leaves the unread overlay, or builds one over this list, with the top item looked up by the
     * top contact's uin.
     */
    public final ContactList3 toggleUnreadList() {
        ChoiceMenu sub;
        if (fullList != null) {
            return fullList;
        }
        sub = createUnreadList();
        sub.reserveGroups(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            Group gr = (Group) groups.elementAt(i);
            sub.addGroup(gr.groupId, gr.groupName, gr.groupNumber);
        }
        sub.reserveContacts(contacts.size());
        Enumeration e = contacts.elements();
        while (e.hasMoreElements()) {
            Contact2 c = (Contact2) e.nextElement();
            if (c == null) continue;
            sub.addItem(c);
        }
        sub.topItem = topItem == null ? null : sub.findContact(((Contact2) topItem).getUin());
        return sub;
    }

    public ChoiceMenu(SectionList sectionList) {
        super(sectionList);
        // Copies every section as a group, then sizes contacts by the total item count so that all
        // contacts are added without growth. The cursor is put on the section list's current
        // contact once all are sorted in (on a header, the first row), and brought on screen.
        if (sectionList != null && sectionList.sections.size() > 0) {
             Contact2 selectMe = sectionList.getCurrentContact();
             int capacity = 0;
             reserveGroups(sectionList.sections.size());
            for (int j = 0; j < sectionList.sections.size(); ++j) {
                Cell sect =
                        (Cell) sectionList.sections.elementAt(j);
                Group copy = new Group(owner, sect.groupId, sect.groupName, sect.groupNumber);
                groups.addElement(copy);
                capacity += sect.getUserCount();
            }
            reserveContacts(capacity);
            for (int j = 0; j < sectionList.sections.size(); ++j) {
                Cell sect = (Cell) sectionList.sections.elementAt(j);
                for (Enumeration q = sect.getUsers().elements(); q.hasMoreElements();) {
                     Contact2 c = (Contact2) q.nextElement();
                    contacts.addElement(c);
                }
            }
            Contact4 s = sectionList.topItem;
            if (s == null || !s.isGroup()) {
                this.topItem = s;
            } else {
                // A group at the top is replaced by its first contact, so the top item is always a
                // contact.
                this.topItem = ((Cell) s).getUser(0);
            }
            selectEntry(selectMe);
        }
    }

    protected final void reserveGroups(int capacity) {
        groups = new ContactList2(capacity, (byte) 1);
    }

    protected final void reserveContacts(int capacity) {
        // Overlays create the contact list with mode -127 instead of 1.
        contacts = new ContactList2(capacity,(fullList != null)
                                            ? (byte) -127
                                            : (byte) 1);
    }

    protected final Group addGroup(int groupId, String name, int groupNumber) {
        Group g = new Group(owner, groupId, name, groupNumber);
        groups.addElement(g);
        return g;
    }

    public final void addItem(Contact2 c) {
        // In overlay mode, only contacts with unread messages are shown here. Contacts that
        // the full list lacks are handed on to it.
        if (fullList != null) {
            if (c != null) {
                if (c.getUnread() > 0)
                    contacts.addElement(c);
                if (!fullList.containsContact(c.uin)) {
                    fullList.addItem(c);
                    return;
                }
            }
        } else contacts.addElement(c);
    }

    public final boolean isGrouped() {
        return false;
    }

    public final Contact2 findContact(String uin) {
        Enumeration e = contacts.elements();
        while (e.hasMoreElements()) {
            Contact2 c1 = (Contact2) e.nextElement();
            if (c1.getUin().equals(uin)) {
                return c1;
            }
        }
        return null;
    }

    protected final Group findGroup(int key) {
        Enumeration e = groups.elements();
        while (e.hasMoreElements()) {
            Group p = (Group) e.nextElement();
            if (p.groupId == key)
                return p;
        }
        return null;
    }

    public final Contact4 getCurrentItem() {
        if (contacts.size() == 0 || selectedIndex >= contacts.size())
            return null;
        return ((Contact2) contacts.elementAt(selectedIndex));
    }

    public final Enumeration enumerateItems(boolean nothistory) {
        return contacts.elements();
    }

    protected final Contact4 createDefaultSelection() {
        return (contacts.size() > 0) ? ((Contact2) contacts.elementAt(0)) : null;
    }

    /**
     * Moves up, wrapping from 0 to the last row, skipping rows that cannot be selected. It stops
     * after a full cycle, and returns whether the index changed.
     */
    public final boolean stepUp() {
        int oldIndex = selectedIndex;
        while (true) {
            if (selectedIndex <= 0)
                selectedIndex = contacts.size() - 1;
            else
                --selectedIndex;
            Contact4 s = getCurrentItem();
            if (s == null)
                break;
            if (s.shouldShow())
                break;
            if (oldIndex == selectedIndex)
                break;
        }
        return (oldIndex != selectedIndex);
    }

    /**
     * Moves down, wrapping past the end to 0, with the same skipping and the same full-cycle stop
     * as stepUp.
     */
    public final boolean stepDown() {
        int oldIndex = selectedIndex;
        while (true) {
            if (++selectedIndex >= contacts.size())
                selectedIndex = 0;
            Contact4 s = getCurrentItem();
            if (s == null)
                break;
            if (s.shouldShow())
                break;
            if (oldIndex == selectedIndex)
                break;
        }
        return (oldIndex != selectedIndex);
    }

    protected final boolean isAtTop() {
        return selectedIndex <= 0;
    }

    protected final boolean isAtBottom() {
        return selectedIndex >= (contacts.size() - 1);
    }

    protected final MenuItem paintList(Graphics g) {
        // Removals leave selectedIndex as it was, so it is brought back onto the list first.
        if (selectedIndex >= contacts.size()) {
            selectedIndex = contacts.size() > 0 ? contacts.size() - 1 : 0;
        }
        paintItemList(g, contacts, 5, MainCanvas.topBarHeight()
                                    + MainCanvas.bottomBarHeight() + 2
                                    - scrollOffset,
                      selectedIndex, (topItem != null));
        MainCanvas.getCurrentScreen().paintScrollBar(g);
        return (contacts.size() == 0) ? null : 
            ((Contact2) contacts.elementAt(selectedIndex)).createMenu();
    }

    public final int getScrollHeight() {
        return contacts.size() * getItemHeight();
    }

    public final int getScrollPosition() {
        // Returns the pixel offset of the selected row, not a count.
        return selectedIndex * getItemHeight();
    }

    public final void selectEntry(Filter entry) {
        for (int i = 0; i < contacts.size(); ++i) {
            if (contacts.elementAt(i) == entry) {
                selectedIndex = i;
            }
        }
        updateSelection();
    }

    /**
     * Moves the selection to the nearest selectable row, first upwards, then downwards.
     */
    protected final void selectNearestShown() {
        int index = selectedIndex;
        while (index >= 0) {
            Contact4 c = index < contacts.size() ? (Contact2) contacts.elementAt(index) : null;
            if (c != null)
                if (c.shouldShow())
                    break;
            --index;
        }
        if (index < 0) {
            index = selectedIndex;
            while (index < contacts.size()) {
                Contact4 c = (Contact2) contacts.elementAt(index);
                if (c != null)
                    if (c.shouldShow())
                        break;
                ++index;
            }
            if (index >= contacts.size())
                return;
        }
        selectedIndex = index;
    }

    public final Group getGroup(int i) {
        return (Group) groups.elementAt(i);
    }

    public final ContactList3 toGroupedList() {
        ContactList3 list;
        if (fullList != null) {
            fullList = fullList.toGroupedList();
            list = this;
        } else {
            list = new SectionList(this);
        }
        Dialogs.writeBoolean("Options", 17 + owner.getServiceType(), false);

        return list;

    }

    protected final boolean containsContact(String uin) {
        Contact2 cp;
        for (int i = 0; i < contacts.size(); ++i) {
            cp = (Contact2) contacts.elementAt(i);
            if (cp.getUin().equals(uin))
                return true;
        }
        return false;
    }

    protected final boolean addContactRaw(String uin, String nick, int groupID,
                                          byte status) {
        Contact2 old = findContact(uin);
        if (old == null) {
            findOrAddContact(uin, nick, groupID, status);
            return true;
        }
        old.nick = nick;
        old.groupNumber = groupID;
        old.status = status;
        return false;
    }

    /**
     * Removes every contact with this uin and returns how many were removed. After a removal i
     * steps back, so the element shifted into slot i is tested too.
     */
    protected final int removeContact(String uin) {
        int found = 0;
        Contact2 cp;
        for (int i = 0; i < contacts.size(); ++i) {
            cp = (Contact2) contacts.elementAt(i);
            if (cp.getUin().equals(uin)) {
                contacts.removeElementAt(i--);
                ++found;
            }
        }
        return found;
    }

    protected final int moveContactToGroup(Contact2 cp, Group newCat) {
        return cp.groupNumber = newCat.groupId;
        }

    protected final boolean  removeGroup(int groupId) {
        Group cat = findGroup(groupId);
        for (int i = 0; i < contacts.size(); ++i) {
            Contact2 cp = (Contact2) contacts.elementAt(i);
            if (cp.groupNumber == groupId) {
                contacts.removeElementAt(i--);
            }
        }
        return groups.removeElement(cat);
        }

    protected final ContactList2 getGroups() {
        return groups;
    }

    /**
     * With newId < 0, contacts in the old group are removed. Otherwise they are moved only when
     * the new group exists. The return value counts the contacts affected.
     */
    protected final int moveGroupContacts(int fromGroupId, int toGroupId) {
        int relocated = 0;
        Group oldGroup = findGroup(fromGroupId);
        if (oldGroup != null) {
            Group newGroup = (toGroupId < 0) ? null : findGroup(toGroupId);
            Contact2 contact;
            for (int i = 0; i < contacts.size(); ++i) {
                contact = (Contact2) contacts.elementAt(i);
                if (contact.groupNumber == fromGroupId) {
                    if (toGroupId < 0) {
                        contacts.removeElementAt(i--);
                        ++relocated;
                    } else if (newGroup != null) {
                        contact.groupNumber = toGroupId;
                        ++relocated;
                    }
                }
            }
        }
        return relocated;
    }

    protected final ContactList3 getFullList() {
        return fullList;
    }

    public final 
    ContactList3 createOtherLayout()
    {
        return toGroupedList();
    }

    public final Connection toggleLayout() {
        if (fullList != null) {
            fullList = fullList.createOtherLayout();
            return this;
        }
        return super.toggleLayout();
    }

}
