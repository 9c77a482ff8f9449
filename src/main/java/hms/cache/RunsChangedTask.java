/*
 * Delivers a change in run names to the manager, which re-checks each compute.
 */
package hms.cache;

class RunsChangedTask implements Runnable
{
	final RunElementListener owner;

	RunsChangedTask(RunElementListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.owner.onRunLoaded(this.owner.forecast);
	}
}
