/*
 * Describes the one parameter of the fixed interception method, with UNDEFINED as the fallback,
 * and maps input-file keys to it by name.
 */
package hms.model.basin.canopy;

import hms.Strings;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the fixed interception capacity method.
 */
public enum InterceptionParameter implements Descriptor {
    STORAGE_CAPACITY("Interception Capacity",                  "FixedInterceptionCapacityKey",          0),
    UNDEFINED("Undefined", "", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    InterceptionParameter(String name, String stringKey, int index) {
        _internalName = name;
        _displayStringKey = stringKey;
        _orderIndex = index;
        _noBlanksName = FileUtil.removeBlanks(name);
    }

    /**
     * @return the internal key for this parameter
     */
    @Override
    public String getKey() {
        return _internalName;
    }

    /**
     * @return the internal name with blanks removed
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    /**
     * @return the index associated with this parameter
     */
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean withInterceptionMethodType) {
        // With the prefix, the label is the FIXED method's localized display name, a dash, then
        // this parameter's localized string; without it, only the latter.
        String label = withInterceptionMethodType ? Strings.get(getUnit().getDisplayName()) + " - " : "";
        return label.concat(Strings.get(_displayStringKey));
    }

    @Override
    public ModelMethod getUnit() {
        return InterceptionCapacityType.FIXED;
    }

    /**
     * Matches the key, ignoring case, against each constant's name with blanks removed; the key
     * itself is not stripped. A null or unknown key returns UNDEFINED, as does the key Undefined
     * itself.
     */
    public static InterceptionParameter fromName(String testKey) {
        for (InterceptionParameter parm : InterceptionParameter.values()) {
            if (parm.getNoBlanksName().equalsIgnoreCase(testKey)) {
                return parm;
            }
        }
        return UNDEFINED;
    }
}
