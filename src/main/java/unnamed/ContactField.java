package unnamed;

import java.util.Vector;

/**
 * One contact value, serialized as "kind;slot;value" by toString and parsed back by the string
 * constructor.
 */
public final class ContactField
{
    public int slot;
    public int intValue;
    public int kind;
    public int extra;
    public long longValue;
    public boolean boolValue;
    public String stringValue;
    public String[] stringArray;
    
    public ContactField(int slot, int extra, int kind, String value) 
    {
        super();
        this.slot = slot;
        this.extra = extra;
        this.kind = kind;
        // Null is stored as "" so toString never writes "null".
        this.stringValue = (value != null ? value : "");
    }
    
    public ContactField(int slot, int unusedExtra, int kind, String[] values) 
    {
        super();
        this.slot = slot;
        // These constructors ignore the extra argument, so toString writes no extra field for
        // them.
        this.extra = 0;
        this.kind = kind;
        this.stringArray = values;
    }
    
    public ContactField(int slot, int unusedExtra, int kind, long value) 
    {
        super();
        this.slot = slot;
        this.extra = 0;
        this.kind = kind;
        this.longValue = value;
    }
    
    public ContactField(int slot, int unusedExtra, int kind, boolean value) 
    {
        super();
        this.slot = slot;
        this.extra = 0;
        this.kind = kind;
        this.boolValue = value;
    }
    
    public ContactField(int slot, int unusedExtra, int kind, int value) 
    {
        super();
        this.slot = slot;
        this.extra = 0;
        this.kind = kind;
        this.intValue = value;
    }
    
    public ContactField(String serialized) 
    {
        super();
        String[] parts = ContactField.split(serialized, ";");
        // With fewer than two parts every field keeps its default.
        if (parts.length >= 2) 
        {
            this.kind = Integer.parseInt(parts[0]);
            this.slot = Integer.parseInt(parts[1]);
            if (this.kind == 1) 
            {
                this.boolValue = (Integer.parseInt(parts[2]) == 1);
            }
            else if (this.kind == 3) 
            {
                this.intValue = Integer.parseInt(parts[2]);
            }
            else if (this.kind == 2) 
            {
                // An empty long value reads as 0.
                this.longValue = parts[2].equals("") ? 0 : Long.parseLong(parts[2]);
            }
            else if (this.kind == 4) 
            {
                // Kind 4 carries an optional extra, "4;2;7;abc" versus "4;2;abc".
                if (parts.length > 3) 
                {
                    this.extra = Integer.parseInt(parts[2]);
                    this.stringValue = parts[3];
                }
                else 
                {
                    this.stringValue = parts[2];
                }
            }
            else if (this.kind == 5) 
            {
                this.stringArray = MobileUtils.split(parts[2], "\t");
            }
        }
    }
    
    public final String toString() 
    {
        switch (this.kind) 
        {
            case 5: 
            {
                return "" + this.kind + ";" + this.slot + ";" + MobileUtils.joinTabbed(this.stringArray);
            }
            case 2: 
            {
                return "" + this.kind + ";" + this.slot + ";" + this.longValue;
            }
            case 3: 
            {
                return "" + this.kind + ";" + this.slot + ";" + this.intValue;
            }
            case 1: 
            {
                return "" + this.kind + ";" + this.slot + ";" + (this.boolValue ? "1" : "0");
            }
            case -1: 
            {
                return "" + this.kind + ";" + this.slot + ";" + (this.stringValue != null ? this.stringValue : "");
            }
            case 4: 
            {
                if (this.extra > 0) 
                {
                    return "" + this.kind + ";" + this.slot + ";" + this.extra + ";" + (this.stringValue != null ? this.stringValue : "");
                }
                return "" + this.kind + ";" + this.slot + ";" + (this.stringValue != null ? this.stringValue : "");
            }
        }
        // Unhandled kinds serialize as "-1;0".
        return "-1;0";
    }
    
    /**
     * Empty pieces are kept, "a;;b" gives a, "", b; returns null unless the separator occurs in
     * the text.
     */
    private static String[] split(String text, String separator) 
    {
        if (text != null && separator != null && separator.length() <= text.length() && text.indexOf(separator) >= 0) 
        {
            Vector pieces = new Vector();
            int index = text.indexOf(separator);
            while (index >= 0) 
            {
                pieces.addElement(text.substring(0, index));
                text = text.substring(index + separator.length());
                index = text.indexOf(separator);
            }
            pieces.addElement(text);
            String[] result = new String[pieces.size()];
            int i = 0;
            while (i < pieces.size()) 
            {
                result[i] = ((String)pieces.elementAt(i));
                ++i;
            }
            pieces.setSize(0);
            return result;
        }
        return null;
    }
}
