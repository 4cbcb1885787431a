package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

/**
    * Используется для хранения и отображения
    * контактов, разложенных по разделам-группам.
 */
public final class SectionList extends ContactList3 {
    /* Разделы (группы) текущего списка */
    ContactList2 sections;

    /**
     * Index of the section under the cursor; a negative value means no position is set yet, and
     * stepDown and stepUp then reset to the first section.
     */
    private int sectionIndex;
    /**
     * Index inside the current section; -1 means the section header itself is selected, and values
     * below -1 are pulled back to the header by stepUp.
     */
    private int itemIndex;

    /**
     * Total height computed by the last paintList call; getScrollHeight returns it, so it stays
     * stale until the next paint.
     */
    private int contentHeight;

    public SectionList(ServiceCard service, DataInputStream is) throws IOException {
        super(service, is);
        // Start with the first section selected; this is null when the stream produced no
        // sections.
        topItem = getSection(0);
    }

    public SectionList(ChoiceMenu flat) {
        super(flat);

        // The flat list's current item is used below to restore the cursor to the same contact in the
        // new layout.
        Contact4 current = flat.getCurrentItem();

        /* Группы и контакты исходного меню. */
        ContactList2 groups = flat.groups;
        // Groups and contacts of the source menu; the loops below divide size, so a menu with no
        // groups throws ArithmeticException at the capacity estimate.
        ContactList2 contacts = flat.contacts;

        int size = groups.size();

        /* Для каждой группы создаётся свой список контактов. */
        ContactList2[] sections = new ContactList2[size];
        for (int i = 0; i < size; i++) {
            // Initial capacity guesses twice the average contacts per group, for example 10
            // contacts in 4 groups gives 5.
            sections[i] = new ContactList2(contacts.size() * 2 / size, (byte) 1);
        }

        /* Добавляем каждый контакт в группу с тем же
         * groupId, что и представленное значение. */
        for (int i = 0; i < contacts.size(); i++) {
            // Stays true when no group has the contact's groupId.
            boolean unmatched = true;
            Contact4 item = (Contact2) contacts.elementAt(i);

            for (int j = 0; j < size; j++) {
                if (item.groupNumber == ((Group) groups.elementAt(j)).groupId) {
                    unmatched = false;

                    // When the source menu's current contact is met, remember its section and the
                    // index it is about to take, so the cursor lands on the same contact.
                    if (current.isSameContact(item)) {
                        sectionIndex = j;
                        // Read before append, so this is the index the contact will occupy.
                        itemIndex = sections[j].size();
                    }

                    sections[j].append(item);
                    // A contact goes into the first matching group only.
                    break;
                }
            }

            /* Контакты без подходящей группы попадают
             * в первый раздел. */
            if (unmatched) {
                // Unmatched contacts fall back to the first section, which exists because size is
                // positive here.
                sections[0].append(item);
            }
        }

        /* Создать разделы для всех групп. */
        reserveGroups(size);
        for (int i = 0; i < size; i++) {
            Group g = (Group) groups.elementAt(i);
            // Sections keep the order of the source groups, so section indexes match group
            // indexes.
            this.sections.append(new Cell(g, sections[i]));
        }

        // The selection object is carried over as is; sectionIndex and itemIndex were set above.
        topItem = flat.topItem;
    }

    public final ContactList3 toggleUnreadList() {
        ChoiceMenu menu = createUnreadList();
        // Reserves by section count only; the group reserve is eight times that.
        menu.reserveGroups(sections.size());
        menu.reserveContacts(sections.size() << 3);

        /* Переносим все контакты всех разделов в новое меню. */
        for (int i = 0; i < sections.size(); i++) {
            Cell section = getSection(i);
            if (section != null) {
                Enumeration e = section.getUsers().elements();
                while (e.hasMoreElements()) {
                    Object o = e.nextElement();
                    // Null slots in a section's list are skipped rather than copied.
                    if (o != null) {
                        menu.addItem((Contact2) o);
                    }
                }
            }
        }

        // Only a contact selection carries over, looked up by key in the new menu; a selected
        // section header becomes no selection.
        menu.topItem = topItem != null && !topItem.isGroup() ? menu.findContact(((Contact2) topItem).getUin()) : null;
        return menu;
    }

    protected final void reserveGroups(int size) {
        // Replaces every existing section; calling this after loading discards them.
        sections = new ContactList2(size, (byte) 1);
    }

