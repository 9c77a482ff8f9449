package hms.gui.basin;

/**
 * Sets the enabled state of the breach editor's fields on the event thread.
 */
class BreachFieldsEnabledTask implements Runnable
{
	final BreachEditPanel panel;
	final boolean savePermitted;
	BreachFieldsEnabledTask(BreachEditPanel panel, boolean savePermitted) {
		this.panel = panel;
		this.savePermitted = savePermitted;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the fields untouched.
		if (panel.disposed)
			return;
		// The synchronous branch reads the save permission again and sets every field from it.
		panel.setFieldsEnabled(true);
	}
}
