/*
 * Enumerates the Hargreaves shortwave parameters: COEFFICIENT, plus an UNDEFINED member that
 * fromNoBlanksName returns when no name matches. Each member keeps its name, a version with spaces
 * removed for matching file keys, a message key and an order index. toSi and toEnglish rescale the
 * coefficient between its Celsius and Fahrenheit forms.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum HargreavesParameter implements Descriptor, LapseRateMetMethod
{
	COEFFICIENT("Adjustment Coefficient", "", 1),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String _internalName;
	private final String _noBlanksName;
	private final String _displayStringKey;
	private final int _orderIndex;

	private HargreavesParameter(String name, String displayStringKey, int orderIndex)
	{
		_internalName = name;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeSpaces(name);
	}

	public String getKey()
	{
		return _internalName;
	}

	public String getNoBlanksName()
	{
		return _noBlanksName;
	}

	public int getIndex()
	{
		return _orderIndex;
	}

	public String getLabel(boolean cap)
	{
		String prefix = "";
		if (cap)
			prefix = Messages.getText("Hargreaves_Name") + " - ";
		return prefix + Messages.getText(_displayStringKey);
	}

	/**
	 * Gets the unit applicable to the parameter.
	 *
	 * @return The unit applicable to the parameter.
	 */
	public ModelMethod getUnit()
	{
		return ShortwaveType.HARGREAVES;
	}

	/**
	 * Tries to match the ID without blanks to a {@link HargreavesParameter} member.
	 *
	 * @param id The no blanks id as in {@link #getNoBlanksName()}.
	 * @return The matching member if found, otherwise {@link #UNDEFINED}.
	 */
	public static HargreavesParameter fromNoBlanksName(String id)
	{
		// Matching ignores case. A null id matches nothing, since equalsIgnoreCase(null) is false,
		// and yields UNDEFINED.
		for (HargreavesParameter mpt : HargreavesParameter.values())
			if (mpt.getNoBlanksName().equalsIgnoreCase(id))
				return mpt;
		return UNDEFINED;
	}

	/**
	 * The coefficient is per square root of a degree, so the SI value is the English value ×
	 * √(9/5). Any unit system other than 2 is scaled and the precision kept; example: 0.17 becomes
	 * 0.17 × 1.3416 ≈ 0.2281. Other parameters come back unscaled.
	 */
	public HecDouble toSi(ParameterValue pv)
	{
		HecDouble hec = new HecDouble(pv.getHecDouble());
		if (pv.getParameter().equals(HargreavesParameter.COEFFICIENT))
		{
			if (pv.getUnitSystem() != 2)
			{
				double value = pv.getHecDouble().value();
				int precision = pv.getHecDouble().precision();
				hec.set(value*Math.sqrt(9.0/5.0), precision);
			}
		}
		return hec;
	}

	/**
	 * The inverse scaling: any unit system other than 1 is multiplied by √(5/9) ≈ 0.7454, so 0.17
	 * becomes about 0.1267.
	 */
	public HecDouble toEnglish(ParameterValue pv)
	{
		HecDouble hec = new HecDouble(pv.getHecDouble());
		if (pv.getParameter().equals(HargreavesParameter.COEFFICIENT))
		{
			if (pv.getUnitSystem() != 1)
			{
				double value = pv.getHecDouble().value();
				int precision = pv.getHecDouble().precision();
				hec.set(value*Math.sqrt(5.0/9.0), precision);
			}
		}
		return hec;
	}
}
