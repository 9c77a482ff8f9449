package hms.gui.basin;

import hms.Messages;

/**
 * This causes the combo box gridCombo to display the given temperature grid
 * name. If that grid name does not appear in the list, or no name is given,
 * then it uses the None item to represent the current state.
 */
class GridSelectionUpdater
	implements Runnable
{
	final String gridName;
	final MetGridPanel panel;
	GridSelectionUpdater(MetGridPanel target, String name)
	{
		panel = target;
		gridName = name;
	}
	public void run()
	{
		// A NullPointerException anywhere here ends the update silently; steps already done are
		// kept.
		try {
			/** Set the temperature grid name to use */
			if (gridName != null && gridName.length() > 0)
			{
				// If the selection ends up null, the None item is selected below. The display text
				// is always set alongside the selection.
				panel.gridCombo.setSelectedItem(gridName);
				panel.gridCombo.setOriginalValue(gridName);
				/** If the grid by that name does not exist, it reverts to none. */
				if (panel.gridCombo.getSelectedItem() == null)
				{
					panel.gridCombo.setSelectedItem(Messages
						.getText("GridBrisCamp_TempGrid_None"));
					panel.gridCombo.setOriginalValue(Messages
						.getText("GridBrisCamp_TempGrid_None"));
				}
			}
			else
			{
				panel.gridCombo.setSelectedItem(Messages
					.getText("GridBrisCamp_TempGrid_None"));
				panel.gridCombo.setOriginalValue(
					Messages.getText("GridBrisCamp_TempGrid_None"));
			}
		} catch (NullPointerException npe) {}
	}
}
