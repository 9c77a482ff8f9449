/*
 * Sets the panel's element name label on the event thread, unless the panel has been disposed.
 */
package hms.gui.basin;

class GageLabelUpdater implements Runnable
{
	final String text;
	final FlowGageChooserPanel panel;

	GageLabelUpdater(FlowGageChooserPanel h, String s)
	{
		panel = h;
		text = s;
	}


	@Override
	public void run()
	{
		if (panel.disposed) {
			return;
		}

		panel.nameLabel5.setText(text);
	}
}
