package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * The TableValueUpdater fills in the ET value of one single station in the
 * table.
 */
class TableValueUpdater2
	implements Runnable
{
	final String name;
	final String value;
	final AnnualEtPanel table;
	TableValueUpdater2(AnnualEtPanel target, String stationName, String etValue)
	{
		table = target;
		name = stationName;
		value = etValue;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (table.disposed)
			return;
		table.table.setEditing(true);
		CachedTableModel model = (CachedTableModel) table.table.getModel();
		int totalRows = model.getRowCount();
		for (int i = 0; i < totalRows; i++)
		{
			/** Find the row that matches the station name */
			String gageName = (String) model.getValueAt(i, 0);
			// Names are compared with the project collator, not with exact string equality. Only
			// the first matching row is updated; if no row matches, nothing changes.
			if (DataUtil.getCollator().equals(name, gageName))
			{
				/** Record the current ET value for this station */
				model.setValueAt(value, i, 1);
				// Written to both the model and its cache so the two agree for this cell.
				model.setCachedValue(value, i, 1);
				/** short circuit, we're done */
				break;
			}
		}
	}
}
