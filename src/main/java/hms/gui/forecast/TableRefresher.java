package hms.gui.forecast;

import hms.gui.table.editor.FlaggedTableModel;

/**
 * Task to update the table that displays the selected parameters. Use
 * <i>SwingUtilities.invokeLater()</i> to make this thread-safe.
 */
class TableRefresher implements Runnable {

	final UnselectParametersDialog dialog;

	/* Constructs a refresh task. */
	TableRefresher(UnselectParametersDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Resize the table to the current rows.
		FlaggedTableModel model = (FlaggedTableModel) this.dialog.parameterTable.getModel();
		final int curCount = model.getRowCount();
		final Object[][] rows = this.dialog.buildRows();
		final int newCount = rows.length;

		// Rows are added or removed only at the end, then all values are overwritten. For example,
		// 3 current rows and 5 new ones means 2 blank rows are appended, then rows 0 to 4 are
		// filled.
		if (newCount > curCount) { // Add new rows
			for (int i = 0, count = newCount - curCount; i < count; i++) {
				Object[][] dummy = new Object[1][2]; // Fill this in with empty strings instead of nulls.
				dummy[0][0] = "";
				dummy[0][1] = "";
				model.addRow(dummy);
			}
		} else if (newCount < curCount) { // Remove extra rows
			// Removing from the end keeps the indices of the rows being kept unchanged.
			for (int i = 0, count = curCount - newCount; i < count; i++)
				model.removeRow(model.getRowCount() - 1);
		}

		// Overlay the new value(s).
		for (int i = 0, count = newCount; i < count; i++) {
			model.setValueAt(rows[i][0], i, 0);
			model.setValueAt(rows[i][1], i, 1);
		}
	}
}
