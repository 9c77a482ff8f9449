/*
 * Selects a named sunshine gage in the panel's combo on the event thread and makes it the original
 * value. A null or empty name, or one not in the list, falls back to the none entry.
 */
package hms.gui.basin;

import hms.Messages;

class SelectGageTask implements Runnable
	{
	final String gage;
	final SunshineGagePanel panel;

	SelectGageTask(SunshineGagePanel panel, String gage)
		{
		this.panel = panel;
		this.gage = gage;
		}

	@Override
	public void run()
		{
		// Does nothing once the panel is disposed.
		if (panel.disposed)
			{
			return;
			}

		if (gage != null && gage.length() > 0)
			{
			panel.gageCombo.setSelectedItem(gage);
			panel.gageCombo.setOriginalValue(gage);

			// A null selection means the name was not found in the combo's list.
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
		}
	}
