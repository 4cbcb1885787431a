package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Enumeration;
import java.util.TreeSet;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;

import org.junit.Test;

public class PimListerTest {

	/** Restore (505) adds the stored contacts one request after another, as here. */
	@Test
	public void requestsInARowKeepTheirOwnInputs() throws Exception {
		// The callback is left empty, and the check reads the contact list itself.
		PimLister lister = new PimLister((uid, contact) -> { });
		for (String name : new String[] {"Анна", "Борис", "Вера"}) {
			Contact3 contact = new Contact3();
			contact.addEntry(new ContactField("4;105;" + name));
			lister.addContact(contact, name);
		}
		TreeSet<String> names = new TreeSet<>();
		// Contacts are added in the background, so this polls up to 100 times at 100 ms, about 10
		// s.
		for (int i = 0; i < 100 && names.size() < 3; i++) {
			Thread.sleep(100);
			names.clear();
			for (Enumeration e = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE).items(); e.hasMoreElements();) {
				names.add(((Contact) e.nextElement()).getString(Contact.FORMATTED_NAME, 0));
			}
		}
		// TreeSet sorts, so the order the contacts land in does not matter.
		assertEquals("[Анна, Борис, Вера]", names.toString());
	}

	/** A list field (kind 5) of one value reads back as that value. */
	@Test
	public void oneValueListFieldRoundTrips() {
		ContactField field = new ContactField(106, 0, 5, new String[] {"Анна"});
		assertEquals("Анна", new ContactField(field.toString()).stringArray[0]);
	}
}
