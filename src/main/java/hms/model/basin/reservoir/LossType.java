/*
 * Kinds of reservoir loss, each carrying the label that toString returns and fromName matches.
 */
package hms.model.basin.reservoir;

public enum LossType {

    UNSPECIFIED_EVAPORATION("Unspecified Evaporation"),
    MONTHLY_EVAPORATION("Monthly Evaporation"),
    ZERO_EVAPORATION("Zero Evaporation"),
    UNSPECIFIED_SEEPAGE("Unspecified Seepage"),
    UNDEFINED_LOSS("Undefined Loss");

    private String _name;

    private LossType(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    /**
     * Matches the label ignoring case, e.g. "zero evaporation" gives ZERO_EVAPORATION; a null or
     * unknown name gives UNDEFINED_LOSS.
     */
    public static LossType fromName(String name) {
        LossType[] types = LossType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i]._name.equalsIgnoreCase(name)) {
                return types[i];
            }
        }

        // shouldn't be here if name is valid
        return UNDEFINED_LOSS;
    }
}
