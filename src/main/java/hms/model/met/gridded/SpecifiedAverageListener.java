package hms.model.met.gridded;

/**
 * Listen to an averaged storm group
 */
public class SpecifiedAverageListener
extends PrecipMethodHandler
{
	/**
	 * Callback holder for the allow-depth-override setting. Subclasses override the empty hook
	 * below.
	 */
	public SpecifiedAverageListener(SpecifiedAverageMethod meth)
	{
		super(meth);
	}
	
	/**
	 * <code>allowDepthOverride</code> of the storm group changed
	 * @param allow set to true to allow children to alter the handling of depth
	 */
	public void onAllowDepthOverrideChanged(boolean allow)
	{
	}

}
