/*
 * Holds a statistic's name, type and units, with its values kept as strings that are filled from
 * doubles and read back as a new array.
 */
package hms.model.data.summary;

import java.util.ArrayList;
import java.util.List;

public class StatisticDescriptor {
    private String name = "";
    private StatisticType type = null;
    private String units = "";
    private final List<String> values = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setType(StatisticType type) {
        this.type = type;
    }

    public String[] getValues() {
        return values.toArray(i -> new String[i]);
    }

    /**
     * Replaces any earlier values; each double is stored as its String.valueOf text, so 1.0
     * becomes "1.0".
     */
    public void setValues(double[] values) {
        this.values.clear();
        for (double d : values)
            this.values.add(String.valueOf(d));
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
