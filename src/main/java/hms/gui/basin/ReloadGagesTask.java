/*
 * Runs on the event thread when a sunshine gage is added or removed. It reloads the panel's gage
 * list, reselects the previous gage if it is still listed (otherwise the none entry), and restores
 * the original value.
 */
package hms.gui.basin;

import hms.Messages;

class ReloadGagesTask implements Runnable
	{
	final SunshineGagePanel panel;

	ReloadGagesTask(SunshineGagePanel panel)
		{
		this.panel = panel;
		}

	@Override
	public void run()
		{
		if (panel.disposed)
			{
			return;
			}

		// Get the current state, then reload gages

		String currentSelection = (String) panel.gageCombo.getSelectedItem();
		// Both values are read before loadGageList swaps the combo model.
		String currentFieldValue = panel.gageCombo.getOriginalValue();

		panel.loadGageList();

		// reset selected gage

		if (currentSelection != null && currentSelection.length() > 0)
			{
			panel.gageCombo.setSelectedItem(currentSelection);

			if (panel.gageCombo.getSelectedItem() == null)
				{
				panel.gageCombo.setSelectedItem(Messages.getString("Fao56Short_Sunshine_None"));
				panel.gageCombo.setOriginalValue(Messages.getString("Fao56Short_Sunshine_None"));
				}
			}

		else
			{
			panel.gageCombo.setSelectedItem(Messages.getString("Fao56Short_Sunshine_None"));
			panel.gageCombo.setOriginalValue(Messages.getString("Fao56Short_Sunshine_None"));
			}

		// A non-empty original value from before the reload is put back, so a fallback to none
		// does not replace it.
		if (currentFieldValue != null && currentFieldValue.length() > 0)
			{
			panel.gageCombo.setOriginalValue(currentFieldValue);
			}

		// Passing true sets the enable state directly on this thread.
		panel.setControlsEnabled(true);
		}
	}
