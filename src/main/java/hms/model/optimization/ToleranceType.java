package hms.model.optimization;

/**
 * Defines the tolerance type for the simplex search: relative or absolute.
 * An undefined tolerance type is treated as absolute.
 */
public enum ToleranceType {
    ABSOLUTE("Absolute", "TolType_Absolute", 1),
    RELATIVE("Relative", "TolType_Relative", 2),
    /**
     * UNDEFINED has order index -1 and is treated as absolute by the search.
     */
    UNDEFINED("Undefined", "Undefined", -1);

    private final String _internalName;
    private final String _displayStringKey;
    private final int _orderIndex;

    ToleranceType(String internal, String key, int index) {
        _internalName = internal;
        _displayStringKey = key;
        _orderIndex = index;
    }

    @Override
    public String toString() {
        // Returns the internal name, which is the text written to summary files.
        return _internalName;
    }
}
