/*
 * Serves images by url, looking first in an in-memory Hashtable, then in jar resources, then in a
 * record store named "Cache"; if all three miss, it queues a server request and returns null, and
 * the listener is told later. Record 1 of the store holds the block count in its first byte, and
 * records 2 onward hold the SlotCache index blocks that map key hashes to image records. A
 * background thread loads the index and then loops until shutdown or stop. On each pass it sends
 * the queued requests as one packet when requestFlush was called, writes the bytes given to
 * queueWrite into records, and saves the changed index blocks. onImageLoaded hands arriving image
 * data to the waiting listeners and to the heap cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.belrivex.mobile.MainCanvas;

public final class ImageCache implements Runnable {
    private static ImageCache instance;

    private static RecordStore recordStore;
    /**
     * Index blocks in record order, where block i is saved to record i + 2; null until the thread
     * loads or creates them.
     */
    private static SlotCache[] blocks;
    /**
     * Decoded images, keyed by the Integer hashCode of the request key.
     */
    private static Hashtable heapCache;
    /**
     * Image bytes waiting to be stored, keyed by hash; a later queueWrite for the same hash
     * replaces the earlier bytes.
     */
    private static Hashtable pendingWrites;
    // entries come in pairs: url, then {width, height}
    private static Vector pendingRequests;
    /**
     * Listeners waiting for a server image; each one is removed after the first delivery it
     * accepts.
     */
    private static Vector listeners;
    /**
     * Indexes of the blocks changed since the last save.
     */
    private static Vector dirtyBlocks;
    private boolean running = true;
    private boolean flushRequested;
    private boolean storeOpened;

    /**
     * Lazy singleton; the first call opens the store and starts the thread.
     */
    public static ImageCache getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return instance = new ImageCache();
        }
    }

    private ImageCache() {
        this.flushRequested = false;
        this.storeOpened = false;
        try {
            heapCache = new Hashtable();
            pendingWrites = new Hashtable();
            pendingRequests = new Vector();
            listeners = new Vector();
            dirtyBlocks = new Vector();
            // If opening the store fails, the catch skips the thread start and storeOpened stays
            // false, so no index is loaded and lookups find only images in the heap or the jar.
            recordStore = RecordStore.openRecordStore("Cache", true);
            storeOpened = true;
            new Thread(this).start();
            MobileUtils.sleepQuietly(10L);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops pending writes and dirty marks, then recreates the store with an empty index of 16
     * blocks; without an open store it only deletes the store. Errors are ignored, and images
     * already in heapCache are kept.
     */
    public static void reset() {
        try {
            if (recordStore != null) {
                dirtyBlocks.removeAllElements();
                pendingWrites.clear();
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore("Cache");
                recordStore = RecordStore.openRecordStore("Cache", true);
                initStore();
            } else {
                RecordStore.deleteRecordStore("Cache");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Writes a fresh layout into an empty store: the header as record 1 and 16 new SlotCache(16)
     * blocks as records 2 to 17, which relies on a new store numbering its records from 1.
     */
    private static void initStore() {
        try {
            blocks = new SlotCache[16];
            // header record: number of index blocks
            recordStore.addRecord(new byte[]{16, 0, 0, 0, 0}, 0, 5);

            for(int i = 0; i < 16; ++i) {
                blocks[i] = new SlotCache(16);
                byte[] data = blocks[i].getData();
                recordStore.addRecord(data, 0, data.length);
            }

            recordStore.closeRecordStore();
            recordStore = RecordStore.openRecordStore("Cache", true);
        } catch (Exception e) {
        }

    }

    /**
     * Scans the blocks in order and stops at the first positive record id, so if a hash is listed
     * in several blocks the earlier block wins. Returns null when no block has it, no index is
     * loaded or the read fails.
     */
    private static byte[] readRecord(int hash) {
        int blockId = 0;
        byte[] data = null;

        for(int i = 0; blocks != null && i < blocks.length && (blockId = blocks[i].lookup(hash)) <= 0; ++i) {
        }

        if (blockId > 0) {
            try {
                data = recordStore.getRecord(blockId);
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Overwrites record recordId when it is positive, otherwise adds a new record and returns its
     * id; on failure it returns the id it was given, which is 0 for a failed add.
     */
    private static int writeRecord(int recordId, byte[] data) {
        try {
            if (recordId > 0) {
                recordStore.setRecord(recordId, data, 0, data.length);
                return recordId;
            } else {
                recordId = recordStore.addRecord(data, 0, data.length);
                return recordId;
            }
        } catch (Exception e) {
            return recordId;
        }
    }

    public final Image loadImage(String url, ImageListener listener) {
        return this.loadImage(url, listener, 0, 0);
    }

    /**
     * Returns the image at once when it is in memory, in the jar or in the record store. Otherwise
     * it returns null, queues the url for the server and registers listener for the later
     * onImageLoaded call. A null or blank url gives null.
     */
    public final Image loadImage(String url, ImageListener listener, int width, int height) {
        if (url != null && !url.trim().equals("")) {
            Image result = null;
            // A size becomes part of the key, so "a.png" with width 32 and height 0 becomes
            // "a.png?32x0", and each size is cached separately.
            String key = width > 0 || height > 0 ? url + "?" + width + "x" + height : url;
            Integer hashKey = new Integer(key.hashCode());
            if (heapCache.containsKey(hashKey)) {
                result = (Image)heapCache.get(hashKey);
            } else {
                int h;
                if (url.startsWith("jar://")) {
                    try {
                        result = Image.createImage(url.substring(6));
                        heapCache.put(hashKey, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    byte[] cached;
                    if ((cached = readRecord(key.hashCode())) != null) {
                        result = Image.createImage(cached, 0, cached.length);
                        heapCache.put(hashKey, result);
                    } else {
                        h = height;
                        int w = width;
                        ImageListener l2 = listener;
                        // An unsized url that is already waiting is not queued again, but sized
                        // requests always are; each request adds two entries, the url and then its
                        // size.
                        if (!pendingRequests.contains(url) || w > 0 || h > 0) {
                            pendingRequests.addElement(url);
                            pendingRequests.addElement(new int[]{w, h});
                        }

                        // The listener is added even when the request was not queued again, so the
                        // reply to the earlier request can serve it.
                        listeners.addElement(l2);
                    }
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Only sets the flag; the thread sends the queued requests on its next pass.
     */
    public final void requestFlush() {
        this.flushRequested = true;
    }

    public final void run() {
        byte[] header;
        if (this.storeOpened) {
            try {
                if (recordStore.getNumRecords() > 0) {
                    // header[0] is the block count written by initStore, and the blocks are read
                    // from records 2 onward.
                    if ((header = recordStore.getRecord(1)) != null && header.length > 0) {
                        blocks = new SlotCache[header[0]];

                        for(int i = 0; i < blocks.length; ++i) {
                            blocks[i] = new SlotCache(recordStore.getRecord(i + 2));
                        }
                    } else {
                        initStore();
                    }
                } else {
                    initStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        while(!MainCanvas.shutdownRequested && this.running) {
            // Requests are sent only after requestFlush, as one packet with id 400. It holds the
            // pair count and, for each pair, the url followed by flag byte 0, or flag byte 1 with
            // width and height. For example, [a.png, {0,0}, b.png, {32,32}] gives 2, "a.png", 0,
            // "b.png", 1, 32, 32.
            synchronized(pendingRequests) {
                if (this.flushRequested && pendingRequests.size() > 0) {
                    PacketBuilder packet = new PacketBuilder((short)400);
                    packet.writeShort((short)(pendingRequests.size() >> 1));

                    for(int i = 0; i < pendingRequests.size(); ++i) {
                        int[] size;
                        Object obj;
                        if ((obj = pendingRequests.elementAt(i)) instanceof String) {
                            packet.writeString((String)obj);
                        } else if ((size = (int[])obj)[0] > 0 || size[1] > 0) {
                            packet.writeByte((byte)1);
                            packet.writeInt(size[0]);
                            packet.writeInt(size[1]);
                        } else {
                            packet.writeByte((byte)0);
                        }
                    }

                    PacketSender.enqueue(packet);
                    pendingRequests.removeAllElements();
                    this.flushRequested = false;
                } else if (this.flushRequested) {
                    this.flushRequested = false;
                }
            }

            Enumeration hashes;
            synchronized(pendingWrites) {
                if (!pendingWrites.isEmpty()) {
                    hashes = pendingWrites.keys();

                    outer:
                    while(hashes.hasMoreElements()) {
                        Integer hashObj = (Integer)hashes.nextElement();
                        byte[] data = (byte[])pendingWrites.get(hashObj);
                        int hash = hashObj.intValue();
                        int i;
                        int recId;
                        // When any block already has entries, the data overwrites the getNewest
                        // record of the first such block and the hash is stored against that
                        // record. The loop below, which adds a new record in the first block with
                        // free space, runs only when every block has no entries.
                        for(i = 0; i < blocks.length; ++i) {
                            if (blocks[i].getUsedCount() > 0) {
                                writeRecord(recId = blocks[i].getNewest(), data);
                                blocks[i].store(hash, recId, data.length);
                                dirtyBlocks.addElement(new Integer(i));
                                continue outer;
                            }
                        }

                        for(i = 0; i < blocks.length; ++i) {
                            if (blocks[i].getFreeCount() > 0) {
                                recId = writeRecord(0, data);
                                blocks[i].store(hash, recId, data.length);
                                dirtyBlocks.addElement(new Integer(i));
                                break;
                            }
                        }
                    }

                    // Every queued write is removed here, including any that no block had room
                    // for.
                    pendingWrites.clear();
                }
            }

            MobileUtils.sleepQuietly(10L);
            synchronized(dirtyBlocks) {
                int prev = -1;

                for(int i = 0; i < dirtyBlocks.size(); ++i) {
                    int bid;
                    // Only consecutive repeats are skipped, so [0, 0, 1, 0] saves block 0, then
                    // block 1, then block 0 again.
                    if ((bid = ((Integer)dirtyBlocks.elementAt(i)).intValue()) != prev) {
                        byte[] blockData = blocks[bid].getData();

                        try {
                            // Block bid lives in record bid + 2 because record 1 is the header.
                            recordStore.setRecord(bid + 2, blockData, 0, blockData.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        prev = bid;
                    }
                }

                dirtyBlocks.removeAllElements();
                MobileUtils.sleepQuietly(10L);
            }

            MobileUtils.sleepQuietly(500L);
        }

        // The store is closed once the loop ends, whether by shutdown or by stop.
        try {
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        }

    }

    /**
     * Ends the loop at its next check and closes the store straight away; the thread closes it
     * again when it exits.
     */
    public final void stop() {
        this.running = false;

        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Decodes the arriving bytes and gives them to each waiting listener that accepts the hash,
     * removing each one it serves. A decode failure still notifies them, with a null image and the
     * raw bytes, and null data does nothing. The bytes are not stored here; queueWrite does that.
     */
    public static void onImageLoaded(int hash, byte[] data) {
        if (data == null) {
            return;
        }
        Image img = null;

        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            Logger.log("Error creating image: " + hash);
        }

        for(int i = 0; i < listeners.size(); ++i) {
            ImageListener l;
            if ((l = (ImageListener)listeners.elementAt(i)).accepts(hash)) {
                l.setImage(hash, img, data);
                if (img != null) {
                    // Only a decoded image is cached in memory.
                    heapCache.put(new Integer(hash), img);
                }

                listeners.removeElementAt(i);
                // Stepping i back keeps the element that moved into slot i from being skipped.
                --i;
            }
        }

    }

    /**
     * Queues the bytes for the thread, which writes them into the store on its next pass.
     */
    public static void queueWrite(int hash, byte[] data) {
        synchronized(pendingWrites) {
            pendingWrites.put(new Integer(hash), data);
        }

    }
}
