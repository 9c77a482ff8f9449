package hms.gui.basin;

/**
 * Shows a pump value in the head discharge pump panel on the event thread.
 */
class SetIntakeElevTask implements Runnable
{
	final HeadDischargePumpPanel panel;
	final String text;

	SetIntakeElevTask(HeadDischargePumpPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the field untouched.
		if (panel.disposed)
			return;
		panel.intakeElevField.resetText(text);
	}
}
