package hms.model.basin.canopy;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;

/**
 * A class containing data relating to Interception Capacity Methods.
 *
 */
public enum InterceptionCapacityType implements ModelMethod {
    /**
     * Fixed interception capacity method.
     */
    FIXED("Fixed", "InterceptCapFixed"),
    /**
     * Fixed interception capacity specified by grids.
     */
    FIXED_GRID("Fixed Grid", "InterceptCapFixedGrid"),
    /**
     * No Interception Capacity used.
     */
    NONE("None", "InterceptCapNone"),
    /**
     * Unspecified Interception Capacity.
     */
    UNSPECIFIED("Unspecified", "");

    /**
     * A string containing the method's internal name.
     */
    private String _internalName;
    
    /**
     * Message key for the display name.
     */
    private String _displayStringKey;

    /**
     * Private constructor for an interception capacity type.
     *
     * @param internalName A string containing the internal method name.
     * @param displayStringKey The message key for the display name.
     */
    private InterceptionCapacityType(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * Return the string representation (the internal method name).
     *
     * @return The name of the method.
     */
    @Override
    public String toString() {
        // toString gives the internal name, which fromName compares against, so the two must stay
        // the same.
        return _internalName;
    }

    /**
     * Find the enum representation of the interception capacity type for the specified name.
     *
     * @param name The name of the interception capacity type for which you want the enum.
     * @return The enum for the name specified or UNSPECIFIED if the name doesn't represent a interception capacity type.
     */
    public static InterceptionCapacityType fromName(String name) {
        InterceptionCapacityType[] methodNames = InterceptionCapacityType.values();

        for (int methodIndex = 0; methodIndex < methodNames.length; methodIndex++) {
            // Matching ignores case; unknown or null names give UNSPECIFIED instead of throwing.
            if (methodNames[methodIndex].toString().equalsIgnoreCase(name)) {
                return methodNames[methodIndex];
            }
        }
        // UNSPECIFIED has an empty message key, so its display name depends on how Messages
        // handles an empty key.
        return InterceptionCapacityType.UNSPECIFIED;
    }

    @Override
    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.CANOPY;
    }
}
