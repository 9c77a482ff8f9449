package hms.gui.basin;

/**
 * Enables the grid combo box and the chooser button only when the model
 * permits saving and the combo box lists at least two items.
 */
class SaveButtonsUpdater
	implements Runnable
{
	final MetGridPanel owner;
	SaveButtonsUpdater(MetGridPanel panel)
	{
		owner = panel;
	}
	public void run()
	{
		if (owner.met.savePermitted())
		{
			// With fewer than two items, for example only None, there is nothing to choose. Both
			// controls then stay disabled even when saving is permitted.
			if (owner.gridCombo.getModel().getSize() < 2)
			{
				owner.gridCombo.setEnabled(false);
				owner.chooserButton.setEnabled(false);
			}
			else
			{
				owner.gridCombo.setEnabled(true);
				owner.chooserButton.setEnabled(true);
			}
		}
		else
		{
			owner.gridCombo.setEnabled(false);
			owner.chooserButton.setEnabled(false);
		}
	}
}
