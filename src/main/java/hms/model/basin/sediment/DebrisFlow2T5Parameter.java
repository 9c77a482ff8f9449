package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.Messages;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/*ParameterTypes for the LA Debris Flow Erosion Method*/

public enum DebrisFlow2T5Parameter implements Descriptor, LapseRateMetMethod
{
    /** Sediment Concentration Exponent. */

    CONCENTRATION_EXPONENT ("Sediment Concentration Exponent", "ELA2T5_ConcentrationExponent_DK", 6),
    /** Fire factor value */
    FIRE_FACTOR            ("Fire Factor", "ELA2T5_FireFactor_DK", 3),
    /** Erosion Flow rate threshold value */
    FLOW_RATE_THRESHOLD    ("Erosion Flow Rate Threshold", "ELA2T5_FlowThreshold_DK",5),
    /** Percent Burn value */
    PERCENT_BURN           ("Percent Burn", "ELA2T5_PercentBurn_DK",4),
    /** Relief Ratio Value */
    RELIEF_RATIO           ("Relief Ratio", "ELA2T5_ReliefRatio_DK",2),
    /** Transposition Factor Value */
    TRANSPOSITION_FACTOR   ("Transposition Factor", "ELA2T5_TranspositionFactor_DK",1),
    /** Gradation Curve Name */
    GRADATION_CURVE        ("Gradation Curve Name", "ELA2TF_GradationCurve_DK",7),
    /** Undefined Value */
    UNDEFINED              ("Undefined", "ELA2T5_Undefined",-1);


    private final String _internalName;
    private final String _noBlanksName;
    private final String _displayStringKey;
    private final int _orderIndex;

    /**
     * Basic constructor.
     * @param str internal name
     */

    DebrisFlow2T5Parameter(String str, String key, int orderIndex)
    {
        // The internal name serves as the key from getKey and, with spaces removed, as the name
        // that fromName matches.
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
        // The index is not declaration order, and UNDEFINED returns -1, so callers that sort or
        // index by it must allow a negative value.
        return _orderIndex;
    }

    /**
     * Gets the label for the listboxes.
     */
    @Override
    public String getLabel(boolean includeUnitName)
    {
        // With includeUnitName the erosion method's display name and " - " come first; otherwise
        // only the localized text is returned.
        String label = ((includeUnitName) ? getUnit().getDisplayName() + " - " : "");
        return label.concat(Messages.getText(_displayStringKey));
    }

    /**
     * Gets the erosion method the parameter is associated with.
     */
    @Override
    public ModelMethod getUnit()
    {
        return ErosionMethodType.LA_DEBRIS_FLOW_2T5;
    }

    /**
     * Get enum from underlying key.
     * @param nameToCheck The name used to search
     */
    public static DebrisFlow2T5Parameter fromName(String nameToCheck)
    {
        // The match is case-insensitive against the spaceless name, so "reliefratio" finds
        // RELIEF_RATIO but "Relief Ratio" does not; no match or null gives UNDEFINED.
        for (DebrisFlow2T5Parameter currentDebrisflow2t5Parameter : DebrisFlow2T5Parameter.values())
        {
            if (currentDebrisflow2t5Parameter.getNoBlanksName().equalsIgnoreCase(nameToCheck))
            {
                return currentDebrisflow2t5Parameter;
            }
        }
        return UNDEFINED;
    }

	// Unit system 1 is English, 2 is metric
	@Override
	public HecDouble toEnglish(ParameterValue v)
	{
		// Only RELIEF_RATIO in unit system 2 is converted; any other parameter or unit system
		// returns the value unchanged.
		HecDouble precipEnglish = new HecDouble(v.getValue());
		if (v.getUnitSystem() != 1 
			&& v.getParameter().equals(DebrisFlow2T5Parameter.RELIEF_RATIO))
		{
			double si = v.getValue().value();
			int precision = v.getValue().precision();
			if (v.getUnitSystem() == 2)
			{
				double METERS_TO_FEET = 3.280839895013123;
				double KILOMETERS_TO_MILES = 0.621371192237334;
				// m/km to ft/mi: 1.0 m/km * 3.2808 / 0.62137 = 5.28 ft/mi, kept with one more
				// digit of precision.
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
			&& v.getParameter().equals(DebrisFlow2T5Parameter.RELIEF_RATIO))
		{
			double eng = v.getValue().value();
			int precision = v.getValue().precision();
			if (v.getUnitSystem() == 1)
			{
				double FEET_TO_METERS = 0.3048;
				double MILES_TO_KILOMETERS = 1.609344;
				// ft/mi to m/km, the inverse of toEnglish: 5.28 * 0.3048 / 1.609344 = 1.0 m/km.
				double si = eng * FEET_TO_METERS / MILES_TO_KILOMETERS;
				precision ++;
				precipSi.set(si, precision);
			}
		}
		return precipSi;
	}
}
