package hms.model.met;

/**
 * Listens to a meteorologic model for subbasins being added and removed.
 */
public class SubbasinObserver extends MetEventHandler
{
	public SubbasinObserver(MetModel model)
	{
		super(model);
	}

	/**
	 * Stops listening to the model.
	 */
	public void dispose()
	{
		detach();
	}

	@Override
	public void handleRecord(SubbasinMet data)
	{
		subbasinAdded(data);
	}

	@Override
	public void handleRecordEnd(SubbasinMet data)
	{
		subbasinRemoved(data);
	}

	/** Called when a subbasin is added to the model. */
	public void subbasinAdded(SubbasinMet basin)
	{
	}

	/** Called when a subbasin is removed from the model. */
	public void subbasinRemoved(SubbasinMet basin)
	{
	}
}
