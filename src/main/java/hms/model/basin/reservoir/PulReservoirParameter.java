/*
 * Lists the initial-condition parameters of the Modified Puls reservoir route. Each constant
 * carries a lookup key, a message key used for its label and an ordering index. All of them report
 * RouteMethod.MODIFIED_PULS as their unit.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of a Modified Pul's Reservoir Route
 */
public enum PulReservoirParameter implements Descriptor {
    /**
     * The order indices put elevation at 0, storage at 1 and outflow at 2, which differs from the
     * declaration order. UNDEFINED uses -1.
     */
    INITIAL_ELEVATION("Initial Elevation", "RouteInitialReservoirElevation", 0),
    INITIAL_OUTFLOW("Initial Outflow", "RouteInitialReservoirOutflow", 2),
    INITIAL_STORAGE("Initial Storage", "RouteInitialReservoirStorage", 1),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1 );

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    private PulReservoirParameter(String internalName, String displayString, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayString;
        _orderIndex = orderIndex;
        // The blank-free form of the internal name is computed once, when the constant is created.
        _noBlanksName = FileUtil.removeBlanks(internalName);
    }

    @Override
    public String getKey() {
        return _internalName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean includeType) {
        // With includeType the label becomes the localized PR_Name text, a " - " separator, then
        // this parameter's message. Without it, only the parameter's message is returned.
        String result = includeType ? Messages.get("PR_Name") + " - " : "";
        return result.concat(Messages.get(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return RouteMethod.MODIFIED_PULS;
    }
}
