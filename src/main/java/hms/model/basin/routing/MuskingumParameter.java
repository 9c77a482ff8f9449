/*
 * Enumerates the Muskingum routing parameters. Each constant pairs an internal name with a message
 * key for its label and a sort index. The constructor derives a space-free form of the name, which
 * fromName matches case-insensitively to turn stored text back into a constant. Unmatched text
 * yields UNDEFINED rather than null, and every constant reports RouteMethod.MUSKINGUM as its unit.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

public enum MuskingumParameter implements Descriptor
{
    INITIAL_OUTFLOW("Initial Outflow", "MuskingumInitialOutflow", 3),
    MUSK_K         ("Muskingum K",     "MuskingumKKey",  0),
    MUSK_X         ("Muskingum x",     "MuskingumXKey",  1),
    NUMBER_STEPS   ("Muskingum Steps", "MuskingumStepsKey", 2),
    /**
     * UNDEFINED carries index -1 and is the fallback that fromName returns.
     */
    UNDEFINED      ("Undefined",     "UndefinedParameterKey", -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int    _orderIndex;

    MuskingumParameter(String name, String string, int order)
    {
            _internalName = name;
            _displayStringKey = string;
            _orderIndex = order;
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
        String label = "";
        // With fullName true the label is the HMU_Name message, then " - ", then this parameter's
        // own message.
        if (fullName)
        {
                label = Messages.getText("HMU_Name") + " - ";
        }
        return (label.concat(Messages.getText(_displayStringKey)));
    }


    @Override
    public ModelMethod getUnit()
    {
        return RouteMethod.MUSKINGUM;
    }


    /**
     * Matches against the space-free name, so "MuskingumK" or "muskingumk" find MUSK_K but
     * "Muskingum K" does not; null or unknown text returns UNDEFINED.
     */
    public static MuskingumParameter fromName(String name)
    {
        MuskingumParameter[] values = MuskingumParameter.values();
        for (MuskingumParameter value : values)
        {
            if (value.getNoBlanksName().equalsIgnoreCase(name))
            {
                return value;
            }
        }
        return MuskingumParameter.UNDEFINED;
    }
}
