/*
 * Shows the phone's contacts as a scrollable list of rows and opens a chosen contact in an
 * editable form. The constructor starts a PimLister search with this screen as the listener, and
 * the search calls onResult once per contact. Each call records the contact in entries and lays
 * out a row just below the previous one, so contentHeight grows with each row. Opening a row turns
 * the contact's fields into form editors kept in fieldItems, and saveContact later reads those
 * same editors back into the fields before giving the contact to the controller. Menu commands
 * also delete the selected contact, pass all contacts as one string to Dialogs.writeString, and
 * rebuild the list from Dialogs.readRecord.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;

import ru.belrivex.mobile.MainCanvas;

/**
 * Lists phone contacts through PimLister when Config.pimSupported is set. Otherwise it shows only a
 * notice. The first two items are spacers, so contact rows start at index 2, which is also the
 * first selectedIndex.
 */
public final class ContactListScreen extends Screen implements ResultListener {
    /**
     * Maps each contact's key to its Contact3 (for loaded records the key is the UID value);
     * openContact finds a row's contact here using the key bytes stored in the row.
     */
    private Hashtable entries = null;
    /**
     * Rows in display order; each row's y is fixed when it is added at the current contentHeight,
     * so rows are appended rather than inserted.
     */
    private Vector items = null;
    /**
     * Editors of the form last built by buildForm: ContactField objects map to their editor, and
     * address lines are stored under "Addr0", "Addr1" and so on; null until a form is built.
     */
    private Hashtable fieldItems;
    private int background;
    /**
     * Vertical shift of all rows in pixels, zero or negative; scrolling down makes it more
     * negative.
     */
    private int scrollOffset;
    private int selectedIndex;
    /**
     * Total height of all rows; each new row is placed at this y, and paint compares it with
     * scrollHeight to decide whether a scroll bar is needed.
     */
    private int contentHeight;
    private Contact3 currentContact;
    private PimLister controller;
    /**
     * The packet ids 501 to 505 on these commands match the cases handled in handleCommand.
     */
    private static MenuItem editCommand = new MenuItem("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c", PacketBuilder.create((short) 501));
    private static MenuItem deleteCommand = new MenuItem("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", PacketBuilder.create((short) 503));
    private static MenuItem createCommand = new MenuItem("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", PacketBuilder.create((short) 502));
    private static MenuItem syncCommand = new MenuItem("\u0421\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u0442\u044c",
            PacketBuilder.create((short) 506));
    private static MenuItem uploadCommand = new MenuItem("\u041d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440", PacketBuilder.create((short) 504));
    private static MenuItem downloadCommand = new MenuItem("\u0421 \u0441\u0435\u0440\u0432\u0435\u0440\u0430", PacketBuilder.create((short) 505));
    // Close leaves the phone book only (local 30, back to the page stack).
    private static MenuItem defaultCommand = new MenuItem(Lang.getString(Lang.closeLabel), PacketBuilder.create((short) 30));

    public ContactListScreen() {
        this.fieldItems = null;
        this.background = ColorSchemes.getColor(50);
        this.scrollOffset = 0;
        this.selectedIndex = 2;
        this.contentHeight = 0;
        this.entries = new Hashtable();
        this.items = new Vector();
        // Without PIM support the list holds only a notice row and no controller is created;
        // createPanel and getLeftText check the same flag, so no menu is offered.
        if (!Config.pimSupported) {
            TextItem message = new TextItem("\u0412\u0430\u0448 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043d\u0435 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442 PIM API (JSR-75)");
            message.x = 2;
            message.y = this.contentHeight;
            message.layout(message.x, message.y, null, this.screenWidth);
            this.contentHeight += message.getHeight() + 3;
            this.items.addElement(message);
        } else {
            Screen.busy = true;
            // Passing this screen as the listener is what routes each found contact back into
            // onResult.
            this.controller = new PimLister(this);
            this.controller.searchAll(1023);
        }
    }

