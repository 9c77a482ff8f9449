package hms.gui.basin;

/**
 * Selects the analysis's output control mode in the uncertainty analysis panel on the event thread.
 */
class SelectOutputControlTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;

	SelectOutputControlTask(UncertaintyAnalysisPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.selectOutputControl(true);
	}
}
