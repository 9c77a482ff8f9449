/*
 * Enumerates reservoir sediment methods, each pairing a stored name with a message key for its
 * localized label; fromString and fromDisplayName look a constant up by text and fall back to
 * UNSPECIFIED when nothing matches.
 */
package hms.model.basin.reservoir;

import hms.Messages;

public enum SedimentMethod {
    BRUNE_VARIABLE_TRAP("Brune Variable-Trap", "ElementReservoir_SedMethod_Brune"),
    CHEN_VARIABLE_TRAP("Chen Variable-Trap", "ElementReservoir_SedMethod_Chen"),
    PASS_THROUGH("Pass-Through", "ElementReservoir_SedMethod_PassThrough"),
    SPECIFIED_RELEASE("Specified Release", "ElementReservoir_SedMethod_Specified"),
    @Deprecated
    STEADY_STATE_VARIABLE_TRAP("Steady-State Variable-Trap", "ElementReservoir_SedMethod_SteadyState"),
    ZERO("Zero", "ElementReservoir_SedMethod_AllTrapped"),
    UNSPECIFIED("Unspecified", "");

    private String _name;
    private String _displayID;

    SedimentMethod(String name, String displayID) {
        _name = name;
        _displayID = displayID;
    }

    public String toString() {
        return _name;
    }

    public static SedimentMethod fromString(String name) {
        SedimentMethod[] values = SedimentMethod.values();
        for(int i = 0; i < values.length; i++) {
            // Accepts the stored name ignoring case, such as "pass-through", or the exact constant
            // name "PASS_THROUGH"; a null name matches neither.
            if(values[i]._name.equalsIgnoreCase(name) || values[i].name().equals(name)) return values[i];
        }
        return UNSPECIFIED;
    }

    public String getDisplayName() {
        return Messages.getString(this._displayID);
    }

    public static SedimentMethod fromDisplayName(String displayName) {
        SedimentMethod[] values = SedimentMethod.values();
        for(int i = 0; i < values.length; i++) {
            // Constants are checked in declaration order, so the first one whose label matches
            // wins.
            if(values[i].getDisplayName().equalsIgnoreCase(displayName)) return values[i];
        }
        return UNSPECIFIED;
    }
}
