package hms.gui.basin;

/**
 * Selects the analysis's time interval in the uncertainty analysis panel on the event thread.
 */
class SelectIntervalTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;
	final int interval;

	SelectIntervalTask(UncertaintyAnalysisPanel panel, int interval) {
		this.panel = panel;
		this.interval = interval;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.selectInterval(true);
	}
}
