/*
 * Listener that registers itself with a sediment handler when built and receives onMethodChanged
 * whenever that handler notifies; dispose unregisters it.
 */
package hms.model.basin.diverter;

import java.util.logging.Logger;

public class MethodListener
{
	private static final Logger LOG = Logger.getLogger(MethodListener.class.getName());

	SedimentHandler method;

	public MethodListener(SedimentHandler sedimentMethod)
	{
		method = sedimentMethod;
		method.addListener(this);
	}

	public void dispose()
	{
		// The null check and the reset to null make a second dispose do nothing.
		if(method != null)
		{
			method.removeListener(this);
		}

		method = null;
	}

	/** The name the editors' listeners use for dispose. */
	public void detach()
	{
		dispose();
	}

	public void onMethodChanged(SedimentHandler newMethod)
	{
	}
}
