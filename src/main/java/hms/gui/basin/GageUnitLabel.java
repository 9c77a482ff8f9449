/*
 * Builds a gage caption from the gage type's display name and a units label. The unit that
 * UnitUtil parses from the gage's source file string is looked up in a fixed table of unit texts,
 * and an invalid-units text is used when the unit has no entry or the gage type reports the units
 * incompatible.
 */
package hms.gui.basin;

import static java.util.Map.entry;

import java.util.Map;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.UnitUtil;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

/**
 * Produces the gage type label of a gage together with the description of its units.
 */
abstract class GageUnitLabel extends BasePanel {
	
	/**
	 * Immutable map built once when the class loads; Map.ofEntries throws if two keys are equal or
	 * a key is null, so any new unit must not equal an existing one. The dimensionless ONE maps to
	 * an empty label, which describe leaves out entirely.
	 */
	private static final Map<Unit<?>, String> UNIT_LABELS = Map.ofEntries(
		entry(USCustomary.INCH, Messages.getText("GageTable_Units_Depth_US")),
		entry(MetricPrefix.MILLI(Units.METRE), Messages.getText("GageTable_Units_Depth_SI")),
		entry(USCustomary.CUBIC_FOOT.divide(Units.SECOND), Messages.getText("GageTable_Units_Flow_US")),
		entry(Units.CUBIC_METRE.divide(Units.SECOND), Messages.getText("GageTable_Units_Flow_SI")),
		entry(USCustomary.FAHRENHEIT, Messages.getText("GageTable_Units_Temp_US")),
		entry(Units.CELSIUS, Messages.getText("GageTable_Units_Temp_SI")),
		entry(Units.JOULE.divide(Units.SQUARE_METRE).multiply(41840.0).divide(Units.MINUTE),
		      Messages.getText("GageTable_Units_Radiation_US")),
		entry(Units.WATT.divide(Units.SQUARE_METRE),
		      Messages.getText("GageTable_Units_Radiation_SI")),
		entry(AbstractUnit.ONE, ""),
		entry(USCustomary.FOOT, Messages.getText("GageTable_Units_Stage_US")),
		entry(Units.METRE, Messages.getText("GageTable_Units_Stage_SI")),
		entry(USCustomary.TON, Messages.getText("GageTable_Units_SedLoad_US")),
		entry(Units.KILOGRAM.multiply(1000.0), Messages.getText("GageTable_Units_SedLoad_SI")),
		entry(MetricPrefix.MILLI(Units.GRAM).divide(Units.LITRE),
		      Messages.getText("GageTable_Units_Conc")),
		entry(USCustomary.MILE.divide(Units.HOUR),
		      Messages.getText("GageTable_Units_Wind_MPH")),
		entry(USCustomary.FOOT.divide(Units.SECOND),
		      Messages.getText("GageTable_Units_Wind_FTS")),
		entry(MetricPrefix.KILO(Units.METRE).divide(Units.HOUR),
		      Messages.getText("GageTable_Units_Wind_KPH")),
		entry(Units.METRE.divide(Units.SECOND),
		      Messages.getText("GageTable_Units_Wind_MS")),
		entry(NonSI.INCH_OF_MERCURY,
		      Messages.getText("GageTable_Units_AirPressure_US")),
		entry(MetricPrefix.KILO(Units.PASCAL),
		      Messages.getText("GageTable_Units_AirPressure_SI")),
		entry(Units.PERCENT, Messages.getText("GageTable_Units_Percent")),
		entry(USCustomary.MILE, Messages.getText("GageTable_Units_Altitude_US")),
		entry(MetricPrefix.KILO(Units.METRE), Messages.getText("GageTable_Units_Altitude_SI")),
		entry(Units.HOUR, Messages.getText("GageTable_Units_Sunshine")));
	
	private final transient DataEntry gage;
	
	
	GageUnitLabel(DataEntry _gage)
	{
		gage = _gage;
	}
	
	
	String describe()
	{
		final GageType gageType = gage.getGageType();
		final String sourceFile = gage.getSourceFile();
		
		final String displayName = gageType.getDisplayName();
		final String invalidText = Messages.getText("GageTable_Units_Invalid");
		final Unit<?> unit = UnitUtil.parse(sourceFile);
		// A unit with no equal key in the table yields the invalid text.
		final String unitText = UNIT_LABELS.getOrDefault(unit, invalidText);
		
		// Compatibility is checked separately, so even a listed unit shows the invalid text when
		// isCompatibleUnits returns false.
		final String unitLabel = gageType.isCompatibleUnits(sourceFile) ? unitText : invalidText;
		
		// For example, a compatible Units.CELSIUS gives the display name, a space and the Celsius
		// label in parentheses, while AbstractUnit.ONE gives the display name alone.
		return displayName + (unitLabel.isEmpty() ? "" : (" (" + unitLabel + ")"));
	}
	
}
