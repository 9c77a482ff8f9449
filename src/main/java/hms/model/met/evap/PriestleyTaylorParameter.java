/*
 * Descriptors for the Priestley-Taylor ET parameters, laid out like the Hamon descriptors: an
 * internal key, a message key for the label, an order index, and the Priestley-Taylor type as
 * owning method.
 */
package hms.model.met.evap;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Priestley-Taylor ET parameters
 */
public enum PriestleyTaylorParameter implements Descriptor {
    DRYNESS_COEFF("Priestley-Taylor Coefficient", "PriestTaylorET_Coef_L", 0),
    /**
     * UNDEFINED has index -1, outside the ordered parameter positions that start at 0.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    private PriestleyTaylorParameter(String internalName, String key, int orderIdx) {
        _internalName = internalName;
        _displayStringKey = key;
        _orderIndex = orderIdx;
        _noBlanksName = FileUtil.stripBlanks(internalName);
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
    public String getLabel(boolean includePrepend) {
        // The prepended form puts the Priestley-Taylor method name and a dash before the parameter
        // label.
        return (includePrepend ? Messages.get("PriestTaylorET_Name") + " - " : "").concat(Messages.get(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return EtType.PRIESTLEY_TAYLOR;
    }
}