    public final void addItem(Contact2 item) {
        Enumeration k = sections.elements();

        /* Найти раздел, groupId которого совпадает
         * с groupId контакта. */
        if (item.groupNumber > 0) {
            while (k.hasMoreElements()) {
                Cell group = (Cell) k.nextElement();

                if (group.groupId == item.groupNumber) {
                    group.applyTo(item);
                    return;
                }
            }
        }

        /* Размещаем позиции, помеченные как несортированные. */
        if (item.groupNumber == 999999999) {
            getUnlistedGroup().applyTo(item);
            return;
        }

        /* Если мы дошли сюда, контакт не назначен ни одной
         * существующей группе. В этом случае помещаем его
         * в первый раздел списка. */
        getSection(0).applyTo(item);
    }

    public final boolean isGrouped() {
        // Always reports contacts, even when every section is empty.
        return true;
    }

    protected final Enumeration enumerateItems(boolean enumerateGroups) {
        // The argument is ignored; groups are always included in the enumeration.
        return new ItemEnumeration(this, true);
    }

    public final Contact2 findContact(String uin) {
        // Sections are searched in order, so the first section holding the uin wins when it is
        // listed more than once.
        for (int i = 0; i < sections.size(); i++) {
            Cell section = getSection(i);
            // Assumes no section slot is null, since getSection only returns null for indexes out
            // of range.
            Contact2 item = section.findUser(uin);

            if (item != null) {
                return item;
            }
        }

        return null;
    }

    protected final Group findGroup(int groupId) {
        for (int i = 0; i < sections.size(); i++) {
            Cell section = getSection(i);

            if (section.groupId == groupId) {
                return section;
            }
        }
        return null;
    }

    /* *****************************************************************************
     iterator
     **************************************************************************** */

    public final Contact4 getCurrentItem() {
        Cell section = getCurrentSection();

        if (section == null) {
            return null;
        }
        // A negative item index means the section header is selected, and the section itself is
        // returned as the item.
        if (itemIndex < 0) {
            return section;
        }

        return getCurrentContact();
    }

    public final Contact2 getCurrentContact() {
        Cell section = getCurrentSection();

        if (section == null) {
            return null;
        }

        // With itemIndex below zero this passes the negative index straight to the section.
        return section.getUser(itemIndex);
    }

    private Cell getCurrentSection() {
        return getSection(sectionIndex);
    }

    /**
     * Returns null instead of throwing for any index outside the list, including -1.
     */
    public final Cell getSection(int index) {
        if (index >= 0 && index < sections.size()) {
            return (Cell) sections.elementAt(index);
        }

        return null;
    }

    protected final Contact4 createDefaultSelection() {
        Cell section = getSection(0);
        if (section == null) {
            return null;
        }
        // The default selection is the first contact of the first section, not its header.
        return section.getUser(0);
    }

    protected final int moveContactToGroup(Contact2 contact, Group destGroup) {
        // The contact's current groupId must name an existing section, otherwise srcSection is
        // null and this throws.
        Cell srcSection = (Cell) findGroup(contact.groupNumber);
        Cell dstSection = (Cell) destGroup;

        srcSection.removeUser(contact.getUin());
        dstSection.applyTo(contact);
        // The contact's groupId is updated only after it moved, and the new id is returned.
        return contact.groupNumber = destGroup.groupId;
    }

    /* *****************************************************************************
     list management
     **************************************************************************** */


    protected final boolean removeGroup(int groupId) {
        Group section = findGroup(groupId);
        // Removes the whole section with that group id, not a single contact; returns false when
        // there is none.
        return sections.removeElement(section);
    }

    public final boolean stepUp() {
        /* Если позиция ещё не задана, встаём на начало списка. */
        if (sectionIndex < 0) {
            // Both indexes reset to the first item of the first section, not to its header.
            sectionIndex = 0;
            itemIndex = 0;
            return true;
        }

        /* Вернуться на заголовок текущего раздела. */
        if (itemIndex < -1) {
            // Any index below -1 is pulled back to the current header.
            itemIndex = -1;
            return true;
        }

        /* Проверить, развёрнут ли текущий раздел и
         * стоит ли курсор на одном из его элементов. */
        Cell section = getCurrentSection();
        // Leaving the section is needed when it is missing, collapsed, or the header is already
        // selected.
        boolean groupBoundaryPassed = (section == null || !section.isExpanded() || itemIndex < 0);

        /* Переходим на предыдущий раздел (с переходом в конец
         * списка), когда граница группы пройдена; иначе
         * сдвигаемся на один элемент внутри раздела. */
        if (groupBoundaryPassed) {
            if (sectionIndex <= 0) {
                // Stepping back from the first section wraps to the last one.
                sectionIndex = sections.size() - 1;
            } else {
                sectionIndex--;
            }

            section = getCurrentSection();
            // Lands on the last item of an expanded section, otherwise on its header.
            itemIndex = section != null && section.isExpanded() ? section.getUserCount() - 1 : -1;
        } else {
            itemIndex--;
        }

        /* Пропускаем элементы, которые нельзя выбрать. */
        while (itemIndex >= 0 && getCurrentItem() != null && !getCurrentItem().shouldShow()) {
            itemIndex--;
        }

        return true;
    }

