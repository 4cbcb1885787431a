package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class Dialogs
{

    public Dialogs()
    {
    }

    public static boolean recordExists(String s)
    {
        boolean flag = false;
        try
        {
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore(s, false)) != null && recordstore.getNumRecords() > 0)
                flag = true;
        }
        catch(Exception exception) { }
        return flag;
    }

    public static void writeRecord(String s, int i, byte abyte0[])
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(s, true);
            try
            {
                recordstore.setRecord(i + 1, abyte0, 0, abyte0.length);
            }
            catch(InvalidRecordIDException e)
            {
                // Pad with placeholder records until the requested slot exists
                for(; i > recordstore.getNumRecords(); recordstore.addRecord(new byte[] {
        0
    }, 0, 1));
                recordstore.addRecord(abyte0, 0, abyte0.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    public static void writeString(String s, int i, String s1)
    {
        writeRecord(s, i, s1.getBytes());
    }

    public static void writeInt(String s, int i, int j)
    {
        writeRecord(s, i, new byte[] {
            (byte)j, (byte)(j >>> 8), (byte)(j >>> 16), (byte)(j >> 24)
        });
    }

    public static void writeShort(String s, int i, short word0)
    {
        writeRecord(s, i, new byte[] {
            (byte)word0, (byte)(word0 >> 8)
        });
    }

    public static void writeBoolean(String s, int i, boolean flag)
    {
        writeRecord(s, i, new byte[] {
            (byte)(flag ? 1 : 0)
        });
    }

    public static byte[] readRecord(String s, int i)
    {
        RecordStore recordstore = null;
        byte abyte0[] = null;
        try
        {
            recordstore = RecordStore.openRecordStore(s, false);
            abyte0 = recordstore.getRecord(i + 1);
        }
        catch(Exception exception) { }
        finally
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
        return abyte0;
    }

    public static String readString(String s, int i)
    {
        String s1 = null;
        byte abyte0[];
        if((abyte0 = readRecord(s, i)) != null && abyte0.length > 0 && abyte0[0] != 0)
            s1 = new String(abyte0);
        return s1;
    }

    public static int readInt(String s, int i)
    {
        int j = -1;
        byte abyte0[];
        if((abyte0 = readRecord(s, i)) != null && abyte0.length == 4)
            j = abyte0[0] & 255 | (abyte0[1] & 255) << 8 | (abyte0[2] & 255) << 16 | (abyte0[3] & 255) << 24;
        return j;
    }

    public static short readShort(String s, int i)
    {
        short word0 = -1;
        byte abyte0[];
        if((abyte0 = readRecord(s, i)) != null && abyte0.length == 2)
            word0 = (short)(unsignedByte(abyte0[0]) | unsignedByte(abyte0[1]) << 8);
        return word0;
    }

    public static boolean readBoolean(String s, int i)
    {
        boolean flag = false;
        byte abyte0[];
        if((abyte0 = readRecord(s, i)) != null && abyte0.length > 0)
            flag = abyte0[0] > 0;
        return flag;
    }

    private static short unsignedByte(byte byte0)
    {
        if(byte0 >= 0)
            return (short)byte0;
        else
            return (short)(byte0 + 256);
    }

    public static long readLong(String s, int i)
    {
        long l = -1L;
        byte abyte0[];
        if((abyte0 = readRecord(s, i)) != null && abyte0.length == 8)
            l = (long)unsignedByte(abyte0[0]) | (long)unsignedByte(abyte0[1]) << 8 | (long)unsignedByte(abyte0[2]) << 16 | (long)unsignedByte(abyte0[3]) << 24 | (long)unsignedByte(abyte0[4]) << 32 | (long)unsignedByte(abyte0[5]) << 40 | (long)unsignedByte(abyte0[6]) << 48 | (long)unsignedByte(abyte0[7]) << 56;
        return l;
    }

    public static void writeLong(String s, int i, long l)
    {
        writeRecord(s, i, new byte[] {
            (byte)l, (byte)(l >>> 8), (byte)(l >>> 16), (byte)(l >>> 24), (byte)(l >>> 32), (byte)(l >>> 40), (byte)(l >>> 48), (byte)(l >>> 56)
        });
    }
}
