package hms.gui.basin;

/**
 * Writes the given text into the description field unless the panel has been disposed.
 */
class ComboItemUpdater
	implements Runnable
{
	final String text;
	final GageEditPanel panel;
	ComboItemUpdater(GageEditPanel target, String value)
	{
		panel = target;
		text = value;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		panel.descriptionField.setTextValue(text);
	}
}