    public final boolean stepDown() {
        /* Если мы не в списке, установите индекс нуля. */
        if (sectionIndex < 0) {
            // Like stepUp, an unset position jumps to item 0 of the first section.
            sectionIndex = 0;
            itemIndex = 0;
            return true;
        }

        /* Переходим к следующему выбираемому элементу
         * текущего раздела. */
        Cell section = getCurrentSection();
        if (section != null) {
            do {
                // Advances at least once, then skips unselectable items until the end of the
                // section.
                itemIndex++;
            } while (itemIndex < section.getUserCount() && getCurrentItem() != null && !getCurrentItem().shouldShow());
        }

        /* Если раздел свёрнут или его элементы закончились,
         * переходим к заголовку следующего раздела. */
        if (section == null || !section.isExpanded() || itemIndex >= section.getUserCount()) {
            sectionIndex++;
            if (sectionIndex >= sections.size())
                sectionIndex = 0;
            itemIndex = -1;
        }

        return true;
    }

    protected final boolean isAtTop() {
        if (sectionIndex == 0 && itemIndex == -1) {
            return true;
        }
        return false;
    }

    protected final boolean isAtBottom() {
        int lastSection = sections.size() - 1;
        // Throws when there are no sections, because lastSection is then -1.
        if (sectionIndex >= lastSection && itemIndex >= ((Cell) sections.elementAt(lastSection)).getCount() - 1) {
            return true;
        }
        return false;
    }

    protected final MenuItem paintList(Graphics g) {
        MenuItem selectedActions = null;
        // Starts below the top bar and header font, shifted up by the scroll offset.
        int y = 2 + MainCanvas.topBarHeight() + MainCanvas.getFontBySize(true).getHeight() - scrollOffset;
        // True while a top item exists and has not yet been found among the painted sections.
        boolean beforeTopItem = topItem != null;
        int scrollHeight = 0;
        Cell section;

        // Each row is at least as tall as the current font, so small icons do not crowd the text.
        int iconHeight = owner.getIconHeight() < MainCanvas.currentFontHeight() ?
                MainCanvas.currentFontHeight() : (int) owner.getIconHeight();

        for (int i = 0; i < sections.size(); i++) {
            section = getSection(i);
            int contactColor = ColorSchemes.getColor(16);

            if (section == null) {
                continue;
            }

            /* Проверка, не является ли текущий раздел
             * выбранным объектом. */
            if (beforeTopItem && section == topItem) {
                beforeTopItem = false;
            }

            /* Рисуем только разделы, попадающие в
             * видимую область. */
            if (y < MainCanvas.getCurrentScreen().computeScrollHeight()) {
                // A section's header and cursor highlight are drawn only once the selection has
                // been found.
                if (!beforeTopItem) {
                    /* Определение того, следует ли рисовать раздел или
                     * его элементы как выбранные. */
                    if (sectionIndex == i) {

                        /* Отрицательный индекс элемента означает, что
                         * выбран заголовок раздела. */
                        if (itemIndex < 0) {
                            g.setColor(ColorSchemes.getColor(78));
                            g.fillRect(0, y, Screen.screenWidth - 1, iconHeight);
                            contactColor = ColorSchemes.getColor(16);
                            selectedActions = section.createMenu();
                        }

                        /* Иначе выбран элемент внутри раздела. */
                        else {
                            Contact2 item = section.getUser(itemIndex);
                            if (item != null) {
                                selectedActions = item.createMenu();
                            }
                        }
                    }

                    /* Отрендерить иконку непосредственно перед
                     * именем группы. */
                    try {
                        int nextIcon;
                        // A collapsed section shows icon 2 if any of its contacts has unread
                        // messages, otherwise icon 0; an expanded one shows icon 1.
                        if (!section.isExpanded()) {
                            nextIcon = 0;
                            Enumeration enum2 = section.getUsers().elements();

                            while (enum2.hasMoreElements()) {
                                Contact2 item = (Contact2) enum2.nextElement();
                                if (item.getUnread() > 0) {
                                    nextIcon = 2;
                                    break;
                                }
                            }
                        } else {
                            nextIcon = 1;
                        }

                        // Any failure loading or drawing the icon is swallowed so the header text
                        // still gets drawn.
                        Image icon = owner.getGroupIcon(nextIcon);
                        g.drawImage(icon, 5, y, 0);
                    } catch (Exception e) {
                        /* do nothing */
                    }

                    /* Заголовок раздела: имя, число непрочитанных
                     * и общее число элементов. */
                    int groupSize = section.getCount();
                    int x = 5 + owner.getIconWidth() + 2;
                    StringBuffer sb = new StringBuffer();
                    // The header reads as name, then unread count over total count in parentheses.
                    MainCanvas.drawColoredText(g, x, y, sb.append(section.groupName).append(" (").append(section.countActiveUsers()).append("/").append(groupSize).append(")").toString(), contactColor);

                    /* Перейти к изображению следующего элемента. */
                    y += iconHeight;
                }

                /* Рисуем элементы развёрнутого раздела. */
                if (section.isExpanded()) {
                    // Items are indented by the icon width, two pixels less than the header text.
                    int x = 5 + owner.getIconWidth();
                    // Only the cursor's own section receives the item index; others get -1 so
                    // nothing is highlighted in them.
                    y = paintItemList(g, section.getUsers(), x, y, sectionIndex == i ? itemIndex : -1, beforeTopItem);

                    /* Проверка, содержит ли раздел
                     * выбранный объект. */
                    int tmpIdx = section.findIndex(topItem);
                    // After the first section that contains the selection, later sections paint
                    // normally.
                    if (tmpIdx >= 0 && beforeTopItem) {
                        beforeTopItem = false;
                    }
                }
            }

            /* Добавляем высоту заголовка и элементов раздела
             * к общей высоте содержимого. */
            scrollHeight += getItemHeight();
            if (section.isExpanded()) {
                scrollHeight += getItemHeight() * section.getCount();
            }
        }

        // Stored for getScrollHeight.
        contentHeight = scrollHeight;

        MainCanvas.getCurrentScreen().paintScrollBar(g);
        return selectedActions;
    }

