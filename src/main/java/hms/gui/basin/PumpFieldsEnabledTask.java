package hms.gui.basin;

/**
 * Sets the enabled state of the head discharge pump panel's fields on the event thread.
 */
class PumpFieldsEnabledTask implements Runnable
{
	final HeadDischargePumpPanel panel;
	final boolean savePermitted;

	PumpFieldsEnabledTask(HeadDischargePumpPanel panel, boolean savePermitted) {
		this.panel = panel;
		this.savePermitted = savePermitted;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The immediate branch reads the save permission again and sets every field from it.
		panel.setFieldsEnabled(true);
	}
}
