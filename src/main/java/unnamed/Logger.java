package unnamed;

import javax.microedition.rms.RecordStore;

public final class Logger {
   private static RecordStore store;

   private Logger() {
   }

   /**
    * Opens the "BelrivexDebug" store on first use, creating it if needed, writable and open to any
    * suite. Null or empty messages are not recorded. Entries are time-stamped locally and also
    * sent when a connection is up and needs no reconnect.
    */
   public static void log(String message) {
      try {
         if(store == null) {
            store = RecordStore.openRecordStore("BelrivexDebug", true, RecordStore.AUTHMODE_ANY, true);
         }

         if(message != null && message.length() > 0) {
            byte[] bytes = (MobileUtils.formatDuration(System.currentTimeMillis()) + " " + message).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            if(PacketSender.connected && !PacketSender.needsReconnect) {
               PacketBuilder packet;
               (packet = new PacketBuilder((short)16201)).writeShort((short)2);
               packet.writeString(message);
               PacketSender.enqueue(packet);
            }
         }
      } catch (Exception e) {
         // logging failures are ignored
      }
   }

   public static void close() {
      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         // closing failures are ignored
      }
   }

   /**
    * Reads a big-endian int from the first four bytes of record 1. Returns -1 when the store is
    * missing or empty, and 1 when the record cannot be read.
    */
   public static int readDebugRecord() {
      int value = -1;

      try {
         RecordStore debugStore;
         if((debugStore = RecordStore.openRecordStore("debugLoad", false)).getNumRecords() > 0) {
            value = 1;
            byte[] record;
            value = (record = debugStore.getRecord(1))[0] << 24 | record[1] << 16 | record[2] << 8 | record[3];
         }

         debugStore.closeRecordStore();
      } catch (Exception e) {
         // a missing or unreadable record keeps the default value
      }

      return value;
   }
}
