/*
 * Sets the breach panel's progression-curve box to a given curve name, both as the selection and
 * as the original value, falling back to the localized "none" entry for a missing or unknown
 * curve.
 */
package hms.gui.basin;

class ProgressionCurveUpdater implements Runnable 
{
	final BreachEditPanel panel;
	final String curve;
	ProgressionCurveUpdater(BreachEditPanel panel, String curve) {
		this.panel = panel;
		this.curve = curve;
	}
	@Override
	public void run() 
	{
		// Once the panel is disposed, the task leaves the box untouched.
		if (panel.disposed)
			return;
		if (curve != null && curve.length() > 0)
		{
			panel.curveBox.setSelectedItem(curve);
			panel.curveBox.setOriginalValue(curve);
			// fall back to "none" when the curve is not in the list
			if (panel.curveBox.getSelectedItem() == null)
			{
				panel.curveBox.setSelectedItem(hms.Messages.getText("ROB_ProgressionCurve_None"));
				panel.curveBox.setOriginalValue(hms.Messages.getText("ROB_ProgressionCurve_None"));
			}
		}
		else
		{
			// A null or empty curve name selects "none" directly.
			panel.curveBox.setSelectedItem(hms.Messages.getText("ROB_ProgressionCurve_None"));
			panel.curveBox.setOriginalValue(hms.Messages.getText("ROB_ProgressionCurve_None"));
		}
	}
}
