/*
 * Shows a progression method in the breach panel's method box by selecting its localized label and
 * recording that label as the original value.
 */
package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;

class ProgressionMethodUpdater implements Runnable 
{
	final BreachEditPanel panel;
	final ProgressionMethod progression;
	ProgressionMethodUpdater(BreachEditPanel panel, ProgressionMethod progression) {
		this.panel = panel;
		this.progression = progression;
	}
	@Override
	public void run() 
	{
		// A disposed panel is left as is.
		if (panel.disposed)
			return;
		// The method must be non-null, since equals is called on it. LINEAR, SINE and USER each
		// map to their own label; any other value leaves the box unchanged.
		if (progression.equals(ProgressionMethod.LINEAR)) {
			panel.progressionMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_ProgressionMethod_Linear"));
			panel.progressionMethodBox.setOriginalValue(hms.Messages.getText("ROB_ProgressionMethod_Linear"));
		} else if (progression.equals(ProgressionMethod.SINE)) {
			panel.progressionMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_ProgressionMethod_Sine"));
			panel.progressionMethodBox.setOriginalValue(hms.Messages.getText("ROB_ProgressionMethod_Sine"));
		} else if (progression.equals(ProgressionMethod.USER)) {
			panel.progressionMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_ProgressionMethod_User"));
			panel.progressionMethodBox.setOriginalValue(hms.Messages.getText("ROB_ProgressionMethod_User"));
		}
	}
}
