package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Watches one MetProxy and reports every change to it (load, unload, modification, close) through
 * onChange. Registers with the proxy when made and stays a listener until detach.
 */
public class MetProxyWatcher implements ExplorerTreeModel
{
	/** The proxy watched. */
	protected final MetProxy proxy;

	public MetProxyWatcher(MetProxy proxy)
	{
		this.proxy = proxy;
		this.proxy.addListener(this);
	}

	/**
	 * Removes this watcher from the proxy's listeners.
	 */
	public void detach()
	{
		proxy.removeListener(this);
	}

	/** Called on any change to the watched proxy. */
	public void onChange() {}

	@Override
	public void modelLoaded(MetModel model)
	{
		onChange();
	}

	@Override
	public void modelClosing()
	{
		onChange();
	}

	@Override
	public void modelClosed()
	{
		onChange();
	}

	@Override
	public void modelModified(HecTime lastModified)
	{
		onChange();
	}

	@Override
	public void proxyClosed()
	{
		onChange();
	}
}
