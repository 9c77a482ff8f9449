/*
 * Carries a compute variant's status change and its time from the run listener to the manager's
 * onElementEvent, which queues an update or clear task.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.project.SimulationVariant;

class RunStatusChangedTask implements Runnable
{
	final SimulationVariant variant;
	final HecTime time;
	final RunElementListener owner;

	RunStatusChangedTask(RunElementListener owner, SimulationVariant variant, HecTime time)
	{
		this.owner = owner;
		this.variant = variant;
		this.time = time;
	}

	@Override
	public void run()
	{
		owner.owner.onElementEvent(this.owner.forecast, variant, time);
	}
}
