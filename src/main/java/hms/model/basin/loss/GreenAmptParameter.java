/*
 * Names the Green and Ampt parameters and gives each a file name, a label key, an order index, a
 * lowercase description, metric and US units and a grid data type. fromName accepts any of four
 * spellings, and the switch methods send scale factors, SOIL_SORPTIVITY and UNDEFINED to their
 * default case.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;
import hms.util.FileUtil;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Parameters of the Green and Ampt loss rate method.
 *
 */
public enum GreenAmptParameter implements Descriptor {

	/**
	 * Indices pair values with scale factors: deficit 0/1, initial content 2/3, saturated content
	 * 4/5, suction or sorptivity 6/7, conductivity 8/9, impervious area 10; suction and sorptivity
	 * share 6 and their scale factors share 7, so getIndex alone cannot tell them apart.
	 */
	MOISTURE_DEFICIT(
		"Moisture Deficit",
		"GAMoistureDeficitKey",
		0),
	MOISTURE_DEFICIT_SF(
		"Moisture Deficit Scale Factor",
		"GAMoistureDeficit_SFKey",
		1),

	INITIAL_CONTENT("Initial Content", "GAInitialContentKey", 2),
	INITIAL_CONTENT_SF(
		"Initial Content Scale Factor",
		"GAInitialContent_SFKey",
		3),

	SATURATED_CONTENT("Saturated Content", "GASaturatedContentKey", 4),
	SATURATED_CONTENT_SF(
		"Saturated Content Scale Factor",
		"GASaturatedContent_SFKey",
		5),

	WETTING_FRONT_SUCTION("Wetting Front Suction", "GAWettingFrontSuctionKey", 6),
	SOIL_SORPTIVITY("Soil Sorptivity", "GASoilSorptivityKey", 6),
	WETTING_FRONT_SUCTION_SF(
		"Wetting Front Suction Scale Factor",
		"GAWettingFrontSuction_SFKey",
		7),
	SOIL_SORPTIVITY_SF("Soil Sorptivity Scale Factor", "GASoilSorptivity_SFKey", 7),

	HYDRAULIC_CONDUCTIVITY(
		"Hydraulic Conductivity",
		"GAHydraulicConductivityKey",
		8),
	HYDRAULIC_CONDUCTIVITY_SF(
		"Hydraulic Conductivity Scale Factor",
		"GAHydraulicConductivity_SFKey",
		9),

	PERCENT_IMPERVIOUS("Percent Impervious Area", "GAPercentImperviousKey", 10),

	/**
	 * Used for parameter names that cannot be recognized.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	/** Field _internalName */
	private String _internalName;

	/** Field _displayStringKey */
	private String _displayStringKey;
	private String _noBlanksName;
	private int	_orderIndex;

	/**
	 * Constructor GreenAmptParameter.
	 *
	 * @param p_internalName String
	 * @param p_displayStringKey String
	 * @param orderIndex int
	 */
	GreenAmptParameter(
		final String p_internalName,
		final String p_displayStringKey,
		final int orderIndex)
	{
		_internalName = p_internalName;
		_displayStringKey = p_displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeBlanks(_internalName);
	}


	@Override
	public String getKey() {
		return _internalName;
	}

	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean prefix) {
		// With prefix the label starts with the localized "LAM_Name" text and " - ".
		String s = prefix ? Messages.getString("LAM_Name")+" - " : "";
		return s.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return LossMethod.GREEN_AMPT;
	}

	/**
	 * Constructs a GreenAmptParameter object from the
	 * specified name by looking at the enumerated names.
	 * @param name String
	 * @return GreenAmptParameter
	 */
	public static GreenAmptParameter fromName(String name) {

		for(GreenAmptParameter gap : values()) {
			// Tries the file name, the blank-removed name, the plain label and the prefixed label,
			// all ignoring case, and the first constant that matches wins; labels are localized,
			// so they match only text in the current locale. The call is made on name, so a null
			// name throws.
			if (name.equalsIgnoreCase(gap._internalName) ||
					name.equalsIgnoreCase(gap._noBlanksName) ||
					name.equalsIgnoreCase(gap.getLabel(false)) ||
					name.equalsIgnoreCase(gap.getLabel(true)))
				return gap;
		}

		return GreenAmptParameter.UNDEFINED;
	}


	@Override
	public String getDescription() {

		String s;
		// Scale factors and SOIL_SORPTIVITY fall to "undefined", the same as UNDEFINED.
		switch(this) {
			case INITIAL_CONTENT:
				s = "initial_content";break;
			case SATURATED_CONTENT:
				s = "saturated_content";break;
			case MOISTURE_DEFICIT:
				s = "moisture_deficit";break;
			case WETTING_FRONT_SUCTION:
				s = "wetting_front_suction";break;
			case HYDRAULIC_CONDUCTIVITY:
				s = "hydraulic_conductivity";break;
			case PERCENT_IMPERVIOUS:
				s = "percent_impervious";break;
			default:
				s = "undefined";break;
		}
		return s;
	}

	public Unit<?> getUnit2() {

		Unit<?> iposit;

		// Contents and deficit are dimensionless, suction is in millimetres, conductivity in
		// millimetres per hour and impervious area in percent; every other constant,
		// SOIL_SORPTIVITY included, gets ONE.
		switch(this) {
			case INITIAL_CONTENT:
			case SATURATED_CONTENT:
			case MOISTURE_DEFICIT:
				iposit = AbstractUnit.ONE;
				break;
			case WETTING_FRONT_SUCTION:
			   iposit = MetricPrefix.MILLI(Units.METRE);
				break;
			case HYDRAULIC_CONDUCTIVITY:
				iposit = MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR);
				break;
			case PERCENT_IMPERVIOUS:
				iposit = Units.PERCENT;
				break;
			default:
				iposit = AbstractUnit.ONE;
				break;
		}
		return iposit;
	}

	public Unit<?> getUsUnit() {


		Unit<?> iposit;
		// Same cases as getUnit2, with inches and inches per hour in place of the metric lengths.
		switch(this) {
		   case INITIAL_CONTENT:
			 case SATURATED_CONTENT:
			 case MOISTURE_DEFICIT:
				 iposit = AbstractUnit.ONE;
				 break;
			 case WETTING_FRONT_SUCTION:
			   iposit = USCustomary.INCH;
				 break;
			 case HYDRAULIC_CONDUCTIVITY:
				 iposit = USCustomary.INCH.divide(Units.HOUR);
				 break;
			 case PERCENT_IMPERVIOUS:
				 iposit = Units.PERCENT;
				 break;
			 default:
				 iposit = AbstractUnit.ONE;
				 break;
		 }
		 return iposit;
	}
	@Override
	public DataType getFormat() {

		DataType s;
		// Conductivity is reported as PERCOLATION_RATE and suction as WATER_POTENTIAL; unlisted
		// constants give UNKNOWN.
		switch(this) {
			case INITIAL_CONTENT:
			case SATURATED_CONTENT:
			case MOISTURE_DEFICIT:
				s = DataType.WATER_CONTENT;
				break;
			case WETTING_FRONT_SUCTION:
				s = DataType.WATER_POTENTIAL;
				break;
			case HYDRAULIC_CONDUCTIVITY:
				s = DataType.PERCOLATION_RATE;
				break;
			case PERCENT_IMPERVIOUS:
				s = DataType.IMPERVIOUS_AREA;
				break;
			default:
				s = DataType.UNKNOWN;
				break;
		}
		return s;
	}
}
