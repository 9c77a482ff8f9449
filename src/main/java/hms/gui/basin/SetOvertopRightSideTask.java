package hms.gui.basin;

/**
 * Shows the right side slope read from the overtop breach in its field, as the field's unedited value.
 */
class SetOvertopRightSideTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	SetOvertopRightSideTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.rightSideField.resetText(value);
	}
}
