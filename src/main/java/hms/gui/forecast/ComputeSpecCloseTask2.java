package hms.gui.forecast;

import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

/**
 * Closes the owning panel when the compute spec is missing, isn't a forecast,
 * or targets a different forecast than the panel is editing.
 */
class ComputeSpecCloseTask2 implements Runnable
{
	//#region class members
	final ComputeSpecification spec;
	final ComputeSpecListener2 owner;
	//#endregion

	ComputeSpecCloseTask2(ComputeSpecListener2 owner, ComputeSpecification spec)
	{
		this.owner = owner;
		this.spec = spec;
	}

	/**
	 * Three-way policy for when to close the panel:
	 * <ol>
	 *   <li>No spec at all.</li>
	 *   <li>The spec is not for a forecast.</li>
	 *   <li>The spec is for a different forecast than the one being edited.</li>
	 * </ol>
	 * Any {@link NullPointerException} from stale back-references is swallowed.
	 */
	@Override
	public void run()
	{
		try
		{
			// This uses the same order as ComputeSpecCloseTask, but matches against the panel's
			// specification name rather than a basin name.
			if(spec == null) // there is no spec
				owner.owner.close();
			else if(!spec.getComputeType().equals(ComputeType.FORECAST)) // the new spec is not for a forecast
				owner.owner.close();
			else if(DataUtil.nameComparator().compare(spec.getName(), owner.outer.simulation.getName()) != 0) // the new spec is for another forecast
				owner.owner.close();
		}
		catch(NullPointerException ignored) {}
	}
}
