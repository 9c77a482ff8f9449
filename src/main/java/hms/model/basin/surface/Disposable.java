/*
 * A listener that joins a surface's listener list when built and leaves it on detach; detach nulls
 * the reference, so a second detach does nothing.
 */
package hms.model.basin.surface;

import java.util.logging.Logger;

public class Disposable
{
	private static final Logger log = Logger.getLogger(Disposable.class.getName());
	protected ComponentSource surface;

	public Disposable(ComponentSource surface)
	{
		this.surface = surface;
		this.surface.addListener(this);
	}


	public void detach()
	{
		if (surface != null)
		{
			surface.removeListener(this);
		}
		surface = null;
	}

	
	public void onUpdate() { /* no op */ }
}
