package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Refreshes the list of temperature grids shown in the grid combo box. The
 * names are sorted and preceded by the None item.
 */
class GridListRefresher
	implements Runnable
{
	final MetGridPanel panel;
	GridListRefresher(MetGridPanel target)
	{
		panel = target;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		/** Synchronize the contents of the combo box with the model data */
		try {
			/**
			 * Remember the selected item and the displayed text so both can be
			 * restored after the combo box model is replaced.
			 */
			String selection = (String) panel.gridCombo.getSelectedItem();
			String text = panel.gridCombo.getOriginalValue();
			// Only temperature grids are listed.
			List grids = ProjectDataRegistry.getGridData().getGridsOfType(DataType.TEMPERATURE);
			int num = grids.size();
			Vector strings = new Vector<>();
			for (int i = 0; i < num; i++)
			{
				CropGrid grid = (CropGrid) grids.get(i);
				strings.add(new String(grid.getName()));
			}
			// Sorted before None is inserted, so None always stays first whatever its text.
			Collections.sort(strings, DataUtil.getCollator());
			strings.add(0, Messages.getText("GridBrisCamp_TempGrid_None"));
			// Replacing the model drops the old selection, which is why it is restored below.
			panel.gridCombo.setModel(new DefaultComboBoxModel<>(strings));
			/** Now set the correct selection back on the combo box */
			if (selection != null && selection.length() > 0)
			{
				panel.gridCombo.setSelectedItem(selection);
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
			/** Now put the text back on the textFields */
			if (text != null && text.length() > 0)
			{
				// The saved display text is put back last, so it takes precedence over the text
				// set in the branches above.
				panel.gridCombo.setOriginalValue(text);
			}
			/** Restore enabling for the panel controls */
			panel.setControlsEnabled(true);
		} catch (NullPointerException npe) {}
	}
}
