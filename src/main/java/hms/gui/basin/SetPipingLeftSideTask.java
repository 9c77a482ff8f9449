package hms.gui.basin;

/**
 * Shows the left side slope read from the piping breach in its field, as the field's unedited value.
 */
class SetPipingLeftSideTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	SetPipingLeftSideTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.leftSideField.resetText(value);
	}
}
