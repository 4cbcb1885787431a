package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/** Stand-in for a JSR-75 PIM list (see PIM): the items committed to it, in memory. */
public class PIMList {
	final Vector items = new Vector();

	public int[] getSupportedFields() {
		return new int[] {Contact.FORMATTED_NAME, Contact.TEL, Contact.EMAIL, Contact.NOTE, Contact.UID, Contact.REVISION};
	}

	public boolean isSupportedField(int field) {
		int[] fields = getSupportedFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == field) {
				return true;
			}
		}
		return false;
	}

	public int[] getSupportedAttributes(int field) {
		return field == Contact.TEL ? new int[] {Contact.ATTR_HOME, Contact.ATTR_MOBILE, Contact.ATTR_WORK} : new int[] {Contact.ATTR_NONE};
	}

	public int getFieldDataType(int field) {
		// Unsupported fields give STRING here, unlike JSR-75, which throws.
		return field == Contact.REVISION ? PIMItem.DATE : PIMItem.STRING;
	}

	public Enumeration items() {
		return ((Vector) items.clone()).elements();
	}
}
