package hms.model.met;

import hec.heclib.util.HecTime;
import hms.model.ComputeLink;

import java.util.logging.Level;

/**
 * Forwards changes in the loaded meteorologic model to its proxy: name, description and all three
 * kinds of modification time. A NullPointerException is logged and not passed back to the model.
 */
class Keyed extends ComputeLink
{
	final MetProxy proxy;

	public Keyed(MetProxy proxy, MetModel model)
	{
		super(model);
		this.proxy = proxy;
	}

	@Override
	public void onNameChanged(String name)
	{
		try
		{
			proxy.setName(name);
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	@Override
	public void onDescriptionChanged(String description)
	{
		try
		{
			proxy.setDescription(description);
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	@Override
	public void onModified(HecTime date)
	{
		updateLastModified(date);
	}

	@Override
	public void onComponentModified(HecTime date)
	{
		updateLastModified(date);
	}

	@Override
	public void onDependentModified(HecTime date)
	{
		updateLastModified(date);
	}

	private void updateLastModified(HecTime date)
	{
		try
		{
			proxy.updateLastModified(date);
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}
}
