package hms.gui.basin;

/**
 * Shows a new element name in the breach editor on the event thread.
 */
class BreachNameTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	BreachNameTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the label untouched.
		if (panel.disposed)
			return;
		panel.nameValue.setText(value);
	}
}
