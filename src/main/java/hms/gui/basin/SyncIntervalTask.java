package hms.gui.basin;


class SyncIntervalTask implements Runnable
{
	final ForecastAltPanel owner;
	final int interval;

	SyncIntervalTask(ForecastAltPanel dadWindow, int interval)
		{
		this.owner = dadWindow;
		this.interval = interval;
		}

	@Override
	public void run()
		{
		if (this.owner.disposed)
			{
			return;
			}
		// The immediate branch of syncInterval selects the entry of the forecast's interval.
		this.owner.syncInterval(true);
		}

	} // SyncIntervalTask
