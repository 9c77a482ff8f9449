/*
 * Same body as SetAuxDirectionTask: it sets the direction box's selection and original value to
 * main or auxiliary and skips a disposed panel.
 */
package hms.gui.basin;

class SetMainDirectionTask implements Runnable 
{
	final BreachEditPanel panel;
	final boolean main;
	SetMainDirectionTask(BreachEditPanel panel, boolean main) {
		this.panel = panel;
		this.main = main;
	}
	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The flag alone decides the label; true is main and false is auxiliary.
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
