/*
 * Names the five parameters of the debris flow method plus an UNDEFINED fallback, each with a
 * display name used as its key, a message key for its label and an order index. The display name
 * with spaces removed is precomputed so that fromNoBlanksName can map record keys back to a
 * constant, as EmergencyDebrisFlow.loadRecords does.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Defines the parameters of the USGS Emergency Assessment Debris Flow Method
 */
public enum EmergencyParamType implements Descriptor {
    /**
     * Order indices do not follow declaration order and UNDEFINED uses -1; getIndex returns them
     * unchanged.
     */
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EUSGS_EA_ConcentrationExponent_DK", 8),
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EUSGS_EA_FlowThreshold_DK", 6),
    RELIEF("Relief", "EUSGS_EA_Relief_DK", 2),
    TOTAL_BURN_AREA("Total Burn Area", "EUSGS_EA_TotalBurn_DK", 4),
    GRADATION_CURVE("Gradation Curve Name", "EUSGS_EA_GradationCurve_DK", 10),
    UNDEFINED("Undefined", "EUSGS_EA_Undefined", -1);

    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;

    EmergencyParamType(String _internalName, String _displayStringKey, int _orderIndex) {
        this._internalName = _internalName;
        this._displayStringKey = _displayStringKey;
        this._orderIndex = _orderIndex;
        // Computed once per constant, e.g. Erosion Flow Rate Threshold becomes
        // ErosionFlowRateThreshold.
        this._noBlanksName = FileUtil.removeSpaces(_internalName);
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

    /**
     * With withClassName true the label starts with the method's display name and a dash, followed
     * by the localized text for the message key.
     */
    @Override
    public String getLabel(boolean withClassName) {
        return (withClassName ? (getUnit().getDisplayName() + " - ") : "").concat(Messages.getText(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return ErosionMethodType.USGS_EMERGENCY_ASSESSMENT;
    }

    // Allows to get an enum value from a key that has been stripped from blanks
    public static EmergencyParamType fromNoBlanksName(String keyWithoutBlanks) {
        // Compares case-insensitively against every constant, UNDEFINED included, and returns
        // UNDEFINED rather than null when nothing matches.
        for (EmergencyParamType p : EmergencyParamType.values()) {
            if (p.getNoBlanksName().equalsIgnoreCase(keyWithoutBlanks)) {
                return p;
            }
        }
        return UNDEFINED;
    }

}