    public final int getScrollHeight() {
        return contentHeight;
    }

    public final int getScrollPosition() {
        Enumeration e = enumerateItems(true);
        Contact4 item;
        int height = 0;

        while (e.hasMoreElements()) {
            item = (Contact4) e.nextElement();

            /* В данный момент выбирается элемент.
             * Выйти из цикла. */
            if (item == topItem) {
                // Adds the scroll offset to the height above the selection, counting each entry as
                // one row.
                return height + scrollOffset;
            }

            /* Прибавляем высоту элемента, пока
             * выбранный элемент не найден. */
            else {
                height += getItemHeight();
            }
        }

        // Returns 0 when the selection is not in the enumeration.
        return 0;
    }

    /**
     * Sections hold their own contact lists, so there is nothing to reserve here.
     */
    protected final void reserveContacts(int size) { }

    protected final Group addGroup(int groupId, String name, int groupNumber) {
        Group section = new Cell(this.owner, groupId, name, groupNumber);
        Cell tmpSection = (Cell) section;
        // A section equal to the new one is replaced in place to keep its position; otherwise the
        // new section is appended.
        int pos = sections.indexOf(tmpSection);

        if (pos >= 0) {
            sections.removeElementAt(pos);
            sections.insertAt(tmpSection, pos);
        } else {
            sections.append(tmpSection);
        }
        return section;
    }

    protected final void selectNearestShown() {
        Cell currSection = getCurrentSection();

        /* Если текущего раздела нет, отступаем назад
         * до ближайшего существующего. */
        while (currSection == null && sectionIndex > 0) {
            sectionIndex--;
            currSection = getCurrentSection();
            itemIndex = currSection != null && currSection.isExpanded() ? currSection.getCount() - 1 : -1;
        }

        /* Отступаем до элемента, который можно выбрать. */
        while (itemIndex >= 0 && (getCurrentItem() == null || !getCurrentItem().shouldShow()))
            itemIndex--;
    }

    public final Group getGroup(int index) {
        // The argument is used as a section index, not as a group id.
        return getSection(index);
    }

    public final ContactList3 toGroupedList() {
        return this;
    }

    public final ContactList3 createOtherLayout() {
        ChoiceMenu newMenu = new ChoiceMenu(this);
        Dialogs.writeBoolean("Options", 0x11 + owner.getServiceType(), true);
        return newMenu;
    }

