package hms.gui.basin;

/**
 * Selects the analysis's basin model in the uncertainty analysis panel on the event thread.
 */
class SelectBasinTask implements Runnable
{
	final UncertaintyAnalysisPanel panel;
	final String basinName;

	SelectBasinTask(UncertaintyAnalysisPanel panel, String basinName) {
		this.panel = panel;
		this.basinName = basinName;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.selectBasin(true);
	}
}
