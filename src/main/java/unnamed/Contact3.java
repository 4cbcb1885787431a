/*
 * Holds an ordered list of ContactField entries for one contact. It can find an entry's text by
 * prefix and can render all entries as newline-separated text.
 */
package unnamed;

import java.util.Vector;

public final class Contact3
{
    /**
     * Filled only through addEntry; getEntry casts each element back to ContactField.
     */
    Vector entries = null;

    public Contact3() {
        this.entries = new Vector();
    }

    public final void addEntry(ContactField entry) {
        this.entries.addElement(entry);
    }

    public final ContactField getEntry(int index) {
        return (ContactField) this.entries.elementAt(index);
    }

    /**
     * Returns the first entry whose text starts with the prefix and is longer than it. With prefix
     * "tel:", the entry "tel:123" matches but a bare "tel:" is skipped. A null prefix or no match
     * gives null.
     */
    public final String findEntryStartingWith(String prefix) {
        if (prefix == null) {
            return null;
        } else {
            for (int index = 0; index < this.entries.size(); ++index) {
                String text;
                if ((text = this.getEntry(index).toString()) != null && text.startsWith(prefix) && text.length() > prefix.length()) {
                    return text;
                }
            }

            return null;
        }
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        if (this.entries == null) {
            buffer.append("null info");
            return buffer.toString();
        }
        int size = this.entries.size();

        // Each entry gets a line break in front of it, and a null slot prints as "null item"
        // followed by its index.
        for (int index = 0; index < size; ++index) {
            ContactField entry;
            if ((entry = (ContactField) this.entries.elementAt(index)) != null) {
                buffer.append("\n");
                buffer.append(entry.toString());
            } else {
                buffer.append(new StringBuffer().append("null item ").append(index).toString());
            }
        }

        // drop the leading line break
        if (buffer.length() > 0) {
            buffer.deleteCharAt(0);
        }
        return buffer.toString();
    }
}
