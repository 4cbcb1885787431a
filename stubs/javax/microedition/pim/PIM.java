package javax.microedition.pim;

/**
 * Stand-in for the JSR-75 PIM API, which MicroEmulator lacks: one in-memory contact list, kept
 * for the life of the JVM. Only the members the MIDlet calls.
 */
public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_WRITE = 3;
	private static final PIM instance = new PIM();
	private final ContactList contacts = new ContactList();

	public static PIM getInstance() {
		return instance;
	}

	public PIMList openPIMList(int type, int mode) throws PIMException {
		// Event and to-do lists throw here, whereas JSR-75 opens them where supported.
		if (type != CONTACT_LIST) {
			throw new PIMException("list type " + type);
		}
		return contacts;
	}
}
