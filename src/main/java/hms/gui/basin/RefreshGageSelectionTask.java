/*
 * Runs on the event thread after a sunshine gage is renamed. It reloads the panel's gage list and
 * restores a selection, follows the rename if the renamed gage was the selected one, and then
 * refreshes the enabled state of the controls.
 */
package hms.gui.basin;

import hms.Messages;

class RefreshGageSelectionTask implements Runnable
	{
	final String previousGage;
	final String newGage;
	final SunshineGagePanel panel;

	RefreshGageSelectionTask(SunshineGagePanel panel, String previousGage, String newGage)
		{
		this.panel = panel;
		this.previousGage = previousGage;
		this.newGage = newGage;
		}

	@Override
	public void run()
		{
		// Once the panel is disposed, its station and method are null, so the task stops here.
		if (panel.disposed)
			{
			return;
			}

		String currentSelection = (String) panel.gageCombo.getSelectedItem();
		// Both values are captured before loadGageList replaces the combo model.
		String currentFieldValue = panel.gageCombo.getOriginalValue();

		// See if the renamed gage is the currently selected gage. If it is, select it under its new name. If it isn't, keep the current item.

		if (currentSelection != null && previousGage != null && currentSelection.compareTo(previousGage) == 0)
			{
			// For example, renaming "A" to "B" while "A" is selected selects "B", but renaming "C"
			// while "A" is selected keeps "A".
			panel.loadGageList();

			// A null or empty new name falls back to the none entry.
			if (newGage != null && newGage.length() > 0)
				{
				panel.gageCombo.setSelectedItem(newGage);

				// A null selection after the call is treated as the name being absent from the
				// reloaded list, and the none entry is used instead.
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

			// A non-empty original value captured before the reload is put back, overriding the
			// none entry's original value set above.
			if (currentFieldValue != null && currentFieldValue.length() > 0)
				{
				panel.gageCombo.setOriginalValue(currentFieldValue);
				}

			// Passing true sets the enable state directly, because this task already runs on the
			// event thread.
			panel.setControlsEnabled(true);
			}

		else
			{
			// Reload the list, then reset the current selection.

			panel.loadGageList();

			// The renamed gage was not the selected one, so the previous selection is looked up
			// again by name in the new list.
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

			if (currentFieldValue != null && currentFieldValue.length() > 0)
				{
				panel.gageCombo.setOriginalValue(currentFieldValue);
				}

			panel.setControlsEnabled(true);
			}
		}
	}
