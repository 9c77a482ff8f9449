package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

/**
 * This class is for managing orifice parameter enumerations.
 */
public enum OrificeParameter
	implements hms.model.Descriptor,
		hms.LapseRateMetMethod {
			//enum types
	GATE_COEFFICIENT("Gate Coefficient", "", 1),
	/**
	 * Order indexes do not follow declaration order. Orifice coefficient is 0 and invert elevation
	 * is 4.
	 */
	INVERT_ELEV("Invert Elevation", "", 4),
	ORIFICE_COEFFICIENT("Orifice Coefficient", "", 0),
	WEIR_COEFFICIENT("Weir Coefficient", "", 2),
	WIDTH("Orifice Width", "", 3),
	/**
	 * UNDEFINED is the result of name lookup for unknown keys and has index -1.
	 */
	UNDEFINED("Undefined", "", -1);

	//Internal name of type
	private String _internalName;
	//Internal name of type, without blanks
	private String _noBlanksName;

	//Display strings will accommodate translation.
	private String _displayStringKey;
	//Order index of type
	private int _orderIndex;

	/**
	 * Constructor.
	 */
	OrificeParameter(String internalName, String displayString, int index) {
		_internalName = internalName;
		_displayStringKey = displayString;
		_orderIndex = index;
		// File keys are matched against this blank-free form, e.g. "Orifice Width" becomes the key
		// for WIDTH.
		_noBlanksName = hms.util.FileUtil.removeSpaces(internalName);
	}

	/**
	 * @return String: The internal name of the parameter.
	 */
	@Override
	public String getKey() {
		return _internalName;
	}

	/**
	 * @return The program specified name, no blanks.
	 */
	public String getNoBlanksName() {
		return _noBlanksName;
	}

	/**
	 * @return int: A simple index for the class instance.
	 */
	@Override
	public int getIndex() {
		return _orderIndex;
	}

	/**
	 * @return The name for display.
	 * @param isFull: Set to false to leave out the method name.
	 */
	@Override
	public String getLabel(boolean isFull) {
		String prefix = isFull ? getUnit().getDisplayName() + " - " : "";
		return prefix.concat(hms.Messages.getText(_displayStringKey));
	}

	/**
	 * Call this method to retrieve an instance for name
	 * @param name: the program defined name of the parameter, no blanks.
	 * @return OrificeParameter, an instance if exists, UNDEFINED otherwise.
	 */
	public static OrificeParameter fromNoBlanksName(String name) {
		// The search ignores case. A null or unmatched name returns UNDEFINED rather than null.
		for (OrificeParameter value : OrificeParameter.values())
			if (value.getNoBlanksName().equalsIgnoreCase(name))
				return value;
		return UNDEFINED;
	}

	/**
	 * @return ModelMethod, the method of the parameter.
	 */
	@Override
	public hms.model.ModelMethod getUnit() {
		// Every orifice parameter reports the gated orifice structure type as its method.
		return StructureType.GATED_ORIFICE;
	}

	/**
	 * Converts the weir coefficient, which uses the 1/2 power of length,
	 * 	to english units; other values are copied unchanged.
	 */
	@Override
	public HecDouble toEnglish(
		hms.ParameterValue pv) {
		HecDouble rv = new HecDouble(pv.getHecDouble());
		// Only the weir coefficient in unit system 2 is converted. Its unit carries length^0.5, so
		// dividing by sqrt(0.3048) converts M^0.5/S to FT^0.5/S: 1.70 becomes 1.70 / 0.55209 =
		// 3.079. The result keeps the original precision.
		if (pv.getUnitSystem() == 2
			&& pv.getParameterType().equals(OrificeParameter.WEIR_COEFFICIENT))
			rv.set(pv.doubleValue() / Math.sqrt(0.3048), pv
					.getHecDouble().precision());
		return rv;
	}

	/**
	 * Converts the weir coefficient, which uses the 1/2 power of length,
	 * 	to si units; other values are copied unchanged.
	 */
	@Override
	public HecDouble toSi(
		hms.ParameterValue pv) {
		HecDouble rv = new HecDouble(pv.getHecDouble());
		// This is the inverse of toEnglish, applied only in unit system 1: 3.079 * 0.55209 = 1.70.
		if (pv.getUnitSystem() == 1
			&& pv.getParameterType().equals(OrificeParameter.WEIR_COEFFICIENT))
			rv.set(pv.doubleValue() * Math.sqrt(0.3048), pv
					.getHecDouble().precision());
		return rv;
	}
}
