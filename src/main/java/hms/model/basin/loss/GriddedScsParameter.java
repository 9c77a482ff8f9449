package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 *         <p>
 *         Gridded SCS loss parameters
 */
public enum GriddedScsParameter implements Descriptor{
    /**
     * The potential retention scale factor.
     */
    POTENTIAL_RETENTION_SCALE_FACTOR("Potential Retention Scale Factor", "GridSCSPotentialRetentionScaleFactorKey", 1),
    /**
     * The initial abstraction ratio.
     */
    INITIAL_ABSTRACTION_RATIO("Initial Abstraction Ratio","GridSCSInitialAbstractionRatioKey", 0),
    /**
     * Undefined parameter
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    
    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    /**
     * The order index sets GUI order, not declaration order: the initial abstraction ratio (0)
     * comes before the scale factor (1), and UNDEFINED uses -1.
     */
    GriddedScsParameter(String name, String displayStringKey, int orderIndex) {
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;

        // Computed once so that lookups by no-blanks name never strip blanks again; "Initial
        // Abstraction Ratio" becomes "InitialAbstractionRatio".
        _noBlanksName = FileUtil.removeBlanks(name);
    }

    /**
     * Return the enum's internal name.
     * 
     * @return internal enum name
     */
    @Override
    public String getKey() {
        return _internalName;
    }

    /**
     * Get the no blanks name (removes spaces from the name).
     * 
     * @return the no blanks name
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    /**
     * Returns an integer reflecting the order that should be applied to display the parameter in
     * GUI
     * 
     * @return The GUI ordering of the parameter
     */
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Get the parameter UI label with the loss/info prefix.
     * 
     * @param withPrefix Flag to indicate we should get a label with the loss/info prefix
     * 
     * @return the parameter label
     */
    @Override
    public String getLabel(boolean withPrefix) {
        // Without the prefix the label is only the localized display string.
        String out = "";

        if (withPrefix) {
            out = Messages.getString("LGS_Name") + " - ";
        } 

        out += Messages.getString(_displayStringKey);

        return out;
    }

    /**
     * @return the loss method these parameters belong to
     */
    @Override
    public ModelMethod getUnit() {
        return LossMethod.GRIDDED_SCS_LOSS;
    }

    /**
     * Get the enum from the no blanks name of the parameter.
     * 
     * @param name parameter no blanks name
     * 
     * @return the corresponding enum
     */
    public static GriddedScsParameter fromNoBlanksName(String name) {
        // Matching ignores case, so "initialabstractionratio" also finds
        // INITIAL_ABSTRACTION_RATIO.
        for (GriddedScsParameter method : values()) {
            if (method.getNoBlanksName().equalsIgnoreCase(name)) {
                return method;
            }
        }

        // An unknown or null name never throws; callers must handle UNDEFINED.
        return UNDEFINED;
    }
}
