package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * A menu built from contacts: options are the selectable rows, entries are the groups. When
 * alternateMenu is set, this menu works as an overlay that forwards contacts to it.
 */
public final class ChoiceMenu extends ContactList3 {

    protected ContactList3 alternateMenu;       // другое меню, дополняемое данным
    private int selectedIndex;                     // позиция палочки
    ContactList2 options;               // список менюхок
    ContactList2 entries;               // список рубрик

    public ChoiceMenu(ServiceCard owner, DataInputStream dis) throws IOException {
        super(owner, dis);
        this.selected = options.size() <= 0 ? null : (Contact2) options.elementAt(0);
    }

    public ChoiceMenu(ServiceCard owner) {
        super(owner);
    }

    /**
     * Rebuilds a popup copy of this menu and restores the selection by the selected contact's
     * nick.
     */
    public final ContactList3 getParentScreen() {
        ChoiceMenu sub;
        if (alternateMenu != null) {
            return alternateMenu;
        }
        sub = createPopup();
        sub.reserveContacts(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            Group gr = (Group) entries.elementAt(i);
            sub.addContact(gr.groupId, gr.groupName, gr.groupNumber);
        }
        sub.reserveGroups(options.size());
        Enumeration e = options.elements();
        while (e.hasMoreElements()) {
            Contact2 c = (Contact2) e.nextElement();
            if (c == null) continue;
            sub.addItem(c);
        }
        sub.selected = selected == null ? null : sub.findContact(((Contact2) selected).getUin());
        return sub;
    }

    public ChoiceMenu(SectionList sectionList) {
        super(sectionList);
        // Copies every section as a group, then sizes options by the total item count so that all
        // contacts are added without growth. selectedIndex ends on the last contact matching the
        // section list's current item.
        if (sectionList != null && sectionList.sections.size() > 0) {
             Contact2 selectMe = sectionList.getCurrentItem2();
             int capacity = 0;
             reserveContacts(sectionList.sections.size());
            for (int j = 0; j < sectionList.sections.size(); ++j) {
                Cell sect =
                        (Cell) sectionList.sections.elementAt(j);
                Group copy = new Group(owner, sect.groupId, sect.groupName, sect.groupNumber);
                entries.addElement(copy);
                capacity += sect.getUserCount();
            }
            reserveGroups(capacity);
            for (int j = 0; j < sectionList.sections.size(); ++j) {
                Cell sect = (Cell) sectionList.sections.elementAt(j);
                for (Enumeration q = sect.getUsers().elements(); q.hasMoreElements();) {
                     Contact2 c = (Contact2) q.nextElement();
                    options.addElement(c);
                    if (c.isSameContact(selectMe))
                        selectedIndex = options.size() - 1;
                }
            }
            Contact4 s = sectionList.selected;
            if (s == null || !s.isGroup()) {
                this.selected = s;
            } else {
                // A selected group is replaced by its first contact, so the selection is always a
                // contact.
                this.selected = ((Cell) s).getUser(0);
            }
        }
    }

    protected final void reserveContacts(int capacity) {
        entries = new ContactList2(capacity, (byte) 1);
    }

    protected final void reserveGroups(int capacity) {
        // Overlay menus create the options list with mode -127 instead of 1.
        options = new ContactList2(capacity,(alternateMenu != null)
                                            ? (byte) -127
                                            : (byte) 1);
    }

    protected final Group addContact(int num, String name, int pos) {
        Group g = new Group(owner, num, name, pos);
        entries.addElement(g);
        return g;
    }

    public final void addItem(Contact2 c) {
        // In overlay mode, only contacts with unread messages are shown here. Contacts that
        // alternateMenu lacks are handed on to it.
        if (alternateMenu != null) {
            if (c != null) {
                if (c.getUnread() > 0)
                    options.addElement(c);
                if (!alternateMenu.containsContact(c.uin)) {
                    alternateMenu.addItem(c);
                    return;
                }
            }
        } else options.addElement(c);
    }

    public final boolean hasContacts() {
        return false;
    }

    public final Contact2 findContact(String uin) {
        Enumeration e = options.elements();
        while (e.hasMoreElements()) {
            Contact2 c1 = (Contact2) e.nextElement();
            if (c1.getUin().equals(uin)) {
                return c1;
            }
        }
        return null;
    }

    protected final Group findGroup(int key) {
        Enumeration e = entries.elements();
        while (e.hasMoreElements()) {
            Group p = (Group) e.nextElement();
            if (p.groupId == key)
                return p;
        }
        return null;
    }

    public final Contact4 getCurrentItem() {
        if (options.size() == 0 || selectedIndex >= options.size())
            return null;
        return ((Contact2) options.elementAt(selectedIndex));
    }

    public final Enumeration enumerateItems(boolean nothistory) {
        return options.elements();
    }

    protected final Contact4 createDefaultSelection() {
        return (options.size() > 0) ? ((Contact2) options.elementAt(0)) : null;
    }

