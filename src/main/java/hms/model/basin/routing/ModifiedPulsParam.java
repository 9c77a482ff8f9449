/*
 * Names the Modified Puls route parameters, each with a display name, a message key for its label
 * and an order index. fromInternalName maps a saved name back to a constant, ignoring case, and
 * gives UNDEFINED when none matches.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

/**
 * Parameters of the Modified Puls route.
 */
public enum ModifiedPulsParam implements Descriptor
{
    /**
     * Indexes 0 to 2 give the order of the real parameters; the -1 of UNDEFINED lies outside that
     * range.
     */
    NUMBER_STEPS   ("Number Subreaches", "Global_ModPuls_Steps",             0),
    INVERT_ELEV    ("Invert Elevation",  "Global_ModPuls_Invert_SI",         1),
    INITIAL_OUTFLOW("Initial Outflow",   "Global_ModPuls_InitialDischarge_SI", 2),
    UNDEFINED      ("Undefined",         "UndefinedParameterKey",            -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int    _orderIndex;

    ModifiedPulsParam(String name, String string, int order)
    {
            _internalName = name;
            _displayStringKey = string;
            _orderIndex = order;
            // fromInternalName matches against this form, not the internal name.
            _noBlanksName = FileUtil.removeSpaces(name);
    }


    @Override
    public String getKey()
    {
            return _internalName;
    }


    public String getNoBlanksName()
    {
            return _noBlanksName;
    }


    @Override
    public int getIndex()
    {
            return _orderIndex;
    }


    @Override
    public String getLabel(boolean fullName)
    {
        // With fullName, the localized route name and a dash come before the parameter text;
        // without it, only the parameter text is returned.
        String label = "";
        if (fullName)
        {
                label = Messages.getText("HMP_Name") + " - ";
        }
        return (label.concat(Messages.getText(_displayStringKey)));
    }


    @Override
    public ModelMethod getUnit()
    {
        // Every constant, UNDEFINED included, reports the Modified Puls method.
        return RouteMethod.MODIFIED_PULS;
    }


    public static ModifiedPulsParam fromInternalName(String name)
    {
        ModifiedPulsParam[] values = ModifiedPulsParam.values();
        for (ModifiedPulsParam value : values)
        {
            // Every constant is checked, UNDEFINED too, so its own no-blanks name also finds it; a
            // null name matches none, since equalsIgnoreCase of null is false.
            if (value.getNoBlanksName().equalsIgnoreCase(name))
            {
                return value;
            }
        }
        return ModifiedPulsParam.UNDEFINED;
    }
}
