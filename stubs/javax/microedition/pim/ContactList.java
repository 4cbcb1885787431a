package javax.microedition.pim;

/** Stand-in for the JSR-75 contact list (see PIM). */
public class ContactList extends PIMList {
	private int nextUid = 1;

	public Contact createContact() {
		return new Contact(this);
	}

	public void removeContact(Contact contact) {
		// A contact not in the list is ignored, unlike JSR-75, which throws PIMException.
		items.removeElement(contact);
	}

	synchronized void commit(PIMItem item) {
		if (!items.contains(item)) {
			item.addString(Contact.UID, Contact.ATTR_NONE, Integer.toString(nextUid++));
			items.addElement(item);
		}
		item.revision = System.currentTimeMillis();
	}
}
