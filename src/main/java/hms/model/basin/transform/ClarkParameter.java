/*
 * Describes each Clark parameter with a key, a message key for its label and an order index, with
 * UNDEFINED at -1 as the no-match result. fromNoBlanksName finds a parameter by its key with
 * spaces removed. toEnglish and toSi change only a flow path slope given in the other unit system.
 * They scale it by a ratio of UnitConversions constants and shift its precision by one; every
 * other value is returned at its own value.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.UnitConversions;

public enum ClarkParameter implements Descriptor, LapseRateMetMethod
{
	FLOW_PATH_LENGTH("Flow Path Length", "ClarkFlowPathLength", 3),
	FLOW_PATH_SLOPE("Flow Path Slope", "ClarkFlowPathSlope", 4),
	INDEX_EXCESS("Index Excess", "ClarkIndexExcess", 2),
	TC("Time of Concentration", "ClarkTc", 0),
	R("Storage Coefficient", "ClarkStorageCoeff", 1),
	/**
	 * Shares order index 4 with FLOW_PATH_SLOPE.
	 */
	RESISTANCE_COEFFICIENT("Resistance Coefficient", "ClarkResistanceCoefficient", 4),
	R_SF("Storage Coefficient Scale Factor", "ClarkStorageCoeff_SF", 6),
	TC_SF("Time of Concentration Scale Factor", "ClarkTc_SF", 5),
	UNDEFINED("Undefined", "Undefined", -1);

	private String _internalName;

	private String _displayStringKey;

	private String _noBlanksName;

	private int _orderIndex;

	private ClarkParameter( String internalName, String displayStringKey, int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// Derived once from the key; fromNoBlanksName matches against this value.
		_noBlanksName = hms.util.FileUtil.removeSpaces( internalName);
	}

	@Override
	public String getKey()
	{
		return _internalName;
	}

	public String getNoBlanksName()
	{
		return _noBlanksName;
	}

	@Override
	public int getIndex()
	{
		return _orderIndex;
	}

	@Override
	public String getLabel( boolean withPrefix)
	{
		String retval;

		// With the prefix, the label reads as the Clark name, " - ", then the parameter's own
		// text.
		if( withPrefix)
		{
			retval = hms.Messages.getText("TCL_Name") + " - ";
		}
		else
		{
			retval = "";
		}

		return retval.concat(hms.Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit()
	{
		return TransformMethod.CLARK;
	}

	/**
	 * Matching ignores case; a name that matches nothing yields UNDEFINED.
	 */
	public static ClarkParameter fromNoBlanksName(String name)
	{
		ClarkParameter[] values = ClarkParameter.values();
		for ( ClarkParameter parameter : values)
		{
			if ( parameter.getNoBlanksName().equalsIgnoreCase(name))
			{
				return parameter;
			}
		}
		return UNDEFINED;
	}

	@Override
	public HecDouble toEnglish( hms.ParameterValue value)
	{
		HecDouble retval;
		retval = new HecDouble( value.getValue());
		// Only a slope held in unit system 2 is converted; other parameters and systems keep their
		// value and precision.
		if ( value.getUnitSystem() == 2
			&& value.getParameter().equals(FLOW_PATH_SLOPE))
		{
			double newValue = value.getValue().value() *
				( UnitConversions.UNITS_100_TO_200 / UnitConversions.UNITS_103_TO_203);
			int newPrecision = value.getValue().precision();
			// One decimal digit is dropped but never below 1, e.g. precision 3 becomes 2 and 1
			// stays 1; toSi always adds one, so 2 becomes 3.
			if ( newPrecision > 1)
			{
				newPrecision--;
			}
			retval.set( newValue, newPrecision);
		}
		return retval;
	}

	@Override
	public HecDouble toSi( hms.ParameterValue value)
	{
		HecDouble retval;
		retval = new HecDouble( value.getValue());
		if ( value.getUnitSystem() == 1 && value.getParameter().equals(FLOW_PATH_SLOPE))
		{
			double newValue = value.getValue().value() *
				( UnitConversions.UNITS_200_TO_100 / UnitConversions.UNITS_203_TO_103);
			int newPrecision = value.getValue().precision();
			newPrecision++;
			retval.set( newValue, newPrecision);
		}
		return retval;
	}

}
