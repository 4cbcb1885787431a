/*
 * Stores byte blobs in a record store keyed by an int id, with an index table in record 1 that
 * maps each id to a record id, an expiry time and two counters. The constructor reads that table
 * and drops expired entries. putEntry writes the data into the id's own record, a free empty one
 * or a new one, but changes the table only in memory, so saveTable must run for it to persist.
 * getBytes and loadImage read records back; loadImage looks up the name's hashCode, so its blobs
 * must have been put under that hash.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ImageCache2
{

    /**
     * Maps an Integer id to a six-int entry: id, record id, expiry high and low words, use count,
     * weight.
     */
    private Hashtable entries;

    private String storeName;

    private static int counter = 0;

    /**
     * Value that getState reports while saveTable is writing; 0 otherwise.
     */
    public static int savingState = 3;

    private int state;

    /**
     * Entries with a zero or future expiry are kept. Expired ones are dropped and their record is
     * overwritten with an empty array through Dialogs.writeRecord. A read error stops loading but
     * keeps the entries already read.
     */
    public ImageCache2(String sName)
    {
        state = 0;
        entries = new Hashtable();
        storeName = sName;
        DataInputStream dataInputstream = openStream(storeName, 1);
        if(dataInputstream == null)
            return;
        try
        {
            long now = System.currentTimeMillis();
            for(; dataInputstream.available() > 0;)
            {
                int key = dataInputstream.readInt();
                int recordId = dataInputstream.readInt();
                long expiry = dataInputstream.readLong();
                int useCount = dataInputstream.readInt();
                int useWeight = dataInputstream.readInt();
                // entry layout: key, record id, expiry time split into high and low words, then two counters
                int entry[] = {
                    key, recordId, (int)(expiry >> 32), (int)expiry, useCount, useWeight
                };
                if(expiry == 0L || expiry > now)
                {
                    entries.put(new Integer(key), entry);
                    continue;
                }
                // Negative expiries are dropped without clearing their record.
                if(expiry > 0L)
                    Dialogs.writeRecord(sName, recordId - 1, new byte[0]);
            }

        }
        catch(Exception ex) { }
    }

    /**
     * Returns null for an unknown id or an unreadable record; a successful read increments the use
     * count in entry[4]. The record id minus one is what Dialogs.readRecord receives.
     */
    public final byte[] getBytes(int id, boolean isRgb)
    {
        byte byteData[] = null;
        Integer key = new Integer(id);
        if(entries.containsKey(key))
        {
            int entry[] = (int[])entries.get(key);
            byteData = Dialogs.readRecord(storeName, entry[1] - 1);
            if(byteData != null)
                entry[4]++;
        }
        return byteData;
    }

    /**
     * A null name returns null; otherwise the name's hashCode is looked up and the record is
     * decoded with Image.createImage.
     */
    public final Image loadImage(String sName)
    {
        if(sName != null)
        {
            int hash = sName.hashCode();
            Image image = null;
            Integer key = new Integer(hash);
            if(entries.containsKey(key))
            {
                int entry[] = (int[])entries.get(key);
                byte byteData[] = Dialogs.readRecord(storeName, entry[1] - 1);
                if(byteData != null)
                {
                    entry[4]++;
                    image = Image.createImage(byteData, 0, byteData.length);
                }
            }
            return image;
        } else
        {
            return null;
        }
    }

    /**
     * Creates the store if needed and, when it has no records, adds a zero-filled record of size
     * bytes as record 1 to hold the table.
     */
    public final void createStore(int size)
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            if(recordStore.getNumRecords() == 0)
            {
                byte data[] = new byte[size];
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception ex) { }
    }

    /**
     * A null data array is ignored. Errors are printed and leave the table unchanged.
     */
    public final void putEntry(int id, byte data[], long ttl, int weight, boolean flag)
    {
        if(data == null)
            return;
        int recid = 0;
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            Integer key = new Integer(id);
            if(entries.containsKey(key))
            {
                int entry[] = (int[])entries.get(key);
                recordStore.setRecord(entry[1], data, 0, data.length);
                recid = entry[1];
            } else
            {
                // Record 1 holds the table, so the search for a zero-size record to reuse starts
                // at 2.
                for(int gen = 2; gen < recordStore.getNumRecords(); gen++)
                    if(recordStore.getRecordSize(gen) == 0)
                    {
                        recordStore.setRecord(gen, data, 0, data.length);
                        recid = gen;
                        break;
                    }

            }
            if(recid == 0)
            {
                // An empty store first gets a blank record 1 so the data never lands in the
                // table's place.
                if(recordStore.getNumRecords() == 0)
                    recordStore.addRecord(new byte[0], 0, 0);
                recid = recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            long expiry;
            if(0L < 0L)
            {
                expiry = System.currentTimeMillis() + 86400000L;
                if(data.length < 8192)
                    expiry += 345600000L;
            } else
            {
                expiry = 0L;
            }
            // Use count and weight start at 1, and an existing entry for the same id is replaced.
            entries.put(new Integer(id), (new int[] {
                id, recid, (int)(expiry >> 32), (int)expiry, 1, 1
            }));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the store without creating it and wraps record 1; returns null when the store or
     * record is missing or record 1 is empty. The stream reads a byte array, so closing the store
     * afterwards does not affect it.
     */
    private static DataInputStream openStream(String sName, int recordId)
    {
        DataInputStream dataInputstream = null;
        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(sName, false);
            byte record[] = recordStore.getRecord(1);
            if(record.length != 0)
                dataInputstream = new DataInputStream(new ByteArrayInputStream(record));
        }
        catch(Exception ex) { }
        try
        {
            if(recordStore != null)
                recordStore.closeRecordStore();
        }
        catch(Exception ex) { }
        return dataInputstream;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * Writes each entry's six ints in Hashtable order, the same layout the constructor reads back.
     * Record 1 must already exist, as createStore or putEntry make it, or setRecord throws and the
     * error is ignored.
     */
    public final void saveTable()
    {
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
            Enumeration enumeration = entries.keys();
            while(enumeration.hasMoreElements())
            {
                Integer integer = (Integer)enumeration.nextElement();
                int entry[] = (int[])entries.get(integer);
                for(int j = 0; j < entry.length; j++)
                    dataOutputStream.writeInt(entry[j]);
            }
            dataOutputStream.flush();
            byteStream.flush();
            byte table[] = byteStream.toByteArray();
            state = savingState;
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.setRecord(1, table, 0, table.length);
            recordStore.closeRecordStore();
            state = 0;
        }
        catch(Exception ex) { }
    }

    public final boolean containsEntry(int id)
    {
        return entries.containsKey(new Integer(id));
    }

    /**
     * Only the stored records are deleted; the entries in memory remain, so containsEntry still
     * reports them.
     */
    public final void deleteStore()
    {
        try
        {
            RecordStore.deleteRecordStore(storeName);
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
    }
}
