/*
 * Delivers a run's last-modified change to the manager, which re-checks each compute of that run.
 */
package hms.cache;

import hec.heclib.util.HecTime;

class RunTimeChangedTask implements Runnable
{
	final HecTime time;
	final RunElementListener owner;

	RunTimeChangedTask(RunElementListener owner, HecTime time)
	{
		this.owner = owner;
		this.time = time;
	}

	@Override
	public void run()
	{
		owner.owner.onElementTime(this.owner.forecast, time);
	}
}
