/*
 * Receives blending parameter changes through no-op callbacks that subclasses override, and can
 * detach itself from its owning model.
 */
package hms.model.basin.b;

import hms.ParameterValue;

public class BlendObserver
{
	BlendModel owner;

	public void release()
	{
		if (owner != null)
		{
			owner.removeListener(this);
			owner = null;
		}
	}
	
    public void onMaxTimeSpan(ParameterValue value)
    {
    }

    public void onMissingPercent(ParameterValue value)
    {
    }
	
}
