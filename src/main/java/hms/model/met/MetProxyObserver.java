package hms.model.met;

import hec.heclib.util.HecTime;

/**
 * Watches one MetProxy for its meteorologic model being loaded and unloaded. Registers with the
 * proxy when made and stays a listener until detach; subclasses override the calls they need.
 */
public class MetProxyObserver implements ExplorerTreeModel
{
	/** The proxy watched. */
	protected final MetProxy proxy;

	public MetProxyObserver(MetProxy proxy)
	{
		this.proxy = proxy;
		this.proxy.addListener(this);
	}

	/**
	 * Removes this observer from the proxy's listeners.
	 */
	public void detach()
	{
		proxy.removeListener(this);
	}

	/**
	 * @return The name of the watched proxy.
	 */
	public String getProxyName()
	{
		return proxy.getName();
	}

	/** Called when the proxy has loaded its model. */
	public void onModelLoaded(MetModel model) {}

	/** Called when the proxy has unloaded its model. */
	public void onModelRemoved() {}

	@Override
	public void modelLoaded(MetModel model)
	{
		onModelLoaded(model);
	}

	@Override
	public void modelClosing() {}

	@Override
	public void modelClosed()
	{
		onModelRemoved();
	}

	@Override
	public void modelModified(HecTime lastModified) {}

	@Override
	public void proxyClosed() {}
}
