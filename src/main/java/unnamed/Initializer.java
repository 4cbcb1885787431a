/*
 * Polls platform system properties for the cell ID, location area code, country and network codes,
 * IMSI and IMEI. Polling is paced by a shared countdown of 15 seconds. Each poll first looks for a
 * new cell ID, and only when that is unchanged, for a new area code. On either change, or when
 * forceRefresh is set, it reads the codes and stores a text summary in cellInfo plus numeric
 * copies in parsedValues. Callers take the summary once through consumeCellInfo. Once a property
 * key yields a value, it is remembered, and later polls query only that key.
 */
package unnamed;

public final class Initializer
{

    public Initializer()
    {
    }

    public static void refreshLocation()
    {
        // Passes the current epoch time as the elapsed amount, which drives the countdown below
        // zero, so a poll runs on this call.
        updateLocation(System.currentTimeMillis());
    }

    /**
     * elapsed is in milliseconds. The countdown resets to 15000 only when a poll runs, so any
     * overshoot is dropped: a countdown of 2000 with elapsed 5000 reaches -3000, a poll runs, and
     * the countdown becomes 15000.
     */
    public static void updateLocation(long elapsed)
    {
        refreshCountdown -= elapsed;
        try
        {
            if(refreshCountdown <= 0L)
            {
                refreshCountdown = 15000L;
                boolean cellChanged = false;
                String cellValue = null;
                if(cellIdKey != null)
                {
                    if((cellValue = System.getProperty(cellIdKey)) != null && !cellValue.equals(cellId))
                    {
                        cellId = cellValue;
                        cellChanged = true;
                    }
                } else
                {
                    // Until some key has given a value, every candidate is tried. The last key in
                    // the array whose value differs from the stored cell ID wins and is kept in
                    // cellIdKey.
                    for(int i = 0; i < cellIdKeys.length; i++)
                        if((cellValue = System.getProperty(cellIdKeys[i])) != null && !cellValue.equals(cellId))
                        {
                            cellId = cellValue;
                            cellChanged = true;
                            cellIdKey = cellIdKeys[i];
                        }

                }
                boolean areaChanged = false;
                // The area code is read only when the cell ID did not change, so after a cell
                // change lac may still hold the earlier value.
                if(!cellChanged)
                {
                    String lacValue = null;
                    if(lacKey != null)
                    {
                        if((lacValue = System.getProperty(lacKey)) != null && !lacValue.equals(lac))
                        {
                            lac = lacValue;
                            areaChanged = true;
                        }
                    } else
                    {
                        for(int j = 0; j < lacKeys.length; j++)
                            if((lacValue = System.getProperty(lacKeys[j])) != null && !lacValue.equals(lac))
                            {
                                lac = lacValue;
                                areaChanged = true;
                                lacKey = lacKeys[j];
                            }

                    }
                }
                // Cell info is rebuilt when the cell or the area changed, or when a refresh was requested
                if(cellChanged || areaChanged || forceRefresh)
                {
                    int mccChanged = 0;
                    String mccValue = null;
                    if(mccKey != null)
                    {
                        if((mccValue = System.getProperty(mccKey)) != null && !mccValue.equals(mcc))
                        {
                            mcc = mccValue;
                            mccChanged = 1;
                        }
                    } else
                    {
                        for(int index = 0; index < mccKeys.length; index++)
                            if((mccValue = System.getProperty(mccKeys[index])) != null && !mccValue.equals(mcc))
                            {
                                mcc = mccValue;
                                mccChanged = 1;
                                mccKey = mccKeys[index];
                            }

                    }
                    int mncChanged = 0;
                    String mncValue = null;
                    if(mncKey != null)
                    {
                        if((mncValue = System.getProperty(mncKey)) != null && !mncValue.equals(mnc))
                        {
                            mnc = mncValue;
                            mncChanged = 1;
                        }
                    } else
                    {
                        for(int index = 0; index < mncKeys.length; index++)
                            if((mncValue = System.getProperty(mncKeys[index])) != null && !mncValue.equals(mnc))
                            {
                                mnc = mncValue;
                                mncChanged = 1;
                                mncKey = mncKeys[index];
                            }

                    }
                    // The IMSI is looked up only until it is found, then cached for all later
                    // polls.
                    if(imsi == null)
                        imsi = findProperty(imsiKeys);
                    // The IMSI begins with the 3-digit MCC followed by the MNC
                    if(imsi != null && (mcc == null || mnc == null))
                    {
                        // Runs only when either code is still missing, and then overwrites both.
                        // For example, an IMSI starting "25001" gives mcc "250" and mnc "01".
                        mcc = imsi.substring(0, 3);
                        mnc = imsi.substring(3, 5);
                    }
                    // mcc and mnc are appended with no separator, and null fields print as "null".
                    // cell 1234, lac 56, mcc 250 and mnc 01 give "cell=1234\nlac=5625001".
                    StringBuffer info = new StringBuffer();
                    info.append("cell=").append(cellId).append("\n");
                    info.append("lac=").append(lac).append("");
                    info.append(mcc).append("");
                    info.append(mnc);
                    cellInfo = info.toString();
                    // The order is cell ID, area code, country code, network code; each unreadable
                    // value becomes 0.
                    parsedValues[0] = parseNumber(cellId);
                    parsedValues[1] = parseNumber(lac);
                    parsedValues[2] = parseNumber(mcc);
                    parsedValues[3] = parseNumber(mnc);
                }
                // Once the fallback "NO IMEI" is set, the field is no longer null, so later polls
                // stop looking for a real IMEI.
                if(imei == null)
                    imei = findProperty(imeiKeys);
                if(imei == null)
                    imei = "NO IMEI";
            }
        }
        catch(Exception exception)
        {
            Logger.log((new StringBuffer()).append("Location: ").append(exception.toString()).toString());
            exception.printStackTrace();
        }
    }

