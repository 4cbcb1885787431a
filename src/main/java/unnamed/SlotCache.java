package unnamed;

/**
    * Кэш слотов фиксированного размера, хранящийся в массиве байт.
    * Каждый слот занимает 28 байт: идентификатор (int), значение (int),
    * дополнительное значение (int) и время последнего обращения (long);
    * остальные байты слота не используются.
 */
public final class SlotCache {
    /* Количество слотов и размер одного слота в байтах. */
    private final static int NUM_SLOTS = 16;
    /**
     * 28 bytes per slot: id at 0, value at 4, extra at 8, last-access time at 12; the final 8
     * bytes are not used.
     */
    private final static int SLOT_SIZE = 0x1c;

    private byte[] data;
    private int usedCount = 0;
    private int freeCount = 0;

    /**
     * Создаёт кэш поверх существующих данных и подсчитывает слоты.
     * Слоты, к которым не обращались более трёх суток, освобождаются.
     */
    public SlotCache(byte[] source) {
        this.data = source;
        this.usedCount = 0;
        long currentTime = System.currentTimeMillis();

        // The source length is expected to be a multiple of SLOT_SIZE; a shorter tail would read
        // past the array.
        for (int i = 0; i < data.length; i += SLOT_SIZE) {
            int slotId = readInt(data, i);
            long timeStamp = readLong(data, i + 0xc);

            /* Слот считается свободным, если у него нет
             * идентификатора или он устарел. */
            if (slotId == 0 || (timeStamp + (259200 * 1000)) < currentTime) {
                if (slotId != 0) {
                    // A stale slot loses its id but keeps its value, so store can reuse it for the
                    // same value.
                    writeInt(data, i, 0);
                }

                // Only slots without an id are counted: those still holding a value are used, the
                // rest are free.
                if (readInt(data, i + 0x4) > 0) {
                    usedCount++;
                } else {
                    freeCount++;
                }
            }
        }
    }

    /**
         * Создаёт пустой кэш.
         *
         * @param numSlots - не используется.
     */
    public SlotCache(int numSlots) {
        // The argument is ignored; the cache always has NUM_SLOTS slots.
        data = new byte[NUM_SLOTS * SLOT_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        freeCount = NUM_SLOTS;
    }

    /**
     * Возвращает количество освобождённых слотов,
     * у которых сохранено значение.
     */
    public final int getUsedCount() {
        return usedCount;
    }

    /**
     * Возвращает количество пустых слотов.
     */
    public final int getFreeCount() {
        return freeCount;
    }

    /**
         * Возвращает значение слота с данным идентификатором
         * и обновляет время обращения к нему; 0, если слот не найден.
     */
    public final int lookup(int slotId) {
        int idx = 0;
        int tmpId;

        // The first slot with a matching id wins; looking up id 0 matches a free slot and returns
        // its value.
        for (int i = 0; i < data.length; i += SLOT_SIZE) {
            tmpId = readInt(data, i);

            if (tmpId != slotId) {
                continue;
            }

            idx = readInt(data, i + 4);
            writeLong(data, i + 0xc, System.currentTimeMillis());
            break;
        }

        return idx;
    }

    /**
         * Записывает идентификатор в первый слот без идентификатора.
         *
         * @return messageIndex, если повторно занят слот с этим значением,
         *         иначе номер выбранного слота
     */
    public final int store(int slotId, int messageIndex, int contentLength) {
        int slotIndex = 0;
        int tmpId;
        long now = System.currentTimeMillis();

        for (int i = 0; i < data.length; i += SLOT_SIZE) {
            /* Пропускаем слоты, у которых есть идентификатор. */
            tmpId = readInt(data, i);

            // This skips every slot with an id; the usedCount part does not change the outcome.
            if ((usedCount > 0 && tmpId != 0) || tmpId != 0) {
                continue;
            }

            /* Слот уже хранит нужное значение: занимаем его повторно. */
            if (messageIndex > 0 && readInt(data, i + 4) == messageIndex) {
                writeInt(data, i, slotId);
                writeInt(data, i + 0x8, contentLength);
                writeLong(data, i + 0xc, now);
                usedCount--;
                slotIndex = messageIndex;
                break;
            }

                /* Пустой слот заполняется целиком. */
            else {
                // A freed slot that holds a different value is not overwritten, but its index is
                // still returned.
                if (readInt(data, i + 4) == 0) {
                    writeInt(data, i, slotId);
                    writeInt(data, i + 4, messageIndex);
                    writeInt(data, i + 8, contentLength);
                    writeLong(data, i + 0xc, now);
                    freeCount--;
                }

                // Returns the slot number, so 0 is returned both for slot 0 and when no slot
                // without an id exists.
                slotIndex = i / SLOT_SIZE;
                break;
            }
        }

        return slotIndex;
    }

    /**
         * Возвращает значение первого освобождённого слота
         * с положительным значением, либо 0.
     */
    public final int getNewest() {
        int slotIndex = 0;

        for (int i = 0; i < data.length; i += SLOT_SIZE) {
            // Only slots without an id but with a positive stored value qualify.
            if (readInt(data, i) != 0 || readInt(data, i + 0x4) <= 0) {
                continue;
            }

            slotIndex = readInt(data, i + 4);
            break;
        }

        return slotIndex;
    }

    /**
         * Читает int из 4 байт в порядке big-endian.
     */
    private static int readInt(byte[] r, int offset) {
        return ((r[offset] & 0xff) << 0x18) | ((r[offset + 1] & 0xff) << 0x10) | ((r[offset + 2] & 0xff) << 0x8) | (r[offset + 3] & 0xff);
    }

    /**
         * Записывает int в 4 байта в порядке big-endian.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 0x18);
        buffer[offset + 1] = (byte) (value >> 0x10);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    private static long readLong(byte[] r, int offset) {
        // The low half is masked so its sign bit does not spread into the high half.
        return ((long) readInt(r, offset) << 32) | (readInt(r, offset + 4) & 0xffffffffL);
    }

    private static void writeLong(byte[] buffer, int offset, long value) {
        int msb = (int) (value >> 32);
        int lsb = (int) value;
        writeInt(buffer, offset, msb);
        writeInt(buffer, offset + 4, lsb);
    }

    /**
     * Возвращает базовый массив байт.
     */
    public final byte[] getData() {
        return data;
    }
}
