package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for a JSR-75 PIM item (see PIM): each field holds a list of values, each value with its
 * attributes. Changes reach the list on commit.
 */
public class PIMItem {
	public static final int BOOLEAN = 1;
	public static final int DATE = 2;
	public static final int INT = 3;
	public static final int STRING = 4;
	public static final int STRING_ARRAY = 5;

	private final ContactList list;
	private final Hashtable values = new Hashtable();
	private final Hashtable attributes = new Hashtable();
	long revision;

	PIMItem(ContactList list) {
		this.list = list;
	}

	public PIMList getPIMList() {
		return list;
	}

	/**
	 * Any field id is taken and any value type stored, unlike JSR-75, which throws for unsupported
	 * fields and values of the wrong type.
	 */
	private Vector values(int field) {
		Vector v = (Vector) values.get(new Integer(field));
		if (v == null) {
			v = new Vector();
			values.put(new Integer(field), v);
			attributes.put(new Integer(field), new Vector());
		}
		return v;
	}

	public int countValues(int field) {
		if (field == Contact.REVISION) {
			return revision > 0 ? 1 : 0;
		}
		return values(field).size();
	}

	public int getAttributes(int field, int index) {
		values(field);
		return ((Integer) ((Vector) attributes.get(new Integer(field))).elementAt(index)).intValue();
	}

	private void add(int field, int attrs, Object value) {
		values(field).addElement(value);
		((Vector) attributes.get(new Integer(field))).addElement(new Integer(attrs));
	}

	private void set(int field, int index, int attrs, Object value) {
		values(field).setElementAt(value, index);
		((Vector) attributes.get(new Integer(field))).setElementAt(new Integer(attrs), index);
	}

	public String getString(int field, int index) {
		return (String) values(field).elementAt(index);
	}

	public void addString(int field, int attrs, String value) {
		add(field, attrs, value);
	}

	public void setString(int field, int index, int attrs, String value) {
		set(field, index, attrs, value);
	}

	public int getInt(int field, int index) {
		return ((Integer) values(field).elementAt(index)).intValue();
	}

	public void addInt(int field, int attrs, int value) {
		add(field, attrs, new Integer(value));
	}

	public void setInt(int field, int index, int attrs, int value) {
		set(field, index, attrs, new Integer(value));
	}

	public boolean getBoolean(int field, int index) {
		return ((Boolean) values(field).elementAt(index)).booleanValue();
	}

	public void addBoolean(int field, int attrs, boolean value) {
		add(field, attrs, new Boolean(value));
	}

	public void setBoolean(int field, int index, int attrs, boolean value) {
		set(field, index, attrs, new Boolean(value));
	}

	public long getDate(int field, int index) {
		if (field == Contact.REVISION) {
			return revision;
		}
		return ((Long) values(field).elementAt(index)).longValue();
	}

	public void addDate(int field, int attrs, long value) {
		add(field, attrs, new Long(value));
	}

	public void setDate(int field, int index, int attrs, long value) {
		set(field, index, attrs, new Long(value));
	}

	public String[] getStringArray(int field, int index) {
		return (String[]) values(field).elementAt(index);
	}

	public void addStringArray(int field, int attrs, String[] value) {
		add(field, attrs, value);
	}

	public void setStringArray(int field, int index, int attrs, String[] value) {
		set(field, index, attrs, value);
	}

	public void commit() throws PIMException {
		list.commit(this);
	}
}
