package hms.gui.basin;

/**
 * Shows the trigger date and time read from the overtop breach in their fields, as the fields'
 * unedited values.
 */
class SetOvertopTriggerDateTimeTask implements Runnable
{
	final BreachEditPanel panel;
	final String date;
	final String time;
	SetOvertopTriggerDateTimeTask(BreachEditPanel panel, String date, String time) {
		this.panel = panel;
		this.date = date;
		this.time = time;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the fields untouched.
		if (panel.disposed)
			return;
		panel.triggerDateField.resetText(date);
		panel.triggerTimeField.resetText(time);
	}
}
