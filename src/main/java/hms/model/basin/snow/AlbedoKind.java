/*
 * Enumerates the energy-budget snow parameters that cover albedo, threshold temperatures and pack
 * properties. Each entry carries a basin-file key, a blank-free name, a message key for its label
 * and an order index. Lookups by key or by blank-free name return UNDEFINED when nothing matches.
 * Every entry reports the energy-budget snow method as its owner. Unit conversion copies the value
 * and rescales only snow thermal conductivity.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.model.ModelMethod;

import hms.model.Descriptor;

import hms.LapseRateMetMethod;

import hms.ParameterValue;

import hms.util.FileUtil;

import hms.Messages;

public enum AlbedoKind implements Descriptor, LapseRateMetMethod {

	/**
	 * Arguments are the basin-file key, the message key for the displayed label and the order
	 * index, which runs 0 to 12 in declaration order.
	 */
	RAIN_THRESHOLD_TEMP("Rain Threshold Temperature", "EBRainThreshold", 0),
	SNOW_THRESHOLD_TEMP("Snow Threshold Temperature", "EBSnowThreshold", 1),
	NEW_SNOW_ALBEDO("New Snow Albedo", "EBNewSnowAlbedo", 2),
	MIN_SNOW_ALBEDO("Min Snow Albedo", "EBMinSnowAlbedo", 3),
	ALBEDO_REFRESH_DEPTH("Albedo Refresh Depth", "EBAlbedoRefreshDepth", 4),
	ALBEDO_METHOD("Albedo Method", "EBAlbedoMethod", 5),
	ALBEDO_DECAY_COEFFICIENT_METHOD("Albedo Decay Coefficient Method", "EBAlbedoDecayCoefficientMethod", 6),
	ALBEDO_DECAY_COEFFICIENT_PATTERN("Albedo Decay Coefficient Pattern Name", "EBAlbedoDecayCoefficientPatternName", 7),
	ALBEDO_DECAY_COEF("Albedo Decay Coefficient", "EBAlbedoDecayCoef", 8),
	SNOW_HYDRAULIC_CONDUCTIVITY("Snow Hydraulic Conductivity", "EBSnowHydrConductivity", 9),
	CAPILLARY_RETENTION("Capillary Retention Fraction", "EBCapillaryRetention", 10),
	EFFECTIVE_GROUND_DEPTH("Ground Effective Depth", "EBEffectiveGroundDepth", 11),
	SNOW_THERMAL_CONDUCTIVITY("Snow Thermal Conductivity", "EBSnowThermalConductivity", 12),
	/**
	 * Fallback for both lookups; its index of -1 lies outside the range of real entries.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;

	private String _noBlanksName;

	private String _displayStringKey;

	private int _orderIndex;

	AlbedoKind(String internalName, String displayString, int index)
	{
		_internalName = internalName;
		_displayStringKey = displayString;
		_orderIndex = index;
		// Cached blank-free form of the key, which fromName compares against.
		_noBlanksName = FileUtil.removeSpaces(internalName);
	}

	@Override
	public String getKey() {
		return _internalName;
	}

	public String getNoBlanksName()
	{
		return _noBlanksName;
	}

	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean usePrefix) {
		String prefix;
		if (usePrefix) {
			// With the prefix, the label is the EB_Name message text, a spaced dash, then this
			// entry's own message text.
			prefix = Messages.getText("EB_Name") + " - ";
		} else {
			prefix = "";
		}
		return prefix.concat(Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return SnowMethod.ENERGY_BUDGET;
	}

	/**
	 * Matches the key written in the basin file (the internal name), ignoring case. Returns
	 * UNDEFINED when nothing matches.
	 */
	public static AlbedoKind fromKey(String key)
	{
		for (AlbedoKind x : AlbedoKind.values()) {
			if (x.getKey().equalsIgnoreCase(key)) {
				return x;
			}
		}
		return UNDEFINED;
	}

	public static AlbedoKind fromName(String name)
	{
		for (AlbedoKind x : AlbedoKind.values()) {
			if (x.getNoBlanksName().equalsIgnoreCase(name)) {
				return x;
			}
		}
		return UNDEFINED;
	}

	// Only snow thermal conductivity is scaled between unit systems; all other values pass through.
	@Override
	public HecDouble toEnglish(ParameterValue pval) {
		// Starts from the stored value, so other parameters and other unit systems return it
		// unchanged; only the rescaled case reads the raw value.
		HecDouble val = new HecDouble(pval.getValue());
		if (pval.getUnitSystem() == 2 && pval.getParameter().equals(SNOW_THERMAL_CONDUCTIVITY)) {
			// Example: a raw value of 6230.645669291339 in unit system 2 becomes 1.0; toSi
			// multiplies by the same constant for unit system 1.
			val.set(pval.getRawValue() / 6230.645669291339);
		}
		return val;
	}

	@Override
	public HecDouble toSi(ParameterValue pval) {
		HecDouble val = new HecDouble(pval.getValue());
		if (pval.getUnitSystem() == 1 && pval.getParameter().equals(SNOW_THERMAL_CONDUCTIVITY)) {
			val.set(pval.getRawValue() * 6230.645669291339);
		}
		return val;
	}
}
