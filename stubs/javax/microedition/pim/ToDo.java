package javax.microedition.pim;

/** Stand-in for a JSR-75 to-do item (see PIM); only the field PimLister tests. */
public class ToDo extends PIMItem {
	public static final int CLASS = 100;

	ToDo(ContactList list) {
		super(list);
	}
}
