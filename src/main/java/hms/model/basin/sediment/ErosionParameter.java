package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Provides logic related to erosion parameters assigned to a basin model.
 * 
 */
public enum ErosionParameter implements Descriptor, LapseRateMetMethod {

	/**
	 * The third argument is the list position returned by getIndex, not the declaration order;
	 * MINIMUM_RAINFALL is first at 0 and GRADATION_CURVE last at 8, so reordering the constants
	 * does not change list positions.
	 */
	CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EMSDPM_ConcentrationExponent_DK", 7),
	FIRE_FACTOR("Fire Factor",                                "EMSDPM_FireFactor_DK",             4),
	FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold",        "EMSDPM_FlowThreshold_DK",          6),
	MINIMUM_RAINFALL("Minimum Rainfall",                      "EMSDPM_MinimumRainfall_DK",        0),
	PERCENT_BURN("Percent Burn",                              "EMSDPM_PercentBurn_DK",            5),
	RAINFALL_INTENSITY("Rainfall Intensity Threshold",        "EMSDPM_RainfallIntensity_DK",      1),
	RELIEF_RATIO("Relief Ratio",                              "EMSDPM_ReliefRatio_DK",            3),
	TRANSPOSITION_FACTOR("Transposition Factor",              "EMSDPM_TranspositionFactor_DK",    2),
	GRADATION_CURVE("Gradation Curve Name",                   "EMSDPM_GradationCurve_DK",         8),
	/**
	 * UNDEFINED uses -1 so it never takes a list position, and it is what the lookup returns when
	 * no name matches.
	 */
	UNDEFINED("Undefined", "EMSDPM_Undefined", -1);

	/**
	 * The name of the parameter.
	 */
	private final String _internalName;

	/**
	 * The non-whitespace version of _internalName. This is generated at construction time.
	 */
	private final String _noBlanksName;

	/**
	 * The message key used for the name displayed on the GUI
	 */
	private final String _displayStringKey;

	/**
	 * The position of the parameter in its list.
	 */
	private final int _orderIndex;

	/**
	 * The parameter named abbreviatedName holds the list position; the blank-free name is derived
	 * from the visible name once, so both always agree.
	 */
	ErosionParameter(String visibleName, String visibleNameKey, int abbreviatedName) {
		_internalName = visibleName;
		_displayStringKey = visibleNameKey;
		_orderIndex = abbreviatedName;
		_noBlanksName = FileUtil.removeBlanks(_internalName);
	}

	/**
	 * @see Descriptor#getKey() 
	 */
	@Override
	public String getKey() {
		return _internalName;
	}

	/**
	 * Returns the version of this enumerations name with whitespace stripped out.
	 * @return internal version of the enumeration name
	 */
	public String getNoBlanksName() {
		return _noBlanksName;
	}

	/**
	 * The position of the enumeration in the list this belongs to.
	 *
	 * @see Descriptor#getIndex() 
	 */
	@Override
	public int getIndex() {
		return _orderIndex;
	}

	/**
	 * Returns the name of the value as it has been translated for viewing in the GUI.
	 *
	 * @return the end-user-visible display name as a String.
	 * @see Descriptor#getLabel
	 */
	@Override
	public String getLabel(boolean prefixWithUnitLabel) {
		String prefix = "";
		if (prefixWithUnitLabel) {
			// Every constant reports the same method, so the prefix is identical for all of them.
			prefix = getUnit().getDisplayName() + " - ";
		}
		return prefix.concat(Messages.getString(_displayStringKey));
	}

	/**
	 * @see Descriptor#getUnit()
	 */
	@Override
	public ModelMethod getUnit() {
		return ErosionMethodType.MSDPM;
	}

	/**
	 * Matches ignoring case against the blank-free name, so "reliefratio" finds RELIEF_RATIO; an
	 * unmatched name gives UNDEFINED rather than null.
	 */
	public static ErosionParameter fromNoBlanksName(String name) {
		for (ErosionParameter candidate : values()) {
			if (candidate.getNoBlanksName().equalsIgnoreCase(name)) {
				return candidate;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Converts a Relief Ratio value from metric to English units.
	 *
	 * @param pv the value set to be converted
	 * @return converted value
	 */
	@Override
	public HecDouble toEnglish(ParameterValue pv) {
		HecDouble newDouble = new HecDouble(pv.getValue());

		// Do nothing if units are already English (unit system 1)
		if (pv.getUnitSystem() != 1) {
			if (pv.getParameter().equals(ErosionParameter.RELIEF_RATIO)) {
				double newValue;
				double value = pv.getValue().value();
				int precision = pv.getValue().precision();

				if (pv.getUnitSystem() == 2) {
					// Conversion from (meters / kilometer) to (feet / mile)
					final double FEETPERMETER = 3.280839895013123d;
					final double MILESPERKILOMETER = 0.621371192237334d;
					// One meter per kilometer is 3.2808 / 0.6214, about 5.28 feet per mile, so 10
					// m/km becomes about 52.8 ft/mi.
					newValue = value * FEETPERMETER / MILESPERKILOMETER;
					// One more decimal place is kept after conversion.
					precision++;
					newDouble.set(newValue, precision);
				}
			}		
		}

		return newDouble;			
	}

	/**
	 * Converts a Relief Ratio value from English to metric units.
	 *
	 * @param pv the value set to be converted
	 * @return converted value
	 */
	@Override
	public HecDouble toSi(ParameterValue pv) {
		HecDouble newDouble = new HecDouble(pv.getValue());

		// Do nothing if units are already metric (unit system 2)
		if (pv.getUnitSystem() != 2) {
			if (pv.getParameter().equals(ErosionParameter.RELIEF_RATIO)) {
				double newValue;
				double value = pv.getValue().value();
				int precision = pv.getValue().precision();

				// Only unit system 1 is converted; other systems come back unchanged.
				if (pv.getUnitSystem() == 1) {				
					// Conversion from (feet / mile) to (meters / kilometer)
					final double METERSPERFOOT = 0.3048d;
					final double KILOMETERSPERMILE = 1.609344d;
					// One foot per mile is 0.3048 / 1.609344, about 0.1894 meters per kilometer,
					// so 52.8 ft/mi becomes about 10 m/km.
					newValue = value * METERSPERFOOT / KILOMETERSPERMILE;
					precision++;
					newDouble.set(newValue, precision);
				}
			}
		}

		return newDouble;
	}
}