    /**
     * A non-null key adds a list row for the contact; a null key skips the list and entries and
     * opens the contact straight in an edit form.
     */
    public final void onResult(String key, Contact3 contact) {
        if (key != null) {
            this.entries.put(key, contact);
            MenuSpacer div;
            TextField field;
            // The two spacer rows are added only before the first contact row, which also happens
            // again after loadContacts empties the list.
            if (this.items.size() == 0) {
                (div = new MenuSpacer(MainCanvas.rightEdgeX - 5, 3, -2)).y = this.contentHeight;
                this.contentHeight += div.getHeight();
                this.items.addElement(div);
                (div = new MenuSpacer(MainCanvas.rightEdgeX - 5, 1, ColorSchemes.getColor(14))).y = this.contentHeight;
                this.contentHeight += div.getHeight();
                this.items.addElement(div);
            }

            String name;
            // 105 and 115 are the JSR-75 Contact.FORMATTED_NAME and Contact.TEL field ids, and 4
            // is PIMItem.STRING; substring(6) removes the six characters of the "4;105;" prefix,
            // leaving the name.
            if ((name = contact.findEntryStartingWith("4;105;")) != null) {
                name = name.substring(6);
            }

            String phone = null;
            int i = 1;

            // Tries the prefixes "4;115;1;", "4;115;2;" and so on up to 1022 and keeps the first
            // match, so the lowest third part wins; an entry whose third part is 0 is never
            // matched.
            while(phone == null && i < 1023) {
                phone = contact.findEntryStartingWith("4;115;" + i + ";");
                ++i;
            }

            // For example, "4;115;16;123" becomes "123".
            if (phone != null) {
                // the number follows the last ';'
                phone = phone.substring(phone.lastIndexOf(';') + 1);
            }

            // The key's bytes are stored on the row so that openContact and the delete command can
            // turn the selected row back into the key; a missing name or phone is passed on as
            // null.
            field = new TextField(name, phone, null, key.getBytes());
            field.y = this.contentHeight;
            field.x = 2;
            // The row gets its size here; unsized rows cannot be painted.
            field.layout(field.x, field.y, null, MainCanvas.rightEdgeX);
            this.contentHeight += field.getHeight();
            this.items.addElement(field);
        } else {
            this.currentContact = contact;
            MainCanvas.setCurrentScreen(this.buildForm(this.currentContact));
        }

    }

    /**
     * Maps JSR-75 Contact field ids, from 100 (Contact.ADDR) to 118 (Contact.URL), to form labels;
     * ids without a case, such as the photo, public key and revision fields 110 to 114, get "Label
     * " followed by the number.
     */
    private static String getLabel(int fieldId) {
        switch (fieldId) {
            case 100:
                return "\u0410\u0434\u0440\u0435\u0441:";
            case 101:
                return "\u0414\u0435\u043d\u044c \u0440\u043e\u0436\u0434\u0435\u043d\u0438\u044f:";
            case 102:
                return "\u041a\u043b\u0430\u0441\u0441:";
            case 103:
                return "E-Mail:";
            case 104:
                return "\u041f\u043e\u043b\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441:";
            case 105:
                return "\u041f\u043e\u043b\u043d\u043e\u0435 \u0438\u043c\u044f:";
            case 106:
                return "\u0418\u043c\u044f:";
            case 107:
                return "\u041d\u0438\u043a:";
            case 108:
                return "\u0417\u0430\u043c\u0435\u0442\u043a\u0438:";
            case 109:
                return "\u041e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u044f:";
            case 115:
                return "\u0422\u0435\u043b\u0435\u0444\u043e\u043d:";
            case 116:
                return "\u041f\u043e\u0437\u0438\u0446\u0438\u044f:";
            case 117:
                return "ID:";
            case 118:
                return "\u0421\u0430\u0439\u0442:";
            default:
                return "Label " + fieldId;
        }
    }

