/*
 * Flattens a SectionList into one sequence: each section, then its users in order, then the next
 * section, ending when getSection returns null. index is the section position and subIndex the
 * user position, with -1 meaning the section itself comes next.
 */
package unnamed;

import java.util.Enumeration;

final class ItemEnumeration implements Enumeration
{
    private final SectionList owner;
    private final boolean skipEmpty;
    private int index;
    private int subIndex;

    ItemEnumeration(SectionList owner, boolean skipEmpty)
    {
        this.owner = owner;
        this.skipEmpty = skipEmpty;
        index = 0;
        subIndex = -1;
    }

    public final boolean hasMoreElements()
    {
        if (peekNext() != null)
            return true;
        else
            return false;
    }

    // Returns the section itself before its first contact, then its contacts
    private Contact4 peekNext()
    {
        Cell section;

        if ((section = owner.getSection(index)) != null)
        {
            if (subIndex >= 0)
            {
                return section.getUser(subIndex);
            }
        }
        return section;
    }

    /**
     * For a section with two users this returns the section, then user 0, then user 1, and then
     * moves on; past the end it returns null rather than throwing.
     */
    public final Object nextElement()
    {
        Contact4 item;
        Cell section;

        item = peekNext();
        section = owner.getSection(index);
        subIndex++;
        if (section == null || (skipEmpty && section.getUserCount() == 0) ||
            subIndex >= section.getUserCount())
        {
            index++;
            subIndex = -1;
        }
        return item;
    }
}
