/*
 * Names pattern kinds and looks them up by name. Lookup ignores case and falls back to NONE.
 */
package hms;

public enum PatternType {

    ANNUAL_PATTERN ("Annual Pattern", ""),
    NONE ("None", ""),
    TIME_SERIES ("Time Series", "");

    private String _internalName;
    private String _displayStringKey;

    PatternType(String name, String displayStringKey) {
        this._internalName = name;
        this._displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return _internalName;
    }

    public static PatternType fromName(String name) {
        return fromDisplayName(name);
    }

    public static PatternType fromString(String name) {
        return fromDisplayName(name);
    }

    /**
     * Matches against toString, which gives the internal name, not the display key. Null or
     * unknown text returns NONE.
     */
    public static PatternType fromDisplayName(String displayName) {
        PatternType patternType = NONE;

        for (PatternType pa : PatternType.values()) {
            if (pa.toString().equalsIgnoreCase(displayName)) {
                patternType = pa;
                break;
            }
        }

        return patternType;
    }
}