    /**
     * Copies each editor's current text back into the matching field of contact, then writes the
     * contact through the controller: updateMatching with the UID value when the contact has a UID
     * field, otherwise addContact with a null id. A null contact does nothing.
     */
    public final void saveContact(Contact3 contact) {
        String id = null;
        if (contact != null) {
            int i = 0;

            while(true) {
                // The exit test sits at the top of the loop, so the controller call runs only
                // after every field has been copied.
                if (i >= contact.entries.size()) {
                    System.out.println(contact.toString());
                    if (id != null) {
                        this.controller.updateMatching(contact, id);
                    } else {
                        this.controller.addContact(contact, id);
                    }

                    return;
                }

                ContactField field;
                // the UID field holds the contact id
                if ((field = contact.getEntry(i)).fieldId == Contact.UID) {
                    id = field.stringValue;
                }

                if (field.fieldId != Contact.ADDR) {
                    // Fields that buildForm skipped (110 to 114 and UID) have no editor, so get
                    // returns null and those fields keep their values.
                    FieldEditor editor = (FieldEditor)this.fieldItems.get(field);
                    if (editor != null) {
                        String text = editor.getLabel();
                        switch (field.dataType) {
                            case PIMItem.BOOLEAN:
                                // The field becomes true only when the text equals the string
                                // buildForm shows for a true value.
                                field.boolValue = text.equals("\u0414\u0430");
                                break;
                            case PIMItem.DATE:
                                // DATE and INT editors show a plain decimal number, so parsing
                                // reverses what buildForm wrote; empty text gives 0, and
                                // non-numeric text makes parseLong or parseInt throw
                                // NumberFormatException, which is not caught here.
                                field.longValue = text != null && text.length() > 0 ? Long.parseLong(text) : 0L;
                                break;
                            case PIMItem.INT:
                                field.intValue = text != null && text.length() > 0 ? Integer.parseInt(text) : 0;
                                break;
                            case PIMItem.STRING:
                                field.stringValue = text;
                        }
                    }
                } else if (field.stringArray != null) {
                    // Reads the editors buildForm stored under "Addr0" to "Addr(n-1)"; the array
                    // length decides how many lines are read back.
                    for(int line = 0; line < field.stringArray.length; ++line) {
                        FieldEditor lineEditor = (FieldEditor)this.fieldItems.get("Addr" + line);
                        field.stringArray[line] = lineEditor.getLabel();
                    }
                }

                ++i;
            }
        }
    }

    /**
     * Joins the toString text of all contacts with a carriage return between them, in the
     * Hashtable's enumeration order; two contacts A and B give "A\rB", and no contacts give an
     * empty string.
     */
    private String serializeContacts() {
        Enumeration enumeration = this.entries.elements();

        StringBuffer buffer;
        Contact3 c;
        // append(c) is the loop's update step, so it runs after the length check; as a result the
        // separator goes before every contact except the first.
        for(buffer = new StringBuffer(); enumeration.hasMoreElements(); buffer.append(c)) {
            c = (Contact3)enumeration.nextElement();
            if (buffer.length() > 0) {
                buffer.append("\r");
            }
        }

        return buffer.toString();
    }

    /**
     * Replaces the whole list even though merge is passed in, with the selection back on the
     * first row. Only records with field 117 are shown and added through the controller.
     */
    private void loadContacts(byte[] data, boolean merge) {
        String[] records;
        // Records are split on carriage returns and each record into lines on line feeds; each
        // line becomes one ContactField.
        if (data != null && (records = MobileUtils.split(new String(data), "\r")) != null) {
            // Clearing the row state lets onResult rebuild the list from y 0 with the selection
            // and scroll back at the top.
            this.entries.clear();
            this.items.removeAllElements();
            this.contentHeight = 0;
            this.selectedIndex = 2;
            this.scrollOffset = 0;

            for(int i = 0; i < records.length; ++i) {
                Contact3 contact = new Contact3();
                String[] lines = MobileUtils.split(records[i], "\n");
                String key = null;

                for(int j = 0; j < lines.length; ++j) {
                    ContactField field = new ContactField(lines[j]);
                    contact.addEntry(field);
                    if (field.fieldId == Contact.UID) {
                        key = field.stringValue;
                    }
                }

                if (key != null) {
                    this.onResult(key, contact);
                    this.controller.addContact(contact, key);
                }
            }
        }
    }

