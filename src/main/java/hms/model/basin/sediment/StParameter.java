/*
 * Names the five parameters of the 2D-ST erosion method plus an UNDEFINED fallback, each with a
 * display name used as its key, a message key for its localized label and an order index from 0 to
 * 4, with -1 for UNDEFINED; getUnit ties every constant to TWO_D_ST.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Defines the parameters used to set the individual 2D-ST File values
 */
public enum StParameter implements Descriptor {
    ADAPTATION_COEFF("Adaptation Coefficient", "TST_AdaptionCoefficient", 3),
    LOAD_SCALE_FACTOR("Total Load Scaling Factor", "TST_LoadScaleFactor", 4),
    MOBILITY_FACTOR("Mobility Factor", "TST_MobilityFactor", 2),
    KSS("Erodibility Coefficient", "TST_ErodibilityCoefficient", 0),
    MANNINGS_N("Sediment Total Roughness Factor", "TST_ManningsN", 1),
    UNDEFINED("Undefined", "TST_Undefined", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    StParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // A form of the name with spaces removed is stored for each constant, e.g. Mobility Factor
        // becomes MobilityFactor.
        _noBlanksName = FileUtil.removeSpaces(internalName);
    }

    @Override
    public String getKey() {
        return _internalName;
    }


    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Prefixes the method's display name and a dash when withClassName is true.
     */
    @Override
    public String getLabel(boolean withClassName) {
        return (withClassName ? (getUnit().getDisplayName() + " - ") : "").concat(Messages.getText(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return ErosionMethodType.TWO_D_ST;
    }
}
