/*
 * Kinds of link flow; toString yields each kind's capitalized word, such as "Pinned", not the
 * constant name.
 */
package hms.model.basin;

public enum FlowType {
    FREE("Free"),
    PINNED("Pinned"),
    DIVERSION("Diversion"),
    UNSPECIFIED("Unspecified");

    private String _internalName;

    FlowType(String name) {
        _internalName = name;
    }

    @Override
    public String toString() {
        return _internalName;
    }
}
