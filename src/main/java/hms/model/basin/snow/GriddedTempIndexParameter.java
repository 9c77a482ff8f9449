/*
 * Lists the parameters of the gridded temperature index snow method, each with an internal name, a
 * message key for its label and an order index. A space-free form of the internal name is kept for
 * the case-insensitive lookup in fromName. Conversion between unit systems changes only
 * CONSTANT_CCATI_VALUE, as a temperature; every other parameter passes through unchanged.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.model.ModelMethod;

public enum GriddedTempIndexParameter implements hms.model.Descriptor, hms.LapseRateMetMethod {

	CONSTANT_SWE_VALUE("Constant SWE Value", "GridTempIndex_Swe_Constant", 24),
	CONSTANT_CC_VALUE("Constant CC Value", "GridTempIndex_Cc_Constant", 25),
	CONSTANT_LIQUID_VALUE("Constant Liquid Value", "GridTempIndex_Liquid_Constant", 26),
	CONSTANT_CCATI_VALUE("Constant CC Ati Value", "GridTempIndex_CcAti_Constant", 27),
	CONSTANT_MELTATI_VALUE("Constant Melt Ati Value", "GridTempIndex_MeltAti_Constant", 28),
	/**
	 * The five initial-type entries share order index 23, so the index does not tell them apart;
	 * UNDEFINED uses -1.
	 */
	SWE_INITIAL_TYPE("Initial Swe Type", "GridTempIndex_InitialSweType", 23),
	CC_INITIAL_TYPE("Initial Cc Type", "GridTempIndex_InitialCcType", 23),
	LIQUID_INITIAL_TYPE("Initial Liquid Type", "GridTempIndex_InitialLiquidType", 23),
	CC_ATI_INITIAL_TYPE("Initial Cc Ati Type", "GridTempIndex_InitialCcAtiType", 23),
	MELT_ATI_INITIAL_TYPE("Initial Melt Ati Type", "GridTempIndex_InitialMeltAtiType", 23),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	
	private String internalName;
	private String noBlanksName;
	private String displayStringKey;
	private int orderIndex;
	
	GriddedTempIndexParameter(String i, String s, int n) {
		internalName = i;
		displayStringKey = s;
		orderIndex = n;
		// Computed once here from the internal name, so fromName does not rebuild it on each
		// lookup.
		noBlanksName = hms.util.FileUtil.removeSpaces(internalName);
	}

	@Override
	public String getKey() {
		// Returns the internal name with its spaces, not the form fromName matches.
		return internalName;
	}

	public String getNoBlanksName() {
		return noBlanksName;
	}

	@Override
	public int getIndex() {
		return orderIndex;
	}

	@Override
	public String getLabel(boolean includeCategory) {
		// With the category, the label reads as the method's message text, " - ", then the
		// parameter's message text.
		String cat = (includeCategory ? (Messages.getText("GridTempIndex_Name") + " - ") : "");
		return cat.concat(Messages.getText(displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return SnowMethod.GRIDDED_TEMPERATURE_INDEX;
	}

	public static GriddedTempIndexParameter fromName(String name) {
		for (GriddedTempIndexParameter m : values()) {
			// A null or unknown name matches nothing, since equalsIgnoreCase is false for null,
			// and UNDEFINED is returned.
			if (m.getNoBlanksName().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return UNDEFINED;
	}

	@Override
	public HecDouble toEnglish(ParameterValue pv) {
		HecDouble v = new HecDouble(pv.getValue());
		// Only CONSTANT_CCATI_VALUE is converted, and only from unit system 2. Every other case
		// returns the value unchanged.
		if ((pv.getUnitSystem() != 1) && pv.getParameter().equals(CONSTANT_CCATI_VALUE)) {
			double t = pv.getValue().value();
			int precision = pv.getValue().precision();
			if (pv.getUnitSystem() == 2) {
				// Celsius to Fahrenheit
				t = t * 9 / 5 + 32;
				// A negative precision is left as it is; otherwise two more digits are kept.
				if (precision >= 0) {
					precision = precision + 2;
				}
				v.set(t, precision);
			}
		}
		return v;
	}

	@Override
	public HecDouble toSi(ParameterValue pv) {
		HecDouble v = new HecDouble(pv.getValue());
		// Mirror of toEnglish: only CONSTANT_CCATI_VALUE given in unit system 1 is converted.
		if ((pv.getUnitSystem() != 2) && pv.getParameter().equals(CONSTANT_CCATI_VALUE)) {
			double t = pv.getValue().value();
			int precision = pv.getValue().precision();
			if (pv.getUnitSystem() == 1) {
				// Fahrenheit to Celsius
				t = (t - 32) * 5 / 9;
				// Precision is lowered by two only when that keeps it at zero or above.
				if (precision >= 2) {
					precision = precision - 2;
				}
				v.set(t, precision);
			}
		}
		return v;
	}
	
	
}
