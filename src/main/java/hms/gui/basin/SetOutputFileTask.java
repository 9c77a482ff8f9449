package hms.gui.basin;

/**
 * Shows the run's output file in the run panel on the event thread.
 */
class SetOutputFileTask implements Runnable
{
	final RunPanel panel;
	final String path;

	SetOutputFileTask(RunPanel panel, String path) {
		this.panel = panel;
		this.path = path;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.outputField.resetText(path);
	}
}
