/*
 * Reflects a trigger method in the breach panel's trigger box by selecting the matching localized
 * label and storing it as the original value.
 */
package hms.gui.basin;

import hms.model.basin.hydraulics.TriggerMethod;

class TriggerMethodUpdater implements Runnable 
{
	final BreachEditPanel panel;
	final TriggerMethod method;
	TriggerMethodUpdater(BreachEditPanel panel, TriggerMethod method) {
		this.panel = panel;
		this.method = method;
	}
	@Override
	public void run() 
	{
		// The task exits without effect if the panel was disposed.
		if (panel.disposed)
			return;
		// The method must not be null. ELEVATION, ELEVATION_DURATION and TIME each pick their
		// label, and any other value changes nothing.
		if (method.equals(TriggerMethod.ELEVATION)) {
			panel.triggerMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_TriggerMethod_Elev"));
			panel.triggerMethodBox.setOriginalValue(hms.Messages.getText("ROB_TriggerMethod_Elev"));
		} else if (method.equals(TriggerMethod.ELEVATION_DURATION)) {
			panel.triggerMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_TriggerMethod_ElevDur"));
			panel.triggerMethodBox.setOriginalValue(hms.Messages.getText("ROB_TriggerMethod_ElevDur"));
		} else if (method.equals(TriggerMethod.TIME)) {
			panel.triggerMethodBox.setSelectedItem(
				hms.Messages.getText("ROB_TriggerMethod_Time"));
			panel.triggerMethodBox.setOriginalValue(hms.Messages.getText("ROB_TriggerMethod_Time"));
		}
	}
}
