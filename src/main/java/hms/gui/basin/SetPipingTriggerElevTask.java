package hms.gui.basin;

/**
 * Shows the trigger elevation read from the piping breach in its field, as the field's unedited value.
 */
class SetPipingTriggerElevTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	SetPipingTriggerElevTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.triggerElevField.resetText(value);
	}
}
