/*
 * Lists the gate control methods. Each has a fixed internal name, used by toString and by file
 * matching, and a message key for its localized display name.
 */
package hms.model.basin.hydraulics;

import hms.Messages;

public enum GateControlMethod {
    ADJUSTABLE_GATE_CONTROL("Adjustable Gate Control", "GateControl_Method_Adjustable"),
    FIXED_OPENING("Fixed Opening", "GateControl_Method_FixedOpening"),
    PERCENT_ANNUAL_PATTERN("Percent Annual Pattern", "GateControl_Method_PercentAnnualPattern"),
    PERCENT_TIME_SERIES("Percent Time Series", "GateControl_Method_PercentTimeSeries"),
    UNDEFINED("Unspecified", "GateControl_Method_Undefined");

    private String _internalName;
    private String _displayStringKey;

    private GateControlMethod(String internalName, String displayStringKey) {
        this._internalName = internalName;
        this._displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return this._internalName;
    }

    /**
     * Linear, case-insensitive match on the internal name. For example, "fixed opening" yields
     * FIXED_OPENING, and unknown or null text yields UNDEFINED.
     */
    public static GateControlMethod fromInternalName(String name) {
        GateControlMethod[] methods = GateControlMethod.values();
        for (int i = 0; i < methods.length; ++i) {
            if (!methods[i].toString().equalsIgnoreCase(name)) continue;
            return methods[i];
        }
        return UNDEFINED;
    }

    public String getDisplayName() {
        return Messages.getString(this._displayStringKey);
    }

    /**
     * Compares against the currently loaded localized display strings, so the result depends on
     * those messages; no match gives UNDEFINED.
     */
    public static GateControlMethod fromDisplayName(String name) {
        GateControlMethod[] methods = GateControlMethod.values();
        for (int i = 0; i < methods.length; ++i) {
            if (!methods[i].getDisplayName().equalsIgnoreCase(name)) continue;
            return methods[i];
        }
        return UNDEFINED;
    }
}
