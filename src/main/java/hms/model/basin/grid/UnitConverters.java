/*
 * Holds two units for each parameter, one for system 1 (primary) and one for system 2 (secondary),
 * together with prebuilt converters in both directions. The converters are built once, in the
 * constructor, from the builder's maps. They are built only for parameters that have a primary
 * unit.
 */
package hms.model.basin.grid;

import hms.model.Descriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tech.units.indriya.AbstractUnit;

public class UnitConverters {

	private static final Logger logger = Logger.getLogger(UnitConverters.class.getName());
	private static final UnitConverter identity = AbstractUnit.ONE.getConverterTo(AbstractUnit.ONE);

	private final Map<Descriptor, Unit<?>> primaryUnits;
	private final Map<Descriptor, Unit<?>> secondaryUnits;
	/**
	 * Filled only by buildConverters, one entry per primary-unit parameter; other parameters get
	 * null from getConverter.
	 */
	private final Map<Descriptor, UnitConverter> toPrimary;
	private final Map<Descriptor, UnitConverter> toSecondary;

	UnitConverters(UnitConvertersBuilder builder) {
		this.toPrimary = new HashMap<>();
		this.toSecondary = new HashMap<>();

		this.primaryUnits = builder.primaryUnits;
		this.secondaryUnits = builder.secondaryUnits;
		buildConverters();
	}

	public static UnitConvertersBuilder builder() {
		return new UnitConvertersBuilder();
	}

	/**
	 * @param unitSystem  {@code 1} for the primary units or {@code 2} for the secondary units
	 * @throws IllegalArgumentException if {@code unitSystem} is neither
	 */
	public Unit<?> getUnit(Descriptor element, int unitSystem) {
		Map<Descriptor, Unit<?>> allUnits = unitsFor(unitSystem);
		// Returns null for a parameter with no unit in the chosen system.
		return allUnits.get(element);
	}

	private Map<Descriptor, Unit<?>> unitsFor(int unitSystem) {
		if (unitSystem == 1) {
			return primaryUnits;
		} else if (unitSystem == 2) {
			return secondaryUnits;
		} else {
			throw new IllegalArgumentException("Invalid unit system: " + unitSystem);
		}
	}

	UnitConverter getConverter(Descriptor element, int fromUnitSystem, int toUnitSystem) {
		// Only the pairs 1→2 and 2→1 look up a converter. Any other pair returns the identity, for
		// example (1, 1) or (3, 2).
		if (fromUnitSystem == 1 && toUnitSystem == 2) {
			return toSecondary.get(element);
		} else if (fromUnitSystem == 2 && toUnitSystem == 1) {
			return toPrimary.get(element);
		} else {
			return identity;
		}
	}

	private void buildConverters() {
		// Each parameter's primary unit is paired with its secondary unit, and both directions are
		// stored.
		Iterator<Map.Entry<Descriptor, Unit<?>>> iterator = primaryUnits.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Descriptor, Unit<?>> entry = iterator.next();
			Descriptor element = entry.getKey();
			Unit<?> primary = entry.getValue();
			Unit<?> secondary = secondaryUnits.get(element);
			toPrimary.put(element, convertBetween(secondary, primary));
			toSecondary.put(element, convertBetween(primary, secondary));
		}
	}

	private UnitConverter convertBetween(Unit<?> sourceUnit, Unit<?> targetUnit) {
		try {
			return sourceUnit.getConverterToAny(targetUnit);
		} catch (IncommensurableException ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
			// Units that cannot be converted fall back to the identity, so values pass through
			// unchanged.
			return identity;
		}
	}
}
