/*
 * Lists the SCS loss parameters, each with an internal name, a message key for its label and an
 * order index that differs from declaration order. forName maps a key string from a file or the
 * user back to a member. The Descriptor methods supply the key, order, label, owning method,
 * description and data type. UNDEFINED, with index -1, is the fallback.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;

public enum ScsLossParameter implements Descriptor {
    CURVE_NUMBER("Curve Number", "SCSCurveNumberKey", 2),
    CURVE_NUMBER_SF("Curve Number Scale Factor", "SCSCurveNumber_SFKey", 3),
    INITIAL_ABSTRACTION("Initial Abstraction", "SCSInitialAbstractionKey", 0),
    INITIAL_ABSTRACTION_SF("Initial Abstraction Scale Factor", "SCSInitialAbstraction_SFKey", 1),
    PERCENT_IMPERVIOUS("Percent Impervious Area", "SCSPercentImperviousKey", 6),
    POTENTIAL_RETENTION("Potential Retention", "SCSPotentialRetentionKey", 4),
    POTENTIAL_RETENTION_SF("Potential Retention Scale Factor", "SCSPotentialRetention_SFKey", 5),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    private String _internalName;
    private String _noBlanksName;

    private String _displayStringKey;
    private int _orderIndex;

    /**
     * The blank-free name lets forName accept keys written without spaces.
     */
    ScsLossParameter(String name, String displayStringKey, int order) {
        this._internalName = name;
        this._displayStringKey = displayStringKey;
        this._orderIndex = order;
        this._noBlanksName = FileUtil.removeBlanks(name);
    }

    /**
     * Compares without regard to case against the internal name, the blank-free name, and the
     * label with and without the method prefix. The first member in declaration order that matches
     * wins, and an unmatched name gives UNDEFINED.
     */
    public static ScsLossParameter forName(String name) {
        ScsLossParameter toReturn = UNDEFINED;
        for (ScsLossParameter member : values()) {
            if (name.equalsIgnoreCase(member._internalName)
                    || name.equalsIgnoreCase(member._noBlanksName)
                    || name.equalsIgnoreCase(member.getLabel(false))
                    || name.equalsIgnoreCase(member.getLabel(true))) {
                toReturn = member;
                break;
            }
        }
        return toReturn;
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
    public String getLabel(boolean prependName) {
        String prefix;
        if (prependName) {
            // The prefixed form is the method's name, a dash, then the parameter label, both taken
            // from the message bundle.
            prefix = Messages.getMessage("LSC_Name") + " - ";
        } else {
            prefix = "";
        }
        return prefix.concat(Messages.getMessage(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return LossMethod.SCS_LOSS;
    }

    @Override
    public String getDescription() {
        String result;
        // Only CURVE_NUMBER has a description; every other member returns undefined.
        switch (this) {
            case CURVE_NUMBER:
                result = "curve_number";
                break;
            case CURVE_NUMBER_SF:
            case INITIAL_ABSTRACTION:
            case INITIAL_ABSTRACTION_SF:
            case POTENTIAL_RETENTION:
            case POTENTIAL_RETENTION_SF:
            case PERCENT_IMPERVIOUS:
            default:
                result = "undefined";
                break;
        }
        return result;
    }

    @Override
    public DataType getFormat() {
        // Only the curve number maps to a grid data type; all others give UNKNOWN.
        return equals(CURVE_NUMBER) ? DataType.SCS_CURVE_NUMBER : DataType.UNKNOWN;
    }
}
