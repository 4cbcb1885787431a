package unnamed;

import java.util.Vector;

/**
 * Vector of Contact4 kept in order by sortMode. Mode 0 just appends.
 */
public final class ContactList2 extends Vector {
    private final byte sortMode;
 
    public ContactList2(int capacity, byte sortMode) {
    	super(capacity, 8);
    	this.sortMode = sortMode;
    }
    public final int indexOf(Contact4 contact) {
    	for (int x = 0; x < elementData.length; ++x) {
    		if (contact.equals(elementData[x])) {
    			return x;
    		}
    	}
    	return -1;
    }
    /** Adds at the end, whatever the sort mode: sections follow the order of the groups. */
    public final void append(Contact4 contact) {
        super.addElement(contact);
    }
    public final Contact4 getContact(int pos) {
	    // An out-of-range position returns null instead of throwing.
	    return pos >= 0 && pos < elementCount ? elementData[pos] == null ? null : (Contact4)elementData[pos] : null;
    }
    public final void setElementAt(Object obj, int pos) {
      super.setElementAt((Contact4)obj, pos);
    }
    public final void insertElementAt(Object obj, int pos) {
      super.insertElementAt((Contact4)obj, pos);
    }
    public final void insertAt(Contact4 obj, int pos) {
      super.insertElementAt(obj, pos);
    }
    /**
     * Routed through insertSorted so plain adds keep the order.
     */
    public final void addElement(Object obj) {
      insertSorted((Contact4)obj);
    }
    /**
     * Inserts before the first element the new contact outranks, compared with compareWith in
     * every sorted mode. Ties go after existing entries, and if nothing is
     * outranked, x equals elementCount and the contact is appended.
     */
    public final void insertSorted(Contact4 c) {
      int x = 0;
      if (sortMode != 0) {
        for (x = 0; x < elementCount; ++x) {
          Contact4 temp = (Contact4) elementData[x];
          switch (sortMode) {
            default:
              if (c.compareWith(temp) > 0) {
                 break;
              } else {
                continue;
              }
            case -127:
              if (c.compareWith(temp) <= 0) {
                continue;
              }
          }
          break;
        }
      } else {
        super.addElement(c);
        return;
      }
      super.insertElementAt(c, x);
    }
    public final String toString() {
    	if (elementData == null) {
    		return null;
    	}
    	if (elementCount == 0) {
    		return "Empty vector";
    	} 
    	return elementData[0].getClass().getName()+ "[" + elementData.length + "]";
    }
}
