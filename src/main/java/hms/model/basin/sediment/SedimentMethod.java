/*
 * Lists the sediment routing methods. Each carries an internal name, which toString returns and
 * reading matches against, and a message key that is resolved to the display name. All of them
 * report the sediment route category.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;

public enum SedimentMethod implements ModelMethod
{
    // enum elements
    NONE("None", "HSN_Name", 1),
    FISCHER("Fischer", "HFD_Name", 2),
    LINEAR_RESERVOIR("Linear Reservoir", "HLR_Name", 3),
    MUSKINGUM("Muskingum Sediment Delivery", "HMR_Name", 4),
    SWAT("Volume Ratio", "HVR_Name", 5),
    UNSPECIFIED("Unspecified", "UndefinedParameterKey", 6);


    private final String internalName;
    private final String displayStringKey;
    @SuppressWarnings("FieldCanBeLocal")
    private final int orderIndex;


    // A private Enum constructor, which is called
    // once for each enum element above.
    SedimentMethod(String name, String key, int index)
    {
        internalName = name;
        displayStringKey = key;
        orderIndex = index;
    }

    // --- Static methods ---
    //


    static SedimentMethod fromName(String name)
    {
        // Matches the internal name ignoring case, or the constant name exactly, so both "volume
        // ratio" and "SWAT" give SWAT; the first match in declaration order wins.
        for (SedimentMethod element : values())
        {
            if ( element.toString().equalsIgnoreCase(name) || element.name().equals(name) )
            {
                return element;
            }
        }
        //
        // alternate name mapped to MUSKINGUM
        //
        if ( name.equalsIgnoreCase("MUSKINGUM_SDR") )
        {
            return MUSKINGUM;
        }
        // Any name not recognised falls back to UNSPECIFIED instead of failing.
        return UNSPECIFIED;
    }

    @Override
    public String getDisplayName()
    {
        return Messages.getText(displayStringKey);
    }

    @Override
    public String toString()
    {
        return internalName;
    }


    @Override
    public MethodCategory getCategory()
    {
        return MethodCategory.SEDIMENT_ROUTE;
    }

}
