package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * Executes on the AWT queue to update the table's value.
 */
class SetValueRunnable implements Runnable
{
	/** The enclosing panel. */
	final AnnualEtPanel owner;
	/** The selected sub-basin name. */
	final String key;
	/** The evapotranspiration value in text form. */
	final String value;

	/** Create a runnable with the name of a sub-basin and the new value for the evapotranspiration parameter.
	 * @param etPane The panel with this method's parameter table.
	 * @param subName The sub-basin to locate in the table.
	 * @param value The value associated with the named sub-basin.
	 */
	SetValueRunnable(AnnualEtPanel etPane, String subName, String value)
		{
		final AnnualEtPanel dad = etPane;
		this.owner = dad;
		this.key = subName;
		this.value = value;
		}

	/** Scan the table for the sub-basin and change its value. */
	@Override
	public void run()
		{
		// The runnable may execute after dispose. The flag keeps it away from the released table.
		if (this.owner.disposed)
			{
			return;
			}
		// Any open cell editor is ended before the model is changed.
		this.owner.table.stopEditing(true);
		CachedTableModel cleft = (CachedTableModel) this.owner.table.getModel();
		final int stop = cleft.getRowCount();
		int idx;
		for (idx = 0; idx < stop; idx++)
			{
			String monitor = (String) cleft.getValueAt(idx, 0);
			// Names are matched with the data collator rather than String.equals. Only the first
			// matching row is updated, and no match leaves the table unchanged.
			if (DataUtil.getCollator().equals(this.key, monitor))
				{
				// Column 2 holds the value. Both the cell and its cached copy receive it.
				cleft.setValueAt(this.value, idx, 2);
				cleft.setCachedValue(this.value, idx, 2);
				break;
				}
			}
		} // run

	} // SetValueRunnable
