package hms.model.basin.canopy;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum CanopyParameter implements Descriptor {

    /**
     * Initial canopy storage percent.
     */
    INITIAL_STORAGE("Initial Canopy Storage Percent", "GridCanInitialCanopyStorageKey", 0),

    /**
     * Undefined canopy parameter.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    /**
     * A string containing the internal parameter name.
     */
    private String _internalName;

    /**
     * A string containing the parameter name with no embedded blanks.
     */
    private String _noBlanksName;

    /**
     * A string containing the message key for the parameter name.
     */
    private String _displayStringKey;

    /**
     * An integer containing the ordering index for this parameter.
     */
    private int _orderIndex;

    /**
     * Constructor - there is one instance for each CanopyParameter.
     *
     * @param internalName A string containing the internal parameter name.
     * @param displayStringKey A string containing the message key for the parameter name.
     * @param orderIndex An integer containing the ordering index for this parameter.
     */
    CanopyParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // The name without blanks lets fromName match keys written with no spaces in parameter
        // files.
        _noBlanksName = FileUtil.removeBlanks(_internalName);
    }

    /**
     * Get the parameter key.
     *
     * @return A string containing the parameter key.
     */
    @Override
    public String getKey() {
        return _internalName;
    }

    /**
     * Get the internal list order for this parameter.
     *
     * @return An integer containing the list order index.
     */
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Get the parameter label.
     *
     * @param unitPrepended Flag indicating if the unit name should be prepended to the label.
     * @return A string containing the parameter label.
     */
    @Override
    public String getLabel(boolean unitPrepended) {
        String unitPrefix;

        if (unitPrepended) {
            // The prepended unit is always the gridded simple canopy method, since getUnit returns
            // only that.
            unitPrefix = getUnit().getDisplayName() + " - ";
        } else {
            unitPrefix = "";
        }
        return unitPrefix.concat(Messages.getString(_displayStringKey));
    }

    /**
     * Get the unit (canopy method) associated with this parameter.
     *
     * @return The unit related to this parameter.
     */
    @Override
    public ModelMethod getUnit() {
        return CanopyMethod.GRIDDED_SIMPLE;
    }

    /**
     * Translate a parameter name into the corresponding internal enum.
     *
     * @param name A string containing the parameter name.
     * @return The specific parameter enum matching the input name or UNDEFINED.
     */
    public static CanopyParameter fromName(String name) {
        // A name matches if it equals, ignoring case, the internal name, that name without blanks,
        // or either label.
        for (CanopyParameter p : CanopyParameter.values()) {
            if (p._internalName.equalsIgnoreCase(name)
                    || p._noBlanksName.equalsIgnoreCase(name)
                    || p.getLabel(false).equalsIgnoreCase(name)
                    || p.getLabel(true).equalsIgnoreCase(name)) {
                return p;
            }
        }
        // Unknown names give UNDEFINED instead of null, so callers can switch on the result.
        return CanopyParameter.UNDEFINED;
    }
}
