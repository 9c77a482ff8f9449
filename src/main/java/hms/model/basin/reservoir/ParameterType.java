/*
 * Enumerates the parameters of the specified-outflow route, each with a display name, a message
 * key for its label and an order index, with UNDEFINED at -1. The name with blanks removed, built
 * once in the constructor, is what fromNoBlanksName matches.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum ParameterType implements Descriptor {
    ALLOWABLE_DISCHARGE("Maximum Allowable Discharge", "SOAllowableDischargeKey", 3),
    INITIAL_ELEVATION("Initial Elevation",  "RouteInitialReservoirElevation", 0), 
    INITIAL_STORAGE("Initial Storage",  "RouteInitialReservoirStorage", 1), 
    STORAGE_CAPACITY("Storage Capacity",  "SOStorageCapacityKey", 2), 
    UNDEFINED ("Undefined", "UndefinedParameterKey",-1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;
    private ParameterType(String name, String displayStringKey, int orderIndex) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = FileUtil.removeBlanks(name);
    }

    @Override
    public String getKey() {
       return _internalName;
    }

    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
       return _orderIndex;
    }

    @Override
    public String getLabel(boolean long_form) {
        // The long form puts the SO_Name message and a dash in front of the parameter's own
        // message.
        String prefix=long_form?Messages.getMessage("SO_Name") + " - ": "";
        return prefix.concat(Messages.getMessage(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
       // Every constant reports the specified-outflow route method as its unit.
       return RouteMethod.SPECIFIED_OUTFLOW;
    }

    public static ParameterType fromNoBlanksName(String str) {
        // Matches ignoring case and returns UNDEFINED when nothing matches, null input included.
        ParameterType retVal = UNDEFINED;
        for (ParameterType p : values()) {
            if (p.getNoBlanksName().equalsIgnoreCase(str)) {
                retVal = p;
                break;
            }
        }
        return retVal;
   }
}
