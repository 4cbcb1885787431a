/*
 * Lists, adds, updates and deletes device contacts, and lists their fields, with each request on
 * its own thread. A public call passes its mode and inputs to start, which copies them into a
 * fresh instance. That instance's run opens the static contactList once, branches on mode, and
 * reports contacts to the ResultListener as a UID string plus a Contact3 built by
 * readContactFields. Writes go through applyFields, which merges Contact3 entries into a Contact
 * and commits it. All instances share the PIM handle and the contact list statically.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

/**
 * Runs contact operations of the device PIM on a new background thread. Each public request
 * starts a thread on a copy of its own holding the mode and its inputs, so listener callbacks
 * arrive on that worker thread and requests made in a row keep their own inputs.
 */
public final class PimLister implements Runnable {

 private String errorMessage = null;
 private String title = null;
 private String searchText = null;
 private int searchType = -1;
 private int mode = MODE_PIM;
 private ResultListener listener = null;
 private Contact3 fieldValues = null;
 private static Contact matchedContact = null;
 private static ContactList contactList;
 private static PIM pim = PIM.getInstance();

 static final int MODE_PIM = 0;
 static final int MODE_PIM_PHONE = 1;
 static final int MODE_ADD_CONTACT = 3;
 static final int MODE_UPDATE_MATCHING = 4;
 static final int MODE_LIST_FIELDS = 5;
 static final int MODE_DELETE_MATCHING = 6;

 /**
  * The listener is required because every copy made by start reports to it.
  */
 public PimLister(ResultListener rl) {
  if (rl == null) {
   throw new IllegalArgumentException("PimLister is empty!");
  }
  this.listener = rl;
 }

 public final void searchAll(int _searchType) {
  this.searchType = 1023;
  start(MODE_PIM, null, null);
 }

 public final void listFields() {
  start(MODE_LIST_FIELDS, null, null);
 }

 /**
  * A fresh instance per request stops concurrent requests from overwriting each other's mode and
  * inputs; the listener and searchType are carried over.
  */
 private void start(int requestMode, Contact3 values, String text) {
  PimLister request = new PimLister(listener);
  request.searchType = searchType;
  request.mode = requestMode;
  request.fieldValues = values;
  request.searchText = text;
  (new Thread(request)).start();
 }

 public final void run() {
  try {
   // The list is opened once and reused across requests; if opening fails, the thread ends without
   // any callback.
   if (pim == null) {
    pim = PIM.getInstance();
   }

   if (contactList == null) {
    contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
   }
  } catch (Exception e) {
   e.printStackTrace();
   return;
  }
  // Builds an empty template. Each supported field gets one entry per supported attribute when it
  // has several, otherwise one entry with ATTR_NONE; CLASS, BIRTHDAY, ADDR and UID are left out.
  // The template is delivered with a null UID.
  if (mode == MODE_LIST_FIELDS) {
   Contact3 c = new Contact3();
   int[] fields = contactList.getSupportedFields();
   for (int i = 0; i < fields.length; i++) {
    int field = fields[i];
    if (field == Contact.CLASS || field == Contact.BIRTHDAY || field == Contact.ADDR || field == Contact.UID) {
     continue;
    }
    int[] attrs = contactList.getSupportedAttributes(field);
    if (attrs.length > 1) {
     for (int j = 0; j < attrs.length; j++) 
      c.addEntry(new ContactField(field, attrs[j], contactList.getFieldDataType(field), (String)null)); 
    } else {
     c.addEntry(new ContactField(field, Contact.ATTR_NONE, contactList.getFieldDataType(field), (String)null));
    }
   }
   listener.onResult((String)null, c);
   return;
  }
  
  // A new contact gets the given fields and is committed by applyFields; no callback follows.
  if (mode == MODE_ADD_CONTACT) {
   try {
    Contact c = contactList.createContact();
    applyFields(c, contactList, fieldValues);
   } catch (Exception e) {
    e.printStackTrace();
   }
   fieldValues = null;
   return;
  }
  
  try {
   Enumeration contactEnum = contactList.items();
   while (contactEnum.hasMoreElements()) {
    Contact c = (Contact) contactEnum.nextElement();
    String uid = "";
    // The UID becomes a string: INT values in decimal, STRING values as they are, and any other
    // type leaves it empty.
    switch (contactList.getFieldDataType(Contact.UID)) {
     case PIMItem.INT:
      uid += c.getInt(Contact.UID, 0);
      break;
     case PIMItem.STRING:
      uid = c.getString(Contact.UID, 0);
      break;
    }
    if (mode == MODE_PIM) {
     listener.onResult(uid, readContactFields(c, true));
    } else if (mode == MODE_PIM_PHONE) {
     // Each stored number that contains searchText triggers a callback, so a contact with two
     // matching numbers is reported twice.
     int phoneCount = c.countValues(Contact.TEL);
     for (int i = 0; i < phoneCount; i++) {
      String phone = c.getString(Contact.TEL, i);
       if (phone != null && searchText != null && phone.indexOf(searchText) >= 0) {
        matchedContact = c;
        System.out.println("cc = "+ matchedContact);
        listener.onResult(uid, readContactFields(c, true));
       }
      }
     } else if (mode == MODE_UPDATE_MATCHING) {
      // Only the first contact whose UID equals searchText is changed or removed; the loop then
      // stops.
      if (searchText != null && searchText.equals(uid)) {
       applyFields(c, contactList, fieldValues);
       break;
      }
     } else if (mode == MODE_DELETE_MATCHING) {
      if (searchText != null && searchText.equals(uid)) {
       contactList.removeContact(c);
       break;
      }
     }
    }
  } catch (Exception pe) {
   // Any failure stops the enumeration; contacts already reported stay reported.
   errorMessage = "Search for type " + searchType + " in PIM:\n\r" + pe.toString();
  }
  // The list is loaded: the phone book stops showing it is busy.
  if (mode == MODE_PIM) {
   Screen.reset();
  }
 }

