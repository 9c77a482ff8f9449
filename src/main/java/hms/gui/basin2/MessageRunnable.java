package hms.gui.basin2;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

/**
 * Refreshes the Fischer reach table row of one reach from its current sediment parameters.
 */
class MessageRunnable implements Runnable {
	final FischerReachPanel owner;
	final String reachName;

	MessageRunnable(FischerReachPanel owner, String reachName) {
		this.owner = owner;
		this.reachName = reachName;
	}

	@Override
	public void run() {
		// A disposed panel's table and model are no longer in use.
		if (owner.disposed) return;
		Object[][] rows = owner.getRowData();
		// A reach that is not listed leaves the table untouched.
		if (rows == null) return;
		Object[] row = BaseTablePanel.findRow(rows, reachName);
		if (row == null) return;
		CachedTableModel model = (CachedTableModel) owner.table.getModel();
		int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			// Column 0 holds the reach name; only the first matching row is updated.
			if (DataUtil.collator().equals((String) model.getValueAt(i, 0), reachName)) {
				for (int j = 1; j < row.length && j < model.getColumnCount(); j++) {
					model.setCachedValue(row[j], i, j);
					model.setValueAt(row[j], i, j);
				}
				owner.table.repaint();
				break;
			}
		}
	}
}
