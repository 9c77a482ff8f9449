/*
 * Puts the breach panel's direction box on main or auxiliary, setting the selection and the
 * original value, unless the panel has been disposed.
 */
package hms.gui.basin;

class SetAuxDirectionTask implements Runnable 
{
	final BreachEditPanel panel;
	final boolean main;
	SetAuxDirectionTask(BreachEditPanel panel, boolean main) {
		this.panel = panel;
		this.main = main;
	}
	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// True selects the main label; false selects the auxiliary label.
		if (main)
		{
			panel.directionBox.setSelectedItem(hms.Messages.getText("ROB_DirectionMain"));
			panel.directionBox.setOriginalValue(hms.Messages.getText("ROB_DirectionMain"));
		}
		else
		{
			panel.directionBox.setSelectedItem(hms.Messages.getText("ROB_DirectionAuxillary"));
			panel.directionBox.setOriginalValue(hms.Messages.getText("ROB_DirectionAuxillary"));
		}
	}
}