 /**
  * Merges each entry of contactFields into c and commits once at the end, so an exception partway
  * through skips the commit. Unsupported fields, UID and REVISION are skipped.
  */
 private void applyFields(Contact c, ContactList cl, Contact3 contactFields) {
  try {
   for (int i = 0; i < contactFields.entries.size(); i++) {
    ContactField field = contactFields.getEntry(i);
    if (!cl.isSupportedField(field.fieldId)) {
     continue;
    } 
    if (field.fieldId != Contact.UID && field.fieldId != Contact.REVISION) {
     int valueCount = c.countValues(field.fieldId);
     if (field.dataType == PIMItem.STRING) {
      int csa = -1;
      // A null string counts as empty, so it never adds a value but can overwrite an existing
      // value with empty text.
      String sValue = (field.stringValue != null) ? field.stringValue : "";
      if (valueCount != 0) {
       // Only a value whose attributes equal the entry's exactly is overwritten; if none matches,
       // a non-empty string is added as a new value.
       for (int j = 0; j < valueCount; j++) {
        int attrs = c.getAttributes(field.fieldId, j);
        if (attrs == field.attributes) {
         csa = j; break;
        }
       }
       if (csa >= 0) {
        String oldValue = c.getString(field.fieldId, csa);
        if (oldValue != null && !oldValue.equals(sValue)) {
         c.setString(field.fieldId, csa, field.attributes, sValue);
        }
       } else if (!sValue.equals("")) {
        c.addString(field.fieldId, field.attributes, sValue);
       }
      } else if (!sValue.equals("")) {
       c.addString(field.fieldId, field.attributes, sValue);
      }
     } else if (field.dataType == PIMItem.BOOLEAN) {
      // Booleans, dates and ints replace value 0 only when the field holds exactly one value;
      // otherwise a new value is added. Dates of 0 or less are ignored.
      if (valueCount == 1) {
       c.setBoolean(field.fieldId, 0, field.attributes, field.boolValue);
      } else {
       c.addBoolean(field.fieldId, field.attributes, field.boolValue);
      }
     } else if (field.dataType == PIMItem.DATE && field.longValue > 0L) {
      if (valueCount == 1) {
       c.setDate(field.fieldId, 0, field.attributes, field.longValue);
      } else {
       c.addDate(field.fieldId, field.attributes, field.longValue);
      }
     } else if (field.dataType == PIMItem.INT) {
      if (valueCount == 1) {
       c.setInt(field.fieldId, 0, field.attributes, field.intValue);
      } else {
       c.addInt(field.fieldId, field.attributes, field.intValue);
      }
     } else if (field.dataType == PIMItem.STRING_ARRAY && field.stringArray != null) {
      if (valueCount == 1) {
       String[] a = c.getStringArray(field.fieldId, 0);
       if (!matchesStrings(field.stringArray, a)) {
        c.setStringArray(field.fieldId, 0, field.attributes, field.stringArray);
       }
      } else {
       // A new array is added only if at least one element is non-empty.
       boolean hasValue = false;
       for (int j = 0; j < field.stringArray.length; j++) {
        if (field.stringArray[j] != null && !field.stringArray[j].equals("")) {
         hasValue = true;
        }
       }
       if (hasValue) {
        c.addStringArray(field.fieldId, field.attributes, field.stringArray);
       }
      }
     }
    }
   }
   c.commit();
  } catch (Exception e) {
   errorMessage = "error setting contact";
   e.printStackTrace();
  }
 }

