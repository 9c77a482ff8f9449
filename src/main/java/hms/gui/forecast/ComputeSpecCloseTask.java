package hms.gui.forecast;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Closes the owning dialog when the changed compute spec isn't a forecast
 * or belongs to a different forecast.
 */
class ComputeSpecCloseTask implements Runnable
{
	//#region class members
	final ComputeSpecification spec;
	final ComputeSpecListener owner;
	//#endregion

	ComputeSpecCloseTask(ComputeSpecListener owner, ComputeSpecification spec)
	{
		this.owner = owner;
		this.spec = spec;
	}

	/**
	 * Three-way policy for whether to tear the dialog down:
	 * <ol>
	 *   <li>No spec at all.</li>
	 *   <li>The spec's compute type isn't FORECAST.</li>
	 *   <li>The spec's name differs from the one this dialog is editing.</li>
	 * </ol>
	 * A {@link NullPointerException} from a stale back-reference is swallowed.
	 */
	@Override
	public void run()
	{
		try
		{
			// Checks run in order: a missing spec, a non-forecast spec, then a name mismatch. Any
			// one of them closes the dialog without prompting.
			if(spec == null) // there is no spec
				owner.owner.close(false);
			else if(!spec.getComputeType().equals(ComputeType.FORECAST)) // the new spec is not for a forecast
				owner.owner.close(false);
			else if(DataUtil.nameComparator().compare(spec.getName(), owner.outer.paramPanel.getBasinName()) != 0) // the new spec is for another forecast
				owner.owner.close(false);
		}
		catch(NullPointerException ignored) {}
	}
}
