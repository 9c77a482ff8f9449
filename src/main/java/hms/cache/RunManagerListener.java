package hms.cache;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;
import hms.model.project.ComputeType;

/**
 * Listens to the forecast manager and updates the observer.
 *
 */
class RunManagerListener extends ForecastObserver
{
	private ForecastRunManager owner;

	RunManagerListener(ForecastManager forecastManager, ForecastRunManager owner)
	{
		super(forecastManager);
		this.owner = owner;
	}

	/**
	 * Releases reference to owner.
	 */
    @Override
	public void detach()
    {
    	super.detach();
    	this.owner = null;
    }

	@Override	public void onAlternativeAdded(Forecast a)
	{
		// owner is null after dispose. The NullPointerException from a late callback is caught and
		// dropped.
		try
		{
			this.owner.watchElement(a);
		}
		catch (NullPointerException e)
		{
			// ignored when the owner has already been disposed
		}
	}
	@Override	public void onAlternativeRemoved(Forecast a)
	{
		try
		{
			// Listeners are told of the change before the watcher is removed.
			this.owner.notifyElementUpdate(a);
			this.owner.removeWatcher(ComputeType.FORECAST, a.getRunName());
		}
		catch (NullPointerException e)
		{
			// ignored when the owner has already been disposed
		}
	}

}
