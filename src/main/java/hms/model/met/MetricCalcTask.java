/*
 * A Callable that updates the owner's meteorologic model after a grid data item changes. The
 * two-argument form leaves the group empty, which later selects removal. The four-argument form
 * carries an old and a new name for replacement. call simply delegates to compute.
 */
package hms.model.met;

import hms.model.data.grid.DataType;

import java.util.concurrent.Callable;

class MetricCalcTask implements Callable
{
	public MetricCalcTask(
		MetProxy meteorology,
		String variable,
		DataType replacement)
	{
		owner = meteorology;
		group = "";
		name = variable;
		metricType = replacement;
	}

	public MetricCalcTask(
		MetProxy meteorology,
		String newGroup,
		String newName,
		DataType variable)
	{
		owner = meteorology;
		group = newGroup;
		name = newName;
		metricType = variable;
	}

	/**
	 * Returns -1 when the group or name is null, -2 when the type is null or UNKNOWN, and
	 * otherwise the model's result.
	 */
	public Integer compute()
		throws Exception
	{
		// Without a group and name there is nothing to update.
		if (group == null || name == null)
			return -1;

		// If no type was specified, then it is not a valid type.
		if (metricType == null || metricType.equals(DataType.UNKNOWN))
			return -2;

		// acquire may load the model from its file; the finally block's release balances the usage
		// count even when the update throws, so the model can still unload.
		MetModel model = owner.acquire();
		try
		{
			// For example, group "A" and name "B" replace A with B, while an empty group removes
			// the entries for the name.
			if (group.length() > 0 && name.length() > 0)
				return model.replaceDataCategories(group, name, metricType);
			return model.removeDataCategories(name, metricType);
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
	private final DataType metricType;
	final MetProxy owner;
}
