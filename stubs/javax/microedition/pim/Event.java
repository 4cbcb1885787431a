package javax.microedition.pim;

/** Stand-in for a JSR-75 event (see PIM); only the field PimLister tests. */
public class Event extends PIMItem {
	public static final int CLASS = 101;

	Event(ContactList list) {
		super(list);
	}
}
