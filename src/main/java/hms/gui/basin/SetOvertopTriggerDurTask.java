package hms.gui.basin;

/**
 * Shows the trigger duration read from the overtop breach in its field, as the field's unedited value.
 */
class SetOvertopTriggerDurTask implements Runnable
{
	final BreachEditPanel panel;
	final String value;
	SetOvertopTriggerDurTask(BreachEditPanel panel, String value) {
		this.panel = panel;
		this.value = value;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.triggerDurField.resetText(value);
	}
}
