/*
 * Removes the zone with the given name from a zone configuration, passing true to removeElement.
 * An absent name is a no-op that returns 0, and any thrown error is reported and returns -1.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;

import java.util.concurrent.Callable;

public class RemoveTask implements Callable
{
	private ZoneConfiguration manager;
	private String name;

	public RemoveTask(final ZoneConfiguration manager, final String name)
	{
		this.manager = manager;
		this.name = name;
	}

	public Integer execute() throws Exception
	{
		try {
			final BasinZone zone = this.manager.getZone(this.name);
			if (zone != null) {
				this.manager.removeElement(zone, true);
			}
			return new Integer(0);
		}
		catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception {
		return this.execute();
	}
}
