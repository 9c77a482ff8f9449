/*
 * Sets SedimentPanel's element name label on the event thread, unless the panel has already been
 * disposed.
 */
package hms.gui.basin;

class SetElementNameTask implements Runnable
{
    final String text;

	final SedimentPanel panel;

	SetElementNameTask(SedimentPanel sedimentPanel, String value)
	{
		panel = sedimentPanel;
		text = value;
	}

	@Override
	public void run()
	{
		if(panel.disposed)
			return;
		panel.elementNameLabel.setText(text);
	}
}
