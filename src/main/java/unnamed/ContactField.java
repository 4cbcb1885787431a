/*
 * Holds one typed contact value and converts it to and from a semicolon-separated text record.
 * Each typed constructor fills only the field that matches its value kind. The string constructor
 * cuts the record with the private split method and parses the third piece according to dataType.
 * toString chooses its output by dataType, so that text can be read back by the string
 * constructor. String arrays travel as one tab-separated piece through MobileUtils.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.pim.PIMItem;

/**
 * One contact value, serialized as "dataType;fieldId;value" by toString and parsed back by the string
 * constructor.
 */
public final class ContactField
{
    /**
     * The PIM field constant, written second in every serialized form.
     */
    public int fieldId;
    public int intValue;
    public int dataType;
    /**
     * Only STRING values write this, and only when it is greater than zero.
     */
    public int attributes;
    public long longValue;
    public boolean boolValue;
    public String stringValue;
    public String[] stringArray;
    
    public ContactField(int fieldId, int attributes, int dataType, String value) 
    {
        super();
        this.fieldId = fieldId;
        this.attributes = attributes;
        this.dataType = dataType;
        // Null is stored as an empty string.
        this.stringValue = (value != null ? value : "");
    }
    
    public ContactField(int fieldId, int unusedAttributes, int dataType, String[] values) 
    {
        super();
        this.fieldId = fieldId;
        // These constructors ignore the attributes argument, so toString writes no attributes for
        // them.
        this.attributes = 0;
        this.dataType = dataType;
        this.stringArray = values;
    }
    
    public ContactField(int fieldId, int unusedAttributes, int dataType, long value) 
    {
        super();
        this.fieldId = fieldId;
        this.attributes = 0;
        this.dataType = dataType;
        this.longValue = value;
    }
    
    public ContactField(int fieldId, int unusedAttributes, int dataType, boolean value) 
    {
        super();
        this.fieldId = fieldId;
        this.attributes = 0;
        this.dataType = dataType;
        this.boolValue = value;
    }
    
    public ContactField(int fieldId, int unusedAttributes, int dataType, int value) 
    {
        super();
        this.fieldId = fieldId;
        this.attributes = 0;
        this.dataType = dataType;
        this.intValue = value;
    }
    
    /**
     * Pieces are read by position: piece 0 is the data type, piece 1 the field id, and piece 2
     * onward the value. An unlisted data type keeps only its type and id. For example, "3;100;42"
     * gives intValue 42.
     */
    public ContactField(String serialized) 
    {
        super();
        String[] parts = ContactField.split(serialized, ";");
        if (parts.length >= 2) 
        {
            this.dataType = Integer.parseInt(parts[0]);
            this.fieldId = Integer.parseInt(parts[1]);
            if (this.dataType == PIMItem.BOOLEAN) 
            {
                // Only a piece equal to 1 gives true; any other integer gives false.
                this.boolValue = (Integer.parseInt(parts[2]) == 1);
            }
            else if (this.dataType == PIMItem.INT) 
            {
                this.intValue = Integer.parseInt(parts[2]);
            }
            else if (this.dataType == PIMItem.DATE) 
            {
                // An empty third piece, as in "2;100;", leaves the date at 0.
                this.longValue = parts[2].equals("") ? 0 : Long.parseLong(parts[2]);
            }
            else if (this.dataType == PIMItem.STRING) 
            {
                // A string carries optional attributes, "4;2;7;abc" versus "4;2;abc".
                if (parts.length > 3) 
                {
                    this.attributes = Integer.parseInt(parts[2]);
                    this.stringValue = parts[3];
                }
                else 
                {
                    this.stringValue = parts[2];
                }
            }
            else if (this.dataType == PIMItem.STRING_ARRAY) 
            {
                // The tab-separated items are the form that toString writes through joinTabbed.
                this.stringArray = MobileUtils.split(parts[2], "\t");
            }
        }
    }
    
    public final String toString() 
    {
        switch (this.dataType) 
        {
            case PIMItem.STRING_ARRAY: 
            {
                return "" + this.dataType + ";" + this.fieldId + ";" + MobileUtils.joinTabbed(this.stringArray);
            }
            case PIMItem.DATE: 
            {
                return "" + this.dataType + ";" + this.fieldId + ";" + this.longValue;
            }
            case PIMItem.INT: 
            {
                return "" + this.dataType + ";" + this.fieldId + ";" + this.intValue;
            }
            case PIMItem.BOOLEAN: 
            {
                // Booleans are written as 1 or 0, the form the parsing constructor reads back.
                return "" + this.dataType + ";" + this.fieldId + ";" + (this.boolValue ? "1" : "0");
            }
            case -1: 
            {
                return "" + this.dataType + ";" + this.fieldId + ";" + (this.stringValue != null ? this.stringValue : "");
            }
            case PIMItem.STRING: 
            {
                // A zero attribute set is left out, and the parser tells the two forms apart by
                // counting pieces.
                if (this.attributes > 0) 
                {
                    return "" + this.dataType + ";" + this.fieldId + ";" + this.attributes + ";" + (this.stringValue != null ? this.stringValue : "");
                }
                return "" + this.dataType + ";" + this.fieldId + ";" + (this.stringValue != null ? this.stringValue : "");
            }
        }
        // Unhandled data types serialize as "-1;0".
        return "-1;0";
    }
    
    /**
     * Returns null when text or separator is null, when the separator is longer than the text, or
     * when it does not occur in the text. Otherwise it returns every piece between separators, and
     * empty pieces are kept. For example, "a;;b" gives "a", "", "b", and "a;" gives "a", "".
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