    protected final boolean containsContact(String uin) {
        for (int i = 0; i < sections.size(); i++) {
            /* Извлечение раздела и поиск контакта. */
            Cell group = getSection(i);
            // Assumes no null section slots, like findContact.
            if (group.findUser(uin) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when a new contact was created; moving or updating an existing contact
     * returns false.
     */
    protected final boolean addContactRaw(String uin, String nick, int groupId, byte status) {
        Contact2 item = null;
        Cell targetSection = null;

        // Without a section for groupId the contact stays where it is, and false is returned.
        if (findGroup(groupId) == null) {
            return false;
        }

        for (int i = 0; i < sections.size(); i++) {
            /* Извлечение раздела и поиск контакта. */
            Cell section = getSection(i);
            Contact2 tmpItem = section.findUser(uin);

            /* Запоминаем раздел с нужным groupId. */
            if (section.groupId == groupId) {
                targetSection = section;
                if (tmpItem != null) {
                    item = tmpItem;
                }
            }

            /* Удаляем контакт из всех разделов, сохраняя
             * найденный экземпляр для повторного использования. */
            if (tmpItem != null) {
                // The first instance found is kept, unless the target section also had the uin, in
                // which case that instance is kept.
                if (item == null) {
                    item = tmpItem;
                }
                // The uin is removed from every section, including the target, so it is added back
                // exactly once below.
                section.removeUser(uin);
            }
        }

        /* Пустая группа несортированных контактов
         * убирается из списка. */
        Cell unlisted = (Cell) getUnlistedGroup();
        // The unlisted group is dropped once it is empty; getUnlistedGroup is assumed to return it
        // here.
        if (unlisted.getCount() == 0) {
            sections.removeElement(unlisted);
        }

        if (targetSection == null) {
            return false;
        }

        /* Если оригинальный контакт не был найден,
         * сделать новый. */
        if (item == null) {
            Contact2 newItem = new Contact2(owner, uin, nick, groupId, status);
            targetSection.applyTo(newItem);
            return true;
        }

        /* Перемещение существующего контакта. */
        else {
            /* Обновить данные; статус 13 не перезаписывается. */
            item.nick = nick;
            // Status 13 is kept and not overwritten by the incoming status.
            if (item.status != (byte) 13) {
                item.status = status;
            }

            item.groupNumber = groupId;
            targetSection.applyTo(item);
            return false;
        }
    }

    protected final int removeContact(String uin) {
        int count = 0;

        for (int i = 0; i < sections.size(); i++) {
            /* Удаление контакта из раздела с подсчётом удалений. */
            Cell group = getSection(i);

            // Despite the name, this removes the uin from every section and returns how many
            // sections held it.
            if (group.removeUser(uin)) {
                count++;
            }
        }

        return count;
    }

    protected final ContactList2 getGroups() {
        return sections;
    }

    protected final int moveGroupContacts(int fromGroupId, int toGroupId) {
        Cell sourceSection = (Cell) findGroup(fromGroupId);
        int moved = 0;
        Cell destSection;
        Contact2 item;

        /* Найти исходную секцию. */
        if (sourceSection == null) {
            return moved;
        }

        // A negative destination id means the contacts are removed without being placed anywhere.
        destSection = toGroupId < 0 ? null : (Cell) findGroup(toGroupId);

        // Removing at j shifts the next item into slot j, so j steps back after a removal.
        for (int j = 0; j < sourceSection.getUserCount(); j++) {

            /* Удаляем контакт из исходного раздела; если
             * удаление не удалось, контакт пропускается. */
            item = sourceSection.getUser(j);
            if (!sourceSection.getUsers().removeElement(item)) {
                continue;
            }
            j--;

            /* Переносим контакт в целевой раздел, если он задан. */
            if (destSection != null) {
                destSection.applyTo(item);
            }

            moved++;
        }

        return moved;
    }

    public final void selectEntry(Filter entry) {
        for (int i = 0; i < sections.size(); i++) {
            Cell section = getSection(i);

            /* Сравнение по ссылке. */
            if (section == entry) {
                sectionIndex = i;
                // Matching a section selects its header.
                itemIndex = -1;
                break;
            }

            for (int j = 0; j < section.getCount(); j++) {

                /* Сравнение по ссылке. */
                if (section.getUser(j) != entry) {
                    continue;
                }

                /* Совпадение найдено, делаем его
                 * текущим выбранным объектом. */
                sectionIndex = i;
                itemIndex = j;
                updateSelection();
                return;
            }
        }

        // Runs even when nothing matched, leaving the position unchanged.
        updateSelection();
    }
}
