package hms.gui.basin;

/**
 * Enables the panel's fields when the underlying model permits saving and
 * disables them otherwise.
 */
class SaveStateUpdater
	implements Runnable
{
	final MetPanel2 panel;
	SaveStateUpdater(MetPanel2 target)
	{
		panel = target;
	}
	/**
	 * Applies the same rule as MetPanel2.setEnabledState(true): both fields follow
	 * savePermitted().
	 */
	public void run()
	{
		if (panel.model.savePermitted())
		{
			panel.skyField.setEnabled(true);
			panel.tempExpField.setEnabled(true);
		}
		else
		{
			panel.skyField.setEnabled(false);
			panel.tempExpField.setEnabled(false);
		}
	}
}
