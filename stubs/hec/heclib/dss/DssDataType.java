// Stand-in for hec.heclib.dss.DssDataType (outside library, not served): the DSS data-type codes of time series and grids, with their "INST-VAL" style names and integer values.
package hec.heclib.dss;

public enum DssDataType {
    PER_AVER("PER-AVER", 0),
    PER_CUM("PER-CUM", 1),
    INST_VAL("INST-VAL", 2),
    INST_CUM("INST-CUM", 3),
    INVAL("INVAL", -1);

    private final String label;
    private final int value;

    DssDataType(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The type named by text such as "PER-CUM" (case and "_" or "-" do not matter); INVAL when none. */
    public static DssDataType fromString(String text) {
        if (text != null) {
            String t = text.trim().toUpperCase().replace('_', '-');
            for (DssDataType d : values()) {
                if (d.label.equals(t)) {
                    return d;
                }
            }
        }
        return INVAL;
    }

    public static DssDataType fromInt(int value) {
        for (DssDataType d : values()) {
            if (d.value == value) {
                return d;
            }
        }
        return INVAL;
    }

    @Override
    public String toString() {
        return label;
    }
}
