package hms.gui.basin;

/**
 * Shows the bottom width read from the overtop breach in its field, as the field's unedited value.
 */
class SetOvertopWidthTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	SetOvertopWidthTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.widthField.resetText(value);
	}
}
