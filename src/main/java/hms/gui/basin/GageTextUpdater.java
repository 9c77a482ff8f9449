package hms.gui.basin;

/**
 * Sets the name label unless the panel has been disposed.
 */
class GageTextUpdater
	implements Runnable
{
	final String text;
	final MetGridPanel panel;
	GageTextUpdater(MetGridPanel target, String name)
	{
		panel = target;
		text = name;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		panel.nameLabel.setText(text);
	}
}
