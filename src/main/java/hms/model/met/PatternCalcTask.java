package hms.model.met;

import hms.model.data.PairedDataType;

import java.util.concurrent.Callable;

/**
 * Callable that updates pattern variables in the meteorologic model. A non-empty group and name
 * call replaceDataVariables, while an empty group calls removeDataVariables.
 */
class PatternCalcTask implements Callable
{
	public PatternCalcTask(
		MetProxy meteorology,
		String variable,
		PairedDataType replacement)
	{
		owner = meteorology;
		group = "";
		name = variable;
		patternType = replacement;
	}

	public PatternCalcTask(
		MetProxy meteorology,
		String newGroup,
		String newName,
		PairedDataType variable)
	{
		owner = meteorology;
		group = newGroup;
		name = newName;
		patternType = variable;
	}

	/**
	 * Returns -1 for a null group or name and -2 for a missing or UNKNOWN_PD type.
	 * GROUNDMELT_PATTERN returns 0. None of these loads the model.
	 */
	public Integer compute()
		throws Exception
	{
		// Without a group and name there is nothing to update.
		if (group == null || name == null)
			return -1;

		// If no type was specified, then it is not a valid type.
		if (patternType == null || patternType.equals(PairedDataType.UNKNOWN_PD))
			return -2;

		// Groundmelt patterns need no update.
		if (patternType.equals(PairedDataType.GROUNDMELT_PATTERN))
			return 0;

		// Released in finally, so even a failed update lets the model save and unload.
		MetModel model = owner.acquire();
		try
		{
			if (group.length() > 0 && name.length() > 0)
				return model.replaceDataVariables(group, name, patternType);
			return model.removeDataVariables(name, patternType);
		}
		finally
		{
			owner.release();
		}
	}

	@Override
	public Object call()
		throws Exception
	{
		return compute();
	}

	private final String group;
	private final String name;
	private final PairedDataType patternType;
	final MetProxy owner;
}
