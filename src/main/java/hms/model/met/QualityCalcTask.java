/*
 * A Callable that applies a gage rename or removal to the owner's meteorologic model, with the
 * model held open between acquire and release. An empty group, which the three-argument
 * constructor always sets, means removal. Two non-empty names mean replacement.
 */
package hms.model.met;

import hms.model.data.gage.GageType;

import java.util.concurrent.Callable;

class QualityCalcTask implements Callable
{
	public QualityCalcTask(
		MetProxy meteorology,
		String variable,
		GageType replacement)
	{
		owner = meteorology;
		group = "";
		name = variable;
		dataType = replacement;
	}

	public QualityCalcTask(
		MetProxy meteorology,
		String newGroup,
		String newName,
		GageType variable)
	{
		owner = meteorology;
		group = newGroup;
		name = newName;
		dataType = variable;
	}

	/**
	 * The codes are -1 for a null group or name and -2 for a missing or UNKNOWN gage type; any
	 * other value comes from the model call.
	 */
	public Integer compute()
		throws Exception
	{
		// Without a group and name there is nothing to update.
		if (group == null || name == null)
			return -1;

		// If no type was specified, then it is not a valid type.
		if (dataType == null || dataType.equals(GageType.UNKNOWN))
			return -2;

		MetModel model = owner.acquire();
		try
		{
			if (group.length() > 0 && name.length() > 0)
				return model.replaceDataRecords(group, name, dataType);
			return model.removeDataRecords(name, dataType);
		}
		finally
		{
			// release runs even on failure so that each acquire is paired with one release.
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
	private final GageType dataType;
	final MetProxy owner;
}
