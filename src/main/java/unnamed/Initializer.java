package unnamed;

public final class Initializer
{

    public Initializer()
    {
    }

    public static void refreshLocation()
    {
        updateLocation(System.currentTimeMillis());
    }

    public static void updateLocation(long l)
    {
        refreshCountdown -= l;
        try
        {
            if(refreshCountdown <= 0L)
            {
                refreshCountdown = 15000L;
                boolean flag = false;
                Object obj = null;
                if(cellIdKey != null)
                {
                    if((obj = System.getProperty(cellIdKey)) != null && !((String) (obj)).equals(cellId))
                    {
                        cellId = ((String) (obj));
                        flag = true;
                    }
                } else
                {
                    for(int i = 0; i < cellIdKeys.length; i++)
                        if((obj = System.getProperty(cellIdKeys[i])) != null && !((String) (obj)).equals(cellId))
                        {
                            cellId = ((String) (obj));
                            flag = true;
                            cellIdKey = cellIdKeys[i];
                        }

                }
                boolean flag1 = false;
                if(!flag)
                {
                    Object obj1 = null;
                    if(lacKey != null)
                    {
                        if((obj1 = System.getProperty(lacKey)) != null && !((String) (obj1)).equals(lac))
                        {
                            lac = ((String) (obj1));
                            flag1 = true;
                        }
                    } else
                    {
                        for(int j = 0; j < lacKeys.length; j++)
                            if((obj1 = System.getProperty(lacKeys[j])) != null && !((String) (obj1)).equals(lac))
                            {
                                lac = ((String) (obj1));
                                flag1 = true;
                                lacKey = lacKeys[j];
                            }

                    }
                }
                // Cell info is rebuilt when the cell or the area changed, or when a refresh was requested
                if(flag || flag1 || forceRefresh)
                {
                    int k = 0;
                    Object obj2 = null;
                    if(mccKey != null)
                    {
                        if((obj2 = System.getProperty(mccKey)) != null && !((String) (obj2)).equals(mcc))
                        {
                            mcc = ((String) (obj2));
                            k = 1;
                        }
                    } else
                    {
                        for(int l1 = 0; l1 < mccKeys.length; l1++)
                            if((obj2 = System.getProperty(mccKeys[l1])) != null && !((String) (obj2)).equals(mcc))
                            {
                                mcc = ((String) (obj2));
                                k = 1;
                                mccKey = mccKeys[l1];
                            }

                    }
                    int i1 = 0;
                    Object obj3 = null;
                    if(mncKey != null)
                    {
                        if((obj3 = System.getProperty(mncKey)) != null && !((String) (obj3)).equals(mnc))
                        {
                            mnc = ((String) (obj3));
                            i1 = 1;
                        }
                    } else
                    {
                        for(int j1 = 0; j1 < mncKeys.length; j1++)
                            if((obj3 = System.getProperty(mncKeys[j1])) != null && !((String) (obj3)).equals(mnc))
                            {
                                mnc = ((String) (obj3));
                                i1 = 1;
                                mncKey = mncKeys[j1];
                            }

                    }
                    if(imsi == null)
                        imsi = findProperty(imsiKeys);
                    // The IMSI begins with the 3-digit MCC followed by the MNC
                    if(imsi != null && (mcc == null || mnc == null))
                    {
                        mcc = imsi.substring(0, 3);
                        mnc = imsi.substring(3, 5);
                    }
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("cell=").append(cellId).append("\n");
                    stringbuffer.append("lac=").append(lac).append("");
                    stringbuffer.append(mcc).append("");
                    stringbuffer.append(mnc);
                    cellInfo = stringbuffer.toString();
                    parsedValues[0] = parseNumber(cellId);
                    parsedValues[1] = parseNumber(lac);
                    parsedValues[2] = parseNumber(mcc);
                    parsedValues[3] = parseNumber(mnc);
                }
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

    private static int parseNumber(String s)
    {
        int i = 0;
        try
        {
            i = Integer.parseInt(s);
        }
        catch(Exception exception)
        {
            Logger.log((new StringBuffer()).append("Location: ").append(exception.toString()).append(" Text: ").append(s).toString());
            try
            {
                i = (int)Long.parseLong(s, 16);
            }
            catch(Exception exception1)
            {
                Logger.log((new StringBuffer()).append("Location: ").append(exception.toString()).append(" 2").toString());
            }
        }
        return i;
    }

    private static String findProperty(String as[])
    {
        for(int i = 0; i < as.length; i++)
        {
            String s;
            if((s = System.getProperty(as[i])) != null)
                return s;
        }

        return null;
    }

    public static String getImei()
    {
        if(imei != null)
            return imei;
        else
            return "";
    }

    public static String getImsi()
    {
        if(imsi != null)
            return imsi;
        else
            return "";
    }

    public static int[] getParsedValues()
    {
        return parsedValues;
    }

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
    private static long refreshCountdown = 15000L;
    public static boolean forceRefresh = false;
    private static String cellInfo = null;
    private static String cellId = null;
    private static String imsi = null;
    private static String imei = null;
    private static String lac = null;
    private static String mcc = null;
    private static String mnc = null;
    private static String cellIdKey = null;
    private static String lacKey = null;
    private static String mccKey = null;
    private static String mncKey = null;
    private static final int parsedValues[] = {
        0, 0, 0, 0
    };

}
