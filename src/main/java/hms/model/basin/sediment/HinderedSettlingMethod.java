/*
 * Names the three hindered settling methods, each with a fixed internal name returned by toString
 * and a message key whose localized text is the display name; both lookups ignore case and fall
 * back to CLEAR_WATER.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum HinderedSettlingMethod {
    CLEAR_WATER("Clear Water", "BasinSed_HinderedSettlingVelocity_ClearWater"),
    KUMBHAKAR("Kumbhakar", "BasinSed_HinderedSettlingVelocity_Kumbhakar"),
    RICHARDSON_ZAKI("Richardson-Zaki", "BasinSed_HinderedSettlingVelocity_RichardsonZaki");

    private final String _internalName;
    private final String _displayStringKey;

    HinderedSettlingMethod(String internalName, String key) {
        this._internalName = internalName;
        this._displayStringKey = key;
    }

    public String getDisplayName() {
        return Messages.getText(this._displayStringKey);
    }

    public String toString() {
        return this._internalName;
    }
    
    /**
     * Matches against toString, so "richardson-zaki" gives RICHARDSON_ZAKI, while an unknown or
     * null name gives CLEAR_WATER rather than an error.
     */
    public static HinderedSettlingMethod fromInternalName (String name){
        for(HinderedSettlingMethod m : values())
            if (m.toString().equalsIgnoreCase(name))
                return m;
        return CLEAR_WATER;
    }
    public static HinderedSettlingMethod fromDisplayName (String name){
        for(HinderedSettlingMethod m : values())
            if (m.getDisplayName().equalsIgnoreCase(name))
                return m;
        return CLEAR_WATER;
    }
}
