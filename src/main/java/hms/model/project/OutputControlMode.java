/*
 * Lists how much run output is kept. Each mode pairs the name it is stored under with a message
 * key for its localized label, and it can be looked up again from either form.
 */
package hms.model.project;

import hms.Messages;

public enum OutputControlMode {

    ALL("Save All", "Run_OutputControl_Maximum"),

    MINIMUM("Save Minimum", "Run_OutputControl_Minimum"),

    SELECTED("Save Selected", "Run_OutputControl_Custom"),

    UNSPECIFIED("Unspecified", "");

    /**
     * Returned by toString and matched by fromInternalName; the message key below is only ever
     * passed to Messages.
     */
    private String _internalName;
    private String _displayStringKey;

    private OutputControlMode(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * Matches the stored name without regard to case; a null or unknown name gives UNSPECIFIED.
     */
    public static OutputControlMode fromInternalName(String internalName) {
        OutputControlMode[] oList = values();
        for (int i = 0; i < oList.length; i++) {
            if (oList[i].toString().equalsIgnoreCase(internalName)) {
                return oList[i];
            }
        }
        return UNSPECIFIED;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }

    /**
     * Unlike fromInternalName, this compares localized labels exactly and returns null, not
     * UNSPECIFIED, when no label matches, so UNSPECIFIED is never returned.
     */
    public static OutputControlMode fromDisplayName(String displayName) {
        OutputControlMode mode = null;
        if (MINIMUM.getDisplayName().equals(displayName)) {
            mode = MINIMUM;
        } else if (ALL.getDisplayName().equals(displayName)) {
            mode = ALL;
        } else if (SELECTED.getDisplayName().equals(displayName)) {
            mode = SELECTED;
        }
        return mode;
    }
}
