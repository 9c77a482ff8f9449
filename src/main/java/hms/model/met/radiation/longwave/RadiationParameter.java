package hms.model.met.radiation.longwave;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.Descriptor;
import hms.util.FileUtil;

/**
 * The parameter types of the Satterlund longwave method.
 * The key string is returned by {@link #getKey()}.
 * The Enum is used to look up the descriptive Label string for {@link #getLabel(boolean)}.
 *
 */
public enum RadiationParameter implements Descriptor {
    /**
     * The EMISSIVITY_COEFF represents the parameter
     * for {@link SatterlundRadiation#getEmissivityData()}.
     */
    EMISSIVITY_COEFF("Emissivity Coefficient", "SatterlundLongwave_Emissivity_L", 1),
    /**
     * The TEMPERATURE_COEFF represents the parameter
     * for {@link SatterlundRadiation#getTemperatureData()}.
     */
    TEMPERATURE_COEFF("Temperature Coefficient", "SatterlundLongwave_Temperature_L", 2),
    /**
     * Type Catch for undefined parameter type.
     */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1),;

    /**
     * The internal name of the parameter.
     */
    private final String _internalName;
    /**
     * The internal name of the parameter with blanks removed.
     */
    private final String _noBlanksName;
    /**
     * The display string key of the parameter.
     */
    private final String _displayStringKey;
    /**
     * The order index of the parameter.
     */
    private final int _orderIndex;

    /**
     * Constructor for {@link RadiationParameter}.
     *
     * @param key    parameter key value
     * @param ds     parameter label (used to look up parameter string in Messages).
     * @param orderi parameter order index
     */
    RadiationParameter(String key, String ds, int orderi) {
        this._internalName = key;
        this._displayStringKey = ds;
        this._orderIndex = orderi;
        // Derived once from the key with spaces removed.
        this._noBlanksName = FileUtil.removeSpaces(key);
    }

    /**
     * Returns the internal name of the RadiationParameter.
     *
     */
    @Override
    public String getKey() {
        // The key contains spaces, so it is not the same as the no-blanks name.
        return _internalName;
    }

    /**
     * Returns the order index of the RadiationParameter.
     *
     */
    @Override
    public int getIndex() {
        // Gives EMISSIVITY_COEFF and TEMPERATURE_COEFF the order 1 and 2. UNDEFINED sorts as -1.
        return _orderIndex;
    }

    /**
     * Returns the label string of the RadiationParameter from Messages.
     *
     */
    @Override
    public String getLabel(boolean includeMethod) {
        // With includeMethod, the method's display name and " - " come before the parameter label.
        String ds = (includeMethod)
                ? Messages.getText("SatterlundLongwave_Name") + " - "
                : "";
        return ds.concat(Messages.getText(_displayStringKey));
    }

    /**
     * Returns <code>LongwaveMethod.SATTERLUND</code>.
     *
     */
    @Override
    public ModelMethod getUnit() {
        // The same method is returned for every constant, including UNDEFINED.
        return LongwaveMethod.SATTERLUND;
    }
}
