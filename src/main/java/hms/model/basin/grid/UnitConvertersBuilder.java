/*
 * Collects each parameter's primary and secondary unit in two maps, and the UnitConverters
 * constructor reads them directly. A second call for the same parameter replaces the first unit.
 */
package hms.model.basin.grid;

import hms.model.Descriptor;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;

public class UnitConvertersBuilder {

	final Map<Descriptor, Unit<?>> primaryUnits;
	final Map<Descriptor, Unit<?>> secondaryUnits;

	public UnitConvertersBuilder() {
		primaryUnits = new HashMap<>();
		secondaryUnits = new HashMap<>();
	}

	public UnitConvertersBuilder withSecondaryUnit(Descriptor element, Unit<?> unit) {
		secondaryUnits.put(element, unit);
		return this;
	}

	public UnitConvertersBuilder withPrimaryUnit(Descriptor element, Unit<?> unit) {
		primaryUnits.put(element, unit);
		return this;
	}

	public UnitConverters build() {
		return new UnitConverters(this);
	}
}
