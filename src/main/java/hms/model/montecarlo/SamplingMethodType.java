/*
 * Lists the sampling methods a Monte Carlo parameter can use. Each constant pairs the internal
 * name that is written to and read back from files with a message key that Messages turns into the
 * display name.
 */
package hms.model.montecarlo;

import hms.Messages;

public enum SamplingMethodType
{
	COMBINATION("Combination", "SamplingMethod_Combination"),
	EPSILON("Epsilon", "SamplingMethod_Epsilon"),
	MONTHLY_PDF("Monthly PDF", "SamplingMethod_MonthlyPDF"),
	PDF("PDF", "SamplingMethod_PDF"),
	SPECIFIED_SEQUENCE("Specified Sequence", "SamplingMethod_SpecifiedSequence"),
	SPECIFIED_RANDOM_INDEPENDENT_INDEX(
			"Specified Random Independent Index",
			"SamplingMethod_SpecifiedRandomIndependentIndex"),
	SPECIFIED_RANDOM_SAME_INDEX(
			"Specified Random Same Index",
			"SamplingMethod_SpecifiedRandomSameIndex"),
	/**
	 * Returned when a name matches no sampling method.
	 */
	UNDEFINED("Undefined", "");

	private String _internalName;
	private String _displayStringKey;

	SamplingMethodType(String a_value, String a_displayStringKey)
	{
		_internalName = a_value;
		_displayStringKey = a_displayStringKey;
	}

	@Override
	public String toString()
	{
		// The internal name is what fromInternalName matches and what TableSamplingMethod.write
		// prints, so changing it changes how saved names are read back.
		return _internalName;
	}

	public String getDisplayName()
	{
		return Messages.getMessage(_displayStringKey);
	}

	/**
	 * Matching ignores case, so "pdf" gives PDF; the old name "Specified" is checked only after no
	 * constant matched, and any other text gives UNDEFINED.
	 */
	public static SamplingMethodType fromInternalName(String a_internalName)
	{
		for (SamplingMethodType type : values())
		{
			if (type.toString().equalsIgnoreCase(a_internalName))
			{
				return type;
			}
		}

		// The legacy name "Specified" maps to SPECIFIED_SEQUENCE
		if (a_internalName.equalsIgnoreCase("Specified"))
		{
			return SPECIFIED_SEQUENCE;
		}

		return UNDEFINED;
	}
}
