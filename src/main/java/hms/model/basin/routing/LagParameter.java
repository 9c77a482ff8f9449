/*
 * Enumerates the lag route's two parameters plus an UNDEFINED fallback. Each constant pairs a
 * stored name, a message key for its displayed label and an order index, and every constant
 * reports RouteMethod.LAG as its unit.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

/**
 * Parameters of the lag route. fromName matches the name with blanks removed, ignoring case; any
 * unmatched name yields UNDEFINED rather than null.
 */
public enum LagParameter implements Descriptor
{
    LAG            ("Lag",             "HLG_Lag_L",          0),
    INITIAL_OUTFLOW("Initial Outflow", "HLG_InitDischarge_L", 1),
    UNDEFINED      ("Undefined",       "UndefinedParameterKey", -1);

    private final String internalName;
    private final String displayStringKey;
    private final String noBlanksName;
    private final int orderIndex;

    LagParameter(String name, String key, int order)
    {
        internalName = name;
        displayStringKey = key;
        orderIndex = order;
        // The blank-free form is computed once here, and fromName compares against it rather than
        // against the stored name.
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
        // With fullName the label gains the lag method's name and a dash before the parameter's
        // own text; without it only the parameter's text is shown.
        String label = "";
        if (fullName)
        {
            label = Messages.getText("HLG_Name") + " - ";
        }
        return label.concat(Messages.getText(displayStringKey));
    }

    @Override
    public ModelMethod getUnit()
    {
        return RouteMethod.LAG;
    }

    public static LagParameter fromName(String name)
    {
        // A null name becomes an empty string before blanks are removed, so removeSpaces is never
        // handed null.
        String bare = name == null ? "" : FileUtil.removeSpaces(name);
        for (LagParameter value : values())
        {
            if (value.noBlanksName.equalsIgnoreCase(bare))
            {
                return value;
            }
        }
        return UNDEFINED;
    }
}
