package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.snow.SnowMethod;
import hms.util.FileUtil;

/**
 * Provides the type of parameters used to represent the values of the banded
 * energy budget snow model.
 */
@Deprecated
public enum BandedParameter implements Descriptor, LapseRateMetMethod {

	/** Index precipitation variable */
	INDEX_PRECIP("Index Precipitation", "BandedTempIndexSnow_IndexPrecip", 1),
	/** Lapse rate */
	LAPSE_RATE("Lapse Rate", "BandedTempIndexSnow_LapseRate", 0),
	/** Undefined */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	/**
	 * Order index differs from declaration order: LAPSE_RATE is 0, INDEX_PRECIP is 1 and UNDEFINED
	 * is -1.
	 */
	private int _orderIndex;

	/**
	 * Creates a new instance of <code>BandedParameter</code>.
	 * 
	 * @param internalName
	 *            the internal name of the new object
	 * @param displayStringKey
	 *            the key to use to retrieve the display string using the
	 *            message table
	 * @param orderIndex
	 *            the zero-based order index of the object relative to other
	 *            instances of this type
	 * 
	 * @see Messages
	 */
	private BandedParameter(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeSpaces(internalName);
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
	public String getLabel(boolean includePrefix) {
		String prefix = "";
		// With the prefix, the label reads as the TI_Name text, a dash, then this parameter's
		// text.
		if (includePrefix)
			prefix = Messages.getText("TI_Name") + " - ";
		return prefix.concat(Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		// Every constant reports the temperature index snow method.
		return SnowMethod.TEMPERATURE_INDEX;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return _internalName;
	}

	/**
	 * Retrieves the SI value equivalency of a parameter value that is using
	 * English units.
	 * 
	 * @param param
	 *            the parameter to convert
	 * 
	 * @return the SI value equivalent to the parameter's value
	 */
	@Override
	public HecDouble toSi(ParameterValue param) {
		// Only LAPSE_RATE in unit system 1 is converted. Other kinds and systems come back with
		// the same value and precision.
		HecDouble result = new HecDouble(param.getValue());
		// unit system 1 holds English values, 2 holds SI values
		if (param.getUnitSystem() != 2 && param.getParameterKind().equals(LAPSE_RATE)) {
			double value = param.getValue().value();
			int precision = param.getValue().precision();
			if (param.getUnitSystem() == 1) {
				if (value == 0) {
					result.set(value, precision);
				} else {
					// This converts degrees F per 1000 ft to degrees C per 1000 m, keeping
					// precision. For example, 1.0 gives 0.5556 / 0.3048 = 1.8227.
					result.set((5.0 / 9.0) * (value / 0.3048), precision);
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the English value equivalency of a parameter value that is
	 * using SI units.
	 * 
	 * @param param
	 *            the parameter to convert
	 * 
	 * @return the English value equivalent to the parameter's value
	 */
	@Override
	public HecDouble toEnglish(ParameterValue param) {
		// Only LAPSE_RATE in unit system 2 is converted. Everything else is returned unchanged.
		HecDouble result = new HecDouble(param.getValue());
		// unit system 1 holds English values, 2 holds SI values
		if (param.getUnitSystem() != 1 && param.getParameterKind().equals(LAPSE_RATE)) {
			double value = param.getValue().value();
			int precision = param.getValue().precision();
			if (param.getUnitSystem() == 2) {
				if (value == 0) {
					result.set(value, precision);
				} else {
					// This is the inverse of toSi. For example, 1.8227 C/1000 m gives 1.8 * 1.8227
					// * 0.3048 = 1.0000 F/1000 ft.
					result.set((1.8 * value) * 0.3048, precision);
				}
			}
		}
		return result;
	}

}
