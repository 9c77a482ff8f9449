package hms.gui.basin;

/**
 * Sets the text of the DSS file field in the Gage panel and then updates the
 * DSS path button.
 */
class ChartTitleUpdater
	implements Runnable
{
	final String text;
	final GageEditPanel panel;
	ChartTitleUpdater(GageEditPanel target, String name)
	{
		panel = target;
		text = name;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		panel.dssFileField.setTextValue(text);
		// Called after the file text is set so the path button reflects the new file.
		panel.updateDssPathButton();
	}
}
