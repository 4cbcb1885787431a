/*
 * Stores small typed values in MIDP record stores, one value per record, mapping the caller's
 * zero-based slot to record ID slot+1. Each writer encodes its value as bytes (little-endian for
 * numbers, one byte for booleans) and passes them to writeRecord. Each reader fetches bytes
 * through readRecord and decodes them. A reader returns -1, false or null when the record is
 * missing or has the wrong length. Errors are swallowed or only printed, so callers never receive
 * an exception.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Dialogs
{

    public Dialogs()
    {
    }

    /**
     * Returns true only when the store already exists and holds at least one record. Opening with
     * create=false throws for a missing store, and any exception leaves the result false.
     */
    public static boolean recordExists(String storeName)
    {
        boolean value = false;
        try
        {
            RecordStore store;
            if((store = RecordStore.openRecordStore(storeName, false)) != null && store.getNumRecords() > 0)
                value = true;
        }
        catch(Exception e) { }
        return value;
    }

    /**
     * setRecord overwrites an existing record; a missing ID raises InvalidRecordIDException and
     * the catch appends instead. Example: a store with 2 records and slot 4 fails on setRecord(5).
     * The loop then adds one-byte fillers as records 3 and 4, and the data becomes record 5,
     * because new record IDs are handed out in sequence.
     */
    public static void writeRecord(String storeName, int slot, byte data[])
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try
            {
                store.setRecord(slot + 1, data, 0, data.length);
            }
            catch(InvalidRecordIDException e)
            {
                // Pad with placeholder records until the requested slot exists
                for(; slot > store.getNumRecords(); store.addRecord(new byte[] {
        0
    }, 0, 1));
                store.addRecord(data, 0, data.length);
            }
            // RMS counts opens per store, so each successful open here is matched by one close.
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    public static void writeString(String storeName, int slot, String value)
    {
        writeRecord(storeName, slot, value.getBytes());
    }

    public static void writeInt(String storeName, int slot, int value)
    {
        // Little-endian order, lowest byte first: 0x01020304 is stored as 04 03 02 01.
        writeRecord(storeName, slot, new byte[] {
            (byte)value, (byte)(value >>> 8), (byte)(value >>> 16), (byte)(value >> 24)
        });
    }

    public static void writeShort(String storeName, int slot, short value)
    {
        writeRecord(storeName, slot, new byte[] {
            (byte)value, (byte)(value >> 8)
        });
    }

    public static void writeBoolean(String storeName, int slot, boolean value)
    {
        writeRecord(storeName, slot, new byte[] {
            (byte)(value ? 1 : 0)
        });
    }

    public static byte[] readRecord(String storeName, int slot)
    {
        RecordStore store = null;
        byte data[] = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, false);
            // Uses the same slot+1 mapping as writeRecord. If the store is missing, data stays
            // null and the close on a null store throws inside the finally, where it is ignored.
            data = store.getRecord(slot + 1);
        }
        catch(Exception e) { }
        finally
        {
            try
            {
                store.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return data;
    }

    public static String readString(String storeName, int slot)
    {
        String value = null;
        byte data[];
        // A record whose first byte is 0 reads as null, so a one-byte filler from writeRecord's
        // padding counts as absent. Bytes are converted with the platform default encoding, the
        // same one writeString uses.
        if((data = readRecord(storeName, slot)) != null && data.length > 0 && data[0] != 0)
            value = new String(data);
        return value;
    }

    public static int readInt(String storeName, int slot)
    {
        int value = -1;
        byte data[];
        // The length must be exactly 4, so a filler record also yields -1, the same value a stored
        // -1 gives. Masking each byte with 255 stops sign extension from spreading into the higher
        // bytes.
        if((data = readRecord(storeName, slot)) != null && data.length == 4)
            value = data[0] & 255 | (data[1] & 255) << 8 | (data[2] & 255) << 16 | (data[3] & 255) << 24;
        return value;
    }

    public static short readShort(String storeName, int slot)
    {
        short value = -1;
        byte data[];
        if((data = readRecord(storeName, slot)) != null && data.length == 2)
            value = (short)(unsignedByte(data[0]) | unsignedByte(data[1]) << 8);
        return value;
    }

    public static boolean readBoolean(String storeName, int slot)
    {
        boolean value = false;
        byte data[];
        // Any positive first byte reads as true; a zero filler reads as false.
        if((data = readRecord(storeName, slot)) != null && data.length > 0)
            value = data[0] > 0;
        return value;
    }

    /**
     * Maps a signed byte onto 0..255; for example -1 becomes 255.
     */
    private static short unsignedByte(byte b)
    {
        if(b >= 0)
            return (short)b;
        else
            return (short)(b + 256);
    }

    public static long readLong(String storeName, int slot)
    {
        long value = -1L;
        byte data[];
        // Each byte is widened to long before shifting, so the shifts of 32 and more act on 64
        // bits rather than wrapping as int shifts would.
        if((data = readRecord(storeName, slot)) != null && data.length == 8)
            value = (long)unsignedByte(data[0]) | (long)unsignedByte(data[1]) << 8 | (long)unsignedByte(data[2]) << 16 | (long)unsignedByte(data[3]) << 24 | (long)unsignedByte(data[4]) << 32 | (long)unsignedByte(data[5]) << 40 | (long)unsignedByte(data[6]) << 48 | (long)unsignedByte(data[7]) << 56;
        return value;
    }

    public static void writeLong(String storeName, int slot, long value)
    {
        writeRecord(storeName, slot, new byte[] {
            (byte)value, (byte)(value >>> 8), (byte)(value >>> 16), (byte)(value >>> 24), (byte)(value >>> 32), (byte)(value >>> 40), (byte)(value >>> 48), (byte)(value >>> 56)
        });
    }
}
