package hms.gui.basin;

/**
 * Lays out the progression rows of the breach editor again on the event thread.
 */
class RebuildProgressionFieldsTask implements Runnable
{
	final BreachEditPanel panel;
	RebuildProgressionFieldsTask(BreachEditPanel panel) {
		this.panel = panel;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.layoutProgressionFields(true);
	}
}
