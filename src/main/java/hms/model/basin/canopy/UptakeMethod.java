package hms.model.basin.canopy;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;

/**
 * The enumeration of uptake methods
 */
public enum UptakeMethod implements ModelMethod {

    /** The default tension factor uptake method */
    DEFAULT_TENSION_FACTOR("Default Tension-Factor", "DefaultTensionFactorKey"),
    /** The none uptake method */
    NONE("None", "PlantUptakeMethodKey"),
    /** The simple uptake method */
    SIMPLE("Simple", "SimplePlantUptakeKey"),
    /** The specified tension factor uptake method */
    SPECIFIED_TENSION_FACTOR("Specified Tension-Factor", "SpecifiedTensionFactorKey"),
    /** The unspecified method, which is returned if a string argument does not correspond to an uptake method */
    UNSPECIFIED("Unspecified", "");

    /** the internal name of the uptake method */
    private String _internalName;
    /** the key for retrieving the localized name from the resource bundle */
    private String _displayStringKey;

    /**
     * Instantiates a new uptake method
     *
     * @param internalName  the internal name of the method
     * @param displayStringKey   the key for retrieving the localized name from the resource bundle
     */
    UptakeMethod( String internalName, String displayStringKey ) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Gets the plant uptake method that corresponds to specified method name
     *
     * @param methodName the method name
     * @return the uptake method, UNSPECIFIED if the name does not correspond to an uptake method
     */
    public static UptakeMethod fromString( String methodName ) {
        // Checks the internal name and then the localized display name, both ignoring case; the
        // first match in declaration order wins.
        for ( UptakeMethod method : values() ) {
            // A null name matches nothing, and so yields UNSPECIFIED.
            if ( method._internalName.equalsIgnoreCase(methodName) || method.getDisplayName().equalsIgnoreCase(methodName) ) {
                return method;
            }
        }
        return UNSPECIFIED;
    }

    @Override
    public String getDisplayName() {
        // UNSPECIFIED has an empty key, so its display name is whatever Messages returns for that
        // key.
        return Messages.getString(_displayStringKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.CANOPY;
    }

    public String getDisplayString() {
        return getDisplayName();
    }
}
