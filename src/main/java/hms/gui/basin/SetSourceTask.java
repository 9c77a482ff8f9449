/*
 * Puts the given text in a TemperatureGagePanel's saturated content field unless the panel has
 * been disposed.
 */
package hms.gui.basin;

class SetSourceTask implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SetSourceTask(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		owner.saturatedContentField.setDisplayText(text);
	}
}
