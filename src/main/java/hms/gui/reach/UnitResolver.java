package hms.gui.reach;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import systems.uom.common.USCustomary;

/**
 * Provides measurement units for metrics like slope, length, etc. depending on the current unit system selected.
 */
public class UnitResolver {

    /**
     * The unit table to use for retrieval of measurement units.
     */
    private final UnitTable table;

    
    /**
     * Constructs a UnitResolver using the specified measurement system definition.
     * @param units The measurement system to use.
     */
    private UnitResolver (SystemOfUnits units) {
        // A null system throws here because equals is called on it. Only an exact match with the
        // US customary system selects feet and miles; every other system, SI included, gets the
        // metric table.
        if (units.equals(USCustomary.getInstance())) {
            this.table = USCustomaryUnitTable.create();
        } else {
            this.table = MetricUnitTable.create();
        }
    }

    
    
    /**
     * Gets a new fully initialized instance of this UnitResolver according to the measurement system defined by <em>SystemOfUnits</em>.
     * @param units The measurement system to use.
     * @return A reference to a UnitResolver.
     */
    public static UnitResolver forSystem(SystemOfUnits units) {
        return new UnitResolver(units);
    }

    /**
     * Retrieves the measurement unit associated with the given string.
     * @param name A string identifying the type of unit that should be returned.
     * @return A reference to a physical measurement {@link Unit}.
     */
    public Unit<?> getUnit(String name) {
        // Returns null for any name the chosen table was not filled with, as UnitTable allows.
        return table.getUnit(name);
    }
}
