package hms.gui.basin;

/**
 * Shows a new element name in the gage release panel on the event thread.
 */
class SetGageReleaseNameTask implements Runnable
{
	final GageReleasePanel panel;
	final String name;

	SetGageReleaseNameTask(GageReleasePanel panel, String name) {
		this.panel = panel;
		this.name = name;
	}

	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the label untouched.
		if (panel.disposed)
			return;
		panel.nameLabel.setText(name);
	}
}