    /**
     * Runs the menu command with the given id; ids without a case are ignored.
     */
    public final void handleCommand(short commandId) {
        switch (commandId) {
            case 501:
                this.openContact();
                break;
            case 502:
                this.controller.listFields();
                break;
            case 503:
                Message selectedMessage;
                // The size check covers a list with no contact rows; a row whose data is null
                // holds no key, so nothing is deleted for it.
                if (this.selectedIndex < this.items.size() && (selectedMessage = (Message)this.items.elementAt(this.selectedIndex)).data != null) {
                    String key = new String(selectedMessage.data);
                    this.controller.deleteMatching(key);
                }
                break;
            case 504:
                String serialized;
                if ((serialized = this.serializeContacts()) != null) {
                    // Upload and download pass the same "Options" name and 22 to Dialogs.
                    Dialogs.writeString("Options", 22, serialized);
                }
                break;
            case 505:
                this.loadContacts(Dialogs.readRecord("Options", 22), true);
        }

    }

    public final void onShow() {
        if (Config.pimSupported) {
            MainCanvas.playSound(4);
        }

    }

    /**
     * Opens the contact of the selected row in an edit form; the row's data bytes are the key that
     * onResult stored, and a row without data does nothing.
     */
    protected final void openContact() {
        if (Config.pimSupported && this.items.size() != 0) {
            Message selectedMessage;
            if ((selectedMessage = (Message)this.items.elementAt(this.selectedIndex)).data != null) {
                String id = new String(selectedMessage.data);
                this.currentContact = (Contact3)this.entries.get(id);
                System.out.println(this.currentContact.toString());
                MainCanvas.setCurrentScreen(this.buildForm(this.currentContact));
            }
        }

    }

    /**
     * Builds a Form2 with one editor per shown field and records each editor in a fresh
     * fieldItems, which replaces the previous form's editors, so saveContact can find them.
     */
    private Form2 buildForm(Contact3 contact) {
        Form2 form = new Form2(this, contact, Lang.getString(Lang.saveLabel), Lang.getString(Lang.backLabel));
        this.fieldItems = new Hashtable();

        for(int i = 0; i < contact.entries.size(); ++i) {
            ContactField field;
            // fields 110-114 and the id field get no editor
            if (!((field = contact.getEntry(i)).fieldId >= 110 && field.fieldId <= 114) && field.fieldId != Contact.UID) {
                String fieldValue = null;
                // Each data type is turned into editor text; types without a case, such as
                // PIMItem.BINARY, leave the value null.
                switch (field.dataType) {
                    case PIMItem.BOOLEAN:
                        fieldValue = field.boolValue ? "\u0414\u0430" : "\u041d\u0435\u0442";
                        break;
                    case PIMItem.DATE:
                        fieldValue = "" + field.longValue;
                        break;
                    case PIMItem.INT:
                        fieldValue = "" + field.intValue;
                        break;
                    case PIMItem.STRING:
                        if (field.stringValue != null) {
                            fieldValue = "" + field.stringValue;
                        } else {
                            fieldValue = "";
                        }
                        break;
                    case PIMItem.STRING_ARRAY:
                        // An address field gets one editor per address line and no combined one.
                        if (field.fieldId == Contact.ADDR && field.stringArray != null) {
                            for(int line = 0; line < field.stringArray.length; ++line) {
                                String entry = getLabel(field.fieldId);
                                // Every line editor gets the address label; the key "Addr" + line
                                // is what saveContact uses to read the line back.
                                this.fieldItems.put("Addr" + line, form.addItem(entry, field.stringArray[line], null, (short)64, 0));
                            }
                            continue;
                        }

                        fieldValue = "" + field.stringValue;
                        break;
                    default:
                        break;
                }

                String label;
                // A field with attributes is labelled by its attribute rather than its field name.
                // The values 1 to 512 are the single-bit JSR-75 Contact attribute values, so a
                // combination such as 24 (8 plus 16) falls to the default case and shows "ATTR:
                // 24".
                if (field.attributes > 0) {
                    label = null;
                    switch (field.attributes) {
                        case 1:
                            label = "\u0414\u043e\u0431\u0430\u0432\u043e\u0447\u043d\u044b\u0439:";
                            break;
                        case 2:
                            label = "\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e:";
                            break;
                        case 4:
                            label = "\u0424\u0430\u043a\u0441:";
                            break;
                        case 8:
                            label = "\u0414\u043e\u043c\u0430\u0448\u043d\u0438\u0439:";
                            break;
                        case 16:
                            label = "\u041c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u0439:";
                            break;
                        case 32:
                            label = "\u0414\u0440\u0443\u0433\u043e\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d:";
                            break;
                        case 64:
                            label = "\u041f\u0435\u0439\u0434\u0436\u0435\u0440:";
                            break;
                        case 128:
                            label = "\u041e\u0441\u043d\u043e\u0432\u043d\u043e\u0439:";
                            break;
                        case 256:
                            label = "\u0414\u043b\u044f \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0439:";
                            break;
                        case 512:
                            label = "\u0420\u0430\u0431\u043e\u0447\u0438\u0439:";
                            break;
                        default:
                            label = "ATTR: " + field.attributes;
                    }
                } else {
                    label = getLabel(field.fieldId);
                }

                // The ContactField object itself is the key, and saveContact looks it up while
                // walking the same contact's entries.
                this.fieldItems.put(field, form.addItem(label, fieldValue, null, (short)64, 0));
            }
        }

        return form;
    }

