package hms.model.basin.reservoir;

import hms.Messages;

/**
 * Type-safe enumeration defining the shapes for reservoir deposition.
 * This implementation includes methods for safely converting between string representations
 * and enum values.
 */
public enum DepositionShape {
    ELONGATED_TAPER("Elongated Taper", "DepositionShape_Taper"),
    NONE("None", "DepositionShape_None"),
    V_SHAPE("V-Shape", "DepositionShape_V-Shape");

    private final String _internalName;
    private final String _displayStringKey;

    private DepositionShape(String internalName, String displayStringKey) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
    }

    /**
     * fromString matches against this text, so renaming an internal name changes how stored shapes
     * are read back.
     */
    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * Returns the DepositionShape enum corresponding to the given string.
     * Returns NONE if the string does not match any enum value.
     */
    public static DepositionShape fromString(String shape) {
        // The match ignores case. A null or unknown string falls through to NONE, because
        // equalsIgnoreCase returns false for null.
        for (DepositionShape s : DepositionShape.values()) {
            if (s.toString().equalsIgnoreCase(shape)) {
                return s;
            }
        }
        return DepositionShape.NONE;
    }

    /**
     * Returns the displayed name for this DepositionShape.
     */
    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    /**
     * Returns the DepositionShape enum corresponding to the given display name.
     * Returns NONE if the display name does not match any enum value.
     */
    public static DepositionShape fromDisplayName(String displayName) {
        // Display names come from the current localized messages, so a name written under another
        // language matches nothing and yields NONE.
        for (DepositionShape shape : DepositionShape.values()) {
            if (shape.getDisplayName().equalsIgnoreCase(displayName)) {
                return shape;
            }
        }
        return DepositionShape.NONE;
    }
}
