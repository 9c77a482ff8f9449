/*
 * Enumerates per-band energy-budget state and terrain quantities, such as albedo, pack temperature
 * and energy, snow depth and water equivalent. It uses the same scheme of key, blank-free name,
 * message key and index as the albedo parameters. Lookups return UNDEFINED when nothing matches.
 * fromKey strips blanks from its input and delegates to fromName, so spaced and unspaced forms
 * resolve alike.
 */
package hms.model.basin.snow;

import hms.model.ModelMethod;

import hms.model.Descriptor;

import hms.util.FileUtil;

import hms.Messages;

public enum BandMetParameter implements Descriptor {

	/**
	 * Indices 0 to 8 follow declaration order; UNDEFINED uses -1.
	 */
	ALBEDO("Albedo", "EBAlbedo", 0),
	LIQUID_WATER("Liquid Water Fraction", "EBLiquidWaterFraction", 1),
	PACK_TEMPERATURE("Snow Pack Temperature", "EBPackTemperature", 2),
	PACK_ENERGY("Snow Pack Energy", "EBPackEnergy", 3),
	SURFACE_TEMPERATURE("Surface Temperature", "EBSurfaceTemperature", 4),
	SNOW_DEPTH("Snow Depth", "EBSnowDepth", 5),
	SWE("Snow Water Equivalent", "EBSnowWaterEquivalent", 6),
	SLOPE("Slope", "EBSlope", 7),
	ASPECT("Aspect", "EBAspect", 8),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;

	private String _noBlanksName;

	private String _displayStringKey;

	private int _orderIndex;

	BandMetParameter(String internalName, String displayString, int index)
	{
		_internalName = internalName;
		_displayStringKey = displayString;
		_orderIndex = index;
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

	public static BandMetParameter fromName(String name)
	{
		for (BandMetParameter x : BandMetParameter.values()) {
			// A null name never matches, because equalsIgnoreCase returns false for null, so the
			// loop falls through to UNDEFINED.
			if (x.getNoBlanksName().equalsIgnoreCase(name)) {
				return x;
			}
		}
		return UNDEFINED;
	}

	/** Matches a record key, ignoring case and blanks. A null or unknown key returns UNDEFINED. */
	public static BandMetParameter fromKey(String key)
	{
		if (key == null) {
			return UNDEFINED;
		}
		// Example: "Snow Depth" and "snowdepth" both reach fromName without blanks and match
		// SNOW_DEPTH.
		return fromName(FileUtil.removeSpaces(key));
	}

}
