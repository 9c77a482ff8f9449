package hms.gui.reach;

import javax.measure.Unit;

/**
 * Provides an interface for retrieval of physical measurement units.
 */
public interface UnitTable {

    /**
     * Gets the measurement unit corresponding to the given string identifier, or null if the given identifier is not found.
     * @param name The identifier for the type of measurement unit to retrieve.
     * @return A reference to a measurement unit, or null if the identifier given is not found.
     */
    Unit<?> getUnit(String name);
}
