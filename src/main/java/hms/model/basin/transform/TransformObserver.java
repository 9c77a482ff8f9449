/*
 * Holds a transform and registers itself as its listener on construction. detach unregisters and
 * clears the reference, and because of the null check a second detach does nothing.
 */
package hms.model.basin.transform;

import java.util.logging.Logger;

public class TransformObserver
{
	private static final Logger LOGGER = Logger.getLogger(TransformObserver.class.getName());
	protected Transform transform;

	public TransformObserver(Transform transform)
	{
		this.transform = transform;
		this.transform.addListener(this);
	}

	public void detach()
	{
		if (this.transform != null)
		{
			this.transform.removeListener(this);
			this.transform = null;
		}
	}

	public void onDetached()
	{
	}
}
