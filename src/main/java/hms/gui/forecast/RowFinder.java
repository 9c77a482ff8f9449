package hms.gui.forecast;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * Refreshes a single row of the owning panel's table. Finds the row by the name
 * in its first column and triggers {@link InitialReachOutflowPanel#updateRow(int)}
 * for it alone.
 */
class RowFinder implements Runnable
{
	//#region class members
	final InitialReachOutflowPanel owner;
	final String key;
	//#endregion
	
	RowFinder(InitialReachOutflowPanel owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}

	/**
	 * EDT callback. Scans the first column for {@code key}; once found, the
	 * row is refreshed and the scan stops.
	 */
	@Override
	public void run()
	{
		CachedTableModel model = (CachedTableModel)owner.table.getModel();
		int rows = model.getRowCount();
		// Names compare with the project's name comparator, so a match need not be exact string
		// equality.
		for(int rr = 0; rr < rows; ++rr)
		{
			String river = (String)model.getValueAt(rr, 0);
			if (DataUtil.nameComparator().equals(key, river))
			{
				owner.updateRow(rr);
				// Only the first matching row is refreshed, and no row changes if the name is
				// absent.
				break;
			}
		}
	}
}
