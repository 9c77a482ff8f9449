/*
 * Deferred half of SedimentPanel.setGradeCurveSelection: on the event thread it selects the given
 * curve name and stores it as the original value, unless the panel has been disposed.
 */
package hms.gui.basin;

class SelectGradeCurveTask implements Runnable
{
    final String text;

	final SedimentPanel panel;

	SelectGradeCurveTask(SedimentPanel sedimentPanel, String value)
	{
		panel = sedimentPanel;
		text = value;
	}

	@Override
	public void run()
	{
		if(panel.disposed)
			return;
		// Null, empty and unselectable names all end on the none entry.
		if(text != null && text.length() > 0)
		{
			panel.gradeCurveBox.setSelectedItem(text);
			panel.gradeCurveBox.setOriginalValue(text);
			if(panel.gradeCurveBox.getSelectedItem() == null)
			{
				panel.gradeCurveBox.setSelectedItem(hms.Messages.getText("DSD_GradeCurve_None"));
				panel.gradeCurveBox.setOriginalValue(hms.Messages.getText("DSD_GradeCurve_None"));
			}
		} else
		{
			panel.gradeCurveBox.setSelectedItem(hms.Messages.getText("DSD_GradeCurve_None"));
			panel.gradeCurveBox.setOriginalValue(hms.Messages.getText("DSD_GradeCurve_None"));
		}
	}
}
