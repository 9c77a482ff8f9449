/*
 * Sets a SunshineGagePanel's name label to the given text on the event thread, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class SetLabelTextTask implements Runnable
	{
	final String text;
	final SunshineGagePanel panel;

	SetLabelTextTask(SunshineGagePanel panel, String text)
		{
		this.panel = panel;
		this.text = text;
		}

	@Override
	public void run()
		{
		if (this.panel.disposed)
			{
			return;
			}

		this.panel.nameLabel.setText(text);
		}
	}
