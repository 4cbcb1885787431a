package javax.microedition.pim;

/** Stand-in for a JSR-75 contact (see PIM): field ids and attributes. */
public class Contact extends PIMItem {
	public static final int ADDR = 100;
	public static final int BIRTHDAY = 101;
	public static final int CLASS = 102;
	public static final int EMAIL = 103;
	public static final int FORMATTED_NAME = 105;
	public static final int NOTE = 108;
	public static final int REVISION = 114;
	public static final int TEL = 115;
	public static final int UID = 117;

	public static final int ATTR_NONE = 0;
	public static final int ATTR_HOME = 8;
	public static final int ATTR_MOBILE = 16;
	public static final int ATTR_WORK = 512;

	Contact(ContactList list) {
		super(list);
	}
}
