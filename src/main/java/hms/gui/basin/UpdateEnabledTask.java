package hms.gui.basin;


/**
 * Applies the forecast panel's enabled state on the event thread.
 */
class UpdateEnabledTask implements Runnable
{
	final ForecastAltPanel owner;
	final boolean savePermitted;

	UpdateEnabledTask(ForecastAltPanel owner, boolean savePermitted)
		{
		this.owner = owner;
		this.savePermitted = savePermitted;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// The synchronous branch of updateEnabled reads the permission again and sets every
		// input from it.
		this.owner.updateEnabled(true);
		}

	} // UpdateEnabledTask
