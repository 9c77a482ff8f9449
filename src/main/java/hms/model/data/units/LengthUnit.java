/*
 * Lists the length units offered for selection, kilometres and miles. Each has a fixed English
 * name for lookup, a message key for its localized label and a unit of measure.
 */
package hms.model.data.units;

import hms.Messages;

import java.util.EnumSet;
import java.util.Vector;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public enum LengthUnit {
    KILOMETERS("Kilometers", "LengthUnits_Kilometers", MetricPrefix.KILO(Units.METRE)),
    MILES("Miles", "LengthUnits_Miles", USCustomary.MILE);

    private final String displayString;
    private final String displayStringKey;
    private final Unit<Length> units;

    LengthUnit(String displayString, String displayStringKey, Unit<Length> units) {
        this.displayString = displayString;
        this.displayStringKey = displayStringKey;
        this.units = units;
    }

    /**
     * Compares against the fixed English names exactly, not the localized labels, and throws
     * IllegalArgumentException when none matches.
     */
    public static LengthUnit fromDisplayString(String displayString) {
        for (var unit : values()) {
            if (unit.displayString.equals(displayString))
                return unit;
        }
        throw new IllegalArgumentException("display string not recognized");
    }

    /**
     * Builds the localized labels in declaration order, kilometres then miles, so index 0 is
     * KILOMETERS. These labels only pass back through fromDisplayString where they equal the
     * English names.
     */
    public static Vector<String> getDisplayStrings() {
        var displayStrings = new Vector<String>(values().length);
        for (var unit : EnumSet.of(KILOMETERS, MILES)) {
            displayStrings.add(unit.getLocalizedName());
        }
        return displayStrings;
    }

    public String getLocalizedName() {
        return Messages.getString(displayStringKey);
    }

    public Unit<Length> getUnit() {
        return units;
    }
}
