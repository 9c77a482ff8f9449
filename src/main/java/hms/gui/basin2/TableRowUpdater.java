/*
 * Runs against a BaseTablePanel and does nothing once the panel is disposed or the name no longer
 * resolves to an element.
 */
package hms.gui.basin2;

import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.Subbasin;

/*
 * Re-syncs the second column of the named subbasin's row in the panel's
 * table with the subbasin's current value.
 */
class TableRowUpdater implements Runnable {
	final String name;
	final BaseTablePanel panel;

	TableRowUpdater(final BaseTablePanel panel, final String name) {
		this.panel = panel;
		this.name = name;
	}

	@Override
	public void run() {
		// Checked first so a task that runs after disposal touches neither the model nor the
		// table.
		if (panel.disposed) {
			return;
		}

		Subbasin basin = (Subbasin) panel.basinModel.getElement(this.name);
		if (basin != null) {
			CachedTableModel cached = (CachedTableModel) panel.table.getModel();
			int count = cached.getRowCount();

			for (int i = 0; i < count; i++) {
				String cached_name = (String) cached.getValueAt(i, 0);

				// Rows are matched with the data layer's name comparator rather than
				// String.equals, and only the first matching row is updated because of the break.
				if (hms.model.data.DataUtil.getNameComparator().compare(cached_name,
						this.name) == 0) {
					if (basin.getDisplayValue().isSet()) {
						// Both the cached copy and the live cell are written so they hold the same
						// text.
						cached.setCachedValue(basin.getDisplayValue().toString(),
								i, 1);
						cached.setValueAt(basin.getDisplayValue().toString(),
								i, 1);
					} else {
						cached.setCachedValue(new String(), i, 1);
						cached.setValueAt(new String(), i, 1);
					}

					// If the cell still reads empty, the display value's text is written again,
					// whether or not it is set.
					if ((((String) cached.getValueAt(i, 1)).length() < 1)) {
						cached.setValueAt(basin.getDisplayValue().toString(),
								i, 1);
					}

					panel.table.repaint();
					break;
				}
			}
		}
	}
}
