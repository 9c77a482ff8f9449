package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * ParameterTypes for the Debris Flow Erosion Method
 */
public enum DebrisFlowParameter implements Descriptor, LapseRateMetMethod
{
    /** Sediment Concentration Exponent */
    CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "ELADF_ConcentrationExponent_DK", 6),
    /**Fire factor value for erosion calculations */
    FIRE_FACTOR           ("Fire Factor", "ELADF_FireFactor_DK", 3),
    /** Flow rate threshold value */
    FLOW_RATE_THRESHOLD   ("Erosion Flow Rate Threshold", "ELADF_FlowThreshold_DK",5),
    /** Percent burn value */
    PERCENT_BURN          ("Percent Burn", "ELADF_PercentBurn_DK",4),
    /** Relief Ratio value */
    RELIEF_RATIO          ("Relief Ratio", "ELADF_ReliefRatio_DK",2),
    /** Transposition Factor value */
    TRANSPOSITION_FACTOR  ("Transposition Factor", "ELADF_TranspositionFactor_DK",1),
    /** Gradation curve name */
    GRADATION_CURVE       ("Gradation Curve Name", "ELADF_GradationCurve_DK",7),
    /** Undefined */
    UNDEFINED             ("Undefined", "ELADF_Undefined",-1);

    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;

    /**
     * Basic constructor.
     * @param str internal name
     */
    DebrisFlowParameter(String str, String key, int orderIndex)
    {
        // The internal name is returned by getKey and, stripped of spaces, is the name fromName
        // compares against.
        _internalName = str;
        _displayStringKey = key;
        _orderIndex = orderIndex;
        _noBlanksName = FileUtil.removeSpaces(str);
    }

    /**
     * Gets internal name, also used as key for other methods.
     */
    @Override
    public String getKey()
    {
        return _internalName;
    }

    /**
     * Gets the name with spaces removed.
     */
    public String getNoBlanksName()
    {
        return _noBlanksName;
    }

    /**
     * Gets order index.
     */
    @Override
    public int getIndex()
    {
        // The order index differs from declaration order, and UNDEFINED returns -1.
        return _orderIndex;
    }

    /**
     * Gets the label for the listboxes.
     */
    @Override
    public String getLabel(boolean includeUnitName)
    {
        // The erosion method's display name and " - " are prefixed only when includeUnitName is
        // true.
        String label = ((includeUnitName) ? getUnit().getDisplayName() + " - " : "");
        return label.concat(Messages.getText(_displayStringKey));
    }

    /**
     * Gets the erosion method the parameter is associated with.
     */
    @Override
    public ModelMethod getUnit()
    {
        return ErosionMethodType.LA_DEBRIS_FLOW;
    }

    /**
     * Get enum from underlying key.
     */
    public static DebrisFlowParameter fromName(String nameToCheck)
    {
        // The comparison ignores case and uses the spaceless name, so "PercentBurn" matches but
        // "Percent Burn" does not; null or no match returns UNDEFINED.
        for (DebrisFlowParameter currentParm : DebrisFlowParameter.values())
        {
            if (currentParm.getNoBlanksName().equalsIgnoreCase(nameToCheck))
            {
                return currentParm;
            }
        }
        return UNDEFINED;
    }

	// Unit system 1 is English, 2 is metric
	@Override
	public HecDouble toEnglish(ParameterValue v)
	{
		HecDouble precipEnglish = new HecDouble(v.getValue());
		// Only RELIEF_RATIO given in unit system 2 is converted; every other case returns an
		// unchanged copy of the value.
		if (v.getUnitSystem() != 1 
			&& v.getParameter().equals(DebrisFlowParameter.RELIEF_RATIO))
		{
			double si = v.getValue().value();
			int precision = v.getValue().precision();
			if (v.getUnitSystem() == 2)
			{
				double METERS_TO_FEET = 3.280839895013123;
				double KILOMETERS_TO_MILES = 0.621371192237334;
				// Converts m/km to ft/mi, for example 2.0 m/km * 3.2808 / 0.62137 = 10.56 ft/mi;
				// the precision is raised by one digit.
				double eng = si * METERS_TO_FEET / KILOMETERS_TO_MILES;
				precision++;
				precipEnglish.set(eng, precision);
			}
		}
		return precipEnglish;
	}
	
	@Override
	public HecDouble toSi(ParameterValue v)
	{
		HecDouble precipSi = new HecDouble(v.getValue());
		if (v.getUnitSystem() != 2 
			&& v.getParameter().equals(DebrisFlowParameter.RELIEF_RATIO))
		{
			double eng = v.getValue().value();
			int precision = v.getValue().precision();
			if (v.getUnitSystem() == 1)
			{
				double FEET_TO_METERS = 0.3048;
				double MILES_TO_KILOMETERS = 1.609344;
				// Converts ft/mi to m/km, for example 10.56 * 0.3048 / 1.609344 = 2.0 m/km,
				// reversing toEnglish.
				double si = eng * FEET_TO_METERS / MILES_TO_KILOMETERS;
				precision ++;
				precipSi.set(si, precision);
			}
		}
		return precipSi;
	}
}