    /**
     * Moves up, wrapping from 0 to the last row, skipping rows that cannot be selected. It stops
     * after a full cycle, and returns whether the index changed.
     */
    public final boolean stepDown() {
        int oldIndex = selectedIndex;
        while (true) {
            if (selectedIndex <= 0)
                selectedIndex = options.size() - 1;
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
     * as stepDown.
     */
    public final boolean stepUp() {
        int oldIndex = selectedIndex;
        while (true) {
            if (++selectedIndex >= options.size())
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
        return selectedIndex >= (options.size() - 1);
    }

    protected final MenuItem paintTitle(Graphics g) {
        // Removals leave selectedIndex as it was, so it is brought back onto the list first.
        if (selectedIndex >= options.size()) {
            selectedIndex = options.size() > 0 ? options.size() - 1 : 0;
        }
        paintItemList(g, options, 5, MainCanvas.topBarHeight()
                                    + MainCanvas.bottomBarHeight() + 2
                                    - scrollOffset,
                      selectedIndex, (selected != null));
        MainCanvas.getCurrentScreen().paintScrollBar(g);
        return (options.size() == 0) ? null : 
            ((Contact2) options.elementAt(selectedIndex)).createMenu();
    }

    public final int getScrollHeight() {
        return options.size() * getItemHeight();
    }

    public final int getVisibleCount() {
        // Returns the pixel offset of the selected row, not a count.
        return selectedIndex * getItemHeight();
    }

    public final void applyFilter(Filter filter) {
        for (int i = 0; i < options.size(); ++i) {
            if (options.elementAt(i) == filter) {
                selectedIndex = i;
            }
        }
        updateSelection();
    }

    /**
     * Moves the selection to the nearest selectable row, first upwards, then downwards.
     */
    protected final void loadContacts() {
        int items = selectedIndex;
        while (items >= 0) {
            Contact4 c = items < options.size() ? (Contact2) options.elementAt(items) : null;
            if (c != null)
                if (c.shouldShow())
                    break;
            --items;
        }
        if (items < 0) {
            items = selectedIndex;
            while (items < options.size()) {
                Contact4 c = (Contact2) options.elementAt(items);
                if (c != null)
                    if (c.shouldShow())
                        break;
                ++items;
            }
            if (items >= options.size())
                return;
        }
        selectedIndex = items;
    }

    public final Group getGroup(int i) {
        return (Group) entries.elementAt(i);
    }

    public final ContactList3 getLinkedScreen() {
        ContactList3 contacts;
        if (alternateMenu != null) {
            alternateMenu = alternateMenu.getLinkedScreen();
            contacts = this;
        } else {
            contacts = new SectionList(this);
        }
        Dialogs.writeBoolean("Options", 17 + owner.getServiceType(), false);

        return contacts;

    }

    protected final boolean containsContact(String uin) {
        Contact2 cp;
        for (int i = 0; i < options.size(); ++i) {
            cp = (Contact2) options.elementAt(i);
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
    protected final int getContactIndex(String uin) {
        int found = 0;
        Contact2 cp;
        for (int i = 0; i < options.size(); ++i) {
            cp = (Contact2) options.elementAt(i);
            if (cp.getUin().equals(uin)) {
                options.removeElementAt(i--);
                ++found;
            }
        }
        return found;
    }

    protected final int moveContactToGroup(Contact2 cp, Group newCat) {
        return cp.groupNumber = newCat.groupId;
        }

    protected final boolean  removeContact(int groupId) {
        Group cat = findGroup(groupId);
        for (int i = 0; i < options.size(); ++i) {
            Contact2 cp = (Contact2) options.elementAt(i);
            if (cp.groupNumber == groupId) {
                options.removeElementAt(i--);
            }
        }
        return entries.removeElement(cat);
        }

    protected final ContactList2 getVisibleItems() {
        return entries;
    }

    /**
     * With newId < 0, contacts in the old group are removed. Otherwise they are moved only when
     * the new group exists. The return value counts the contacts affected.
     */
    protected final int findGroupIndex(int oldId, int newId) {
        int relocated = 0;
        Group oldGroup = findGroup(oldId);
        if (oldGroup != null) {
            Group newGroup = (newId < 0) ? null : findGroup(newId);
            Contact2 contact;
            for (int i = 0; i < options.size(); ++i) {
                contact = (Contact2) options.elementAt(i);
                if (contact.groupNumber == oldId) {
                    if (newId < 0) {
                        options.removeElementAt(i--);
                        ++relocated;
                    } else if (newGroup != null) {
                        contact.groupNumber = newId;
                        ++relocated;
                    }
                }
            }
        }
        return relocated;
    }

    protected final ContactList3 getDefaultParent() {
        return alternateMenu;
    }

    public final 
    ContactList3 createAlternateScreen()
    {
        return getLinkedScreen();
    }

    public final Connection asBaseScreen() {
        if (alternateMenu != null) {
            alternateMenu = alternateMenu.createAlternateScreen();
            return this;
        }
        return super.asBaseScreen();
    }

}
