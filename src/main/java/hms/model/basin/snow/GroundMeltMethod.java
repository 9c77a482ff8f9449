/*
 * Lists the ground-melt choices, each with a label, a message key for its localized display name
 * and an integer key. The three static lookups scan all values, and any miss falls back to
 * UNDEFINED, the only inactive choice.
 */
package hms.model.basin.snow;

import hms.model.Choice;

public enum GroundMeltMethod implements Choice {
    ANNUAL_PATTERN("Annual Pattern", "GMAnnualPatternKey", 1),
    FIXED_VALUE("Fixed Value", "GMFixedValueKey", 2),
    /**
     * UNDEFINED has integer key 0 and is the result of every failed lookup.
     */
    UNDEFINED("Undefined", "UndefinedValueKey", 0);

    private String _internalString;
    private String _displayStringKey;
    private int integerKey;

    private GroundMeltMethod(String s, String d, int i) {
        _internalString = s;
        _displayStringKey = d;
        integerKey = i;
    }

    public String getDisplayName() {
        return hms.Messages.getText(_displayStringKey);
    }

    @Override
    public String getLabel() {
        return _internalString;
    }

    @Override
    public boolean isActive() {
        return this != UNDEFINED;
    }

    /**
     * Matches the label without regard to case; null or an unknown string gives UNDEFINED, since
     * equalsIgnoreCase(null) is false.
     */
    public static GroundMeltMethod fromInternalString(String s) {
        for (GroundMeltMethod method : GroundMeltMethod.values()) {
            if (method.getLabel().equalsIgnoreCase(s)) {
                return method;
            }
        }
        return UNDEFINED;
    }

    /**
     * Compares against localized text from hms.Messages, so the match depends on the current
     * message set.
     */
    public static GroundMeltMethod fromDisplayString(String s) {
        for (GroundMeltMethod method : GroundMeltMethod.values()) {
            if (method.getDisplayName().equalsIgnoreCase(s)) {
                return method;
            }
        }
        return UNDEFINED;
    }

    /**
     * Example: 2 gives FIXED_VALUE, and 5 gives UNDEFINED.
     */
    public static GroundMeltMethod fromIntegerKey(int k) {
        for (GroundMeltMethod method : GroundMeltMethod.values()) {
            if (method.integerKey == k) {
                return method;
            }
        }
        return UNDEFINED;
    }

    /** The display name, as the editors name it. */
    public String getDisplayString() {
        return getDisplayName();
    }

    /** The method of an integer key, as the editors name it. */
    public static GroundMeltMethod fromIndex(int key) {
        return fromIntegerKey(key);
    }
}
