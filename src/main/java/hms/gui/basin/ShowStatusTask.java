package hms.gui.basin;

/**
 * Shows the diverter's status text, its element name, in the head discharge pump panel.
 */
class ShowStatusTask implements Runnable
{
	final HeadDischargePumpPanel panel;
	final String text;

	ShowStatusTask(HeadDischargePumpPanel panel, String text) {
		this.panel = panel;
		this.text = text;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.elementNameLabel.setText(text);
	}
}
