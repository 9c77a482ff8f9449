/*
 * Describes the SCS transform's parameters: each constant pairs the key written to files with a
 * message key for its label and an order index. getLabel turns the message key into localized
 * text, and fromKey maps file text back to a constant.
 */
package hms.model.basin.transform;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the SCS unit hydrograph transform.
 */
public enum ScsTransformParameter implements Descriptor
{
    LAG            ("Lag",             "TSC_Lag_L",               0),
    /**
     * Index -1 marks no real parameter; fromKey returns this constant for any name it cannot
     * match.
     */
    UNDEFINED      ("Undefined",       "UndefinedParameterKey",   -1);

    private final String _internalName;
    private final String _displayStringKey;
    private final int    _orderIndex;

    ScsTransformParameter(String name, String string, int order)
    {
            _internalName = name;
            _displayStringKey = string;
            _orderIndex = order;
    }

    @Override
    public String getKey()
    {
            return _internalName;
    }

    @Override
    public int getIndex()
    {
            return _orderIndex;
    }

    @Override
    public String getLabel(boolean fullName)
    {
        String label = "";
        // With fullName the label reads as the localized transform name, " - ", then the
        // parameter's own label.
        if (fullName)
        {
                label = Messages.getText("TSC_Name") + " - ";
        }
        return (label.concat(Messages.getText(_displayStringKey)));
    }

    @Override
    public ModelMethod getUnit()
    {
        // Every constant names the SCS transform as its owning method, UNDEFINED included.
        return TransformMethod.SCS_TRANSFORM;
    }

    /**
     * Matching ignores case and blanks. Any unmatched name yields UNDEFINED.
     */
    public static ScsTransformParameter fromKey(String name)
    {
        for (ScsTransformParameter value : values())
        {
            if (FileUtil.removeSpaces(value._internalName).equalsIgnoreCase(FileUtil.removeSpaces(name)))
            {
                return value;
            }
        }
        return ScsTransformParameter.UNDEFINED;
    }
}