 /**
  * Compares element by element over a's length and ignores null elements of a; a null array counts
  * as different, so the caller writes.
  */
 private static boolean matchesStrings(String[] a, String[] b) {
  if (a == null || b == null) {
   return false;
  }
  for (int i = 0; i < a.length; i++) {
   if (a[i] != null) {
    if (!a[i].equals(b[i])) {
     return false;
    }
   }
  } 
  return true;
 }

 public final void updateMatching(Contact3 sCont, String uid) {
  start(MODE_UPDATE_MATCHING, sCont, uid);
 }

 public final void addContact(Contact3 sCont, String name) {
  start(MODE_ADD_CONTACT, sCont, name);
 }

 public final void deleteMatching(String uid) {
  start(MODE_DELETE_MATCHING, null, uid);
 }

 /**
  * Builds a Contact3 from every supported field except CLASS, reading only the first value of each
  * field other than TEL.
  */
 private static Contact3 readContactFields(Contact c, boolean skipEmptyFields) {
  Contact3 cr = new Contact3();
  PIMList pl = c.getPIMList();
  int[] supp = pl.getSupportedFields();
  for (int i = 0; i < supp.length; i++) {
   int field = supp[i];
   if (c instanceof Contact && field == Contact.CLASS || c instanceof Event && field == Event.CLASS || c instanceof ToDo && field == ToDo.CLASS) {
    continue;
   }
   String values = "" + field;
   int valueCount = c.countValues(field);
   // An empty field other than TEL or ADDR yields one blank ATTR_NONE entry.
   if (valueCount == 0 && field != Contact.TEL && field != Contact.ADDR) {
    cr.addEntry(new ContactField(field, Contact.ATTR_NONE, pl.getFieldDataType(field), ""));
   } else {
    int type = pl.getFieldDataType(field);
    if (c instanceof Contact && field == Contact.TEL) {
     int allAttr = 0;
     for (int j = 0; j < valueCount; j++) {
      int tattr = c.getAttributes(Contact.TEL, j);
      String val = c.getString(Contact.TEL, j);
      // Adds one entry per set bit among the low ten attribute bits: a number with attributes 9
      // (bits 0 and 3) yields two entries, with attributes 1 and 8.
      for (int k = 0; k < 10; k++) {
       int sel = tattr & 1 << k;
       if (sel > 0) {
        cr.addEntry(new ContactField(field, sel, type, val));
       }
      } 
      allAttr |= tattr;
     } 
     // add an empty entry for each of the first ten attributes no number uses
     for (int available = 0; available < 10; available++) {
      // Example: if the numbers together use bits 0 and 3, eight blank entries follow; a contact
      // with no numbers gets ten.
      int sel = allAttr >> available & 1;
      if (sel == 0) {
       cr.addEntry(new ContactField(field, 1 << available, type, ""));
      }
     }
    } else {
     switch (type) {
      case PIMItem.BOOLEAN:
       cr.addEntry(new ContactField(field, Contact.ATTR_NONE, type, c.getBoolean(field, 0)));
       continue;
      case PIMItem.DATE:
       long date = c.getDate(field, 0);
       cr.addEntry(new ContactField(field, Contact.ATTR_NONE, type, date));
       continue;
      case PIMItem.INT:
       cr.addEntry(new ContactField(field, Contact.ATTR_NONE, type, c.getInt(field, 0)));
       continue;
      case PIMItem.STRING:
       String val = c.getString(field, 0);
       if (val == null) {
        val = "";
       }
       cr.addEntry(new ContactField(field, Contact.ATTR_NONE, type, val));
       continue;
      case PIMItem.STRING_ARRAY:
       String[] a;
       if (valueCount > 0) {
        a = c.getStringArray(field, 0);
       } else {
        // A STRING_ARRAY field with no values gets seven blank elements.
        a = new String[] {"", "", "", "", "", "", ""};
       }
       System.out.println("a = " + a);
       if (a != null) {
        cr.addEntry(new ContactField(field, Contact.ATTR_NONE, type, a));
       }
       continue;
      }
     
    } 
   } 
  } 
  return cr;
 }


}
