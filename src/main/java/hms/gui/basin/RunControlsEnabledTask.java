package hms.gui.basin;

/**
 * Sets the enabled state of the run panel's controls on the event thread.
 */
class RunControlsEnabledTask implements Runnable
{
	final RunPanel panel;
	final boolean savePermitted;

	RunControlsEnabledTask(RunPanel panel, boolean savePermitted) {
		this.panel = panel;
		this.savePermitted = savePermitted;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The immediate branch reads the save permission again and sets every control from it.
		panel.setControlsEnabled(true);
	}
}
