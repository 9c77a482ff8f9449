/*
 * Names the configured channel cross-section shapes, each with a printable label that toString
 * returns and fromLabel matches back to its constant.
 */
package hms.model.basin.routing;

/**
 * Enum class for the Configured Channel Shapes. Each has a string name for printing.
 */
public enum ChannelShape {

    CIRCULAR("Circular"),
    EIGHT_POINT("8-point"),
    KINEMATIC_WAVE("Kinematic Wave"),
    RECTANGULAR("Rectangular"),
    TABULAR("Tabular"),
    TRAPEZOID("Trapezoid"),
    TRIANGULAR("Triangular"),
    UNKNOWN("Unknown");

    private String _string;

    private ChannelShape(String line) {
        this._string = line;

    }

    @Override
    public String toString() {
        return this._string;
    }

    /**
     * The label lookup ignores case, so "circular" gives CIRCULAR, and a null or unknown label
     * gives UNKNOWN.
     */
    public static ChannelShape fromLabel(String description) {
        ChannelShape[] shapes = ChannelShape.values();

        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i]._string.equalsIgnoreCase(description)) {
                return shapes[i];
            }
        }

        return UNKNOWN;
    }

}
