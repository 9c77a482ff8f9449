/*
 * Names the five parameters of the recession baseflow method plus UNDEFINED. Each has an internal
 * key, a message key for its display text, an order index from 0 to 4 (-1 for UNDEFINED) and a
 * spaceless form of the key used to look it up by name.
 */
package hms.model.basin.recession;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum RecessionParameter implements Descriptor {

    INITIAL_BASEFLOW        ("Initial Baseflow",  "RecessInitialBaseflowKey",        0),
    INITIAL_FLOW_RATIO      ("Initial Flow/Area Ratio", "RecessInitialFlowRatioKey",      1),
    THRESHOLD_FLOW          ("Threshold Flow",    "RecessThresholdFlowKey",          2),
    THRESHOLD_FLOW_TO_PEAK_RATIO ("Threshold Flow to Peak Ratio", "RecessThresholdFlowToPeakRatioKey", 3),
    RECESSION_FACTOR        ("Recession Factor",  "RecessRecessionFactorKey",        4),
    UNDEFINED               ("Undefined",         "Undefined",                      -1);

    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    private RecessionParameter(String s, String k, int i) {
        _internalName = s;
        _displayStringKey = k;
        _orderIndex = i;
        // The spaceless form is derived once from the internal key by FileUtil.removeSpaces and is
        // what fromNoBlanksName compares against.
        _noBlanksName = FileUtil.removeSpaces(s);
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
    public String getLabel(boolean includeMethod) {
        // With includeMethod, the label starts with the recession method's display text followed
        // by " - ", then the parameter's own text.
        String prefix = "";
        if (includeMethod) {
            prefix = Messages.getText("BRE_Name") + " - ";
        }
        return (prefix.concat(Messages.getText(_displayStringKey)));
    }

    @Override
    public ModelMethod getUnit() {
        // Returns RECESSION for every constant, UNDEFINED included.
        return BaseflowMethod.RECESSION;
    }

    public static RecessionParameter fromNoBlanksName(String name) {
        for (RecessionParameter param : values()) {
            // Matching ignores case, and unmatched or null input gives UNDEFINED.
            if (param.getNoBlanksName().equalsIgnoreCase(name)) {
                return param;
            }
        }
        return UNDEFINED;
    }

}  // public enum RecessionParameter
