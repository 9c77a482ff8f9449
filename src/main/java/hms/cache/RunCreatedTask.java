/*
 * Replays a run's input change on the pooled executor as the manager's element update.
 */
package hms.cache;

class RunCreatedTask implements Runnable
{
	final RunElementListener owner;

	RunCreatedTask(RunElementListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.owner.onElementUpdate(this.owner.forecast);
	}
}
