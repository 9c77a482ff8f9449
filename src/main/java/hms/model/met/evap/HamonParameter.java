/*
 * Descriptors for the Hamon ET parameters: each constant carries a key, a message key for its
 * label and an order index, and reports the Hamon ET type as its method. The unit conversions
 * rescale only the coefficient, multiplying it by a length factor when its value is not already in
 * the target unit system; any other parameter comes back as a new HecDouble built from the
 * unchanged value.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.UnitConversion;
import hms.util.FileUtil;

public enum HamonParameter implements Descriptor, LapseRateMetMethod {
	COEFFICIENT("Hamon Coefficient", "HamonET_Coef_L", 0),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;

	private HamonParameter(String internalName, String key, int orderIdx) {
		_internalName = internalName;
		_displayStringKey = key;
		_orderIndex = orderIdx;
		_noBlanksName = FileUtil.stripBlanks(internalName);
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
	public String getLabel(boolean includePrepend) {
		// With includePrepend the label reads as the method name, a dash, then the parameter
		// label; without it only the parameter label is returned.
		return (includePrepend ? Messages.get("HamonET_Name") + " - " : "").concat(Messages.get(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return EtType.HAMON;
	}

	@Override
	public HecDouble toSi(ParameterValue pv) {
		HecDouble hd = new HecDouble(pv.getValue());
		// A value already in unit system 2 is returned unscaled; a scaled value keeps the
		// precision of the original.
		if (pv.getParameter().equals(COEFFICIENT) && pv.getUnitSystem() != 2) {
			double val = pv.getValue().value();
			int precision = pv.getValue().precision();
			// inch to millimeter factor
			hd.set(val * UnitConversion.getFactor(201, 101), precision);
		}
		return hd;
	}

	@Override
	public HecDouble toEnglish(ParameterValue pv) {
		HecDouble hd = new HecDouble(pv.getValue());
		// Mirror of toSi: only a coefficient not already in unit system 1 is scaled, with the
		// inverse factor and the original precision.
		if (pv.getParameter().equals(COEFFICIENT) && pv.getUnitSystem() != 1) {
			double val = pv.getValue().value();
			int precision = pv.getValue().precision();

			// millimeter to inch factor
			hd.set(val * UnitConversion.getFactor(101, 201), precision);
		}
		return hd;
	}
}
