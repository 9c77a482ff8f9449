package hms.gui.basin;

/**
 * Selects the analysis's meteorologic model in the uncertainty analysis panel on the event thread.
 */
class SelectMetTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;
	final String metName;

	SelectMetTask(UncertaintyAnalysisPanel panel, String metName) {
		this.panel = panel;
		this.metName = metName;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.selectMet(true);
	}
}
