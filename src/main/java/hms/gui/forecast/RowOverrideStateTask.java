package hms.gui.forecast;

import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

/**
 * Makes the override value cells of one row editable when the row is checked, read-only when not;
 * the base value cells stay read-only.
 */
class RowOverrideStateTask implements Runnable
{
	final ParamEditorPanel panel;
	final ResultsTable table;
	final int row;
	final boolean enabled;

	RowOverrideStateTask(ParamEditorPanel panel, ResultsTable table, int row, boolean enabled)
	{
		this.panel = panel;
		this.table = table;
		this.row = row;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		CachedTableModel model = (CachedTableModel) table.getModel();
		if (row < 0 || row >= model.getRowCount()) return;
		for (int column = 2; column < model.getColumnCount(); column += 2)
		{
			model.setCellEditable(false, row, column);
			if (column + 1 < model.getColumnCount()) model.setCellEditable(enabled, row, column + 1);
		}
		table.repaint();
	}
}
