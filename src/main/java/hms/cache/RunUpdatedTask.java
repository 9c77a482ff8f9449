/*
 * Delivers a run's last-execution change to the manager, which re-checks the default, empty-named
 * compute.
 */
package hms.cache;

import hec.heclib.util.HecTime;

class RunUpdatedTask implements Runnable
{
	final HecTime time;
	final RunElementListener owner;

	RunUpdatedTask(RunElementListener owner, HecTime time)
	{
		this.owner = owner;
		this.time = time;
	}

	@Override
	public void run()
	{
		owner.owner.onElementTimeChange(this.owner.forecast, time);
	}
}