    /**
     * Moves the selection up one row, returns to the current row when the row above cannot take
     * focus, and scrolls so that the selected row's top is visible.
     */
    protected final void moveUp() {
        // A list without contact rows (empty, or the no-PIM notice) has nothing to select.
        if (this.selectedIndex >= this.items.size()) {
            return;
        }
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
        }

        Message selectedMessage;
        int topPos;
        if (!(selectedMessage = (Message)this.items.elementAt(this.selectedIndex)).isFocusable()) {
            ++this.selectedIndex;
            selectedMessage = (Message)this.items.elementAt(this.selectedIndex);
        }

        // topPos is the row's top relative to the viewport; subtracting a negative value lifts it
        // to 0. For example, y 40 with scrollOffset -50 gives -10 and a new offset of -40.
        if ((topPos = selectedMessage.y + this.scrollOffset) < 0) {
            this.scrollOffset -= topPos;
        }

    }

    /**
     * Moves the selection down one row in the same way, and scrolls when the selected row's bottom
     * falls below the viewport.
     */
    protected final void moveDown() {
        if (this.selectedIndex >= this.items.size()) {
            return;
        }
        if (this.selectedIndex < this.items.size() - 1) {
            ++this.selectedIndex;
        }

        Message selectedMessage;
        int visibleHeight;
        if (!(selectedMessage = (Message)this.items.elementAt(this.selectedIndex)).isFocusable()) {
            --this.selectedIndex;
            selectedMessage = (Message)this.items.elementAt(this.selectedIndex);
        }

        // visibleHeight is the space left below the row; when it is negative, the content moves up
        // by that amount plus a 3 px margin. For example, a 100 px viewport and a row at y 90 that
        // is 20 high, with offset 0, gives -10 and a new offset of -13.
        if ((visibleHeight = this.computeScrollHeight() - (selectedMessage.y + this.scrollOffset + selectedMessage.getHeight())) < 0) {
            this.scrollOffset += visibleHeight - 3;
        }

    }

    protected final void onCommandUp() {
        this.moveUp();
    }

    protected final void onCommandLeft() {
    }

    protected final void onFire() {
        this.openContact();
    }

    protected final void onCommandRight() {
    }

    protected final void onCommandDown() {
        this.moveDown();
    }

    protected final void onPageUp() {
    }

    protected final void onPageDown() {
    }

    /**
     * scroll is a positive position while scrollOffset shifts the content up, so the value is
     * negated.
     */
    protected final void setScroll(int scroll) {
        this.scrollOffset = -scroll;
    }

    /** The left soft key opens the phone book's menu. */
    public final void onSelect() {
        this.selectPanel();
        if (this.activePanel != null) {
            this.activePanel.setPosition(0, this.activePanel.getMaxHeight());
        }
    }

    public final void onBack() {
        MainCanvas.resetScreen();
    }

    /**
     * Paints the background, then the rows inside the viewport, then a scroll bar when the content
     * is taller than the viewport, and last the menu.
     */
    public final void paint(Graphics g) {
        g.setColor(this.background);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        Screen.setBusyText(this.getTitle());
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Translating by the viewport top plus scrollOffset lets each row paint at its content y,
        // and the clip stops rows from painting outside the viewport.
        int contentOffset = this.viewHeight + this.scrollOffset;
        g.setClip(0, this.viewHeight, this.screenWidth, this.scrollHeight);
        g.translate(0, contentOffset);
        if (this.items.size() > 0) {
            synchronized(this.items) {
                for(int index = 0; index < this.items.size(); ++index) {
                    Message currentItem = (Message)this.items.elementAt(index);
                    // Only the selected row is painted highlighted, and only if it can take focus.
                    if (index == this.selectedIndex && currentItem.isFocusable()) {
                        currentItem.paintSelection(g);
                    } else {
                        currentItem.paint(g);
                    }
                }
            }
        }

        // The translation and clip are restored before the scroll bar and menu, which are painted
        // in screen coordinates.
        g.translate(0, -contentOffset);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.contentHeight > this.scrollHeight) {
            // The thumb size is the viewport's share of the content, e.g. a 100 px viewport over
            // 400 px of content gives a 25 px thumb; content that fits needs no scroll bar.
            int scrollThumbHeight = this.scrollHeight * this.scrollHeight / this.contentHeight;
            // The thumb's top follows the scrolled share of the content: with a 100 px viewport,
            // 400 px of content and scrollOffset -200, it sits 50 px below viewHeight.
            int scrollThumbY = this.scrollHeight * -this.scrollOffset / this.contentHeight + this.viewHeight;
            int barX = this.screenWidth - MainCanvas.separatorImage.getWidth();
            int barWidth = this.screenWidth - barX;
            g.drawRegion(MainCanvas.separatorImage, 0, 0, barWidth, this.scrollHeight, 0, barX, this.viewHeight, Graphics.TOP | Graphics.LEFT);
            int thumbWidth = MainCanvas.separatorImage.getWidth();
            g.drawRegion(MainCanvas.separatorImage, 0, 0, thumbWidth, scrollThumbHeight, 0, barX, scrollThumbY, Graphics.TOP | Graphics.LEFT);
        }

        this.paintMenu(g);
    }

    /**
     * Returns no left soft key label without PIM support; otherwise it returns the menu label
     * while no panel is open and the options label while one is.
     */
    public final String getLeftText() {
        if (!Config.pimSupported) {
            return "";
        } else {
            return !this.hasPanel() ? Lang.getString(Lang.menuLabel) : Lang.getString(Lang.optionsLabel);
        }
    }

    public final String getRightText() {
        String action = Lang.getString(Lang.backLabel);
        if (this.hasPanel()) {
            action = Lang.getString(Lang.cancelLabel);
        }

        return action;
    }

    protected final void onKey(int keyCode) {
    }

    public final int getScreenId() {
        return 9;
    }

    /**
     * Builds the command menu from the static commands; without PIM support there is no menu.
     */
    protected final MenuItem createPanel() {
        if (!Config.pimSupported) {
            return null;
        } else {
            MenuItem menu;
            (menu = new MenuItem("PIM Menu")).addChild(ContactListScreen.createCommand);
            menu.addChild(ContactListScreen.editCommand);
            menu.addChild(ContactListScreen.deleteCommand);
            menu.addChild(ContactListScreen.downloadCommand);
            menu.addChild(ContactListScreen.uploadCommand);
            menu.addChild(ContactListScreen.syncCommand);
            menu.addChild(ContactListScreen.defaultCommand);
            return menu;
        }
    }
}