    /**
     * Tries decimal first, then hexadecimal, and returns 0 when both fail, including for null.
     * Example: "1A2B" fails as decimal and gives 6699 as hex. The cast to int keeps only the low
     * 32 bits of larger hex values.
     */
    private static int parseNumber(String text)
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(text);
        }
        catch(Exception exception)
        {
            Logger.log((new StringBuffer()).append("Location: ").append(exception.toString()).append(" Text: ").append(text).toString());
            try
            {
                value = (int)Long.parseLong(text, 16);
            }
            catch(Exception exception1)
            {
                Logger.log((new StringBuffer()).append("Location: ").append(exception.toString()).append(" 2").toString());
            }
        }
        return value;
    }

    /**
     * Returns the first non-null property in array order, or null when no key has a value.
     */
    private static String findProperty(String keys[])
    {
        for(int i = 0; i < keys.length; i++)
        {
            String value;
            if((value = System.getProperty(keys[i])) != null)
                return value;
        }

        return null;
    }

    /**
     * Returns an empty string rather than null before any IMEI has been stored.
     */
    public static String getImei()
    {
        if(imei != null)
            return imei;
        else
            return "";
    }

    /**
     * Returns an empty string until an IMSI has been found.
     */
    public static String getImsi()
    {
        if(imsi != null)
            return imsi;
        else
            return "";
    }

    /**
     * Returns the shared array itself, so callers see later updates, and any change they make
     * affects every other reader.
     */
    public static int[] getParsedValues()
    {
        return parsedValues;
    }

    /**
     * A one-shot read: returns null when nothing was rebuilt since the last call. It also clears
     * forceRefresh so a forced rebuild happens only once.
     */
    public static String consumeCellInfo()
    {
        String s = cellInfo;
        cellInfo = null;
        forceRefresh = false;
        return s;
    }

    private static final String cellIdKeys[] = {
        "CellId", "phone.cid", "Cell-ID", "com.samsung.cellid", "com.siemens.cellid", "com.nokia.mid.cellid", "CELLID", "Cell ID", "", "Cellid", 
        "CellID", "com.sonyericsson.net.cellid"
    };
    private static final String imsiKeys[] = {
        "IMSI", "imsi", "phone.imsi", "com.nokia.mid.mobinfo.IMSI", "com.nokia.mid.imsi", "com.sonyericsson.imsi", "com.nokia.mid.imsi"
    };
    private static final String imeiKeys[] = {
        "IMEI", "imei", "phone.imei", "com.nokia.IMEI", "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei", "com.siemens.imei"
    };
    private static final String lacKeys[] = {
        "LocAreaCode", "", "", "com.sonyericsson.net.lac", "phone.lac"
    };
    private static final String mccKeys[] = {
        "", "", "", ""
    };
    private static final String mncKeys[] = {
        "", "", "", ""
    };
    /**
     * Milliseconds left until the next poll, reduced by updateLocation.
     */
    private static long refreshCountdown = 15000L;
    /**
     * When true, the next poll rebuilds cell info even if no cell or area change is seen;
     * consumeCellInfo clears it.
     */
    public static boolean forceRefresh = false;
    private static String cellInfo = null;
    private static String cellId = null;
    private static String imsi = null;
    private static String imei = null;
    private static String lac = null;
    private static String mcc = null;
    private static String mnc = null;
    /**
     * Property keys that have yielded a value; null means all candidates are still searched.
     */
    private static String cellIdKey = null;
    private static String lacKey = null;
    private static String mccKey = null;
    private static String mncKey = null;
    private static final int parsedValues[] = {
        0, 0, 0, 0
    };

}
