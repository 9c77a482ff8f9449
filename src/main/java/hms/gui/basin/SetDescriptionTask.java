/*
 * Shows a value in a TemperatureGagePanel's initial content field on the event thread, skipping
 * disposed panels.
 */
package hms.gui.basin;

class SetDescriptionTask implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetDescriptionTask(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.initialContentField.setDisplayText(text);
	}
}
