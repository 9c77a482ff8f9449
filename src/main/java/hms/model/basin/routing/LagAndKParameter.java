/*
 * Describes the lag and K route's three parameters, plus an UNDEFINED fallback with index -1, as
 * Descriptor values: each holds its name with blanks, a message key for its label, and its index.
 * LagAndKRoute.applyCommands turns file keys into these values through fromName, and getUnit ties
 * every value to LAG_AND_K.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

/**
 * Parameters of the lag and K route. fromName matches the name with blanks removed, ignoring
 * case; any unmatched name yields UNDEFINED rather than null.
 */
public enum LagAndKParameter implements Descriptor
{
    LAG            ("Lag",             "HLK_Lag_L",           0),
    K              ("K",               "HLK_K_L",             1),
    INITIAL_OUTFLOW("Initial Outflow", "HLK_InitDischarge_L", 2),
    UNDEFINED      ("Undefined",       "UndefinedParameterKey", -1);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    LagAndKParameter(String name, String key, int order)
    {
        internalName = name;
        displayStringKey = key;
        orderIndex = order;
        // The blank-free name is built once here, so fromName compares a key such as
        // InitialOutflow without stripping spaces on each call.
        noBlanksName = FileUtil.removeSpaces(name);
    }

    @Override
    public String getKey()
    {
        return internalName;
    }

    @Override
    public int getIndex()
    {
        return orderIndex;
    }

    @Override
    public String getLabel(boolean fullName)
    {
        String label = "";
        if (fullName)
        {
            // With fullName the label reads as the method's name, a dash, then the parameter's own
            // label.
            label = Messages.getText("HLK_Name") + " - ";
        }
        return label.concat(Messages.getText(displayStringKey));
    }

    @Override
    public ModelMethod getUnit()
    {
        return RouteMethod.LAG_AND_K;
    }

    public static LagAndKParameter fromName(String name)
    {
        for (LagAndKParameter value : values())
        {
            if (value.noBlanksName.equalsIgnoreCase(name))
            {
                return value;
            }
        }
        return UNDEFINED;
    }
}
